package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.runtime.Composable

/**
 * 分析浮层的内容：优先显示录入中的图片；不在录入时按当前房屋的居住类型，缺省为公寓。
 */
@Suppress("FunctionName")
internal fun HomeAnalysisContent(
    viewModel: HomeArrangementViewModel,
    house: YangzhaiHouseResponse?,
): @Composable () -> Unit = {
    HomeAnalysisPage(
        imageBytes = viewModel.intakeImageData ?: viewModel.planImageData,
        percent = viewModel.recognitionTask?.progress ?: 0,
        uploading = viewModel.isUploadingPlan,
        residenceType = if (viewModel.isPlanIntakePresented)
            viewModel.intakeDraft.residenceType
        else
            house?.residenceType ?: HomeResidenceType.apartment,
    )
}
