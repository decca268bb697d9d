/*
 * Builds the seasonal lifestyle content for the current solar term, laying an optional wellness
 * payload over the term's built-in content. Each piece is taken from the payload when it is usable
 * and otherwise from the term: the yi and ji lists, recipes, care actions, routine and phase name.
 * Principles always come from the term's rawValue band. Private helpers rewrite payload text into
 * gentler wording before it is shown.
 */
package com.belnorel.app.feature.season

data class SeasonLifestyle(
    val overview: SeasonLifestyleOverview,
    val recipes: List<SeasonRecipe>,
    val careActions: List<SeasonCareAction>,
    val routine: SeasonRoutine,
) {
    companion object {
        /**
         * 把 wellness payload 合成可直接展示的 lifestyle；缺失或为空的字段回退到节气内置内容。
         */
        fun make(context: SeasonTermContext, wellness: SeasonWellnessPayload? = null): SeasonLifestyle {
            val term = context.term
            val principles = lifestylePrinciples(term)
            // Yi and ji fall back separately, and ji falls back to term.avoid.
            val yi = wellness?.yi?.nonEmptyArray ?: term.yi
            val ji = wellness?.ji?.nonEmptyArray ?: term.avoid
            val bodyState = term.bodyState
            // wellness 食谱为空时回退到节气内置食谱，而不是显示空。
            val sanitisedRecipes =
                if (wellness != null) {
                    // If no payload recipe survives mapping, the term's recipes replace the whole
                    // list, so the recipe section is never emptied by the payload.
                    wellness.recipes.mapIndexed { index, raw -> SeasonRecipe.from(raw, index) }.nonEmptyArray
                        ?: term.recipes
                } else {
                    term.recipes
                }
            // This runs on fallback recipes as well as payload recipes, keyed by the term's
            // rawValue.
            val recipes = sanitisedRecipes.map { it.lifestyleSafe(term.rawValue) }
            val careActions =
                wellness?.let { careActions(it) }?.nonEmptyArray
                    ?: term.careActions
            // Unlike the other fields, the routine has no emptiness check, so any non-null payload
            // replaces term.routine even when its schedule has no entries.
            val routine = wellness?.let { routine(it) } ?: term.routine
            val phaseName =
                wellness?.context?.phaseLabel?.nonEmpty ?: context.phaseName
            return SeasonLifestyle(
                overview = SeasonLifestyleOverview(
                    phaseName,
                    principles,
                    bodyState,
                    yi,
                    ji,
                    "season_lifestyle_cover",
                ),
                recipes = recipes,
                careActions = careActions,
                routine = routine,
            )
        }

        /**
         * rawValue is bucketed in sixes, so for example 14 gives the dryness set; 18 and above,
         * and any negative value, use the cold-weather set.
         */
        private fun lifestylePrinciples(term: SeasonSolarTerm): List<String> =
            when (term.rawValue) {
                in 0..5 -> listOf("顺着日长", "轻缓舒展", "清爽起居")
                in 6..11 -> listOf("避开暑热", "清爽饮食", "温和补水")
                in 12..17 -> listOf("留意干燥", "温润饮食", "早点休息")
                else -> listOf("避开寒风", "温热家常", "减少夜行")
            }

        /**
         * Adds at most three actions, in the order dress, exercise, acupoint. An empty result
         * makes make fall back to term.careActions.
         */
        private fun careActions(wellness: SeasonWellnessPayload): List<SeasonCareAction> {
            val actions = ArrayList<SeasonCareAction>()
            val dress = wellness.phenology.dress
            if (dress != null) {
                // Only the first two colors are used, so colors A/金 and B/木 become "A·金 · B·木".
                // With no colors the joined string is empty and "顺应时令" is used instead.
                val colorList =
                    dress.colors.take(2)
                        .joinToString(" · ") { "${it.name}·${it.element}" }
                actions +=
                    SeasonCareAction(
                        "穿",
                        "起居穿衣",
                        colorList.nonEmpty ?: "顺应时令",
                        dress.fabric.nonEmpty
                            ?: "根据当日体感调整衣物厚薄。",
                    )
            }
            val exercise = wellness.phenology.exercise
            if (exercise != null) {
                actions +=
                    SeasonCareAction(
                        "动",
                        exercise.form.nonEmpty ?: "舒展练习",
                        "传统参考",
                        safeMovementDetail(exercise.essentials),
                    )
            }
            val acupoint = wellness.phenology.acupoint
            if (acupoint != null) {
                actions +=
                    SeasonCareAction(
                        "穴",
                        acupoint.name.nonEmpty ?: "穴位参考",
                        "传统位置参考",
                        safeAcupointDetail(acupoint.location),
                    )
            }
            return actions
        }

        // 去掉含功效类措辞的分句，最多保留三句，并附上安全提示。
        private fun safeMovementDetail(source: String): String {
            val clinicalTerms =
                listOf(
                    "治疗", "疗效", "缓解", "调理", "助运化", "消腹胀", "解疲乏",
                    "祛湿", "利湿", "降火", "清火", "补气", "养血", "防暑",
                )
            // The ASCII comma is not a separator. For example, "站立，双手上举，可祛湿。" splits into "站立",
            // "双手上举", "可祛湿" and "".
            val sentences = source.split("，", "。", "；", ";").map { it.trim() }
            // Continuing the example, the empty piece and "可祛湿" (which contains 祛湿) are dropped,
            // giving "站立，双手上举".
            val filtered = sentences.filter { it.isNotEmpty() && clinicalTerms.none { t -> it.contains(t) } }.take(3)
            val body = filtered.joinToString("，").nonEmpty ?: "动作放慢，配合自然呼吸"
            return "$body。以舒适为度，如有不适立即停止。"
        }

        private fun safeAcupointDetail(location: String): String {
            val trimmed = location.trim()
            // A blank location leaves out the position prefix, and the fixed gentle-press note is
            // always added.
            val locationLine = trimmed.nonEmpty?.let { "位置：$it；" } ?: ""
            return "${locationLine}以指腹轻触或轻柔按揉约 30 秒，不追求酸胀或放射感；如有不适立即停止。"
        }

        // 保留作息时间与经络，把每条的动作替换为生活化提醒。
        private fun routine(wellness: SeasonWellnessPayload): SeasonRoutine =
            SeasonRoutine(
                wellness.term.schedule.sunrise,
                wellness.term.schedule.sunset,
                wellness.term.schedule.entries.map { entry ->
                    val original =
                        SeasonRoutineEntry(
                            entry.time,
                            entry.meridian,
                            entry.action,
                        )
                    // The time and meridian are kept, and the payload action is discarded. The
                    // temporary entry exists because lifestyleReminder reads startMinutes from a
                    // SeasonRoutineEntry.
                    SeasonRoutineEntry(original.time, original.meridian, lifestyleReminder(original))
                },
            )

        /**
         * For example, a startMinutes of 600 falls in 540..659 and gets the focus reminder. Values
         * of 1260 and above, and negative values, get the wind-down reminder.
         */
        private fun lifestyleReminder(entry: SeasonRoutineEntry): String =
            when (entry.startMinutes) {
                in 0..539 -> "起身后补充温水，留一点时间舒展和通风。"
                in 540..659 -> "专注处理手边事情，每隔一段时间起身活动。"
                in 660..779 -> "午间饮食清淡，饭后稍作休息，避开烈日。"
                in 780..1019 -> "午后适量补水，困倦时短暂闭目或缓步。"
                in 1020..1259 -> "晚餐不过量，给通风和放松留一点时间。"
                else -> "放慢节奏，减少持续用屏，为入睡做准备。"
            }
    }
}
