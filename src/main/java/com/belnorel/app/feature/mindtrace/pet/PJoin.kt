/*
 * Two stroke corner styles: sharp miter joins or rounded ones.
 */
package com.belnorel.app.feature.mindtrace.pet

enum class PJoin { miter, round }
