/*
 * Minimal contract for writing, reading and deleting a single string credential.
 */
package com.belnorel.app.core.session

interface SecureCredentialStore {
    fun read(): String?
    fun write(value: String)
    fun delete()
}
