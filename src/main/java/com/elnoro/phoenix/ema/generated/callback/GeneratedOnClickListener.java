package com.elnoro.phoenix.ema.generated.callback;

import android.view.View;

/** View.OnClickListener that forwards a click to its binding with the callback's source id. */
public final class GeneratedOnClickListener implements View.OnClickListener {
    final ClickHandler mListener;
    /**
     * Handed back with every click, so one handler can serve many views.
     */
    final int mSourceId;

    public GeneratedOnClickListener(ClickHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        // The view passes through unchanged.
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface ClickHandler {
        void onClick(int sourceId, View callbackArg_0);
    }
}
