/*
 * Shows a centered popup that offers to unlock drama episodes in exchange for watching a reward
 * video. Tapping unlock starts the video with position 1089. A DpRewardEvent carrying that same
 * position makes the view model send a request. Its unlock-result LiveData then drives the rest of
 * the flow. A result with getRedId set makes the dialog work out a run of episode numbers and call
 * unlockEpisodes. A result without getRedId is filled in, handed to the listener, and closes the
 * popup. The companion dismisses any popup still showing before it opens a new one.
 */
package com.brivalio.v.show.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Html
import android.view.animation.AnimationUtils

import androidx.databinding.DataBindingUtil

import com.bytedance.sdk.dp.DPDrama
import com.jingling.common.app.CommonApp
import com.jingling.common.bean.BottomADParam
import com.jingling.common.bean.RewardVideoParam
import com.jingling.common.bean.drama.DramaRedBean
import com.jingling.common.event.DpRewardEvent
import com.lxj.xpopup.core.BasePopupView
import com.brivalio.v.show.R
import com.brivalio.v.show.databinding.DialogUnlockDramaBinding
import com.brivalio.v.show.viewmodel.DramaRedViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.EventTracker
import unnamed.PopupBuilderHelper
import unnamed.PopupStyleHelper
import unnamed.BestInterFullRewardAdUtil

@SuppressLint("ViewConstructor")
class DramaUnlockDialog(private val mActivity: Activity, drama: DPDrama?, jiShu: Set<Int>,
                        private val unlockCount: Int, private val unlockCountDes: String, private val tip: String, private val unlockSuccessListener: (DramaRedBean) -> Unit) :  BaseCenterPopup(mActivity) {
    private var binding: DialogUnlockDramaBinding? = null
    private val drama: DPDrama? = drama
    /**
     * Episode numbers that are already unlocked; the search below skips these.
     */
    private var unlockedEpisodes: Set<Int> = jiShu
    /**
     * Episode numbers this dialog will ask to unlock, in request order.
     */
    private val unlockedIndexes: MutableList<Int> = mutableListOf()
    private val vm: DramaRedViewModel by lazy {
        DramaRedViewModel()
    }

    companion object {
        private var currentPopup: BasePopupView? = null

        @SuppressLint("UseRequireInsteadOfGet")
        fun show(mActivity: Activity, drama: DPDrama?, jiShu: Set<Int>,unlockCount: Int,unlockCountDes: String,tip: String, unlockSuccessListener: (DramaRedBean) -> Unit): BasePopupView?{
            // Closes a popup that is still showing, so two unlock popups never stack.
            if(currentPopup != null && currentPopup!!.isShow){
                currentPopup?.dismiss()
                currentPopup = null
            }
            val builder = PopupBuilderHelper.builder(mActivity)
            builder.applyStyle(PopupStyleHelper.fromActivity(mActivity))
            val dialog = DramaUnlockDialog(mActivity, drama, jiShu,
                unlockCount,
                unlockCountDes,
                tip,
                unlockSuccessListener
            )
            builder.asCustom(dialog)
            dialog.show()
            // Kept so the next show call, and onDismiss, can find this popup.
            currentPopup = dialog
            return currentPopup
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_unlock_drama

    // A closed popup is not kept, nor its activity.
    override fun onDismiss() {
        super.onDismiss()
        if (currentPopup === this) currentPopup = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDpRewardEvent(event: DpRewardEvent?) {
        if (mActivity.isDestroyed) return
        // Only reward events with the position set in onUnlockClick are handled; events from other
        // ad placements are ignored.
        if (event != null && event.position == 1089) {
            vm.requestDramaRed("1", "0.9", "0", event.adEcpm,"")
        }
    }

    override fun onCreate() {
        super.onCreate()
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        binding = DataBindingUtil.bind(popupImplView)
        binding?.apply {
            setClickProxy(ClickHandler())
            loadBottomAd(flAdContainer, BottomADParam(true,"解锁剧情弹窗底部", ""))
            btnUnlock.animation = AnimationUtils.loadAnimation(mActivity, R.anim.btn_scale_anim)
            // The ad area shows only when the app is not in audit mode.
            setShowAd(!CommonApp.app.isAuditMode())
        }
        updateTexts()
        observeUnlockResult()
    }

    @SuppressLint("SetTextI18n")
    private fun updateTexts() {
        binding?.apply {
            // The caller passes HTML, so parts of these texts can be styled.
            tvUnlockCount.text = Html.fromHtml(unlockCountDes, Html.FROM_HTML_MODE_COMPACT)
            tvTip.text = Html.fromHtml(tip, Html.FROM_HTML_MODE_COMPACT)
        }
    }

    private fun observeUnlockResult() {
        vm.getUnlockResultLiveData().observe(this) { bean ->
            if (mActivity.isDestroyed) return@observe
            bean?.let {
                if(it.getRedId){
                    //从当前集开始连续解锁
                    unlockedIndexes.add(drama?.index ?: 1)
                    var index  = drama?.index ?: 1
                    // The current episode plus unlockCount-1 more are taken, as far as locked ones
                    // remain. Past total it wraps to 1, skipping already unlocked ones. For example,
                    // index 5, total 6, unlockCount 3 and {6} unlocked gives "5,1,2".
                    val locked = (1..(drama?.total ?: 0)).count { e -> e !in unlockedEpisodes }
                    for(i in 0 ..< minOf(unlockCount, locked)-1){
                        // The search always moves forward at least one step, then keeps going past
                        // any number in unlockedEpisodes.
                        do{
                            if(index >= (drama?.total?: 0)){
                                index = 1
                            }else{
                                index += 1
                            }
                        }while (unlockedEpisodes.indexOf(index) != -1)
                        unlockedIndexes.add(index)
                    }
                    // Episodes are sent as a comma list such as "5,1,2". The drama id falls back
                    // to 0 when the drama is null.
                    vm.unlockEpisodes("2",it.adEcpm?:"",it.red_id?:"","",
                        (drama?.id ?: 0L).toString(),
                        unlockedIndexes.joinToString(","))
                }else{
                    // Before the listener sees the result, the new episode numbers are added to
                    // its jiShu and unlockCount is set to their number.
                    it.jiShu?.addAll(unlockedIndexes)
                    it.unlockCount = unlockedIndexes.size
                    unlockSuccessListener.invoke(it)
                    // Clearing the value stops a later observer from receiving this handled result
                    // again.
                    vm.getUnlockResultLiveData().value = null
                    dismiss()
                }
            }
        }
    }

    inner class ClickHandler {
        fun onCloseClick() {
            dismiss()
        }

        fun onUnlockClick() {
            // Logs the click before the ad is requested.
            EventTracker.getInstance().onEvent(CommonApp.app,"shuajuunlockpopup_click")
            val param = RewardVideoParam().apply {
                position = 1089
                type = 16000
            }
            // The reward comes back through EventBus as a DpRewardEvent, which onDpRewardEvent
            // matches by this position.
            BestInterFullRewardAdUtil.showRewardVideo(mActivity, param)
        }
    }
}
