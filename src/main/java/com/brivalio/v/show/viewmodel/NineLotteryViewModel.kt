/*
 * Drives the lottery page: requestLottery loads the grid into lotteryInfo or a draw into
 * drawResult, handleDrawResult then moves a highlight toward the drawn cell, and startCountDown
 * publishes a countdown in seconds. Both animations are Runnables on one main-thread Handler that
 * share the counters below, and bindOwner ties their cancellation to the page's lifecycle. The
 * walk's last step reports through redInfo or lotteryFinish. Server errors show a toast and notify
 * the inherited dismiss listener.
 */
package com.brivalio.v.show.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.jingling.common.bean.LotteryDrawBean
import com.jingling.common.bean.LotteryInfoBean
import com.jingling.common.bean.caige.CaigeRedInfoBean
import com.jingling.common.network.AppServer
import com.jingling.common.network.ServerException
import unnamed.AppConfigHolder
import unnamed.ToastHelper

class NineLotteryViewModel : WithdrawBaseViewModel() {
    val lotteryInfo = MutableLiveData<LotteryInfoBean>()
    val drawResult = MutableLiveData<LotteryDrawBean>()
    val redInfo = MutableLiveData<CaigeRedInfoBean>()
    val refreshList = MutableLiveData<Boolean>()
    val countDown = MutableLiveData<Long>()
    val lotteryFinish = MutableLiveData<Boolean>()
    /**
     * Every tick and walk step is posted here, so they run on the main thread where LiveData
     * values may be set; removing callbacks is how pending steps are cancelled.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var left = 0L
    /**
     * step counts walk runs from 0, steps is the run that lands on the drawn cell, and selected is
     * the highlighted list index, 0 at first.
     */
    private var step = 0
    private var steps = 0
    private var selected = 0

    // Posts left, left-1, ..., 0 once a second, then -1.
    private val tick = object : Runnable {
        override fun run() {
            countDown.value = left
            // At left 0 the values 0 and -1 are set in the same run, so observers get both back to
            // back.
            if (left-- > 0) handler.postDelayed(this, 1000) else countDown.value = -1
        }
    }

    // One highlight step round the ring; the last step lands on the winning cell.
    private val walk = object : Runnable {
        override fun run() {
            // Without a loaded grid the walk stops here and posts nothing more.
            val list = lotteryInfo.value?.dataList ?: return
            list.getOrNull(selected)?.select = false
            // Example: a win at index 5 (position 3 on RING) gives steps = 11, so steps 0..10
            // visit 0,1,2,5,8,7,6,3,0,1,2 and step 11 lands on 5, as if the lap went on.
            selected = if (step < steps) RING[step % RING.size] else drawResult.value?.index ?: 0
            list.getOrNull(selected)?.select = true
            // Cells are changed in place, so this flag is what tells the view to redraw.
            refreshList.value = true
            // A red-packet cell ends in its own dialog; any other cell finishes the draw.
            if (step++ < steps) handler.postDelayed(this, 80)
            else drawResult.value?.red_info?.let { redInfo.value = it } ?: run { lotteryFinish.value = true }
        }
    }

    fun bindOwner(owner: LifecycleOwner) {
        // When the owner is destroyed, every pending tick and walk step is dropped; without this
        // call they keep running after the page is gone.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) handler.removeCallbacksAndMessages(null)
        })
    }

    // A new lottery starts without a stored reward.
    fun initData() {
        ToolQuizViewModel.rewardType = 0
        ToolQuizViewModel.rewardMoney = ""
    }

    // type "1" loads the grid, "2" draws.
    fun requestLottery(source: String, type: String) {
        try {
            if (type == "1") {
                lotteryInfo.value = AppServer.lotteryInfo()
            } else if (type == "2") {
                val bean = AppServer.lotteryDraw()
                // Text that is not a number is kept as 0.0, which withdrawMoney then reports.
                money = bean.money.toDoubleOrNull() ?: 0.0
                drawResult.value = bean
            }
        } catch (e: ServerException) {
            ToastHelper.show(e.message ?: "抽奖失败")
            dismiss()
        }
    }

    fun startCountDown() {
        // Clearing first keeps a restart from running two chains that would each count down.
        handler.removeCallbacks(tick)
        left = AppConfigHolder.appConfig.auto_jump_time.toLong()
        // The first value is set at once; an auto_jump_time of 0 gives 0 and -1 immediately.
        tick.run()
    }

    /**
     * No -1 is posted, so countDown keeps its last value.
     */
    fun cancelCountDown() = handler.removeCallbacks(tick)

    fun handleDrawResult() {
        val pos = RING.indexOf(drawResult.value?.index ?: return)
        // A running walk is cancelled before step is reset, so two chains never share the
        // counters.
        handler.removeCallbacks(walk)
        // One lap plus the drawn cell's position on RING. A cell not on RING (indexOf gives -1)
        // gets a single lap and then a jump: index 4 gives steps = 8, nine runs 80 ms apart.
        steps = RING.size + maxOf(pos, 0)
        step = 0
        walk.run()
    }

    fun selectedIndex(): Int = selected

    companion object {
        /**
         * Order of cell indices the walk visits; 4 is not among them.
         */
        private val RING = intArrayOf(0, 1, 2, 5, 8, 7, 6, 3)
    }
}
