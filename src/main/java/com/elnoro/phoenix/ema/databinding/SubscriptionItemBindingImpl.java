/*
 * Fills a subscription row from three independent variables, each owning one dirty bit so that
 * executeBindings touches only the views it affects. The subscription sets priceView from the
 * product's optional price; the description sets descriptionView's text and visibility; the button
 * label sets actionButton's text. The full-rebind bit 0x8 is part of every mask, so invalidateAll
 * refreshes all three groups. Nothing is observed, so views change only through the setters or
 * setVariable.
 */
package com.elnoro.phoenix.ema.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import arrow.core.Option;

import com.elnoro.phoenix.ema.BR;
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct;

import kotlin.Pair;

public class SubscriptionItemBindingImpl extends SubscriptionItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id map; the four views are located without ids, one per slot.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public SubscriptionItemBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 root, 1 priceView, 2 actionButton, 3 descriptionView, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SubscriptionItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[3]
                , (Button) bindings[2]
                , (TextView) bindings[1]
        );
        this.descriptionView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.actionButton.setTag(null);
        this.priceView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object _mainTarget, int _fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x8 is in all three masks (0x9, 0xa, 0xc), so every view group is rebound.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSubscription(@Nullable Pair<SubscriptionProduct, com.android.billingclient.api.SkuDetails> _subscription) {
        this.subscription = _subscription;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // The BR ids sent by the three setters are property ids, not flag bits.
        notifyPropertyChanged(BR.subscription);
        super.requestRebind();
    }

    @Override
    public void setDescription(@Nullable String _description) {
        this.description = _description;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.description);
        super.requestRebind();
    }

    @Override
    public void setButtonLabel(@Nullable String _buttonLabel) {
        this.buttonLabel = _buttonLabel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.buttonLabel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Checked in the order subscription, description, buttonLabel; an unmatched id returns
        // false.
        if (BR.subscription == variableId) {
            @SuppressWarnings("unchecked")
            Pair<SubscriptionProduct, com.android.billingclient.api.SkuDetails> value = (Pair<SubscriptionProduct, com.android.billingclient.api.SkuDetails>) variable;
            setSubscription(value);
        }
        else if (BR.description == variableId) {
            setDescription((String) variable);
        }
        else if (BR.buttonLabel == variableId) {
            setButtonLabel((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Pair<SubscriptionProduct, com.android.billingclient.api.SkuDetails> subscription = this.subscription;
        String description = this.description;
        String buttonLabel = this.buttonLabel;
        SubscriptionProduct subscriptionProduct = null;
        Option<String> subscriptionFirstPrice = null;
        String subscriptionFirstPriceOrNull = null;
        int descriptionViewJavaLangStringEmptyDescri = 0;
        boolean descriptionJavaLangStringEmpty = false;

        // 0x9 is subscription 0x1 plus full rebind 0x8.
        if ((dirtyFlags & 0x9L) != 0) {

                // Each step tolerates null: a missing pair, product or price Option leaves
                // subscriptionFirstPriceOrNull null, and priceView then gets null text.
                if (subscription != null) {
                    // read subscription.first
                    subscriptionProduct = subscription.getFirst();
                }

                if (subscriptionProduct != null) {
                    // read subscription.first.price
                    subscriptionFirstPrice = subscriptionProduct.getPrice();
                }

                // orNull yields the held string, or null for an empty Option, so a product without
                // a price shows no price text.
                if (subscriptionFirstPrice != null) {
                    // read the value held by subscription.first.price
                    subscriptionFirstPriceOrNull = subscriptionFirstPrice.orNull();
                }
        }
        // 0xa is description 0x2 plus full rebind. Example: setDescription("") sets 0x2; 0x2 & 0x9
        // is 0, so the price is untouched; 0x2 & 0xa is nonzero, so the text becomes "" and the
        // view GONE.
        if ((dirtyFlags & 0xaL) != 0) {

                // A null description skips isEmpty and counts as non-empty, so the view stays
                // VISIBLE with null text; only "" hides it.
                if (description != null) {
                    // read description.isEmpty()
                    descriptionJavaLangStringEmpty = description.isEmpty();
                }
            if((dirtyFlags & 0xaL) != 0) {
                if(descriptionJavaLangStringEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

                // read descriptionJavaLangStringEmpty ? View.GONE : View.VISIBLE
                descriptionViewJavaLangStringEmptyDescri = descriptionJavaLangStringEmpty ? View.GONE : View.VISIBLE;
        }

        // Text and visibility are set in the same pass, so they always agree with the same
        // description value.
        if ((dirtyFlags & 0xaL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionView, description);
            this.descriptionView.setVisibility(descriptionViewJavaLangStringEmptyDescri);
        }
        // 0xc is buttonLabel 0x4 plus full rebind; a null label gives the button null text.
        if ((dirtyFlags & 0xcL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionButton, buttonLabel);
        }
        // Uses the price computed under the same 0x9 mask, so it is never read when that block was
        // skipped.
        if ((dirtyFlags & 0x9L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.priceView, subscriptionFirstPriceOrNull);
        }
    }
    // dirty flag: 0x1 subscription, 0x2 description, 0x4 buttonLabel, 0x8 full rebind
    private  long dirtyFlags = 0xffffffffffffffffL;
}
