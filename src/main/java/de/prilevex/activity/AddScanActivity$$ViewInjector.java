/*
 * Wires the scan screen's two buttons to its methods: inject finds the examples and keyboard views
 * in the source and attaches debounced click listeners that call target.examples() and
 * target.keyboard(); reset leaves the target unchanged.
 */
package de.prilevex.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.prilevex.R;

public class AddScanActivity$$ViewInjector<T extends de.prilevex.activity.AddScanActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing from the layout, and
    // its last argument names the method that needed the view.
    view = finder.findRequiredView(source, R.id.examples, "method 'examples'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.examples();
        }
      });
    view = finder.findRequiredView(source, R.id.keyboard, "method 'keyboard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.keyboard();
        }
      });
  }

  @Override public void reset(T target) {
  }
}
