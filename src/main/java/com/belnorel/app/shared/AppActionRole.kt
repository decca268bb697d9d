/*
 * Marks whether an action item is ordinary or destructive.
 */
package com.belnorel.app.shared

enum class AppActionRole { Normal, Destructive }
