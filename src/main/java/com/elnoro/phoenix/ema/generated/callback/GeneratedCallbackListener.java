package com.elnoro.phoenix.ema.generated.callback;

import com.elnoro.phoenix.ema.util.ui.ItemCallback;

/** ItemCallback that forwards a picked dialog item to its binding with the source id. */
public final class GeneratedCallbackListener implements ItemCallback {
    final CallbackHandler mListener;
    /**
     * Handed back with every pick, so one handler can serve several lists.
     */
    final int mSourceId;

    public GeneratedCallbackListener(CallbackHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onItemSelected(int which) {
        // The index of the picked item passes through unchanged.
        mListener.onItemCallback(mSourceId, which);
    }

    public interface CallbackHandler {
        void onItemCallback(int sourceId, int which);
    }
}
