package com.belnorel.app.feature.profile.createprofile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.today.model.TodayTone

@Composable
private fun PageHeadline(tone: TodayTone) {
    // Merging the descendants makes screen readers treat the headline and subtitle as one heading
    // node, reached by heading navigation.
    Column(
        modifier = Modifier
            .padding(top = 10.dp)
            .semantics(mergeDescendants = true) { heading() },
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(color = tone.ink)) { append("留下生辰，") }
                // Only this phrase takes the accent. The comma before it and the full stop after
                // it stay in ink.
                withStyle(SpanStyle(color = tone.accent)) { append("认识今天的你") }
                withStyle(SpanStyle(color = tone.ink)) { append("。") }
            },
            maxLines = 2,
            style = TodayType.serif(26f).copy(letterSpacing = (1.5f).sp).withLineSpacing(6f),
        )
        Text(
            text = "为自己或家人补充一份人物资料",
            color = tone.ink2,
            style = TodayType.sans(12f).copy(letterSpacing = (1.2f).sp),
        )
    }
}

@Composable
private fun SectionHeading(text: String, trailing: String, tone: TodayTone) {
    // The whole row is announced as one heading.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { heading() },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No wrapping keeps each label on one line at its natural width, so the rule, not the
        // text, gives way.
        Text(
            text = text,
            color = tone.ink3,
            softWrap = false,
            maxLines = 1,
            style = TodayType.sans(11f).copy(letterSpacing = (4f).sp),
        )
        // Weight 1 gives the hairline all the width the two labels leave, so the rule stretches
        // between them and shrinks as they grow.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(0.5.dp)
                .background(tone.hair),
        )
        Text(
            text = trailing,
            color = tone.ink3,
            softWrap = false,
            maxLines = 1,
            style = TodayType.sans(11f).copy(letterSpacing = (1f).sp),
        )
    }
}

@Composable
private fun FieldTitle(text: String, tone: TodayTone) {
    Text(
        text = text,
        color = tone.ink2,
        style = TodayType.sans(11f).copy(letterSpacing = (1f).sp),
    )
}
