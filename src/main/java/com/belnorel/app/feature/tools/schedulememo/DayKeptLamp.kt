/*
 * Adapts the view model's kept check into a plain day predicate.
 */
package com.belnorel.app.feature.tools.schedulememo

internal class DayKeptLamp(private val vm: ScheduleMemoViewModel) : (SchedulePickBook.Day) -> Boolean {
    override fun invoke(p0: SchedulePickBook.Day): Boolean = vm.isKept(p0)
}
