/*
 * Holders for server and ad data. Every class except BottomADParam has defaults for all
 * properties, so it can be created with no arguments and filled field by field.
 */
package com.jingling.common.bean

import com.jingling.common.bean.caige.CaigeRedInfoBean

class BottomADParam(val show: Boolean, val traceId: String, val extra: String)

class RewardVideoParam(var position: Int = 0, var type: Int = 0)

/**
 * Equality and copy include select, which the lottery walk flips in place to move the highlight.
 */
data class LotteryData(var id: Int = 0, var money: String = "0", var title: String = "", var select: Boolean = false)

/**
 * dataList is the grid the lottery walk highlights; it starts empty.
 */
class LotteryInfoBean(var jlspNum: String? = null, var cjData: String? = null, var dataList: List<LotteryData> = emptyList())

/**
 * index names the winning list cell, and money is text parsed to a Double, 0.0 if not numeric. A
 * non-null red_info ends the walk in redInfo instead of lotteryFinish.
 */
class LotteryDrawBean(
    var index: Int = 0, var money: String = "0", var isVerifyPhone: Boolean = false, var isVerifyCaptcha: Boolean = false,
    var bindWx: Boolean? = null, var bindZfb: Boolean? = null, var withdrawId: Int = 0, var type: Int = 0,
    var captchaId: String = "", var verifyMode: String = "", var red_info: CaigeRedInfoBean? = null,
)

class WithdrawResult(var money: String = "0", var msg: String = "")

class HomePageBean(var zqj_time: Int = 0, var zqj_num: Int = 0, var circles_num: Int = 0, var zj_kai_guan: Int = 0)

class NewerSevenSignInBean(
    var days: List<SignDay> = emptyList(), var today: Int = 1, var signedToday: Boolean = false, var total_money: String = "0",
) {
    class SignDay(var day: Int = 0, var money: String = "0", var signed: Boolean = false)
}

class RedPacketBean(var hongbao_gold: String = "0")

class RtaIsTargetBean(var is_rta_target: Boolean = false, var money: String = "0")
