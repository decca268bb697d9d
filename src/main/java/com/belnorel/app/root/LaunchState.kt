package com.belnorel.app.root

import com.belnorel.app.core.session.AppPhase

/** 根页面的状态推导：由会话阶段与就绪条件推出各显隐标志。 */
data class LaunchState(
    val sessionPhase: AppPhase = AppPhase.launching,
    val hasMetMinimumLaunchDuration: Boolean = false,
    val hasWarmedBiographyCard: Boolean = false,
    val launchPhase: LaunchPhase = LaunchPhase.Loading,
    val launchDismissed: Boolean = false,
) {
    /** 启动过渡是否展示：最短时长未到、小传卡未预热，或会话仍在 launching / loadingHome 时展示 */
    val shouldShowLaunch: Boolean
        get() = (
            !hasMetMinimumLaunchDuration ||
            !hasWarmedBiographyCard ||
            (sessionPhase == AppPhase.launching) ||
            (sessionPhase == AppPhase.loadingHome)
        )

    /** launch 进度显隐：最短时长未到、小传卡未预热或处于 loadingHome 阶段时显示 */
    val showsProgress: Boolean
        get() = (
            !hasMetMinimumLaunchDuration ||
            !hasWarmedBiographyCard ||
            (sessionPhase == AppPhase.loadingHome)
        )

    /**
     * Leaving also unfreezes the launch scene, which launchSceneFrozen checks.
     */
    val launchLeaving: Boolean get() = launchPhase == LaunchPhase.Leaving

    /** launch overlay 显隐 */
    val launchOverlayVisible: Boolean get() = !launchDismissed

    /** launch 未收起且未进入 Leaving 时冻结 launch 场景 */
    val launchSceneFrozen: Boolean get() = !launchDismissed && launchPhase != LaunchPhase.Leaving

    /** launch 展示期间 home 保持近乎透明（0.01），之后完全显示 */
    val homeAlpha: Float get() = if (shouldShowLaunch) 0.01f else 1f

    /** launch 已收时点亮 home 内容并允许命中 */
    val homeHitTestable: Boolean get() = !shouldShowLaunch && launchDismissed

    /** launching / loadingHome 阶段，以及 home 阶段 launch 尚未收起时，强制浅色系统栏外观 */
    val forcesLightChrome: Boolean get() = when (sessionPhase) {
        // There is no else branch, so any new AppPhase value must be mapped here before this
        // compiles.
        AppPhase.launching, AppPhase.loadingHome -> true
        // In home, light chrome lasts until the overlay is dismissed, whatever shouldShowLaunch
        // says.
        AppPhase.home -> !launchDismissed
    }
}
