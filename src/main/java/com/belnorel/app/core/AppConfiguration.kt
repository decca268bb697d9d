package com.belnorel.app.core

object AppConfiguration {

    /**
     * No trailing slash; every path in APIEndpoint begins with one. The system property
     * `lingqi.apiRoot` replaces it (tests and local runs point the app at a stand-in server).
     * AppNetworkClient and AnalyticsHTTPUploader both default to this value.
     */
    val apiRoot: String
        get() = System.getProperty("lingqi.apiRoot")?.trimEnd('/')?.takeIf { it.isNotEmpty() } ?: DEFAULT_API_ROOT

    private const val DEFAULT_API_ROOT = "https://www.app.example/api"
}
