/*
 * Three poses for the deer: hidden, standing or lying down.
 */
package com.belnorel.app.feature.biography.ink

enum class BiographyDeerPose { Hidden, Standing, Lying }
