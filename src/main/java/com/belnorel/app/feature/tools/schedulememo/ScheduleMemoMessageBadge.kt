/*
 * Shows the view model's current message as a rounded ink pill with light serif text, and draws
 * nothing while the message is null.
 */
package com.belnorel.app.feature.tools.schedulememo

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex

@Composable
internal fun AnimatedVisibilityScope.ScheduleMemoMessageBadge(vm: ScheduleMemoViewModel) {
    // Padding before the background leaves a 28 dp gap below the pill, while padding after it sets
    // the 16 by 10 dp inner spacing.
    vm.message?.also { message ->
        Text(modifier = Modifier.padding(bottom = 28.dp).background(
            color = BiographyStyle.ink.copy(alpha = 0.88F),
            shape = CircleShape
        ).padding(horizontal = 16.dp, vertical = 10.dp), text = message, color = hex("FBF8F1"), style = TodayType.serif(13.0F))
    }
}
