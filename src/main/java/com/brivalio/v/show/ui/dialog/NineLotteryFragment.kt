/*
 * Runs a full-screen nine-cell lottery dialog and the cash withdrawal that can follow a win. A
 * reward ad starts each draw, either from a tap or when the countdown runs out. The ad reward, or
 * a matching EventBus event, disables the start button and asks the view model for a draw. When
 * the view model reports that the draw has finished, a positive amount enters tryWithdraw.
 * tryWithdraw is the hub of the withdrawal: each binding or verification observer clears the flag
 * it satisfied on the shared drawResult value and calls it again, until a withdraw request goes
 * out or a failure closes the dialog through finishLottery.
 */
package com.brivalio.v.show.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import com.jingling.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.jingling.common.bean.LotteryData
import com.jingling.common.bean.RewardVideoParam
import com.jingling.common.bean.WithdrawResult
import com.jingling.common.bean.YIDunAuthBean
import com.jingling.common.bean.caige.CaigeRedInfoBean
import com.jingling.common.bean.tx.WechatBean
import com.jingling.common.constant.ModelRequestType
import com.jingling.common.dialog.PayBindDialog
import com.jingling.common.event.DpRewardEvent
import com.jingling.common.event.WxBindType
import com.jingling.common.model.videoshow.YiDunVerifyModel
import com.jingling.mvvm.base.BaseVmDbDialogFragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.adapter.NineLotteryAdapter
import com.brivalio.v.show.databinding.FragmentNineLotteryBinding
import com.brivalio.v.show.viewmodel.NineLotteryViewModel
import com.brivalio.v.show.viewmodel.ToolQuizViewModel
import com.brivalio.v.show.viewmodel.WithdrawBaseViewModel

import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.invisible
import me.hgj.jetpackmvvm.ext.view.visible

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.BestInterFullRewardAdUtil
import unnamed.ClickHelper
import unnamed.AppConfigHolder
import unnamed.MainThreadUtil
import unnamed.NumberFormatUtil
import unnamed.NumberUtil
import unnamed.RequestFailModel
import unnamed.SafeRunnable
import unnamed.ScreenUtil
import unnamed.StatusBarUtil
import unnamed.TimeUtil
import unnamed.ToastHelper

/**
 * 九宫格抽奖 Dialog
 */
