package com.belnorel.app.feature.podcast

/**
 * The symbols the podcast screens draw, each keyed by its SF Symbols system name.
 */
enum class PodcastSymbol(val systemName: String) {
    PlayFill("play.fill"),
    PauseFill("pause.fill"),
    Heart("heart"),
    HeartFill("heart.fill"),
    /**
     * The icon draws these two as an arrow arc with a numeric label.
     */
    GoBackward15("gobackward.15"),
    GoForward30("goforward.30"),
    ListBullet("list.bullet"),
    TextAlignLeft("text.alignleft"),
}
