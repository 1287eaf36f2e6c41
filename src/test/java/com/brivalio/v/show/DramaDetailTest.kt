/*
 * Robolectric tests of the drama detail page: playback, history, the locked-episode popup and its
 * ad unlock, the reward ring's circles and lottery, and the leave prompt. Some tests reach the
 * page by tapping the home list. Others build a bare FragmentActivity host so the unlock dialog or
 * ring view can be tested alone. Helpers find views by their text and collect DramaUnlockDialog
 * popups from the content view. The ring is looked up among the window manager's views, because it
 * is attached there rather than inside the page layout.
 */
package com.brivalio.v.show

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.ui.dialog.DramaUnlockDialog
import com.brivalio.v.show.ui.dialog.NineLotteryFragment
import com.brivalio.v.show.ui.fragment.DPDramaDetailFragment
import com.brivalio.v.show.ui.view.DpRewardDramaView
import com.bytedance.sdk.dp.*
import com.jingling.common.bean.HomePageBean
import com.jingling.common.bean.drama.DramaRedBean
import com.jingling.common.event.DpRewardEvent
import com.jingling.common.network.AppServer
import com.jingling.mvvm.ui.BaseReplaceFragmentActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import unnamed.DpRewardDramaListener
import unnamed.EventTracker

class DramaDetailTest : AppTest() {
    private lateinit var page: FragmentActivity
    private lateinit var ctl: org.robolectric.android.controller.ActivityController<BaseReplaceFragmentActivity>
    /**
     * The detail fragment must be the page's first fragment.
     */
    private val f get() = page.supportFragmentManager.fragments[0] as DPDramaDetailFragment

