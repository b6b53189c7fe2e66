/*
 * Binds GalleryActivity's three buttons to its click methods. inject looks up button1, button2 and
 * button3 with findRequiredView, whose text names the target method for its error message, and
 * wraps each call in a DebouncingOnClickListener whose doClick passes the clicked view on to
 * onClickButton1, 2 or 3. reset is empty, so the listeners stay on the views. GalleryActivity
 * triggers this through ButterKnife.inject after setContentView.
 */
package de.prilevex.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.prilevex.R;

public class GalleryActivity$$ViewInjector<T extends GalleryActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.button1, "method 'onClickButton1'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                        ) {
                        target.onClickButton1(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.button2, "method 'onClickButton2'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                        ) {
                        target.onClickButton2(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.button3, "method 'onClickButton3'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                        ) {
                        target.onClickButton3(p0);
                    }
                });
    }

    @Override public void reset(T target) {
    }
}
