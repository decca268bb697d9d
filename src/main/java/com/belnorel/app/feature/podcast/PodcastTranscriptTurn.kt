/*
 * Prepares transcript segments for display as speaker rows. `tidied` moves leading closing
 * punctuation back onto the previous segment from the same speaker. `make` then groups runs of
 * same-speaker segments into turns of at most six and records each turn's position in the tidied
 * list. Speakers are compared with null treated as empty. `speakers` reads labels from the
 * finished turns.
 */
package com.belnorel.app.feature.podcast

/**
 * One transcript row: a run of consecutive segments from the same speaker.
 */
internal data class PodcastTranscriptTurn(
    val id: Int,
    val speaker: String?,
    val segments: List<PodcastTranscriptSegment>,
    /** 首个 segment 在整理后列表中的 index */
    val firstSegmentIndex: Int,
) {
    /**
     * A turn with no segments reports 0.0.
     */
    val start: Double get() = segments.firstOrNull()?.start ?: 0.0

    val text: String get() = segments.joinToString("") { it.text }

    companion object {
        private val leadingClosers: Set<Char> =
            setOf('」', '』', '”', '’', '）', '》', '〉', '】', '〕')

        /**
         * Moves closing punctuation at the start of a segment onto the previous
         * segment when both have the same speaker; segments left empty are dropped.
         */
        fun tidied(segments: List<PodcastTranscriptSegment>): List<PodcastTranscriptSegment> {
            val out = mutableListOf<PodcastTranscriptSegment>()
            for (raw in segments) {
                var text = raw.text
                val hoisted = StringBuilder()
                while (text.isNotEmpty() && leadingClosers.contains(text.first())) {
                    hoisted.append(text.first())
                    text = text.substring(1)
                }
                val last = out.lastOrNull()
                if (hoisted.isNotEmpty() && last != null && last.speaker.orEmpty() == raw.speaker.orEmpty()) {
                    out[out.lastIndex] = PodcastTranscriptSegment(last.id, last.start, last.end, last.speaker, last.text + hoisted)
                    // A segment made only of closers, such as "」", is merged entirely into the
                    // previous one and is not added.
                    if (text.isEmpty()) continue
                } else {
                    // With no previous segment or a different speaker, the closers are kept and
                    // the original text is restored.
                    text = raw.text
                }
                out.add(PodcastTranscriptSegment(raw.id, raw.start, raw.end, raw.speaker, text))
            }
            return out
        }

        /** Groups consecutive same-speaker segments into turns of at most 6 segments. */
        fun make(rawSegments: List<PodcastTranscriptSegment>): List<PodcastTranscriptTurn> {
            val seg = tidied(rawSegments)
            val maxMerge = 6
            val out = mutableListOf<PodcastTranscriptTurn>()
            val buf = mutableListOf<PodcastTranscriptSegment>()
            var bufFirstIndex = 0
            var index = 0

            fun flush() {
                val head = buf.firstOrNull() ?: return
                out.add(
                    PodcastTranscriptTurn(
                        id = head.id,
                        speaker = head.speaker,
                        segments = buf.toList(),
                        firstSegmentIndex = bufFirstIndex,
                    )
                )
                buf.clear()
            }

            for (s in seg) {
                val last = buf.lastOrNull()
                if (last != null) {
                    val sameSpeaker = last.speaker.orEmpty() == s.speaker.orEmpty()
                    // A speaker change or a full buffer starts a new turn, so seven segments from
                    // one speaker give turns of six and one.
                    if (!sameSpeaker || buf.size >= maxMerge) flush()
                }
                // `index` counts tidied segments, so `firstSegmentIndex` refers to `tidied`'s
                // output, not to `rawSegments`.
                if (buf.isEmpty()) bufFirstIndex = index
                buf.add(s)
                index++
            }
            // Emits the last pending run; empty input gives no turns.
            flush()
            return out
        }

        /** The first two distinct non-empty speakers, in order of appearance. */
        fun speakers(turns: List<PodcastTranscriptTurn>): List<String> {
            val out = mutableListOf<String>()
            for (t in turns) {
                val sp = t.speaker ?: continue
                if (sp.isEmpty() || out.contains(sp)) continue
                out.add(sp)
                if (out.size == 2) break
            }
            return out
        }
    }
}
