/*
 * Binds the eight views of SubscriptionFragment by id and wires the close panel, close button and
 * subscribe button to closePanel, close and onSubscriptionNow. Each of those three uses a
 * debouncing click listener. The three clickable views are kept in fields so unbind can remove
 * their listeners. unbind also nulls every bound field and throws if called twice.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lidom.drsports.R;

public class SubscriptionFragment_ViewBinding implements Unbinder {
  private SubscriptionFragment target;

  /**
   * These three views carry the click listeners set in the constructor; unbind uses them to detach
   * those listeners.
   */
  private View viewClose;

  private View viewSubscriptionNow;

  private View viewClosePanel;

  /**
   * target is final so the anonymous listeners can call its handlers. They keep that reference
   * even after this.target is cleared, until unbind removes them.
   */
  public SubscriptionFragment_ViewBinding(final SubscriptionFragment target, View source) {
    this.target = target;

    target.mBackImage = Utils.findRequiredViewAsType(source, R.id.subscription_back_image, "field 'mBackImage'", ImageView.class);
    View view;
    // findRequiredView fetches the view and castView then checks its type. This way one lookup
    // both fills the field and receives the click handler.
    view = Utils.findRequiredView(source, R.id.subscription_close_panel, "field 'mClosePanel' and method 'closePanel'");
    target.mClosePanel = Utils.castView(view, R.id.subscription_close_panel, "field 'mClosePanel'", LinearLayout.class);
    viewClosePanel = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls closePanel
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closePanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.subscription_close, "field 'mCloseButton' and method 'close'");
    target.mCloseButton = Utils.castView(view, R.id.subscription_close, "field 'mCloseButton'", ImageButton.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    target.mSubsRequiredTex = Utils.findRequiredViewAsType(source, R.id.subscription_required, "field 'mSubsRequiredTex'", TextView.class);
    target.mSubsDescriptionTex = Utils.findRequiredViewAsType(source, R.id.subscription_description, "field 'mSubsDescriptionTex'", TextView.class);
    // The subscribe button is debounced the same way, which keeps a double tap from starting
    // SubscribeActivity twice.
    view = Utils.findRequiredView(source, R.id.subscription_now_button, "field 'mSubsNowButton' and method 'onSubscriptionNow'");
    target.mSubsNowButton = Utils.castView(view, R.id.subscription_now_button, "field 'mSubsNowButton'", Button.class);
    viewSubscriptionNow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscriptionNow();
      }
    });
    target.mAlreadyPurchasedTex = Utils.findRequiredViewAsType(source, R.id.already_purchased, "field 'mAlreadyPurchasedTex'", TextView.class);
    target.mRestorePurchaseTex = Utils.findRequiredViewAsType(source, R.id.restore_purchase, "field 'mRestorePurchaseTex'", TextView.class);
  }

  @Override
  public void unbind() {
    SubscriptionFragment target = this.target;
    // Clearing target first makes any later unbind fail fast instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackImage = null;
    target.mClosePanel = null;
    target.mCloseButton = null;
    target.mSubsRequiredTex = null;
    target.mSubsDescriptionTex = null;
    target.mSubsNowButton = null;
    target.mAlreadyPurchasedTex = null;
    target.mRestorePurchaseTex = null;

    // Removing the listeners stops later taps on these views from reaching the fragment's handlers
    // once it is unbound.
    viewClosePanel.setOnClickListener(null);
    viewClosePanel = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewSubscriptionNow.setOnClickListener(null);
    viewSubscriptionNow = null;
  }
}
