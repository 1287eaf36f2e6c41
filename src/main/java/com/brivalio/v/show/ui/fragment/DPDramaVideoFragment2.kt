/*
 * Shows a two-column grid of short dramas under a header row of recently watched titles, loaded
 * through DPDramaViewModel2 with pull-to-refresh and paging, along with the user's gold and
 * sign-in totals. Once the home data has arrived and no splash is showing, goHomeFlow runs a
 * one-pass chain: an interstitial, an RTA target check with a withdraw dialog, a HomeFlowEvent
 * post, a sign-in dialog, and an automatic drama opening for new users. Each stage sets its flag
 * and returns, and the callback of whatever it started calls goHomeFlow again, so the chain only
 * advances as dialogs, ads and requests finish. A reward ad at DRAMA_HOME leads to a red packet, a
 * coin-flying animation and a reload of the home data. Returns from the detail and history screens
 * are counted so an interstitial shows at a server-set frequency.
 */
package com.brivalio.v.show.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.IDPWidgetFactory
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jingling.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.jingling.common.app.AppKT
import com.jingling.common.app.CommonApp
import com.jingling.common.app.getAppViewModel
import com.jingling.common.bean.NewerSevenSignInBean
import com.jingling.common.bean.RedPacketBean
import com.jingling.common.bean.RtaIsTargetBean
import com.jingling.common.bean.drama.DramaHomeBean
import com.jingling.common.event.AdPosition
import com.jingling.common.event.HomeFlowEvent
import com.jingling.common.event.RewardAdEvent
import com.jingling.common.event.SplashCloseEvent
import com.jingling.common.webview.WebViewActivity
import com.jingling.mvvm.base.BaseDbFragment
import com.jingling.mvvm.ui.BaseReplaceFragmentActivity
import com.brivalio.v.show.R
import com.brivalio.v.show.adapter.DPDramaVideoAdapter
import com.brivalio.v.show.databinding.AddMoneyAnimBinding
import com.brivalio.v.show.databinding.FragmentDpdramaVideo2Binding
import com.brivalio.v.show.model.DPDramaModel
import com.brivalio.v.show.signin.SignInHelper
import com.brivalio.v.show.ui.dialog.TargetWithdrawDialog
import com.brivalio.v.show.ui.dialog.WithdrawSuccessDialog
import com.brivalio.v.show.ui.view.DramaHistoryRecycerView
import com.brivalio.v.show.viewmodel.DPDramaViewModel2
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import me.hgj.jetpackmvvm.util.LogUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AddMoneyEffect
import unnamed.AnimCountHelper
import unnamed.AppConfigHolder
import unnamed.ClickHelper
import unnamed.DPSdkInitEvent
import unnamed.DramaListState
import unnamed.EventTracker
import unnamed.FlyAnimHelper
import unnamed.InterstitialAdHelper
import unnamed.LogHelper
import unnamed.MainThreadUtil
import unnamed.RewardAdCallback
import unnamed.RewardAdListener
import unnamed.RewardAdParams
import unnamed.SafeRunnable
import unnamed.SpUtil
import unnamed.TimeUtil
import unnamed.ToastHelper

class DPDramaVideoFragment2 : BaseDbFragment<DPDramaViewModel2, FragmentDpdramaVideo2Binding>(), OnRefreshLoadMoreListener {

    private val dpDramaVideoAdapter by lazy {
        DPDramaVideoAdapter(activity)
    }
    /**
     * Assigned in initView before it is set on the RecyclerView; any earlier access throws because
     * it is lateinit.
     */
    private lateinit var gridLm: GridLayoutManager

    private var lastWatchLayout: ViewGroup? = null
    private var historyView: DramaHistoryRecycerView? = null
    private var homeBean: DramaHomeBean? = null
    private var headerView: View? = null

    /**
     * Shared by the detail and history screens, so every return from either one passes through
     * onDramaDetailResult.
     */
    private var dramaDetailLauncher: ActivityResultLauncher<Intent>? = null
    private var clickAnimation: ScaleAnimation? = null

    private var signInHelper: SignInHelper? = null

