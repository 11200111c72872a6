/*
 * Builds an AlertDialog from a serializable content description kept in the fragment arguments,
 * and reports button clicks and cancellation back to a host as calls carrying the content's
 * request code. newInstance stores the content, and onCreateDialog and onCancel both read it back
 * and cast it as non-null, so the fragment must be created through newInstance. Each callback
 * finds its receiver at the moment it fires, by checking the target fragment, then the parent
 * fragment, then the activity for the matching listener interface.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.io.Serializable

class AlertDialogFragment : DialogFragment() {

    companion object {
        private const val DIALOG_CONTENT = "AlertDialogFragment.dialogContent"

        /**
         * Content goes into the arguments Bundle, which the framework restores when it recreates
         * the fragment, so the dialog can be rebuilt without the caller.
         */
        fun newInstance(content: AlertDialogContent): AlertDialogFragment {
            val fragment = AlertDialogFragment()
            val bundle = Bundle().apply {
                putSerializable(DIALOG_CONTENT, content)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    interface OnPositiveButtonClickListener {
        fun onDialogPositiveButtonClicked(dialog: DialogInterface?, requestCode: Int)
    }

    interface OnNegativeButtonClickListener {
        fun onDialogNegativeButtonClicked(dialog: DialogInterface?, requestCode: Int)
    }

    interface OnNeutralButtonClickListener {
        fun onDialogNeutralButtonClicked(dialog: DialogInterface?, requestCode: Int)
    }

    interface OnDialogDismissListener {
        fun onDialogDismissListener(dialog: DialogInterface?, requestCode: Int)
    }

    /**
     * A null text resource leaves out that title, message or button entirely. requestCode defaults
     * to 0 and is passed to every listener so one host can tell several dialogs apart.
     */
    data class AlertDialogContent(
        @StringRes val title: Int? = null,
        @StringRes val msg: Int? = null,
        @StringRes val positiveBtnText: Int? = null,
        @StringRes val negativeBtnText: Int? = null,
        @StringRes val neutralBtnText: Int? = null,
        val cancelOnTouchOutside: Boolean? = null,
        val requestCode: Int = 0
    ) : Serializable

    /**
     * With no attached context the builder is skipped and the superclass's plain Dialog is
     * returned.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val content = arguments?.getSerializable(DIALOG_CONTENT) as AlertDialogContent
        context?.let {
            val builder = AlertDialog.Builder(it)
            content.title?.let { builder.setTitle(content.title) }
            content.msg?.let { builder.setMessage(content.msg) }
            content.positiveBtnText?.let {
                // The listener is looked up when the button is clicked, not when the dialog is
                // built, so it reaches whichever host is attached at click time; nothing happens
                // if no host implements the interface.
                builder.setPositiveButton(content.positiveBtnText) { _, _ ->
                    getListener(OnPositiveButtonClickListener::class.java)?.onDialogPositiveButtonClicked(dialog, content.requestCode)

                }
            }
            content.neutralBtnText?.let {
                builder.setNeutralButton(content.neutralBtnText) { _, _ ->
                    getListener(OnNeutralButtonClickListener::class.java)?.onDialogNeutralButtonClicked(dialog, content.requestCode)

                }
            }
            content.negativeBtnText?.let {
                builder.setNegativeButton(content.negativeBtnText) { _, _ ->
                    getListener(OnNegativeButtonClickListener::class.java)?.onDialogNegativeButtonClicked(dialog, content.requestCode)

                }
            }
            return builder.create().apply {
                // Null keeps the platform's default behaviour for touches outside the dialog.
                content.cancelOnTouchOutside?.let {
                    setCanceledOnTouchOutside(it)
                }
            }
        } ?: return super.onCreateDialog(savedInstanceState)
    }

    /**
     * Runs when the dialog is cancelled (back press or outside touch), not when a button dismisses
     * it, so OnDialogDismissListener hears only cancellations.
     */
    override fun onCancel(dialog: DialogInterface) {
        val content = arguments?.getSerializable(DIALOG_CONTENT) as AlertDialogContent
        val listeners = getListener(OnDialogDismissListener::class.java)
        listeners?.onDialogDismissListener(getDialog(), content.requestCode)
        super.onCancel(dialog)
    }

    /**
     * The first non-null result wins, so a target fragment implementing the interface shadows the
     * parent fragment and the activity; the result is null if none of the three implements it.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> getListener(listenerClass: Class<T>): T? {
        listenerClass.let {
            return getListenerFromTargetFragment(it)
                    ?: getListenerFromParentFragment(it)
                    ?: getListenerFromActivity(it)
        }
    }

    private fun <T> getListenerFromTargetFragment(listenerClazz: Class<T>): T? {
        return getListener(listenerClazz, targetFragment)
    }

    private fun <T> getListenerFromParentFragment(listenerClazz: Class<T>): T? {
        return getListener(listenerClazz, parentFragment)
    }

    private fun <T> getListenerFromActivity(listenerClazz: Class<T>): T? {
        return getListener(listenerClazz, activity)
    }

    /**
     * isInstance is false for a null target, so a missing target or parent fragment yields null
     * and the lookup falls through to the next candidate.
     */
    private fun <T> getListener(listenerClass: Class<T>, target: Any?): T? {
        return if (listenerClass.isInstance(target)) listenerClass.cast(target) else null
    }

}
