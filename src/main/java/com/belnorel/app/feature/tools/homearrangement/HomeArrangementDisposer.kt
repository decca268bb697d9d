/*
 * Bridges the page ViewModel into the Compose disposal hook, so disposing the effect result calls
 * the ViewModel's dispose.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.runtime.DisposableEffectResult

/**
 * 把页面 ViewModel 适配成 [DisposableEffectResult]：离开页面时释放 ViewModel
 */
class HomeArrangementDisposer(private val viewModel: HomeArrangementViewModel) : DisposableEffectResult {
    override fun dispose() = viewModel.dispose()
}
