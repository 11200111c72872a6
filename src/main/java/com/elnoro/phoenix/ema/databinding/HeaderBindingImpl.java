/*
 * Binds the onboarding header layout to an OnboardingViewModel. The constructor maps the layout's
 * views into slots, wires two click listeners and invalidates everything. After that, setViewModel
 * or a change in the view model's state LiveData sets bits in dirtyFlags and schedules
 * executeBindings. That pass puts the state's provider into the title's formatted string,
 * subscribes to the LiveData through local field 0, and attaches the click handlers on full
 * invalidation. Clicks arrive at onClick by source id and call whichever view model is held at
 * that moment.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.BR;
import com.kansascity.redzone.R;
import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;

public class HeaderBindingImpl extends HeaderBinding implements  com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Of the six binding slots, untagged views found by id go to fixed slots, the icon to 4
        // and the title id to 5; tagged views fill slots 0 to 3, with 0 the root layout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.marketBlueIconImageView, 4);
        sViewsWithIds.put(R.id.titleTextView, 5);
    }
    @Nullable
    private final View.OnClickListener onContinueClickListener;
    @Nullable
    private final View.OnClickListener onSkipClickListener;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public HeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private HeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is reserved for the state LiveData; slot 1 becomes titleTextView and
        // slot 5 descriptionTextView.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        this.titleTextView.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.skipButton.setTag(null);
        this.continueButton.setTag(null);
        setRootTag(root);
        // listeners
        this.onContinueClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 1);
        this.onSkipClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 2);
        // The field starts with all bits set, but invalidateAll replaces that with 0x4 and
        // schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning rather than OR-ing is enough, because every branch of executeBindings
            // tests a mask that includes 0x4.
            dirtyFlags = 0x4L;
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
        // Only local field 0, the LiveData registered in executeBindings, is observed; other ids
        // return false and schedule nothing.
        switch (localFieldId) {
            case 0 :
                return onOnboardingStateChanged((androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingState>) object, fieldId);
        }
        return false;
    }
    /**
     * Field id BR._all means the state value changed. Flag 0x1 makes the next pass rebuild the title.
     */
    private boolean onOnboardingStateChanged(androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingState> OnboardingState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 makes the next pass re-read the LiveData from the new model and move the
            // subscription to it.
            dirtyFlags |= 0x2L;
        }
        // BR.viewModel is notified so that an enclosing binding sees the new view model.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Any id other than BR.viewModel is rejected with false, and nothing changes.
        if (BR.viewModel == variableId) {
            setViewModel((com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so bits set while the pass runs are kept for
        // the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel viewModel = this.viewModel;
        androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingState> viewModelStateLiveData = null;
        com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingState viewModelStateLiveDataGetValue = null;
        java.lang.String titleTextViewResourcesGetStringOnboardingSomeChangesDescription = null;
        java.lang.String stateLiveDataGetValueGetProvider = null;

        // Mask 0x7 covers a state change, a new view model and full invalidation. For example,
        // after setViewModel the copy is 0x2; 0x2 & 0x7 is nonzero, so the title is rebuilt, but
        // 0x2 & 0x4 is zero, so listeners are not reattached.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.getStateLiveData()
                    viewModelStateLiveData = viewModel.getStateLiveData();
                }
            // Points local field 0 at the current LiveData on every pass, or at null when there is
            // no view model, so state changes reach onFieldChange.
            updateLiveDataRegistration(0, viewModelStateLiveData);


                        if (viewModelStateLiveData != null) {
                            // read viewModel.getStateLiveData().getValue()
                            viewModelStateLiveDataGetValue = viewModelStateLiveData.getValue();
                        }


                        // If the model, its LiveData or its value is null, provider stays null and
                        // is still passed as the format argument.
                        if (viewModelStateLiveDataGetValue != null) {
                            // read viewModel.getStateLiveData().getValue().getProvider()
                            stateLiveDataGetValueGetProvider = viewModelStateLiveDataGetValue.getProvider();
                        }
                // read titleTextView.resources.getString(R.string.onboarding_some_changes_description, viewModel.getStateLiveData().getValue().getProvider())
                titleTextViewResourcesGetStringOnboardingSomeChangesDescription = titleTextView.getResources().getString(R.string.onboarding_some_changes_description, stateLiveDataGetValueGetProvider);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleTextView, titleTextViewResourcesGetStringOnboardingSomeChangesDescription);
        }
        // Runs only on full invalidation, which means construction or invalidateAll. Listeners
        // read this.viewModel at click time, so a new model needs no reattachment. Source 1 goes
        // on skipButton; source 2 goes on continueButton's clickable text with the white color
        // resource.
        if ((dirtyFlags & 0x4L) != 0) {

            this.skipButton.setOnClickListener(this.onContinueClickListener);
            BindingAdaptersKt.setClickableText(this.continueButton, this.continueButton.getResources().getString(R.string.onboarding_some_skip), this.onSkipClickListener, ViewDataBinding.getColorFromResource(this.continueButton, com.qualtrics.R.color.white), null);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel viewModel = this.viewModel;



        // The field is read once into a local, so the null check and the call see the same model,
        // and a click does nothing when there is no model. Source 1 calls onSignInClicked and
        // source 2 calls onSkipClicked, each with the root's context.
        switch(sourceId) {
            case 1: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read viewModel.onSignInClicked(getRoot().getContext())
                    viewModel.onSignInClicked(getRoot().getContext());
                }
                break;
            }
            case 2: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // read viewModel.onSkipClicked(getRoot().getContext())
                    viewModel.onSkipClicked(getRoot().getContext());
                }
                break;
            }
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.stateLiveData
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
