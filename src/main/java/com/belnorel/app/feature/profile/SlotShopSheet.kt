/*
 * Shows a modal that tells the user the family roster is full and offers to add
 * `FamilySlotStore.slotsPerPurchase` more members. Pressing the button starts a coroutine that
 * awaits `purchase()`. A positive slot count goes to `onGranted`; zero keeps the modal open with a
 * notice. Closing the modal clears that notice, and visibility itself stays with the caller.
 */
package com.belnorel.app.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.shared.AppModal
import kotlinx.coroutines.launch

/** Offers more family slots once the roster has reached [currentSlots]; 「兑换」 grants them when paid. */
@Composable
fun SlotShopSheet(
    visible: Boolean,
    currentSlots: Int,
    onGranted: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // `purchase()` is suspending, so the click launches it in a scope tied to this composition.
    val scope = rememberCoroutineScope()
    var notice by remember { mutableStateOf<String?>(null) }
    // On dismissal the notice is cleared before `onDismiss`, so a reopened sheet does not show a
    // stale failure.
    AppModal(isPresented = visible, onPresentedChange = { if (!it) { notice = null; onDismiss() } }) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 22.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("家里的人已满 $currentSlots 位", color = BiographyStyle.ink, style = TodayType.serif(17f, true))
            Text("兑换后可再加 ${FamilySlotStore.slotsPerPurchase} 位家人。", color = BiographyStyle.ink2, style = TodayType.serif(13f))
            notice?.let { Text(it, color = BiographyStyle.vermilion, style = TodayType.serif(12.5f)) }
            BiographySealButton(title = "兑换", symbol = "plus", onClick = {
                scope.launch {
                    val gained = FamilySlotStore.purchase()
                    // When `paid` is set, `gained` is 3 and goes to `onGranted`. When it is 0,
                    // only the notice changes, and the sheet stays visible.
                    if (gained > 0) onGranted(gained) else notice = "未完成兑换，入口位没有变化。"
                }
            })
        }
    }
}
