/*
 * Holds an openid and nickname, both empty text until set.
 */
package com.jingling.common.bean.tx

class WechatBean(var openid: String = "", var nickname: String = "")
