/*
 * Base fragment that inflates a data-binding layout and creates a ViewModel from the type
 * arguments a subclass gives BaseDbFragment. onCreateView inflates the binding. onViewCreated
 * creates the model, then calls initView, createObserver and initData. The first onResume calls
 * lazyLoadData. The reflection helpers also serve BaseVmDbDialogFragment.
 */
package com.jingling.mvvm.base

import android.content.Context
import android.os.Bundle
import android.view.*
import androidx.databinding.*
import androidx.fragment.app.*
import androidx.lifecycle.*
import java.lang.reflect.ParameterizedType

// Type argument i given to `base` in the fragment's class chain (0: the view model, 1: the binding).
internal fun Fragment.typeArg(base: Class<*>, i: Int): Class<*> {
    // Walks up from the runtime class to the superclass declared as base<...>. E.g. for Foo :
    // BaseDbFragment<HomeVm, FooBinding>, i = 0 gives HomeVm. The arguments must be plain classes
    // for the cast to hold.
    var c: Class<*> = javaClass
    while (true) {
        val t = c.genericSuperclass
        if (t is ParameterizedType && t.rawType == base) return t.actualTypeArguments[i] as Class<*>
        c = c.superclass
    }
}

@Suppress("UNCHECKED_CAST")
internal fun <VM : ViewModel> Fragment.createViewModel(base: Class<*>) = ViewModelProvider(this)[typeArg(base, 0) as Class<VM>]

// Without a layoutId the layout is named after the binding class: FooBarBinding -> foo_bar.
internal fun <DB : ViewDataBinding> Fragment.bindLayout(base: Class<*>, inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?): DB {
    // E.g. FragmentHomePageBinding drops Binding, gains _ before each capital but the first, and
    // becomes fragment_home_page.
    val name = typeArg(base, 1).simpleName.removeSuffix("Binding").replace(Regex("(?<=.)([A-Z])"), "_$1").lowercase()
    val id = if (layoutId != 0) layoutId else resources.getIdentifier(name, "layout", requireContext().packageName)
    // Bound to the view's lifecycle, so layout-bound LiveData stops updating once the view is
    // destroyed.
    return DataBindingUtil.inflate<DB>(inflater, id, parent, false).also { it.lifecycleOwner = viewLifecycleOwner }
}

/**
 * True with no view, no activity, or an activity finishing or destroyed.
 */
internal fun Fragment.isGone() = view == null || activity.let { it == null || it.isFinishing || it.isDestroyed }

abstract class BaseDbFragment<VM : ViewModel, DB : ViewDataBinding> : Fragment() {
    lateinit var mDatabind: DB
    lateinit var mViewModel: VM
    lateinit var mActivity: FragmentActivity
    private var firstResume = true

    open fun layoutId() = 0
    abstract fun initView(savedInstanceState: Bundle?)
    open fun createObserver() {}
    open fun initData() {}
    open fun lazyLoadData() {}
    fun isFragmentDestroy() = isGone()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a FragmentActivity, or this cast throws.
        mActivity = context as FragmentActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mDatabind = bindLayout(BaseDbFragment::class.java, inflater, layoutId(), container)
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Created after the binding and before initView, so initView can use both.
        mViewModel = createViewModel(BaseDbFragment::class.java)
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Once per fragment instance; a recreated fragment starts with firstResume true again.
        if (firstResume) lazyLoadData()
        firstResume = false
    }
}
