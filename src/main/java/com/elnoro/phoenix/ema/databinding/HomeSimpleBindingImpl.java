/*
 * Binds the plainest home layout variant, rooted in a ConstraintLayout with no coordinator layout
 * or menu button; its only view-model-driven behaviour is the alert dialog. executeBindings
 * observes viewModel.getAlertDialog() as local field 0 and passes its current value to
 * showAlertDialog on the root layout. Each LiveData emission marks bit 0x1 and schedules a rebind.
 * Dialog presses come back through onDialogClick and are routed by source id to the view model.
 */
package com.elnoro.phoenix.ema.databinding;

import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.elnoro.phoenix.ema.BR;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.kansascity.redzone.R;
import com.elnoro.phoenix.ema.util.ui.AlertActionListener;
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent;
import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel;

public class HomeSimpleBindingImpl extends HomeBinding implements com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler.DialogCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * All six child views are found by id in slots 1 to 6; only the root, slot 0, is outside this
     * map.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.storyDetailFragmentContainer, 1);
        sViewsWithIds.put(R.id.menuGroup, 2);
        sViewsWithIds.put(R.id.appbar, 3);
        sViewsWithIds.put(R.id.homeToolbar, 4);
        sViewsWithIds.put(R.id.sectionListTabs, 5);
        sViewsWithIds.put(R.id.mainSectionCollectionViewPager, 6);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    private final AlertActionListener firstDialogListener;
    private final AlertActionListener secondDialogListener;

    public HomeSimpleBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots, indexes 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private HomeSimpleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // coordinatorLayout, secondaryViewPager and menuButton are null here; the other six slots
        // are cast to the base-class view fields.
        super(bindingComponent, root, 1
                , (AppBarLayout) bindings[3]
                , null
                , (Toolbar) bindings[4]
                , (ViewPager2) bindings[6]
                , null
                , (ConstraintLayout) bindings[2]
                , (TabLayout) bindings[5]
                , (FrameLayout) bindings[1]
                , null
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        this.firstDialogListener = new com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler(this, 1);
        this.secondDialogListener = new com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler(this, 2);
        // Sets 0x4 and requests a pass, so the dialog is bound once even before any view model
        // arrives.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object _mainTarget, int _fieldId) {
        switch (localFieldId) {
            case 0 :
                return onAlertContentChanged((LiveData<AlertDialogContent>) _mainTarget, _fieldId);
        }
        return false;
    }

    private boolean onAlertContentChanged(LiveData<AlertDialogContent> viewModelAlertDialog, int fieldId) {
        switch (fieldId) {
            // Fires when the observed alert dialog LiveData emits; returning true lets the base
            // class schedule the rebind.
            case BR._all: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        // Replaces all pending bits with 0x4; because 0x4 is inside the 0x7 mask, the next pass
        // still redoes everything.
        synchronized(this) {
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
    public void setViewModel(@Nullable HomeViewModel _viewModel) {
        this.viewModel = _viewModel;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        // BR.viewModel notifies listeners that the viewModel has changed.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        // Only BR.viewModel is accepted; other ids return false.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((HomeViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;
        // The flags are read and zeroed atomically, so bits set mid-update trigger a later pass
        // rather than being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LiveData<AlertDialogContent> viewModelAlertDialog = null;
        AlertDialogContent content = null;
        HomeViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.alertDialog
                    viewModelAlertDialog = viewModel.getAlertDialog();
                }
                // With a null view model this unregisters the previous LiveData, so it can no
                // longer mark this binding dirty.
                updateLiveDataRegistration(0, viewModelAlertDialog);

                if (viewModelAlertDialog != null) {
                    // read viewModel.alertDialog.getValue()
                    content = viewModelAlertDialog.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // firstDialogListener (source 1) is the fifth argument and secondDialogListener
            // (source 2) the third; content may be null.
            BindingAdaptersKt.showAlertDialog(this.rootLayout, content, this.secondDialogListener, null, this.firstDialogListener, null, null);
        }
    }

    // callback impls
    @Override
    public final void onDialogClick(int sourceId, DialogInterface dialog, int buttonId, int alertId) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        HomeViewModel viewModel = this.viewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A press with no view model bound is dropped.
        if (viewModelJavaLangObjectNull) {

            switch (sourceId) {
                case 1: {
                    viewModel.onPaywallDismissed(this.getRoot().getContext(), alertId);

                    break;
                }
                case 2: {
                    // Receives the root view's context and the alertId passed by the handler.
                    viewModel.onPaywallCustomerService(this.getRoot().getContext(), alertId);

                    break;
                }
            }
        }
    }
    // dirty flag: 0x1 alert dialog, 0x2 view model, 0x4 full rebind
    private  long dirtyFlags = 0xffffffffffffffffL;
}
