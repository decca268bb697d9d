package com.belnorel.app.core

object AppConfiguration {

    /**
     * No trailing slash; every path in APIEndpoint begins with one.
     */
    const val apiRoot: String = "https://www.app.example/api"
}
