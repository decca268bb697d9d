/*
 * Lists mood causes, each with a rawValue display string and a one-character seal supplied by an
 * exhaustive when.
 */
package com.belnorel.app.feature.mindtrace.data

/**
 * Each rawValue is a fixed constructor string; for money, the seal is the same string as its
 * rawValue.
 */
enum class MoodCause(val rawValue: String) {
    family("\u5bb6\u91cc"),
    friend("\u670b\u53cb"),
    love("\u604b\u7231"),
    study("\u5b66\u4e1a"),
    work("\u5de5\u4f5c"),
    money("\u94b1"),
    body("\u8eab\u4f53"),
    sleep("\u7761\u7720"),
    discipline("\u81ea\u5f8b"),
    thought("\u601d\u7eea"),
    weather("\u5929\u6c14"),
    luck("\u8fd0\u6c14"),
    life("\u751f\u6d3b"),
    pet("\u5ba0\u7269"),
    trip("\u51fa\u884c"),
    unknown("\u8bf4\u4e0d\u4e0a\u6765");

    /**
     * The when has no else branch, so adding a constant without a seal fails to compile. Every
     * seal listed here is a distinct character.
     */
    val seal: String
        get() = when (this) {
            family -> "\u5bb6"
            friend -> "\u53cb"
            love -> "\u604b"
            study -> "\u5b66"
            work -> "\u5de5"
            money -> "\u94b1"
            body -> "\u8eab"
            sleep -> "\u7720"
            discipline -> "\u5f8b"
            thought -> "\u601d"
            weather -> "\u5929"
            luck -> "\u8fd0"
            life -> "\u751f"
            pet -> "\u5ba0"
            trip -> "\u884c"
            unknown -> "\uFF1F"
        }
}
