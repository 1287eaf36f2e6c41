package com.jingling.common.app

// One app-wide model, held by the Application.
val appViewModel: AppViewModel get() = CommonApp.app.appViewModel
