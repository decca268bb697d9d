/*
 * Connects the profile hub's settings sidebar and shell overlay to the app session and the shell
 * controller. The sidebar takes its chrome colors from the selected profile. Its sign-out and
 * delete requests pass a lambda to closeProfileHubSettingsSidebar, and that lambda either shows a
 * message or sets a controller field. The overlay reads those fields to show a sign-out
 * confirmation and a two-step deletion dialog. It also forwards account changes and history
 * invalidations to the timeline. Deletion runs in a coroutine guarded by
 * controller.isDeletingAccount, which also stops the deletion dialog from being dismissed mid-run.
 */
package com.belnorel.app.root

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.belnorel.app.core.localAppSession
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.session.HomeTimelineNotification
import com.belnorel.app.design.AppTheme
import com.belnorel.app.feature.profile.HomeTimelineActivityViewModel
import com.belnorel.app.feature.profile.ProfileHubSettingsSidebar
import com.belnorel.app.feature.profile.deps.AppleSignInError
import com.belnorel.app.feature.profile.deps.LocalAppleSignInProvider
import com.belnorel.app.ink.HomeTab
import com.belnorel.app.shared.AppActionMenuLayer
import com.belnorel.app.shared.AppConfirmationDialog
import com.belnorel.app.shared.AppDialog
import com.belnorel.app.shell.HomeShellController
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 资料中心设置侧栏。 */
@Composable
fun RootSettingsSidebar(controller: HomeShellController) {
    val session = localAppSession.current
    val profiles by session.profiles.collectAsState()
    val selectedProfileId by session.selectedProfileId.collectAsState()
    // Keyed on both collected values, so session.selectedProfile is read again only when the
    // profile list or the selected id changes.
    val profile = remember(profiles, selectedProfileId) { session.selectedProfile }
    // Scope is tied to this composition, so a pending continueAfterAccountDeletion is cancelled if
    // the sidebar leaves it.
    val scope = rememberCoroutineScope()
    ProfileHubSettingsSidebar(
        chromeTint = session.environmentTint(profile),
        chromeTextColor = session.environmentTextColor(profile),
        informationTopic = controller.profileHubInformationTopic,
        onVisitTopic = { topic -> controller.profileHubInformationTopic = topic },
        onCloseTopic = { controller.profileHubInformationTopic = null },
        onRequestSignOut = { requestSignOut(session, controller) },
        onRequestDeleteAccount = { requestAccountDeletion(session, controller) },
        onContinueToSignIn = { scope.launch { session.continueAfterAccountDeletion() } },
    )
}

/** 先收起侧边栏，再在宿主层弹确认框。 */
private fun requestSignOut(session: AppSession, controller: HomeShellController) {
    controller.closeProfileHubSettingsSidebar {
        // The session is read inside the lambda, so the branch reflects the user at the time the
        // lambda runs, not at tap time.
        val user = session.userSession.value
        when {
            // With no user or an anonymous user only a message appears; only other users raise the
            // flag that RootShellOverlay presents.
            user == null -> controller.showProfileHubMessage("当前正在使用本机离线资料")
            user.isAnonymous -> controller.showProfileHubMessage("当前正在使用本机资料")
            else -> controller.isProfileHubSignOutConfirmationPresented = true
        }
    }
}

/** 有登录会话时转入删除确认流程，无会话或本地预览账号不可删除。 */
private fun requestAccountDeletion(session: AppSession, controller: HomeShellController) {
    controller.closeProfileHubSettingsSidebar {
        val user = session.userSession.value
        // A local preview account is treated like having no session at all.
        if (user == null || user.isLocalPreview) {
            controller.showProfileHubMessage("当前没有可删除的服务端账号")
        } else {
            // Step 1 opens the first deletion dialog in RootShellOverlay, step 2 is the final
            // confirmation, and 0 means closed.
            controller.accountDeletionConfirmationStep = 1
        }
    }
}

