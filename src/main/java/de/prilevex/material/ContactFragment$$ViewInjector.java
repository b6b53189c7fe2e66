/*
 * Binds ContactFragment's mProgress and mContent to the views with the platform progress and
 * content ids, failing if either is absent; reset sets both fields to null so the fragment no
 * longer holds the old views.
 */
package de.prilevex.material;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Fragment Injector
 */
public class ContactFragment$$ViewInjector<T extends ContactFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;

        view = finder.findRequiredView(source, android.R.id.progress, "field 'mProgress'");
        target.mProgress = view;
        view = finder.findRequiredView(source, android.R.id.content, "field 'mContent'");
        target.mContent = view;
    }

    @Override
    public void reset(T target) {
        target.mProgress = null;
        target.mContent = null;
    }
}
