/*
 * Info dialog callback that dismisses the dialog, allowing state loss, whether or not it was
 * confirmed.
 */
package galretor.app.ui.product

import galretor.app.ui.dialog.InfoDialog

internal object InfoDialogDismisser : (InfoDialog, Boolean) -> Unit {
    override fun invoke(dialog: InfoDialog, confirmed: Boolean) {
        dialog.dismissAllowingStateLoss()
    }
}