    /**
     * SpUtil keys whose values persist across launches: the number of returns since the last
     * interstitial, whether the home has never been fully entered (read with a default of true),
     * and whether the new-user auto-open has already run.
     */
    private val dramaDetailLaunchCount = "KEY_BACK_FROM_DRAMA_DETAIL_COUNT"
    private val isFirstDramaHome = "KEY_IS_FIRST_ENTER_DRAMA_HOME"
    private val isAutoSkippedDrama = "KEY_IS_AUTO_SKIPPED_DRAMA"
    /**
     * Last return frequency seen. It starts at 0, so the first return in a fragment instance
     * usually differs from the server value and restarts the stored count.
     */
    private var backDramaFrequency: Int = 0
    /**
     * These flags are only ever set to true in this class, so the flow start and each goHomeFlow
     * stage run at most once per fragment instance.
     */
    private var homeFlowStarted: Boolean = false
    private var dramaHomeFlowDone: Boolean = false
    private var rtaRequested: Boolean = false
    private var redeemEventSent: Boolean = false
    private var signPopShown: Boolean = false
    private var autoSkipRequested: Boolean = false
    private var needsDramaRefresh: Boolean = false

    /**
     * Pulses a view to 110% around its centre for 200 ms without repeating; it is skipped when the
     * fragment is destroyed or the view is null.
     */
    private fun playScaleAnimation(view: View?) {
        if (isFragmentDestroy() || view == null) {
            return
        }
        // Created once and reused for every later call.
        if (clickAnimation == null) {
            clickAnimation = ScaleAnimation(
                1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
            )
        }
        clickAnimation?.run {
            repeatCount = 0
            duration = 200L
        }
        view.startAnimation(clickAnimation)
    }

