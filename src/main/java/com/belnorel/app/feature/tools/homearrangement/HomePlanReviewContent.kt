package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.runtime.Composable

/**
 * 户型确认浮层的内容：有 planDraft 时才显示 [HomePlanReviewView]。
 */
@Suppress("FunctionName")
internal fun HomePlanReviewContent(viewModel: HomeArrangementViewModel): @Composable () -> Unit = {
    viewModel.planDraft?.let { draft ->
        HomePlanReviewView(
            viewModel = viewModel,
            initialDraft = draft,
            imageData = viewModel.planImageData,
        )
    }
}
