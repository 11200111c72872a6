/*
 * Abstract binding for one subscription offer row. It exposes the description, action button and
 * price views and holds three layout variables: the product paired with its billing SkuDetails, a
 * description string and a button label. Each variable has an abstract setter implemented by the
 * generated subclass, and getters that return the last value set. The static inflate helpers
 * create the binding from the subscription_item layout using the default binding component.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.kansascity.redzone.R;
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct;

import kotlin.Pair;

public abstract class SubscriptionItemBinding extends ViewDataBinding {

    /**
     * first is the app's product, whose price feeds priceView; second is the billing library's
     * SkuDetails for that product.
     */
    @Nullable
    protected Pair<SubscriptionProduct, com.android.billingclient.api.SkuDetails> subscription;

    @Nullable
    protected String description;

    @Nullable
    protected String buttonLabel;

    @NonNull
    public final TextView descriptionView;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final TextView priceView;

    protected SubscriptionItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView descriptionView, Button actionButton, TextView priceView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.descriptionView = descriptionView;
        this.actionButton = actionButton;
        this.priceView = priceView;
    }

    /**
     * Each setter stores its value and schedules a rebind limited to the views that variable
     * affects.
     */
    public abstract void setSubscription(@Nullable Pair<SubscriptionProduct, com.android.billingclient.api.SkuDetails> subscription);

    public abstract void setDescription(@Nullable String description);

    public abstract void setButtonLabel(@Nullable String buttonLabel);

    public Pair<SubscriptionProduct, com.android.billingclient.api.SkuDetails> getSubscription() {
        return subscription;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    /**
     * Delegates to inflateInternal with the default DataBindingComponent.
     */
    @NonNull
    public static SubscriptionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static SubscriptionItemBinding inflateInternal(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The concrete binding class is picked by the data binding library from the
        // subscription_item layout id.
        return ViewDataBinding.inflateInternal(inflater, R.layout.subscription_item, root, attachToRoot, component);
    }
}
