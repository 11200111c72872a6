/*
 * Binds the companion paywall layout to a PaywallViewModel in the same way as the plain paywall
 * binding, except that the sign-in text's clickable span gets the navy color resource. Views come
 * from a seven-slot mapping, and the full pass that follows construction sets that span and the
 * button's click listener. Setting the view state marks a flag that triggers a pass but no view
 * update, since clicks look up viewState when they happen and forward to onActionClicked or
 * onSignInClicked.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.BR;
import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;
import com.qualtrics.R;

public class PaywallCompanionBinding extends AbstractPaywallCompanionBinding implements  com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Views without a binding tag are located by id into slots 3 to 6; slot 6, the companion
        // sign-in view, becomes companionTextView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.message, 3);
        sViewsWithIds.put(com.kansascity.redzone.R.id.imageView, 4);
        sViewsWithIds.put(com.kansascity.redzone.R.id.unlimitedAccessLabel, 5);
        sViewsWithIds.put(com.kansascity.redzone.R.id.signInButtonCompanion, 6);
    }
    @Nullable
    private final View.OnClickListener onCompanionClickListener;
    @Nullable
    private final View.OnClickListener onSignInClickListener;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public PaywallCompanionBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots in all: slot 0 is the root layout, and slots 1 and 2 are the tagged button
        // and sign-in text.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PaywallCompanionBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passing zero local fields means this binding registers no observables, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[1]
            , (android.widget.TextView) bindings[5]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.signInTextView.setTag(null);
        this.signInButton.setTag(null);
        setRootTag(root);
        // listeners
        this.onCompanionClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 1);
        this.onSignInClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 is the only bit executeBindings tests, so setting it replaces the all-ones
            // starting value and requests the one full pass.
            dirtyFlags = 0x2L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so no field change can mark this binding dirty.
        return false;
    }

    @Override
    public void setViewState(@Nullable com.elnoro.phoenix.ema.ui.paywall.PaywallViewModel ViewState) {
        this.viewState = ViewState;
        synchronized(this) {
            // Marks bit 0x1 so a pass is scheduled; that pass clears the flags and changes no
            // view, because listeners fetch viewState at click time.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewState);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Returns false for every id except BR.viewState, and makes no change in that case.
        if (BR.viewState == variableId) {
            setViewState((com.elnoro.phoenix.ema.ui.paywall.PaywallViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and reset inside the lock, so a bit set during the pass is left for
        // the following one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String signInTextViewResourcesGetStringPaywallSignIn = null;
        // Example: a new view state gives a copy of 0x1, and 0x1 & 0x2 is zero, so this block runs
        // only after construction or invalidateAll. The navy color is resolved from
        // signInTextView's resources.
        if ((dirtyFlags & 0x2L) != 0) {

            // read signInTextView.resources.getString(R.string.paywall_sign_in)
            signInTextViewResourcesGetStringPaywallSignIn = signInTextView.getResources().getString(com.kansascity.redzone.R.string.paywall_sign_in);
            BindingAdaptersKt.setClickableText(signInTextView, signInTextViewResourcesGetStringPaywallSignIn, this.onSignInClickListener, ViewDataBinding.getColorFromResource(this.signInTextView, com.kansascity.redzone.R.color.navy), null);
            this.signInButton.setOnClickListener(this.onCompanionClickListener);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewState != null
        boolean viewStateJavaLangObjectNull = false;
        // viewState
        com.elnoro.phoenix.ema.ui.paywall.PaywallViewModel viewState = this.viewState;



        // The view state is copied into a local first; with a null copy neither branch calls
        // anything. Source 1 calls onActionClicked and source 2 calls onSignInClicked.
        switch(sourceId) {
            case 1: {
                viewStateJavaLangObjectNull = (viewState) != (null);
                if (viewStateJavaLangObjectNull) {

                    // read viewState.onActionClicked()
                    viewState.onActionClicked();
                }
                break;
            }
            case 2: {
                viewStateJavaLangObjectNull = (viewState) != (null);
                if (viewStateJavaLangObjectNull) {

                    // read viewState.onSignInClicked()
                    viewState.onSignInClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewState
        flag 1 (0x2L): null
    flag mapping end*/
}
