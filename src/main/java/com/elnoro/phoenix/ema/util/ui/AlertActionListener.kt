package com.elnoro.phoenix.ema.util.ui

import android.content.DialogInterface

/**
 * A button of an alert dialog shown by a binding adapter was clicked: [which] is the button
 * (DialogInterface.BUTTON_*), [requestCode] the code of the AlertDialogContent shown.
 */
fun interface AlertActionListener {
    /**
     * Called once per click, with the requestCode the shown content carried.
     */
    fun onAlertAction(dialog: DialogInterface, which: Int, requestCode: Int)
}
