/*
 * Binds SubscribeFragment's title, package list and refresh layout from the inflated view by id.
 * findRequiredViewAsType throws when a view is missing or of the wrong type. unbind nulls the same
 * three fields.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lidom.drsports.R;

public class SubscribeFragment_ViewBinding implements Unbinder {
  private SubscribeFragment target;

  public SubscribeFragment_ViewBinding(SubscribeFragment target, View source) {
    this.target = target;

    target.mSubscribeTitle = Utils.findRequiredViewAsType(source, R.id.subscribe_title, "field 'mSubscribeTitle'", TextView.class);
    target.mPackageList = Utils.findRequiredViewAsType(source, R.id.subscribe_package_list, "field 'mPackageList'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    SubscribeFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubscribeTitle = null;
    target.mPackageList = null;
    target.mSwipeRefreshLayout = null;
  }
}
