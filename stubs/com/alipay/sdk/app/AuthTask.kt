// Stand-in for the Alipay SDK's AuthTask: authorizes at once and answers as the SDK does (new auth code per call)
package com.alipay.sdk.app

import android.app.Activity

class AuthTask(private val activity: Activity?) {
    fun authV2(authInfo: String, isShowLoading: Boolean): Map<String, String> {
        val n = ++count
        return mapOf(
            "resultStatus" to "9000",
            "result" to "success=true&result_code=200&auth_code=alicode_$n&user_id=2088$n"
        )
    }

    private companion object { var count = 0 }
}
