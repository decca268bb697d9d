/*
 * Handles the copy action on a famous line: it either adds the line to the profile's
 * light-interaction store or removes it, and posts feedback through shared state. PoetryCopyToggle
 * captures the screen's dependencies once and passes each tapped entry and line to toggleCopy.
 * toggleCopy checks canLeaveTrace first, then isCopied, and records only when both checks allow
 * it.
 */
package com.belnorel.app.feature.tools.poetry

import androidx.compose.runtime.MutableState
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.AppLightInteractionKind

internal class PoetryCopyToggle(
    private val canLeaveTrace: Boolean,
    private val copyKey: (PoetryEntry, PoetryFamousLine) -> String,
    private val isCopied: (PoetryEntry, PoetryFamousLine) -> Boolean,
    private val lightStore: AppLightInteractionStore,
    private val profile: HomeProfile,
    private val lightFeedback: MutableState<AppLightFeedback?>,
) : (PoetryEntry, PoetryFamousLine) -> Unit {
    override fun invoke(
        entry: PoetryEntry,
        line: PoetryFamousLine,
    ) {
        toggleCopy(
            canLeaveTrace,
            copyKey,
            isCopied,
            lightStore,
            profile,
            lightFeedback,
            entry,
            line,
        )
    }
}

/**
 * A preview profile gets a prompt and the store is untouched; a line already copied is removed silently;
 * otherwise the line is recorded under "chapter|order" and a confirmation appears.
 */
internal fun toggleCopy(
    canLeaveTrace: Boolean,
    copyKey: (PoetryEntry, PoetryFamousLine) -> String,
    isCopied: (PoetryEntry, PoetryFamousLine) -> Boolean,
    lightStore: AppLightInteractionStore,
    profile: HomeProfile,
    lightFeedback: MutableState<AppLightFeedback?>,
    entry: PoetryEntry,
    line: PoetryFamousLine,
) {
    if (!canLeaveTrace) {
        // This sets a prompt and returns before copyKey or any store call runs.
        lightFeedback.value = AppLightFeedback("先建档案", "先建一份档案", "抄下的句子才有地方放。", "person.crop.circle.badge.plus")
        return
    }
    // The same key is used for removal and for recording, so copyKey and isCopied must agree on
    // which stored item stands for this line.
    val key = copyKey(entry, line)
    if (isCopied(entry, line)) {
        lightStore.remove(AppLightInteractionKind.PoemLine, profile.id, key)
        return
    }
    // Besides the key, the store gets the line text, a source label made from the title, dynasty
    // and author, and the chapter as a string.
    lightStore.record(
        AppLightInteractionKind.PoemLine,
        profile.id,
        key,
        line.text,
        "《${entry.title}》· ${entry.dynasty} ${entry.author}",
        entry.chapter.toString(),
    )
    // Only recording sets feedback; a removal leaves lightFeedback as it was.
    lightFeedback.value = AppLightFeedback("已抄下", "这一句，带走了", line.text, "checkmark.seal")
}