    // Opens the first drama (1001: 6 episodes, 1-2 free) by a tap on the home page's list.
    private fun open() {
        // Set before launchMain, which loads the app config from AppServer at launch.
        AppServer.state.config.userData?.isNew = 0
        // idle(2000) lets the home page's delayed steps finish before the list is tapped.
        val main = launchMain().also { idle(2000) }
        main.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Drains every started intent and keeps the newest; the sequence ends at the first null.
        ctl = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, generateSequence { shadowOf(main).nextStartedActivity }.last())
        page = track(ctl)
    }

    /**
     * Hidden ViewGroups contribute nothing, but a hidden TextView directly under a shown group
     * still counts.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf("${v.text}") else if (v is ViewGroup && v.isShown) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
    private fun btn(text: String) = find(page.window.decorView, text)!!.performClick()
    /**
     * Depth-first; the first exact text match wins, and hidden views are included.
     */
    private fun find(v: View, text: String): View? = if (v is TextView && v.text == text) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }
    private fun popups(a: Activity) = a.findViewById<ViewGroup>(android.R.id.content).let { c -> (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<DramaUnlockDialog>() }
    /**
     * Null once no window-manager view holds contentLay, meaning the ring is detached.
     */
    private fun ring(a: Activity) = Shadow.extract<ShadowWindowManagerImpl>(a.windowManager).views.firstNotNullOfOrNull { it.findViewById<View>(R.id.contentLay) }

    @Test fun playerShowsDramaPlaysPausesNextAndJoinsHistory() {
        open()
        assertTrue(texts(f.player).containsAll(listOf("首富归来", "第1集/共6集", "播放")))
        // Playing sets dpStatus to 1; pausing sets it back to 0.
        btn("播放"); assertTrue(f.player.isPlaying); assertEquals(1, f.rewardView.dpStatus)
        btn("暂停"); assertFalse(f.player.isPlaying); assertEquals(0, f.rewardView.dpStatus)
        btn("下一集"); assertTrue(texts(f.player).containsAll(listOf("第2集/共6集", "暂停")))
        var h: List<DPDrama>? = null
        // h is read right after this call, so the test relies on the callback running
        // synchronously.
        DPSdk.factory().getDramaHistory(1, 10, object : IDPWidgetFactory.DramaCallback {
            override fun onError(code: Int, msg: String?) {}
            override fun onSuccess(list: List<DPDrama>?, map: Map<String, Any>?) { h = list }
        })
        // After moving to the next episode, history holds one entry: drama 1001 at index 2.
        assertEquals(listOf(1001L to 2), h!!.map { it.id to it.index })
        ctl.pause(); assertNull(ring(page)); ctl.resume(); assertNotNull(ring(page)) // the ring follows the page
        ctl.pause().stop().destroy(); assertNull(ring(page))
    }

    @Test fun lockedEpisodeOpensPopupWhoseAdUnlocksAndPlaysOn() {
        open()
        btn("下一集"); btn("下一集"); btn("播放") // episode 3 is locked; a second popup closes the first
        val p = popups(page).single()
        assertFalse(f.player.isPlaying)
        assertTrue(texts(p).containsAll(listOf("解锁3集", "看完视频即可解锁", "AD")))
        // EventTracker is a process singleton whose counts survive between tests, so this id is
        // cleared before it is counted.
        EventTracker.getInstance().counts.remove("shuajuunlockpopup_click"); btn("看视频解锁")
        assertEquals(1, EventTracker.getInstance().counts["shuajuunlockpopup_click"])
        // Three episodes are unlocked, starting at the locked episode 3.
        assertEquals(setOf(3, 4, 5), AppServer.unlockedEpisodes(1001))
        assertTrue(f.player.isPlaying && texts(f.player).contains("第3集/共6集"))
        // A successful unlock closes the popup and leaves no redIds behind.
        assertTrue(popups(page).isEmpty() && AppServer.state.redIds.isEmpty())
    }

    @Test fun ringCountsCirclesThenClaimOpensLottery() {
        // Each idle(1100) below completes one circle, so two waits are needed for the 2 circles
        // required.
        AppServer.state.apply { zqj_time = 1; zqj_num = 2; zj_kai_guan = 0 }
        open()
        btn("播放"); idle(1100)
        assertEquals(1, AppServer.state.circles_num)
        ring(page)!!.performClick()
        // Tapping after only one circle toasts instead of claiming.
        assertEquals("转满2圈即可领取奖励哦～", ShadowToast.getTextOfLatestToast())
        // After the second circle the ring reaches status 2.
        idle(1100); assertEquals(2, f.rewardView.dpStatus)
        ring(page)!!.performClick(); idle()
        val lottery = f.childFragmentManager.findFragmentByTag("lottery") as NineLotteryFragment
        // A lottery result of 0 moves the ring to status 4 and resets circles_num to 0.
        lottery.reportCallback(0)
        assertEquals(4, f.rewardView.dpStatus); assertEquals(0, AppServer.state.circles_num)
    }

    @Test fun backAsksToLeaveCancelStaysConfirmLeaves() {
        open()
        fun back() = page.onBackPressedDispatcher.onBackPressed()
        fun asked() = texts(page.window.decorView).count { it == "确定要离开吗？" }
        back(); assertEquals(1, asked()); back(); assertEquals(0, asked()) // back on the popup closes it
        back(); btn("继续看剧"); assertFalse(page.isFinishing || asked() > 0)
        back(); btn("离开")
        // Leaving finishes the page with RESULT_OK.
        assertTrue(page.isFinishing); assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    private fun host() = track(Robolectric.buildActivity(FragmentActivity::class.java))
    /**
     * Shows the unlock dialog for episode 5 of 6, asking for 3, then posts a reward event for
     * position; returns whatever bean the callback received, or null.
     */
    private fun unlock(a: Activity, position: Int, unlocked: Set<Int> = setOf(6)): DramaRedBean? {
        var got: DramaRedBean? = null
        DramaUnlockDialog.show(a, DPDrama().apply { id = 1001; index = 5; total = 6 }, unlocked, 3, "", "") { got = it }
        // Only position 1089 triggers the unlock, as the next two tests show.
        EventBus.getDefault().post(DpRewardEvent(position, 16000, "150", ""))
        return got
    }
    private class L : DpRewardDramaListener {
        var claims = 0; var circles = 0
        override fun onClaimReward() { claims++ }
        override fun onCircleComplete() { circles++ }
    }

    @Test fun unlockTakesCurrentThenWrapsPastTotalSkippingUnlocked() {
        val a = host(); val bean = unlock(a, 1089)!!
        // From 5, episode 6 is skipped as already unlocked and the count wraps to 1 and 2, giving
        // 5,1,2 for three.
        assertEquals("5,1,2" to 3, bean.jiShu!!.joinToString(",") to bean.unlockCount)
        assertEquals(setOf(1, 2, 5), AppServer.unlockedEpisodes(1001)); assertTrue(popups(a).isEmpty())
        val few = unlock(a, 1089, setOf(1, 2, 3, 4))!! // only 5 and 6 are still locked
        // With only two episodes left locked, the count drops from 3 to 2.
        assertEquals("5,6" to 2, few.jiShu!!.joinToString(",") to few.unlockCount)
    }

    @Test fun rewardOfAnotherPositionIsIgnoredAndCloseOnlyCloses() {
        val a = host()
        // Another position unlocks nothing and leaves the popup open.
        assertNull(unlock(a, 1090)); assertEquals(1, popups(a).size)
        popups(a)[0].findViewById<View>(R.id.iv_close).performClick() // close only closes
        assertTrue(popups(a).isEmpty() && AppServer.state.redIds.isEmpty())
    }

    @Test fun claimOnlyInStatus2WithAllCircles() {
        val a = host(); val l = L(); val v = DpRewardDramaView(a, l).apply { initData(HomePageBean(1, 2, 0, 0)) }
        fun click(status: Int) { v.setDpStatus(status); idle(600); ring(a)!!.performClick() }
        click(2); click(3) // 1 of 2 circles, then all circles in status 3
        // Neither tap claims and both toast; one circle callback has fired by this point.
        assertEquals(listOf(0, 1, 2), listOf(l.claims, l.circles, ShadowToast.shownToastCount()))
        // Status 2 with all circles claims exactly once.
        click(2); assertEquals(1, l.claims)
    }

    @Test fun autoClaimOnceAfter5sOnlyWhenSwitchOn() {
        val a = host(); val off = L(); val on = L()
        DpRewardDramaView(a, off).apply { initData(HomePageBean(1, 1, 0, 0)); setDpStatus(2) }
        DpRewardDramaView(a, on).apply { initData(HomePageBean(1, 1, 0, 1)); setDpStatus(2) }
        // 4900 ms stays under 5 s. The later wait shows the claim fires once, and only for the
        // view whose last HomePageBean value is 1.
        idle(4900); assertEquals(0, on.claims); idle(8000)
        assertEquals(0 to 1, off.claims to on.claims)
    }
}
