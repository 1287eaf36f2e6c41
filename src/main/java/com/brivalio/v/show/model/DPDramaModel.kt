package com.brivalio.v.show.model

import com.bytedance.sdk.dp.DPDrama
import com.chad.library.adapter.base.entity.MultiItemEntity

// itemType 1 = drama card (one column), 11 = full-row item.
class DPDramaModel(val drama: DPDrama?, override val itemType: Int) : MultiItemEntity
