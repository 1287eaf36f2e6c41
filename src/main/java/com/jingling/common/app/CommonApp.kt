/*
 * After the base stores the instance, loads the app config synchronously and starts DPSdk, whose
 * result is posted as a DPSdkInitEvent on the default EventBus. app casts instance, so the
 * manifest must name this class or a subclass.
 */
package com.jingling.common.app

import com.bytedance.sdk.dp.DPSdk
import com.jingling.common.network.AppServer
import org.greenrobot.eventbus.EventBus
import unnamed.AppConfigHolder
import unnamed.DPSdkInitEvent

open class CommonApp : BaseApplication() {
    companion object {
        val app get() = BaseApplication.instance as CommonApp
        val instance get() = app
    }

    override fun onCreate() {
        super.onCreate()
        // Set before anything can call isAuditMode.
        AppConfigHolder.appConfig = AppServer.appConfig()
        DPSdk.start(this) { ok -> EventBus.getDefault().post(DPSdkInitEvent(ok)) }
    }

    val appViewModel by lazy { AppViewModel() }

    fun isAuditMode() = AppConfigHolder.appConfig.audit_mode
    fun isSplashShow() = false // no splash screen
}
