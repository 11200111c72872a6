/*
 * Base for the onboarding header binding: it keeps references to the title, icon, skip button,
 * continue button and description views, and the onboarding view model that feeds them. The views
 * are set once by the constructor. The subclass implements setViewModel, which stores into the
 * protected viewModel field read by getViewModel and by click handling.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel;

public abstract class HeaderBinding extends ViewDataBinding {
    protected OnboardingViewModel viewModel;
    @NonNull
    public final TextView titleTextView;
    @NonNull
    public final ImageView marketBlueIconImageView;
    @NonNull
    public final Button skipButton;
    @NonNull
    public final Button continueButton;
    @NonNull
    public final TextView descriptionTextView;

    protected HeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView titleTextView
        , ImageView marketBlueIconImageView
        , Button skipButton
        , Button continueButton
        , TextView descriptionTextView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleTextView = titleTextView;
        this.marketBlueIconImageView = marketBlueIconImageView;
        this.skipButton = skipButton;
        this.continueButton = continueButton;
        this.descriptionTextView = descriptionTextView;
    }
    /**
     * HeaderBindingImpl stores the model, marks it dirty and requests a rebind; null is accepted.
     */
    public abstract void setViewModel(@Nullable OnboardingViewModel ViewModel);

    public OnboardingViewModel getViewModel() {
        return viewModel;
    }
}
