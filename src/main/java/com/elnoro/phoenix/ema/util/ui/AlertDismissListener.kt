package com.elnoro.phoenix.ema.util.ui

import android.content.DialogInterface

/** An alert dialog shown by a binding adapter was dismissed. */
fun interface AlertDismissListener {
    /**
     * Told last, after the adapter's tag is cleared and onDismiss has run.
     */
    fun onAlertDismissed(dialog: DialogInterface)
}
