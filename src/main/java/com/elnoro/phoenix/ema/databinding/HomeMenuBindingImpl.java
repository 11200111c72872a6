/*
 * Binds the home layout variant rooted in a ConstraintLayout that holds a menu button, and drives
 * two things from the view model. The first is the alert dialog: its LiveData is observed as local
 * field 0, and executeBindings passes its value to showAlertDialog on the root layout. The second
 * is the menu button, whose click listener is attached on a full rebind and calls showEmptyState.
 * Dialog presses arrive in onDialogClick and menu clicks in onClick; both read viewModel at click
 * time and do nothing while it is null.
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

public class HomeMenuBindingImpl extends HomeBinding implements com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler.DialogCallback, com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 (root) and slot 1 (menu button) are located without ids; the six views listed here
     * fill slots 2 to 7.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.storyDetailFragmentContainer, 2);
        sViewsWithIds.put(R.id.menuGroup, 3);
        sViewsWithIds.put(R.id.appbar, 4);
        sViewsWithIds.put(R.id.homeToolbar, 5);
        sViewsWithIds.put(R.id.sectionListTabs, 6);
        sViewsWithIds.put(R.id.mainSectionCollectionViewPager, 7);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    private final View.OnClickListener menuClickListener;
    private final AlertActionListener firstDialogListener;
    private final AlertActionListener secondDialogListener;

    public HomeMenuBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots, indexes 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private HomeMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // coordinatorLayout and secondaryViewPager are null in this variant, which is why
        // showAlertDialog below is given rootLayout.
        super(bindingComponent, root, 1
                , (AppBarLayout) bindings[4]
                , null
                , (Toolbar) bindings[5]
                , (ViewPager2) bindings[7]
                , null
                , (ConstraintLayout) bindings[3]
                , (TabLayout) bindings[6]
                , (FrameLayout) bindings[2]
                , (View) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.menuButton.setTag(null);
        setRootTag(root);
        // listeners
        this.firstDialogListener = new com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler(this, 1);
        this.secondDialogListener = new com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler(this, 2);
        // Source id 3 is passed back to onClick, which ignores it.
        this.menuClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 3);
        // Sets the full-rebind bit, so the first pass both binds the dialog and attaches the menu
        // listener.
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

    /**
     * Reached only for local field 0; BR._all marks the dialog bit 0x1 and returns true so a
     * rebind is scheduled.
     */
    private boolean onAlertContentChanged(LiveData<AlertDialogContent> viewModelAlertDialog, int fieldId) {
        switch (fieldId) {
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
            // Overwrites any pending bits with 0x4, which both the 0x7 dialog mask and the 0x4
            // listener mask include.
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
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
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
        // Snapshot-and-clear under the lock; bits set during the update survive for the next pass.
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
                // Registering null when the view model is null stops observation of whatever
                // LiveData was registered before.
                updateLiveDataRegistration(0, viewModelAlertDialog);

                if (viewModelAlertDialog != null) {
                    // read viewModel.alertDialog.getValue()
                    content = viewModelAlertDialog.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The dialog runs whenever any of bits 0x1, 0x2 or 0x4 is set, with content null if
            // there is no view model or no value.
            BindingAdaptersKt.showAlertDialog(this.rootLayout, content, this.secondDialogListener, null, this.firstDialogListener, null, null);
        }
        // Bit 0x4 comes only from invalidateAll and the initial value, so setViewModel alone does
        // not reattach the listener; onClick reads the view model when clicked, so it does not
        // need to.
        if ((dirtyFlags & 0x4L) != 0) {

            this.menuButton.setOnClickListener(this.menuClickListener);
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
        // Both sources are ignored while no view model is bound.
        if (viewModelJavaLangObjectNull) {

            switch (sourceId) {
                case 1: {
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
    /**
     * Called by the menu button listener; sourceId and the clicked view do not affect what
     * happens.
     */
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // viewModel
        HomeViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // showEmptyState runs only when a view model is bound at the moment of the click.
        if (viewModelJavaLangObjectNull) {

            viewModel.showEmptyState();
        }
    }
    // dirty flag: 0x1 alert dialog, 0x2 view model, 0x4 full rebind
    private  long dirtyFlags = 0xffffffffffffffffL;
}
