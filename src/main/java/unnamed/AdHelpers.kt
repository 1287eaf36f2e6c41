/*
 * Routes ads through BestInterFullRewardAdPresenter. RewardAdCallback relays a presenter's verify
 * and fail calls to the listener in RewardAdParams and posts a RewardAdEvent on success.
 * BestInterFullRewardAdUtil sends reward videos through play, and InterstitialAdHelper shows
 * interstitials. In audit mode both skip the presenter, and the reward path reports success with
 * 0.
 */
package unnamed

import android.app.Activity
import com.jingling.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.jingling.common.app.CommonApp
import com.jingling.common.bean.RewardVideoParam
import com.jingling.common.event.DpRewardEvent
import com.jingling.common.event.RewardAdEvent
import org.greenrobot.eventbus.EventBus

interface RewardAdListener {
    fun onAdFail(errMsg: String)
    fun onAdSuccess(ecpm: Float, msg: String)
}

class RewardAdParams(val activity: Activity, val type: Int) {
    var position = 0
        /**
         * Readable anywhere but written only through setAdInfo and setAdListener.
         */
        private set
    var traceId = ""
        private set
    var listener: RewardAdListener? = null
        private set

    fun setAdInfo(position: Int, traceId: String, extra: String) {
        this.position = position
        this.traceId = traceId
    }

    fun setAdListener(listener: RewardAdListener) { this.listener = listener }

    /**
     * Reads the current values, so setAdInfo must come first or the defaults apply.
     */
    fun getConfig() = BestInterFullRewardAdPresenter.AdConfig(type, position, traceId)
}

class RewardAdCallback(private val params: RewardAdParams) : BestInterFullRewardAdPresenter.RewardAdListener {
    override fun onRewardVerify(type: Int, msg: String) {
        // The event carries the params' type, not the type argument of this call.
        EventBus.getDefault().post(RewardAdEvent(params.type, params.position))
        // msg is parsed as the ecpm, 0 when not numeric, and is also passed on raw.
        params.listener?.onAdSuccess(msg.toFloatOrNull() ?: 0f, msg)
    }

    override fun onAdFail(msg: String) {
        params.listener?.onAdFail(msg)
    }
}

object BestInterFullRewardAdUtil {
    private const val TAG = "RewardAd"
    private const val SHOW_AD_TYPE = 16000
    private const val SHOW_AD_POSITION = 1091

    // A verified reward is announced as DpRewardEvent; the ad's reward text is also its ecpm.
    @JvmStatic fun showRewardVideo(activity: Activity?, param: RewardVideoParam) {
        // Without an activity it only logs, so no event or toast follows.
        if (activity == null) { LogHelper.e(TAG, "showRewardVideo without activity"); return }
        // The config copies type and position now, while the listener reads param when the reward
        // arrives; param is mutable, so a change in between shows up in the event.
        play(activity, BestInterFullRewardAdPresenter.AdConfig(param.type, param.position, ""),
            object : BestInterFullRewardAdPresenter.RewardAdListener {
                override fun onRewardVerify(type: Int, msg: String) {
                    EventBus.getDefault().post(DpRewardEvent(param.position, param.type, msg, msg))
                }

                override fun onAdFail(msg: String) {
                    LogHelper.e(TAG, "reward video failed: $msg")
                    ToastHelper.show("广告加载失败，请稍后再试")
                }
            })
    }

    @JvmStatic fun showAd(activity: Activity, traceId: String, listener: BestInterFullRewardAdPresenter.RewardAdListener) {
        // Fixed type and position constants with the caller's trace id and listener.
        play(activity, BestInterFullRewardAdPresenter.AdConfig(SHOW_AD_TYPE, SHOW_AD_POSITION, traceId), listener)
    }

    // Audit mode shows no ad: the reward goes through at once, with no ecpm.
    private fun play(activity: Activity, config: BestInterFullRewardAdPresenter.AdConfig, listener: BestInterFullRewardAdPresenter.RewardAdListener) {
        // In audit mode the verify call runs synchronously, before showRewardVideo or showAd
        // returns.
        if (CommonApp.app.isAuditMode()) listener.onRewardVerify(config.adType, "0")
        else BestInterFullRewardAdPresenter.getInstance(activity).loadAndShowAd(activity, config, listener)
    }
}

object InterstitialAdHelper {
    // Audit mode shows nothing and ends at once; endCall after a shown ad, newAdCall when none could be shown.
    @JvmStatic fun show(activity: Activity, id: Int, newAdCall: () -> Unit = {}, endCall: () -> Unit = {}) {
        if (CommonApp.app.isAuditMode()) { endCall(); return }
        // endCall is handed to the presenter rather than called here, so on a false return only
        // newAdCall runs.
        if (!BestInterFullRewardAdPresenter.getInstance(activity).showInterstitial(activity, id, endCall)) newAdCall()
    }
}
