/*
 * Runs a withdrawal screen: the user picks an amount from a three-column grid, chooses WeChat or
 * Alipay, and goes through account binding, a captcha and/or one-click phone verification before
 * the withdrawal request is sent. Data comes in through the shared appViewModel observers in
 * createObserver, which fill the fields for the selected item (id, amount, captcha id, mode, phone
 * flag). The click handler and startWithdraw read those fields to pick the next step. Captcha,
 * WeChat code, login and one-click auth results return as LiveData events that re-enter the flow
 * and end in submitWithdraw. initView registers permissionLauncher and initData sets the captcha
 * listener, so both must run before the verification steps.
 */
package com.brivalio.v.show.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.jingling.common.app.BaseApplication
import com.jingling.common.app.appViewModel
import com.jingling.common.dialog.CustomViewDialog
import com.jingling.common.model.videoshow.RedPaperModel
import com.jingling.mvvm.base.BaseDbFragment
import com.jingling.mvvm.ext.init
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener
import com.brivalio.v.auth.yidun.OneClickLoginHelper
import com.brivalio.v.show.R
import com.brivalio.v.show.adapter.GoldCoinAdapter
import com.brivalio.v.show.databinding.FragmentGoldCoinBinding
import com.brivalio.v.show.viewmodel.RedPaperViewModel

import me.hgj.jetpackmvvm.ext.view.gone

import unnamed.AdShowParams
import unnamed.AppConfigHolder
import unnamed.DialogAdHelper
import unnamed.EventTracker
import unnamed.LogHelper
import unnamed.SpUtil
import unnamed.TipsDialogHelper
import unnamed.ToastHelper
import unnamed.WechatLoginHelper

class GoldCoinFragment : BaseDbFragment<RedPaperViewModel, FragmentGoldCoinBinding>() {
    /**用户元宝id*/
    private var userYbId: String = ""

    /**提现元宝数额*/
    private var money: Double = 0.0

    /**是否需要验证码，默认false*/
    private var verifyCaptcha = false

    /**
     * 是否需要手机号码验证
     */
    private var verifyPhone = false

    /**
     * 易盾验证码id
     */
    private var captchaId = ""

    /**
     * 验证码模式 MODE_CAPTCHA, MODE_INTELLIGENT_NO_SENSE
     */
    private var verifyMode = ""
    /**
     * 验证码回调
     */
    private var captchaListener: CaptchaListener? = null

    /**
     * 用来记录最后一次的用户元宝数据，对比避免数据多次变化
     */
    private var lastUserYbJson = ""

    /**选择的用户元宝数据*/
    private var selectedUserYb: RedPaperModel.Result.LList.UserYb? = null

    /**
     * 所选提现金额低于0.3
     */
    private var lowBalance = false
    /**
     * 读取手机状态权限申请
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * Remaining payment count taken from getPayNum2; onWithdrawClick refuses to continue when it
     * is zero or below.
     */
    private var payNum = 0
    /**
     * Parsed from the server's getYbToYuan string; onWithdrawClick rejects any selected amount
     * greater than this value.
     */
    private var ybToYuan: Double = 0.0
    /**
     * Makes the non-fast path of startAuthFlow prefetch at most once per fragment instance; the
     * fast path ignores it.
     */
    private var loginShown = false

    /**
     * Example: selecting 0.1 disables withdrawal, clears the WeChat choice and sets lowBalance.
     * Selecting 1.0 next clears the WeChat choice again and re-enables withdrawal. Selecting 5.0
     * after that leaves the WeChat choice untouched.
     */
    private fun updateBalanceState(currentMoney: Double) {
        if (currentMoney < 0.3) {
            mViewModel.wechatSelected.value = false
            mViewModel.withdrawEnabled.value = false
            lowBalance = true
        } else {
            if (lowBalance) {
                mViewModel.wechatSelected.value = false
            }
            mViewModel.withdrawEnabled.value = true
            lowBalance = false
        }
    }

