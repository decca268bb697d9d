/*
 * Defines the three pose states as a closed enum set.
 */
package com.belnorel.app.feature.tools.naming

enum class NamingDeerPose { Hidden, Standing, Lying }
