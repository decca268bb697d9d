/*
 * Holds the app's named text styles, grouped by screen area. Each is built once through sansStyle
 * with a point size and sometimes a weight, and only capsule goes through serifStyle. The values
 * are fixed when the object initialises, so every screen shares the same instances.
 */
package com.belnorel.app.design

import androidx.compose.ui.text.font.FontWeight

object AppTypography {
    // ---- Chrome / navigation ----
    val toast = sansStyle(13f, FontWeight.SemiBold)
    /**
     * Sizes are passed as Float, so fractional steps such as 11.5 and 12.5 fall between the whole
     * sizes.
     */
    val pageTitle = sansStyle(26f)
    val pageMeta = sansStyle(12f)
    val pageMetaEmphasis = sansStyle(12f, FontWeight.Medium)
    val pageIcon = sansStyle(11f)
    val pageActionIcon = sansStyle(18f)
    val shortcutLabel = sansStyle(11.5f, FontWeight.Medium)

    // ---- Module headers ----
    val moduleEyebrow = sansStyle(12f, FontWeight.Medium)
    val moduleEyebrowSub = sansStyle(12f)
    val sectionTitle = sansStyle(20f, FontWeight.Medium)
    val sectionSubtitle = sansStyle(12f)
    val leadTitle = sansStyle(17f, FontWeight.Medium)

    // ---- Content rows / tags / notes ----
    val contentTitle = sansStyle(15.5f, FontWeight.Medium)
    val contentBody = sansStyle(12.5f)
    val contentMeta = sansStyle(12f)
    val contentAction = sansStyle(12f)
    val contentIndex = sansStyle(16f)
    val chipLabel = sansStyle(14f)
    val noteTitle = sansStyle(14f, FontWeight.Medium)
    val noteBody = sansStyle(14f)

    // ---- Hero ----
    val heroAvatar = sansStyle(24f, FontWeight.SemiBold)
    val heroCoverTitle = sansStyle(20f, FontWeight.SemiBold)
    val heroCoverBody = sansStyle(12.5f, FontWeight.Medium)
    val heroTitle = sansStyle(16f, FontWeight.SemiBold)
    val heroSectionTitle = sansStyle(14f, FontWeight.SemiBold)
    val heroText = sansStyle(12f, FontWeight.Medium)
    val heroTextEmphasis = sansStyle(12f, FontWeight.SemiBold)
    val heroCaption = sansStyle(11.5f, FontWeight.Medium)
    val heroMicro = sansStyle(10.5f, FontWeight.SemiBold)
    val heroTiny = sansStyle(9f, FontWeight.Medium)
    val heroScore = sansStyle(22f, FontWeight.SemiBold)

    // ---- Drawer ----
    val drawerTitle = sansStyle(20f, FontWeight.SemiBold)
    val drawerHeading = sansStyle(18f, FontWeight.SemiBold)
    val drawerSubheading = sansStyle(16f, FontWeight.SemiBold)
    val drawerBody = sansStyle(12.5f)
    val drawerMeta = sansStyle(11.5f, FontWeight.Medium)
    val drawerTiny = sansStyle(10.5f, FontWeight.SemiBold)
    val drawerFootnote = sansStyle(11f, FontWeight.Medium)

    /**
     * This is the only style built with serifStyle rather than sansStyle.
     */
    val capsule = serifStyle(14f, true)
}
