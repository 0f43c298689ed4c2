/*
 * Wraps Android runtime-permission requests in a process-wide singleton that tracks one request at
 * a time. An activity first registers its launchers during creation. requestPermission then stores
 * the callback, permission and dialog settings in shared fields and launches the permission
 * contract. The result handlers read those same fields to choose onGranted, onDenied or
 * onPermanentlyDenied, and can show a dialog whose OK button opens the app's system settings page.
 * Returning from settings rechecks the stored permission and reports again through the same
 * callback.
 */
package wetc.mylibrary.permissions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import wetc.mylibrary.R

/**
 * All callers share this state, so a second requestPermission before the first result arrives
 * overwrites the callback and permission that the first result is reported against.
 */
object PermissionTool {
    /**
     * Set by registerAllLaunchers. While it is null, requestPermission launches nothing and no
     * callback method is ever called.
     */
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private var mediaPermissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * Used only by openAppSettings; its result is routed to onSettingsResult.
     */
    private var settingsLauncher: ActivityResultLauncher<Intent>? = null
    private var callback: ResultCallback? = null
    /**
     * Request parameters stored by requestPermission and read later by the result handlers;
     * permission stays empty until the first request.
     */
    private var showSettingsDialog: Boolean = false
    /**
     * String resource id for the dialog shown by onPermissionResult; it is read only when
     * showSettingsDialog is true.
     */
    private var settingsDialogMessage: Int = 0
    private var permission: String = ""


    /**
     * Each permission result triggers one of these methods. A result that leads to the settings
     * dialog reports onPermanentlyDenied at once, and can report again from onSettingsResult after
     * the user returns from settings.
     */
    interface ResultCallback {
        fun onGranted()
        fun onPermanentlyDenied()
        fun onDenied()
    }

    @JvmStatic
    private fun hasAllFilesAccess(): Boolean {
        // Below Android 11 there is no all-files-access grant to check, so this reports false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            Environment.isExternalStorageManager()
        else false
    }

    @JvmStatic
    fun requestPermission(
        activity: Activity?,
        permission: String,
        showSettingsDialog: Boolean,
        settingsDialogMessage: Int,
        result: ResultCallback
    ) {
        // A null activity skips the whole request, so the callback is never stored or invoked.
        activity?.let {
            this@PermissionTool.callback = result
            this@PermissionTool.showSettingsDialog = showSettingsDialog
            this@PermissionTool.permission = permission
            this@PermissionTool.settingsDialogMessage = settingsDialogMessage
            // Goes through the launcher from the most recent registerAllLaunchers, so the system
            // dialog and its result belong to that activity, not necessarily the one passed here.
            permissionLauncher?.launch(this@PermissionTool.permission)
        }
    }

    @JvmStatic
    fun isPermissionGranted(context: Context?, permission: String): Boolean {
        return context?.let {
            // MANAGE_EXTERNAL_STORAGE is a special access rather than a runtime grant, so it is
            // checked through Environment.isExternalStorageManager instead of checkSelfPermission.
            if (permission == android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                hasAllFilesAccess()
            else
                ContextCompat.checkSelfPermission(
                    it, permission
                ) == PackageManager.PERMISSION_GRANTED
        } ?: false
    }

    @JvmStatic
    fun showPermissionDialog(activity: AppCompatActivity?, message: Int) {
        // The OK button leads to openAppSettings, which needs settingsLauncher to be registered;
        // without it the dialog just closes.
        activity?.let {
            AlertDialog.Builder(it)
                .setTitle(R.string.request_permission)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    onDialogConfirm(it, dialog, which)
                }
                .setNegativeButton(android.R.string.cancel) { dialog, which ->
                    onDialogCancel(dialog, which)
                }
                .create()
                .show()
        }
    }

    private fun onDialogConfirm(
        activity: AppCompatActivity,
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
        PermissionTool.openAppSettings(activity)
    }

    private fun onDialogCancel(
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
    }

