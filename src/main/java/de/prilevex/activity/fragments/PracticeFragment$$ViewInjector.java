/*
 * Binds the progress indicator and the content container of a PracticeFragment by their framework
 * ids; reset nulls both fields once the views are released.
 */
package de.prilevex.activity.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class PracticeFragment$$ViewInjector<T extends PracticeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.progress, "field 'mProgress'");
    target.mProgress = view;
    view = finder.findRequiredView(source, android.R.id.content, "field 'mContent'");
    target.mContent = view;
  }

  @Override public void reset(T target) {
    target.mProgress = null;
    target.mContent = null;
  }
}