    /**
     * Milliseconds between successive coin-fly steps, and the extra time after the last step
     * before the final refresh.
     */
    private val addMoneyDefaultDelay = 200
    private val addMoneyTaskDelay = 1000

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        // Each LiveData is bound to the view lifecycle, so callbacks stop when the view is
        // destroyed; ad state codes from the app-wide AppKT instance go to onAdEvent.
        mViewModel.historyList.observe(viewLifecycleOwner, Observer(::onHistoryList))
        mViewModel.dramaListState.observe(viewLifecycleOwner, Observer(::onRefreshState))
        mViewModel.sdkInitResult.observe(viewLifecycleOwner, Observer(::showInitError))
        mViewModel.dramaHomeData.observe(viewLifecycleOwner, Observer(::onHomeBean))
        mViewModel.rtaTargetData.observe(viewLifecycleOwner, Observer(::onRtaTarget))
        mViewModel.signInData.observe(viewLifecycleOwner, Observer(::onSignInBean))
        AppKT.getInstance()
            .adStateEvent
            .observeInActivity(mActivity) { o: Int? -> onAdEvent(o) }
        mViewModel.redPacketData.observe(viewLifecycleOwner, Observer(::onRedPacket))
    }

    override fun initData() {
        super.initData()
        // Starts pull-to-refresh after 1300 ms, which calls onRefresh and loads the drama list and
        // history.
        mDatabind.refreshLayout.autoRefresh(1300)
    }

    private fun showInitError(isSuccess: Boolean) {
        if (!isSuccess) {
            ToastHelper.show("sdk初始化失败了")
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // If the DP SDK is already running, load now; otherwise onDPInitEvent loads once a
        // successful init event arrives.
        if (DPSdk.isStartSuccess()) {
            refreshData()
        }
        val bus: EventBus = EventBus.getDefault()
        // EventBus throws on a second registration of the same subscriber, so it checks first.
        // Unregistration happens only in onDestroy.
        if (!bus.isRegistered(this)) {
            bus.register(this)
        }
        bindClicks()
        registerDetailLauncher()
        signInHelper = SignInHelper.getInstance()
        signInHelper?.attach(this)
        // Two columns; item type 11 fills a whole row and other items take half.
        gridLm =
            GridLayoutManager(context, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Adapter position 0 is the header, so positions are shifted by one to get
                        // a data index: position 3 reads item 2. The header itself returns a span
                        // of 1.
                        val index = position - 1
                        if (index < 0) {
                            return 1
                        }
                        val model = dpDramaVideoAdapter.getItem(index)
                        // item type 11 spans the full row
                        return if (model.itemType == 11) {
                            2
                        } else {
                            1
                        }
                    }
                }
            }
        mDatabind.setFragment(this)
        mDatabind.refreshLayout.setOnRefreshLoadMoreListener(this)
        mDatabind.recyclerView.run {
            layoutManager = gridLm
            adapter = dpDramaVideoAdapter
            addItemDecoration(GridSpaceItemDecoration(requireContext(), dpDramaVideoAdapter))
        }
        // The header holds the recently watched row and must be added after the adapter is
        // attached; addHeader adds it only once.
        addHeader()
        dpDramaVideoAdapter.setOnItemClickListener { adapter, view, position -> onItemClick(adapter, view, position) }
        // The customer-service icon shows only when the config has a non-empty kf_url; a missing
        // config hides it.
        val hasKf = AppConfigHolder.appConfig?.kf_url?.isNotEmpty() == true
        if (hasKf) {
            mDatabind.ivCustomservice.visible()
        } else {
            mDatabind.ivCustomservice.gone()
        }
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        Log.d("TAG+++", "lazyLoadData() called")
    }

    @Subscribe
    fun initEvent(event: SplashCloseEvent?) {
        // Continues a flow held back by onHomeBean while the splash was showing. It needs home
        // data already loaded, and homeFlowStarted stops a second start.
        if (!homeFlowStarted && homeBean != null) {
            homeFlowStarted = true
            Log.e("SplashView", "event-继续处理流程--mHomePageBean--：$homeBean")
            goHomeFlow(1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDPInitEvent(event: DPSdkInitEvent) {
        if (event.isSuccess()) {
            refreshData()
        }
    }

    private fun refreshData() {
        mViewModel.getDramaList(true)
        mViewModel.getHistoryList()
    }

    override fun onDestroy() {
        super.onDestroy()
        val bus: EventBus = EventBus.getDefault()
        if (bus.isRegistered(this)) {
            bus.unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDpRewardEvent(event: RewardAdEvent?) {
        if (isFragmentDestroy() || event == null) {
            return
        }

        // 16000 is the same type showRewardAd builds its params with, so only that reward at
        // DRAMA_HOME asks for a red packet.
        if (event.type == 16000 && event.adPosition == AdPosition.DRAMA_HOME) {
            mViewModel.requestRedPacket()
        }
    }

    override fun onPause() {
        super.onPause()
        EventTracker.getInstance().onPageEnd(null, "shuajupage_view")
    }

    override fun onResume() {
        super.onResume()
        EventTracker.getInstance().onEvent(CommonApp.instance, "shuajupage_show")
        EventTracker.getInstance().onPageStart(null, "shuajupage_view")

        // Reloaded on every resume, so balances and history update after returning from other
        // screens.
        mViewModel.requestDramaHome()
        mViewModel.getHistoryList()
    }

    fun updateAppState(source: Int) {
        getAppViewModel().switchTabIndex.value = source
        getAppViewModel().switchTabTime.value = TimeUtil.currentTime()
    }

    fun backToCustomerService() {
        WebViewActivity.start(
            mActivity,
            AppConfigHolder.appConfig?.kf_url,
            "人工客服",
            true,
        )
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mViewModel.loadMoreDramaList()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mViewModel.getDramaList(true)
        mViewModel.getHistoryList()
    }

    private fun onRtaTarget(bean: RtaIsTargetBean?) {
        if (isFragmentDestroy()) {
            return
        }
        // Both the server response and the app config must flag RTA; anything else, including a
        // null bean, skips the dialog and resumes the flow with source 9.
        val canShowTarget = bean?.is_rta_target == true && AppConfigHolder.appConfig?.isIs_rta_target == true
        if (!canShowTarget) {
            goHomeFlow(9)
            return
        }
        // A confirmed withdrawal shows the success dialog and resumes with 12 once that closes;
        // the other callback resumes with 13.
        TargetWithdrawDialog.show(
            mActivity,
            { money: String ->
                WithdrawSuccessDialog.show(mActivity, money, 4, 0) {
                    goHomeFlow(12)
                }
            },
            {
                goHomeFlow(13)
            },
        )
    }

    private fun bindClicks() {
        mDatabind.flSignIn.setOnClickListener(::onFloatClick)
    }

    private fun openHistory(view: View?) {
        BaseReplaceFragmentActivity.startFragment(
            DPDramaHistoryFragment(),
            mActivity,
            bundleOf(),
            dramaDetailLauncher,
        )
    }

    private fun onFloatClick(view: View?) {
        // ClickHelper throttles repeated taps; the sign-in result comes back through onSignInBean.
        if (!ClickHelper.canClick()) {
            return
        }
        needsDramaRefresh = false
        mViewModel.requestSignIn()
    }

    private fun openDramaDetail(model: DPDrama) {
        BaseReplaceFragmentActivity.startFragment(
            DPDramaDetailFragment(),
            mActivity,
            bundleOf("key_drama" to GsonUtils.toJson(model)),
            dramaDetailLauncher,
        )
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val model = adapter.getItem(position) as DPDramaModel
        EventTracker.getInstance().onEvent(CommonApp.instance, "shuajupage_click")
        model.drama?.let(::openDramaDetail)
    }

    private fun addHeader() {
        if (headerView != null) {
            return
        }
        headerView =
            LayoutInflater.from(context)
                .inflate(R.layout.layout_dpdrama_header, mDatabind.recyclerView, false)
        // The header views are kept so onHistoryList can fill or hide the recently watched row
        // later.
        lastWatchLayout = headerView!!.findViewById(R.id.layoutLastWatch)
        historyView = headerView!!.findViewById(R.id.rlLastWatch)
        historyView?.setOnDpdrameItemPlayListener(object : DramaHistoryRecycerView.OnDpdrameItemPlayListener {
            override fun onPlay(item: DPDrama, position: Int) {
                openDramaDetail(item)
            }
        })
        headerView!!.findViewById<View>(R.id.tvMore).setOnClickListener(::openHistory)
        dpDramaVideoAdapter.addHeaderView(headerView!!)
    }

    private fun registerDetailLauncher() {
        dramaDetailLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                onDramaDetailResult(result)
            }
    }

    private fun onHomeBean(bean: DramaHomeBean?) {
        if (isFragmentDestroy() || bean == null) {
            return
        }
        homeBean = bean
        mDatabind.run {
            // Gold is shown with two decimals in the default locale, so "12.5" becomes "12.50"; a
            // null gold shows 0.00.
            val format = String.format("%.2f", bean.gold?.toDouble() ?: 0.0)
            tvGold.text = "$format${bean.gold_dan_wei}"
            tvYbGold.text = "${bean.ybgold}${bean.ybgold_dan_wei}"
            gpSignIn.visibility = if (bean.sign_icon_switch == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
            tvSignMoney.text = "${bean.sign_total_money}元"
        }
        Log.e("SplashView", "isSplashShow:" + CommonApp.instance.isSplashShow())
        // While the splash is showing, the flow waits for SplashCloseEvent, which starts it from
        // initEvent.
        if (CommonApp.instance.isSplashShow()) {
            return
        }
        if (!homeFlowStarted) {
            homeFlowStarted = true
            goHomeFlow(1)
        }
    }

    private fun onHistoryList(list: List<DPDrama>?) {
        // Only a non-null empty list hides the row; a null list leaves it as it is and skips
        // setList.
        if (list?.isEmpty() == true) {
            lastWatchLayout?.gone()
        } else {
            lastWatchLayout?.visible()
        }
        list?.toMutableList()?.let {
            historyView?.setList(it)
        }
    }

    private fun onSignInBean(bean: NewerSevenSignInBean?) {
        if (isFragmentDestroy()) {
            return
        }
        // A non-null bean opens the sign-in dialog. A null bean only sets needsDramaRefresh, so
        // the home flow does not resume from here.
        bean?.let(::goSignIn) ?: run {
            needsDramaRefresh = true
        }
    }

    private fun goSignIn(info: NewerSevenSignInBean) {
        signInHelper?.showSignInDialog(
            mActivity,
            this,
            info,
            true,
        ) { type: Int ->
            when (type) {
                // Type 1 hides the sign-in group, and type 3 resumes the home flow with source 2.
                // Other types are ignored.
                1 -> {
                    if (view != null) {
                        view?.findViewById<View>(R.id.gp_sign_in)?.gone()
                    }
                }

                3 -> {
                    needsDramaRefresh = true
                    goHomeFlow(2)
                }
            }
        }
    }

    private fun onRefreshState(state: DramaListState?) {
        // A refresh replaces the whole list. A load-more appends to it and, when hasMore is false,
        // stops further paging.
        if (state != null && state.isSuccess) {
            if (state.isRefresh) {
                dpDramaVideoAdapter.setList(state.listData)
                mDatabind.refreshLayout.finishRefresh()
            } else {
                if (!state.hasMore) {
                    mDatabind.refreshLayout.setNoMoreData(true)
                }

                dpDramaVideoAdapter.addData(state.listData)
            }
        }
        // Runs for every state, including null or failed, so both indicators always stop.
        mDatabind.refreshLayout.finishRefresh()
        mDatabind.refreshLayout.finishLoadMore()
    }

    private fun onRedPacket(bean: RedPacketBean?) {
        // A missing red packet or a destroyed fragment resumes the flow with source 3, so the
        // chain still advances without the animation.
        if (isFragmentDestroy() || bean == null) {
            goHomeFlow(3)
            return
        }
        SpUtil.putBoolean("KEY_NEW_USER_RED", true)
        //展示动画
        mDatabind.addMoneyAnim.run {
            tvRedMoney.text = "+${bean.hongbao_gold}"
            tvYbMoney.text = "+0"
        }
        playAddMoneyAnim(bean.hongbao_gold)
        ToastHelper.show(
            "恭喜获得剧集免费观看资格",
        )
    }

    private fun playAddMoneyAnim(str: String) {
        val addMoneyAnim = mDatabind.addMoneyAnim
        addMoneyAnim.addAnimLay.visible()
        addMoneyAnim.addAnimContentLay.visible()
        addMoneyAnim.animRedLay.visible()
        addMoneyAnim.animYbLay.gone()

        // 超时处理
        addMoneyAnim.animRedLay.postDelayed({
            onAddAnimTimeout()
        }, 1600L)

        // hongbao_gold must parse as an integer, or toInt throws. With a count of 3, steps fire at
        // 0, 200 and 400 ms, totalDuration is 600, the content hides at 600, the sound plays at
        // 900 and the home data reloads at 1600.
        val countTo = AnimCountHelper.getCount(str.toInt())
        var delay = 0
        for (i in 0 until countTo) {
            addMoneyAnim.addAnimLay.postDelayed({
                playAddMoneyStep(addMoneyAnim, 1.0f)
            }, delay.toLong())
            delay += addMoneyDefaultDelay
        }
        val totalDuration = delay
        MainThreadUtil.postDelayed(object : SafeRunnable() {
            override fun run() {
                if (isFragmentDestroy()) {
                    return
                }
                addMoneyAnim.addAnimContentLay.gone()
            }
        }, totalDuration.toLong())
        // Fixed at 1000 ms; the sound plays at 90% of it, measured from the start of the
        // animation.
        val animDuration = 1.0f * addMoneyTaskDelay
        MainThreadUtil.postDelayed(object : SafeRunnable() {
            override fun run() {
                AddMoneyEffect.getInstance().play()
            }
        }, (animDuration * 0.9).toLong())

        // Reloading the home data updates the gold text, which then gets the scale pulse.
        MainThreadUtil.postDelayed(object : SafeRunnable() {
            override fun run() {
                if (isFragmentDestroy()) {
                    return
                }
                addMoneyAnim.addAnimContentLay.gone()
                mViewModel.requestDramaHome()
                playScaleAnimation(mDatabind.layoutGold)
            }
        }, (totalDuration + animDuration).toLong())
    }

    private fun playAddMoneyStep(binding: AddMoneyAnimBinding, step: Float) {
        if (isFragmentDestroy()) {
            return
        }
        FlyAnimHelper.startFlyAnim(binding.ivAnimRed, mDatabind.tvGold, mActivity, mDatabind.ivGoldIcon, step)
    }

    private fun onAddAnimTimeout() {
        if (isFragmentDestroy()) {
            return
        }
        goHomeFlow(4)
    }

    private fun goHomeFlow(source: Int) {
        LogHelper.d("调用位置", "$source")
        val loginBean = AppConfigHolder.appConfig
        // A missing config or user counts as not new (0).
        val isNew = loginBean?.userData?.isNew ?: 0
        // The interstitial needs qidong_chaping_switch == 1 and either a home that has been
        // entered before or a user who is not new. A new user's first entry has both conditions
        // false, so it is skipped.
        val frontDialogSwitch =
            homeBean?.qidong_chaping_switch == 1 &&
                (SpUtil.getBoolean(isFirstDramaHome, true).not() || isNew != 1)
        // Both the new-ad callback and the end callback re-enter the flow, so it carries on
        // whichever one fires.
        if (!dramaHomeFlowDone && frontDialogSwitch) {
            dramaHomeFlowDone = true
            InterstitialAdHelper.show(
                mActivity,
                10011,
                newAdCall = { goHomeFlow(10) },
                endCall = { goHomeFlow(11) },
            )
            return
        }
        // Reached when the interstitial stage is skipped or already done. Clearing the first-entry
        // key means that later launches depend only on the switch.
        dramaHomeFlowDone = true
        SpUtil.putBoolean(isFirstDramaHome, false)
        val requestRtaAndRedeem = AppConfigHolder.appConfig.isZfb_rta_switch
        // The RTA check runs only when zfb_rta_switch is on and rta_is_tx is off; onRtaTarget
        // resumes the flow.
        if (!rtaRequested && requestRtaAndRedeem && AppConfigHolder.appConfig.isRta_is_tx.not()) {
            rtaRequested = true
            mViewModel.requestRtaTarget()
            return
        }
        // Posts the event and stops; the chain continues only when a later callback, such as an ad
        // state of 3 or 4, calls goHomeFlow.
        if (!redeemEventSent) {
            redeemEventSent = true
            EventBus.getDefault().post(HomeFlowEvent(true))
            return
        }
        val homeBean = homeBean
        // Asks for sign-in data; goSignIn resumes the flow with source 2 when its dialog reports
        // type 3.
        if (!signPopShown && homeBean?.sign_pop_switch == true) {
            signPopShown = true
            mViewModel.requestSignIn()
            return
        }
        val jujiId = AppConfigHolder.appConfig?.userData?.juji_id ?: 0L
        // Runs only for a new user with a positive juji_id who has not been auto-opened before. It
        // is the last stage, so nothing resumes afterwards.
        if (!autoSkipRequested && isNew == 1 && jujiId > 0L && !SpUtil.getBoolean(isAutoSkippedDrama, false)) {
            autoSkipRequested = true
            DPSdk.factory().requestDrama(listOf(jujiId), object : IDPWidgetFactory.DramaCallback {
                override fun onError(code: Int, msg: String?) {
                    LogUtils.debugInfo("获取刷剧数据失败！")
                }

                override fun onSuccess(list: List<DPDrama>?, map: Map<String, Any>?) {
                    if (isFragmentDestroy()) {
                        return
                    }
                    // Marked before opening, and runCatching swallows any error from the launch,
                    // so a failed open is not retried on later launches.
                    SpUtil.putBoolean(isAutoSkippedDrama, true)
                    list?.firstOrNull()?.let { drama ->
                        runCatching {
                            openDramaDetail(drama)
                        }
                    }
                }
            })
        }
    }

    private fun onAdEvent(id: Int?) {
        if (isFragmentDestroy()) {
            return
        }
        when (id) {
            // 0 and 1 show the DRAMA_HOME reward ad, 2 does nothing, 3 and 4 resume the flow, and
            // other values are ignored.
            0, 1 -> showRewardAd(AdPosition.DRAMA_HOME)
            2 -> {
            }

            3, 4 -> goHomeFlow(6)
        }
    }

    private fun showRewardAd(ruleId: Int) {
        if (isFragmentDestroy()) {
            return
        }
        val presenter = BestInterFullRewardAdPresenter.getInstance(mActivity)
        // Only failure is handled here. Success is picked up by onDpRewardEvent matching the same
        // 16000 type and DRAMA_HOME position.
        val params = RewardAdParams(mActivity, 16000).apply {
            setAdInfo(ruleId, "", "")
            setAdListener(object : RewardAdListener {
                override fun onAdFail(errMsg: String) {
                    if (ruleId == AdPosition.DRAMA_HOME) {
                        goHomeFlow(7)
                    }
                }

                override fun onAdSuccess(ecpm: Float, msg: String) {}
            })
        }
        presenter.loadAndShowAd(
            mActivity,
            params.getConfig(),
            RewardAdCallback(params),
        )
    }

    private fun onDramaDetailResult(result: ActivityResult) {
        // With a frequency of 3, returns store 1 and then 2, and the third reaches 3, shows the
        // interstitial and stores 0. With no home data the frequency is 1, so every return shows
        // one. A frequency of 0 or less never matches.
        var storedValue = SpUtil.getInt(dramaDetailLaunchCount, 0)
        val newFrequency = homeBean?.frequency_back_drama_play ?: 1
        if (newFrequency != backDramaFrequency) {
            backDramaFrequency = newFrequency
            storedValue = 0
        }
        var totalNumb = storedValue + 1
        // show an interstitial every newFrequency returns from the detail page
        if (totalNumb == newFrequency) {
            totalNumb = 0
            InterstitialAdHelper.show(mActivity, 10010)
        }
        SpUtil.putInt(dramaDetailLaunchCount, totalNumb)
    }
}
