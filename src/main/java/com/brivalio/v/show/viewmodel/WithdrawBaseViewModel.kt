/*
 * Carries a lottery payout from account binding through the checks to the withdraw request. Each
 * step calls an SDK or AppServer and publishes its outcome on a LiveData the page observes. The
 * bind, phone and withdraw steps turn a ServerException into -1 or a RequestFailModel tagged with
 * a ModelRequestType ordinal. The WeChat and phone steps read what their SDK helpers leave in the
 * app-wide appViewModel. money keeps the last amount for subclasses and withdrawMoney.
 */
package com.brivalio.v.show.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alipay.sdk.app.AuthTask
import com.brivalio.v.auth.yidun.OneClickLoginHelper
import com.jingling.common.app.appViewModel
import com.jingling.common.constant.ModelRequestType
import com.jingling.common.event.WxBindType
import com.jingling.common.model.videoshow.YiDunVerifyModel
import com.jingling.common.network.AppServer
import com.jingling.common.network.ServerException
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener
import unnamed.RequestFailModel
import unnamed.WechatLoginHelper

// Alipay's auth answer as [authCode, userId]; null when not authorized.
internal fun alipayAuth(activity: Activity?): List<String>? {
    val res = AuthTask(activity).authV2("apiname=com.alipay.account.auth&scope=kuaijie", true)
    // E.g. auth_code=A&user_id=U maps auth_code to A and user_id to U. Only the first = splits a
    // pair, and a pair without = maps to an empty value.
    val p = res["result"].orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=", "") }
    val code = p["auth_code"].orEmpty()
    // Anything but status 9000 with a non-empty code gives null; a missing user_id becomes empty
    // text.
    return if (res["resultStatus"] == "9000" && code.isNotEmpty()) listOf(code, p["user_id"].orEmpty()) else null
}

// Withdrawal steps shared by the lottery: account binding, captcha, phone check, payout.
open class WithdrawBaseViewModel : ViewModel() {
    interface OnDismissListener {
        fun onDismiss()
    }

    private var dismissListener: OnDismissListener? = null
    /**
     * Written by requestLottery and withdraw, read through withdrawMoney.
     */
    protected var money = 0.0
    val aliAuthInfo = MutableLiveData<List<String>>()
    val aliBindResult = MutableLiveData<Int>()
    val wxBindResult = MutableLiveData<Any?>()
    /**
     * Receives captcha results, phone-check failures and withdraw outcomes alike, so observers
     * tell them apart by class and by the type ordinal.
     */
    val withdrawResultModel = MutableLiveData<Any>()
    val phoneVerifyResult = MutableLiveData<Any>()

    fun setOnDismissListener(listener: OnDismissListener) {
        dismissListener = listener
    }

    /**
     * Does nothing until the host page has set a listener.
     */
    protected fun dismiss() = dismissListener?.onDismiss()

    /**
     * The code is the enum's ordinal, so reordering ModelRequestType changes it.
     */
    protected fun fail(e: ServerException, type: ModelRequestType) =
        RequestFailModel(e.message ?: "请求失败", type.ordinal)

    fun withdrawMoney(): Double = money

    fun requestAliAuthInfo() {
        // Shares aliAuthInfo with startAliAuth, so observers receive both the server's value and
        // the SDK's [code, uid].
        aliAuthInfo.value = AppServer.alipayAuthInfo()
    }

    fun startAliAuth(activity: Activity) {
        // An unauthorized answer is reported as -1 on aliBindResult, the same value bindAliPay
        // gives on a server error.
        alipayAuth(activity)?.let { aliAuthInfo.value = it } ?: run { aliBindResult.value = -1 }
    }

    fun bindAliPay(code: String, uid: String) {
        aliBindResult.value = try { AppServer.bindAlipay(code, uid) } catch (e: ServerException) { -1 }
    }

    // The WeChat sign-in hands its code back through appViewModel.wechatAuthCode.
    fun bindWechat(type: WxBindType) {
        WechatLoginHelper.getInstance().login(null)
        // The code held when this line runs is sent; a missing one goes as empty text.
        val code = appViewModel.wechatAuthCode.value.orEmpty()
        wxBindResult.value = try { AppServer.bindWechat(code) } catch (e: ServerException) {
            fail(e, ModelRequestType.NEW_TI_XIAN_MODEL)
        }
    }

    fun startCaptchaVerify(activity: Activity, captchaId: String, verifyMode: String) {
        val listener = object : CaptchaListener {
            override fun onValidate(result: String, validate: String, msg: String) {
                // The server check runs inside the SDK callback, and only a true answer yields the
                // captcha-id result.
                withdrawResultModel.value = if (AppServer.checkCaptcha(validate, captchaId)) {
                    YiDunVerifyModel.Result(captchaId)
                } else {
                    RequestFailModel(msg.ifEmpty { "验证失败" }, ModelRequestType.NEW_YI_DUN_VERIFY_ERROR_MODEL.ordinal)
                }
            }

            override fun onError(code: Int, msg: String) {
                withdrawResultModel.value = RequestFailModel(msg, ModelRequestType.NEW_YI_DUN_VERIFY_ERROR_MODEL.ordinal)
            }

            // Ready and close events post nothing, so closing the captcha leaves
            // withdrawResultModel unchanged.
            override fun onReady() {}
            override fun onClose(closeType: Captcha.CloseType) {}
        }
        // Only the exact text MODE_CAPTCHA picks that mode; any other value picks the no-sense
        // mode.
        val config = CaptchaConfiguration.Builder()
            .captchaId(captchaId)
            .mode(if (verifyMode == "MODE_CAPTCHA") CaptchaConfiguration.ModeType.MODE_CAPTCHA
                  else CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
            .listener(listener)
            .build(activity)
        Captcha.getInstance().init(config).validate()
    }

    // The one-click login hands its token pair back through appViewModel.yiDunAuthResult.
    fun startPhoneVerify(activity: Activity) {
        OneClickLoginHelper.getInstance().oneClickLogin(activity)
        // A missing result sends an empty token and an empty access token.
        val auth = appViewModel.yiDunAuthResult.value
        try {
            phoneVerifyResult.value = AppServer.yiDunAuth(auth?.getToken().orEmpty(), auth?.getAccessToken().orEmpty())
        } catch (e: ServerException) {
            // A failure goes to withdrawResultModel, not phoneVerifyResult.
            withdrawResultModel.value = fail(e, ModelRequestType.NEW_USER_AUTH_MODEL)
        }
    }

    fun withdraw(money: String, withdrawId: String, type: String, source: String, channel: String) {
        // The amount is recorded before the request, so it stays even when the request fails;
        // non-numeric text gives 0.0.
        this.money = money.toDoubleOrNull() ?: 0.0
        withdrawResultModel.value = try {
            AppServer.lotteryWithdraw(money, withdrawId, type, source, channel)
        } catch (e: ServerException) {
            fail(e, ModelRequestType.NEW_TI_XIAN_MODEL)
        }
    }
}
