/*
 * Sends each kind to its PoemScenes function, passing its number or name with the context and
 * size.
 */
package com.belnorel.app.ink

/** 四类诗词图的绘制入口。 */
object InkPoetryPainter {
    fun draw(kind: InkPoetryKind, ctx: InkContext, w: Double, h: Double) {
        when (kind) {
            is InkPoetryKind.Cover -> PoemScenes.cover(kind.n, ctx, w, h)
            InkPoetryKind.Appreciation -> PoemScenes.appreciation(ctx, w, h)
            is InkPoetryKind.PoemBG -> PoemScenes.poemBG(kind.n, ctx, w, h)
            is InkPoetryKind.Hero -> PoemScenes.hero(kind.name, ctx, w, h)
        }
    }
}
