/*
 * Closes the QMUI dialog whose action was tapped; used as a shared cancel-button handler.
 */
package com.belnevel.tou.screen.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object CancelDialogListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss();
    }
}
