package com.brivalio.v.show.ui.dialog

// Closes the lottery dialog (NineLotteryFragment calls it on every exit).
fun NineLotteryFragment.finishLottery(reason: Any) {
    if (isAdded) dismissAllowingStateLoss()
}
