/*
 * Adapts View.OnFocusChangeListener to FocusChangeHandler. Each focus change calls the handler
 * with the source id fixed at construction, the view and whether it now has focus, so one handler
 * can serve several views and tell them apart by id.
 */
package com.elnoro.phoenix.ema.generated.callback;

import android.view.View;

/** View.OnFocusChangeListener that forwards a focus change to its binding with the source id. */
public final class GeneratedOnFocusChangeListener implements View.OnFocusChangeListener {
    final FocusChangeHandler mListener;
    final int mSourceId;

    public GeneratedOnFocusChangeListener(FocusChangeHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onFocusChange(View callbackArg_0, boolean callbackArg_1) {
        mListener.onFocusChange(mSourceId, callbackArg_0, callbackArg_1);
    }

    public interface FocusChangeHandler {
        void onFocusChange(int sourceId, View callbackArg_0, boolean callbackArg_1);
    }
}
