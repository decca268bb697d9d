package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.feature.profile.deps.BiographySealButton

/**
 * The pair result laid out as a biography: a demo banner when the book is the
 * example, the pair's heading, then one continuous sheet holding the frame,
 * lines, give, snags, action, today, pillars, why and family sections. The
 * demo ends with a note and a button to create a profile or add a person.
 */
@Composable
 fun PairPaper(
    env: PairPaperEnv,
    width: Float,
) {
    val book = env.book
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The banner appears only for the demo book. The heading and sheet below always appear.
        if (book.isDemo)
            Box(
                modifier = Modifier.padding(horizontal = 24.dp).padding(top = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) { DemoBanner(env) }

        // Masthead — the pair's heading, sized to the width inside the
        // 24.dp side padding.
        Box(
            modifier = Modifier.padding(horizontal = 24.dp).padding(top = 10.dp),
            contentAlignment = Alignment.TopStart,
        ) { PairHeading(env, width - 48) }

        // The record body — one continuous sheet.
        Box(
            modifier = Modifier.padding(horizontal = 14.dp).padding(top = 26.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The sheet sits inside 14.dp side padding, not the 24.dp used by the heading and
            // banner, so it reads wider than the text above it.
            PairSheet {
                // spacedBy puts gaps only between children that are emitted, so a skipped optional
                // section leaves no empty 30.dp slot.
                Column(
                    verticalArrangement = Arrangement.spacedBy(30.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The opener, when the book has a frame.
                    book.frame?.let { FrameSheet(env, it) }

                    // Line-level notes, only when there are any.
                    if (book.lines.isNotEmpty()) LinesSheet(env)

                    // The Give chapter.
                    GiveSheet(env)

                    // Where it snags, only when there are snags.
                    if (book.snags.isNotEmpty()) SnagSheet(env)

                    // The action, when there is one.
                    book.action?.let { ActionSheet(env, it) }

                    // Today's slice, when there is one.
                    book.today?.let { TodaySheet(env, it) }

                    // The four pillars.
                    PillarsSheet(env)

                    // Why it reads this way.
                    WhySheet(env)

                    // Who's near — hidden in the demo unless there are candidates.
                    if (!book.isDemo || env.candidates.isNotEmpty()) FamilySheet(env)
                }
            }
        }

        // Demo only: a note and a button to create a profile or add a person.
        if (book.isDemo) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .padding(top = 28.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Gentle {
                    // A preview profile gets the note about creating one's own record first.
                    // Otherwise the note only asks to add a person.
                    PairText(
                        content = if (env.profile.isPreview) cp(env, "sampleNote", "看完例子，建一份自己的，再加一个人，元气就把你们两个画进去。")
                            else cp(env, "singleNote", "看完例子，加一个人，元气就把你和 TA 画进去。"),
                        fontSize = 13f,
                        color = BiographyStyle.ink2,
                        lineHeight = 3f,
                    )
                }
                // The label follows the same isPreview split as the note above, so the note and
                // the button always describe the same next step.
                val cta = if (env.profile.isPreview) cp(env, "btnCreateFirst", "建一份自己的档案")
                    else cp(env, "btnCreate", "加一个人")
                // Keyed on env, so the click lambda is rebuilt only when env changes and keeps the
                // same identity across recompositions. The click is logged before onCreateProfile
                // runs.
                val openCreate = remember(env) {
                    { Analytics.click("paper_create_profile"); env.onCreateProfile() }
                }
                BiographySealButton(label = cta, glyph = "plus", onClick = openCreate)
            }
        }
    }
}
