/*
 * Holds one remote category, which remotePrograms turns into a WenDaoProgram.
 */
package com.belnorel.app.feature.today.wendao

data class WenDaoRemoteCategory(
    val id: String,
    val name: String,
    val description: String,
    val coverURL: String?,
)