    /**
     * Call this during activity creation. AndroidX only allows registration before the activity is
     * STARTED. The launchers stay bound to this activity, and their results report to it. They and
     * the callback hold the activity, so they are dropped when it is destroyed, unless a newer
     * activity has registered its own launchers by then.
     */
    @JvmStatic
    fun registerAllLaunchers(activity: AppCompatActivity?) {
        registerSettingsLauncher(activity)
        registerPermissionLauncher(activity)
        registerMediaPermissionLauncher(activity)
        val launcher = permissionLauncher
        activity?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && permissionLauncher === launcher) {
                permissionLauncher = null
                mediaPermissionLauncher = null
                settingsLauncher = null
                callback = null
            }
        })
    }


    /**
     * The result code is not used. Whether the user granted the permission is found by checking
     * the stored permission again.
     */
    private fun onSettingsResult(activity: AppCompatActivity, result: ActivityResult) {
        // 無論從設置回來是否有授予權限，都呼叫 callback 讓 UI 更新
        if (isPermissionGranted(activity, permission))
            callback?.onGranted()
        else
            callback?.onDenied()
    }

    private fun onPermissionResult(activity: AppCompatActivity, isGranted: Boolean) {
        if (isGranted) {
            callback?.onGranted()
        } else {
            // After a denial, a true rationale flag means the system will still show the request
            // again, so this reports a plain denial.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                invokeCallBackDeny(activity)
            } else {
                // 第一次請求或用戶勾選 Never Asking Again
                if (showSettingsDialog)
                    showPermissionDialog(activity, settingsDialogMessage)
                // Reported right after the dialog is shown, without waiting for the user's choice.
                // If they open settings, onSettingsResult reports a second time.
                invokeCallBackPermantlyDenied(activity)
            }
        }
    }

    private fun onMediaPermissionResult(activity: AppCompatActivity, callerActivity: AppCompatActivity, isGranted: Boolean) {
        if (isGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13: also request the paired image/video permission
                if (permission == android.Manifest.permission.READ_MEDIA_IMAGES)
                    // Requested with ActivityCompat directly, so its outcome goes to the
                    // activity's onRequestPermissionsResult with request code 0 and never reaches
                    // callback.
                    requestRuntimePermission(activity, android.Manifest.permission.READ_MEDIA_VIDEO)
                else if (permission == android.Manifest.permission.READ_MEDIA_VIDEO)
                    requestRuntimePermission(activity, android.Manifest.permission.READ_MEDIA_IMAGES)
                // onGranted is sent after a 100 ms delay on the main thread, and callback is read
                // only then. A new request or a destroy in that window changes which callback, if
                // any, receives it.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(100)
                    this@PermissionTool.callback?.onGranted()
                }
            } else {
                invokeCallBackGuaranted()
            }
        } else {
            if (!callerActivity.shouldShowRequestPermissionRationale(permission)) {
                if (showSettingsDialog) {
                    // The message is picked from the stored permission, not from
                    // settingsDialogMessage. For example, READ_MEDIA_AUDIO shows
                    // no_permission_audio, and anything other than the three media permissions
                    // falls back to no_permission_storage.
                    val message = when(permission) {
                        android.Manifest.permission.READ_MEDIA_IMAGES -> R.string.no_permission_image
                        android.Manifest.permission.READ_MEDIA_AUDIO -> R.string.no_permission_audio
                        android.Manifest.permission.READ_MEDIA_VIDEO -> R.string.no_permission_video
                        else -> R.string.no_permission_storage
                    }
                    showPermissionDialog(callerActivity, message)
                }
                invokeCallBackPermantlyDenied(activity)
            } else {
                invokeCallBackDeny(activity)
            }
        }
    }

    private fun openAppSettings(activity: AppCompatActivity) {
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // Targets this app's details page through a package URI; returning from it triggers
            // onSettingsResult.
            data = Uri.fromParts("package", activity.packageName, null)
        }
        settingsLauncher?.launch(intent)
    }

    private fun requestRuntimePermission(activity: Activity?, permission: String) {
        activity?.let {
            // Skips the request when it is already granted, so no system dialog appears for the
            // paired media permission in that case.
            if (!isPermissionGranted(activity, permission)) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(permission),
                    0
                )
            }
        }
    }

    /**
     * These forward to the current callback and do nothing when it is null; the activity argument
     * is not used.
     */
    private fun invokeCallBackGuaranted() { callback?.onGranted() }
    private fun invokeCallBackPermantlyDenied(activity: Activity?) { callback?.onPermanentlyDenied() }
    private fun invokeCallBackDeny(activity: Activity?) { callback?.onDenied() }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // register activity
    private fun registerSettingsLauncher(activity: AppCompatActivity?) {
        activity?.let {
            settingsLauncher = activity.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                onSettingsResult(activity, result)
            }
        }
    }

    private fun registerPermissionLauncher(activity: AppCompatActivity?) {
        activity?.let {
            // The granted flag comes from the single-permission RequestPermission contract and is
            // passed on with this activity, which the rationale check needs.
            permissionLauncher = activity.registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { isGranted: Boolean ->
                onPermissionResult(activity, isGranted)
            }
        }
    }

    @SuppressLint("NewApi")
    private fun registerMediaPermissionLauncher(activity: AppCompatActivity?) {
        activity?.let {
            // The registering activity is passed for both parameters, so rationale checks and
            // dialogs both use it.
            mediaPermissionLauncher = activity.registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { isGranted: Boolean ->
                onMediaPermissionResult(activity, activity, isGranted)
            }
        }
    }
}
