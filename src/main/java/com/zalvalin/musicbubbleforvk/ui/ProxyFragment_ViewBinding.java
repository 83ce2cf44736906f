/*
 * Connects ProxyFragment's annotated fields and click handlers to views in its inflated layout.
 * The constructor looks up each view by id, which fails if a required view is missing or has the
 * wrong type. It assigns the fields and installs click listeners that call onYesClick and
 * onNoClick. unbind reverses this by nulling the fields and detaching the listeners, and may be
 * called only once.
 */
package com.zalvalin.musicbubbleforvk.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvalin.musicbubbleforvk.R;

public class ProxyFragment_ViewBinding implements Unbinder {
  private ProxyFragment target;

  /**
   * The two clickable views are kept so unbind can detach their listeners after the fragment's
   * fields are nulled.
   */
  private View viewButtonYes;

  private View viewButtonNo;

  @UiThread
  public ProxyFragment_ViewBinding(final ProxyFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonYes, "field 'buttonYes' and method 'onYesClick'");
    target.buttonYes = Utils.castView(view, R.id.buttonYes, "field 'buttonYes'", Button.class);
    viewButtonYes = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap reaches
    // onYesClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonNo, "field 'buttonNo' and method 'onNoClick'");
    target.buttonNo = Utils.castView(view, R.id.buttonNo, "field 'buttonNo'", Button.class);
    viewButtonNo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoClick();
      }
    });
    target.layoutCentral = Utils.findRequiredViewAsType(source, R.id.layoutCentral, "field 'layoutCentral'", ViewGroup.class);
    target.textInfo = Utils.findRequiredView(source, R.id.textInfo, "field 'textInfo'");
    target.iconWorld = Utils.findRequiredView(source, R.id.iconWorld, "field 'iconWorld'");
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProxyFragment target = this.target;
    // The first call nulls target, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonYes = null;
    target.buttonNo = null;
    target.layoutCentral = null;
    target.textInfo = null;
    target.iconWorld = null;
    target.swipeRefreshLayout = null;

    viewButtonYes.setOnClickListener(null);
    viewButtonYes = null;
    viewButtonNo.setOnClickListener(null);
    viewButtonNo = null;
  }
}
