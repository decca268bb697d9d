package com.belnorel.app.feature.tools.seasonlifestyle

/**
 * 页内交互回调：
 * shift 翻节气前后 / toggleLook 标记 look / copyShopping 复制购物清单 /
 * toggleActionDone 行动闭环开关 / jump 跳转 / showGloss 显示词注释 /
 * scrollToTop 回顶 / openHomeCare 进家居保养。
 */
class LifestyleActions(
    val shift: (Int) -> Unit,
    val toggleLook: (Int, SeasonLook) -> Unit,
    val copyShopping: (SeasonDish) -> Unit,
    val toggleActionDone: () -> Unit,
    val jump: (Int, Int) -> Unit,
    val showGloss: (SeasonGloss) -> Unit,
    val scrollToTop: (Int) -> Unit,
    val openHomeCare: () -> Unit,
)
