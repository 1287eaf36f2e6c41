/*
 * Robolectric tests of the home screen of MainActivity, run against the stub drama SDK and the
 * in-process AppServer. HomeBase supplies extension helpers for reading views, finding the topmost
 * HomePopup and reading the queue of started activities. HomePageTest.launch seeds
 * AppServer.state, copies its config into AppConfigHolder and can start DPSdk before the activity
 * is tracked. Each test then drives clicks, refreshes and lifecycle steps, and checks list
 * contents, gold texts, popups and the intents that open dramas, web pages and the history page.
 */
package com.brivalio.v.show

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.adapter.DPDramaVideoAdapter
import com.brivalio.v.show.ui.MainActivity
import com.brivalio.v.show.ui.dialog.HomePopup
import com.brivalio.v.show.ui.fragment.*
import com.brivalio.v.show.ui.view.DramaHistoryRecycerView
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.google.gson.Gson
import com.jingling.ad.msdk.presenter.BestInterFullRewardAdPresenter as Ads
import com.jingling.common.app.CommonApp
import com.jingling.common.network.AppServer
import com.jingling.common.network.ServerState
import com.jingling.common.webview.WebViewActivity
import com.jingling.mvvm.ui.BaseReplaceFragmentActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import unnamed.AppConfigHolder
import unnamed.DPSdkInitEvent

// Helpers of the home tests: views, popups over the content, started activities.
abstract class HomeBase : AppTest() {
    fun <T : View> Activity.v(id: Int): T = findViewById(id)
    fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Looks only at direct children of the content frame and returns the HomePopup added last,
     * which sits on top; returns null when no popup is shown.
     */
    fun Activity.pop() = v<ViewGroup>(android.R.id.content).let { g -> (0 until g.childCount).map(g::getChildAt) }.filterIsInstance<HomePopup>().lastOrNull()
    fun Activity.popText() = pop()?.msg?.text?.toString()
    /**
     * Robolectric removes the intent it hands back, so each call yields the next started activity,
     * and null once none is left.
     */
    fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity
    /**
     * The drama travels as Gson JSON under key_drama inside the args bundle; an intent without
     * that bundle throws through the !!.
     */
    fun Intent.dramaId() = Gson().fromJson(getBundleExtra("args")!!.getString("key_drama"), DPDrama::class.java).id
    fun Activity.openedId() = started()?.dramaId()
    /**
     * Only positions that are already laid out have a view holder; any other position throws
     * through the !!.
     */
    fun RecyclerView.tap(pos: Int) = findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
}

class HomePageTest : HomeBase() {
    // The start-up flow kept quiet: an old user whose red packet is taken, no RTA, no popups.
    private fun launch(sdk: Boolean = true, setup: ServerState.() -> Unit = {}) = Robolectric.buildActivity(MainActivity::class.java).also {
        // Setting redPacketTaken makes newUserRedPacket return null, so no new-user money reaches
        // gold before a test reads it.
        AppServer.state.run { config.isZfb_rta_switch = false; config.userData = null; signPopSwitch = false; qidongChaping = 0; redPacketTaken = true; setup() }
        // AppServer.appConfig() returns a Gson copy of state.config, so this must run after setup;
        // later edits to state.config stay unseen until the holder is set again.
        AppConfigHolder.appConfig = AppServer.appConfig()
        if (sdk) DPSdk.start(CommonApp.app) {}
        track(it); idle(1500)
    }

