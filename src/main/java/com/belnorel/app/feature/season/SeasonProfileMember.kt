/*
 * Exposes a HomeProfile through SeasonFamilyMember, reading each field from the wrapped profile
 * whenever it is accessed.
 */
package com.belnorel.app.feature.season

import com.belnorel.app.core.model.HomeProfile

// 把核心档案模型适配成四季页的成员接口。
class SeasonProfileMember(private val profile: HomeProfile) : SeasonFamilyMember {
    override val id: String get() = profile.id
    override val name: String get() = profile.name
    override val roleLabel: String? get() = profile.getRoleLabel()
    override val zodiac: String get() = profile.zodiac
    override val isPreview: Boolean get() = profile.isPreview
    /**
     * The raw birth time takes priority; the API value is used only when the raw one is null.
     */
    override val birthTimeText: String? get() = profile.rawBirthTime ?: profile.apiBirthTime
}
