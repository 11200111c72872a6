package com.elnoro.phoenix.ema.widget.text.link.span.listener

/** A link span in a text was clicked; [link] identifies the link (what the adapter was given for it). */
fun interface EventLogger {
    /**
     * Called once per click.
     */
    fun onLinkClicked(link: String)
}
