/*
 * Function form of appViewModel, which Java calls as a static method of GetAppVmKt.
 */
package com.jingling.common.app

fun getAppViewModel(): AppViewModel = appViewModel
