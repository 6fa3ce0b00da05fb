/*
 * Checks, requests and explains the camera permission. The check and the toast use the application
 * context, so they need no activity.
 */
package com.obvizo.v2.core.common.utils

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.obvizo.v2.GBApplication

/** The camera permission, asked for the card scan. */
object PermissionsUtils {
    /**
     * Checked against the app's own package, so the answer is the same from every screen.
     */
    fun isCameraPermissionGranted(): Boolean =
        ContextCompat.checkSelfPermission(GBApplication.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /** Request code 0: the fragment's onRequestPermissionsResult answers it. */
    fun requestCameraPermissionFromFragment(fragment: Fragment) {
        fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), 0)
    }

    fun showToastForCameraPermission() {
        Toast.makeText(GBApplication.getAppContext(), "Camera permission needed", Toast.LENGTH_LONG).show()
    }
}
