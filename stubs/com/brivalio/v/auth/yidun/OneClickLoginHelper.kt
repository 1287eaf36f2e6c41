// Stand-in for the carrier one-click login (YiDun quick login SDK): hands a new token pair to appViewModel.yiDunAuthResult
package com.brivalio.v.auth.yidun

import android.app.Activity
import com.jingling.common.app.appViewModel
import com.jingling.common.bean.YIDunAuthBean

object OneClickLoginHelper {
    private var count = 0

    @JvmStatic fun getInstance() = this

    // true: the one-click login follows the prefetch (the page's permission answer goes on this way).
    fun prefetchNumber(activity: Activity, loginAfter: Boolean) {
        if (loginAfter) oneClickLogin(activity)
    }

    fun oneClickLogin(activity: Activity) {
        count++
        appViewModel.yiDunAuthResult.value = YIDunAuthBean("token_$count", "access_$count")
    }
}
