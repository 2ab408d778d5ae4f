/*
 * Implements the ButterKnife Unbinder for PackagesViewHolder. The constructor looks up each view
 * in source by id, assigns it to the holder's matching field, and hooks the select button to
 * onSelected. unbind reverses this once, nulling the fields and detaching the click listener.
 */
package com.garlavo.lidom.ui.widget.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lidom.drsports.R;

public class PackagesViewHolder_ViewBinding implements Unbinder
{
  private PackagesViewHolder target;

  private View clickView;

  public PackagesViewHolder_ViewBinding(final PackagesViewHolder target, View source)
  {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field if the id is absent or the
    // view has another type.
    target.mTitleTex = Utils.findRequiredViewAsType(source, R.id.item_subscribe_title, "field 'mTitleTex'", TextView.class);
    target.mPackageNameText = Utils.findRequiredViewAsType(source, R.id.item_subscribe_package_name, "field 'mPackageNameText'", TextView.class);
    target.mPackageDescription = Utils.findRequiredViewAsType(source, R.id.item_subscribe_package_description, "field 'mPackageDescription'", TextView.class);
    target.mPriceText = Utils.findRequiredViewAsType(source, R.id.item_subscribe_package_price, "field 'mPriceText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.subscribe_select_button, "field 'mSelectButton' and method 'onSelected'");
    target.mSelectButton = Utils.castView(view, R.id.subscribe_select_button, "field 'mSelectButton'", Button.class);
    // Keeps the button so unbind can later remove its click listener.
    clickView = view;
    // DebouncingOnClickListener ignores clicks that follow another click too closely, so a burst
    // of taps calls onSelected once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v)
      {
        target.onSelected();
      }
    });
  }

  @Override
  public void unbind()
  {
    PackagesViewHolder target = this.target;
    // The first unbind clears target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTex = null;
    target.mPackageNameText = null;
    target.mPackageDescription = null;
    target.mPriceText = null;
    target.mSelectButton = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}
