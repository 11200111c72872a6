/*
 * Connects the create-account layout to CreateAccountViewModel in both directions. Rendering flows
 * from the view model's LiveData of CreateAccountState into executeBindings, which sets the
 * button's enabled state, the validation links, the description text, the alert dialog on the root
 * and the visibility of the description container. User input flows the other way through eight
 * listener objects built in the constructor; each carries an id and is routed to a handler here,
 * which forwards to the view model when one is set. mDirtyFlags ties the two directions together:
 * setViewModel, LiveData changes and invalidateAll set bits, and executeBindings consumes them.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;

import com.elnoro.phoenix.ema.BR;
import com.kansascity.redzone.R;

public class CreateAccountViewBindingImpl extends CreateAccountViewBinding implements com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener.ClickHandler, com.elnoro.phoenix.ema.generated.callback.GeneratedOnCheckedChangeListener.CheckedChangeHandler, com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler.DialogCallback, com.elnoro.phoenix.ema.generated.callback.GeneratedStringListener.StringHandler, com.elnoro.phoenix.ema.generated.callback.GeneratedCallbackListener.CallbackHandler, com.elnoro.phoenix.ema.generated.callback.AlertDismissCallback.AdapterHandler {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 7 to 10 are views found by ID. Slots 0 to 6 have no entry here, and they are the
        // ones whose tags the constructor clears.
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.signInFooterLinearLayout, 8);
        sViewsWithIds.put(R.id.nestedScrollView, 9);
        sViewsWithIds.put(R.id.titleTextView, 10);
    }
    // views
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView2;
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback6;
    private final com.elnoro.phoenix.ema.util.ui.AlertActionListener mCallback4;
    private final com.elnoro.phoenix.ema.util.ui.AlertActionListener mCallback1;
    private final com.elnoro.phoenix.ema.widget.text.link.span.listener.EventLogger mCallback7;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback8;
    private final com.elnoro.phoenix.ema.util.ui.ItemCallback mCallback3;
    private final com.elnoro.phoenix.ema.util.ui.AlertDismissListener mCallback2;

    public CreateAccountViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Eleven slots cover indexes 0 to 10 used by the constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private CreateAccountViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is observed: the view model's LiveData, registered at index 0 in
        // executeBindings and handled by case 0 in onFieldChange.
        super(bindingComponent, root, 1
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (androidx.core.widget.NestedScrollView) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (androidx.appcompat.widget.Toolbar) bindings[7]
            );
        this.termsCheckBox.setTag(null);
        this.createAccountButton.setTag(null);
        this.validationTextView.setTag(null);
        this.descriptionTextView.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.signInFooterTextView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnCheckedChangeListener(this, 6);
        mCallback4 = new com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler(this, 4);
        mCallback1 = new com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler(this, 1);
        mCallback7 = new com.elnoro.phoenix.ema.generated.callback.GeneratedStringListener(this, 7);
        mCallback5 = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 5);
        mCallback8 = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 8);
        mCallback3 = new com.elnoro.phoenix.ema.generated.callback.GeneratedCallbackListener(this, 3);
        mCallback2 = new com.elnoro.phoenix.ema.generated.callback.AlertDismissCallback(this, 2);
        // invalidate target instances.
        invalidateAll();
    }
    // pending binding updates, one bit per variable or observed field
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
                // 0x4 alone is enough for a full pass, because the 0x7 mask that guards the data
                // reads includes it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The unchecked cast holds because slot 0 is only ever registered with the view
                // model's LiveData in executeBindings.
                return onChangeViewModelData((androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountState>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelData(androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountState> ViewModelData, int fieldId) {
        switch (fieldId) {
            // BR._all means the LiveData emitted a new value. Any other field id returns false, so
            // no rebind is scheduled.
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Marks the model as replaced, so executeBindings re-reads getViewData and moves
            // observed slot 0 to the new model's LiveData.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel) variable);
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
            // Copies and clears the flags under the lock, so updates that arrive during this pass
            // set new bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String descriptionTextViewViewDataViewValueGetContextGetResourcesGetStringViewCreateAccountDescriptionViewDataViewValue = null;
        boolean viewDataViewEnabledGet = false;
        int descriptionTextViewViewDataViewVisibilityViewVISIBLEGONE = 0;
        com.elnoro.phoenix.ema.util.ui.AlertDialogContent viewDataViewDialogContentGet = null;
        java.lang.String viewDataViewEmailGet = null;
        com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountState viewData = null;
        java.util.List<kotlin.Pair<java.lang.String, java.lang.String>> viewDataViewValidationGet = null;
        com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountState> viewModelViewData = null;
        boolean viewDataViewEmailGetEmpty = false;

        // 0x7 covers a LiveData change, a new model or a full rebind. Any of these recomputes
        // every displayed value from the current state.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.viewData
                    viewModelViewData = viewModel.getViewData();
                }
            // Runs even when the model or its LiveData is null, passing null, so slot 0 always
            // follows the current model, including having nothing to observe.
            updateLiveDataRegistration(0, viewModelViewData);


            if (viewModelViewData != null) {
                // read viewModel.viewData.getValue()
                viewData = viewModelViewData.getValue();
            }


            // With no state, every value keeps its default: a null email, a disabled button, and a
            // null validation list and dialog content.
            if (viewData != null) {
                // read viewModel.viewData.getValue().email
                viewDataViewEmailGet = viewData.getEmail();
                // read viewModel.viewData.getValue().termsChecked
                viewDataViewEnabledGet = viewData.isTermsChecked();
                // read viewModel.viewData.getValue().validation
                viewDataViewValidationGet = viewData.getValidation();
                // read viewModel.viewData.getValue().dialogContent
                viewDataViewDialogContentGet = viewData.getDialogContent();
            }


                // read TextUtils.isEmpty(viewModel.viewData.getValue().email)
                viewDataViewEmailGetEmpty = android.text.TextUtils.isEmpty(viewDataViewEmailGet);
                // read descriptionTextView.getResources().getString(R.string.create_account_description, viewModel.viewData.getValue().email)
                descriptionTextViewViewDataViewValueGetContextGetResourcesGetStringViewCreateAccountDescriptionViewDataViewValue = descriptionTextView.getResources().getString(R.string.create_account_description, viewDataViewEmailGet);
                if((dirtyFlags & 0x7L) != 0) {
                    if(viewDataViewEmailGetEmpty) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                // read TextUtils.isEmpty(viewModel.viewData.getValue().email) ? View.GONE : View.VISIBLE
                descriptionTextViewViewDataViewVisibilityViewVISIBLEGONE = ((viewDataViewEmailGetEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Listeners are attached only on a full rebind (0x4), because they do not depend on state.
        // A new model does not need them reattached, since each handler reads mViewModel at the
        // time of the event.
        if ((dirtyFlags & 0x4L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.termsCheckBox, mCallback6, null);
            this.createAccountButton.setOnClickListener(mCallback8);
            // The footer text is built from two string resources and receives mCallback5, the
            // listener that routes to onClick id 5 and then to the view model's onSignInClicked.
            com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt.setClickableText(this.signInFooterTextView, this.signInFooterTextView.getResources().getString(R.string.create_account_sign_in_footer_link_label), mCallback5, null, this.signInFooterTextView.getResources().getString(R.string.create_account_sign_in_footer_label));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The button's enabled state follows termsChecked from the latest state, not the
            // checkbox directly.
            this.createAccountButton.setEnabled(viewDataViewEnabledGet);
            com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt.setLinks(this.validationTextView, viewDataViewValidationGet, mCallback7, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionTextView, ((java.lang.CharSequence)(descriptionTextViewViewDataViewValueGetContextGetResourcesGetStringViewCreateAccountDescriptionViewDataViewValue)));
            // The dialog is driven by the state's dialogContent and attached to the root view.
            // mCallback4 leads to onDialogPositiveClicked, mCallback1 to onDialogNegativeClicked,
            // mCallback3 to onItemCallback and mCallback2 to onDialogCallback.
            com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt.showAlertDialog(this.mboundView0, viewDataViewDialogContentGet, mCallback4, null, mCallback1, mCallback3, mCallback2);
            // The whole inner container, not only the description text, is hidden when the email
            // is empty.
            this.mboundView2.setVisibility(descriptionTextViewViewDataViewVisibilityViewVISIBLEGONE);
        }
    }
    @Override
    public final void onDialogCallback(int id, android.content.DialogInterface dialog) {
        // Reads the state at dismiss time rather than a cached copy, so the request code comes
        // from the dialog content currently held in the LiveData. If the model, LiveData, state or
        // dialog content is null, the dismissal is not reported.
        com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel viewModel = mViewModel;
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountState> viewModelViewData = viewModel.getViewData();
            // viewModel.viewData != null
            if ((viewModelViewData) != (null)) {



                com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountState viewModelViewDataGetValue = viewModelViewData.getValue();
                // viewModel.viewData.getValue() != null
                if ((viewModelViewDataGetValue) != (null)) {


                    com.elnoro.phoenix.ema.util.ui.AlertDialogContent dialogContent = viewModelViewDataGetValue.getDialogContent();
                    // viewModel.viewData.getValue().dialogContent != null
                    if ((dialogContent) != (null)) {
                        viewModel.onDialogDismissed(getRoot().getContext(), dialogContent.getRequestCode());
                    }
                }
            }
        }
    }
    @Override
    public final void onDialogClick(int id, android.content.DialogInterface dialog, int which, int requestCode) {
        com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel viewModel;
        // localize variables for thread safety
        switch(id) {
            case 1 : {
                viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onDialogNegativeClicked(getRoot().getContext(), requestCode);
                }
                break;
            }
            case 4 : {
                viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onDialogPositiveClicked(getRoot().getContext(), requestCode);
                }
                break;
            }
        }
    }
    @Override
    public final void onClick(int id, android.view.View view) {
        com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel viewModel;
        // localize variables for thread safety
        switch(id) {
            case 8 : {
                viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onCreateAccountClicked();
                }
                break;
            }
            case 5 : {
                viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onSignInClicked();
                }
                break;
            }
        }
    }
    @Override
    public final void onStringEvent(int id, java.lang.String s) {
        // localize variables for thread safety
        // viewModel
        com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            // The string comes through mCallback7, the listener given to setLinks for the
            // validation text, and is passed on unchanged together with the root's context.
            viewModel.onLinkClicked(getRoot().getContext(), s);
        }
    }
    @Override
    public final void onViewCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        // viewModel
        com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            // Forwards only the new checked state. The button's enabled state is not touched here;
            // it follows termsChecked in the next state the model publishes.
            viewModel.updateTermsAccepted(callbackArg_1);
        }
    }
    @Override
    public final void onItemCallback(int id, int dialogType) {
        com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel viewModel = mViewModel;
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            // dialogType is forwarded as given. The id is not checked, since only the listener
            // with id 3 uses this handler.
            viewModel.onDialogItemSelected(dialogType);
        }
    }
}
