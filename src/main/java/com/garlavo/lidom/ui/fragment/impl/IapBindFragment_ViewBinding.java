/*
 * Binds an IapBindFragment's two text views and its button to views inside a source view, and
 * sends debounced button clicks to the fragment's onIapBindClick. unbind undoes each assignment
 * and detaches the click listener.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lidom.drsports.R;

public class IapBindFragment_ViewBinding implements Unbinder {
  private IapBindFragment target;

  private View bindInView;

  public IapBindFragment_ViewBinding(final IapBindFragment target, View source) {
    this.target = target;

    target.mBindTitelText = Utils.findRequiredViewAsType(source, R.id.subscription_required, "field 'mBindTitelText'", TextView.class);
    target.mBindDescriptionText = Utils.findRequiredViewAsType(source, R.id.subscription_description, "field 'mBindDescriptionText'", TextView.class);
    // The button's view is kept in bindInView so that unbind can still remove its click listener
    // after the target field has been cleared.
    View view = Utils.findRequiredView(source, R.id.iapbind_bind_in, "field 'mBindInButton' and method 'onIapBindClick'");
    target.mBindInButton = Utils.castView(view, R.id.iapbind_bind_in, "field 'mBindInButton'", Button.class);
    bindInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIapBindClick();
      }
    });
  }

  @Override
  public void unbind() {
    IapBindFragment target = this.target;
    // A second unbind call fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBindTitelText = null;
    target.mBindDescriptionText = null;
    target.mBindInButton = null;

    bindInView.setOnClickListener(null);
    bindInView = null;
  }
}
