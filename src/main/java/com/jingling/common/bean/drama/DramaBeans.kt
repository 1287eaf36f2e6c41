/*
 * Two holders whose fields all default to null, false or 0, so both can be created empty and
 * filled field by field. jiShu is a mutable list that can change in place.
 */
package com.jingling.common.bean.drama

class DramaRedBean(
    var getRedId: Boolean = false, var red_id: String? = null, var adEcpm: String? = null,
    var jiShu: MutableList<Int>? = null, var unlockCount: Int = 0,
)

class DramaHomeBean(
    var gold: String? = null, var gold_dan_wei: String? = null, var ybgold: String? = null, var ybgold_dan_wei: String? = null,
    var sign_icon_switch: Boolean? = null, var sign_total_money: String? = null, var qidong_chaping_switch: Int? = null,
    var sign_pop_switch: Boolean? = null, var frequency_back_drama_play: Int? = null,
)
