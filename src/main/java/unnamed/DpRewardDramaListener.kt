/*
 * Callbacks through which a reward ring view reports a claim and each finished circle.
 */
package unnamed

interface DpRewardDramaListener {
    fun onClaimReward()
    fun onCircleComplete()
}
