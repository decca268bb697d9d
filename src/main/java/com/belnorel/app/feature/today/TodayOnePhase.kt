/*
 * The one-thing surface is in one of three states: loading, showing a card, or showing a finished
 * receipt.
 */
package com.belnorel.app.feature.today

/** 一件事的面状态。`Receipt` 承载收据。 */
internal sealed class TodayOnePhase {
    data object Loading : TodayOnePhase()
    data object Card : TodayOnePhase()
    data class Receipt(val receipt: TodayOneReceipt) : TodayOnePhase()
}
