// Stand-in for the ad network's reward/interstitial presenter: "plays" an ad at once and reports it.
package com.jingling.ad.msdk.presenter

import android.app.Activity

class BestInterFullRewardAdPresenter private constructor() {
    class AdConfig(val adType: Int, val position: Int, val traceId: String)

    interface RewardAdListener {
        fun onRewardVerify(type: Int, msg: String) {}
        fun onAdClose() {}
        fun onAdFail(msg: String) {}
    }

    private fun failReason(activity: Activity): String? = when {
        activity.isFinishing || activity.isDestroyed -> "activity finished"
        failNext -> "no fill".also { failNext = false }
        else -> null
    }

    // Reward (and ecpm) text follows the placement: 50..149.
    fun loadAndShowAd(activity: Activity, config: AdConfig, listener: RewardAdListener) {
        failReason(activity)?.let { listener.onAdFail(it); return }
        shownCount++
        listener.onRewardVerify(config.adType, (config.position % 100 + 50).toString())
        listener.onAdClose()
    }

    // Returns false when nothing could be shown; onClose runs only after a shown ad.
    fun showInterstitial(activity: Activity, id: Int, onClose: () -> Unit): Boolean {
        if (failReason(activity) != null || id <= 0) return false
        interstitialCount++
        onClose()
        return true
    }

    companion object {
        @JvmStatic var failNext = false
        @JvmStatic var shownCount = 0
        @JvmStatic var interstitialCount = 0
        private val instance = BestInterFullRewardAdPresenter()
        @JvmStatic fun getInstance(activity: Activity): BestInterFullRewardAdPresenter = instance
    }
}
