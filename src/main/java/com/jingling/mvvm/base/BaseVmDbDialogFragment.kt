/*
 * Dialog-fragment counterpart of BaseDbFragment. The same helpers inflate the binding and create
 * the ViewModel from the arguments given to BaseVmDbDialogFragment, then initView, createObserver
 * and initData run in that order. There is no lazy-load step.
 */
package com.jingling.mvvm.base

import android.os.Bundle
import android.view.*
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel

abstract class BaseVmDbDialogFragment<VM : ViewModel, DB : ViewDataBinding> : DialogFragment() {
    lateinit var mDatabind: DB
    lateinit var mViewModel: VM
    var mPendingFlag = false

    open fun layoutId() = 0
    abstract fun initView(savedInstanceState: Bundle?)
    open fun createObserver() {}
    open fun initData() {}
    fun isFragmentDestroy() = isGone()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // typeArg searches for this class, not BaseDbFragment, so the base passed must match the
        // superclass.
        mDatabind = bindLayout(BaseVmDbDialogFragment::class.java, inflater, layoutId(), container)
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mViewModel = createViewModel(BaseVmDbDialogFragment::class.java)
        initView(savedInstanceState)
        createObserver()
        initData()
    }
}
