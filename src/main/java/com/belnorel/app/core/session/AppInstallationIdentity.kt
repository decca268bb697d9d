/*
 * Keeps one random per-install credential in a replaceable store and derives the public identity
 * id from it. getCredential reuses a stored value that starts with "anon_", or generates and saves
 * a new one under a lock. Every other accessor goes through getCredential, so reading any of them
 * can create the credential. The id stays the same until the credential is removed or the store is
 * swapped.
 */
package com.belnorel.app.core.session

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID

/**
 * App Installation Identity - 匿名身份。
 * 
 * 首次使用时生成随机 Credential（存 SecureStore），对外标识只用其 SHA-256 Hash。
 */
object AppInstallationIdentity {

    /** 存储钩子：可替换为真正的 SecureStorage 实现 */
    @Volatile
    var store: SecureCredentialStore = InMemoryCredentialStore()

    @JvmName("assignStore")
    fun setStore(value: SecureCredentialStore) {
        store = value
    }

    const val identityType = "android_anonymous"
    const val platform = "android"

    private val lock = Any()

    /**
     * 获取或生成匿名凭证（存 SecureStore）。
     * 未命中或不是 "anon_" 前缀时重新生成。
     */
    fun getCredential(): String = synchronized(lock) {
        val stored = store.read()
        if (stored != null && stored.startsWith("anon_")) return@synchronized stored

        // 32 random bytes become a 43-character unpadded URL-safe Base64 string; if that throws, a
        // lowercase random UUID is used instead.
        val generated = "anon_" + try {
            val bytes = ByteArray(32)
            SecureRandom().nextBytes(bytes)
            Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        } catch (_: Exception) {
            UUID.randomUUID().toString().lowercase()
        }
        store.delete()
        store.write(generated)
        generated
    }

    /** 删除匿名 Credential */
    fun removeCredential() = synchronized(lock) { store.delete() }

    /** identity_id = "anon_" + SHA-256(credential) hex */
    fun getIdentityId(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(getCredential().toByteArray(Charsets.UTF_8))
        // Each hash byte formats as two lowercase hex digits, giving "anon_" followed by 64
        // characters.
        return "anon_" + hash.joinToString("") { "%02x".format(it) }
    }

    /** Property forms of [getCredential] and [getIdentityId], as callers read them. */
    @get:JvmName("credentialValue")
    val credential: String get() = getCredential()

    @get:JvmName("identityIdValue")
    val identityId: String get() = getIdentityId()
}