/** 资料页宿主层浮层：账号变化时通知时间线、历史失效通知、切换/删除账号确认、动作菜单层。 */
@Composable
fun RootShellOverlay(controller: HomeShellController, timeline: HomeTimelineActivityViewModel) {
    val session = localAppSession.current
    val scope = rememberCoroutineScope()
    val user by session.userSession.collectAsState()
    val authProvider = LocalAppleSignInProvider.current
    // 跳过首次发射，之后每次账号变化交给时间线，并附带当前是否停在资料 Tab。
    LaunchedEffect(session) {
        // The first collected value is the account already in place, so it is dropped and only
        // later changes reach the timeline; a new session restarts the effect and skips again.
        var skipInitial = true
        session.userSession.collect { current ->
            if (skipInitial) {
                skipInitial = false
                return@collect
            }
            // The flag is true only if the Profile tab is selected at the moment of the change.
            timeline.loadIfNeeded(current, controller.selectedTab == HomeTab.Profile)
        }
    }
    // 历史失效通知与当前 Tab 无关，收到即让时间线失效。
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this collector lives as long as the overlay stays composed.
        HomeTimelineNotification.invalidations.collect { timeline.invalidate() }
    }
    val current = user
    // A null user makes both flags false, so the dialog falls to the generic switch wording;
    // preview is checked before Apple in the title and message.
    val isApple = current?.isApple == true
    val isPreview = current?.isLocalPreview == true
    AppDialog(
        isPresented = controller.isProfileHubSignOutConfirmationPresented,
        onDismissRequest = { controller.isProfileHubSignOutConfirmationPresented = it },
        color = AppTheme.danger,
    ) {
        // onConfirm clears the flag before launching signOut, so the dialog closes without waiting
        // for the sign-out to finish.
        AppConfirmationDialog(
            title = when {
                isPreview -> "退出本地预览？"
                isApple -> "退出 Apple 登录？"
                else -> "切换到本机资料？"
            },
            message = when {
                isPreview -> "退出预览后会自动建立本机资料，仍可继续完整使用。"
                isApple -> "退出后回到这台手机上的本机资料。Apple 账号里的资料不会被删除，下次登录仍在。"
                else -> "这会清理当前账号的本机缓存，但不会删除云端资料；随后自动建立本机资料。"
            },
            onDismiss = { controller.isProfileHubSignOutConfirmationPresented = false },
            onConfirm = {
                controller.isProfileHubSignOutConfirmationPresented = false
                scope.launch { session.signOut() }
            },
            confirmTitle = if (isApple) "退出" else "切换",
            confirmIsDestructive = true,
        )
    }
    // Captured once per composition; the callbacks below branch on the step that is currently
    // shown.
    val deletionStep = controller.accountDeletionConfirmationStep
    // A dismiss that closes the dialog resets the step to 0 unless a deletion is running.
    AppDialog(
        isPresented = deletionStep > 0,
        onDismissRequest = { open -> if (!open && !controller.isDeletingAccount) controller.accountDeletionConfirmationStep = 0 },
        color = AppTheme.danger,
    ) {
        AppConfirmationDialog(
            title = if (deletionStep == 1) "删除账号与数据？" else "最后确认",
            message = when {
                // Four messages: step 1 for Apple, step 1 otherwise, and step 2 (the else side of
                // these checks) for Apple or otherwise.
                deletionStep == 1 && isApple ->
                    "将永久删除这个 Apple 账号的人物档案、记录、收藏与其他云端资料，且无法恢复。这台手机上的本机资料不受影响。"
                deletionStep == 1 -> "将永久删除当前账号、人物档案、记录、收藏与其他云端资料，且无法恢复。"
                isApple -> "确认后需要再用 Apple 验证一次身份，随后立即删除并回到本机资料。"
                else -> "确认后将立即删除。删除的是账号下的数据，这台手机仍使用同一个本机账号，只是资料会变为空。"
            },
            onDismiss = {
                if (!controller.isDeletingAccount) controller.accountDeletionConfirmationStep = 0
            },
            onConfirm = {
                if (deletionStep == 1) {
                    // Confirming step 1 only advances the dialog; deletion can start only from
                    // step 2.
                    controller.accountDeletionConfirmationStep = 2
                } else {
                    // Yields null when the provider is unavailable or returns no result;
                    // exceptions from authorize() propagate to performAccountDeletion.
                    val authorize: suspend () -> String? = {
                        if (!authProvider.isAvailable) null else authProvider.authorize()?.authorizationCode
                    }
                    performAccountDeletion(scope, session, controller, isApple, authorize)
                }
            },
            confirmTitle = if (deletionStep == 1) "继续" else "永久删除",
            confirmIsDestructive = true,
            isLoading = controller.isDeletingAccount,
        )
    }
    AppActionMenuLayer()
}

/**
 * 永久删除账号：Apple 账号先经 Apple 验证取得授权码（验证出错时不带授权码继续），再调用删除；
 * 期间标记删除中，防止重复提交。
 */
private fun performAccountDeletion(
    scope: CoroutineScope,
    session: AppSession,
    controller: HomeShellController,
    isAppleAccount: Boolean,
    authorize: suspend () -> String?,
) {
    // The flag is set synchronously before launch, so a second confirm tap returns here instead of
    // starting another deletion.
    if (controller.isDeletingAccount) return
    controller.isDeletingAccount = true
    scope.launch {
        try {
            val code = if (isAppleAccount) {
                try {
                    authorize()
                } catch (cancel: AppleSignInError.Canceled) {
                    controller.accountDeletionConfirmationStep = 0
                    controller.showProfileHubMessage("需要先通过 Apple 验证才能删除这个账号")
                    controller.isDeletingAccount = false
                    return@launch
                } catch (cancellation: CancellationException) {
                    // Rethrown so the generic catch below cannot swallow coroutine cancellation.
                    throw cancellation
                } catch (error: Exception) {
                    // Any other verification error still lets deletion proceed with a null code.
                    null
                }
            } else {
                null
            }
            // Non-Apple accounts always pass null here.
            session.deleteAccount(code)
            controller.accountDeletionConfirmationStep = 0
            controller.showProfileHubMessage(
                if (isAppleAccount) "Apple 账号与数据已删除，已回到本机资料" else "账号与数据已删除",
            )
        } catch (cancellation: CancellationException) {
            // Cancellation propagates before the final reset runs.
            throw cancellation
        } catch (error: Exception) {
            // On failure the dialog closes and the exception's message is shown, or a fallback if
            // it has none.
            controller.accountDeletionConfirmationStep = 0
            controller.showProfileHubMessage(error.message ?: "删除失败，请稍后重试")
        }
        // Reached after success or after a handled failure, which re-enables the dialog's dismiss
        // and confirm actions.
        controller.isDeletingAccount = false
    }
}
