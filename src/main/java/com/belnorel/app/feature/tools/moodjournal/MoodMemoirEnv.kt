package com.belnorel.app.feature.tools.moodjournal

import com.belnorel.app.core.model.HomeProfile

/**
 * 调用侧注入的环境：资料、关闭、编辑（按 id）与新建回调。
 */
class MoodMemoirEnv(
    val profile: HomeProfile,
    val onClose: () -> Unit,
    val onEdit: (String) -> Unit,
    val onWrite: () -> Unit
)
