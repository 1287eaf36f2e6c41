/*
 * UI helpers for popups, the status bar, a tips dialog, a coin fly animation and a dialog ad slot.
 * The status-bar helpers OR flags into the decor's systemUiVisibility, so they only add flags and
 * never clear any. TipsDialogHelper and AddMoneyEffect are process singletons. The tips dialog
 * remembers the last dialog it showed so that the next call can replace it.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jingling.common.app.CommonApp
import com.lxj.xpopup.XPopup

object PopupBuilderHelper {
    @JvmStatic fun builder(activity: Activity): XPopup.Builder = XPopup.Builder(activity)
}

data class PopupStyle(val isDarkStatusBar: Boolean, val statusBarColor: Int)

object PopupStyleHelper {
    @JvmStatic fun fromActivity(activity: Activity): PopupStyle {
        val w = activity.window
        // The bar counts as dark when the light-status-bar flag is absent; the colour is read as
        // it stands.
        return PopupStyle(w.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == 0, w.statusBarColor)
    }
}

@Suppress("DEPRECATION")
object StatusBarUtil {
    /**
     * The layout flags let content lay out behind the status bar without jumping when the bar
     * shows or hides.
     */
    private const val LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

    @JvmStatic fun setFullScreen(window: Window?) {
        window ?: return
        // Sets both the window flag and the system UI flag, so the bar is hidden by both
        // mechanisms.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or LAYOUT_FLAGS or View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    @JvmStatic fun setTransparentStatusBar(activity: Activity) {
        val w = activity.window
        // Translucency is cleared and the window draws bar backgrounds itself; without both, the
        // transparent colour below would not take effect.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        w.statusBarColor = Color.TRANSPARENT
        w.decorView.systemUiVisibility = w.decorView.systemUiVisibility or LAYOUT_FLAGS
    }

    @JvmStatic fun setLightStatusBar(activity: Activity) {
        val d = activity.window.decorView
        d.systemUiVisibility = d.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

class TipsDialogHelper private constructor() {
    var lastDialog: AlertDialog? = null
        private set

    fun show(msg: String, activity: Activity?) {
        // With no activity, or a finishing one, the message falls back to a toast instead of a
        // dialog.
        if (activity == null || activity.isFinishing) { ToastHelper.show(msg); return }
        // Only one tips dialog stays up: a previous one that is still showing is dismissed before
        // the new one is built.
        lastDialog?.takeIf { it.isShowing }?.dismiss()
        lastDialog = AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show()
    }

    companion object {
        private val instance = TipsDialogHelper()
        @JvmStatic fun getInstance() = instance
    }
}

class AddMoneyEffect private constructor() {
    fun play() {
        (CommonApp.app.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.playSoundEffect(AudioManager.FX_KEY_CLICK)
    }

    companion object {
        private val instance = AddMoneyEffect()
        @JvmStatic fun getInstance() = instance
    }
}

object AnimCountHelper {
    // One flying coin per 100 of the amount, at least 1 and at most 10.
    @JvmStatic fun getCount(amount: Int): Int = (amount / 100).coerceIn(1, 10)
}

object FlyAnimHelper {
    // Flies a copy of `from` over the decor to `target`, then pulses `to` (the number it feeds).
    @JvmStatic fun startFlyAnim(from: View, to: View, activity: Activity, target: View, step: Float) {
        // Without a ViewGroup decor nothing is animated.
        val decor = activity.window.decorView as? ViewGroup ?: return
        val start = IntArray(2).also { from.getLocationInWindow(it) }
        val end = IntArray(2).also { target.getLocationInWindow(it) }
        val copy = ImageView(activity).apply {
            (from as? ImageView)?.drawable?.constantState?.newDrawable()?.let { setImageDrawable(it) }
            x = start[0].toFloat()
            y = start[1].toFloat()
        }
        // Sized like the source, and placed at the source's window coordinates set above.
        decor.addView(copy, FrameLayout.LayoutParams(from.width, from.height))
        copy.animate()
            .x(end[0] + (target.width - from.width) / 2f)
            .y(end[1] + (target.height - from.height) / 2f)
            .scaleX(0.6f).scaleY(0.6f)
            .setDuration((500 * step).toLong().coerceAtLeast(1))
            .withEndAction {
                // The copy is removed before the pulse, so it never outlives the flight.
                decor.removeView(copy)
                // Grows to 1.15 over 100 ms, then shrinks back to 1 over another 100 ms.
                to.animate().scaleX(1.15f).scaleY(1.15f).setDuration(100)
                    .withEndAction { to.animate().scaleX(1f).scaleY(1f).setDuration(100) }
            }
    }
}

data class AdShowParams(val traceId: String = "")

object DialogAdHelper {
    @JvmStatic fun showBottomAd(activity: Activity, container: FrameLayout, params: AdShowParams) {
        // Old content is cleared first, so repeated calls don't stack views.
        container.removeAllViews()
        // In audit mode, or when the activity is finishing, the slot is hidden and left empty.
        if (CommonApp.app.isAuditMode() || activity.isFinishing) {
            container.visibility = View.GONE
            return
        }
        container.addView(TextView(activity).apply {
            text = "AD"
            // The trace id is carried on the view's tag.
            tag = params.traceId
            gravity = Gravity.CENTER
            setTextColor(Color.DKGRAY)
        })
        container.visibility = View.VISIBLE
    }
}