    /**
     * 弹出认证提示框
     * @param type Int 1手机号2验证码
     */
    private fun showVerifyDialog(type: Int) {
        // Returns before building a dialog on a fragment that is already torn down.
        if (isFragmentDestroy()) return
        val mDialog = CustomViewDialog(mActivity, true)
        mDialog.setCanceledOnTouchOutside(true)
        val view = View.inflate(mActivity, R.layout.dialog_withdraw_verify, null)
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        val verifyBtn = view.findViewById<Button>(R.id.verify_btn)
        val closeView = view.findViewById<ImageView>(R.id.closeIv)
        val adContainer = view.findViewById<FrameLayout>(R.id.fl_ad_container)
        // A config switch decides whether an ad is loaded into the bottom container or the
        // container is hidden.
        if (AppConfigHolder.appConfig.isDialog_bottom_ad_switch()) {
            DialogAdHelper.showBottomAd(mActivity, adContainer, AdShowParams(traceId = "安全验证弹窗底部"))
        } else {
            adContainer.gone()
        }
        tvMsg.movementMethod = ScrollingMovementMethod.getInstance()
        val data = appViewModel.redPaperResult.value
        // The message is HTML taken from the latest redPaperResult value, and it scrolls when
        // long.
        tvMsg.text = Html.fromHtml(data?.getYzsm(), Html.FROM_HTML_MODE_COMPACT)
        verifyBtn.setOnClickListener {
            mDialog.dismiss()
            // Type 2 starts the captcha; any other value, including 1, goes to the phone
            // permission check.
            when (type) {
                2 -> startCaptcha()
                else -> checkPhonePermission()
            }
        }
        closeView.setOnClickListener {
            mDialog.dismiss()
        }
        mDialog.setCustomView(view)
        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    override fun layoutId(): Int = R.layout.fragment_gold_coin

    @SuppressLint("NotifyDataSetChanged")
    private fun initAdapter() {
        // Three columns; the adapter is created lazily on this first access.
        mDatabind.rvRedPaper.init(GridLayoutManager(context, 3), goldCoinAdapter, false)
        // A tap copies the tapped item's fields into the fragment state, then marks only that item
        // selected.
        goldCoinAdapter.setOnItemClickListener { _, _, position ->
            val list = goldCoinAdapter.data
            selectedUserYb = list[position]
            userYbId = list[position].getId().toString()
            money = list[position].getMoney()
            captchaId = list[position].getCaptchaId()
            verifyMode = list[position].getVerifyMode()
            verifyPhone = list[position].isVerifyPhone() == 1
            updateBalanceState(list[position].getMoney())
            for (i in list.indices) {
                list[i].setSelect(false)
            }
            list[position].setSelect(true)
            // A full refresh is used because the selection flag of every item may have changed.
            goldCoinAdapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        super.createObserver()

        /**验证码观察者*/
        mViewModel.verifyResult.observe(viewLifecycleOwner) {
            // This is the server's answer to checkCaptcha. On success, a selected item that needs
            // phone verification continues to one-click auth; otherwise the withdrawal is
            // submitted.
            if (it.getResult() == true) {
                if (verifyPhone) {
                    //还要验证手机
                    checkPhonePermission()
                } else {
                    submitWithdraw()
                }
            } else {
                ToastHelper.show("验证失败")
            }
        }

        /**元宝数据监听*/
        appViewModel.redPaperResult.observeInFragment(this) {
            if (isFragmentDestroy()) return@observeInFragment
            // An empty list is ignored entirely, so none of the selection fields change.
            if (it.getLList().getUserYbList().isNotEmpty()) {
                verifyCaptcha = it.isVerifyCaptcha()
                mViewModel.userYbNum.value = it.getUserYbNum()
                mViewModel.ybToYuanText.value = "≈" + it.getYbToYuan() + "元"
                mViewModel.ybGuiZeUrl.value = it.getYbGuiZeUrl()
                ybToYuan = it.getYbToYuan().toDouble()
                payNum = it.getPayNum2()
                // The list's string form is compared to skip re-emissions with identical data,
                // which would otherwise reset the user's choice to the first item. submitWithdraw
                // clears lastUserYbJson, so the next emission after a withdrawal always rebuilds
                // the list and reselects the first item.
                if (lastUserYbJson != it.getLList().getUserYbList().toString()) {
                    lastUserYbJson = it.getLList().getUserYbList().toString()
                    goldCoinAdapter.setList(it.getLList().getUserYbList())
                    // Index 0 exists because the emptiness check above passed.
                    goldCoinAdapter.data[0].setSelect(true)
                    goldCoinAdapter.notifyDataSetChanged()

                    // The default selection fills the same fields the tap handler fills, including
                    // the balance state.
                    val first = it.getLList().getUserYbList()[0]
                    selectedUserYb = first//默认选择第一个
                    userYbId = first.getId().toString()
                    money = first.getMoney()
                    captchaId = first.getCaptchaId()
                    verifyMode = first.getVerifyMode()
                    verifyPhone = first.isVerifyPhone() == 1
                    updateBalanceState(first.getMoney())
                }
            }
        }

        /**微信code监听*/
        appViewModel.wechatAuthCode.observeInFragment(this) {
            // The WeChat auth code is exchanged for an access token through loginWechat with the
            // authorization_code grant type.
            if (isFragmentDestroy()) return@observeInFragment
            //微信登录获取access_token
            mViewModel.loginWechat(
                "WX_APP_ID_PLACEHOLDER",
                "WX_APP_SECRET_PLACEHOLDER",
                it,
                "authorization_code"
            )
        }

        /**toast监听*/
        mViewModel.toastMessage.observe(viewLifecycleOwner) {
            if (isFragmentDestroy()) return@observe
            TipsDialogHelper.getInstance().show(it, activity)
        }

        /**登录监听*/
        appViewModel.loginEvent.observeInFragment(this) {
            if (isFragmentDestroy()) return@observeInFragment
            // The login event's code, uid and type are passed straight to the view model's login.
            mViewModel.login(it.code(), it.uid(), it.type())
        }

        /**易盾一键登录结果观察者*/
        appViewModel.yiDunAuthResult.observeInFragment(this) {
            if (isFragmentDestroy()) return@observeInFragment
            mViewModel.authenticateYiDun(it.getToken(), it.getAccessToken())
        }

        /**执行提现操作*/
        appViewModel.withdrawEvent.observeInFragment(this) {
            //标识为false时直接提交提现
            val hasVerify = SpUtil.getBoolean(
                "IS_RED_PAPER_WITH_DRAW"
            )
            // checkPhonePermission stores false under this key before phone auth starts. A
            // withdraw event that arrives after that therefore submits, while a stored true makes
            // the event do nothing.
            if (!hasVerify) {
                submitWithdraw()
            }
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        /**绑定数据*/
        mDatabind.setClick(ClickHandler())
        mDatabind.setVm(mViewModel)
        // registerForActivityResult has to be called during setup, before the fragment is started,
        // so it is done here. Whatever the grant result, the callback continues with a non-fast
        // prefetch that asks for phone access; once loginShown is set, that call does nothing.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (!isGranted) {
                ToastHelper.showLong("缺少该权限可能导致一键验证失败!")
            }
            startAuthFlow(fastPath = false, allowPhoneRequest = true)
        }
        /**已有权限时先做一键登录预取号*/
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // With the permission already granted, the number is prefetched up front without
            // asking for phone access, and loginShown is set.
            startAuthFlow(fastPath = false, allowPhoneRequest = false)
        }
        /**初始相关配置*/
        initAdapter()
    }

