/*
 * Robolectric tests of NineLotteryFragment, the nine-cell lottery dialog shown over MainActivity,
 * run against the stub AppServer and the stub ad presenter. open fixes the cell that every draw
 * lands on and the auto-draw delay, then launches the activity and shows the dialog; start presses
 * the start button and lets time pass. Values the dialog passes back are collected in reported.
 * Each test checks server state, the result message or toast, and whether the dialog stayed open
 * or closed.
 */
package com.brivalio.v.show

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brivalio.v.show.ui.MainActivity
import com.brivalio.v.show.ui.dialog.NineLotteryFragment
import com.brivalio.v.show.viewmodel.ToolQuizViewModel
import com.jingling.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.jingling.common.app.appViewModel
import com.jingling.common.event.DpRewardEvent
import com.jingling.common.network.AppServer
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfigHolder

class NineLotteryTest : AppTest() {
    /**
     * Collects what the dialog's callback reports; an empty list after closing means the dialog
     * closed without reporting.
     */
    private val reported = mutableListOf<Int>()
    /**
     * This is a getter, so it reads AppServer.state afresh on each use; AppServer.reset() replaces
     * the state object rather than editing it.
     */
    private val s get() = AppServer.state
    private lateinit var act: MainActivity
    private lateinit var f: NineLotteryFragment

    private fun open(cell: Int, jump: Int = 0) {
        // lotteryDraw picks drawOrder[draws % size] % cells.size, so a one-element order makes
        // every draw land on `cell`. auto_jump_time reaches the app only through a config copy,
        // which is why the countdown test refreshes AppConfigHolder after changing it.
        s.drawOrder = listOf(cell); s.config.auto_jump_time = jump
        act = launchMain()
        f = show("lottery")
    }
    /**
     * Each call makes a new dialog with the same reporting callback; the tag tells instances apart
     * in the fragment manager.
     */
    private fun show(tag: String) = NineLotteryFragment { reported += it }.also { it.show(act.supportFragmentManager, tag); idle() }
    private fun start(ms: Long = 2000) {
        idle(500); f.mDatabind.ivStart.performClick(); idle(ms)
    }
    private fun msg() = act.findViewById<TextView>(R.id.lottery_msg)?.text?.toString()
    private fun tap(id: Int) { act.findViewById<View>(id).performClick(); idle(500) }
    private fun startImage() = shadowOf(f.mDatabind.ivStart.drawable).createdFromResId
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test fun noWinDrawReportsZeroAndCloses() {
        open(6)
        // Cell order as labelled: index 6 (谢谢参与) is the no-win cell, 2 is the red packet, and 1
        // and 0 are the 0.3元 and 0.05元 cash cells used below.
        assertEquals(listOf("0.05元", "0.3元", "红包", "0.5元", "抽奖", "1元", "谢谢参与", "0.1元", "2元"),
            (0 until 9).map { (f.mDatabind.gvLottery.adapter.getView(it, null, f.mDatabind.gvLottery) as TextView).text })
        assertEquals(R.mipmap.nine_lottery_start, startImage())
        // Polls in 80 ms steps until the view model reports that the wheel has stopped.
        start(0); while (f.mViewModel.lotteryFinish.value != true) idle(80)
        assertEquals("1.41", ToolQuizViewModel.rewardMoney) // the ad's 141 cents
        // One draw took jlspNum from 3 (the count the countdown test reads before any draw) down
        // to 2, and the start button turns into the disabled image.
        assertEquals(R.mipmap.nine_lottery_start_ad_unable, startImage()); assertFalse(f.mDatabind.ivStart.isEnabled); assertEquals(2, s.jlspNum); assertEquals(6, f.mViewModel.selectedIndex())
        assertTrue(reported.isEmpty()); assertTrue(f.isAdded)
        idle(300)
        // The zero result is reported only after the extra 300 ms, and the dialog closes at the
        // same point.
        assertEquals(listOf(0), reported); assertFalse(f.isAdded)
    }

    @Test fun redPacketClaimStoresRedIdPlaysVideoAndCloses() {
        open(2); val ads = BestInterFullRewardAdPresenter.shownCount; start(3000)
        val red = f.childFragmentManager.fragments.single() as DialogFragment
        red.requireView().findViewById<View>(R.id.lottery_ok).performClick(); idle()
        // The red-packet claim should store the draw's red_id and show two more ads; the ad stub
        // increments shownCount on each ad it shows.
        assertEquals(f.mViewModel.redInfo.value!!.red_id, ToolQuizViewModel.redId); assertEquals(ads + 2, BestInterFullRewardAdPresenter.shownCount)
        assertFalse(f.isAdded); idle(3000); assertTrue(reported.isEmpty())
    }

