/*
 * Keeps the credential in a volatile field, so it is lost when the process ends.
 */
package com.belnorel.app.core.session

class InMemoryCredentialStore : SecureCredentialStore {
    @Volatile private var value: String? = null
    override fun read(): String? = value
    override fun write(value: String) { this.value = value }
    override fun delete() { value = null }
}
