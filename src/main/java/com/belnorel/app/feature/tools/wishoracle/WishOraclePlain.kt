/*
 * Turns an oracle tone, a question scene and an integer seed into one fixed Chinese hint sentence.
 * Each function builds a small literal pool for its case. It then indexes that pool with the
 * absolute value of the seed modulo the pool size, so a given seed always gives the same result
 * and nothing is kept between calls. daily picks by tone alone, asked picks by scene and then by
 * tone, and choice fills the two options and the scene's focus into a template. Callers supply the
 * seed; nothing here produces randomness.
 */
package com.belnorel.app.feature.tools.wishoracle

/**
 * 「问神明」的内置签语池：按签的倾向（[WishOracleTone]）和所问的场景给出朴实的中文提示。
 * 同一个 seed 总是落到池里的同一句。
 */
object WishOraclePlain {

    /** 内置 · 每日签。 */
    fun daily(tone: WishOracleTone, seed: Int): String {
        // Go and Watch share one favourable pool. This when has no else branch, so a new tone
        // would not compile until it gets a branch here.
        val pool = when (tone) {
            WishOracleTone.Go, WishOracleTone.Watch -> listOf(
                "今天这支签说的是顺手的一天。手头那件拖着的事，今天适合推一把；不用推到头，推一步就算。",
                "签上的故事是个顺的局。把今天当成一个能往前走的日子，先挑最想做的那件去做。",
                "这一支偏顺。今天别把劲省着，把那件一直没开口的话说出去。",
            )
            WishOracleTone.Steady -> listOf(
                "今天是支稳签。不是冲的日子，是把已经在做的事做扎实的日子。",
                "签意平稳：按原来的节奏走就好，别临时加码，也别临时掉头。",
                "这一支说的是守得住。今天把手里的事收个尾，比开新头更合算。",
            )
            WishOracleTone.Look -> listOf(
                "这一支不说好坏，只说看不清。今天适合先听、先问，不急着拍板。",
                "今天是支平签。有什么决定，先放到明天再说，今天只收集情况。",
                "签上的故事是个等的局：不是不行，是时候还没到。今天只做准备。",
            )
            WishOracleTone.Slow -> listOf(
                "这一支提醒你今天缓一缓。该说的话先搁在心里，该签的字先多看一遍。",
                "今天这支签偏沉。不是出了什么事，是要你今天少做决定、多留退路。",
                "签意说的是先停。今天那件让你心里发紧的事，别硬顶，先找个人商量。",
            )
        }
        // abs folds negative seeds before the modulo. For example, seed -7 with three entries
        // gives 7 % 3 = 1, which selects the second sentence.
        return pool[kotlin.math.abs(seed) % pool.size]
    }

