// Stand-in for the NetEase (YiDun) captcha SDK: "passes" at once and hands the listener the validate token bound to its captchaId
package com.netease.nis.captcha

class Captcha private constructor() {
    enum class CloseType { USER_CLOSE, VERIFY_SUCCESS_CLOSE, TIP_CLOSE, NO_NETWORK_CLOSE }

    private var config: CaptchaConfiguration? = null

    fun init(configuration: CaptchaConfiguration): Captcha = apply { config = configuration }

    fun validate() {
        val c = config ?: return
        val l = c.listener ?: return
        l.onReady()
        if (failNext) {
            failNext = false
            l.onValidate("false", "", "fail")
            l.onClose(CloseType.USER_CLOSE)
        } else {
            l.onValidate("true", "validate_${c.captchaId}", "")
            l.onClose(CloseType.VERIFY_SUCCESS_CLOSE)
        }
    }

    companion object {
        private val instance = Captcha()
        /** Test switch: the next validate() fails. */
        @JvmStatic var failNext = false
        @JvmStatic fun getInstance(): Captcha = instance
    }
}
