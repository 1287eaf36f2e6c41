package com.brivalio.v.show.viewmodel

import androidx.lifecycle.ViewModel

// The reward of the last lottery ad (type, money text) and the red packet the user claimed.
class ToolQuizViewModel : ViewModel() {
    companion object {
        var rewardType: Int = 0
        var rewardMoney: String = ""
        var redId: String? = ""
    }
}
