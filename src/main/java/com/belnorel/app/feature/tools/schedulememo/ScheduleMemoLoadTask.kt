/*
 * Starts a view model load with the context's session and a true flag.
 */
package com.belnorel.app.feature.tools.schedulememo

internal suspend fun loadScheduleMemo(vm: ScheduleMemoViewModel, ctx: ScheduleMemoPageContext) { vm.load(ctx.userSession(), true) }
