package com.belnorel.app.core.session

/**
 * 会话层可插拔依赖。默认值为 noop 实现或 null。
 */
class AppSessionHooks(
    @Volatile
    var profileArchiveRepository: ProfileArchiveCaching = NoopProfileArchiveCaching,
    /** 轻量互动数据存储 */
    @Volatile
    var lightInteractionStore: AppLightInteractionStoring? = null,
    /** 心情日记存储 */
    @Volatile
    var moodJournalStore: MoodJournalStoring? = null,
    /** 简繁转换钩子 */
    @Volatile
    var chineseScript: ChineseScriptHooks = NoopChineseScriptHooks
)
