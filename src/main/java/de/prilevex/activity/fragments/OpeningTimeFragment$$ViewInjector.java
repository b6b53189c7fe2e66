/*
 * Binds the opening-time screen's views into an OpeningTimeFragment and releases them again.
 * inject looks up each required view by id in the source, casts the list and text views to their
 * field types, and makes the call button invoke the fragment's call method. reset nulls the five
 * view fields, so the fragment keeps no views after its layout is gone.
 */
package de.prilevex.activity.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.prilevex.R;

public class OpeningTimeFragment$$ViewInjector<T extends OpeningTimeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_opening_time, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_opening_time, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.textView01, "field 'mOpen'");
    target.mOpen = finder.castView(view, R.id.textView01, "field 'mOpen'");
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmpty'");
    target.mEmpty = finder.castView(view, android.R.id.empty, "field 'mEmpty'");
    view = finder.findRequiredView(source, android.R.id.progress, "field 'mProgress'");
    target.mProgress = view;
    view = finder.findRequiredView(source, android.R.id.content, "field 'mContent'");
    target.mContent = view;
    view = finder.findRequiredView(source, R.id.button01, "method 'call'");
    // The debouncing listener ignores quick repeat taps, so a double tap does not run call twice
    // in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.call();
      }
    });
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mOpen = null;
    target.mEmpty = null;
    target.mProgress = null;
    target.mContent = null;
  }
}
