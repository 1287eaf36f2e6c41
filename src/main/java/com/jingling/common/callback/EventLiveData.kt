/*
 * Counts every setValue and remembers the count when an observer subscribes through observeNew,
 * delivering only later versions so a stored value is not replayed. Plain observe still behaves as
 * MutableLiveData.
 */
package com.jingling.common.callback

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.*

// Event LiveData: observeInFragment/observeInActivity get only values set after they start observing.
open class EventLiveData<T> : MutableLiveData<T>() {
    private var version = 0

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    // viewLifecycleOwner exists only while the fragment has a view, so call this between
    // onCreateView and onDestroyView.
    fun observeInFragment(fragment: Fragment, observer: Observer<in T>) = observeNew(fragment.viewLifecycleOwner, observer)
    fun observeInActivity(activity: ComponentActivity, observer: Observer<in T>) = observeNew(activity, observer)

    private fun observeNew(owner: LifecycleOwner, observer: Observer<in T>) {
        val start = version
        // On start LiveData hands the stored value over with version == start, which is skipped.
        // Example: subscribing at version 3 drops the replay of value 3, and the next set (version
        // 4) is delivered.
        observe(owner) { if (version > start) observer.onChanged(it) }
    }
}
