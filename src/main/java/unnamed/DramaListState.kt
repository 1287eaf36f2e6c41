/*
 * Result of one drama list load: its outcome, whether it was a refresh, the items, and whether
 * more exist.
 */
package unnamed

import com.brivalio.v.show.model.DPDramaModel

data class DramaListState(
    val isSuccess: Boolean,
    val isRefresh: Boolean,
    val listData: MutableList<DPDramaModel>,
    val hasMore: Boolean,
)
