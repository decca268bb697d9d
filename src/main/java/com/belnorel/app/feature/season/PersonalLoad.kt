/*
 * Exposes the model's personal refresh as a standalone suspend call.
 */
package com.belnorel.app.feature.season

internal suspend fun personalLoad(model: SeasonTabModel) = model.refreshPersonal()
