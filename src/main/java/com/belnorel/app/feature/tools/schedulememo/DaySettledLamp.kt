/*
 * Wraps the view model's settled check as a predicate over days.
 */
package com.belnorel.app.feature.tools.schedulememo

internal class DaySettledLamp(private val vm: ScheduleMemoViewModel) : (SchedulePickBook.Day) -> Boolean {
    override fun invoke(p0: SchedulePickBook.Day): Boolean = vm.isSettled(p0)
}
