package com.elnoro.phoenix.ema.util.ui

/**
 * An alert dialog a view model asks a binding to show. requestCode comes back with every button
 * click, so the view model can tell its dialogs apart. No negative button is shown when
 * negativeButton is null.
 */
data class AlertDialogContent(
        val title: String,
        val body: String,
        val positiveButton: String,
        val negativeButton: String? = null,
        val isCancelable: Boolean = true,
        val requestCode: Int = 0
)
