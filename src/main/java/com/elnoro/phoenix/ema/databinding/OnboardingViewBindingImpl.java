/*
 * Binds the onboarding layout, which includes a header layout with its own binding, to
 * OnboardingViewModel. executeBindings reads the type of the current OnboardingState, shows the
 * included header only for NEW_CHANGES and the footer view only for WELCOME, then hands the view
 * model to the header and runs the header's pending bindings. The header also receives
 * invalidation and the lifecycle owner, and its pending work is counted in hasPendingBindings, so
 * the two bindings stay in step.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;

import com.elnoro.phoenix.ema.BR;
import com.kansascity.redzone.R;

public class OnboardingViewBindingImpl extends OnboardingBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The view at slot 0 includes one layout, whose binding is stored in slot 2; that binding
        // is the header passed to the base constructor.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[] {"partial_onboarding_new_changes"},
            new int[] {2}, new int[] {R.layout.partial_onboarding_new_changes});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.welcomeOnboardingView, 1);
    }
    // views
    private final android.widget.FrameLayout mboundView0;

    public OnboardingViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private OnboardingViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields: 0 is the included header binding and 1 is the view model's
        // LiveData, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (com.elnoro.phoenix.ema.databinding.HeaderBinding) bindings[2]
            , (android.view.View) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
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
        // Pending work in the included header counts too, so a caller that waits on this binding
        // also waits for the header.
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 8 is 0x8, the full-rebind bit. The header is invalidated separately because it
                // keeps its own flags.
                mDirtyFlags = 8;
        }
        header.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIncludedBinding((com.elnoro.phoenix.ema.databinding.HeaderBinding) object, fieldId);
            case 1 :
                return onChangeViewModelData((androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingState>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludedBinding(com.elnoro.phoenix.ema.databinding.HeaderBinding IncludedBinding, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        // 0x1 lies outside the 0xe mask in executeBindings, so a header change
                        // alone recomputes nothing here. The executeBindingsOn call at the end
                        // still runs the header's own pass.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelData(androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingState> ViewModelData, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the header, so any LiveData the header observes is tied to the
        // same lifecycle as this screen.
        header.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel viewModel) {
        this.onboardingViewModel = viewModel;
        synchronized(this) {
            // 0x4 falls within both the 0xe and 0xc masks, so a new model triggers a re-read of
            // its data and is passed down to the header.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int androidxDatabindingViewDataBindingSafeUnboxViewModelDataGetValueNullGONEVISIBLE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelDataGetValue = 0;
        com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel viewModel = onboardingViewModel;
        com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingState viewModelDataValue = null;
        com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingType viewModelDataValueType = null;
        boolean viewModelDataValueTypeEnumOnboardingTypeNEW_CHANGES = false;
        androidx.lifecycle.LiveData<com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingState> viewModelData = null;
        boolean viewModelDataValueTypeEnumOnboardingTypeWELCOME = false;

        // 0xe covers a LiveData change (0x2), a new model (0x4) or a full rebind (0x8).
        if ((dirtyFlags & 0xeL) != 0) {



                if (viewModel != null) {
                    // read viewModel.data
                    viewModelData = viewModel.getStateLiveData();
                }
            // Slot 1 is updated on every such pass, with null when there is no model, so the
            // observer follows the current model.
            updateLiveDataRegistration(1, viewModelData);


            if (viewModelData != null) {
                // read viewModel.data.getValue()
                viewModelDataValue = viewModelData.getValue();
            }


            if (viewModelDataValue != null) {
                // read viewModel.data.getValue().getType()
                viewModelDataValueType = viewModelDataValue.getType();
            }


            // A null type, from a missing model, LiveData or state, matches neither enum constant,
            // so both the header and the footer end up hidden.
            viewModelDataValueTypeEnumOnboardingTypeNEW_CHANGES = (viewModelDataValueType) == (com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingType.NEW_CHANGES);
            if((dirtyFlags & 0xeL) != 0) {
                if(viewModelDataValueTypeEnumOnboardingTypeNEW_CHANGES) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


            viewModelDataValueTypeEnumOnboardingTypeWELCOME = (viewModelDataValueType) == (com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingType.WELCOME);
            if((dirtyFlags & 0xeL) != 0) {
                if(viewModelDataValueTypeEnumOnboardingTypeWELCOME) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // read viewModel.data.getValue().getType() == NEW_CHANGES ? VISIBLE : GONE
                androidxDatabindingViewDataBindingSafeUnboxViewModelDataGetValueNullGONEVISIBLE = ((viewModelDataValueTypeEnumOnboardingTypeNEW_CHANGES) ? (0x0) : (0x8));
                // read viewModel.data.getValue().getType() == WELCOME ? VISIBLE : GONE
                androidxDatabindingViewDataBindingSafeUnboxViewModelDataGetValue = ((viewModelDataValueTypeEnumOnboardingTypeWELCOME) ? (0x0) : (0x8));
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Visibility is set on the included layout's root view, because header is a binding
            // rather than a view.
            this.header.getRoot().setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelDataGetValueNullGONEVISIBLE);
            this.footer.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelDataGetValue);
        }
        // 0xc means the header gets a new view model only when the model is replaced or everything
        // is rebound, not on each state change.
        if ((dirtyFlags & 0xcL) != 0) {

            this.header.setViewModel(viewModel);
        }
        // Runs on every pass so the header applies its own pending changes in the same frame,
        // after receiving the view model above.
        androidx.databinding.ViewDataBinding.executeBindingsOn(header);
    }
}
