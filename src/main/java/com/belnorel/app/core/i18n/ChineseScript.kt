/*
 * Decides whether UI text is shown in Traditional Chinese and runs it through a converter that can
 * be swapped at runtime. `install` replaces the starting converter with one backed by APK assets.
 * It also resolves the system default from the configured locales and region, and puts in a new
 * shared store whose Traditional selection starts a background preload. Both `display` overloads
 * read the shared store on every call, so a settings change applies to the next text shown. The
 * register functions build maps from a phrase to a code point count and pass them to the
 * converter's `setProtected` under a source tag.
 */
package com.belnorel.app.core.i18n

import android.content.Context
import androidx.compose.ui.text.AnnotatedString
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.util.graphemeCount
import java.util.Locale
import kotlin.concurrent.thread

/**
 * UI-facing active policy and conversion facade.
 */
object ChineseScript {
    @Volatile internal var converter = TraditionalChineseConverter(ChineseDictionarySource { null })

    val isTraditional: Boolean get() = ChineseScriptStore.shared.isTraditional

    fun install(context: Context, preferences: AppPreferences = AppPreferences.shared) {
        val application = context.applicationContext
        converter = TraditionalChineseConverter(AssetChineseDictionarySource(application.assets))
        val locales = application.resources.configuration.locales
        // All configured locale tags are kept in order, because the first Chinese tag decides the
        // system default.
        val languages = (0 until locales.size()).map { locales[it].toLanguageTag() }
        // An empty country becomes null, so the region fallback resolves to Simplified.
        val regionCode = Locale.getDefault().country.ifEmpty { null }
        ChineseScriptStore.shared = ChineseScriptStore(
            preferences = preferences,
            systemPrefersTraditional = ChineseScriptStore.resolveSystemPrefersTraditional(languages, regionCode),
            onTraditionalSelected = ::preloadAsync,
        )
        // The store only calls back on a later `select`, so a policy that is already Traditional
        // at startup has to be preloaded here.
        preloadIfNeeded()
    }

    fun display(text: String): String =
        if (ChineseScriptStore.shared.isTraditional) converter.convert(text) else text

    fun display(text: AnnotatedString): AnnotatedString {
        if (!ChineseScriptStore.shared.isTraditional) return text
        val converted = converter.convert(text.text)
        // Spans can only be kept when the converted text has the same length.
        return if (converted != text.text && converted.length == text.text.length) {
            AnnotatedString(converted, text.spanStyles, text.paragraphStyles)
        } else {
            // Unchanged text is returned as is. When the converted length differs, the original
            // unconverted text is returned so its spans stay valid.
            text
        }
    }

    fun registerProtectedNames(
        names: List<String?>,
        source: String = "profile",
        replace: Boolean = true,
    ) {
        // Names with fewer than two graphemes after trimming are skipped. Each kept name,
        // untrimmed, maps to its own code point count; a three-character name maps to 3.
        val protectedNames = names.asSequence()
            .filterNotNull()
            .filter { it.trim().graphemeCount() >= 2 }
            .associateWith { it.codePointCount(0, it.length) }
        converter.setProtected(protectedNames, source, replace)
    }

    /** Protect `{surname}家/家的/姓`, never the bare Han syllable. */
    fun registerSurnames(
        surnames: List<String?>,
        source: String,
        replace: Boolean = false,
    ) {
        val protectedNames = HashMap<String, Int>()
        surnames.asSequence()
            .filterNotNull()
            .map { it.trim() }
            .filter(String::isNotEmpty)
            .forEach { surname ->
                val length = surname.codePointCount(0, surname.length)
                // For the surname 王 this adds 王家的, 王家 and 王姓, each mapped to 1, the surname's code
                // point length.
                listOf("家的", "家", "姓").forEach { suffix ->
                    protectedNames[surname + suffix] = length
                }
            }
        converter.setProtected(protectedNames, source, replace)
    }

    /** Protects full names starting with [surname], keyed to the surname's code point length. */
    fun registerFullNames(
        names: List<String?>,
        surname: String?,
        source: String,
        replace: Boolean = false,
    ) {
        // A null or blank surname registers nothing and leaves the converter untouched.
        val prefix = surname?.trim()?.takeIf(String::isNotEmpty) ?: return
        val surnameLength = prefix.codePointCount(0, prefix.length)
        // Only names that start with the surname and are longer than it are kept, each mapped to
        // the surname length. With surname 陳, the name 陳大文 maps to 1, and 陳 alone is dropped.
        val protectedNames = names.asSequence()
            .filterNotNull()
            .filter { name ->
                name.startsWith(prefix) && name.codePointCount(0, name.length) > surnameLength
            }
            .associateWith { surnameLength }
        converter.setProtected(protectedNames, source, replace)
    }

    fun preloadIfNeeded() {
        if (ChineseScriptStore.shared.isTraditional) preloadAsync()
    }

    private fun preloadAsync() {
        // The converter is captured at call time, so the thread preloads this instance even if
        // `install` later replaces the field.
        val activeConverter = converter
        thread(name = "chinese-script-preload", isDaemon = true) {
            activeConverter.preload()
        }
    }
}
