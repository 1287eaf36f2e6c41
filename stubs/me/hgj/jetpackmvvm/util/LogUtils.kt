// Stand-in for JetpackMvvm's LogUtils: debug log lines through android.util.Log
package me.hgj.jetpackmvvm.util

import android.util.Log

object LogUtils {
    fun debugInfo(message: String?) { Log.d("JetpackMvvm", message ?: "") }
}
