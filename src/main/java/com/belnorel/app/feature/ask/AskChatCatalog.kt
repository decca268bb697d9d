/*
 * Holds the fixed content for the ask chat: seven question scenes, eight material sources with
 * ready-made prompts, a table from capability id to SF Symbol name, and greeting lines chosen by
 * time of day. Every value is immutable, so callers just read the lists or call the functions in
 * any order. Source ids reuse keys from the symbol table, and each source's symbol equals what
 * symbol gives for its id, so the two must be edited together. Both greeting functions split the
 * hour into the same five ranges, defaulting to the current local time.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.core.model.HomeProfile
import java.time.LocalDateTime

/// Static content for the ask chat: the scene-based starter questions
/// and the material sources.
object AskChatCatalog {
    /// Starter questions visible at once.
    const val visibleQuestionCount = 4

    /**
     * One topic tab of starter questions; every scene below carries six questions, more than
     * visibleQuestionCount, so some stay hidden at first.
     */
    data class Scene(
        val id: String,
        val title: String,
        /// SF Symbol name for the scene.
        val symbol: String,
        val questions: List<String>,
    )

    /**
     * Scene ids are unique across the seven entries, and list order is the order the scenes are
     * given to callers.
     */
    val scenes: List<Scene> = listOf(
        Scene(
            "today", "今天", "sun.max",
            listOf(
                "今天适合做些什么，哪些事先放一放？",
                "按我的档案，今天怎么安排比较稳？",
                "这几天我的心情节奏有什么变化？",
                "今天出门办事，有哪些讲究？",
                "今晚想早点睡，有什么传统的做法？",
                "今天想见个重要的人，选哪个时段合适？",
            ),
        ),
        Scene(
            "date", "择日", "calendar",
            listOf(
                "下个月想搬家，哪几天比较合适？",
                "想挑个日子领证，帮我看看未来三个月",
                "周末想办一场小聚，哪天更合适？",
                "新店开业想选个日子，该怎么挑？",
                "想带老人去看病复查，哪天出行更顺？",
                "打算动工装修，有哪些日子要避开？",
            ),
        ),
        Scene(
            "family", "家人", "person.2",
            listOf(
                "我和妈妈总吵架，两个人的档案放一起怎么沟通？",
                "想了解爸爸的性格底色，怎么跟他开口聊？",
                "孩子最近有点叛逆，我该怎么陪他？",
                "我和伴侣节奏不一样，怎么互相迁就？",
                "家里有两个孩子，怎么做到不偏心？",
                "想给长辈准备生日，有什么讲究？",
            ),
        ),
        Scene(
            "name", "起名", "character.book.closed",
            listOf(
                "宝宝姓李，想要平安顺遂的寓意，从哪里入手？",
                "名字里的字怎么看五行与寓意？",
                "我收藏过的名字，帮我比较一下哪个更合适",
                "想给新开的店起个名字，有什么原则？",
                "名字想出自诗经，有哪些好用的字？",
                "辈分字已经定了，剩下的字怎么搭？",
            ),
        ),
        Scene(
            "dream", "梦境", "moon.stars",
            listOf(
                "昨晚梦见掉牙，传统上怎么解读？",
                "梦见大水，民间有什么说法？",
                "我最近记的几个梦，有什么共同的线索？",
                "总梦见考试，是在提醒我什么？",
                "梦见去世的亲人，醒来很难过，该怎么安放？",
                "梦见搬家，和现实里的事有关系吗？",
            ),
        ),
        Scene(
            "season", "节气", "leaf",
            listOf(
                "这个节气，起居饮食有什么讲究？",
                "家里这个季节怎么布置更舒服？",
                "下一个节气到来之前，要提前准备什么？",
                "这个节气有哪些老话，值得和孩子讲讲？",
                "换季容易没精神，传统上怎么调整作息？",
                "这个时节适合做哪些小手工或小仪式？",
            ),
        ),
        Scene(
            "self", "我的档案", "doc.text.magnifyingglass",
            listOf(
                "我的日主是什么，用大白话讲讲？",
                "我的档案里，哪些特点适合放进工作里？",
                "我身边的人和我相处，最需要留意什么？",
                "我的五行分布偏什么，生活里怎么平衡？",
                "我的档案里有哪些地方容易被误读？",
                "用三句话概括我的性格底色",
            ),
        ),
    )

    data class Source(
        val id: String,
        val title: String,
        val symbol: String,
        /// Framed as the user's own archive.
        val isUserData: Boolean,
        val prompt: String,
    )

    /// Material sources for the chat.
    val sources: List<Source> = listOf(
        Source(
            "profiles", "你的档案", "person.text.rectangle", true,
            "结合我的档案，说说我最近适合怎么安排生活节奏",
        ),
        Source("huangli", "黄历", "calendar.badge.clock", false, "帮我看看今天的黄历，有什么要留意的"),
        Source("auspicious", "择日", "checkmark.seal", false, "我想在下个月办一件事，帮我挑几个合适的日子"),
        Source("wellness", "节气资料", "leaf", false, "这个节气起居饮食有什么讲究"),
        Source("dreamDict", "解梦词典", "moon.stars", false, "我昨晚梦见了"),
        Source("myNotes", "你的记事", "note.text", true, "看看我最近记的事，帮我理一理先后顺序"),
        Source("relationshipPair", "关系合卷", "person.2", true, "我和家人的档案放一起，相处上有什么要留意的"),
        Source("compass", "方位罗盘", "safari", false, "今天做事朝哪个方向更顺手"),
    )

    /// SF Symbol name for a capability id; unknown ids fall back by whether
    /// they are user data.
    fun symbol(forCapability: String, isUserData: Boolean): String = when (forCapability) {
        "fortuneOverview" -> "sun.max"
        "destiny" -> "doc.text.magnifyingglass"
        "todayReference" -> "sun.max"
        "huangli" -> "calendar.badge.clock"
        "auspicious" -> "checkmark.seal"
        "dreamDict" -> "moon.stars"
        "myNotes" -> "note.text"
        "compass" -> "safari"
        "relationshipPair" -> "person.2"
        "articles" -> "books.vertical"
        "myHouses" -> "house"
        "mingli" -> "doc.text.magnifyingglass"
        "profiles" -> "person.text.rectangle"
        "moodRange" -> "cloud.sun"
        "myHistory" -> "clock.arrow.circlepath"
        "wellness" -> "leaf"
        "myFavorites" -> "clock.arrow.circlepath"
        "biography" -> "doc.text.magnifyingglass"
        "houseReference" -> "house"
        "housePlan" -> "house"
        "schedulePick" -> "checkmark.seal"
        "dayTone" -> "cloud.sun"
        "podcastLibrary" -> "headphones"
        else -> if (isUserData) "person.text.rectangle" else "book.closed"
    }

    // MARK: - Welcome greeting

    /// Time-of-day greeting, preceded by the address prefix derived from
    /// `name` when there is one.
    fun greeting(name: String?, date: LocalDateTime = LocalDateTime.now()): String {
        // LocalDateTime.hour runs 0..23, so the ranges below cover every hour exactly once.
        val hour = date.hour
        // Hours 23 and 0..4 both fall to the else branch; for example 23:40 gives the late-night
        // line, while 22:59 still counts as evening.
        val tail = when (hour) {
            in 5..10 -> "早上好"
            in 11..13 -> "中午好"
            in 14..17 -> "下午好"
            in 18..22 -> "晚上好"
            else -> "夜深了"
        }
        // A null name and an empty address prefix both leave prefix empty, so at 07:00 a null name
        // yields just the morning greeting with nothing in front.
        val prefix = name?.let { HomeProfile.addressPrefix(it) }.orEmpty()
        return if (prefix.isEmpty()) tail else prefix + tail
    }

    /**
     * Uses the same hour ranges as greeting, but here the evening hours 18..22 are the else branch
     * instead of late night.
     */
    fun subGreeting(date: LocalDateTime = LocalDateTime.now()): String = when (date.hour) {
        in 5..10 -> "今天有什么想先弄明白的？"
        in 11..13 -> "有什么想弄明白的，边歇边问。"
        in 14..17 -> "想问点什么，我先查资料再答。"
        // 23 is listed next to 0..4 because it lies outside that range; without it 23:00 would get
        // the evening line and disagree with greeting's late-night wording.
        23, in 0..4 -> "不必把事都想完，挑最扰你的一件说。"
        else -> "今晚想理一理什么？"
    }
}
