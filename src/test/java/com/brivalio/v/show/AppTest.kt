package com.brivalio.v.show

import android.os.Looper
import com.brivalio.v.show.ui.MainActivity
import com.bytedance.sdk.dp.DPSdk
import com.jingling.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.jingling.common.network.AppServer
import com.netease.nis.captcha.Captcha
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Base of the app's tests: fresh stand-in state before, launched activities destroyed after (EventBus is process-wide). */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private val launched = mutableListOf<ActivityController<*>>()

    @Before
    fun resetStandIns() {
        AppServer.reset()
        DPSdk.reset()
        BestInterFullRewardAdPresenter.failNext = false
        Captcha.failNext = false
        // The debounce outlives a test while the test clock starts again.
        unnamed.ClickHelper::class.java.getDeclaredField("last").run { isAccessible = true; setLong(null, Long.MIN_VALUE / 2) }
    }

    @After
    fun destroyLaunched() = launched.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /** Starts the app as the launcher does, after the test has set up the server state; the SDK starts with the app. */
    fun launchMain(): MainActivity {
        unnamed.AppConfigHolder.appConfig = AppServer.appConfig()
        DPSdk.start(com.jingling.common.app.CommonApp.app) {}
        return Robolectric.buildActivity(MainActivity::class.java).also { launched += it }.setup().get()
    }

    fun <T : android.app.Activity> track(controller: ActivityController<T>): T = controller.also { launched += it }.setup().get()

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
