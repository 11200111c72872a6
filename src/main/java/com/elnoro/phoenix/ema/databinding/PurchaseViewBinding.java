/*
 * Exposes the purchase screen's views as typed final fields, among them a plan list, text views
 * for price and terms, a fragment container and a loading view, together with the
 * PurchaseViewModel the layout is bound to. The constructor receives every view already resolved.
 * A subclass implements setViewModel to store the model in mViewModel, which getViewModel returns.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel;

public abstract class PurchaseViewBinding extends ViewDataBinding {
  public final TextView subtitleTextView;

  public final TextView descriptionTextView;

  public final View loadingView;

  public final FrameLayout fragmentContainer;

  public final NestedScrollView scrollView;

  public final View dividerView;

  public final TextView priceTextView;

  public final RecyclerView plansRecyclerView;

  public final TextView footerTextView;

  public final TextView restoreTextView;

  public final TextView termsTextView;

  public final Toolbar toolbar;

  /**
   * Stays null until setViewModel is called on the subclass; getViewModel returns it as is.
   */
  protected PurchaseViewModel mViewModel;

  /**
   * Views must be passed in the declared parameter order. The base class receives only the binding
   * component, the root and the observed-field count.
   */
  protected PurchaseViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView subtitleTextView, TextView descriptionTextView, View loadingView,
      FrameLayout fragmentContainer, NestedScrollView scrollView, View dividerView,
      TextView priceTextView, RecyclerView plansRecyclerView, TextView footerTextView,
      TextView restoreTextView, TextView termsTextView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subtitleTextView = subtitleTextView;
    this.descriptionTextView = descriptionTextView;
    this.loadingView = loadingView;
    this.fragmentContainer = fragmentContainer;
    this.scrollView = scrollView;
    this.dividerView = dividerView;
    this.priceTextView = priceTextView;
    this.plansRecyclerView = plansRecyclerView;
    this.footerTextView = footerTextView;
    this.restoreTextView = restoreTextView;
    this.termsTextView = termsTextView;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(PurchaseViewModel viewModel);

  public PurchaseViewModel getViewModel() {
    return mViewModel;
  }
}
