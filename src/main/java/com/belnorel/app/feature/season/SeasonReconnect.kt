package com.belnorel.app.feature.season

/**
 * 「重连」按钮所需的状态与回调。
 */
class SeasonReconnect(
    val awaitingAfterDeletion: Boolean,
    val onReconnect: () -> Unit,
)
