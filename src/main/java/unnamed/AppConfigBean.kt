/*
 * Holds app-wide config flags and the user's data as mutable fields defaulting to 0, null or
 * false; isDialog_bottom_ad_switch simply returns dialog_bottom_ad_switch.
 */
package unnamed

class AppConfigBean {
    var auto_jump_time: Int = 0
    var kf_url: String? = null
    var isIs_rta_target: Boolean = false
    var isZfb_rta_switch: Boolean = false
    var isRta_is_tx: Boolean = false
    var audit_mode: Boolean = false
    var dialog_bottom_ad_switch: Boolean = false
    var userData: UserData? = null

    fun isDialog_bottom_ad_switch(): Boolean = dialog_bottom_ad_switch

    class UserData(var isNew: Int = 0, var juji_id: Long = 0)
}
