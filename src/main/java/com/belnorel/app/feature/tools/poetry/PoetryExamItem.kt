package com.belnorel.app.feature.tools.poetry

/**
 * The study notes the paper's mnemonic helpers read (PoetryAppreciationSections): a memory hook of a word or line
 * (its pattern and the words it ties together) and an exam item with the poem it comes from.
 */
class MemoryHook(
    val pattern: MemoryHookPattern,
    val body: String,
    val focus: String,
    val anchor: String,
    val morphology: String,
)

enum class MemoryHookPattern {
    ContrastWords, SoundCell, WordStory, AllusionScene, HistoricalTrace, AnchorContrast, ConfusionPath, MeaningCluster,
    Caution, Generic,
}

/** kind 0 is a character, 1 a blank unit, 3 a paired word; [source] is the poem it is taken from. */
class ExamItem(val kind: Int, val displayForm: String, val body: String, val source: PoetryEntry)

/** The poem an exam item points at. */
internal fun entryFor(source: PoetryEntry): PoetryEntry = source