    override fun initData() {
        /**易盾验证码配置信息*/
        if (captchaListener == null) {
            // The listener is created only once and is handed to every captcha built in
            // startCaptcha.
            captchaListener = object : CaptchaListener {
                override fun onClose(closeType: Captcha.CloseType) {
                    when (closeType) {
                        Captcha.CloseType.USER_CLOSE -> {
                            LogHelper.d(tag, "YiDunVerify onClose 用户关闭验证码 ")
                        }

                        Captcha.CloseType.VERIFY_SUCCESS_CLOSE -> {
                            LogHelper.d(tag, "YiDunVerify onClose 校验通过，流程自动关闭 ")
                        }

                        Captcha.CloseType.TIP_CLOSE -> {
                            LogHelper.d(tag, "YiDunVerify onClose loading关闭")
                        }

                        else -> {}
                    }
                }

                override fun onError(code: Int, msg: String) {
                    LogHelper.d(tag, "YiDunVerify code = $code msg = $msg")
                }

                override fun onReady() {
                    LogHelper.d(tag, "YiDunVerify onReady")
                }

                override fun onValidate(result: String, validate: String, msg: String) {
                    LogHelper.d(tag, "YiDunVerify result = $result validate = $validate msg = $msg")
                    // Every validate result, including an empty one, is sent to checkCaptcha with
                    // the current captchaId; the outcome comes back through the verifyResult
                    // observer.
                    mViewModel.checkCaptcha(validate, captchaId)
                    if (!TextUtils.isEmpty(validate)) {
                        LogHelper.d(tag, "YiDunVerify 验证成功 ")
                    } else {
                        LogHelper.d(tag, "YiDunVerify 验证失败 ")
                        ToastHelper.show("验证失败")
                    }
                }
            }
        }
    }

    /**
     * 开启一键登录流程
     * @param fastPath Boolean 是否直接发起一键登录
     * @param allowPhoneRequest Boolean 预取号时传入的标识
     */
    private fun startAuthFlow(fastPath: Boolean, allowPhoneRequest: Boolean) {
        // Without an attached activity, no auth step starts.
        val activity = activity ?: return
        if (fastPath) {
            OneClickLoginHelper.getInstance().oneClickLogin(activity)
        } else if (!loginShown) {
            OneClickLoginHelper.getInstance().prefetchNumber(activity, allowPhoneRequest)
            loginShown = true
        }
    }

    /**
     * Created on first use, which is initAdapter during initView.
     */
    private val goldCoinAdapter: GoldCoinAdapter by lazy { GoldCoinAdapter() }

