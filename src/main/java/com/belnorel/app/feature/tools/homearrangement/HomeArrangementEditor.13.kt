package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnorel.app.design.AppTypography
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.feature.mindtrace.ui.MtText

/**
 * Only draws the message. Showing and dismissing it are left to the caller.
 */
@Composable
fun HomeArrangementToast(
    message: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier applies first, then a 20dp horizontal margin keeps the capsule off the
    // edges.
    Box(
        modifier = modifier.padding(horizontal = 20.dp),
    ) {
        // Background comes before padding, so the 80% black capsule covers the text plus its
        // 16dp/10dp inset. Swapping them would put the text flush against the capsule edge.
        Box(
            modifier =
                Modifier
                    .background(
                        color = Color.Black.copy(alpha = 0.8f),
                        shape = ContinuousCapsuleShape(40.dp),
                    ).padding(
                        horizontal = 16.dp,
                        vertical = 10.dp,
                    ),
        ) {
            MtText(
                text = message,
                role = AppTypography.toast,
                color = Color.White,
                textAlign = TextAlign.Center,
            )
        }
    }
}
