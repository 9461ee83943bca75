/*
 * Reads the hardware address of the interface named wlan0 and prints each byte as two lower-case
 * hex digits. A missing interface, an empty address or a failure yields the fixed fallback.
 */
package com.zh.xmindeasy.utils

import java.net.NetworkInterface

object GetMacUtil {
    /** The Wi-Fi MAC as "aa:bb:..", or "02:00:00:00:00:00" when none can be read. */
    fun getFormatMac(): String {
        try {
            val mac = NetworkInterface.getByName("wlan0")?.hardwareAddress
            if (mac != null && mac.isNotEmpty()) {
                return mac.joinToString(":") { "%02x".format(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "02:00:00:00:00:00"
    }
}
