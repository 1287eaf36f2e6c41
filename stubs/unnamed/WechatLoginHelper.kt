// Stand-in for WeChat sign-in (WeChat SDK): "authorizes" at once and hands a new auth code to appViewModel.wechatAuthCode
package unnamed

import android.app.Activity
import com.jingling.common.app.appViewModel

object WechatLoginHelper {
    private var count = 0
    @JvmStatic fun getInstance() = this

    fun login(activity: Activity?) {
        appViewModel.wechatAuthCode.value = "wxcode_${++count}"
    }
}
