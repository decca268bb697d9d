package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.belnorel.app.core.model.HomeProfile

/**
 * 编辑器浮层的内容：只把非预览的 profile 交给 [HomeArrangementEditor]。
 */
@Suppress("FunctionName")
internal fun HomeEditorContent(viewModel: HomeArrangementViewModel, allProfiles: State<List<HomeProfile>>): @Composable (AnimatedVisibilityScope) -> Unit = { _ ->
    HomeArrangementEditor(
        viewModel = viewModel,
        profiles = allProfiles.value.filter { !it.isPreview },
    )
}
