package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.runtime.Composable

import com.belnorel.app.shell.toolpage.ToolPageEnv

/** 住宅安排工具页入口。 */
@Composable
fun HomeArrangementToolEntry(env: ToolPageEnv) {
    // Compose 是声明式 UI：这一行就是“展示工具页”的全部 —— 框架收到后自己渲染。
    HomeArrangementPage(onDismiss = env.onDismiss)
}
