/*
 * Robolectric tests of the gold-coin tab's withdrawal flow: shown balance and amounts, option
 * rules under 0.3, account binding on the first withdraw, captcha then phone check before paying,
 * refusals and limits, and sign-ins started elsewhere. Each test sets server state, opens
 * MainActivity on tab index 1, and drives the fragment through its binding. An observer on
 * yiDunAuthResult records whether captcha had passed when a phone result arrived. Checking `order`
 * therefore shows both that the phone step ran and that it came after the captcha.
 */
package com.brivalio.v.show

import android.Manifest.permission.READ_PHONE_STATE
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brivalio.v.auth.yidun.OneClickLoginHelper
import com.brivalio.v.show.ui.MainActivity
import com.brivalio.v.show.ui.fragment.GoldCoinFragment
import com.jingling.common.app.appViewModel
import com.jingling.common.app.getAppViewModel
import com.jingling.common.model.videoshow.RedPaperModel.Result.LList.UserYb
import com.jingling.common.network.AppServer.state
import com.netease.nis.captcha.Captcha
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import unnamed.SpUtil
import unnamed.WechatLoginHelper

class GoldCoinTest : AppTest() {
    private lateinit var a: MainActivity
    private lateinit var f: GoldCoinFragment
    private val b get() = f.mDatabind
    private val order = mutableListOf<String>()
    private fun open() {
        a = launchMain()
        getAppViewModel().switchTabIndex.value = 1
        idle()
        f = a.supportFragmentManager.findFragmentByTag("tab_gold") as GoldCoinFragment
        appViewModel.yiDunAuthResult.observeForever { order += "phone after captcha=${state.captchaOk}" }
    }
    private fun item(i: Int) = b.rvRedPaper.findViewHolderForAdapterPosition(i)!!.itemView as TextView
    private fun tap(i: Int) { item(i).performClick(); idle() }
    private fun withdraw() { b.btnWithdraw.performClick(); idle() }
    /**
     * Checks only indices below itemCount, since a list may hold fewer than three options.
     */
    private fun selected() = (0..2).filter { it < b.rvRedPaper.adapter!!.itemCount && item(it).isSelected }
    /**
     * Message of the most recent AlertDialog, as text.
     */
    private fun tip() = "${shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message}"
    /**
     * Marks the tvWechat account as bound both locally and on the server, so withdraw skips the
     * binding step.
     */
    private fun bound() { SpUtil.putBoolean("IS_SUCCESS_WECHAT", true); state.wxOpenid = "oid" }

    // Tab 2: amounts shown; first tap binds WeChat, next runs captcha, phone check, withdrawal; list reloads.
    @Test
    fun wechatWithdrawalFromSecondTab() {
        // 20000 is shown as ≈2.00元, which means 10000 per yuan.
        state.ybBalance = 20000; shadowOf(getApplication()).grantPermissions(READ_PHONE_STATE)
        open()
        assertEquals("20000 ≈2.00元 0.3元 1元 5元", "${b.tvYbNum.text} ${b.tvYbToYuan.text} ${(0..2).joinToString(" ") { "${item(it).text}" }}")
        // Option 0 and tvWechat start out selected.
        assertEquals(listOf(0), selected()); assertTrue(b.tvWechat.isSelected)
        tap(1); withdraw()
        // The first withdraw only binds: an openid is made from the code, the flag is saved, and
        // the balance is untouched.
        assertEquals(listOf(true, true, 20000), listOf(state.wxOpenid!!.startsWith("oid_wxcode_"), SpUtil.getBoolean("IS_SUCCESS_WECHAT"), state.ybBalance))
        withdraw()
        assertEquals(listOf("phone after captcha=true"), order)
        // 1 yuan costs 10000, and payoutsLeft drops from 3 to 2.
        assertEquals(listOf(10000, 2), listOf(state.ybBalance, state.payoutsLeft)); assertEquals("成功提现1.0元", tip())
        // The list reloads and selection goes back to index 0.
        assertEquals("10000 ≈1.00元 [0]", "${b.tvYbNum.text} ${b.tvYbToYuan.text} ${selected()}")
    }

