/*
 * Checks the server version and leads the user through an update. The steps run in order: an
 * update dialog, then a storage permission request, then a download dialog tied to the given view.
 * Each step starts from the previous one's callback, and the version request is bound to the
 * activity lifecycle so it stops with the activity.
 */
package galretor.app.helper

import android.Manifest
import android.view.ViewGroup

import com.trello.rxlifecycle3.kotlin.bindToLifecycle

import galretor.app.model.Version
import galretor.app.net.Net
import galretor.app.ui.BaseActivity
import galretor.app.ui.dialog.DownloadDialog
import galretor.app.ui.dialog.UpdateDialog
import galretor.core.extensions.requestPermissionsWithCallback
import galretor.core.extensions.subscribeNext
import galretor.core.widget.SimpleToast

object UpdateHelper {

    fun checkUpdate(activity: BaseActivity, mainView: ViewGroup, showToast: Boolean = false) {
        Net.getVersion()
                .bindToLifecycle(activity)
                .subscribeNext {
                    it.data?.let { version ->
                        if (version.localNeedUpdate) {
                            processUpdateDialog(activity, mainView, version)
                        } else if (!version.localNeedUpdate && showToast) {
                            SimpleToast.show("已是最新版本", true)
                        }
                    }
                }
    }

    private fun processUpdateDialog(activity: BaseActivity, mainView: ViewGroup, version: Version) {
        // The lambda passed here starts the permission step and then the download.
        UpdateDialog().show(activity.supportFragmentManager, version) {
            showDownloadDialog(activity, mainView, version)
        }
    }

    private fun showDownloadDialog(activity: BaseActivity, mainView: ViewGroup, version: Version) {
        activity.requestPermissionsWithCallback(arrayListOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )) { granted ->
            if (granted) {
                DownloadDialog().show(activity.supportFragmentManager, version, mainView)
            }
        }
    }

}