    /**
     * Titles of the dramas the home list adapter holds now, in list order.
     */
    private fun Activity.titles() = (v<RecyclerView>(R.id.recyclerView).adapter as DPDramaVideoAdapter).data.map { it.drama!!.title }
    private fun Activity.pick(p: Int) = v<RecyclerView>(R.id.recyclerView).tap(p)
    private fun Activity.visible(id: Int) = v<View>(id).visibility == View.VISIBLE
    /**
     * Builds the activity that a captured intent asks for, so a screen opened from home can be
     * driven next.
     */
    private fun open(i: Intent) = track(Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, i)).also { idle() }

    @Test
    fun homePageJobs() {
        val a = launch { gold = 3.4 }.get()
        assertEquals(listOf("首富归来", "闪婚大佬", "神医下山", "战神归来", "千金回家", "逆袭人生"), a.titles())
        // Gold 3.4 should show as 3.40元; tvSignMoney shows signTotal(), the sum of the seeded
        // seven-day amounts, here 6.0.
        assertEquals(listOf("3.40元", "3500元宝", "6.0元"), listOf(a.text(R.id.tvGold), a.text(R.id.tvYbGold), a.text(R.id.tvSignMoney)))
        val refresh = a.v<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoLoadMore(); idle(1000)
        // Loading more appends a second page, giving 12 titles with 萌宝驾到 at index 10, and the
        // footer then reports that nothing more is left.
        assertEquals(listOf(12, "萌宝驾到", "没有更多了"), listOf(a.titles().size, a.titles()[10], (refresh.refreshFooter!!.view as ViewGroup).let { (it.getChildAt(0) as TextView).text }))
        refresh.autoRefresh(); idle(1500)
        // A refresh replaces the list rather than appending, so only the first page of six
        // remains.
        assertEquals(6, a.titles().size)
        a.pick(2)
        // This consumes the detail start, so the next started() call sees the customer-service
        // page.
        val open = a.started()!!
        assertEquals(BaseReplaceFragmentActivity::class.java.name to 1002L, open.component!!.className to open.dramaId())
        a.v<View>(R.id.ivCustomservice).performClick()
        // The customer-service icon should open WebViewActivity with the configured kf_url and a
        // fixed title.
        a.started()!!.run { assertEquals(listOf(WebViewActivity::class.java.name, "https://kf.example.com/chat", "人工客服"), listOf(component!!.className, getStringExtra("url"), getStringExtra("title"))) }
        a.v<View>(R.id.layoutGold).performClick(); idle()
        // layoutGold should switch to the GoldCoinFragment tab.
        assertTrue(a.supportFragmentManager.fragments.first { it is GoldCoinFragment }.isVisible)
        // reset clears the started flag, so the stub factory answers this refresh with onError(-1,
        // ...).
        DPSdk.reset(); refresh.autoRefresh(); idle(1500) // a failed refresh still stops its indicator
        assertEquals(RefreshState.None, refresh.state)
    }

    @Test
    fun listWaitsForLateSdkStart() {
        // With signIconSwitch off and an empty kf_url, the sign-in group and the customer-service
        // icon should be hidden.
        val a = launch(false) { signIconSwitch = false; config.kf_url = "" }.get()
        assertEquals(listOf(0, "sdk初始化失败了", false, false), listOf(a.titles().size, toast(), a.visible(R.id.gp_sign_in), a.visible(R.id.ivCustomservice)))
        // The late start reaches the app the way a real start would, as a DPSdkInitEvent on
        // EventBus that carries the success flag.
        DPSdk.start(CommonApp.app) { EventBus.getDefault().post(DPSdkInitEvent(it)) }; idle()
        assertEquals(6, a.titles().size)
    }

    @Test
    fun resumeReloadsHistoryHeaderAndGold() {
        val c = launch(); val a = c.get()
        // No drama has been watched yet, so the last-watch header is hidden.
        assertFalse(a.visible(R.id.layoutLastWatch))
        // The player stub records history through DPSdk.watched only when play() passes its lock
        // check (episode within freeSet or unlocked), so this step relies on the opened episode
        // being free.
        a.pick(3)
        (open(a.started()!!).supportFragmentManager.fragments[0] as DPDramaDetailFragment).player.play()
        // The gold changes on the server while the activity is in the background, so the new text
        // can come only from a reload on resume.
        AppServer.state.gold = 2.0
        c.pause().resume(); idle()
        assertEquals(true to "2.00元", a.visible(R.id.layoutLastWatch) to a.text(R.id.tvGold))
        // Tapping the first history item should reopen drama 1003, the one just played.
        a.v<DramaHistoryRecycerView>(R.id.rlLastWatch).tap(0)
        assertEquals(1003L, a.openedId())
        a.v<View>(R.id.tvMore).performClick()
        val h = open(a.started()!!)
        // tvMore opens the history page as DPDramaHistoryFragment, hosted by
        // BaseReplaceFragmentActivity and named in the fragment extra.
        assertEquals(DPDramaHistoryFragment::class.java.name, h.intent.getStringExtra("fragment"))
        (h.supportFragmentManager.fragments[0].view as DramaHistoryRecycerView).tap(0)
        assertEquals(1003L, h.openedId())
    }

    @Test
    fun everyNthReturnShowsInterstitial() {
        val a = launch { backDramaFreq = 3 }.get()
        // interstitialCount is a static counter on the ad stub, so each count is taken relative to
        // its value here.
        val base = Ads.interstitialCount
        val counts = (1..6).map {
            a.pick(1)
            // Hands the detail activity's result back to home, as if the user had returned from
            // it.
            shadowOf(a).receiveResult(a.started()!!, Activity.RESULT_OK, null)
            Ads.interstitialCount - base
        }
        // With backDramaFreq 3, the 3rd and 6th returns each add one interstitial.
        assertEquals(listOf(0, 0, 1, 1, 1, 2), counts)
    }

    @Test
    fun signInCreditsOnceAndHidesEntryWhenDone() {
        // Six days are already signed, so the popup offers day 7.
        val a = launch { signedDays = 6 }.get()
        assertTrue(a.visible(R.id.gp_sign_in))
        a.v<View>(R.id.flSignIn).performClick(); idle()
        assertTrue(a.popText()!!.contains("第7天 1.6元 未签"))
        a.pop()!!.ok.performClick()
        // signIn adds signMoney[6], 1.6, to gold; signedDays is now 7, so dramaHome clears the
        // sign-in icon flag.
        assertEquals(listOf(1.6, "签到成功", false), listOf(AppServer.state.gold, toast(), a.visible(R.id.gp_sign_in)))
        a.pop()!!.ok.performClick()
        // A second claim on the same day is refused by signIn with 今日已签到 before any money moves,
        // so gold stays at 1.6.
        assertEquals(1.6 to "今日已签到", AppServer.state.gold to toast())
    }
}
