/*
 * Returns the running package's integer versionCode as read from PackageManager.
 */
package galretor.core.utils

import android.content.Context

object AppUtils {
    fun getVersionCode(c: Context) = c.packageManager.getPackageInfo(c.packageName, 0).versionCode
}
