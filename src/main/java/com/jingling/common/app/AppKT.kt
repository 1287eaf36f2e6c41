/*
 * A single AppKT, created when the class loads, carries adStateEvent; the private constructor
 * leaves getInstance as the only access.
 */
package com.jingling.common.app

import com.jingling.common.callback.EventLiveData

class AppKT private constructor() {
    val adStateEvent = EventLiveData<Int>()

    companion object {
        private val single = AppKT()
        @JvmStatic fun getInstance() = single
    }
}
