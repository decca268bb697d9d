/*
 * Collects the server's relative request paths, grouped into nested singleton objects per feature.
 * Fixed paths are compile-time constants, and paths that carry an identifier are functions that
 * build a new string on each call. Every path begins with a slash. Ask and PodcastLibrary pass
 * identifiers through UrlEncoding.encodePathSegment before inserting them, while Task and Yangzhai
 * insert identifiers verbatim.
 */
package com.belnorel.app.core

import com.belnorel.app.core.network.UrlEncoding

object APIEndpoint {
    object User {
        const val anonymousLogin = "/user/anonymous/login"

        const val appleLogin = "/user/apple/login"

        const val account = "/user/account"

        const val mergeAnonymous = "/user/account/merge-anonymous"
    }

    object Ask {
        const val allCards = "/ask/cards/all"
        const val feed = "/ask/cards/feed"
        /**
         * The card id is passed through the private urlEscaped helper before it is placed after
         * /ask/cards/.
         */
        fun cardDetail(cardID: String) = "/ask/cards/${cardID.urlEscaped()}"
        const val consent = "/ask/consent"
        const val chatStream = "/ask/chat/stream"
        const val conversations = "/ask/conversations"
        fun conversation(id: String) = "/ask/conversations/${id.urlEscaped()}"
        /**
         * Same escaping step; the escaped message id sits between /ask/messages/ and /feedback.
         */
        fun feedback(messageID: String) = "/ask/messages/${messageID.urlEscaped()}/feedback"
        const val quota = "/ask/quota"

        /**
         * Private to Ask, so no other group can call it; PodcastLibrary.like calls
         * UrlEncoding.encodePathSegment directly instead.
         */
        private fun String.urlEscaped(): String = UrlEncoding.encodePathSegment(this)
    }

    object Task {
        const val submit = "/tasks"
        const val active = "/tasks/active"
        /**
         * The task id is interpolated as given, e.g. detail("t1") yields /tasks/t1 and
         * cancel("t1") yields /tasks/t1/cancel.
         */
        fun detail(taskId: String) = "/tasks/$taskId"
        fun cancel(taskId: String) = "/tasks/$taskId/cancel"
    }

    object Fortune {
        const val overview = "/fortune/overview"
        const val day = "/fortune/day"
        const val demo = "/fortune/demo"
        const val dayMoods = "/fortune/day/moods"
    }

    object Tracking {
        const val eventsBatch = "/tracking/events/batch"
    }

    /**
     * The two prompt version constants below are version strings with no leading slash, unlike the
     * predict, chart, enBal and geJu paths that follow.
     */
    object MingLi {
        // 基础命书提示词版本
        const val profileArchivePromptVersion = "1.1.2"

        // 特色命书提示词版本
        const val profileArchiveFeaturePromptVersion = "1.1.8"
        const val predict = "/mingli/predict"
        const val chart = "/mingli/chart"
        const val enBal = "/mingli/enbal"
        const val geJu = "/mingli/geju"
    }

    object Yangzhai {
        const val planIntakes = "/yangzhai/houses/plan-intakes"
        const val houses = "/yangzhai/houses"

        /**
         * Every house-scoped path nests under /yangzhai/houses/ followed by the house id, inserted
         * without escaping.
         */
        fun house(id: String) = "/yangzhai/houses/$id"
        fun reference(id: String) = "/yangzhai/houses/$id/reference"
        fun planUploads(houseId: String) = "/yangzhai/houses/$houseId/plan-uploads"
        fun planRecognitions(houseId: String) = "/yangzhai/houses/$houseId/plan-recognitions"
        /**
         * For example planRecognition("h1", "t9") builds /yangzhai/houses/h1/plan-recognitions/t9.
         */
        fun planRecognition(houseId: String, taskId: String) = "/yangzhai/houses/$houseId/plan-recognitions/$taskId"
        fun planDraft(houseId: String, draftId: String) = "/yangzhai/houses/$houseId/plan-drafts/$draftId"
        fun confirmPlanDraft(houseId: String, draftId: String) = "/yangzhai/houses/$houseId/plan-drafts/$draftId/confirm"
        fun currentPlan(houseId: String) = "/yangzhai/houses/$houseId/plans/current"
        fun reopenCurrentPlan(houseId: String) = "/yangzhai/houses/$houseId/plans/current/reopen"
        fun planSourceImage(houseId: String, uploadId: String) = "/yangzhai/houses/$houseId/plan-uploads/$uploadId/source-image"
        fun planBodyImage(houseId: String, uploadId: String) = "/yangzhai/houses/$houseId/plan-uploads/$uploadId/body-image"
        /**
         * planVersion is an Int rendered in decimal, so deletePlanSourceImage("h1", 3) yields
         * /yangzhai/houses/h1/plans/3/source-image; it is keyed by plan version, unlike the
         * upload-keyed image paths above.
         */
        fun deletePlanSourceImage(houseId: String, planVersion: Int) = "/yangzhai/houses/$houseId/plans/$planVersion/source-image"
    }

    object Huangli {
        const val day = "/huangli/day"
        const val month = "/huangli/month"
        const val auspiciousDates = "/huangli/auspicious-dates"
        const val favorites = "/huangli/favorites"
        const val history = "/huangli/history"
    }

    object Naming {
        const val compose = "/naming/compose"
        const val unlockFreePreview = "/naming/unlock-free-preview"
        const val fromBirthTime = "/naming/from-birth-time"
        const val history = "/naming/history"
        const val usage = "/naming/usage"
        const val favorites = "/naming/favorites"
    }

    object Profile {
        const val base = "/profiles"
    }

    // 传记编纂
    object Biography {
        const val draft = "/biography/draft"
        const val book = "/biography/book"
        const val marks = "/biography/marks"
    }

    object Compass {
        const val reference = "/compass/reference"
    }

    object Dream {
        const val categories = "/dream/categories"
        const val analyze = "/dream/analyze"
        const val compose = "/dream/compose"
        const val entries = "/dream/entries"
        const val history = "/dream/history"
        const val favorites = "/dream/favorites"
    }

    object Note {
        const val base = "/notes"
    }

    object Wellness {
        const val base = "/wellness"
    }

    object RelationshipMatch {
        const val pair = "/relationship-match/pair"
        const val pairDemo = "/relationship-match/pair/demo"
        const val demo = "/relationship-match/demo"
        const val favorites = "/relationship-match/favorites"
        const val history = "/relationship-match/history"
    }

    object Schedule {
        const val pick = "/schedule/pick"
    }

    object PodcastLibrary {
        const val library = "/podcast/library"
        const val likes = "/podcast/likes"
        const val history = "/podcast/history"

        /**
         * Extends the likes path with the encoded episode id as one more segment.
         */
        fun like(episodeID: String) = "/podcast/likes/${UrlEncoding.encodePathSegment(episodeID)}"
    }
}
