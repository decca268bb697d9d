package com.belnorel.app.feature.today.biography

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.today.BiographyChapter
import com.belnorel.app.feature.today.model.swiftCount
import com.belnorel.app.feature.today.support.TodayCal
import java.time.Instant
import java.util.concurrent.CancellationException

/**
 * نموذجُ بطاقةِ السيرة في «اليوم»: يحمّلُ الوثيقةَ والكتابَ من المصدر المحقون، ويختارُ جملةَ اليوم منهما.
 */
class TodayBiographyCardModel(
    private val source: TodayBiographySource = TodayBiographyPorts.source,
) {
    /** الوثيقةُ المعروضةُ في البطاقة. */
    var draft: TodayBiographyDraft? by mutableStateOf(null)
        private set

    /** الكتابُ البيوغرافيّ. */
    var book: TodayBiographyBook? by mutableStateOf(null)
        private set

    /** تعذّرَ الحصولُ على الوثيقة (بلا مدخلاتٍ كافية أو فشلُ المصدر). */
    var failed: Boolean by mutableStateOf(false)
        private set

    private var boundKey: String = ""

    /** يقرأ المخزَّنَ أوّلاً، ثم يطلبُ من المصدر ما ينقص. */
    suspend fun load(profile: HomeProfile, session: UserSession?) {
        val key = source.cacheKey(profile)
        if (key != boundKey) {
            boundKey = key
            draft = null
            book = null
            failed = false
        }

        // من المخزَّن إن توفّر (غيابٌ = تجاوز، لا خطأ).
        if (draft == null) draft = source.cachedDraft(profile)
        if (book == null) book = source.cachedBook(profile)

        val canNetwork = !profile.apiBirthTime.isNullOrEmpty() &&
            session != null && !session.isLocalPreview

        // من المصدر عند غياب الوثيقة.
        if (draft == null) {
            if (canNetwork && session != null) {
                try {
                    draft = source.draft(profile, session)
                    failed = false
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    failed = true
                }
            } else if (session != null) {
                // بلا وقتِ ميلاد أو في المعاينة المحلّيّة.
                failed = true
            }
        }

        if (draft == null) return
        if (!canNetwork || session == null) return

        try {
            book = source.book(profile, session)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // تبقى الجُمَلُ من الوثيقة وما في المخزَّن.
        }
    }

    /** جملةُ اليوم: تدورُ على الجُمَل بحسب رقمِ اليوم؛ null حينَ لا وثيقةَ أو لا جُمَل. */
    fun hook(date: Instant): TodayBiographyHook? {
        val d = draft ?: return null
        val list = hooks(d, book)
        if (list.isEmpty()) return null
        return list[TodayCal.dayOfEra(date) % list.size]
    }

    companion object {
        // ────────────── منطقُ الجُمَل ──────────────

        /** يبني جُمَلَ البطاقة بالترتيب: الدرس، الأطروحة، الإقرارات (ثلاثةٌ بحدٍّ أقصى)، الناس، الميلاد،
         * الظلّ، موضوعُ الرحلة. كلُّ جملةٍ تُقصَّرُ عبر fit بحسب وسمِها. */
        fun hooks(draft: TodayBiographyDraft, book: TodayBiographyBook?): List<TodayBiographyHook> {
            val list = ArrayList<TodayBiographyHook>()

            fun hook(label: String, text: String, chapter: BiographyChapter?): TodayBiographyHook =
                TodayBiographyHook(label, fit(text, label), chapter)

            // 1) سطرُ الدرس — بلا فصل.
            clean(book?.lessonLine)?.let { line ->
                list.add(hook("", line.replace("", ""), null))
            }

            // 2) أطروحةُ الشخصيّة.
            clean(book?.thesisFigure)?.let { raw ->
                val textHero = if (raw.startsWith("")) raw.substring(1) else raw
                list.add(hook("", textHero, BiographyChapter.figure))
            }

            // 3) إقراراتُ الكتاب (أوّلُ ثلاثة).
            book?.claims.orEmpty().take(3).forEach { claim ->
                clean(claim)?.let { list.add(hook("", it, BiographyChapter.figure)) }
            }

            // 4) فصلُ الناس.
            clean(book?.peopleHero)?.let {
                list.add(hook("", it, BiographyChapter.people))
            }

            // 5) سطرُ الميلاد من الوثيقة.
            list.add(hook("", birthLine(draft.birth), BiographyChapter.day))

            // 6) أوّلُ الظلال.
            clean(book?.shadow?.firstOrNull())?.let {
                list.add(hook("", it, BiographyChapter.figure))
            }

            // 7) موضوعُ الرحلة.
            clean(book?.journeyTheme)?.let {
                list.add(hook("", it, BiographyChapter.stage))
            }

            return list
        }

        // يقصُّ الفراغ، ويعيدُ null للنصِّ الفارغ.
        private fun clean(text: String?): String? {
            val c = text?.trim() ?: return null
            return c.ifEmpty { null }
        }

        /** سطرُ الميلاد: اسمُ الفصل مع عددِ الأيّام بعدَه، أو التاريخ، ثمّ ضوءُ الساعة إن وُجد. */
        private fun birthLine(b: TodayBiographyDraft.Birth): String {
            val head = b.termName?.takeIf { it.isNotEmpty() }?.let { t ->
                b.daysAfterTerm?.let { "$t$it" } ?: t
            } ?: b.dateText
            val hourLight = b.hourLight
            return (if (!hourLight.isNullOrEmpty()) listOf(head, hourLight) else listOf(head))
                .joinToString("")
        }

        /** يقصّرُ النصَّ المجزّأ ليتّسعَ في سطرِ البطاقة؛ الحدُّ ينقصُ بطولِ الوسم ولا يقلُّ عن 8. */
        internal fun fit(text: String, label: String): String {
            val budget = maxOf(8, 20 - label.swiftCount())
            val parts = text.split(*charArrayOf()).filter { it.isNotEmpty() }
            if (parts.size > 1) {
                var spread = ""
                for (p in parts) {
                    val candidate = if (spread.isEmpty()) p else "$spread$p"
                    if (candidate.swiftCount() > budget && spread.isNotEmpty()) break
                    spread = if (spread.isEmpty()) p else candidate
                }
                return if (spread == text) text else "$spread"
            }
            return text
        }

        /**
         * يهيّئُ الوثيقةَ مسبقاً (من المخزَّن، وإلّا من المصدر)، ثم يطلبُ من المصدر التحميلَ المسبق.
         */
        suspend fun warmUp(profile: HomeProfile, session: UserSession?) {
            val source = TodayBiographyPorts.source
            val canNetwork = !profile.apiBirthTime.isNullOrEmpty() &&
                session != null && !session.isLocalPreview
            var draft = source.cachedDraft(profile)
            if (draft == null && canNetwork && session != null) {
                try {
                    draft = source.draft(profile, session)
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Throwable) {
                    draft = null
                }
            }
            if (draft == null) return
            if (canNetwork && session != null) source.preload(profile, session)
        }
    }
}
