/*
 * Declares the sign-in screen's sixteen view references and its SignInViewModel slot on top of
 * ViewDataBinding, and leaves setViewModel to a concrete subclass that tracks changes.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel;

public abstract class SignInBindingBase extends ViewDataBinding {
    public final TextInputLayout emailInputLayout;
    public final TextInputLayout passwordInputLayout;
    public final LinearLayout buttonsLayout;
    public final Toolbar toolbar;
    public final TextInputEditText emailInputEditText;
    public final TextView headerTextView;
    public final TextView footerTextView;
    public final TextInputEditText passwordInputEditText;
    public final TextView forgotPasswordTextView;
    public final TextView termsTextView;
    public final Button signInButton;
    /**
     * The three chips are separate references; nothing here groups them or selects among them.
     */
    public final Chip chipFirst;
    public final Chip chipSecond;
    public final Chip chipThird;
    public final TextView subtitleTextView;
    public final TextView captionTextView;
    /**
     * Set only through the abstract setViewModel; getViewModel simply returns it and may return
     * null before the first set.
     */
    protected SignInViewModel mViewModel;

    /**
     * Each view argument is stored unchanged in the field of the same name, and the parameter
     * order matches the field order, so the bindings array slots a subclass passes must follow
     * this exact sequence.
     */
    protected SignInBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , TextInputLayout emailInputLayout
        , TextInputLayout passwordInputLayout
        , LinearLayout buttonsLayout
        , Toolbar toolbar
        , TextInputEditText emailInputEditText
        , TextView headerTextView
        , TextView footerTextView
        , TextInputEditText passwordInputEditText
        , TextView forgotPasswordTextView
        , TextView termsTextView
        , Button signInButton
        , Chip chipFirst
        , Chip chipSecond
        , Chip chipThird
        , TextView subtitleTextView
        , TextView captionTextView
    ) {
        // _localFieldCount tells ViewDataBinding how many observable fields the subclass will
        // register, for example 1 for a single LiveData as in the purchase binding.
        super(_bindingComponent, _root, _localFieldCount);
        this.emailInputLayout = emailInputLayout;
        this.passwordInputLayout = passwordInputLayout;
        this.buttonsLayout = buttonsLayout;
        this.toolbar = toolbar;
        this.emailInputEditText = emailInputEditText;
        this.headerTextView = headerTextView;
        this.footerTextView = footerTextView;
        this.passwordInputEditText = passwordInputEditText;
        this.forgotPasswordTextView = forgotPasswordTextView;
        this.termsTextView = termsTextView;
        this.signInButton = signInButton;
        this.chipFirst = chipFirst;
        this.chipSecond = chipSecond;
        this.chipThird = chipThird;
        this.subtitleTextView = subtitleTextView;
        this.captionTextView = captionTextView;
    }
    /**
     * Abstract, so the implementing class can mark its dirty flags and request a rebind as well as
     * store the value.
     */
    public abstract void setViewModel(SignInViewModel viewModel);

    public SignInViewModel getViewModel() {
        return mViewModel;
    }
}
