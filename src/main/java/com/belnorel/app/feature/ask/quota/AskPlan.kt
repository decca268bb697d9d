/*
 * Holds the fixed catalogue of three ask plans: a top-up pack, a membership and a text
 * consultation with an advisor, each with its display fields. The plans are kept in `all` in
 * declaration order.
 */
package com.belnorel.app.feature.ask.quota

/**
 * 提问付费方案的展示数据：id、标题、图标名、一句话简介与要点列表。
 */
data class AskPlan(
    val id: String,
    val title: String,
    val symbol: String,
    val tagline: String,
    val points: List<String>,
) {
    companion object {
        /**
         * The ids should stay unique and unchanged. AskPlanInterestStore persists these id
         * strings, so a renamed id would no longer match selections already saved.
         */
        val all = listOf(
            AskPlan(
                id = "pack",
                title = "次数包",
                symbol = "plus.bubble",
                tagline = "今天的免费次数用完了，也能接着问",
                points = listOf("在每日免费次数之外随时补充", "不用订阅，用多少补多少"),
            ),
            AskPlan(
                id = "member",
                title = "会员",
                symbol = "sparkles",
                tagline = "每天问得更多，对话记得更久",
                points = listOf("更高的每日提问额度", "把档案、记事、梦境串起来连续问", "整册报告与长对话整理"),
            ),
            AskPlan(
                id = "advisor",
                title = "顾问文字咨询",
                symbol = "person.crop.circle.badge.checkmark",
                tagline = "受邀顾问亲自看，文字异步回复",
                points = listOf("适合择日、起名、居家这类要多看一眼的事", "下单前先写明回复时限与费用，确认后才开始"),
            ),
        )
    }
}
