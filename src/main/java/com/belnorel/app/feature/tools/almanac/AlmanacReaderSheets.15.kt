package com.belnorel.app.feature.tools.almanac

import com.belnorel.app.feature.biography.ui.BiographyGloss
import com.belnorel.app.feature.season.almanac.AlmanacLexicon

/**
 * 「看懂黄历」阅读弹层的词条辅助。
 */

// —— 关键词词典 ——

/**
 * 一个干支（年/月/日）的词条：先说这一柱是什么，再逐字点它的天干五行和地支生肖。
 *
 * [unit] 是「年」「月」「日」之一，决定开头那句怎么称呼这一柱、多久轮一个来回。
 */
fun pillarGloss(
    text: String,
    unit: String,
): BiographyGloss {
    // Reads by position, so text shorter than two characters gives an empty stem or branch instead
    // of throwing; the element and animal then come out empty too.
    val stem = text.getOrNull(0)?.toString().orEmpty()
    val branch = text.getOrNull(1)?.toString().orEmpty()
    val animal = AlmanacLexicon.ChongSha.branchToAnimal[branch].orEmpty()
    val pillar =
        when (unit) {
            "日" -> "这一天的干支，黄历里最要紧的一柱：宜忌、冲煞、百忌都从它来"
            "月" -> "这个月的干支"
            "年" -> "这一年的干支"
            else -> "一组干支"
        }
    val animalTail = if (animal.isNotEmpty()) "对应生肖$animal" else ""
    // A cycle is sixty pillars, so sixty months make five years; any unit other than day or month
    // falls back to sixty years.
    val cycle = when (unit) {
        "日" -> "六十天"
        "月" -> "五年"
        else -> "六十年"
    }
    val extra =
        when {
            unit == "日" -> "画里这一天的天气，就是日干「$stem」。"
            else -> null
        }
    val title = "${text}$unit"
    val meaning =
        "${pillar}。天干「$stem」五行属${
            stemElement(stem)
        }，地支「$branch」${animalTail}。六十甲子轮着排，${cycle}一个来回。"
    return BiographyGloss(title, meaning, extra)
}

/** 天干对应的五行；不是天干时返回空串。 */
fun stemElement(stem: String): String =
    when (stem) {
        "甲", "乙" -> "木"
        "丙", "丁" -> "火"
        "戊", "己" -> "土"
        "庚", "辛" -> "金"
        "壬", "癸" -> "水"
        else -> ""
    }
