package com.brivalio.v.show.ui

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.brivalio.v.show.R
import com.brivalio.v.show.ui.fragment.*
import com.jingling.common.app.*
import com.jingling.common.event.HomeFlowEvent
import org.greenrobot.eventbus.*
import unnamed.SpUtil

// Tab 0 (dramas) and tab 1 (gold coins) share one container; switchTabIndex picks the one shown.
class MainActivity : FragmentActivity() {
    private val tags = listOf("tab_drama", "tab_gold")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.main_container })
        val fm = supportFragmentManager
        if (savedInstanceState == null) {
            val gold = GoldCoinFragment()
            fm.beginTransaction().add(R.id.main_container, DPDramaVideoFragment2(), tags[0]).add(R.id.main_container, gold, tags[1]).hide(gold).commitNow()
        }
        getAppViewModel().switchTabIndex.observe(this) { index ->
            if (index !in tags.indices) return@observe
            val tx = fm.beginTransaction()
            tags.forEachIndexed { i, tag -> fm.findFragmentByTag(tag)?.let { if (i == index) tx.show(it) else tx.hide(it) } }
            tx.commitAllowingStateLoss()
        }
        EventBus.getDefault().register(this)
    }

    // 0 plays the new-user reward ad; 3 (red packet taken, or no ads in audit mode) goes on with the home flow.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeFlowEvent(event: HomeFlowEvent) {
        AppKT.getInstance().adStateEvent.value = if (CommonApp.app.isAuditMode() || SpUtil.getBoolean("KEY_NEW_USER_RED", false)) 3 else 0
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
