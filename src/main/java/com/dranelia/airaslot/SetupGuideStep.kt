/*
 * Lists the launcher, accessibility and device-admin setup steps.
 */
package com.dranelia.airaslot

enum class SetupGuideStep {
    Launcher,
    Accessibility,
    DeviceAdmin,
}
