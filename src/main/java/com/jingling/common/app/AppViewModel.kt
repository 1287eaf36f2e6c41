/*
 * App-wide events linking SDK callbacks and pages. Being EventLiveData, each field reaches
 * observeInFragment or observeInActivity observers only with values set after they subscribe.
 * CommonApp holds the only instance.
 */
package com.jingling.common.app

import androidx.lifecycle.ViewModel
import com.jingling.common.bean.YIDunAuthBean
import com.jingling.common.callback.EventLiveData
import com.jingling.common.model.videoshow.RedPaperModel

class AppViewModel : ViewModel() {
    val redPaperResult = EventLiveData<RedPaperModel.Result>()
    val wechatAuthCode = EventLiveData<String>()
    val loginEvent = EventLiveData<LoginEvent>()
    val yiDunAuthResult = EventLiveData<YIDunAuthBean>()
    val withdrawEvent = EventLiveData<Boolean>()
    val wechatBindSuccess = EventLiveData<Boolean>()
    val alipayBindSuccess = EventLiveData<Boolean>()
    val switchTabIndex = EventLiveData<Int>()
    val switchTabTime = EventLiveData<Long>()
}
