// Stand-in for the drama SDK's player widget: title, episode n/total, play/pause and next; no video.
package com.bytedance.sdk.dp

import android.content.Context
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class DPDramaPlayer(context: Context, private val drama: DPDrama, private val listener: Listener) : FrameLayout(context) {
    interface Listener {
        fun onPlay(drama: DPDrama)
        fun onPause(drama: DPDrama)
        fun onEpisodeChange(drama: DPDrama)
        fun onLocked(drama: DPDrama)
    }

    private var unlocked = emptySet<Int>()
    private var index = drama.index.coerceIn(1, maxOf(1, drama.total))
    var isPlaying = false
        private set
    private val episode = TextView(context)
    private val playBtn = Button(context).apply { setOnClickListener { if (isPlaying) pause() else play() } }

    init {
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = drama.title })
            addView(episode)
            addView(playBtn)
            addView(Button(context).apply { text = "下一集"; setOnClickListener { next() } })
        })
        show()
    }

    fun setUnlocked(episodes: Set<Int>) {
        unlocked = episodes
    }

    fun currentDrama() = drama.copy(index)

    fun play() {
        if (index > drama.freeSet && index !in unlocked) return listener.onLocked(currentDrama())
        isPlaying = true
        DPSdk.watched(currentDrama())
        show()
        listener.onPlay(currentDrama())
    }

    fun pause() {
        if (!isPlaying) return
        isPlaying = false
        show()
        listener.onPause(currentDrama())
    }

    fun next() {
        if (index < drama.total) playEpisode(index + 1)
    }

    fun playEpisode(index: Int) {
        pause()
        this.index = index
        show()
        listener.onEpisodeChange(currentDrama())
        play()
    }

    private fun show() {
        episode.text = "第${index}集/共${drama.total}集"
        playBtn.text = if (isPlaying) "暂停" else "播放"
    }
}
