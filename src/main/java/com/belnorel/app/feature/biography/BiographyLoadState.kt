/*
 * Models a load as a sealed state with covariant data, so the data-less states typed as Nothing
 * fit any BiographyLoadState<T>.
 */
package com.belnorel.app.feature.biography

/**
 * - [Idle]：尚未首次加载。
 * - [Loading]：首次加载中。
 * - [Loaded]：已载入；附带数据。
 * - [Failed]：加载失败；附带人话提示。
 */
sealed class BiographyLoadState<out Value> {
    data object Idle : BiographyLoadState<Nothing>()
    data object Loading : BiographyLoadState<Nothing>()
    data class Loaded<out Value>(val data: Value) : BiographyLoadState<Value>()
    data class Failed(val message: String) : BiographyLoadState<Nothing>()

    /** 取出数据——仅 [Loaded] 时返回。 */
    val value: Value?
        get() = (this as? Loaded)?.data

    /**
     * Only Loading counts here, so Idle before the first load reads false.
     */
    val isLoading: Boolean
        get() = this is Loading

    val isFailed: Boolean
        get() = this is Failed
}
