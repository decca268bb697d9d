package com.belnorel.app.feature.profile.createprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.shared.SFSymbolIcon

@Composable
private fun DataUsageNote(tone: TodayTone) {
    Row(
        modifier = Modifier.padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A fixed 16dp slot keeps the text column at the same offset whatever width the 12dp glyph
        // renders at.
        Box(Modifier.size(16.dp), contentAlignment = Alignment.Center) {
            SFSymbolIcon(
                name = "info.circle",
                fontSize = 12.dp,
                color = tone.ink3,
                fontWeight = FontWeight.Normal,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // One shared style keeps both lines identical.
            val s = TodayType.sans(11f).copy(letterSpacing = 0.6.sp)
            // Languages: privacy wording.
            Text("出生资料会用于今日心情及文化资料页；", color = tone.ink3, style = s)
            Text("出生地点仅用于时间换算和档案整理。", color = tone.ink3, style = s)
        }
    }
}

/** Clears focus (hiding the keyboard) when the user drags vertically. */
private fun Modifier.dismissKeyboardOnDrag(focus: FocusManager): Modifier =
    nestedScroll(
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Only direct user drags with vertical movement clear focus; flings and
                // programmatic scrolls do not, and purely horizontal drags are ignored.
                if (source == NestedScrollSource.UserInput && available.y != 0f) {
                    focus.clearFocus()
                }
                // Returning Offset.Zero consumes none of the scroll, so the content still scrolls
                // normally while focus is cleared.
                return Offset.Zero
            }
        },
    )
