package com.belnorel.app.feature.tools.poetry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.season.support.BiographyChip
import com.belnorel.app.feature.season.support.BiographyChipStyle
import com.belnorel.app.feature.season.support.BiographyFlow
import kotlinx.coroutines.launch

// A titled group of poetry pools drawn as chips, with a tap target per pool.
@Composable
private fun PoolGroup(
    title: String,
    pools: List<PoetryPool>,
    ctx: PaperContext,
    onClosePools: () -> Unit,
) {
    val library = ctx.library
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            title,
            style = TodayType.serif(12f).copy(letterSpacing = 1.sp),
            color = BiographyStyle.ink2,
        )
        BiographyFlow(spacing = 8.dp, lineSpacing = 8.dp) {
            pools.forEach { pool ->
                val current = pool == library.pool
                Box(
                    modifier = Modifier
                        .plainClickable {
                            // Logged on every tap, including a tap on the current pool.
                            Analytics.click("pool_group_gloss")
                            // The gloss is dismissed on every tap, before any pool change starts.
                            ctx.onDismissGloss()
                            ctx.scope.launch {
                                // Checked again inside the coroutine, so a tap on the pool already
                                // being read never closes the pools or calls setPool.
                                if (library.pool != pool) {
                                    // Pools are closed before the switch, and only when the pool
                                    // actually changes.
                                    onClosePools()
                                    library.setPool(pool)
                                }
                            }
                        }
                        .padding(vertical = 4.dp)
                        .semantics {
                            // The suffix is added only for the current pool, so screen readers
                            // announce which group is being read.
                            contentDescription = ChineseScript.display(
                                "${pool.title}${if (current) "，正在读这一组" else ""}",
                            )
                            this.selected = current
                            this.role = Role.Button
                        },
                    contentAlignment = Alignment.TopStart,
                ) {
                    BiographyChip(
                        pool.title,
                        when {
                            current -> BiographyChipStyle.Accent
                            else -> BiographyChipStyle.Plain
                        },
                    )
                }
            }
        }
    }
}
