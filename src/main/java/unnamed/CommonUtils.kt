/*
 * Process-wide helpers built around singletons that live as long as the app. Most of them read
 * CommonApp.app, so the application must be set before they are used. Toasts go through
 * MainThreadUtil.runOnMain, so any thread may call them. ClickHelper, EventTracker and
 * AppConfigHolder keep state across calls that nothing here resets; tests reset it from outside.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import com.jingling.common.app.CommonApp

object ToastHelper {
    @JvmStatic fun show(msg: String?) = toast(msg, Toast.LENGTH_SHORT)
    @JvmStatic fun showLong(msg: String?) = toast(msg, Toast.LENGTH_LONG)

    private fun toast(msg: String?, length: Int) {
        // A null or empty message shows nothing and queues nothing.
        if (msg.isNullOrEmpty()) return
        MainThreadUtil.runOnMain { Toast.makeText(CommonApp.app, msg, length).show() }
    }
}

object LogHelper {
    @JvmStatic fun d(tag: String, msg: String?) { Log.d(tag, msg.toString()) }
    @JvmStatic fun e(tag: String, msg: String?) { Log.e(tag, msg.toString()) }
}

object MainThreadUtil {
    private val handler = Handler(Looper.getMainLooper())
    @JvmStatic fun post(r: Runnable) { handler.post(r) }
    @JvmStatic fun postDelayed(r: Runnable, delayMs: Long) { handler.postDelayed(r, delayMs) }
    fun runOnMain(block: () -> Unit) {
        // On the main looper the block runs inline, so its order relative to the caller's code is
        // kept. From other threads it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post { block() }
    }
}

object ClickHelper {
    // Sentinel far in the past so the first call passes even when the clock starts near 0.
    private var last = Long.MIN_VALUE / 2

    @JvmStatic fun canClick(): Boolean {
        val now = SystemClock.uptimeMillis()
        // A refused call does not move the window. Clicks at 0, 300 and 600 ms give true, false,
        // true, because 600 - 0 is at least 500.
        if (now - last < 500) return false
        last = now
        return true
    }
}

object ScreenUtil {
    /**
     * A null activity falls back to the application's resources.
     */
    private fun metrics(activity: Activity?) = (activity ?: CommonApp.app).resources.displayMetrics
    @JvmStatic fun getScreenWidth(activity: Activity?): Int = metrics(activity).widthPixels
    @JvmStatic fun getScreenHeight(activity: Activity?): Int = metrics(activity).heightPixels
}

object SpUtil {
    private fun sp() = CommonApp.app.getSharedPreferences("sp_common", Context.MODE_PRIVATE)
    @JvmStatic fun getBoolean(key: String, def: Boolean = false) = sp().getBoolean(key, def)
    @JvmStatic fun putBoolean(key: String, value: Boolean) = sp().edit().putBoolean(key, value).apply()
    @JvmStatic fun getInt(key: String, def: Int = 0) = sp().getInt(key, def)
    @JvmStatic fun putInt(key: String, value: Int) = sp().edit().putInt(key, value).apply()
}

class EventTracker private constructor() {
    val counts = HashMap<String, Int>()
    private val pageStarts = HashMap<String, Long>()

    fun onEvent(context: Context?, id: String) {
        // Counts per id are never cleared here, so they accumulate for the whole process.
        counts[id] = (counts[id] ?: 0) + 1
        LogHelper.d(TAG, "event $id #${counts[id]}")
    }

    fun onPageStart(context: Context?, name: String) {
        pageStarts[name] = SystemClock.uptimeMillis()
    }

    fun onPageEnd(context: Context?, name: String) {
        // An end with no matching start is ignored. Because the start is removed, a second end for
        // the same name logs nothing.
        val start = pageStarts.remove(name) ?: return
        LogHelper.d(TAG, "page $name ${SystemClock.uptimeMillis() - start} ms")
    }

    companion object {
        private const val TAG = "EventTracker"
        private val instance = EventTracker()
        @JvmStatic fun getInstance() = instance
    }
}

object AppConfigHolder {
    @JvmStatic var appConfig: AppConfigBean = AppConfigBean()
}

object TimeUtil {
    @JvmStatic fun currentTime(): Long = System.currentTimeMillis()
}

abstract class SafeRunnable : Runnable

object NumberFormatUtil {
    // 1.41 stays "1.41", 1.0 gives "1".
    @JvmStatic fun format(value: Double): String = java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
}

object NumberUtil {
    // Accepts "12" and "12.5" (truncated); anything else gives def.
    @JvmStatic fun parseInt(text: String?, def: Int): Int {
        // Null text gives def; surrounding spaces are trimmed first.
        val t = text?.trim() ?: return def
        // The integer parse is tried first. A decimal goes through Double and is truncated toward
        // zero, so " -3.9 " gives -3.
        return t.toIntOrNull() ?: t.toDoubleOrNull()?.toInt() ?: def
    }
}

class DPSdkInitEvent(private val success: Boolean) {
    fun isSuccess() = success
}
