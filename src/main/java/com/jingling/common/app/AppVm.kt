package com.jingling.common.app

val appViewModel: AppViewModel by lazy { AppViewModel() }
