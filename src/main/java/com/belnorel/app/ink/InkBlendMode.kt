/*
 * Names the two blend modes an ink drawing can be given.
 */
package com.belnorel.app.ink

enum class InkBlendMode { Normal, DestinationOut }
