package com.elnoro.phoenix.ema.generated.callback;

import com.elnoro.phoenix.ema.widget.text.link.span.listener.EventLogger;

/** EventLogger (link click) that forwards the clicked link to its binding with the source id. */
public final class GeneratedStringListener implements EventLogger {
    final StringHandler mListener;
    /**
     * Handed back with every click, so one handler can serve many texts.
     */
    final int mSourceId;

    public GeneratedStringListener(StringHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onLinkClicked(String link) {
        // The link text is forwarded as received.
        mListener.onStringEvent(mSourceId, link);
    }

    public interface StringHandler {
        void onStringEvent(int sourceId, String callbackArg_0);
    }
}
