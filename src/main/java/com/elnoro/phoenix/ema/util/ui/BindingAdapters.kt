package com.elnoro.phoenix.ema.util.ui

import androidx.recyclerview.widget.RecyclerView

/**
 * Hands a bound list to the RecyclerView's adapter, which must be a DataConsumer of that list; a
 * null list or another adapter is left alone.
 */
@Suppress("UNCHECKED_CAST")
fun <T> bindItems(recyclerView: RecyclerView, items: List<T>?) {
    // A null list leaves the adapter's current data in place rather than clearing it.
    if (items == null) return
    (recyclerView.adapter as? DataConsumer<List<T>>)?.setData(items)
}

/**
 * Makes linkText inside the TextView clickable. The text is fullText when given, else the view's
 * current text; when that text does not contain linkText, the view shows linkText alone, all of it
 * clickable. linkColor (a colour value) colours the link; null keeps the view's link colour.
 */
fun setClickableText(textView: android.widget.TextView, linkText: String?, onClick: android.view.View.OnClickListener?,
                     linkColor: Int?, fullText: String?) {
    if (linkText.isNullOrEmpty()) return
    val baseText = fullText ?: textView.text?.toString().orEmpty()
    // Falling back to linkText alone keeps start from being -1 when the text lacks it.
    val text = if (baseText.contains(linkText)) baseText else linkText
    // Only the first occurrence of linkText becomes clickable.
    val start = text.indexOf(linkText)
    val spannable = android.text.SpannableString(text)
    spannable.setSpan(object : android.text.style.ClickableSpan() {
        override fun onClick(widget: android.view.View) {
            onClick?.onClick(widget)
        }

        override fun updateDrawState(ds: android.text.TextPaint) {
            super.updateDrawState(ds)
            linkColor?.let { ds.color = it }
        }
    }, start, start + linkText.length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    textView.text = spannable
    // A ClickableSpan only receives taps when the view uses LinkMovementMethod.
    textView.movementMethod = android.text.method.LinkMovementMethod.getInstance()
}

/**
 * Shows content as an alert dialog anchored to view's window, replacing the one this adapter
 * showed before; null content dismisses it. Button clicks go to the listeners with the button
 * (DialogInterface.BUTTON_*) and content.requestCode. onDismiss is a
 * DialogInterface.OnDismissListener, told when the dialog goes, or an ItemCallback, told the last
 * button clicked (BUTTON_NEUTRAL when none was); alertDismissListener is also told of the
 * dismissal.
 */
fun showAlertDialog(view: android.view.View, content: AlertDialogContent?, positiveListener: AlertActionListener?,
                    neutralListener: AlertActionListener?, negativeListener: AlertActionListener?,
                    onDismiss: Any?, alertDismissListener: AlertDismissListener?) {
    val tagKey = com.kansascity.redzone.R.id.alertDialogTag
    // The dialog this adapter showed last is kept in the view's tag under alertDialogTag.
    val shown = view.getTag(tagKey) as? android.app.Dialog
    if (content == null) {
        shown?.dismiss()
        view.setTag(tagKey, null)
        return
    }
    // Equal content (data class equality) already on screen is left as is, so rebinding the same
    // value does not reopen the dialog.
    if (shown != null && shown.isShowing && shown.window?.decorView?.tag == content) return
    // The old dialog's listener is removed first, so its dismissal neither clears the tag nor
    // notifies the listeners of the replacement.
    shown?.setOnDismissListener(null)
    shown?.dismiss()
    // Stays BUTTON_NEUTRAL when the dialog goes without a button click, e.g. cancelled by back or
    // an outside touch.
    var lastButton = android.content.DialogInterface.BUTTON_NEUTRAL
    val builder = androidx.appcompat.app.AlertDialog.Builder(view.context)
            .setTitle(content.title)
            .setMessage(content.body)
            .setCancelable(content.isCancelable)
            .setPositiveButton(content.positiveButton) { dialog, which ->
                lastButton = which
                positiveListener?.onAlertAction(dialog, which, content.requestCode)
            }
    content.negativeButton?.let { negative ->
        builder.setNegativeButton(negative) { dialog, which ->
            lastButton = which
            negativeListener?.onAlertAction(dialog, which, content.requestCode)
        }
    }
    val dialog = builder.create()
    // The tag is cleared only if it still holds this dialog, so a late dismissal cannot drop a
    // newer one.
    dialog.setOnDismissListener { dismissed ->
        if (view.getTag(tagKey) === dialog) view.setTag(tagKey, null)
        (onDismiss as? android.content.DialogInterface.OnDismissListener)?.onDismiss(dismissed)
        (onDismiss as? ItemCallback)?.onItemSelected(lastButton)
        alertDismissListener?.onAlertDismissed(dismissed)
    }
    view.setTag(tagKey, dialog)
    dialog.show()
    // The decor view exists only once the dialog is shown. The content stored on it is what the
    // same-content check compares.
    dialog.window?.decorView?.tag = content
    if (neutralListener != null) {
        // getButton returns buttons only after show(). When it returns null, neutralListener is
        // never attached.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL)?.setOnClickListener {
            neutralListener.onAlertAction(dialog, android.content.DialogInterface.BUTTON_NEUTRAL, content.requestCode)
        }
    }
}

/**
 * Shows the agreement text built from the links' texts (or keeps the view's own text when it has
 * one) and makes each link text clickable: a click hands the link's URL to listener. linkColor (a
 * colour value) colours the links; null keeps the view's link colour.
 */
fun setLinks(textView: android.widget.TextView, links: List<Pair<String, String>>?,
             listener: com.elnoro.phoenix.ema.widget.text.link.span.listener.EventLogger?, linkColor: Int?) {
    if (links.isNullOrEmpty()) return
    val current = textView.text?.toString().orEmpty()
    // The view's own text is kept only if every link text occurs in it. Otherwise the link texts
    // are joined, e.g. "Terms" and "Privacy" give "Terms  ·  Privacy".
    val text = if (current.isNotEmpty() && links.all { current.contains(it.first) }) current
    else links.joinToString("  ·  ") { it.first }
    val spannable = android.text.SpannableString(text)
    links.forEach { (linkText, url) ->
        val start = text.indexOf(linkText)
        // A link text not found gets no span. A repeated link text only marks its first
        // occurrence.
        if (start < 0) return@forEach
        spannable.setSpan(object : android.text.style.ClickableSpan() {
            override fun onClick(widget: android.view.View) {
                listener?.onLinkClicked(url)
            }

            override fun updateDrawState(ds: android.text.TextPaint) {
                super.updateDrawState(ds)
                linkColor?.let { ds.color = it }
            }
        }, start, start + linkText.length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    textView.text = spannable
    textView.movementMethod = android.text.method.LinkMovementMethod.getInstance()
}
