// Stand-in for XPopup's confirm/cancel listener interfaces
package com.lxj.xpopup.interfaces

fun interface OnConfirmListener { fun onConfirm() }

fun interface OnCancelListener { fun onCancel() }
