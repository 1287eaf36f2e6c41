/*
 * Shows a lottery red packet amount and reports the user's choice to a listener. show stores the
 * bean, then either opens the dialog or, when it is already added, rewrites the message in place.
 * Both buttons dismiss first and then call the listener.
 */
package com.brivalio.v.show.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.brivalio.v.show.R
import com.jingling.common.bean.caige.CaigeRedInfoBean

// Red packet won in the lottery: action 1 = claim, 0 = close.
class CaigeRewardDialogFragment : DialogFragment() {
    private var listener: (Int) -> Unit = {}
    private var bean: CaigeRedInfoBean? = null

    fun setOnActionListener(l: (position: Int) -> Unit) {
        listener = l
    }

    fun show(manager: FragmentManager, tag: String, bean: CaigeRedInfoBean) {
        this.bean = bean
        // An added fragment with no view yet skips the rebind, and onCreateView later reads the
        // stored bean.
        if (isAdded) view?.let { bindBean(it) } else show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.lottery_dialog, container, false).also { v ->
            bindBean(v)
            v.findViewById<TextView>(R.id.lottery_ok).apply { text = "领取" }.setOnClickListener { act(1) }
            v.findViewById<View>(R.id.lottery_x).setOnClickListener { act(0) }
        }

    private fun bindBean(v: View) {
        // A null bean shows an empty amount.
        v.findViewById<TextView>(R.id.lottery_msg).text = "恭喜获得红包\n${bean?.money ?: ""}元"
    }

    private fun act(position: Int) {
        dismissAllowingStateLoss()
        listener(position)
    }
}
