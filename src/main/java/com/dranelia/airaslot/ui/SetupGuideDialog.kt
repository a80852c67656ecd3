/*
 * Walks the user through the setup steps one dialog at a time. Each step maps to a prompt and to
 * the system settings screen it needs. The confirm button opens that screen and reports the
 * following step, skipping device admin when it is already active. Dismissing the dialog or
 * tapping Later reports null, so the caller can close the guide.
 */
package com.dranelia.airaslot.ui

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.dranelia.airaslot.MyDeviceAdminReceiver
import com.dranelia.airaslot.SetupGuideStep

/**
 * The when is exhaustive over the enum without an else, so a new step will not compile until it
 * gets its text and its intent.
 */
private fun setupStepText(step: SetupGuideStep): String = when (step) {
    SetupGuideStep.Launcher -> "Choose AiraSlot as your home app."
    SetupGuideStep.Accessibility -> "Open the accessibility settings and review AiraSlot there."
    SetupGuideStep.DeviceAdmin -> "Activate AiraSlot as a device admin."
}

private fun setupStepIntent(context: Context, step: SetupGuideStep): Intent = when (step) {
    SetupGuideStep.Launcher -> Intent(Settings.ACTION_HOME_SETTINGS)
    SetupGuideStep.Accessibility -> Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
    // The extra names this app's admin receiver, which the system's activation screen needs.
    SetupGuideStep.DeviceAdmin -> Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
        .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName(context, MyDeviceAdminReceiver::class.java))
}

/** The step after [step] in the enum's order, skipping an active device admin; null after the last. */
private fun nextSetupStep(context: Context, step: SetupGuideStep): SetupGuideStep? {
    // A missing DevicePolicyManager yields null, which == true turns into false, so the admin step
    // is then not skipped.
    val adminActive = context.getSystemService(DevicePolicyManager::class.java)
        ?.isAdminActive(ComponentName(context, MyDeviceAdminReceiver::class.java)) == true
    // drop keeps only the later entries, and firstOrNull gives null past the last one. Example:
    // from Accessibility with the admin active, DeviceAdmin is filtered out and the guide ends.
    return SetupGuideStep.entries
        .drop(step.ordinal + 1)
        .firstOrNull { it != SetupGuideStep.DeviceAdmin || !adminActive }
}

/** One setup step: what to do, a button that opens its system screen and moves on, and Later. */
@Composable
internal fun SetupGuideDialog(step: SetupGuideStep, onStepChange: (SetupGuideStep?) -> Unit) {
    val context = LocalContext.current
    // The title numbers steps by enum position out of all entries, skipped ones included.
    // runCatching swallows a failure to open the settings screen, so the guide still moves on.
    AlertDialog(
        onDismissRequest = { onStepChange(null) },
        title = { Text("Setup ${step.ordinal + 1} / ${SetupGuideStep.entries.size}") },
        text = { Text(setupStepText(step)) },
        confirmButton = {
            TextButton(onClick = {
                runCatching { context.startActivity(setupStepIntent(context, step)) }
                onStepChange(nextSetupStep(context, step))
            }) { Text("Open settings") }
        },
        dismissButton = {
            TextButton(onClick = { onStepChange(null) }) { Text("Later") }
        }
    )
}
