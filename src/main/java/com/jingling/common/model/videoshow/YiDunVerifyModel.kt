/*
 * Result carries the captcha id that startCaptchaVerify posts after the server accepts the check.
 */
package com.jingling.common.model.videoshow

class YiDunVerifyModel {
    class Result(var captchaId: String)
}
