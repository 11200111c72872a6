/*
 * Abstract binding for the onboarding screen. It holds an included header binding, an optional
 * footer view and the OnboardingViewModel, whose setter is left to the generated subclass.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel;

public abstract class OnboardingBinding extends ViewDataBinding {
    @NonNull
    public final HeaderBinding header;

    /**
     * Can be null, so callers check it before use.
     */
    @Nullable
    public final View footer;

    protected OnboardingViewModel onboardingViewModel;

    protected OnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                HeaderBinding header, View footer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.header = header;
        // Registers header as a child binding, so it is driven together with this binding's
        // pending bindings.
        setContainedBinding(header);
        this.footer = footer;
    }

    public abstract void setViewModel(@Nullable OnboardingViewModel onboardingViewModel);

    public OnboardingViewModel getViewModel() {
        return onboardingViewModel;
    }
}