class NineLotteryFragment(
    val reportCallback: (Int) -> Unit = {}
) : BaseVmDbDialogFragment<NineLotteryViewModel, FragmentNineLotteryBinding>() {

    // Replaced by a new adapter each time lotteryInfo arrives with a non-empty cjData; the
    // lotteryFinish observer uses it to redraw the cleared cell.
    private var lotteryAdapter: NineLotteryAdapter? = null
    // Holds the only binding popup; showPayBindDialog dismisses a showing one before it builds the
    // next.
    private var payBindPopup: BasePopupView? = null
    // Set to the current time when Alipay is picked in the binding popup, then turned into the
    // elapsed time when the Alipay bind succeeds.
    private var withdrawStartTime = 0L
    private var rewardDialog: CaigeRewardDialogFragment? = null
    // Payout channel sent to withdraw as text: 1 when WeChat is used, 2 for Alipay. It also picks
    // the success dialog type and is passed into PayBindDialog.
    private var withdrawType = 2
    val logTag = "WithdrawViewModel"

    override fun layoutId(): Int = R.layout.fragment_nine_lottery

    override fun initView(savedInstanceState: Bundle?) {
        // This registration is what delivers onDpRewardEvent; onDestroy undoes it.
        EventBus.getDefault().register(this)
        mDatabind.lavShouzhi.visible()

        if (dialog != null) {
            StatusBarUtil.setFullScreen(dialog?.window)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = dialog?.window?.attributes
            // The window keeps FLAG_DIM_BEHIND with zero dim, so the root's own dark backdrop does
            // the shading; the window is made 200 taller than the reported screen height.
            params!!.dimAmount = 0.0f
            params.height = ScreenUtil.getScreenHeight(activity) + 200
            dialog?.window?.setAttributes(params)
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        val layoutParams = mDatabind.clRoot.layoutParams
        layoutParams.width = ScreenUtil.getScreenWidth(activity)
        // Matches the window height set above so the backdrop fills the whole window.
        layoutParams.height = ScreenUtil.getScreenHeight(activity) + 200
        mDatabind.clRoot.layoutParams = layoutParams
        mDatabind.clRoot.setBackgroundColor(Color.parseColor("#D9000000"))

        mViewModel.bindOwner(this)
        mViewModel.initData()
        // The first request uses mode "1"; draws after an ad reward use "2" in lockLotteryAndDraw.
        mViewModel.requestLottery("0", "1")

        activity?.let { StatusBarUtil.setTransparentStatusBar(it) }
        activity?.let { StatusBarUtil.setLightStatusBar(it) }

        // The config value is in seconds, so 5 becomes 5000. A missing config or a value of 0
        // hides the countdown and never starts it.
        val autoJump = (AppConfigHolder.appConfig?.auto_jump_time ?: 0) * 1000L
        mDatabind.countDownTv.visibility = if (autoJump <= 0L) View.GONE else View.VISIBLE
        if (autoJump > 0L) mViewModel.startCountDown()

        mDatabind.ivStart.setOnClickListener {
            // Drops rapid repeat taps so one tap cannot open two ads.
            if (!ClickHelper.canClick()) return@setOnClickListener
            showRewardAd()
        }

        mDatabind.ivClose.setOnClickListener {
            if (!ClickHelper.canClick()) return@setOnClickListener
            finishLottery(Any())
        }
    }

    override fun createObserver() {
        // The start button shows the ad-style image only while jlspNum parses to more than 0; text
        // that cannot be parsed counts as 0.
        mViewModel.lotteryInfo.observe(this) { bean ->
            mDatabind.ivStart.setImageResource(
                if ((bean.jlspNum?.toIntOrNull() ?: 0) > 0)
                    R.mipmap.nine_lottery_start else R.mipmap.nine_lottery_start_no_ad
            )
            if (!bean?.cjData.isNullOrEmpty()) bindLotteryList(bean?.dataList!!)
        }

        // Each new draw result is passed back to the view model to be handled.
        mViewModel.drawResult.observe(this) { _ ->
            mViewModel.handleDrawResult()
        }

        mViewModel.redInfo.observe(viewLifecycleOwner) { bean ->
            showRewardDialog(bean)
        }

        mViewModel.refreshList.observe(this) {
            lotteryAdapter?.notifyDataSetChanged()
        }

        // A value of 3 shows "3 S后自动抽奖", a value of 0 hides the label, and any negative value
        // starts the ad as if the user had tapped.
        mViewModel.countDown.observe(this) { currentTime ->
            if (currentTime >= 0) {
                mDatabind.countDownTv.text = "$currentTime S后自动抽奖"
                mDatabind.countDownTv.visibility = if (currentTime <= 0L) View.GONE else View.VISIBLE
            } else {
                showRewardAd()
            }
        }

        // Runs after a draw: the highlighted cell is cleared, then the next step is posted to the
        // main thread and skipped if the fragment is already destroyed.
        mViewModel.lotteryFinish.observe(this) {
            Log.d("TAG---", "mViewModel.lotteryFinish")
            val bean = mViewModel.lotteryInfo.value
            val dataList = bean?.dataList
            val lotteryData = dataList?.get(mViewModel.selectedIndex())
            lotteryData?.select = false
            lotteryAdapter?.notifyDataSetChanged()

            MainThreadUtil.post(object : SafeRunnable() {
                override fun run() {
                    if (isFragmentDestroy()) {
                        Log.d(logTag, "run() called")
                        return
                    }
                    // An empty or unparsable amount counts as 0. That ends the lottery after 200
                    // ms and reports 0 to the caller, so no withdrawal is tried.
                    val money = mViewModel.drawResult.value?.money?.toFloatOrNull() ?: 0f
                    if (money > 0f) {
                        tryWithdraw()
                    } else {
                        MainThreadUtil.postDelayed(object : SafeRunnable() {
                            override fun run() {
                                if (isFragmentDestroy()) return
                                reportCallback(0)
                                finishLottery(Any())
                            }
                        }, 200)
                    }
                }
            })
        }

        mViewModel.aliAuthInfo.observe(this) { list ->
            if (list.isNotEmpty()) {
                // Binding reads the first two entries, so a non-empty list needs at least two
                // items.
                mViewModel.bindAliPay(list[0], list[1])
            } else {
                mViewModel.startAliAuth(requireActivity())
            }
        }

        mViewModel.phoneVerifyResult.observe(this) {
            // Clearing the flag lets checkIsNeedVerify move past the phone step when tryWithdraw
            // runs again.
            mViewModel.drawResult.value?.isVerifyPhone = false
            tryWithdraw()
        }

        mViewModel.setOnDismissListener(object : WithdrawBaseViewModel.OnDismissListener {
            override fun onDismiss() {
                Log.e("zhangsan", "消失了...")
                // When the view model's dialog is dismissed, the lottery closes too.
                finishLottery(Any())
            }
        })

        mViewModel.wxBindResult.observe(this) { bean ->
            Log.e("zhangsan", "绑定微信成功---")
            // Only a WechatBean counts as success. Marking bindWx sends tryWithdraw to the WeChat
            // withdraw path; any other value reopens the binding popup.
            if (bean is WechatBean) {
                mViewModel.drawResult.value?.bindWx = true
                ToastHelper.show("微信绑定成功")
                tryWithdraw()
            } else {
                showPayBindDialog()
                ToastHelper.show("绑定失败，请稍后再试！")
            }
        }

        mViewModel.aliBindResult.observe(this) { result ->
            if (result == 200) {
                withdrawStartTime = TimeUtil.currentTime() - withdrawStartTime
                mViewModel.drawResult.value?.bindZfb = true
                ToastHelper.show("支付宝绑定成功")
                Log.d(logTag, "Nine 支付宝绑定成功")
                tryWithdraw()
            } else {
                showPayBindDialog()
                ToastHelper.show("支付宝绑定失败")
                Log.d(logTag, "Nine 支付宝绑定失败")
            }
        }

        mViewModel.withdrawResultModel.observe(this) { result ->
            when (result) {
                is YiDunVerifyModel.Result -> {
                    // Clearing the captcha flag lets checkIsNeedVerify go on to the phone check on
                    // the next pass.
                    mViewModel.drawResult.value?.isVerifyCaptcha = false
                    Log.d(logTag, "mViewModel.withdrawResultModel.observe 易盾校验成功")
                    tryWithdraw()
                }

                is YIDunAuthBean.Result -> {
                    mViewModel.drawResult.value?.isVerifyPhone = false
                    tryWithdraw()
                }

                is WithdrawResult -> {
                    // The success dialog closes the lottery from its own callback, and this
                    // observer also closes it right away.
                    showWithdrawSuccessDialog(mViewModel.withdrawMoney())
                    Log.d(logTag, "mViewModel.withdrawResultModel.observe 提现成功")
                    finishLottery(Any())
                }

                is RequestFailModel -> {
                    Log.d(logTag, "mViewModel.withdrawResultModel.observe 失败")
                    ToastHelper.show(result.errorMsg)
                    when (result.requestType) {
                        ModelRequestType.NEW_YI_DUN_VERIFY_MODEL.ordinal,
                        ModelRequestType.NEW_USER_AUTH_MODEL.ordinal,
                        ModelRequestType.NEW_YI_DUN_VERIFY_ERROR_MODEL.ordinal -> {
                        }
                        ModelRequestType.NEW_TI_XIAN_MODEL.ordinal -> {
                        }
                    }
                    // The when has no actions, so every failure type ends the same way: a toast,
                    // then the dialog closes.
                    finishLottery(Any())
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDpRewardEvent(event: DpRewardEvent?) {
        if (activity?.isDestroyed == true || event == null) return
        // Type 1091 is handled like an ad reward, except the event supplies the amount directly.
        when (event.type) {
            1091 -> {
                ToolQuizViewModel.rewardType = 2
                ToolQuizViewModel.rewardMoney = event.reward
                lockLotteryAndDraw()
            }
        }
    }

    // Status 2 chooses Alipay: the start time is recorded and auth info is requested, and its
    // answer arrives in the aliAuthInfo observer. The second callback clears mPendingFlag and
    // closes the lottery.
    fun showPayBindDialog() {
        activity?.let {
            payBindPopup?.let { p -> if (p.isShow) p.dismiss() }
            payBindPopup = XPopup.Builder(it).asCustom(
                PayBindDialog(
                    it, withdrawType,
                    { status ->
                        if (status == 2) {
                            withdrawStartTime = TimeUtil.currentTime()
                            mViewModel.requestAliAuthInfo()
                        }
                    },
                    {
                        mPendingFlag = false
                        finishLottery(Any())
                    })
            )
            payBindPopup?.show()
        }
    }

    // The checks run in this order and each branch returns or sends one request. Example: money
    // "0.05" with bindZfb false starts Alipay auth; after a successful bind it comes back here,
    // and if withdrawMoney() is also below 0.1 it runs the verifications and withdraws with type
    // 2. A null bindZfb does not match false.
    private fun tryWithdraw() {
        val bean = mViewModel.drawResult.value
        val money = bean?.money?.toFloatOrNull() ?: 0f

        if (money < 0.1 && bean?.bindZfb == false) {
            withdrawType = 2
            mViewModel.requestAliAuthInfo()
            return
        }

        if (mViewModel.withdrawMoney() < 0.1) {
            if (!checkIsNeedVerify()) {
                withdrawType = 2
                mViewModel.withdraw(bean?.money!!, bean?.withdrawId.toString(), bean?.type.toString(), "2", withdrawType.toString())
            }
            return
        }

        // With neither account bound, WeChat binding is started. Otherwise a bound WeChat account
        // takes priority over Alipay.
        if (bean?.bindZfb == false && bean?.bindWx == false) {
            withdrawType = 1
            mViewModel.bindWechat(WxBindType.DEFAULT)
        } else {
            withdrawType = if (bean?.bindWx == true) 1 else 2
            if (!checkIsNeedVerify()) {
                mViewModel.withdraw(bean?.money ?: "0", bean?.withdrawId.toString(), bean?.type.toString(), "2", withdrawType.toString())
            }
        }
    }

    // Captcha comes before phone verification. A true result means a verification was started, and
    // its observer calls tryWithdraw again after clearing that flag.
    private fun checkIsNeedVerify(): Boolean {
        val bean = mViewModel.drawResult.value
        if (bean?.isVerifyCaptcha == true) {
            Log.d(logTag, "checkIsNeedVerify() called 行为验证")
            mViewModel.startCaptchaVerify(requireActivity(), bean.captchaId, bean.verifyMode)
            return true
        }
        if (bean?.isVerifyPhone == true) {
            Log.d(logTag, "checkIsNeedVerify() called 手机验证")
            mViewModel.startPhoneVerify(requireActivity())
            return true
        }
        return false
    }

    private fun bindLotteryList(list: List<LotteryData>) {
        lotteryAdapter = NineLotteryAdapter(context, list)
        mDatabind.gvLottery.adapter = lotteryAdapter
    }

    private fun showRewardAd() {
        mViewModel.cancelCountDown()
        // Stops the auto countdown and hides the finger animation so an ad cannot be started a
        // second time by the timer.
        if (mDatabind.countDownTv.visibility == View.VISIBLE) mDatabind.countDownTv.invisible()
        mDatabind.lavShouzhi.gone()

        activity?.let {
            BestInterFullRewardAdUtil.showAd(
                it, "猜歌抽提现特权",
                object : BestInterFullRewardAdPresenter.RewardAdListener {
                    override fun onRewardVerify(type: Int, msg: String) {
                        super.onRewardVerify(type, msg)
                        ToolQuizViewModel.rewardType = 2
                        // The reward text is in cents, and text that cannot be parsed counts as 0.
                        ToolQuizViewModel.rewardMoney = NumberFormatUtil.format(NumberUtil.parseInt(msg, 0) / 100.0)
                        lockLotteryAndDraw()
                    }
                })
        }
    }

    // Disabling the button makes each reward lead to exactly one draw; the countdown is also
    // stopped here because the event path skips showRewardAd.
    private fun lockLotteryAndDraw() {
        mDatabind.ivStart.isEnabled = false
        mDatabind.ivStart.setImageResource(R.mipmap.nine_lottery_start_ad_unable)
        if (mDatabind.countDownTv.visibility == View.VISIBLE) mDatabind.countDownTv.invisible()
        mViewModel.cancelCountDown()
        mViewModel.requestLottery("0", "2")
    }

    private fun showRewardDialog(bean: CaigeRedInfoBean) {
        // The dialog and its listener are created only once and then reused on later calls.
        if (rewardDialog == null) {
            rewardDialog = CaigeRewardDialogFragment()
            rewardDialog?.setOnActionListener { position ->
                if (position == 1) {
                    ToolQuizViewModel.redId = bean.red_id
                    val rewardVideoParam = RewardVideoParam()
                    rewardVideoParam.position = 1090
                    rewardVideoParam.type = 16000
                    BestInterFullRewardAdUtil.showRewardVideo(activity, rewardVideoParam)
                    // The lottery closes as soon as the reward video is requested.
                    finishLottery(Any())
                }
            }
        }
        rewardDialog?.show(childFragmentManager, "首页短视频界面", bean)
    }

    private fun showWithdrawSuccessDialog(money: Double?) {
        activity?.let {
            var dialogType = 1
            // The success dialog gets type 0 for Alipay payouts and 1 otherwise; closing it with
            // status 0 or 1 reports 1 to the caller.
            if (withdrawType == 2) dialogType = 0
            XPopup.Builder(it)
                .shadowBgColor(Color.parseColor("#cc000000"))
                .asCustom(MakePaymentDialog(
                    it,
                    "$money",
                    dialogType, "",
                    "九宫格抽现金底部",
                    true, null, null, null, null,
                    { dialogStatus ->
                        if (dialogStatus == 0 || dialogStatus == 1) reportCallback(1)
                        finishLottery(Any())
                    }))
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the EventBus subscription made in initView.
        EventBus.getDefault().unregister(this)
    }
}
