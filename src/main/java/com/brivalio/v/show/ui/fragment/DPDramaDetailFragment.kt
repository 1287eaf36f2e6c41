/*
 * Hosts one drama's page around the SDK player, which is built from the JSON drama in the
 * arguments. Player events move the reward ring: 1 while playing, 0 when paused. A locked episode
 * opens the unlock popup, and the growing unlocked set is pushed back into the player. The ring
 * reports finished circles and reward claims back here, and back presses go through a retain
 * popup.
 */
package com.brivalio.v.show.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.GsonUtils
import com.brivalio.v.show.ui.dialog.DramaUnlockDialog
import com.brivalio.v.show.ui.dialog.ExitToRetainDialog
import com.brivalio.v.show.ui.dialog.NineLotteryFragment
import com.brivalio.v.show.ui.view.DpRewardDramaView
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPDramaPlayer
import com.bytedance.sdk.dp.DPSdk
import com.jingling.common.network.AppServer
import unnamed.DpRewardDramaListener
import unnamed.LogHelper

// The drama page: the SDK's player, the unlock popup, the floating reward ring and the exit popup.
class DPDramaDetailFragment : Fragment(), DpRewardDramaListener {
    lateinit var player: DPDramaPlayer
    lateinit var rewardView: DpRewardDramaView
    private var unlocked: Set<Int> = emptySet()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Callers must put the drama JSON under key_drama, as DPDramaHistoryFragment does.
        val drama = GsonUtils.fromJson(requireArguments().getString("key_drama"), DPDrama::class.java)
        unlocked = AppServer.unlockedEpisodes(drama.id)
        player = DPSdk.factory().createPlayer(requireContext(), drama, object : DPDramaPlayer.Listener {
            override fun onPlay(drama: DPDrama) = rewardView.setDpStatus(1)
            override fun onPause(drama: DPDrama) = rewardView.setDpStatus(0)
            override fun onEpisodeChange(drama: DPDrama) = LogHelper.d("DPDramaDetail", "episode ${drama.index}")
            override fun onLocked(drama: DPDrama) { showUnlock(drama) }
        })
        player.setUnlocked(unlocked)
        return player
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rewardView = DpRewardDramaView(requireActivity(), this)
        rewardView.initData(AppServer.homePage())
        // The callback is tied to the view's lifecycle, so it is removed when the view goes away.
        // Confirming the popup finishes the activity with RESULT_OK.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                ExitToRetainDialog(requireActivity(), "确定要离开吗？") {
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }.show()
            }
        })
    }

    private fun showUnlock(drama: DPDrama) {
        // Free episodes count as unlocked, so the pick never spends a slot on one.
        DramaUnlockDialog.show(requireActivity(), drama, unlocked + (1..drama.freeSet), UNLOCK_COUNT,
            "解锁<font color='#FF4040'>$UNLOCK_COUNT</font>集", "看完视频即可解锁") { bean ->
            unlocked = unlocked + bean.jiShu.orEmpty()
            player.setUnlocked(unlocked)
            player.playEpisode(drama.index)
        }
    }

    override fun onResume() {
        super.onResume()
        rewardView.resumeWithActivity(requireActivity())
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused only if it is running, and the ring is hidden while the page is not
        // resumed; onResume brings it back.
        if (player.isPlaying) player.pause()
        rewardView.hideView()
    }

    override fun onDestroyView() {
        rewardView.onDestroy()
        super.onDestroyView()
    }

    // A finished circle is counted by the server; the ring restarts from its answer (status 2 blocks play).
    override fun onCircleComplete() {
        val bean = AppServer.reportCircle()
        // Status -1 is set before loading the server's answer, and 1 is set again only if the
        // player is still playing, so a paused player leaves the ring stopped.
        rewardView.setDpStatus(-1)
        rewardView.initData(bean)
        if (player.isPlaying) rewardView.setDpStatus(1)
    }

    override fun onClaimReward() {
        if (isStateSaved) return // the auto-claim timer outlives a stopped page; a tap claims on return
        NineLotteryFragment {
            // When the lottery finishes, the ring gets status 4, the round is closed on the
            // server, and the ring reloads from fresh home data.
            rewardView.setDpStatus(4)
            AppServer.finishRound()
            rewardView.initData(AppServer.homePage())
        }.show(childFragmentManager, "lottery")
    }

    companion object {
        // Episodes one watched ad unlocks; the server gives no count for it.
        const val UNLOCK_COUNT = 3
    }
}
