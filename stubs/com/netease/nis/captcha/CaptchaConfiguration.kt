// Stand-in for the NetEase captcha SDK's configuration: keeps what the stand-in Captcha uses
package com.netease.nis.captcha

import android.content.Context

/**
 * Keeps only captchaId and listener; size, mode, timeout and debug are ignored.
 */
class CaptchaConfiguration private constructor(val captchaId: String, val listener: CaptchaListener?) {
    enum class ModeType { MODE_CAPTCHA, MODE_INTELLIGENT_NO_SENSE }

    class Builder {
        private var id = ""
        private var listener: CaptchaListener? = null
        fun captchaId(id: String) = apply { this.id = id }
        fun size(size: String) = this
        fun mode(mode: ModeType) = this
        fun listener(listener: CaptchaListener?) = apply { this.listener = listener }
        fun timeout(ms: Long) = this
        fun debug(debug: Boolean) = this
        fun build(context: Context) = CaptchaConfiguration(id, listener)
    }
}
