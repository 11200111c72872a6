/*
 * Base for the companion variant of the paywall binding, with the same six view fields and paywall
 * view model as the plain paywall base. Each view is fixed at construction and never reassigned.
 * The subclass supplies the views from its mapped layout, owns setViewState, and writes the
 * protected viewState field that getViewState hands back.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractPaywallCompanionBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final TextView messageTextView;
    @NonNull
    public final TextView companionTextView;
    @NonNull
    public final TextView signInTextView;
    @NonNull
    public final Button signInButton;
    @NonNull
    public final TextView unlimitedAccessLabel;
    protected com.elnoro.phoenix.ema.ui.paywall.PaywallViewModel viewState;

    /**
     * The binding component, root and local field count go straight to ViewDataBinding;
     * PaywallCompanionBinding observes nothing and passes a count of zero.
     */
    protected AbstractPaywallCompanionBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView imageView
        , TextView messageTextView
        , TextView companionTextView
        , TextView signInTextView
        , Button signInButton
        , TextView unlimitedAccessLabel
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.messageTextView = messageTextView;
        this.companionTextView = companionTextView;
        this.signInTextView = signInTextView;
        this.signInButton = signInButton;
        this.unlimitedAccessLabel = unlimitedAccessLabel;
    }
    public abstract void setViewState(@Nullable com.elnoro.phoenix.ema.ui.paywall.PaywallViewModel ViewState);

    public com.elnoro.phoenix.ema.ui.paywall.PaywallViewModel getViewState() {
        return viewState;
    }
}
