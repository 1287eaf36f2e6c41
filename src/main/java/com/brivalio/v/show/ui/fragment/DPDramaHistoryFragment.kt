/*
 * Shows the watched-drama history in a three-column grid and opens the detail page for a tapped
 * drama, passing the drama as JSON under key_drama. The list comes from the view model's
 * historyList, which is requested again on every resume.
 */
package com.brivalio.v.show.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.brivalio.v.show.ui.view.DramaHistoryRecycerView
import com.brivalio.v.show.viewmodel.DPDramaViewModel2
import com.bytedance.sdk.dp.DPDrama
import com.jingling.mvvm.ui.BaseReplaceFragmentActivity

// All watched dramas in a grid; a tap opens the drama's detail page. Reloaded on resume.
class DPDramaHistoryFragment : Fragment() {
    private val vm by lazy { ViewModelProvider(this)[DPDramaViewModel2::class.java] }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        DramaHistoryRecycerView(inflater.context).apply {
            // This replaces the view's own horizontal layout manager, so the grid here scrolls
            // vertically with three columns.
            layoutManager = GridLayoutManager(context, 3)
            setOnDpdrameItemPlayListener(object : DramaHistoryRecycerView.OnDpdrameItemPlayListener {
                override fun onPlay(item: DPDrama, position: Int) {
                    val args = bundleOf("key_drama" to GsonUtils.toJson(item))
                    BaseReplaceFragmentActivity.startFragment(DPDramaDetailFragment(), requireActivity(), args, null)
                }
            })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The root view is the history view itself, so the cast holds. The list is copied because
        // setList takes a mutable list.
        vm.historyList.observe(viewLifecycleOwner) { (view as DramaHistoryRecycerView).setList(it.toMutableList()) }
    }

    override fun onResume() {
        super.onResume()
        vm.getHistoryList()
    }
}
