/*
 * Holds the forgot-password screen's view references and its view model, so callers can work with
 * this abstract type while the concrete binding does the dirty tracking.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elnoro.phoenix.ema.viewmodel.signin.forgotpassword.ForgotPasswordViewModel;

public abstract class ForgotPasswordBindingBase extends ViewDataBinding {
    public final Button sendButton;
    public final TextInputEditText emailInputEditText;
    public final TextInputLayout emailInputLayout;
    public final TextView subtitleTextView;
    public final TextView titleTextView;
    public final Toolbar toolbar;
    /**
     * Written only through setViewModel in the subclass, which also marks the binding dirty;
     * getViewModel returns the last value set, which may be null.
     */
    protected ForgotPasswordViewModel mViewModel;

    /**
     * Parameters come in a different order from the field declarations (title before subtitle), so
     * callers must follow this list, not the fields.
     */
    protected ForgotPasswordBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , Button sendButton
        , TextInputEditText emailInputEditText
        , TextInputLayout emailInputLayout
        , TextView titleTextView
        , TextView subtitleTextView
        , Toolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.sendButton = sendButton;
        this.emailInputEditText = emailInputEditText;
        this.emailInputLayout = emailInputLayout;
        this.titleTextView = titleTextView;
        this.subtitleTextView = subtitleTextView;
        this.toolbar = toolbar;
    }
    public abstract void setViewModel(ForgotPasswordViewModel viewModel);

    public ForgotPasswordViewModel getViewModel() {
        return mViewModel;
    }
}
