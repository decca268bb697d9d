package com.belnorel.app.feature.tools.schedulememo

/**
 * 提醒调度的抽象，把"行程"的提醒需求与具体触达技术（AlarmManager/通知）解耦。
 */
interface ScheduleReminderScheduling {
    /** 申请通知权限并排该条便记的提醒。 */
    suspend fun requestAndSchedule(note: ToolNote)

    /** 取消该条便记的提醒。 */
    suspend fun cancel(noteID: String)

    /** 按给定便记列表重新同步全部提醒。 */
    suspend fun resyncAll(notes: List<ToolNote>)
}
