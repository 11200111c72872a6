/*
 * Turns a platform dismiss event into a call on a shared listener, prefixed with the source id set
 * at construction, so one listener can handle several dialogs.
 */
package com.elnoro.phoenix.ema.generated.callback;

import android.content.DialogInterface;

/** DialogInterface.OnDismissListener that forwards to its binding with the source id. */
public final class DismissCallback implements DialogInterface.OnDismissListener {
    final DismissCallbackListener mListener;
    final int mSourceId;

    public DismissCallback(DismissCallbackListener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onDismiss(DialogInterface callbackArg_0) {
        // Forwards the dialog unchanged.
        mListener.onDismiss(mSourceId, callbackArg_0);
    }

    public interface DismissCallbackListener {
        void onDismiss(int sourceId, DialogInterface callbackArg_0);
    }
}
