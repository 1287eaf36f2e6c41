/*
 * Read-only code, uid and type of a login, carried by appViewModel.loginEvent.
 */
package com.jingling.common.app

class LoginEvent(private val c: String, private val u: String, private val t: String) {
    fun code() = c
    fun uid() = u
    fun type() = t
}
