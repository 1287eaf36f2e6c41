/*
 * Robolectric tests of the home screen's start-up chain: interstitial, red-packet popups, reward
 * ad, red-packet animation, sign-in popup, and auto-open of the first drama. The ad counters are
 * global, so start() snapshots them and the assertions compare against that snapshot. Server flags
 * passed to start() decide which steps are skipped.
 */
package com.brivalio.v.show

import android.app.Activity
import android.view.View
import com.jingling.ad.msdk.presenter.BestInterFullRewardAdPresenter as Ads
import com.jingling.common.network.AppServer
import com.jingling.common.network.ServerState
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import unnamed.SpUtil

class HomeFlowTest : HomeBase() {
    private var ads = 0
    private var inters = 0

    private fun start(setup: ServerState.() -> Unit = {}): Activity {
        AppServer.state.setup()
        // Snapshots taken before launch turn each later count into a delta.
        ads = Ads.shownCount; inters = Ads.interstitialCount
        return launchMain().also { idle() }
    }

    private fun Activity.close() { pop()!!.findViewById<View>(R.id.btnPopClose).performClick(); idle() }
    private fun Activity.redShown() = v<View>(R.id.addAnimLay).visibility == View.VISIBLE
    private fun signPopShown(a: Activity) = a.popText()!!.startsWith("新人七天签到")

    @Test
    fun newUserChainRunsInOrder() {
        // Not a first entry, so the full chain runs instead of going straight to the red packet.
        SpUtil.putBoolean("KEY_IS_FIRST_ENTER_DRAMA_HOME", false)
        val a = start()
        assertEquals(inters + 1, Ads.interstitialCount)
        assertEquals("恭喜获得专属现金红包\n可立即提现", a.popText())
        a.pop()!!.ok.performClick(); idle()
        assertEquals("提现成功\n0.3元", a.popText())
        assertEquals(ads, Ads.shownCount)
        a.pop()!!.ok.performClick(); idle(100)
        // Exactly one reward ad is shown, +1 animates, the toast appears, and no popup remains.
        assertEquals(listOf(ads + 1, "+1", true, "恭喜获得剧集免费观看资格", null), listOf(Ads.shownCount, a.text(R.id.tvRedMoney), a.redShown(), toast(), a.pop()))
        // idle(1600) lets the animation finish and credit the gold.
        idle(1600)
        assertEquals("1.00元", a.text(R.id.tvGold))
        assertTrue(signPopShown(a))
        // Nothing is opened while the sign-in popup is up; closing it opens drama 1001.
        assertNull(a.started())
        a.close()
        assertEquals(1001L, a.openedId())
        assertEquals(listOf(true, 1.0, ads + 1, inters + 1), listOf(SpUtil.getBoolean("KEY_IS_AUTO_SKIPPED_DRAMA"), AppServer.state.gold, Ads.shownCount, Ads.interstitialCount))
    }

    @Test
    fun switchesOffAndFirstEntryGoStraightToRedPacket() {
        val a = start { config.isZfb_rta_switch = false; signPopSwitch = false }
        // The first entry flag is cleared once the home page is entered.
        assertEquals(listOf(inters, ads + 1, null, true, false), listOf(Ads.interstitialCount, Ads.shownCount, a.pop(), a.redShown(), SpUtil.getBoolean("KEY_IS_FIRST_ENTER_DRAMA_HOME", true)))
        idle(1600)
        assertEquals(1001L, a.openedId())
    }

    @Test
    fun nonTargetRtaGoesOn() {
        val a = start { rtaTarget = false }
        assertEquals(listOf(null, ads + 1, 1.0), listOf(a.pop(), Ads.shownCount, AppServer.state.gold))
    }

    @Test
    fun closedRtaAndTakenRedPacketGoOnAtOnce() {
        SpUtil.putBoolean("KEY_NEW_USER_RED", true)
        val a = start()
        a.close()
        // An already-taken red packet gives no payout, ad or animation, and gold stays 0.
        assertEquals(listOf(false, ads, false, 0.0), listOf(AppServer.state.rtaPaid, Ads.shownCount, a.redShown(), AppServer.state.gold))
        assertTrue(signPopShown(a))
    }

    @Test
    fun failedAdGoesOn() {
        Ads.failNext = true
        val a = start { config.isZfb_rta_switch = false }
        // A failed ad skips the red packet, yet the chain still reaches sign-in.
        assertEquals(listOf(false, false, 0.0), listOf(AppServer.state.redPacketTaken, a.redShown(), AppServer.state.gold))
        assertTrue(signPopShown(a))
    }
}