    // The app-wide phone check must not make the gold-coin tab withdraw 元宝 too.
    @Test fun cashDrawPaysThroughMakePaymentDialog() {
        open(1); start()
        // Cell 1 pays 0.3 through WeChat; lotteryDraw credits the win to gold and records it under
        // a withdraw id.
        assertEquals("0.3元 已到账\n已转入您的微信账户", msg())
        assertFalse(f.isAdded); assertTrue(reported.isEmpty())
        tap(R.id.lottery_ok)
        assertEquals(listOf(1), reported)
        // lotteryWithdraw took the 0.3 win back out of gold and used up one payout, while the 元宝
        // balance stays at 3500.
        assertEquals(3500, s.ybBalance); assertEquals(2, s.payoutsLeft); assertEquals(0.0, s.gold, 0.001)
    }

    @Test fun countdownOffWaitsForRewardEventOnCountsDownAndDraws() {
        open(6)
        assertEquals(View.GONE, f.mDatabind.countDownTv.visibility)
        // With the countdown off, eight seconds pass without a draw.
        idle(8000); assertEquals(3, s.jlspNum)
        // The reward event alone triggers the draw; cell 6 pays nothing, so 0 is reported.
        EventBus.getDefault().post(DpRewardEvent(0, 1091, "150", "150")); idle(2000)
        assertEquals(2, s.jlspNum); assertEquals(listOf(0), reported)
        s.config.auto_jump_time = 2; AppConfigHolder.appConfig = AppServer.appConfig()
        val on = show("on")
        // Auto-draw is on with a 2-second delay; the text counts down once per second and the draw
        // happens when it reaches zero.
        assertEquals("2 S后自动抽奖", on.mDatabind.countDownTv.text.toString())
        idle(1000); assertEquals("1 S后自动抽奖", on.mDatabind.countDownTv.text.toString()); assertEquals(2, s.jlspNum)
        idle(1000); assertEquals(1, s.jlspNum)
    }

    @Test fun underTenCentsBindsAlipayFirst() {
        open(0); start()
        // The AuthTask stub returns auth_code alicode_<n>, and bindAlipay stores [authCode,
        // userId], so the first entry starts with alicode_.
        assertTrue(s.alipay!![0].startsWith("alicode_")); assertTrue(ShadowToast.showedToast("支付宝绑定成功"))
        assertEquals("0.05元 已到账\n已转入您的支付宝账户", msg())
    }

    // WeChat sign-in that hands back no code (user cancelled): the server refuses the bind.
    @Test fun wechatBindFailureReopensPayBindThenAlipayPays() {
        // Blanks every non-empty code, so the app passes an empty code and the stub bindWechat
        // fails its need() check, leaving wxOpenid null.
        appViewModel.wechatAuthCode.observeForever { if (!it.isNullOrEmpty()) appViewModel.wechatAuthCode.value = "" }
        open(1); start()
        assertEquals("绑定失败，请稍后再试！", toast()); assertEquals("请绑定提现账户", msg()); assertNull(s.wxOpenid)
        // lottery_alt switches to the Alipay route, which binds and then pays the same 0.3 win.
        tap(R.id.lottery_alt)
        assertNotNull(s.alipay); assertEquals("0.3元 已到账\n已转入您的支付宝账户", msg())
    }

    @Test fun failedWithdrawalToastsAndCloses() {
        // Every binding and check is preset, so payoutsLeft 0 is the only failure checkPay can
        // raise.
        s.wxOpenid = "oid"; s.captchaOk = true; s.phoneOk = true; s.payoutsLeft = 0
        open(1); start()
        assertEquals("今日付款次数超过限制", toast()); assertFalse(f.isAdded); assertTrue(reported.isEmpty())
    }

    @Test fun noDrawsLeftShowsNoAdStartAndRefusedDrawCloses() {
        // A balance of zero draws selects the no-ad start image, and lotteryDraw refuses with
        // 抽奖次数已用完.
        s.jlspNum = 0; open(1)
        assertEquals(R.mipmap.nine_lottery_start_no_ad, startImage())
        start()
        assertEquals("抽奖次数已用完", toast()); assertFalse(f.isAdded); assertTrue(reported.isEmpty())
    }
}
