// Stand-in for the NetEase captcha SDK's listener interface
package com.netease.nis.captcha

interface CaptchaListener {
    fun onReady()
    fun onValidate(result: String, validate: String, msg: String)
    fun onError(code: Int, msg: String)
    fun onClose(closeType: Captcha.CloseType)
}
