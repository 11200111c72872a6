/*
 * Adapts an alert dismissal to a shared handler that tells dialogs apart by the source id fixed at
 * construction.
 */
package com.elnoro.phoenix.ema.generated.callback;

import android.content.DialogInterface;

import com.elnoro.phoenix.ema.util.ui.AlertDismissListener;

/** AlertDismissListener that forwards a dialog dismissal to its binding with the source id. */
public final class AlertDismissCallback implements AlertDismissListener {
    final AdapterHandler mListener;
    final int mSourceId;

    public AlertDismissCallback(AdapterHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onAlertDismissed(DialogInterface dialog) {
        // The dialog is forwarded as received, alongside the stored id.
        mListener.onDialogCallback(mSourceId, dialog);
    }

    public interface AdapterHandler {
        void onDialogCallback(int sourceId, DialogInterface dialog);
    }
}
