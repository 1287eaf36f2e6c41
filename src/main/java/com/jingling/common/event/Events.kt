/*
 * Payload classes for EventBus and ad callbacks, AdPosition constants, and the WxBindType that
 * bindWechat takes.
 */
package com.jingling.common.event

class DpRewardEvent(val position: Int, val type: Int, val adEcpm: String, val reward: String)

enum class WxBindType { DEFAULT }

object AdPosition {
    const val DRAMA_HOME = 1001
}

class HomeFlowEvent(val start: Boolean)

class RewardAdEvent(val type: Int, val adPosition: Int)

class SplashCloseEvent
