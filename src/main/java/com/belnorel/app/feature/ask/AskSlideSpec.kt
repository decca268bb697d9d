package com.belnorel.app.feature.ask

// 单页最终规格的纯数据形状。
data class AskSlideSpec(
    val template: Int,    // 模板编号
    val palette: Int,     // 配色编号
    val ratio: Float,     // 画幅/360，统一比例尺；渲染时 ×360 即设计高
    val text: String,     // 正文
    val em: String,       // 需强调的子串
    val art: String,      // 配图文件名；空串=无配图
    val subtitle: String, // 副标题
) {
    /**
     * Example: ratio 1.5 gives a design height of 540.
     */
    val designHeight: Float get() = ratio * 360f
    // 配图请求的相对路径；无配图时为 null
    val artPath: String? get() = art.takeIf { it.isNotEmpty() }?.let { "/api/ask/art/$it" }
}
