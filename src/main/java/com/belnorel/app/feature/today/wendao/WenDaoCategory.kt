/*
 * Serializable category record holding an id, a title and a symbol.
 */
package com.belnorel.app.feature.today.wendao

import kotlinx.serialization.Serializable

@Serializable
data class WenDaoCategory(val id: String, val title: String, val symbol: String)
