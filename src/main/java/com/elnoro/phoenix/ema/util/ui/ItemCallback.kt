package com.elnoro.phoenix.ema.util.ui

/** An item of a list alert dialog was picked: [which] is its position. */
fun interface ItemCallback {
    /**
     * showAlertDialog also passes the last button clicked here, as a BUTTON_* value.
     */
    fun onItemSelected(which: Int)
}
