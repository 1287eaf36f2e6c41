// Stand-in for the app's server: in-process state seeded from server_seed.json, answers computed from it.
package com.jingling.common.network

import com.google.gson.Gson
import com.jingling.common.app.LoginEvent
import com.jingling.common.bean.*
import com.jingling.common.bean.caige.CaigeRedInfoBean
import com.jingling.common.bean.drama.DramaHomeBean
import com.jingling.common.bean.drama.DramaRedBean
import com.jingling.common.bean.tx.WechatBean
import com.jingling.common.model.videoshow.RedPaperModel.Result
import com.jingling.common.model.videoshow.RedPaperModel.Result.LList
import com.jingling.common.model.videoshow.RedPaperModel.Result.LList.UserYb
import unnamed.AppConfigBean
import java.time.LocalDate

class ServerState {
    var config = AppConfigBean()
    var gold = 0.0 // 元
    var ybBalance = 0 // 元宝
    var ybRate = 10000 // 元宝 per 元
    var wxOpenid: String? = null
    var alipay: List<String>? = null // [authCode, userId] once bound
    var payoutsLeft = 0
    var unlocked = HashMap<Long, MutableSet<Int>>()
    var signMoney = listOf<String>()
    var signedDays = 0
    var lastSignDate: String? = null
    var signPopSwitch = false
    var signIconSwitch = false
    var zqj_time = 0; var zqj_num = 0; var circles_num = 0; var zj_kai_guan = 0
    var cells = listOf<LotteryData>()
    var drawOrder = listOf<Int>()
    var jlspNum = 0
    var draws = 0
    var wins = HashMap<Int, Double>() // withdrawId -> money not yet paid out
    var lotteryRedMoney = "0"
    var redCell = -1 // the cell that holds a red packet instead of money
    var redPacketGold = "0"
    var redPacketTaken = false
    var rtaTarget = false; var rtaMoney = "0"; var rtaPaid = false
    var captchaOk = false; var phoneOk = false; var phone = ""
    var captchaId = ""; var verifyMode = ""
    var ybOptions = listOf<UserYb>()
    var ybRuleUrl = ""; var yzsm = ""
    var qidongChaping = 0; var backDramaFreq = 1
    var redIds = HashSet<String>()
    var seq = 0
}

object AppServer {
    private val gson = Gson()
    var state = load()
        private set

    private fun load(): ServerState = AppServer::class.java.classLoader.getResourceAsStream("server_seed.json")!!
        .reader().use { gson.fromJson(it, ServerState::class.java) }

    fun reset() { state = load() }

    private fun fail(msg: String): Nothing = throw ServerException(msg)
    private fun r2(v: Double) = Math.round(v * 100) / 100.0
    private fun today() = LocalDate.now().toString()
    private fun need(vararg s: String) { if (s.any { it.isEmpty() }) fail("参数错误") }
    private fun checkPay(channel: String) {
        if (state.payoutsLeft <= 0) fail("今日付款次数超过限制")
        if (channel == "1" && state.wxOpenid == null) fail("请先绑定微信")
        if (channel != "1" && state.alipay == null) fail("请先绑定支付宝")
    }

    fun appConfig(): AppConfigBean = gson.fromJson(gson.toJson(state.config), AppConfigBean::class.java)

    fun dramaHome() = state.run {
        val open = signedDays < 7
        DramaHomeBean("${r2(gold)}", "元", "$ybBalance", "元宝", signIconSwitch && open, signTotal(),
            qidongChaping, signPopSwitch && open && lastSignDate != today(), backDramaFreq)
    }

    fun rtaTarget() = RtaIsTargetBean(state.rtaTarget && !state.rtaPaid, state.rtaMoney)

    fun targetWithdraw(): String {
        if (!state.rtaTarget || state.rtaPaid) fail("不符合提现条件")
        state.rtaPaid = true
        return state.rtaMoney
    }

    fun newUserRedPacket(): RedPacketBean? = state.run {
        if (redPacketTaken) return null
        redPacketTaken = true
        gold = r2(gold + redPacketGold.toDouble())
        RedPacketBean(redPacketGold)
    }

    private fun signTotal() = "${r2(state.signMoney.sumOf { it.toDouble() })}"

    fun signInInfo(): NewerSevenSignInBean? = state.run {
        val done = lastSignDate == today()
        if (signedDays >= 7 && !done) return null
        NewerSevenSignInBean(signMoney.mapIndexed { i, m -> NewerSevenSignInBean.SignDay(i + 1, m, i < signedDays) },
            if (done) signedDays else signedDays + 1, done, signTotal())
    }

