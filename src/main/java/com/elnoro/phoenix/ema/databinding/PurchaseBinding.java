/*
 * Binds the purchase screen to a PurchaseViewModel whose state is a LiveData<PurchaseViewState>.
 * executeBindings registers that LiveData as observed field 0, so each new state value enters
 * onFieldChange, sets a dirty bit and requests a rebind. The pass then fills the description, the
 * plan list, the alert dialog and the visibility of the content layout from the current state. The
 * two link texts and the five callback objects are wired once. Every callback method reads the
 * view model and its state value at the moment it fires, not a cached copy, and does nothing if
 * any link in that chain is null.
 */
package com.elnoro.phoenix.ema.databinding;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoro.phoenix.ema.BR;
import com.google.android.material.appbar.AppBarLayout;
import com.kansascity.redzone.R;
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct;
import com.elnoro.phoenix.ema.util.ui.AlertActionListener;
import com.elnoro.phoenix.ema.util.ui.AlertDismissListener;
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent;
import com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt;
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel;
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState;

import java.util.List;

import kotlin.Pair;

public class PurchaseBinding extends PurchaseViewBinding implements com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener.ClickHandler, com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler.DialogCallback,
        com.elnoro.phoenix.ema.generated.callback.AlertDismissCallback.AdapterHandler, com.elnoro.phoenix.ema.generated.callback.DismissCallback.DismissCallbackListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 7 to 14 belong to views that have ids but no expressions; slots 0 to 6 are the root
     * and the views this class binds or clears.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.noConnectionItem, 7);
        sViewsWithIds.put(R.id.toolbar, 8);
        sViewsWithIds.put(R.id.nestedScrollView, 9);
        sViewsWithIds.put(R.id.titleTextView, 10);
        sViewsWithIds.put(R.id.divider, 11);
        sViewsWithIds.put(R.id.captionTextView, 12);
        sViewsWithIds.put(R.id.textView4, 13);
        sViewsWithIds.put(R.id.loading_indicator, 14);
    }

    /**
     * Bits: 0x1 state value changed, 0x2 new view model, 0x4 full invalidation; 0x8/0x10 and
     * 0x20/0x40 are set only on the local copy in executeBindings, to record whether the price
     * caption was empty and whether the content is gone.
     */
    private long mDirtyFlags = -1;
    private final CoordinatorLayout coordinatorLayout;
    private final AppBarLayout appBarLayout;
    private final ConstraintLayout constraintLayout;
    private final View.OnClickListener privacyPolicyClickListener;
    private final AlertActionListener alertActionCallback;
    private final AlertDismissListener alertDismissCallback;
    private final View.OnClickListener termsOfUseClickListener;
    private final DialogInterface.OnDismissListener dialogDismissListener;

    public PurchaseBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private PurchaseBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: one observable, the state LiveData, tracked under id 0.
        super(bindingComponent, root, 1
                , (TextView) bindings[12]
                , (TextView) bindings[3]
                , (View) bindings[11]
                , (FrameLayout) bindings[14]
                , (NestedScrollView) bindings[9]
                , (View) bindings[7]
                , (TextView) bindings[6]
                , (RecyclerView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[13]
                , (TextView) bindings[10]
                , (Toolbar) bindings[8]
        );
        this.descriptionTextView.setTag(null);
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);
        this.appBarLayout = (AppBarLayout) bindings[1];
        this.appBarLayout.setTag(null);
        this.constraintLayout = (ConstraintLayout) bindings[2];
        this.constraintLayout.setTag(null);
        this.priceTextView.setTag(null);
        this.plansRecyclerView.setTag(null);
        this.footerTextView.setTag(null);
        setRootTag(root);
        // The ids 4 and 5 given to the two click listeners are the cases onClick switches on; ids
        // 1, 2 and 3 go to the dialog callbacks.
        privacyPolicyClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 5);
        alertActionCallback = new com.elnoro.phoenix.ema.generated.callback.AlertDialogClickHandler(this, 3);
        alertDismissCallback = new com.elnoro.phoenix.ema.generated.callback.AlertDismissCallback(this, 1);
        termsOfUseClickListener = new com.elnoro.phoenix.ema.generated.callback.GeneratedOnClickListener(this, 4);
        dialogDismissListener = new com.elnoro.phoenix.ema.generated.callback.DismissCallback(this, 2);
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
                // Sets only 0x4, which lies inside the 0x7 mask and also drives the one-time
                // clickable-text setup.
                mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the state LiveData registered in executeBindings; there is no
                // other local field, so every other id returns false.
                return onViewModelDataChanged((LiveData<PurchaseViewState>) object, fieldId);
        }
        return false;
    }
    private boolean onViewModelDataChanged(LiveData<PurchaseViewState> ViewModelData, int fieldId) {
        // Only field id BR._all, meaning the LiveData value itself, marks the state dirty.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true tells ViewDataBinding that the change matters, so it schedules a
            // rebind.
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(PurchaseViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x2 lies inside the 0x7 mask, so a new view model makes the next pass fetch its
            // state LiveData and register the observer on it.
            mDirtyFlags |= 0x2L;
        }
        // BR.viewModel is the viewModel variable; the same id is used by the other bindings'
        // setViewModel.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Any other id returns false; a non-null value of another type fails at the cast.
        if (BR.viewModel == variableId) {
            setViewModel((PurchaseViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock, so bits set by other threads during the pass are kept for
        // the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PurchaseViewModel viewModel = this.mViewModel;
        // the content layout is gone when the price caption is empty or the state hides it
        boolean contentGone = true;
        // Read only after the 0x7 branch below has set it, where it becomes GONE whenever
        // contentGone is true.
        int contentVisibility = View.VISIBLE;
        PurchaseViewState viewModelDataValue = null;
        String descriptionText = null;
        boolean priceCaptionEmpty = false;
        AlertDialogContent viewModelDataValueDialogContent = null;
        List<Pair<SubscriptionProduct, com.android.billingclient.api.SkuDetails>> viewModelSubscriptionProductsWithDetails = null;

        // A state change, a new view model or a full invalidation each recompute every
        // state-driven value together, since all of them come from the same state object.
        if ((dirtyFlags & 0x7L) != 0) {
                LiveData<PurchaseViewState> viewModelData = null;
                if (viewModel != null) {
                    viewModelData = viewModel.getState();
                }
                // Registering on every pass moves the observer to the current view model's
                // LiveData, which is how later state values reach onViewModelDataChanged.
                updateLiveDataRegistration(0, viewModelData);

                if (viewModelData != null) {
                    // The value can still be null before any state is set; every field read below
                    // then stays null.
                    viewModelDataValue = viewModelData.getValue();
                }

                String viewModelProductName = null;
                String viewModelDataValueGetSubscriptionPriceCaption = null;
                if (viewModelDataValue != null) {
                    viewModelProductName = viewModelDataValue.getProductName();
                    viewModelDataValueDialogContent = viewModelDataValue.getDialogContent();
                    viewModelSubscriptionProductsWithDetails = viewModelDataValue.getSubscriptionProductsWithDetails();
                    viewModelDataValueGetSubscriptionPriceCaption = viewModelDataValue.getSubscriptionPriceCaption();
                }

                // The product name is passed to the purchase_description format even when it is
                // null.
                descriptionText = this.descriptionTextView.getResources().getString(R.string.purchase_description, viewModelProductName);
                // TextUtils.isEmpty treats null as empty, so a missing view model or state gives
                // priceCaptionEmpty true.
                priceCaptionEmpty = TextUtils.isEmpty(viewModelDataValueGetSubscriptionPriceCaption);
            if((dirtyFlags & 0x7L) != 0) {
                // Records the caption case as a bit: 0x10 for empty, 0x8 for non-empty.
                if(priceCaptionEmpty) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
        }
        // isContentHidden is read only when the caption is non-empty (0x8); with an empty caption,
        // contentHidden stays false and the state is not consulted.
        boolean contentHidden = (dirtyFlags & 0x8L) != 0 && viewModelDataValue != null ? viewModelDataValue.isContentHidden() : false;
        if ((dirtyFlags & 0x7L) != 0) {
            // Example: an empty caption keeps contentGone true, so the layout is GONE whatever
            // isContentHidden says; a non-empty caption with isContentHidden false gives
            // contentGone false and VISIBLE; a non-empty caption with true gives GONE.
            if (!priceCaptionEmpty) {
                contentGone = contentHidden;
            }
            if ((dirtyFlags & 0x7L) != 0) {
                dirtyFlags |= contentGone ? 0x40L : 0x20L;
            }
            if (contentGone) {
                contentVisibility = View.GONE;
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionTextView, descriptionText);

                // Passes the current dialog content, possibly null, along with the dialog
                // callbacks; the handlers below look up the request code from this same content
                // when they fire.
                BindingAdaptersKt.showAlertDialog(this.coordinatorLayout, viewModelDataValueDialogContent, alertActionCallback
                        , null, null
                        , dialogDismissListener, alertDismissCallback
                );

            this.constraintLayout.setVisibility(contentVisibility);

                // The plan list receives the pairs of product and SkuDetails, or null when there
                // is no state.
                BindingAdaptersKt.bindItems(this.plansRecyclerView, viewModelSubscriptionProductsWithDetails);
        }
        // The link texts depend only on string resources and fixed listeners, so they are set once
        // on full invalidation and never on state changes.
        if ((dirtyFlags & 0x4L) != 0) {

                // The price text view shows the privacy-policy string, wired to the privacy
                // listener (callback 5).
                BindingAdaptersKt.setClickableText(this.priceTextView, this.priceTextView.getResources().getString(R.string.purchase_privacy_policy)
                        , privacyPolicyClickListener, null, null
                );

                // The footer shows the terms-of-use string, wired to callback 4.
                BindingAdaptersKt.setClickableText(this.footerTextView, this.footerTextView.getResources().getString(R.string.purchase_terms_of_use)
                        , termsOfUseClickListener, null, null
                );
        }
    }

    @Override
    public final void onClick(int callbackId, View callbackView) {
        // localize variables for thread safety
        LiveData<PurchaseViewState> viewModelData = null;
        PurchaseViewState viewModelDataValue = null;
        // The link is looked up from the state value at click time, so a link that changed after
        // the last binding pass is still the one opened.
        PurchaseViewModel viewModel = this.mViewModel;

        // Ids other than 4 and 5 do nothing.
        switch(callbackId) {
            // Callback 4, the footer text: opens the terms-of-use link.
            case 4: {
                if (viewModel != null) {
                        viewModelData = viewModel.getState();
                        if (viewModelData != null) {
                            viewModelDataValue = viewModelData.getValue();
                            if (viewModelDataValue != null) {
                                String viewModelDataValueGetTermsOfUseLink = viewModelDataValue.getTermsOfUseLink();
                                viewModel.openExternalLink(getRoot().getContext(), viewModelDataValueGetTermsOfUseLink);
                            }
                        }
                }
                break;
            }
            // Callback 5, the price text: opens the privacy-policy link.
            case 5: {
                if (viewModel != null) {
                        viewModelData = viewModel.getState();
                        if (viewModelData != null) {
                            viewModelDataValue = viewModelData.getValue();
                            if (viewModelDataValue != null) {
                                String viewModelDataValueGetPrivacyPolicyLink = viewModelDataValue.getPrivacyPolicyLink();
                                viewModel.openExternalLink(getRoot().getContext(), viewModelDataValueGetPrivacyPolicyLink);
                            }
                        }
                }
                break;
            }
        }
    }
    @Override
    public final void onDismiss(int callbackArg, DialogInterface dialog) {
        // localize variables for thread safety
        PurchaseViewModel viewModel = this.mViewModel;

        // Each nested null check ends the call without effect; the request code is forwarded only
        // when there is a view model, a state value and dialog content.
        if (viewModel != null) {
            LiveData<PurchaseViewState> viewModelData = viewModel.getState();
            if (viewModelData != null) {
                PurchaseViewState viewModelDataValue = viewModelData.getValue();
                if (viewModelDataValue != null) {
                    AlertDialogContent viewModelDataValueDialogContent = viewModelDataValue.getDialogContent();
                    if (viewModelDataValueDialogContent != null) {
                        int requestCode = viewModelDataValueDialogContent.getRequestCode();
                        // The dismiss path forwards the dialog content's request code to
                        // onDigitalAccessResult.
                        viewModel.onDigitalAccessResult(getRoot().getContext(), requestCode);
                    }
                }
            }
        }
    }
    @Override
    public final void onDialogClick(int callbackArg1, DialogInterface dialog, int callbackArg2, int callbackArg3) {
        // localize variables for thread safety
        PurchaseViewModel viewModel = this.mViewModel;

        if (viewModel != null) {
            LiveData<PurchaseViewState> viewModelData = viewModel.getState();
            if (viewModelData != null) {
                PurchaseViewState viewModelDataValue = viewModelData.getValue();
                if (viewModelDataValue != null) {
                    AlertDialogContent viewModelDataValueDialogContent = viewModelDataValue.getDialogContent();
                    if (viewModelDataValueDialogContent != null) {
                        int requestCode = viewModelDataValueDialogContent.getRequestCode();
                        // Same guard chain as onDismiss; this path forwards the request code to
                        // onSignInAction instead.
                        viewModel.onSignInAction(getRoot().getContext(), requestCode);
                    }
                }
            }
        }
    }
    @Override
    public final void onDialogCallback(int callbackArg, DialogInterface dialog) {
        // localize variables for thread safety
        PurchaseViewModel viewModel = this.mViewModel;

        if (viewModel != null) {
            LiveData<PurchaseViewState> viewModelData = viewModel.getState();
            if (viewModelData != null) {
                PurchaseViewState viewModelDataValue = viewModelData.getValue();
                if (viewModelDataValue != null) {
                    AlertDialogContent viewModelDataValueDialogContent = viewModelDataValue.getDialogContent();
                    if (viewModelDataValueDialogContent != null) {
                        int requestCode = viewModelDataValueDialogContent.getRequestCode();
                        // Same guard chain again, forwarding to onSettingsResult; the three dialog
                        // handlers differ only in the view-model method they call.
                        viewModel.onSettingsResult(getRoot().getContext(), requestCode);
                    }
                }
            }
        }
    }
}
