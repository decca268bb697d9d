package com.belnorel.app.core.session

/**
 * 轻量互动 (wall_notes / papers / letters / mood_notes) 的生命周期契约。
 */
interface AppLightInteractionStoring {

    /** 将一个身份的心情留言所有权转移到另一个身份 */
    fun reassignMoodNotes(from: String, to: String)

    /** 清理所有本地轻量互动数据 */
    fun clearAll()

    /** 删除一个身份发布的所有轻量互动数据 */
    fun removeByOwner(ownerId: String)
}
