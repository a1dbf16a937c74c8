/*
 * Wraps one untitled loading Dialog that back presses and outside taps can't cancel, so only
 * dismiss() closes it.
 */
package com.mivebex.mpexpresstv.helper

import android.app.Dialog
import android.content.Context
import android.view.Window
import com.mivebex.mpexpresstv.R

class LoadingDialog {

    private lateinit var dialog: Dialog

    /**
     * Before show() runs the dialog is unset, so this returns false instead of throwing.
     */
    fun isDialogVisible(): Boolean {

        return if (this::dialog.isInitialized) dialog.isShowing
        else false
    }

    fun show(context: Context) {
        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.loading_dialog)
        dialog.show()

    }

    fun dismiss() {
        if (this::dialog.isInitialized) dialog.dismiss()
    }
}
