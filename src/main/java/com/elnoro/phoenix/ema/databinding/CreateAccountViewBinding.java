/*
 * Gives the create-account screen typed access to its checkbox, button, text views, scroll
 * container, footer and toolbar, plus the CreateAccountViewModel it is bound to. The constructor
 * takes every view already resolved from the layout. A subclass implements setViewModel to fill
 * mViewModel and trigger a rebind, and getViewModel returns that field.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel;

public abstract class CreateAccountViewBinding extends ViewDataBinding {
  public final CheckBox termsCheckBox;

  public final Button createAccountButton;

  public final TextView validationTextView;

  public final TextView descriptionTextView;

  public final NestedScrollView scrollView;

  public final LinearLayout footerLayout;

  public final TextView signInFooterTextView;

  public final TextView titleTextView;

  public final Toolbar toolbar;

  /**
   * Null until setViewModel runs. The subclass's click, checkbox and dialog handlers read this
   * field and skip their work while it is null.
   */
  protected CreateAccountViewModel mViewModel;

  /**
   * _localFieldCount is the number of LiveData or observable fields the subclass watches; it goes
   * straight to the base class along with the binding component and root.
   */
  protected CreateAccountViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox termsCheckBox, Button createAccountButton, TextView validationTextView,
      TextView descriptionTextView, NestedScrollView scrollView, LinearLayout footerLayout,
      TextView signInFooterTextView, TextView titleTextView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.termsCheckBox = termsCheckBox;
    this.createAccountButton = createAccountButton;
    this.validationTextView = validationTextView;
    this.descriptionTextView = descriptionTextView;
    this.scrollView = scrollView;
    this.footerLayout = footerLayout;
    this.signInFooterTextView = signInFooterTextView;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(CreateAccountViewModel viewModel);

  public CreateAccountViewModel getViewModel() {
    return mViewModel;
  }
}
