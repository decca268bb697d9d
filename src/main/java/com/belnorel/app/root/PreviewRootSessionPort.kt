package com.belnorel.app.root

import com.belnorel.app.core.session.AppPhase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PreviewRootSessionPort : RootSessionPort {
    private val _phase = MutableStateFlow(AppPhase.launching)

    override fun hasFormalProfile(): Boolean = false

    override fun selectedProfileForWarmup(): WarmupProfile = WarmupProfile(
        true,
        false,
    )

    override fun markLaunchSettled() {
        // No-op in preview.
    }

    override val phase: StateFlow<AppPhase> = _phase
    private val _statusText = MutableStateFlow("正在启动")
    override val statusText: StateFlow<String> = _statusText
    override val userSessionVersion: StateFlow<Int> = MutableStateFlow(0)

    override suspend fun bootstrap() {
        _statusText.value = "正在读取本地会话"
        // The short pause lets collectors see the reading status before the phase turns to home.
        delay(120)
        _phase.value = AppPhase.home
        _statusText.value = "首页已准备好"
    }
}
