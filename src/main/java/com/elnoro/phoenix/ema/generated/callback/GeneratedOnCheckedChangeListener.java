/*
 * Turns a checked-state change of a CompoundButton into a call on a shared handler, with the
 * source id fixed at construction so one handler can serve several views.
 */
package com.elnoro.phoenix.ema.generated.callback;

import android.widget.CompoundButton;

/** CompoundButton.OnCheckedChangeListener that forwards to its binding with the source id. */
public final class GeneratedOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final CheckedChangeHandler mListener;
    final int mSourceId;

    public GeneratedOnCheckedChangeListener(CheckedChangeHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(CompoundButton callbackArg_0, boolean callbackArg_1) {
        // The button and its new checked state are passed through as received.
        mListener.onViewCheckedChanged(mSourceId, callbackArg_0, callbackArg_1);
    }

    public interface CheckedChangeHandler {
        void onViewCheckedChanged(int sourceId, CompoundButton callbackArg_0, boolean callbackArg_1);
    }
}
