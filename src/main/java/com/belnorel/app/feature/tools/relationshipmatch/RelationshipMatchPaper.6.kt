package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.season.support.ShrinkText

// Section heading: optional object seal, the title, a hairline filling the rest, optional trailing content.
@Composable
private fun SectionTitle(
    env: PairPaperEnv,
    title: String,
    focus: RelationshipPairFocus? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (focus != null) {
            ObjectSeal(env, focus)
        }
        ShrinkText(
            title,
            TodayType.serif(15f, true),
            BiographyStyle.ink,
            Modifier.semantics { heading() },
            0.85f,
        )
        // With weight 1f, the hairline takes all width left after the title and seal, which pushes
        // trailing content to the row's end.
        Box(
            Modifier
                .weight(1f)
                .height(0.6.dp)
                .background(BiographyStyle.hair),
        )
        if (trailing != null) {
            trailing()
        }
    }
}

// Tappable seal that asks the environment to show the focused object in the picture.
@Composable
private fun ObjectSeal(env: PairPaperEnv, focus: RelationshipPairFocus) {
    Box(
        Modifier
            .pressable {
                // The click is recorded before env.onShowInPicture runs.
                Analytics.click("object_seal_show_in_picture")
                env.onShowInPicture(focus)
            }
            .semantics {
                // The spoken label puts 画里的 before the focus title, and the whole string goes
                // through ChineseScript.display.
                contentDescription = ChineseScript.display("画里的" + focus.title)
                // The role is set so screen readers announce the seal as a button.
                role = Role.Button
            },
    ) {
        RelationshipObjectSeal(focus)
    }
}

@Composable
private fun SealSlot(env: PairPaperEnv, focus: RelationshipPairFocus?) {
    // The fixed 24×22 box keeps its size even when focus is null, so rows with and without a seal
    // keep the same width and alignment.
    Box(
        Modifier
            .size(24.dp, 22.dp),
        contentAlignment = Alignment.Center,
    ) {
        val f = focus
        if (f != null) {
            ObjectSeal(env, f)
        }
    }
}
