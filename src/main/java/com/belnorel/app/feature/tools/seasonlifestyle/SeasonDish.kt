package com.belnorel.app.feature.tools.seasonlifestyle

/** 当季菜品：做法步骤与购物清单。 */
data class SeasonDish(val name: String, val why: String, val steps: List<String>, val shopping: List<String>) { val id get() = name }
