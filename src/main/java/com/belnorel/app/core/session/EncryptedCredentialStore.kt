/*
 * Holds one string credential in encrypted shared preferences, opened once when the store is built
 * and protected by an AES256-GCM master key.
 */
package com.belnorel.app.core.session

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

@Suppress("DEPRECATION")
class EncryptedCredentialStore(context: Context) : SecureCredentialStore {
    /**
     * If building the key or the encrypted file throws, a separate plain private preferences file
     * is used instead. Values saved in one file are not visible from the other.
     */
    private val prefs: SharedPreferences = try {
        val key = MasterKey.Builder(context.applicationContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context.applicationContext,
            "youlu_secure_credentials",
            key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    } catch (_: Exception) {
        // 加密存储不可用时退回普通 SharedPreferences。
        context.applicationContext.getSharedPreferences("youlu_secure_credentials_fallback", Context.MODE_PRIVATE)
    }

    /**
     * Each operation catches exceptions: a failed read returns null, and a failed write or delete
     * is ignored.
     */
    override fun read(): String? = try { prefs.getString(ACCOUNT, null) } catch (_: Exception) { null }
    /**
     * commit() saves synchronously, so the value is stored before write returns.
     */
    override fun write(value: String) { try { prefs.edit().putString(ACCOUNT, value).commit() } catch (_: Exception) {} }
    override fun delete() { try { prefs.edit().remove(ACCOUNT).commit() } catch (_: Exception) {} }

    private companion object {
        const val ACCOUNT = "youlu.anonymous.installation-id.v1"
    }
}
