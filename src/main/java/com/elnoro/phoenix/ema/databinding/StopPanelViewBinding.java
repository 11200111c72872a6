/*
 * Declares the stop-panel layout's views and its two bound variables, an email string and a
 * StopPanelActions handler. A subclass implements both setters to store the values in mEmail and
 * mActions and schedule a rebind. The getters return the stored values, which are null until set.
 */
package com.elnoro.phoenix.ema.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.ui.stoppanel.StopPanelActions;

public abstract class StopPanelViewBinding extends ViewDataBinding {
  public final TextView completeSubscriptionLabel;

  public final Button actionButton;

  public final ImageView imageView;

  public final TextView messageTextView;

  public final TextView signInTextView;

  /**
   * Formatted into the sign-in sentence by the subclass. It may be null until setEmail runs.
   */
  protected String mEmail;

  /**
   * Read by the subclass at click time; clicks are dropped while this is null.
   */
  protected StopPanelActions mActions;

  protected StopPanelViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView completeSubscriptionLabel, Button actionButton, ImageView imageView,
      TextView messageTextView, TextView signInTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.completeSubscriptionLabel = completeSubscriptionLabel;
    this.actionButton = actionButton;
    this.imageView = imageView;
    this.messageTextView = messageTextView;
    this.signInTextView = signInTextView;
  }

  public abstract void setEmail(String email);

  public abstract void setActions(StopPanelActions actions);

  public String getEmail() {
    return mEmail;
  }

  public StopPanelActions getActions() {
    return mActions;
  }
}