    /** 内置 · 发问签：按场景和签的倾向挑一句。 */
    fun asked(tone: WishOracleTone, scene: WishOracleEngine.ChoiceScene, seed: Int): String {
        // 健康的事不论签的倾向，一律只提醒去看医生。
        if (scene == WishOracleEngine.ChoiceScene.Health) {
            val pool = listOf(
                "身体的事不看卦。这一卦只提醒你：该去看的早点去看，别拖。",
                "身体的事不看卦。有不舒服就直接去问医生，这里给不了判断。",
                "身体的事不看卦。按医嘱照常做，别自己加减，也别硬撑。",
            )
            return pool[kotlin.math.abs(seed) % pool.size]
        }
        // lean merges Go and Watch, so each scene below tests them as one forward-leaning case
        // before Steady and Look are checked. Any tone left after those tests falls to the else
        // pool.
        val lean = tone == WishOracleTone.Go || tone == WishOracleTone.Watch
        return when (scene) {
            // 健康已在函数入口处理，这一支只为让 when 穷尽。
            WishOracleEngine.ChoiceScene.Health ->
                "身体的事不看卦。该去看的早点去看，别拖。"
            WishOracleEngine.ChoiceScene.Relationship -> when {
                // Every pool passed to pick in asked has two entries, so the result depends only
                // on the seed's parity. Seed 5 gives 5 % 2 = 1, the second sentence, and seed 4
                // gives the first.
                lean -> pick(seed, listOf(
                    "这件事可以往前走一步：主动开口，但别把话说满，留对方一个接的余地。",
                    "可以试着靠近一点。先说一件小事、一个具体的邀约，不要一上来就要答案。",
                ))
                tone == WishOracleTone.Steady -> pick(seed, listOf(
                    "关系的事别急着要答案。可以继续，但节奏慢一点，先把彼此的边界讲清楚。",
                    "能往下走，稳着走：少说承诺，多做一两件对方看得见的小事。",
                ))
                tone == WishOracleTone.Look -> pick(seed, listOf(
                    "现在还看不清对方的意思。先别表态，多听一次再说。",
                    "这一步先别迈。等对方再多说一句，你再决定要不要接。",
                ))
                else -> pick(seed, listOf(
                    "先缓一缓。不是不行，是现在开口容易说过头，等情绪落下去再谈。",
                    "这一阵先别推。给彼此几天，再看还想不想说那句话。",
                ))
            }
            WishOracleEngine.ChoiceScene.Work -> when {
                lean -> pick(seed, listOf(
                    "这件事可以推进，前提是先把要花的时间和要找的人定下来，再动手。",
                    "能做。今天先把第一步排进日程，别等到“准备好了”。",
                ))
                tone == WishOracleTone.Steady -> pick(seed, listOf(
                    "能做，不急。先把最耗时的一环排进日程，其他的按部就班。",
                    "按原计划推进就好，别临时加需求，也别临时换人。",
                ))
                tone == WishOracleTone.Look -> pick(seed, listOf(
                    "这件事的条件还没齐。先把缺的信息补上，再来决定做不做。",
                    "现在看不清，别急着答应也别急着拒绝。先问清楚三件事：要多久、要谁、谁负责。",
                ))
                else -> pick(seed, listOf(
                    "先停一停，找出最大的阻力在哪，再决定要不要换个做法。",
                    "这件事先别硬推。把卡住的那一环写下来，找个人聊过再动。",
                ))
            }
            WishOracleEngine.ChoiceScene.Money -> when {
                lean -> pick(seed, listOf(
                    "可以做，但先把金额上限定死，超过就停。顺也只是顺一小步。",
                    "能动，分开动：先投一小部分，看一阵再说。",
                ))
                tone == WishOracleTone.Steady -> pick(seed, listOf(
                    "不是不能动，是动得稳一点：分几次来，每一次都留得住退路。",
                    "能做，但别一次到位。先定一个你亏得起的数，再往里放。",
                ))
                tone == WishOracleTone.Look -> pick(seed, listOf(
                    "看不清就别进。先把最坏的情况算一遍，算得过来再说。",
                    "这笔先按住。等多一条你能核实的信息，再决定。",
                ))
                else -> pick(seed, listOf(
                    "暂时别投。把这笔钱放着，等看得更清再动。",
                    "先收手。亏不起的就不要试，这几天别看盘。",
                ))
            }
            WishOracleEngine.ChoiceScene.Schedule -> when {
                lean -> pick(seed, listOf(
                    "时间上适合定下来：挑一个日子先敲定，其他细节路上再补。",
                    "这个安排可以落实。今天就把日期发出去，别再拖着对方等。",
                ))
                tone == WishOracleTone.Steady -> pick(seed, listOf(
                    "安排上不用改，按原计划走；只把备选方案先想好，万一有变动心里不慌。",
                    "日子照定，细节别排太满，给路上留点空。",
                ))
                tone == WishOracleTone.Look -> pick(seed, listOf(
                    "日期先别定死。等一个关键条件落实了，再排。",
                    "先别发出去。今天只确认谁能来、天气怎样，明天再定。",
                ))
                else -> pick(seed, listOf(
                    "这次先往后挪一挪。改期不丢人，撞上麻烦才麻烦。",
                    "先别出发。把日子往后放几天，等条件齐了再走。",
                ))
            }
            WishOracleEngine.ChoiceScene.General -> when {
                lean -> pick(seed, listOf(
                    "这件事可以往前走，走小步：先做一个今天就能做、明天还能收回的动作。",
                    "可以开始了。把最小的一步做掉，剩下的边走边看。",
                ))
                tone == WishOracleTone.Steady -> pick(seed, listOf(
                    "这件事能做，按原来的路子做就行，别临时加码。",
                    "稳着走：今天只做已经想清楚的那部分，没想清楚的先不碰。",
                ))
                tone == WishOracleTone.Look -> pick(seed, listOf(
                    "这件事现在看不清，不急着做决定。先补信息，隔两天再问自己一次。",
                    "不是不行，是还没到。今天只做准备，不做决定。",
                ))
                else -> pick(seed, listOf(
                    "这件事先放一放。把你最担心的那一点写下来，想到办法再回来。",
                    "先停。今天不做决定，只把退路想清楚。",
                ))
            }
        }
    }

    /** 二选一的抛钱币结果：把选中的 [selected] 讲成落点，并提醒去核对场景的关注点。 */
    fun choice(selected: String, other: String, scene: WishOracleEngine.ChoiceScene, seed: Int): String {
        // Both option strings and scene.focus are interpolated while the list is built, so all
        // three templates are formatted even though only one is returned. selected appears in
        // every template, while other appears only in the third.
        val pool = listOf(
            "钱币落在 $selected。先别急着照做：看你此刻是松一口气还是想推翻，这个反应比钱币更准。然后去核对${scene.focus}。",
            "这次先看 $selected。它不替你决定，只是把一个选项推到你面前，让你听见自己的第一反应。接下来核对${scene.focus}。",
            "落点是 $selected，$other 没有因此作废。如果你现在很想回头护 $other，那就是答案的一半；另一半在${scene.focus}里。",
        )
        return pool[kotlin.math.abs(seed) % pool.size]
    }

    /**
     * pick is shared by the scene branches of asked. It uses the same abs-then-modulo index as the
     * inline lookups in daily, choice and the Health pool, so the same seed and pool size give the
     * same position either way.
     */
    private fun pick(seed: Int, pool: List<String>): String =
        pool[kotlin.math.abs(seed) % pool.size]
}
