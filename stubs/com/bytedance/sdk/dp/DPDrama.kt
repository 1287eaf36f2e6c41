// Stand-in for the drama SDK's drama record: one drama, at episode `index`.
package com.bytedance.sdk.dp

class DPDrama {
    var id: Long = 0
    var title: String = ""
    var index: Int = 1
    var total: Int = 0
    var freeSet: Int = 0

    fun copy(at: Int = index) = DPDrama().also {
        it.id = id; it.title = title; it.index = at
        it.total = total; it.freeSet = freeSet
    }
}
