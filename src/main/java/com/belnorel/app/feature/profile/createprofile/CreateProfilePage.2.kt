package com.belnorel.app.feature.profile.createprofile

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.CreateProfileRequest
import com.belnorel.app.core.session.AppSession
import java.time.LocalDateTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val MutableState<String>.name: String
    get() {
        return value
    }

private val MutableState<Int>.gender: Int
    get() {
        return value
    }

private fun MutableState<Int>.setGender(value: Int) {
    this.value = value
}

private val MutableState<ProfileRole?>.role: ProfileRole?
    get() {
        return value
    }

private val MutableState<LocalDateTime>.birthDate: LocalDateTime
    get() {
        return value
    }

private val MutableState<String>.province: String
    get() {
        return value
    }

private val MutableState<String>.city: String
    get() {
        return value
    }

private val MutableState<Boolean>.useTrueSolarTime: Boolean
    get() {
        return value
    }

private fun MutableState<Boolean>.setUseTrueSolarTime(value: Boolean) {
    this.value = value
}

private val MutableState<Boolean>.showPicker: Boolean
    get() {
        return value
    }

private fun MutableState<Boolean>.setShowPicker(value: Boolean) {
    this.value = value
}

private val MutableState<Boolean>.showDialog: Boolean
    get() {
        return value
    }

private fun MutableState<Boolean>.setShowDialog(value: Boolean) {
    this.value = value
}

private val MutableState<String>.message: String
    get() {
        return value
    }

private val MutableState<Boolean>.isCreating: Boolean
    get() {
        return value
    }

private fun MutableState<Boolean>.setIsCreating(value: Boolean) {
    this.value = value
}

private val MutableFloatState.dragOffset: Float
    get() {
        return floatValue
    }

// The true solar time is only computed and sent when it is enabled.
private fun makeRequest(birthDate: MutableState<LocalDateTime>, useTrueSolarTime: MutableState<Boolean>, province: MutableState<String>, city: MutableState<String>, name: MutableState<String>, gender: MutableState<Int>, role: MutableState<ProfileRole?>): CreateProfileRequest {
    val t = ProfileSolarTimeCalculator.formatAPITime(birthDate.value)
    val trueST = if (useTrueSolarTime.value) {
        ProfileSolarTimeCalculator.trueSolarTimeString(birthDate.value, province.value, city.value)
    } else {
        null
    }

    // The name is sent trimmed, and roleType is null when no role has been chosen.
    return CreateProfileRequest(name = name.value.trim(), gender = gender.value, birthTime = t, birthProvince = province.value, birthCity = city.value, isTrueSolarTime = useTrueSolarTime.value, originalSolarTime = trueST, roleType = role.value?.rawValue)
}

// Dismissing is ignored while a profile is being created.
private fun dismiss(isCreating: Boolean, manager: FocusManager, onDismiss: () -> Unit) {
    if (isCreating) return
    manager.clearFocus()
    onDismiss()
}

private fun submit(canSubmit: Boolean, manager: FocusManager, setIsCreating: (Boolean) -> Unit, scope: CoroutineScope, showPicker: MutableState<Boolean>, showDialog: MutableState<Boolean>, session: AppSession, onCreated: () -> Unit, birthDate: MutableState<LocalDateTime>, useTrueSolarTime: MutableState<Boolean>, province: MutableState<String>, city: MutableState<String>, name: MutableState<String>, gender: MutableState<Int>, role: MutableState<ProfileRole?>, message: MutableState<String>) {
    if (!canSubmit) return
    manager.clearFocus()
    // Any open picker or dialog is closed before the request starts.
    showPicker.setShowPicker(false)
    showDialog.setShowDialog(false)
    // Set before launching, so dismiss() is ignored until the request succeeds or fails.
    setIsCreating(true)
    scope.launch {
        try {
            // The request is built inside the try, so a failure while computing the solar time is
            // shown as a message and isCreating is reset, just like a network failure.
            val req = makeRequest(birthDate, useTrueSolarTime, province, city, name, gender, role)
            session.createProfile(req)
            // Cleared before onCreated runs, so the callback sees the page as no longer creating.
            setIsCreating(false)
            onCreated()
        } catch (e: Exception) {
            // Coroutine cancellation is rethrown rather than turned into an error message, so
            // leaving the scope does not report a failed creation.
            if (e is CancellationException) throw e
            setIsCreating(false)
            message.setMessage(AppNetworkError.profileCreationMessage(e))
        }
    }
}