    fun signIn(): NewerSevenSignInBean = state.run {
        if (lastSignDate == today()) fail("今日已签到")
        if (signedDays >= 7) fail("签到已结束")
        gold = r2(gold + signMoney[signedDays].toDouble())
        signedDays++
        lastSignDate = today()
        signInInfo()!!
    }

    fun homePage() = state.run { HomePageBean(zqj_time, zqj_num, circles_num, zj_kai_guan) }

    fun reportCircle(): HomePageBean {
        state.circles_num = minOf(state.circles_num + 1, state.zqj_num)
        return homePage()
    }

    fun finishRound() { state.circles_num = 0 }

    fun dramaRed(type: String, rate: String, source: String, ecpm: String): DramaRedBean {
        val id = "dr_${++state.seq}"
        state.redIds.add(id)
        return DramaRedBean(true, id, ecpm)
    }

    fun unlockEpisodes(redId: String, dramaId: Long, episodes: List<Int>): DramaRedBean {
        if (!state.redIds.remove(redId)) fail("解锁凭证无效")
        state.unlocked.getOrPut(dramaId) { HashSet() }.addAll(episodes)
        return DramaRedBean(false, redId, null, ArrayList())
    }

    fun unlockedEpisodes(dramaId: Long): Set<Int> = state.unlocked[dramaId]?.toSet() ?: emptySet()

    fun lotteryInfo() = state.run {
        LotteryInfoBean("$jlspNum", if (cells.isEmpty()) null else gson.toJson(cells), cells.map { it.copy(select = false) })
    }

    fun lotteryDraw(): LotteryDrawBean = state.run {
        if (jlspNum <= 0) fail("抽奖次数已用完")
        if (cells.isEmpty()) fail("暂无奖品")
        val index = drawOrder.getOrElse(draws % maxOf(drawOrder.size, 1)) { 0 } % cells.size
        draws++
        jlspNum--
        val money = cells[index].money.toDouble()
        val wid = ++seq
        if (money > 0) { gold = r2(gold + money); wins[wid] = money }
        LotteryDrawBean(index, cells[index].money, !phoneOk, !captchaOk, wxOpenid != null, alipay != null, wid, 2,
            captchaId, verifyMode, if (index == redCell) CaigeRedInfoBean("lr_$wid", lotteryRedMoney) else null)
    }

    fun alipayAuthInfo(): List<String> = state.alipay ?: emptyList()

    fun bindAlipay(authCode: String, userId: String): Int {
        need(authCode, userId)
        state.alipay = listOf(authCode, userId)
        return 200
    }

    fun bindWechat(code: String): WechatBean {
        need(code)
        state.wxOpenid = "oid_$code"
        return WechatBean(state.wxOpenid!!, "微信用户${code.takeLast(4)}")
    }

    fun checkCaptcha(validate: String, captchaId: String): Boolean =
        (validate.isNotEmpty() && validate == "validate_$captchaId").also { if (it) state.captchaOk = true }

    fun yiDunAuth(token: String, accessToken: String): YIDunAuthBean.Result {
        need(token, accessToken)
        state.phoneOk = true
        return YIDunAuthBean.Result(state.phone)
    }

    fun lotteryWithdraw(money: String, withdrawId: String, type: String, source: String, channel: String): WithdrawResult {
        val id = withdrawId.toIntOrNull() ?: -1
        val win = state.wins[id] ?: fail("提现记录不存在")
        if (money.toDoubleOrNull() != win) fail("提现金额不符")
        if (win > state.gold) fail("余额不足")
        checkPay(channel)
        state.wins.remove(id)
        state.gold = r2(state.gold - win)
        state.payoutsLeft--
        return WithdrawResult(money, "提现成功")
    }

    fun redPaper() = state.run {
        val list = ybOptions.map { UserYb(it.id, it.money, captchaId, verifyMode, if (phoneOk) 0 else it.isVerifyPhone(), it.isBig) }
        Result(LList(list), !captchaOk, "$ybBalance", "%.2f".format(ybBalance.toDouble() / ybRate), ybRuleUrl, payoutsLeft, yzsm)
    }

    fun goldWithdraw(type: String, ybId: String, channel: String, extra: String): String {
        val opt = state.ybOptions.firstOrNull { "${it.id}" == ybId } ?: fail("参数错误")
        val cost = Math.round(opt.money * state.ybRate).toInt()
        if (cost > state.ybBalance) fail("元宝不足")
        checkPay(channel)
        state.ybBalance -= cost
        state.payoutsLeft--
        return "成功提现${opt.money}元"
    }

    fun wechatLogin(code: String): LoginEvent {
        need(code)
        return LoginEvent(code, "uid_$code", "1")
    }

    fun login(code: String, uid: String, type: String): Boolean {
        need(uid)
        bindWechat(code)
        return true
    }
}
