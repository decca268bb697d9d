package com.belnorel.app.feature.ask

// Every item has the same (null) content type.
internal class AskSlideStripContentTypeLambda(
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Read only for bounds: an out-of-range index throws here.
        items[index]
        return null
    }
}
