/*
 * Shows whether camera, microphone and notification permissions are granted and sends the user to
 * the system app settings to change them. Before leaving, openSystemPermissionPage stores a trip
 * flag plus the current grant of each permission in prefs. On return, onResume compares that
 * snapshot with the live state. If any permission that was granted is now denied, it goes back to
 * the home activity and closes. Otherwise it refreshes the three status labels, so they reflect
 * whatever changed in settings.
 */
package com.yy.yycampro.person.main.person

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.yy.yycampro.baselib.api.home.IHomeService
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.person.R
import com.yy.yycampro.person.databinding.ActivityPermissionManageBinding
import unnamed.AxisCenter
import unnamed.ClickBinder
import unnamed.CommonPrefs
import unnamed.LogHelper
import unnamed.PaddingInsetsListener

class PermissionManageActivity : MediaPermissionActivity() {
    companion object {
        const val PERMISSION_DEFAULT_INDEX = 0

        /**
         * Clears the trip flag and all three snapshots, so a later resume never compares against
         * stale values. Used when settings cannot be opened or the attempt throws.
         */
        fun resetPermissionFlags() {
            CommonPrefs.getPrefs()?.apply {
                putBoolean("permission_manage_settings_opened", false)
                putBoolean("permission_manage_camera_granted", false)
                putBoolean("permission_manage_mic_granted", false)
                putBoolean("permission_manage_notify_granted", false)
            }
        }
    }

    private val binding: ActivityPermissionManageBinding by lazy {
        ActivityPermissionManageBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(binding.fourthRow, PaddingInsetsListener(10))

        binding.titleView.apply {
            setLeftClick({ finish() })
            setTitleText(getString(R.string.person_main_setting_permission_title))
        }

        // All three rows open the same app details page; no per-permission screen is chosen.
        ClickBinder.bindClick(binding.firstRow, { openSystemPermissionPage() })
        ClickBinder.bindClick(binding.secondRow, { openSystemPermissionPage() })
        ClickBinder.bindClick(binding.thirdRow, { openSystemPermissionPage() })
    }

    override fun onResume() {
        super.onResume()

        val prefs = CommonPrefs.getPrefs()
        val settingsOpened = prefs?.getBoolean("permission_manage_settings_opened", false) == true
        // Example: if the camera was granted when leaving (snapshot true) and is denied on return,
        // cameraChanged is true. A permission granted only while in settings (snapshot false)
        // never counts as a change.
        if (settingsOpened) {
            val cameraChanged =
                prefs?.getBoolean("permission_manage_camera_granted", false) == true &&
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
            val microphoneChanged =
                prefs?.getBoolean("permission_manage_mic_granted", false) == true &&
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.RECORD_AUDIO
                        ) != PackageManager.PERMISSION_GRANTED
            val notificationChanged =
                prefs?.getBoolean("permission_manage_notify_granted", false) == true &&
                        !hasNotificationPermissions()

            // The flag is cleared before acting on the result, so a later resume without a new
            // trip to settings skips the comparison.
            prefs?.putBoolean("permission_manage_settings_opened", false)

            // A revoked permission sends the user home with CLEAR_TOP and SINGLE_TOP. If no home
            // service is found, the screen still finishes. The return skips refreshing labels on a
            // screen that is closing.
            if (cameraChanged || microphoneChanged || notificationChanged) {
                AxisCenter.serviceLookup.getService(IHomeService::class.java)
                    ?.jumpBackToHomeActivity(
                        this,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    )
                finish()
                return
            }
        }

        // Labels are recomputed on every resume from the current grants, not from the stored
        // snapshot.
        val isCameraGranted = hasPermissions(arrayOf(Manifest.permission.CAMERA))
        setPermissionStatus(binding.firstText, isCameraGranted)

        val isMicrophoneGranted = hasPermissions(arrayOf(Manifest.permission.RECORD_AUDIO))
        setPermissionStatus(binding.secondText, isMicrophoneGranted)

        val isNotificationGranted = hasNotificationPermissions()
        setPermissionStatus(binding.thirdText, isNotificationGranted)
    }

    /**
     * Tries the app details page first, then the general application settings list. If neither
     * resolves, the flags are reset and no snapshot is taken.
     */
    fun openSystemPermissionPage() {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val packageUri = Uri.fromParts("package", packageName, null)
            intent.data = packageUri
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                val fallbackIntent = Intent(Settings.ACTION_APPLICATION_SETTINGS)
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (fallbackIntent.resolveActivity(packageManager) != null) {
                    startActivity(fallbackIntent)
                } else {
                    resetPermissionFlags()
                    return
                }
            }

            // Remember the grant state so onResume can detect revoked permissions
            CommonPrefs.getPrefs()?.apply {
                // The snapshot is written right after startActivity returns, before this activity
                // can resume, so the comparison in onResume has values to read.
                putBoolean("permission_manage_settings_opened", true)
                putBoolean(
                    "permission_manage_camera_granted",
                    ContextCompat.checkSelfPermission(
                        this@PermissionManageActivity,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                )
                putBoolean(
                    "permission_manage_mic_granted",
                    ContextCompat.checkSelfPermission(
                        this@PermissionManageActivity,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                )
                putBoolean(
                    "permission_manage_notify_granted",
                    hasNotificationPermissions()
                )
            }
        } catch (e: Exception) {
            // Any exception, including one from startActivity, resets the flags so a partly
            // written snapshot is never compared. The message is then logged.
            resetPermissionFlags()
            LogHelper.logWithDetail(
                "openSystemPermissionPage: 跳转系统权限页面失败, e=",
                e.message,
                "PermissionManageActivity"
            )
        }
    }

    /**
     * Granted shows the enabled string in KC2, and denied shows the disabled string in KC4.
     */
    fun setPermissionStatus(textView: android.widget.TextView, isGranted: Boolean) {
        if (isGranted) {
            textView.text = getString(R.string.person_main_setting_enabled)
            textView.setTextColor(getColor(R.color.KC2))
        } else {
            textView.text = getString(R.string.person_main_setting_disabled)
            textView.setTextColor(getColor(R.color.KC4))
        }
    }
}
