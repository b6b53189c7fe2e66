/*
 * Binds the views of WaitingTickerFragment's layout to its fields and clears them again. inject
 * looks up each view by id in the given source through the Finder, casts the thirteen text views
 * to TextView, and assigns the progress and content views as plain View. reset nulls the same
 * fifteen fields. The fragment calls ButterKnife.inject(this, fragmentView) in onCreateView, which
 * reaches inject here, so none of these fields may be read before that call.
 */
package de.prilevex.activity.fragments;

import android.view.View;

import butterknife.ButterKnife;

import de.prilevex.R;

public class WaitingTickerFragment$$ViewInjector<T extends de.prilevex.activity.fragments.WaitingTickerFragment> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails when the layout lacks the id, and the quoted field description names
   * the field in that error. castView then checks that the found view matches the field type, so a
   * layout that swaps a TextView for another widget fails here rather than later.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView01, "field 'mTextView01'");
    target.mTextView01 = finder.castView(view, R.id.textView01, "field 'mTextView01'");
    view = finder.findRequiredView(source, R.id.textView02, "field 'mTextView02'");
    target.mTextView02 = finder.castView(view, R.id.textView02, "field 'mTextView02'");
    view = finder.findRequiredView(source, R.id.textView03, "field 'mTextView03'");
    target.mTextView03 = finder.castView(view, R.id.textView03, "field 'mTextView03'");
    view = finder.findRequiredView(source, R.id.textView04, "field 'mTextView04'");
    target.mTextView04 = finder.castView(view, R.id.textView04, "field 'mTextView04'");
    view = finder.findRequiredView(source, R.id.textView05, "field 'mTextView05'");
    target.mTextView05 = finder.castView(view, R.id.textView05, "field 'mTextView05'");
    view = finder.findRequiredView(source, R.id.textView06, "field 'mTextView06'");
    target.mTextView06 = finder.castView(view, R.id.textView06, "field 'mTextView06'");
    view = finder.findRequiredView(source, R.id.textView07, "field 'mTextView07'");
    target.mTextView07 = finder.castView(view, R.id.textView07, "field 'mTextView07'");
    view = finder.findRequiredView(source, R.id.textView08, "field 'mTextView08'");
    target.mTextView08 = finder.castView(view, R.id.textView08, "field 'mTextView08'");
    view = finder.findRequiredView(source, R.id.textView09, "field 'mTextView09'");
    target.mTextView09 = finder.castView(view, R.id.textView09, "field 'mTextView09'");
    view = finder.findRequiredView(source, R.id.textView10, "field 'mTextView10'");
    target.mTextView10 = finder.castView(view, R.id.textView10, "field 'mTextView10'");
    view = finder.findRequiredView(source, R.id.textView11, "field 'mTextView11'");
    target.mTextView11 = finder.castView(view, R.id.textView11, "field 'mTextView11'");
    view = finder.findRequiredView(source, R.id.textView12, "field 'mTextView12'");
    target.mTextView12 = finder.castView(view, R.id.textView12, "field 'mTextView12'");
    view = finder.findRequiredView(source, R.id.textView13, "field 'mTextView13'");
    target.mTextView13 = finder.castView(view, R.id.textView13, "field 'mTextView13'");
    // These two use platform ids and need no cast, because their fields are declared as plain
    // View.
    view = finder.findRequiredView(source, android.R.id.progress, "field 'mProgress'");
    target.mProgress = view;
    view = finder.findRequiredView(source, android.R.id.content, "field 'mContent'");
    target.mContent = view;
  }

  /**
   * After reset, every bound field is null again, so fragment code that touches a view throws
   * NullPointerException until inject runs once more.
   */
  @Override public void reset(T target) {
    target.mTextView01 = null;
    target.mTextView02 = null;
    target.mTextView03 = null;
    target.mTextView04 = null;
    target.mTextView05 = null;
    target.mTextView06 = null;
    target.mTextView07 = null;
    target.mTextView08 = null;
    target.mTextView09 = null;
    target.mTextView10 = null;
    target.mTextView11 = null;
    target.mTextView12 = null;
    target.mTextView13 = null;
    target.mProgress = null;
    target.mContent = null;
  }
}
