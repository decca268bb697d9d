package com.belnorel.app.feature.profile

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.tools.relationshipmatch.RelationshipPairTone
import kotlin.math.max

/**
 * Ambient Chinese word shapes. The diorama names its objects as counted
 * phrases, e.g.
 *
 *     两座山、一条大河和一片田地，同在一片山水里。
 *
 * This layer only chooses the measure word and the joining syntax.
 */
internal object FamilyArchiveWords {
    /**
     * Names not listed fall back to the general measure word 个.
     */
    fun measure(objectName: String): String = when (objectName) {
        "山" -> "座"
        "大河" -> "条"
        "玉" -> "枚"
        "太阳" -> "轮"
        "灯火" -> "盏"
        "田地" -> "片"
        "细雨" -> "场"
        "花藤" -> "株"
        "大树" -> "棵"
        "剑" -> "柄"
        else -> "个"
    }

    fun hanNumber(n: Int): String {
        val digits = listOf("〇", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十")
        // 0..10 come from the table and negatives clamp to 〇; 11..19 read as 十 plus a digit (13 →
        // 十三); 20 and above stay Arabic ("25").
        return if (n <= 10) digits[max(0, n)] else if (n < 20) "十${digits[n - 10]}" else "$n"
    }

    // A count of two reads 两, not 二.
    private fun countWord(n: Int): String = if (n == 2) "两" else hanNumber(n)

    fun objectPhrases(objects: List<String>): List<String> {
        val order = mutableListOf<String>()
        val counts = mutableMapOf<String, Int>()
        for (o in objects) {
            // Empty names are dropped. Repeats merge into one phrase in first-seen order, so
            // ["山","大河","山"] gives 两座山, 一条大河.
            if (o.isEmpty()) continue
            if (counts[o] == null) order.add(o)
            counts[o] = (counts[o] ?: 0) + 1
        }
        return order.map { o ->
            val n = counts[o] ?: 1
            "${countWord(n)}${measure(o)}$o"
        }
    }

    fun headline(objects: List<String>, @Suppress("UNUSED_PARAMETER") anchorName: String?): String {
        val phrases = objectPhrases(objects)
        return when {
            phrases.isEmpty() -> "这片山水还空着，等第一个人站进来。"
            // objects.size tells a lone object from a repeated one: ["山","山"] gives one phrase but
            // takes the next branch.
            phrases.size == 1 && objects.size == 1 -> "${phrases[0]}，独自站在山水里。"
            phrases.size == 1 -> "${phrases[0]}，站在同一片山水里。"
            phrases.size == 2 -> "${phrases[0]}与${phrases[1]}，站在同一片山水里。"
            else -> "${phrases.dropLast(1).joinToString("、")}和${phrases[phrases.lastIndex]}，同在一片山水里。"
        }
    }

    fun plain(memberCount: Int, pairedCount: Int, pendingCount: Int): String = when (memberCount) {
        0 -> "先建自己的档案，再请家人进来，看你们合不合得来。"
        1 -> "画里只有一个人。再加一位家人，就能看两个人站在一起。"
        else -> {
            val base = "家里${countWord(memberCount)}个人。"
            if (pairedCount > 0) {
                // The pending count is only mentioned when at least one pair has been seen.
                val tail = if (pendingCount > 0) "，还有${countWord(pendingCount)}对没看过。" else "。"
                base + "${countWord(pairedCount)}对人一起看过合盘" + tail
            } else {
                base + "还没一起看过合盘，点下面一对就能铺开。"
            }
        }
    }

    /** Today's member moods, counted. `null` when there are none. */
    fun todayLine(good: Int, flat: Int, bad: Int): String? {
        if (good + flat + bad <= 0) return null
        val parts = buildList {
            if (good > 0) add("${countWord(good)}位好心情")
            if (flat > 0) add("${countWord(flat)}位平常心")
            if (bad > 0) add("${countWord(bad)}位低气压")
        }
        return "今天家里：${parts.joinToString("，")}。"
    }

    /**
     * Today's mood climate in one short phrase, with the tone it should be
     * lit in. `null` when no mood is counted.
     *
     * "家里都挺好" when no mood is bad and at least half are good, "都慢一点"
     * when at least half are bad, "各有各的天" otherwise.
     */
    fun todayToneWord(good: Int, flat: Int, bad: Int): Pair<String, RelationshipPairTone>? {
        val moods = good + flat + bad
        if (moods <= 0) return null
        return when {
            // Worked numbers: good 2, flat 2, bad 0 is 挺好; good 1, flat 1, bad 2 is 慢一点; good 3,
            // bad 1 is 各有各的天.
            bad == 0 && good * 2 >= moods -> "家里都挺好" to RelationshipPairTone.close
            bad * 2 >= moods -> "都慢一点" to RelationshipPairTone.far
            else -> "各有各的天" to RelationshipPairTone.mid
        }
    }

    /** 父子 / 母女 readings depend on who is who within the pair. */
    fun parentChildLabel(a: HomeProfile, b: HomeProfile, relationId: String): String? {
        val parent: HomeProfile
        val child: HomeProfile
        when (relationId) {
            "parent" -> { parent = b; child = a }
            "child" -> { parent = a; child = b }
            else -> return null
        }
        if (parent.gender != 0 && parent.gender != 1) return null
        if (child.gender != 0 && child.gender != 1) return null
        val p = if (parent.gender == 1) "父" else "母"
        val c = if (child.gender == 1) "子" else "女"
        return "$p$c"
    }

    /**
     * Unknown ids give null.
     */
    fun relationLabel(id: String): String? = when (id) {
        "spouse" -> "配偶"
        "parent" -> "父母"
        "child" -> "子女"
        "sibling" -> "兄弟姐妹"
        "partner" -> "合作伙伴"
        "boss" -> "上级"
        "subordinate" -> "下属"
        "colleague" -> "同事"
        "friend" -> "朋友"
        "lover" -> "恋人"
        else -> null
    }
}
