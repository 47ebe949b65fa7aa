/*
 * Describes a release and decides whether it needs installing.
 */
package galretor.app.model

import galretor.core.Core
import galretor.core.utils.AppUtils

data class Version(
 val title: String?,
 val platform: String?,
 var versionCode: String?,
 val versionName: String?,
 val description: String?,
 val forceUpdate: Boolean,
 var downloadUrl: String?
) {
 /**
  * Needs a download URL; a null or non-numeric versionCode counts as 0, so "12" beats installed
  * 11.
  */
 val localNeedUpdate: Boolean
  get() = !downloadUrl.isNullOrEmpty()
    && (versionCode?.toIntOrNull() ?: 0) > AppUtils.getVersionCode(Core.instance)
}
