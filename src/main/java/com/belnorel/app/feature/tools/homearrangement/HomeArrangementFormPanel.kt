package com.belnorel.app.feature.tools.homearrangement

/** The picker panel the archive editor has open: residence type, city, or a layout item's kind or sector. */
sealed class HomeArrangementFormPanel {
    data object ResidenceType : HomeArrangementFormPanel()
    data object Location : HomeArrangementFormPanel()
    data class LayoutKind(val id: String) : HomeArrangementFormPanel()
    data class LayoutSector(val id: String) : HomeArrangementFormPanel()
}
