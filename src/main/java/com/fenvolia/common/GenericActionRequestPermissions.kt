/*
 * Posts notifications asking the user to grant missing runtime permissions, and supplies the
 * action that runs when one is tapped. checkPermissionNotifyIfNot returns true at once when every
 * permission is held. Otherwise it posts one notification per listed permission and returns false.
 * Each notification carries a GenericActionRequestPermissions for that single permission. When
 * that action executes inside a blank activity, it either opens the app's settings page or issues
 * the system permission request.
 */
package com.fenvolia.common

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.fenvolia.common.genericactions.GenericAction
import com.fenvolia.common8.NotificationInfo
import com.fenvolia.reactive.runInBlankActivity

class GenericActionRequestPermissions(vararg val permissions: String):GenericAction() {
    override fun execute(context: Context) {
        runInBlankActivity { activity ->
            val isDeniedPermanently = permissions.any(activity::isPermissionPermanentlyDenied)
            // If any listed permission counts as permanently denied, the app details settings
            // screen for this package opens instead of a request. Otherwise the request is made
            // and setPreferenceFlags is called with the same permissions.
            if (isDeniedPermanently) {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", activity.packageName, null)
                intent.data = uri
                activity.startActivity(intent)
            } else {
                activity.requestPermissions(permissions, 123)
                setPreferenceFlags(*permissions)
            }
        }
    }

    companion object {
        @JvmStatic
        fun checkPermissionNotifyIfNot(vararg permissions:String):Boolean{
            return checkPermissionNotifyIfNot(permissions)
        }
        /**
         * The tag depends only on the permission name, so posting again for the same permission
         * reuses the same notification id.
         */
        private fun notificationTag(permission: String) = "GenericActionRequestPermissions${permission}"

        @JvmStatic
        fun checkPermissionNotifyIfNot(permissions: Array<out String>, messageTransformer: ((String) -> String?)? = null):Boolean{
            if(Util.hasPermissions(context, *permissions)) return true
            permissions.forEach { permissionName->
               val permission = permissionName.removeAll("android.permission.").titleCase
               // The transformer receives the app name, not the permission; a null transformer or
               // a null result falls back to the default text.
               val message = messageTransformer?.invoke(context.appName)
                   ?: "Please click here. ${context.appName} needs the $permission permission."
                NotificationInfo(context)
                    .setId(notificationTag(permissionName))
                    .setTitle("Need $permission permission")
                    .setText(message)
                    .setAction(GenericActionRequestPermissions(permissionName))
                    .setChannelId("Permissions Needed")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setStatusBarIcon(R.drawable.status_bar_icon)
                    .setDefaultSound()
                    .setVibrationPattern("0,1000,0,2000")
                    .setDismissOnTouch(true)
                    .notifyAutomaticType()
            }
            return false
        }
    }
}
