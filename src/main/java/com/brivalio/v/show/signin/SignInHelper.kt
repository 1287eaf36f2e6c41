/*
 * Shows the new-user seven-day sign-in popup through one shared instance that keeps at most one
 * popup open. The popup renders the bean's days, and its button signs in on the server and
 * re-renders from the answer. drop closes a popup silently, while a user dismissal clears the
 * reference and reports 3.
 */
package com.brivalio.v.show.signin

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.brivalio.v.show.ui.dialog.HomePopup
import com.jingling.common.bean.NewerSevenSignInBean
import com.jingling.common.network.AppServer
import com.jingling.common.network.ServerException
import unnamed.ToastHelper

// New-user seven-day sign-in popup. Callback: 1 = all seven days signed (hide the entry), 3 = closed.
class SignInHelper private constructor() {
    private var popup: HomePopup? = null

    // The open popup goes with the fragment that showed it.
    fun attach(fragment: Fragment) = fragment.lifecycle.addObserver(LifecycleEventObserver { _, e ->
        if (e == Lifecycle.Event.ON_DESTROY) drop()
    })

    fun showSignInDialog(activity: Activity, fragment: Fragment, bean: NewerSevenSignInBean, reportDone: Boolean, callback: (type: Int) -> Unit) {
        // A fragment with no view, either not created yet or already destroyed, gets no popup.
        if (fragment.view == null) return
        drop()
        popup = HomePopup(activity) {
            fun fill(b: NewerSevenSignInBean) {
                msg.text = "新人七天签到 共${b.total_money}元\n" +
                    b.days.joinToString("\n") { "第${it.day}天 ${it.money}元 " + if (it.signed) "已签" else "未签" }
                ok.text = if (b.signedToday) "今日已签到" else "签到"
            }
            fill(bean)
            ok.setOnClickListener {
                try {
                    val now = AppServer.signIn()
                    fill(now)
                    ToastHelper.show("签到成功")
                    // Completion is reported only when the caller asked for it and every day in
                    // the server's fresh answer is signed; a refusal only shows the server's
                    // message.
                    if (reportDone && now.days.all { it.signed }) callback(1)
                } catch (e: ServerException) {
                    ToastHelper.show(e.message)
                }
            }
            onGone = { popup = null; callback(3) }
        }.open()
    }

    // Closes the open popup without reporting a close.
    private fun drop() {
        popup?.run { onGone = {}; dismiss() }
        popup = null
    }

    companion object {
        private val single by lazy { SignInHelper() }

        @JvmStatic
        fun getInstance() = single
    }
}
