/*
 * Binds the stop-panel layout to an email string and a StopPanelActions handler. setEmail and
 * setActions record dirty bits and request a rebind. executeBindings formats the sign-in sentence
 * from the email, makes part of it clickable and attaches the action button's listener. The two
 * click listeners built in the constructor route back to onClick by id, which forwards to the
 * current actions object when one is set.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;

import com.elnoro.phoenix.ema.BR;
import com.qualtrics.R;

public class StopPanelViewBindingImpl extends StopPanelViewBinding implements com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener.ClickHandler {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // This ID comes from a different R class than the other two, but the slot it fills, 3, is
        // the message text view passed to the base class.
        sViewsWithIds.put(R.id.message, 3);
        sViewsWithIds.put(com.kansascity.redzone.R.id.imageView, 4);
        sViewsWithIds.put(com.kansascity.redzone.R.id.completeSubscriptionLabel, 5);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;

    public StopPanelViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots cover indexes 0 to 5 used by the constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private StopPanelViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.actionButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.signInTextView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 1);
        mCallback2 = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 2);
        // invalidate target instances.
        invalidateAll();
    }
    // pending binding updates, one bit per variable
    private long mDirtyFlags = -1L;

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default :
                return false;
        }
    }

    @Override
    public void setEmail(java.lang.String email) {
        this.mEmail = email;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.email);
        super.requestRebind();
    }
    @Override
    public void setActions(com.elnoro.phoenix.ema.ui.stoppanel.StopPanelActions actions) {
        this.mActions = actions;
        synchronized(this) {
            // No binding step checks 0x2, because actions are read only at click time, so the
            // rebind this requests changes nothing unless other bits are set.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.actions);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        if (BR.email == variableId) {
            setEmail((java.lang.String) variable);
        }
        else if (BR.actions == variableId) {
            setActions((com.elnoro.phoenix.ema.ui.stoppanel.StopPanelActions) variable);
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
            dirtyFlags = mDirtyFlags;
            // Copies and clears the flags under the lock, so updates made during this pass
            // schedule another one.
            mDirtyFlags = 0;
        }
        java.lang.String email = mEmail;
        java.lang.String emailSignInTextViewResourcesGetStringStopPanelAlreadyHaveAccountEmail = null;

        if ((dirtyFlags & 0x5L) != 0) {



                // read signInTextView.getResources().getString(R.string.create_account_stop_panel_already_have_account, email)
                emailSignInTextViewResourcesGetStringStopPanelAlreadyHaveAccountEmail = signInTextView.getResources().getString(com.kansascity.redzone.R.string.create_account_stop_panel_already_have_account, email);
        }
        // Attached only on a full rebind, since the listener reads mActions when clicked rather
        // than when bound.
        if ((dirtyFlags & 0x4L) != 0) {

            this.actionButton.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.signInTextView, ((java.lang.CharSequence)(emailSignInTextViewResourcesGetStringStopPanelAlreadyHaveAccountEmail)));
            // The sentence is first set as plain text, then passed again to setClickableText
            // together with the sign-in label resource and mCallback2, whose clicks reach onClick
            // id 2.
            com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt.setClickableText(this.signInTextView, this.signInTextView.getResources().getString(com.kansascity.redzone.R.string.create_account_stop_panel_sign_in), mCallback2, null, emailSignInTextViewResourcesGetStringStopPanelAlreadyHaveAccountEmail);
        }
    }
    @Override
    public final void onClick(int _internalCallbackNum, android.view.View callbackArg_0) {
        // Each case re-reads mActions into a local so the null check and the call see the same
        // object. With no actions set the click is dropped, and ids other than 1 and 2 do nothing.
        com.elnoro.phoenix.ema.ui.stoppanel.StopPanelActions actions;
        switch(_internalCallbackNum) {
            case 1 : {
                actions = mActions;
                // localize variables for thread safety
                // actions != null
                boolean actionsJavaLangObjectNull = false;
                // actions != null
                actionsJavaLangObjectNull = (actions) != (null);
                if (actionsJavaLangObjectNull) {








                    actions.onActionButtonClicked();
                }
                break;
            }
            case 2 : {
                actions = mActions;
                // localize variables for thread safety
                // actions != null
                boolean actionsJavaLangObjectNull = false;
                // actions != null
                actionsJavaLangObjectNull = (actions) != (null);
                if (actionsJavaLangObjectNull) {




                    actions.onSignInClicked();
                }
                break;
            }
        }
    }
}
