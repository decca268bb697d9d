/*
 * Renders the profile hub's settings sidebar in one of two modes, chosen by whether
 * `informationTopic` is set. With no topic it shows an account card, one row per information
 * topic, and either the sign-out and delete rows or a single continue row. With a topic it shows
 * only that topic's sections behind a back row. The sidebar keeps no selection state of its own:
 * each row hands the user's choice to a callback, and the parent decides what to pass back in.
 */
package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.shared.SFSymbolIcon

/**
 * Settings sidebar of the profile hub: account status, the three information topics, sign out and
 * account deletion. With a topic open, its sections replace the list until it is closed.
 */
@Composable
fun ProfileHubSettingsSidebar(
    chromeTint: Color,
    chromeTextColor: Color,
    informationTopic: ProfileHubInformationTopic?,
    onVisitTopic: (ProfileHubInformationTopic) -> Unit,
    onCloseTopic: () -> Unit,
    onRequestSignOut: () -> Unit,
    onRequestDeleteAccount: () -> Unit,
    onContinueToSignIn: () -> Unit,
) {
    // The session's flows are collected as Compose state, so any change to the signed-in user or
    // to the post-deletion flag recomposes the sidebar.
    val session = LocalAppSession.current
    val userSession by session.userSession.collectAsState()
    val awaitingContinuation by session.isAwaitingContinuationAfterAccountDeletion.collectAsState()
    // Safe insets are added to the column's own top and bottom padding, so the first and last rows
    // clear the system bars even when scrolled to an end.
    val safe = LocalAppSafeInsets.current
    Column(
        Modifier
            .fillMaxSize()
            .background(BiographyStyle.paper)
            .verticalScroll(rememberScrollState())
            .padding(top = safe.top + 18.dp, bottom = safe.bottom + 24.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Topic mode shows a back row, the topic title, then each section as a bold title over its
        // body text, in list order.
        val topic = informationTopic
        if (topic != null) {
            SidebarRow(title = "返回", symbol = "chevron.left", color = chromeTint, onClick = onCloseTopic)
            Text(topic.title, color = BiographyStyle.ink, style = TodayType.serif(19f, true), modifier = Modifier.padding(horizontal = 22.dp, vertical = 8.dp))
            topic.sections.forEach { section ->
                Column(Modifier.padding(horizontal = 22.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(section.title, color = BiographyStyle.ink, style = TodayType.serif(15f, true))
                    Text(section.body, color = BiographyStyle.ink2, style = TodayType.serif(13f))
                }
            }
            // Returning from the Column lambda ends its content early, so nothing below is
            // composed while a topic is open.
            return@Column
        }
        // The first padding sets the card's 16dp margin inside the sidebar, the tinted rounded
        // background fills what remains, and the second padding insets the text.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .background(chromeTint, androidx.compose.foundation.shape.RoundedCornerShape(14.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The three account lines step down in size and in alpha (full, 0.8, 0.72), so the
            // name reads first.
            Text(ProfileHubAccountWords.name(userSession, session.selectedProfile), color = chromeTextColor, style = TodayType.serif(18f, true))
            Text(ProfileHubAccountWords.status(userSession), color = chromeTextColor.copy(alpha = 0.8f), style = TodayType.serif(12.5f))
            Text(ProfileHubAccountWords.note(userSession), color = chromeTextColor.copy(alpha = 0.72f), style = TodayType.serif(11.5f))
        }
        // Every topic entry gets a row, in declaration order. A tap only reports the item, so the
        // topic opens only once the parent passes it back as `informationTopic`.
        ProfileHubInformationTopic.entries.forEach { item ->
            SidebarRow(title = item.title, subtitle = item.subtitle, symbol = item.symbol, color = BiographyStyle.ink) { onVisitTopic(item) }
        }
        // An empty Row 0.6dp high whose background acts as the hairline divider.
        Row(Modifier.fillMaxWidth().padding(horizontal = 22.dp).height(0.6.dp).background(BiographyStyle.hair)) {}
        // While the session awaits continuation after account deletion, the sign-out and delete
        // rows give way to a single row leading to sign-in.
        if (awaitingContinuation) {
            SidebarRow(title = "继续使用", subtitle = "重新建立本机资料", symbol = "arrow.right.circle", color = chromeTint, onClick = onContinueToSignIn)
        } else {
            SidebarRow(title = "退出登录", symbol = "rectangle.portrait.and.arrow.right", color = BiographyStyle.ink, onClick = onRequestSignOut)
            SidebarRow(title = "删除账号与数据", symbol = "trash", color = AppTheme.danger, onClick = onRequestDeleteAccount)
        }
    }
}

/**
 * Shared row layout: the whole row is pressable, and the icon and title take the same colour. The
 * optional subtitle is drawn in ink3 below the title. `onClick` is the last parameter, so callers
 * can pass it as a trailing lambda.
 */
@Composable
private fun SidebarRow(title: String, symbol: String, color: Color, subtitle: String? = null, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .pressable(onClick = onClick)
            .padding(horizontal = 22.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SFSymbolIcon(symbol, 18.dp, color)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, color = color, style = TodayType.serif(15f, true))
            subtitle?.let { Text(it, color = BiographyStyle.ink3, style = TodayType.serif(12f)) }
        }
    }
}
