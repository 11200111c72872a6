/*
 * Binds the forgot-password layout to a ForgotPasswordViewModel. The constructor finds the views
 * with mapBindings, creates one click listener and schedules a first pass, and executeBindings
 * then attaches that listener to the send button. A click runs onClick, which reads the view model
 * and the email field's current text at that moment and calls requestPasswordReset. The setters,
 * invalidateAll and executeBindings all share the dirty-flag word mDirtyFlags, guarded by
 * synchronized(this).
 */
package com.elnoro.phoenix.ema.databinding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.BR;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.kansascity.redzone.R;
import com.elnoro.phoenix.ema.viewmodel.signin.forgotpassword.ForgotPasswordViewModel;

public class ForgotPasswordBinding extends ForgotPasswordBindingBase implements com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the layout ids of views that have no binding expressions to their slots in the bindings
     * array; slots 0 and 1 are the root and the send button.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.textView, 3);
        sViewsWithIds.put(R.id.textView2, 4);
        sViewsWithIds.put(R.id.emailInputLayout, 5);
        sViewsWithIds.put(R.id.emailInputEditText, 6);
    }

    /**
     * Bit 0x1 marks a new view model and 0x2 a full invalidation; starting at -1 sets every bit,
     * so hasPendingBindings is true even before the constructor's invalidateAll runs.
     */
    private long mDirtyFlags = -1;
    private final CoordinatorLayout coordinatorLayout;
    private final View.OnClickListener sendClickListener;

    public ForgotPasswordBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 7 is the size of the bindings array, one slot for each index from 0 to 6 used below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ForgotPasswordBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (Button) bindings[1]
                , (TextInputEditText) bindings[6]
                , (TextInputLayout) bindings[5]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
                , (Toolbar) bindings[2]
        );
        this.sendButton.setTag(null);
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        // Callback id 1 is the only one on this screen, so onClick does not switch on the id.
        sendClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 1);
        invalidateAll();
    }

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
                // Overwrites rather than ORs, leaving only 0x2, the one bit executeBindings acts
                // on.
                mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setViewModel(ForgotPasswordViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Nothing in executeBindings reads 0x1: onClick fetches mViewModel at click time, so a
            // new view model takes effect without re-attaching the listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Any other id returns false, which tells the caller the variable is not part of this
        // layout; a non-null value of the wrong type fails at the cast with ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((ForgotPasswordViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the same lock means a flag set by another thread during this
        // pass stays in mDirtyFlags for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The listener object never changes, so it is attached only on a full invalidation.
        if ((dirtyFlags & 0x2L) != 0) {

            this.sendButton.setOnClickListener(sendClickListener);
        }
    }

    @Override
    public final void onClick(int callbackId, View callbackView) {
        // localize variables for thread safety
        ForgotPasswordViewModel viewModel = mViewModel;

        // Each null check ends the click without effect: with no view model, no edit text inside
        // the layout, or no text, requestPasswordReset is not called.
        if (viewModel != null) {
            TextInputLayout emailInputLayout = this.emailInputLayout;
            if (emailInputLayout != null) {
                emailInputLayout.getEditText();
                if (this.emailInputLayout.getEditText() != null) {
                    Editable emailInputLayoutGetEditTextGetText = this.emailInputLayout.getEditText().getText();
                    if (emailInputLayoutGetEditTextGetText != null) {
                        // The field's text is passed as typed, with no trimming or validation
                        // here.
                        viewModel.requestPasswordReset(
                            emailInputLayoutGetEditTextGetText.toString());
                    }
                }
            }
        }
    }
}
