package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.shared.SFSymbolIcon

// Small pill button that logs a click and opens the swap sheet.
@Composable
private fun SwapChip(copy: TodayCopy, onClick: () -> Unit) {
    // Order matters: the click area and background cover the full 34dp pill, and padding comes
    // after background and border so it sits inside the outline. The click is logged before
    // onClick runs.
    Row(
        Modifier
            .height(34.dp)
            .pressable { Analytics.click("swap_chip_open_swap_sheet"); onClick() }
            .background(BiographyStyle.paper.copy(alpha = 0.95f), CircleShape)
            .border(0.8.dp, BiographyStyle.hair, CircleShape)
            .padding(horizontal = 12.dp)
            .semantics {
                // This label is fixed text rather than copy.t, so changing swapTitle does not
                // change what screen readers announce.
                contentDescription = ChineseScript.display("换一换：换画左画右的人、左右对调、选关系")
                // A Row is not a button, so the role is set here.
                role = Role.Button
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SFSymbolIcon("arrow.left.arrow.right", size = 10.dp, tint = BiographyStyle.ink, weight = FontWeight.Bold)
        Text(copy.t("swapTitle", "换一换"), style = TodayType.serif(12.5f, true), color = BiographyStyle.ink)
    }
}