    inner class ClickHandler {
        /**支付宝提现选中*/
        fun setWithdrawOff() {
            mViewModel.wechatSelected.value = false
        }

        /**微信提现选中*/
        fun setWithdrawOn() {
            mViewModel.wechatSelected.value = true
        }

        /**提现*/
        fun onWithdrawClick() {
            // With no item selected yet, for example before any list has loaded, the click does
            // nothing.
            if (TextUtils.isEmpty(userYbId)) {
                return
            }
            EventTracker.getInstance().onEvent(BaseApplication.instance, "yuanbaodrawout_click")
            // 校验余额
            if (money > ybToYuan) {
                ToastHelper.show("元宝不足")
                return
            }
            if (payNum <= 0) {
                ToastHelper.show("今日付款次数超过限制，请明日再来！")
                return
            }
            // This prefetch runs on every click without a phone request, separately from the
            // loginShown guard.
            OneClickLoginHelper.getInstance().prefetchNumber(mActivity, false)
            val checked = mViewModel.wechatSelected.value ?: false
            if (checked) {
                //微信登录
                val hasVerify = SpUtil.getBoolean(
                    "IS_SUCCESS_WECHAT"
                ) || appViewModel.wechatBindSuccess.value == true
                // The account counts as bound if either the stored flag or the shared bind-success
                // LiveData says so.
                if (!hasVerify) {
                    //去微信登录
                    WechatLoginHelper.getInstance().login(activity)
                } else {
                    startWithdraw()
                }
            } else {//支付宝登录
                val hasVerify = SpUtil.getBoolean(
                    "IS_SUCCESS_ALIPAY"
                ) || appViewModel.alipayBindSuccess.value == true
                if (!hasVerify) {
                    //校验支付宝
                    mViewModel.authAlipay()
                } else {
                    startWithdraw()
                }
            }
        }
    }

    /**
     * 需要处理认证
     */
    private fun checkPhonePermission() {
        val activity = activity ?: return
        // Writing false here lets a later withdrawEvent submit directly.
        SpUtil.putBoolean("IS_RED_PAPER_WITH_DRAW", false)
        val hasPermission = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.READ_PHONE_STATE
        )
        // With the permission, one-click login starts at once; otherwise the launcher's callback
        // continues the flow after the system prompt.
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            startAuthFlow(fastPath = true, allowPhoneRequest = true)
        } else {
            //申请权限
            permissionLauncher.launch(Manifest.permission.READ_PHONE_STATE)
        }
    }

    /**
     * 启动验证码
     */
    private fun startCaptcha() {
        // Only the exact string MODE_CAPTCHA selects the visible captcha, and any other value
        // selects the no-sense mode. The timeout is 10000 ms, and the SDK debug flag follows the
        // app's debug state.
        val captchaConfiguration = CaptchaConfiguration.Builder()
            .captchaId(captchaId)
            .size("small")
            .mode(if (verifyMode == "MODE_CAPTCHA") CaptchaConfiguration.ModeType.MODE_CAPTCHA else CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
            .listener(captchaListener)
            .timeout(10000L)
            .debug(BaseApplication.instance.isDebug())
            .build(mActivity)
        // The captcha is built on each call using the captchaId of the current selection.
        val captcha = Captcha.getInstance().init(captchaConfiguration)
        captcha.validate()
    }

    /**
     * 启动红包提现
     */
    private fun startWithdraw() {
        // The captcha takes priority over phone verification. For each check, an item marked big
        // first shows the explanation dialog (type 2 for captcha, 1 for phone), and other items
        // start the check directly. When neither check is required, the withdrawal is submitted
        // immediately.
        if (verifyCaptcha) {//优先处理验证码
            if (selectedUserYb?.isBig() == true) {
                showVerifyDialog(2)//需要验证码
            } else {
                startCaptcha()
            }
        } else {
            //看看是否需要手机号码验证
            if (verifyPhone) {
                if (selectedUserYb?.isBig() == true) {
                    showVerifyDialog(1)//需要手机号验证
                } else {
                    checkPhonePermission()
                }
            } else {
                submitWithdraw()
            }
        }
    }

    /**
     * 提交提现
     */
    private fun submitWithdraw() {
        //1代表微信,2代表支付宝
        val type = if (mViewModel.wechatSelected.value == true) {
            "1"
        } else {
            "2"
        }
        // The first argument is always "2" and the last is always empty; only the item id and the
        // payout type change between calls.
        mViewModel.withdraw("2", userYbId, type, "")
        // 清空记录，下次数据返回时重新刷新列表
        lastUserYbJson = ""
    }

    /**
     * This is the log tag used by every captcha listener callback.
     */
    private val tag = "GoldCoinFragment"

}
