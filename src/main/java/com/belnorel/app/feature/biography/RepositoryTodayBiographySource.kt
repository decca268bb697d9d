/*
 * Adapts the biography repository to the Today card source. Lookups delegate to the repository and
 * convert its drafts and books into Today card types. The cached variants return null when the
 * repository has nothing cached. Art chooses between a dawn gradient and the scene of the stored
 * draft.
 */
package com.belnorel.app.feature.biography

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.session.UserSession
import com.belnorel.app.feature.today.biography.TodayBiographyBook
import com.belnorel.app.feature.today.biography.TodayBiographyDraft
import com.belnorel.app.feature.today.biography.TodayBiographySource

/**
 * تطبيق [TodayBiographySource] فوق [BiographyRepository]: يحوّل المسودة
 * والكتاب إلى شكل بطاقة Today، ويرسم مشهد المسودة المخزّنة.
 */
internal class RepositoryTodayBiographySource(
    private val repo: BiographyRepository,
) : TodayBiographySource {

    /**
     * The key comes from the repository's companion, so both sides use one cache key scheme.
     */
    override fun cacheKey(profile: HomeProfile): String = BiographyRepository.cacheKey(profile)

    /**
     * Null when nothing is cached; the conversion runs only on a hit.
     */
    override fun cachedDraft(profile: HomeProfile): TodayBiographyDraft? =
        repo.cachedDraft(profile)?.toTodayCardDraft()

    override fun cachedBook(profile: HomeProfile): TodayBiographyBook? =
        repo.cachedBook(profile)?.toTodayCardBook()

    override suspend fun draft(profile: HomeProfile, session: UserSession): TodayBiographyDraft =
        repo.draft(profile, session).toTodayCardDraft()

    override suspend fun book(profile: HomeProfile, session: UserSession): TodayBiographyBook =
        repo.book(profile, session).toTodayCardBook()

    override fun preload(profile: HomeProfile, session: UserSession?) =
        repo.preload(profile, session)

    @Composable
    override fun Art(
        profile: HomeProfile,
        draft: TodayBiographyDraft?,
        choosingSeed: Boolean,
        modifier: Modifier,
    ) {
        // عند اختيار البذرة لا تُقرأ المسودة المخزّنة؛ وتُعاد قراءتها عند تبدّل الملف أو النسخة.
        val snapshot = if (choosingSeed) {
            null
        } else {
            val id = profile.id
            val draftVersion = draft?.version
            // Keyed on the profile id and the draft version, so a new version reruns the read
            // while a plain recomposition does not.
            remember(id, draftVersion) { repo.cachedDraft(profile) }
        }
        // A missing cached draft, or seed selection, falls back to the gradient.
        if (snapshot == null) {
            DawnGradientArt(modifier = modifier)
        } else {
            BoxWithCardScene(
                draft = snapshot,
                modifier = modifier,
            )
        }
    }
}
