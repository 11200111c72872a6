/*
 * Adapts an alert button click to a shared callback, tagging it with a fixed source id so one
 * listener can serve several dialogs.
 */
package com.elnoro.phoenix.ema.generated.callback;

import android.content.DialogInterface;

import com.elnoro.phoenix.ema.util.ui.AlertActionListener;

/** AlertActionListener that forwards a dialog button click to its binding with the source id. */
public final class AlertDialogClickHandler implements AlertActionListener {
    final DialogCallback mListener;
    final int mSourceId;

    public AlertDialogClickHandler(DialogCallback listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onAlertAction(DialogInterface dialog, int which, int requestCode) {
        // Passes which and requestCode through unchanged; the source id tells the listener which
        // binding the click came from.
        mListener.onDialogClick(mSourceId, dialog, which, requestCode);
    }

    public interface DialogCallback {
        void onDialogClick(int sourceId, DialogInterface dialog, int which, int requestCode);
    }
}
