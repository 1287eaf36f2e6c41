package com.brivalio.v.show.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alipay.sdk.app.AuthTask
import com.jingling.common.app.appViewModel
import com.jingling.common.network.AppServer
import com.jingling.common.network.ServerException
import unnamed.SpUtil

class VerifyResult(private val ok: Boolean) {
    fun getResult() = ok
}

class RedPaperViewModel : ViewModel() {
    val wechatSelected = MutableLiveData(true)
    val withdrawEnabled = MutableLiveData(true)
    val userYbNum = MutableLiveData<String>()
    val ybToYuanText = MutableLiveData<String>()
    val ybGuiZeUrl = MutableLiveData<String>()
    val verifyResult = MutableLiveData<VerifyResult>()
    val toastMessage = MutableLiveData<String>()

    init {
        loadRedPaper()
    }

    private fun loadRedPaper() {
        appViewModel.redPaperResult.value = AppServer.redPaper()
    }

    private inline fun request(block: () -> Unit) {
        try {
            block()
        } catch (e: ServerException) {
            toastMessage.value = e.message ?: "请求失败"
        }
    }

    // appId/secret/grantType belong to WeChat's token request; the server replacement takes the code.
    fun loginWechat(appId: String, secret: String, code: String, grantType: String) = request {
        appViewModel.loginEvent.value = AppServer.wechatLogin(code)
    }

    fun login(code: String, uid: String, type: String) = request {
        if (!AppServer.login(code, uid, type)) throw ServerException("微信绑定失败")
        SpUtil.putBoolean("IS_SUCCESS_WECHAT", true)
        appViewModel.wechatBindSuccess.value = true
        continueAfterBind()
    }

    fun authAlipay() = request {
        val res = AuthTask(null).authV2("apiname=com.alipay.account.auth&scope=kuaijie", true)
        val p = res["result"].orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=", "") }
        if (res["resultStatus"] != "9000") throw ServerException("支付宝授权失败")
        if (AppServer.bindAlipay(p["auth_code"].orEmpty(), p["user_id"].orEmpty()) != 200) throw ServerException("支付宝绑定失败")
        SpUtil.putBoolean("IS_SUCCESS_ALIPAY", true)
        appViewModel.alipayBindSuccess.value = true
        continueAfterBind()
    }

    // After a bind the withdrawal is submitted at once only when the chosen amount needs no captcha
    // or phone check; otherwise the next withdraw tap runs those checks (the channel is bound now).
    private fun continueAfterBind() {
        val r = appViewModel.redPaperResult.value ?: return
        val yb = r.getLList().getUserYbList().firstOrNull { it.isSelect() } ?: return
        if (!r.isVerifyCaptcha() && yb.isVerifyPhone() != 1) appViewModel.withdrawEvent.value = true
    }

    fun authenticateYiDun(token: String, accessToken: String) = request {
        AppServer.yiDunAuth(token, accessToken)
        appViewModel.withdrawEvent.value = true
    }

    fun checkCaptcha(validate: String, captchaId: String) {
        verifyResult.value = VerifyResult(AppServer.checkCaptcha(validate, captchaId))
    }

    fun withdraw(type: String, ybId: String, channel: String, extra: String) {
        request { toastMessage.value = AppServer.goldWithdraw(type, ybId, channel, extra) }
        loadRedPaper()
    }
}
