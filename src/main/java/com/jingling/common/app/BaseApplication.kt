/*
 * Stores the running Application in instance during onCreate; instance is lateinit, so reading it
 * before that throws.
 */
package com.jingling.common.app

import android.app.Application
import android.content.pm.ApplicationInfo

open class BaseApplication : Application() {
    companion object {
        lateinit var instance: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * True when the manifest marks the build debuggable.
     */
    fun isDebug() = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
