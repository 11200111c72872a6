/*
 * Holds typed references to the views of the account-lookup screen and to the view model bound to
 * it, on top of the data-binding base class. A subclass supplies the views through the constructor
 * and implements setViewModel, which stores the model in mViewModel for getViewModel to return.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel;

public abstract class AccountLookupViewBinding extends ViewDataBinding {
  public final Button lookupButton;

  public final View dividerView;

  public final TextView instructionsTextView;

  public final TextView labelTextView;

  public final TextView messageTextView;

  public final TextView questionTextView;

  public final Toolbar toolbar;

  /**
   * Set only by the subclass's setViewModel and null until then, so getViewModel can return null.
   */
  protected AccountLookupViewModel mViewModel;

  protected AccountLookupViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button lookupButton, View dividerView, TextView instructionsTextView, TextView labelTextView,
      TextView messageTextView, TextView questionTextView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lookupButton = lookupButton;
    this.dividerView = dividerView;
    this.instructionsTextView = instructionsTextView;
    this.labelTextView = labelTextView;
    this.messageTextView = messageTextView;
    this.questionTextView = questionTextView;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(AccountLookupViewModel viewModel);

  public AccountLookupViewModel getViewModel() {
    return mViewModel;
  }
}
