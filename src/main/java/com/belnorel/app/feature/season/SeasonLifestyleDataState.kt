package com.belnorel.app.feature.season

/**
 * 当前节气养生内容的数据状态。
 */
enum class SeasonLifestyleDataState {
    /** 内容更新中。 */
    Updating,

    /** 内容已加载。 */
    Loaded,

    /** 使用本地参考内容。 */
    LocalReference,
}
