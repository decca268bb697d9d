package com.belnorel.app.ink

/**
 * Muted-ink seal icons drawn in a 100-unit view box.
 *
 * Covers both the home quick-entry tiles and the today-tool cards. Each kind has a paired
 * paper-halo tint ([halo]).
 */
enum class InkIconKind(val rawValue: String) {
    /**
     * rawValue is the constant name with a lowercase first letter, so Season is "season" and
     * SeasonCalendar is "seasonCalendar".
     */
    Season("season"),
    Almanac("almanac"),
    Memo("memo"),
    Naming("naming"),
    Family("family"),
    Relation("relation"),
    Homecare("homecare"),
    Home("home"),
    Compass("compass"),
    Dream("dream"),
    Oracle("oracle"),
    Mood("mood"),
    Reference("reference"),
    // —— Today-tool card extensions ——
    SeasonCalendar("seasonCalendar"),   // 每月时节
    Listening("listening"),             // 留白在听
    Poetry("poetry"),                   // 古诗一言
    Archive("archive"),                 // 八字档案
    Colors("colors"),                   // 十二时辰
    Calligraphy("calligraphy"),         // 雅集·书法
    Objects("objects"),                 // 食药物
    Tea("tea"),                         // 闲时看茶
    Incense("incense"),                 // 一炷香
    Mindful("mindful"),                 // 正念减压
    // —— 出行好事 (Errand) seals, resolved from an errand key via [fromErrandKey].
    ErrandHaircut("errandHaircut"),     // 理发
    ErrandGather("errandGather"),       // 聚会
    ErrandTravel("errandTravel"),       // 出行
    ErrandPray("errandPray"),           // 祭祀
    ErrandSign("errandSign"),           // 签约
    ErrandMove("errandMove"),           // 搬迁
    ErrandCar("errandCar"),             // 提车
    ErrandWedding("errandWedding"),     // 婚嫁
    ErrandRenovate("errandRenovate"),   // 装修
    ErrandOpen("errandOpen"),           // 开业
    // —— Skincare and sitting seals.
    Skin("skin"),
    Sit("sit"),
    // —— 命理档案库 — the archive dossier seal and the new-page stamp icon.
    Dossier("dossier"),
    NewPerson("newPerson");

    /** Paired paper-halo tint. */
    internal val halo: InkRGB
        get() = when (this) {
            Season, Mood, Mindful, Skin, Sit -> InkRGB("B9D8B0") // green
            Almanac, Memo, Naming, Poetry, Calligraphy, Dossier -> InkRGB("EFD3A0") // amber
            Family, Objects, Tea -> InkRGB("BFD9CB") // teal
            // NewPerson has the same clay as Relation and Reference, but on its own branch so its
            // tint can change alone.
            NewPerson -> InkRGB("F2C2B0") // clay
            Relation, Reference -> InkRGB("F2C2B0") // clay
            Homecare, Home, Incense -> InkRGB("E8D2B0") // sand
            Compass, SeasonCalendar, Colors -> InkRGB("C4D3DE") // blue
            Dream, Listening -> InkRGB("C6CCE0") // indigo-grey
            Oracle, Archive -> InkRGB("E9C4B6") // rose
            // Errand tints come from the same palette as the other seals, so amber here matches
            // Almanac and Memo exactly.
            ErrandHaircut, ErrandTravel, ErrandRenovate -> InkRGB("E8D2B0") // sand
            ErrandGather, ErrandSign, ErrandOpen -> InkRGB("EFD3A0") // amber
            ErrandPray, ErrandMove -> InkRGB("BFD9CB")                // teal
            ErrandCar -> InkRGB("C4D3DE")                             // blue
            ErrandWedding -> InkRGB("F2C2B0")                         // clay
        }

    /**
     * fromAsset is many-to-one: "today_entry_env" and "today_tool_home_arrangement" both give
     * Home, and "today_tool_season_lifestyle" gives Season. Matching is exact and case-sensitive,
     * so any other spelling returns null.
     */
    companion object {
        /**
         * Resolve a [InkIconKind] from a drawable asset name (e.g. `"today_tool_dream"`).
         * Returns null for an unknown asset name.
         */
        fun fromAsset(asset: String): InkIconKind? = when (asset) {
            "today_entry_season" -> Season
            "today_entry_almanac" -> Almanac
            "today_entry_memo" -> Memo
            "today_entry_naming" -> Naming
            "today_entry_family" -> Family
            "today_entry_relation" -> Relation
            "today_entry_homecare" -> Homecare
            "today_entry_env" -> Home
            "today_entry_compass" -> Compass
            "today_entry_dream" -> Dream
            "today_entry_oracle" -> Oracle
            "today_entry_mood" -> Mood
            // today_tool asset names.
            "today_tool_today_reference" -> Reference
            "today_tool_season_calendar" -> SeasonCalendar
            "today_tool_season_lifestyle" -> Season
            "today_tool_listening" -> Listening
            "today_tool_poetry" -> Poetry
            "today_tool_profile" -> Archive
            "today_tool_colors" -> Colors
            "today_tool_tea" -> Tea
            "today_tool_calligraphy" -> Calligraphy
            "today_tool_objects" -> Objects
            "today_tool_incense" -> Incense
            "today_tool_mindful" -> Mindful
            "today_tool_almanac" -> Almanac
            "today_tool_schedule_memo" -> Memo
            "today_tool_family" -> Family
            "today_tool_relationship" -> Relation
            "today_tool_home_care" -> Homecare
            "today_tool_home_arrangement" -> Home
            "today_tool_naming" -> Naming
            "today_tool_dream" -> Dream
            "today_tool_oracle" -> Oracle
            "today_tool_mood" -> Mood
            "today_tool_compass" -> Compass
            else -> null
        }

        /**
         * Resolve a [InkIconKind] from a 出行好事 errand key. Null for unknown keys.
         */
        fun fromErrandKey(errandKey: String): InkIconKind? = when (errandKey) {
            "haircut" -> ErrandHaircut
            "gather" -> ErrandGather
            "travel" -> ErrandTravel
            "pray" -> ErrandPray
            "sign" -> ErrandSign
            "move" -> ErrandMove
            "car" -> ErrandCar
            "wedding" -> ErrandWedding
            "renovate" -> ErrandRenovate
            "open" -> ErrandOpen
            else -> null
        }
    }
}
