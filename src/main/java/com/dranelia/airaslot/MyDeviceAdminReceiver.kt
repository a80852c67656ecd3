/*
 * Device-admin receiver that relies entirely on the default DeviceAdminReceiver callbacks.
 */
package com.dranelia.airaslot

import android.app.admin.DeviceAdminReceiver

class MyDeviceAdminReceiver : DeviceAdminReceiver()
