/*
 * Scrolls the page controller to the item keyed "day-" plus the id, for example "day-7".
 */
package com.belnorel.app.feature.tools.schedulememo

internal suspend fun scrollToDay(ctx: ScheduleMemoPageContext, id: String) { ctx.controller.scrollTo("day-$id", 0.5f, 500) }