    // Under 0.3 the button and WeChat go off; back to 0.3 the button comes on and WeChat stays off.
    @Test
    fun under03TurnsOffButtonAndWechat() {
        // Two options: 0.3 and 0.1.
        state.ybOptions = listOf(UserYb(1, 0.3, "c", "m", 0, false), UserYb(2, 0.1, "c", "m", 0, false))
        open()
        assertTrue(b.btnWithdraw.isEnabled && b.tvWechat.isSelected)
        tap(1)
        assertEquals(listOf(1), selected()); assertFalse(b.btnWithdraw.isEnabled || b.tvWechat.isSelected)
        // The tvWechat tap does not reselect it; after picking 0.3, tvAlipay is the selected
        // method.
        b.tvWechat.performClick(); tap(0)
        assertEquals(listOf(0), selected()); assertTrue(b.btnWithdraw.isEnabled && b.tvAlipay.isSelected && !b.tvWechat.isSelected)
    }

    // Client balance check, the server's refusal reason in the tips dialog, then the payout limit.
    @Test
    fun balanceServerRefusalAndPayoutLimit() {
        // payoutsLeft starts at 1 here.
        bound(); state.captchaOk = true; state.payoutsLeft = 1
        open(); tap(1); withdraw()
        // The default balance, 3500, is below the 10000 that option 1 needs, so the client
        // refuses.
        assertEquals("元宝不足", getTextOfLatestToast())
        state.payoutsLeft = 0; tap(0); withdraw()
        // Option 0 costs 3000 and passes the client check. The server then refuses, its reason
        // appears in the tips dialog, and the balance stays 3500.
        assertEquals(listOf("今日付款次数超过限制", 3500), listOf(tip(), state.ybBalance))
        withdraw()
        // After that refusal, a further withdraw gets the limit as a toast instead.
        assertEquals("今日付款次数超过限制，请明日再来！", getTextOfLatestToast())
    }

    // Alipay binds; a big amount shows the verify dialog, then captcha, refused permission, phone check.
    @Test
    fun bigAmountViaAlipayAsksVerifyThenCaptchaThenPhone() {
        state.ybBalance = 60000
        open()
        // The first tvAlipay withdraw only binds the account; the balance is unchanged.
        b.tvAlipay.performClick(); withdraw()
        assertEquals(listOf(true, 60000), listOf(state.alipay!![0].startsWith("alicode_"), state.ybBalance))
        // Option 2, 5 yuan, first shows the verify dialog together with its ad slot.
        tap(2); withdraw()
        val d = ShadowDialog.getLatestDialog()
        assertEquals("为保障资金安全，提现前需完成安全验证 AD", "${d.findViewById<TextView>(R.id.tv_msg).text} ${d.findViewById<FrameLayout>(R.id.fl_ad_container).let { (it.getChildAt(0) as TextView).text }}")
        d.findViewById<View>(R.id.verify_btn).performClick(); idle()
        val p = shadowOf(a).lastRequestedPermission
        // The phone permission is requested, and no phone result exists yet.
        assertEquals(listOf(READ_PHONE_STATE), p.requestedPermissions.toList()); assertTrue(order.isEmpty())
        // Denying with -1 toasts, but captcha and the phone check still go ahead.
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, intArrayOf(-1)); idle()
        assertEquals("缺少该权限可能导致一键验证失败!", getTextOfLatestToast()); assertEquals(listOf("phone after captcha=true"), order)
        // 60000 - 50000 leaves 10000.
        assertEquals(listOf(10000, true), listOf(state.ybBalance, state.phoneOk)); assertEquals("成功提现5.0元", tip())
    }

    // A failed captcha toasts and stops before the phone check and the withdrawal.
    @Test
    fun failedCaptchaStopsWithdrawal() {
        bound(); state.ybBalance = 20000; Captcha.failNext = true
        shadowOf(getApplication()).grantPermissions(READ_PHONE_STATE)
        open(); tap(1); withdraw()
        // The balance and captchaOk are untouched, and no phone result is recorded.
        assertEquals("验证失败", getTextOfLatestToast()); assertEquals(listOf(20000, false), listOf(state.ybBalance, state.captchaOk)); assertTrue(order.isEmpty())
    }

    // Sign-in results from another page (the lottery) submit no 元宝 withdrawal.
    @Test
    fun signInsFromElsewhereWithdrawNothing() {
        bound(); state.captchaOk = true
        open()
        OneClickLoginHelper.oneClickLogin(a); WechatLoginHelper.login(null); idle()
        // The balance stays at its default 3500, payouts stay at 3, and no tips dialog appears.
        assertEquals(listOf(3500, 3), listOf(state.ybBalance, state.payoutsLeft)); assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
