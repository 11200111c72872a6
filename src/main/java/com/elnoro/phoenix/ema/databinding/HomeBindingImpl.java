/*
 * Binds the home layout rooted in a RelativeLayout with a CoordinatorLayout, and drives one thing
 * from the view model: the alert dialog. executeBindings reads viewModel.getAlertDialog(),
 * observes it as local field 0 and hands its current value to BindingAdaptersKt.showAlertDialog on
 * the coordinator layout. A LiveData change comes back through onFieldChange, which sets a dirty
 * bit and schedules another pass. Dialog button presses return through onDialogClick, where the
 * source id fixed at construction picks the view-model method.
 */
package com.elnoro.phoenix.ema.databinding;

import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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

public class HomeBindingImpl extends HomeBinding implements com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler.DialogCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the array built by mapBindings; slot 0 (root) and slot 1
     * (coordinator layout) are not listed here and are located without an id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.appbar, 2);
        sViewsWithIds.put(R.id.homeToolbar, 3);
        sViewsWithIds.put(R.id.sectionListTabs, 4);
        sViewsWithIds.put(R.id.storyDetailFragmentContainer, 5);
        sViewsWithIds.put(R.id.mainSectionCollectionViewPager, 6);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    private final AlertActionListener firstDialogListener;
    private final AlertActionListener secondDialogListener;

    public HomeBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the slot count, indexes 0 to 6, matching the highest slot in the map.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private HomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed field, the alert dialog LiveData; secondaryViewPager,
        // menuGroup and menuButton get null because this layout supplies no view for them.
        super(bindingComponent, root, 1
                , (AppBarLayout) bindings[2]
                , (CoordinatorLayout) bindings[1]
                , (Toolbar) bindings[3]
                , (ViewPager2) bindings[6]
                , null
                , null
                , (TabLayout) bindings[4]
                , (FrameLayout) bindings[5]
                , null
        );
        this.coordinatorLayout.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        this.firstDialogListener = new com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler(this, 1);
        this.secondDialogListener = new com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler(this, 2);
        // Replaces the all-ones initial flags with the full-rebind bit and schedules a pass. The
        // first executeBindings therefore hands showAlertDialog null content unless a view model
        // was set before it ran.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object _mainTarget, int _fieldId) {
        // Local field 0 is the LiveData registered by updateLiveDataRegistration(0, ...) in
        // executeBindings; any other id is not observed and yields false.
        switch (localFieldId) {
            case 0 :
                return onAlertContentChanged((LiveData<AlertDialogContent>) _mainTarget, _fieldId);
        }
        return false;
    }

    private boolean onAlertContentChanged(LiveData<AlertDialogContent> viewModelAlertDialog, int fieldId) {
        switch (fieldId) {
            // BR._all is the field id delivered when the observed LiveData emits; setting 0x1 and
            // returning true makes the base class schedule a rebind.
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
        synchronized(this) {
            // Assigns rather than ORs; pending bits are replaced by 0x4, which still lies inside
            // the 0x7 mask that executeBindings tests.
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
        boolean variableSet = true;
        // Any id other than BR.viewModel returns false, telling the caller the variable is not
        // part of this layout.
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
        // Copies and clears the flags in one locked step; a change arriving while views are being
        // updated sets fresh bits and triggers another pass instead of being wiped.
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
                // Passing null when there is no view model drops the observer on the previously
                // registered LiveData, so an old view model's dialog stops triggering rebinds.
                updateLiveDataRegistration(0, viewModelAlertDialog);

                if (viewModelAlertDialog != null) {
                    // read viewModel.alertDialog.getValue()
                    content = viewModelAlertDialog.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // content is null when there is no view model or no value yet. secondDialogListener
            // (source 2) is the third argument and firstDialogListener (source 1) the fifth;
            // swapping them swaps which view-model method each button reaches.
            BindingAdaptersKt.showAlertDialog(this.coordinatorLayout, content, this.secondDialogListener, null,
                    this.firstDialogListener, null, null);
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
        // With no view model bound, a dialog press does nothing.
        if (viewModelJavaLangObjectNull) {

            switch (sourceId) {
                case 1: {
                    // The root view's context is passed together with the alertId received from
                    // the handler.
                    viewModel.onPaywallDismissed(this.getRoot().getContext(), alertId);

                    break;
                }
                case 2: {
                    viewModel.onPaywallCustomerService(this.getRoot().getContext(), alertId);

                    break;
                }
            }
        }
    }
    // dirty flag: 0x1 alert dialog, 0x2 view model, 0x4 full rebind
    private  long dirtyFlags = 0xffffffffffffffffL;
}
