package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable

// A leading tab for "no kind" (null), then one tab per shelf kind, over a thin hairline.
@Composable
private fun ShelfTabs(kinds: List<ShelfKind>, selected: ShelfKind?, onSelect: (ShelfKind?) -> Unit) {
    // The hairline sits outside the scrolling row, so it spans the full width and stays put while
    // the tabs scroll.
    Box(Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(22.dp),
            verticalAlignment = Alignment.Top
        ) {
            ShelfTab("留下的", selected == null) { onSelect(null) }
            // Selection is by equality, so a null selection highlights only the leading tab. With
            // an empty list, only the leading tab shows.
            for (shelfKind in kinds) ShelfTab(shelfKind.title, selected == shelfKind) { onSelect(shelfKind) }
        }
        // Declared after the row, so it draws on top of the tabs' bottom edge.
        Box(
            Modifier.align(Alignment.BottomStart).fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair)
        )
    }
}

@Composable
private fun ShelfTab(title: String, selected: Boolean, onClick: () -> Unit) {
    // The 36dp minimum height keeps the touch target steady even if the text renders shorter.
    Box(
        Modifier.heightIn(min = 36.dp).semantics { contentDescription = ChineseScript.display(title) }.plainClickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // This inner box wraps just the text, so the underline aligns with the text's bottom
        // padding rather than the taller outer box. Hiding it with alpha instead of removing it
        // keeps every tab the same size whether selected or not.
        Box(contentAlignment = Alignment.TopStart) {
            Text(
                text = title,
                modifier = Modifier.padding(vertical = 8.dp),
                style = TodayType.serif(15.0f, selected),
                color = if (selected) BiographyStyle.ink else BiographyStyle.ink3,
                maxLines = 1,
            )
            // Underline indicator, visible only on the selected tab.
            Box(
                Modifier.align(Alignment.BottomStart).size(width = 22.dp, height = 2.dp).alpha(if (selected) 1.0f else 0.0f)
                    .background(BiographyStyle.vermilion, CircleShape)
            )
        }
    }
}
