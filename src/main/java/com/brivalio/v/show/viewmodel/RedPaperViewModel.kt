package com.brivalio.v.show.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jingling.common.app.appViewModel
import com.jingling.common.network.AppServer
import com.jingling.common.network.ServerException
import unnamed.MainThreadUtil
import unnamed.SpUtil

class VerifyResult(private val ok: Boolean) {
    fun getResult() = ok
}

private const val GATE = "IS_RED_PAPER_WITH_DRAW"

class RedPaperViewModel : ViewModel() {
    val wechatSelected = MutableLiveData(true)
    val withdrawEnabled = MutableLiveData(true)
    val userYbNum = MutableLiveData<String>()
    val ybToYuanText = MutableLiveData<String>()
    val ybGuiZeUrl = MutableLiveData<String>()
    val verifyResult = MutableLiveData<VerifyResult>()
    val toastMessage = MutableLiveData<String>()

    init {
        SpUtil.putBoolean(GATE, true)
        loadRedPaper()
    }

    // Posted: the page observes redPaperResult (new values only) after creating this model, and
    // clears its list record after calling withdraw.
    private fun loadRedPaper() = MainThreadUtil.post { appViewModel.redPaperResult.value = AppServer.redPaper() }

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
    }

    fun authAlipay() = request {
        val (code, uid) = alipayAuth(null) ?: throw ServerException("支付宝授权失败")
        if (AppServer.bindAlipay(code, uid) != 200) throw ServerException("支付宝绑定失败")
        SpUtil.putBoolean("IS_SUCCESS_ALIPAY", true)
        appViewModel.alipayBindSuccess.value = true
    }

    // withdrawEvent submits only while the page's own phone check has cleared this flag: sign-in
    // codes and tokens are app-wide, so a check run elsewhere (the lottery) reaches this page too.
    fun authenticateYiDun(token: String, accessToken: String) {
        request {
            AppServer.yiDunAuth(token, accessToken)
            appViewModel.withdrawEvent.value = true
        }
        SpUtil.putBoolean(GATE, true)
    }

    fun checkCaptcha(validate: String, captchaId: String) {
        verifyResult.value = VerifyResult(AppServer.checkCaptcha(validate, captchaId))
    }

    fun withdraw(type: String, ybId: String, channel: String, extra: String) {
        request { toastMessage.value = AppServer.goldWithdraw(type, ybId, channel, extra) }
        loadRedPaper()
    }
}
