package com.belnorel.app.feature.profile.familyarchive

/** Text helpers of the family archive. */
object FamilyArchivePresentation {
    private val compoundSurnames = listOf(
        "欧阳", "司马", "上官", "诸葛", "东方", "皇甫", "尉迟", "公孙", "慕容", "令狐",
        "长孙", "宇文", "司徒", "夏侯", "端木", "轩辕", "南宫", "独孤", "西门", "呼延",
    )

    /** The surname of a full name: a two-character compound surname when it starts the name, else its first character. */
    fun surnameCandidate(name: String): String? {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return null
        return compoundSurnames.firstOrNull { trimmed.startsWith(it) && trimmed.length > it.length }
            ?: trimmed.substring(0, trimmed.offsetByCodePoints(0, 1))
    }

    /** Drops a leading 「出自…：」 source lead so the meaning itself comes first. */
    fun removingSourceLead(text: String): String {
        val trimmed = text.trim()
        if (!trimmed.startsWith("出自") && !trimmed.startsWith("取自")) return trimmed
        val cut = trimmed.indexOfFirst { it == '：' || it == ':' || it == '，' || it == '。' }
        return if (cut in 0 until trimmed.length - 1) trimmed.substring(cut + 1).trim() else trimmed
    }
}
