/*
 * Wires the account-lookup layout to its view model. The constructor maps the inflated views into
 * a nine-slot array, passes them to the base class and creates one click listener that routes back
 * to onClick. Dirty bits in mDirtyFlags record what changed: setViewModel and invalidateAll set
 * bits and request a rebind, and executeBindings later clears them and attaches the listener. A
 * click on the lookup button reaches onClick, which forwards it to the view model only when one is
 * set.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;

import com.elnoro.phoenix.ema.BR;
import com.kansascity.redzone.R;

public class AccountLookupViewBindingImpl extends AccountLookupViewBinding implements com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener.ClickHandler {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout view IDs to slots in the bindings array. Slots 0 to 2 have no entry here,
        // and they are the views whose tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.divider, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.labelTextView, 5);
        sViewsWithIds.put(R.id.messageTextView, 6);
        sViewsWithIds.put(R.id.questionTextView, 7);
        sViewsWithIds.put(R.id.instructionsTextView, 8);
    }
    // views
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    private final android.view.View.OnClickListener mCallback1;

    public AccountLookupViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The count 9 must cover the highest slot used, 8 for the instructions view, or
        // mapBindings would have no place for it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private AccountLookupViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields. This layout watches no LiveData, which is
        // why onFieldChange returns false for every id.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            );
        this.lookupButton.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 1);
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
                // Bit 0x2 is the full-rebind flag that makes executeBindings attach the click
                // listener. It replaces the flags rather than OR-ing into them.
                mDirtyFlags = 0x2L;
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
    public void setViewModel(com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x1 marks the view model as replaced. executeBindings reads no model data, so
            // this rebind changes nothing unless 0x2 is also set; clicks read mViewModel at the
            // moment they happen.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Any other variable id leaves the binding untouched and returns false, telling the caller
        // this layout does not declare that variable.
        if (BR.viewModel == variableId) {
            setViewModel((com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel) variable);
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
            // Copies and clears the flags under the lock, so changes made while binding is in
            // progress set fresh bits and schedule another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.lookupButton.setOnClickListener(mCallback1);
        }
    }
    @Override
    public final void onClick(int _internalCallbackNum, android.view.View callbackArg_0) {
        // Reads the field once into a local so the null check and the call see the same object.
        // With no model set, the click is dropped.
        com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel viewModel = mViewModel;
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.onLookupClicked();
        }
    }
}
