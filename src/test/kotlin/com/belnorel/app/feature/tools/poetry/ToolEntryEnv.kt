package com.belnorel.app.feature.tools.poetry

import androidx.compose.ui.graphics.Color
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.shell.toolpage.ToolPageEnv

/** The env CoreToolPage hands a tool entry, with navigation that goes nowhere (tool-entry tests of poetry, match, reference). */
fun toolEnv(profile: HomeProfile) = ToolPageEnv(
    profile, SeasonViewModel(), Color.Gray, {}, {}, {}, {}, {}, {}, {}, {}, false, {}, null, null, null, null,
)
