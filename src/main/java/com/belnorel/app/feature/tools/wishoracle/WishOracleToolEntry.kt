/*
 * Hosts the wish oracle page in a tool page, passing the profile, the tint, the profile-picker
 * state and the dismissal callbacks straight through from the environment.
 */
package com.belnorel.app.feature.tools.wishoracle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key

import com.belnorel.app.shell.toolpage.ToolPageEnv

/**
 * 以 profile.id 作 key：切换档案时重置 [WishOraclePage] 内部保存的状态。
 */
@Composable
fun WishOracleToolEntry(env: ToolPageEnv) {
    // A new profile id discards the remembered state of this keyed subtree.
    key(env.profile.id) {
        WishOraclePage(
            profile = env.profile,
            environmentTint = env.environmentTint,
            isProfilePickerPresented = env.isProfilePickerPresented,
            onToggleProfilePicker = env.onToggleProfilePicker,
            onDismiss = env.onDismiss,
            onCreateProfile = env.onCreateProfile,
        )
    }
}
