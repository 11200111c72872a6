/*
 * Binds the sign-in screen to a SignInViewModel. The constructor maps seventeen view slots, builds
 * twelve callback objects numbered 1 to 12 and invalidates. executeBindings then subscribes to the
 * view model's view-state LiveData and shows the state's dialog through showAlertDialog. On full
 * invalidation it also attaches focus, click and clickable-text handlers and formats the subtitle.
 * User events come back through onClick, onFocusChange, onDialogClick and onDismiss; each switches
 * on source id, calls the view model current at that moment, and does nothing when it is null.
 */
package com.elnoro.phoenix.ema.databinding;

import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.BR;
import com.google.android.material.textfield.TextInputLayout;
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent;
import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel;
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState;

public class SignInBinding extends SignInBindingBase implements  com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener.ClickHandler, com.elnoro.phoenix.ema.generated.callback.GeneratedOnFocusChangeListener.FocusChangeHandler, com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler.DialogCallback, com.elnoro.phoenix.ema.generated.callback.DismissCallback.DismissCallbackListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Untagged views found by id go to slots 11 to 16: the toolbar, the two input layouts, the
        // social sign-in text, the print subscriber layout and its label. Tagged views take slots
        // 1 to 10.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.kansascity.redzone.R.id.signInToolBar, 11);
        sViewsWithIds.put(com.kansascity.redzone.R.id.emailInputLayout, 12);
        sViewsWithIds.put(com.kansascity.redzone.R.id.passwordInputLayout, 13);
        sViewsWithIds.put(com.kansascity.redzone.R.id.socialSignInTextView, 14);
        sViewsWithIds.put(com.kansascity.redzone.R.id.printSubscriberLinearLayout, 15);
        sViewsWithIds.put(com.kansascity.redzone.R.id.signinPrintSubscriberLbl, 16);
    }
    /**
     * All twelve callback fields are final and created once in the constructor; each forwards to
     * one of this class's handler methods with its fixed source id.
     */
    @Nullable
    private final View.OnClickListener onCreateAccountClickListener;
    @Nullable
    private final View.OnClickListener onContactUsClickListener;
    @Nullable
    private final View.OnClickListener onForgotPasswordClickListener;
    @Nullable
    private final android.view.View.OnFocusChangeListener onPasswordFocusChangeListener;
    @Nullable
    private final com.elnoro.phoenix.ema.util.ui.AlertActionListener onEmailDialogListener;
    @Nullable
    private final com.elnoro.phoenix.ema.util.ui.AlertActionListener onSettingsDialogListener;
    @Nullable
    private final View.OnClickListener onPrintSubscriberClickListener;
    @Nullable
    private final View.OnClickListener onSignInClickListener;
    @Nullable
    private final View.OnClickListener onRetrieveAccountClickListener;
    @Nullable
    private final View.OnClickListener onSocialSignInClickListener;
    @Nullable
    private final android.view.View.OnFocusChangeListener onEmailFocusChangeListener;
    @Nullable
    private final DialogInterface.OnDismissListener onDismissListener;
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;

    public SignInBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seventeen slots: 0 is the coordinator root, 1 to 10 are tagged views, and 11 to 16 come
        // from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private SignInBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is reserved for the view-state LiveData; each slot is cast to the widget
        // type the base constructor expects in that position.
        super(bindingComponent, root, 1
            , (com.google.android.material.textfield.TextInputLayout) bindings[12]
            , (com.google.android.material.textfield.TextInputLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[15]
            , (androidx.appcompat.widget.Toolbar) bindings[11]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (com.google.android.material.textfield.TextInputEditText) bindings[3]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[10]
            , (android.widget.Button) bindings[4]
            , (com.google.android.material.chip.Chip) bindings[7]
            , (com.google.android.material.chip.Chip) bindings[9]
            , (com.google.android.material.chip.Chip) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[14]
            );
        // Slot 0 is the root coordinator layout, which executeBindings later passes to
        // showAlertDialog.
        this.coordinatorLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clears the binding tag on every tagged view, then setRootTag links the root to this
        // binding.
        this.coordinatorLayout.setTag(null);
        this.emailInputEditText.setTag(null);
        this.headerTextView.setTag(null);
        this.footerTextView.setTag(null);
        this.passwordInputEditText.setTag(null);
        this.termsTextView.setTag(null);
        this.signInButton.setTag(null);
        this.chipFirst.setTag(null);
        this.chipSecond.setTag(null);
        this.chipThird.setTag(null);
        this.subtitleTextView.setTag(null);
        setRootTag(root);
        // listeners
        this.onCreateAccountClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 12);
        this.onContactUsClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 10);
        this.onForgotPasswordClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 7);
        this.onPasswordFocusChangeListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnFocusChangeListener(this, 5);
        this.onEmailDialogListener = new com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler(this, 3);
        this.onSettingsDialogListener = new com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler(this, 1);
        this.onPrintSubscriberClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 11);
        this.onSignInClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 9);
        this.onRetrieveAccountClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 8);
        this.onSocialSignInClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 6);
        this.onEmailFocusChangeListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnFocusChangeListener(this, 4);
        this.onDismissListener = new com.elnoro.phoenix.ema.generated.callback.DismissCallback(this, 2);
        // Replaces the all-ones initial flags with 0x4, the full-invalidation bit, and schedules
        // the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is set, for example between setViewModel and the next pass; the lock
        // matches every other read and write of dirtyFlags.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is registered, by executeBindings on the view-state LiveData; other
        // ids return false.
        switch (localFieldId) {
            case 0 :
                return onSignInStateChanged((androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState>) object, fieldId);
        }
        return false;
    }
    private boolean onSignInStateChanged(androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState> SignInState, int fieldId) {
        // Field id BR._all means the LiveData value itself changed. Flag 0x1 makes the next pass re-read
        // the dialog, and returning true requests that pass.
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel ViewModel) {
        // Marks flag 0x2, then notifies BR.viewModel so that any enclosing binding holding this
        // one sees the new view model, then schedules a pass.
        this.mViewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is recognised; any other id is left alone and reported with false.
        if (BR.viewModel == variableId) {
            setViewModel((SignInViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the lock, so any bit set during the pass survives
        // for the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The model is read once, so one pass works with a single model even if setViewModel runs
        // again meanwhile.
        SignInViewModel viewModel = this.mViewModel;
        androidx.lifecycle.LiveData<SignInViewState> viewModelSignInState = null;
        SignInViewState viewModelViewStateGetValue = null;
        AlertDialogContent viewModelViewStateGetValueDialog = null;

        // Example: a new state value sets 0x1; 0x1 & 0x7 is nonzero, so the LiveData is read again
        // and the dialog is re-sent from its latest value, while 0x1 & 0x4 is zero and no
        // listeners are reset.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.getViewState()
                    viewModelSignInState = viewModel.getViewState();
                }
            // Re-registers field 0 on each pass, so after setViewModel the binding follows the new
            // model's LiveData, or null when there is no model.
            updateLiveDataRegistration(0, viewModelSignInState);


                        if (viewModelSignInState != null) {
                            // read viewModel.getViewState().getValue()
                            viewModelViewStateGetValue = viewModelSignInState.getValue();
                        }


                        // Any null link among the model, the LiveData or its value leaves the
                        // dialog null, and that null is still handed to showAlertDialog.
                        if (viewModelViewStateGetValue != null) {
                            // read viewModel.getViewState().getValue().getDialog()
                            viewModelViewStateGetValueDialog = viewModelViewStateGetValue.getDialog();
                        }
        }
        // Tests the same mask as the read above, so the dialog is pushed on every pass in which
        // the state was re-read.
        if ((dirtyFlags & 0x7L) != 0) {

            // Passes the email dialog handler (source 3), the settings handler (source 1) and the
            // dismiss handler (source 2) along with the root layout.
            BindingAdaptersKt.showAlertDialog(this.coordinatorLayout, viewModelViewStateGetValueDialog, this.onEmailDialogListener, null, this.onSettingsDialogListener, this.onDismissListener, null);
        }
        // Set only on full invalidation. setViewModel does not redo these because each listener
        // reads this.mViewModel at event time.
        if ((dirtyFlags & 0x4L) != 0) {

            this.emailInputEditText.setOnFocusChangeListener(this.onEmailFocusChangeListener);
            // The header, footer and terms texts become clickable text with sources 7, 8 and 12
            // and no color.
            BindingAdaptersKt.setClickableText(this.headerTextView, this.headerTextView.getResources().getString(com.kansascity.redzone.R.string.sign_in_forgot_your_password_label), this.onForgotPasswordClickListener, null, null);
            BindingAdaptersKt.setClickableText(this.footerTextView, this.footerTextView.getResources().getString(com.kansascity.redzone.R.string.sign_in_need_help_contact_us_label), this.onRetrieveAccountClickListener, null, null);
            this.passwordInputEditText.setOnFocusChangeListener(this.onPasswordFocusChangeListener);
            BindingAdaptersKt.setClickableText(this.termsTextView, this.termsTextView.getResources().getString(com.kansascity.redzone.R.string.sign_in_retrieve_your_digital_account_label), this.onCreateAccountClickListener, null, null);
            // signInButton gets source 6, and chipFirst, chipSecond and chipThird get sources 9,
            // 11 and 10. The subtitle is then sign_in_msg formatted with app_name as its argument.
            this.signInButton.setOnClickListener(this.onSocialSignInClickListener);
            this.chipFirst.setOnClickListener(this.onSignInClickListener);
            this.chipSecond.setOnClickListener(this.onPrintSubscriberClickListener);
            this.chipThird.setOnClickListener(this.onContactUsClickListener);
            // read String.format(subtitleTextView.resources.getString(R.string.sign_in_msg), subtitleTextView.resources.getString(R.string.app_name))
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleTextView, java.lang.String.format(this.subtitleTextView.getResources().getString(com.kansascity.redzone.R.string.sign_in_msg), this.subtitleTextView.getResources().getString(com.qualtrics.R.string.app_name)));
        }
    }
    // callback impls
    @Override
    public final void onDialogClick(int sourceId , android.content.DialogInterface callbackArg_0, int callbackArg_1, int callbackArg_2) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        SignInViewModel viewModel = this.mViewModel;



        // The model is read once into a local, so the null check and the call use the same one.
        // Source 1 opens settings with the root's context, source 3 forwards the last int argument
        // to handleDialogAction, and any other id is ignored.
        switch(sourceId) {
            case 1: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read viewModel.openSettings(getRoot().getContext())
                    viewModel.openSettings(getRoot().getContext());
                }
                break;
            }
            case 3: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read viewModel.handleDialogAction(getRoot().getContext(), callbackArg_2)
                    viewModel.handleDialogAction(getRoot().getContext(), (callbackArg_2));
                }
                break;
            }
        }
    }
    /**
     * The source id is not checked, since the only dismiss callback is source 2; any dismissal
     * calls hideLoading when a model is set.
     */
    @Override
    public final void onDismiss(int sourceId , android.content.DialogInterface callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        SignInViewModel viewModel = this.mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            // read viewModel.hideLoading()
            viewModel.hideLoading();
        }
    }
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        SignInViewModel viewModel = this.mViewModel;
        // emailInputLayout
        TextInputLayout emailInputLayout = this.emailInputLayout;
        // passwordInputLayout
        TextInputLayout passwordInputLayout = this.passwordInputLayout;
        // emailInputLayout.getEditText().getText()
        Editable emailInputLayoutEditTextGetText = null;
        // passwordInputLayout.getEditText().getText()
        Editable passwordInputLayoutEditTextGetText = null;
        // emailInputLayout.getEditText().getText().toString()
        java.lang.String emailInputLayoutEditTextGetTextToString = null;


        // Sources 7 to 12 each make one call with no input; source 6 gathers both text fields
        // first.
        switch(sourceId) {
            case 6: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // Each branch checks the model first, so with no model nothing is read from the
                // inputs.
                if (viewModelJavaLangObjectNull) {

                    // Source 6 calls onEmailSignInClick only when both layouts, their EditTexts
                    // and both Editables are non-null; otherwise the click is dropped without
                    // notice. Empty fields still pass, as empty strings.
                    if (emailInputLayout != null) {

                        // read emailInputLayout.getEditText()
                        emailInputLayout.getEditText();
                        if (emailInputLayout.getEditText() != null) {

                            // read emailInputLayout.getEditText().getText()
                            emailInputLayoutEditTextGetText = emailInputLayout.getEditText().getText();
                            if (emailInputLayoutEditTextGetText != null) {

                                // read emailInputLayout.getEditText().getText().toString()
                                emailInputLayoutEditTextGetTextToString = emailInputLayoutEditTextGetText.toString();
                                // The email text is already converted before the password side is
                                // checked, and a missing password field discards it without any
                                // call.
                                if (passwordInputLayout != null) {

                                    // read passwordInputLayout.getEditText()
                                    passwordInputLayout.getEditText();
                                    if (passwordInputLayout.getEditText() != null) {

                                        // read passwordInputLayout.getEditText().getText()
                                        passwordInputLayoutEditTextGetText = passwordInputLayout.getEditText().getText();
                                        if (passwordInputLayoutEditTextGetText != null) {
                                            // read viewModel.onEmailSignInClick(emailInputLayout.getEditText().getText().toString(), passwordInputLayout.getEditText().getText().toString())
                                            viewModel.onEmailSignInClick(emailInputLayoutEditTextGetTextToString, passwordInputLayoutEditTextGetText.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Sources 7, 8 and 9 come from the header text, the footer text and chipFirst, calling
            // onForgotPasswordClick, onContactUsClick and onSignInClick.
            case 7: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read viewModel.onForgotPasswordClick()
                    viewModel.onForgotPasswordClick();
                }
                break;
            }
            case 8: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read viewModel.onContactUsClick()
                    viewModel.onContactUsClick();
                }
                break;
            }
            case 9: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read viewModel.onSignInClick()
                    viewModel.onSignInClick();
                }
                break;
            }
            // Sources 10 and 11 come from chipThird and chipSecond, and each makes one view model
            // call with no arguments.
            case 10: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read viewModel.startTwitterSignIn()
                    viewModel.startTwitterSignIn();
                }
                break;
            }
            case 11: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read viewModel.onGoogleClick()
                    viewModel.onGoogleClick();
                }
                break;
            }
            // Source 12, the terms text's clickable span, only calls
            // logPrintSubscriptionRetrieval.
            case 12: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read viewModel.logPrintSubscriptionRetrieval()
                    viewModel.logPrintSubscriptionRetrieval();
                }
                break;
            }
        }
    }
    @Override
    public final void onFocusChange(int sourceId , android.view.View callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // emailInputLayout
        TextInputLayout emailInputLayout = this.emailInputLayout;
        // passwordInputLayout
        TextInputLayout passwordInputLayout = this.passwordInputLayout;
        // viewModel
        SignInViewModel viewModel = this.mViewModel;
        // emailInputLayout.getEditText().getText()
        Editable emailInputLayoutEditTextGetText = null;
        // passwordInputLayout.getEditText().getText()
        Editable passwordInputLayoutEditTextGetText = null;


        // callbackArg_1 is the hasFocus flag from OnFocusChangeListener, so validation runs both
        // when a field gains focus and when it loses it, using the field's current text. Source 4
        // validates the email and source 5 the password; a missing layout, EditText or text skips
        // the call.
        switch(sourceId) {
            case 4: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    if (emailInputLayout != null) {

                        // read emailInputLayout.getEditText()
                        emailInputLayout.getEditText();
                        if (emailInputLayout.getEditText() != null) {

                            // read emailInputLayout.getEditText().getText()
                            emailInputLayoutEditTextGetText = emailInputLayout.getEditText().getText();
                            if (emailInputLayoutEditTextGetText != null) {
                                // read viewModel.validateEmailInput(emailInputLayout.getEditText().getText().toString(), callbackArg_1)
                                viewModel.validateEmailInput(emailInputLayoutEditTextGetText.toString(), callbackArg_1);
                            }
                        }
                    }
                }
                break;
            }
            case 5: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // Mirrors source 4 for the password field; the layout was read into a local at
                    // entry, so every check here sees one instance.
                    if (passwordInputLayout != null) {

                        // read passwordInputLayout.getEditText()
                        passwordInputLayout.getEditText();
                        if (passwordInputLayout.getEditText() != null) {

                            // read passwordInputLayout.getEditText().getText()
                            passwordInputLayoutEditTextGetText = passwordInputLayout.getEditText().getText();
                            if (passwordInputLayoutEditTextGetText != null) {
                                // read viewModel.validatePasswordInput(passwordInputLayout.getEditText().getText().toString(), callbackArg_1)
                                viewModel.validatePasswordInput(passwordInputLayoutEditTextGetText.toString(), callbackArg_1);
                            }
                        }
                    }
                }
                break;
            }
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.viewState
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
