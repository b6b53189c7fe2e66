/*
 * EditText that behaves like an iOS search field. A clear icon appears on the right while there is
 * text, and tapping that icon empties the field. Releasing the back key finishes the hosting
 * Activity, and gaining focus forces the soft keyboard visible. Every constructor ends with
 * addIOSClearButtonMode, which empties the field, sets the initial icon state and installs a touch
 * listener and a text watcher. Both listeners recompute the icon from the two mode constants, so
 * the icon always follows the current text.
 */
package de.prilevex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import de.prilevex.R;

public class EditTextClearTextCloseActivity extends EditText {

  /**
   * When the clear icon shows: "never", "always", "editing" (while there is text) or
   * "unlessEditing" (while there is none).
   */
  private static final String CLEAR_BUTTON_MODE = "editing";
  /**
   * The side of the clear icon: "left" or "right".
   */
  private static final String CLEAR_BUTTON_SIDE = "right";

  public EditTextClearTextCloseActivity(Context context) {
    super(context);
    // Runs after super, so any text the superclass set up is then emptied by
    // addIOSClearButtonMode.
    addIOSClearButtonMode(this);
  }

  public EditTextClearTextCloseActivity(Context context, AttributeSet attrs) {
    super(context, attrs);
    addIOSClearButtonMode(this);

  }

  public EditTextClearTextCloseActivity(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    addIOSClearButtonMode(this);
  }


  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    final boolean returnValue;
    // Only the key release acts, so the back key-down still goes through the normal IME handling
    // in super.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      Context context = getContext();
      if(context instanceof Activity) {
        ((Activity) context).finish();
      }
      // Returning false lets the back event continue through normal dispatch after the Activity
      // has been asked to finish.
      returnValue = false;
    } else {
      returnValue = super.onKeyPreIme(keyCode, event);
    }

    return returnValue;
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);

    // Only gaining focus changes the window. When the context is not an Activity (for example a
    // wrapped context), nothing is changed.
    if (focused) {
      Context context = getContext();
      if(context instanceof Activity) {
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      }
    }
  }

  /**
   * CLEAR_BUTTON_MODE and CLEAR_BUTTON_SIDE fix the mode to "editing" and the side to "right". In
   * effect, the icon shows on the right only when the text is non-empty.
   */
  private void addIOSClearButtonMode(final EditText editText) {
    // Runs before the TextWatcher is added, so this reset does not trigger onTextChanged. The icon
    // state is computed directly below instead.
    editText.setText("");
    final Drawable clearIcon = getResources().getDrawable(R.drawable.ic_clear);
    // setCompoundDrawables draws with the drawable's own bounds. Without these intrinsic bounds
    // the icon would have zero size and stay invisible.
    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
    // The text was just emptied, so in "editing" mode this resolves to null and the field starts
    // without an icon.
    Drawable clearButtonImage = CLEAR_BUTTON_MODE.equals("never") ? null : (CLEAR_BUTTON_MODE.equals("always") ? clearIcon : (CLEAR_BUTTON_MODE.equals("editing") ? (editText.getText().toString().equals("") ? null : clearIcon) : (CLEAR_BUTTON_MODE.equals("unlessEditing") ? (editText.getText().toString().equals("") ? clearIcon : null) : null)));
    // The argument order is left, top, right, bottom, so the icon goes only into the slot of the
    // configured side.
    editText.setCompoundDrawables(CLEAR_BUTTON_SIDE.equals("left") ? clearButtonImage : null, null, CLEAR_BUTTON_SIDE.equals("right") ? clearButtonImage : null, null);
    editText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Index 2 is the right compound drawable. Touches are only checked while the icon is
        // actually shown.
        if (editText.getCompoundDrawables()[CLEAR_BUTTON_SIDE.equals("left") ? 0 : 2] != null) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
            // The hit area is the icon-wide strip inside the right padding. Example: width 600,
            // paddingRight 20 and icon width 48 give a hit on ACTION_UP for x > 532.
            if ((CLEAR_BUTTON_SIDE.equals("left") && (event.getX() < editText.getPaddingLeft() + clearIcon.getIntrinsicWidth())) || (CLEAR_BUTTON_SIDE.equals("right") && (event.getX() > editText.getWidth() - editText.getPaddingRight() - clearIcon.getIntrinsicWidth()))) {
              // After clearing, the text is empty, so "editing" mode yields null and the icon
              // disappears.
              Drawable clearButtonImage = CLEAR_BUTTON_MODE.equals("never") ? null : (CLEAR_BUTTON_MODE.equals("always") ? clearIcon : (CLEAR_BUTTON_MODE.equals("editing") ? null : (CLEAR_BUTTON_MODE.equals("unlessEditing") ? clearIcon : null)));
              // This also fires onTextChanged, which computes the same null icon again.
              editText.setText("");
              editText.setCompoundDrawables(CLEAR_BUTTON_SIDE.equals("left") ? clearButtonImage : null, null, CLEAR_BUTTON_SIDE.equals("right") ? clearButtonImage : null, null);
            }
          }
        }
        // Returning false leaves the touch to EditText's own handling, so cursor placement and
        // focus still work.
        return false;
      }
    });

    editText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recomputed on every text change. Non-empty text shows the icon and empty text hides it,
        // with the mode fixed to "editing".
        Drawable clearButtonImage = CLEAR_BUTTON_MODE.equals("never") ? null : (CLEAR_BUTTON_MODE.equals("always") ? clearIcon : (CLEAR_BUTTON_MODE.equals("editing") ? (editText.getText().toString().equals("") ? null : clearIcon) : (CLEAR_BUTTON_MODE.equals("unlessEditing") ? (editText.getText().toString().equals("") ? clearIcon : null) : null)));
        editText.setCompoundDrawables(CLEAR_BUTTON_SIDE.equals("left") ? clearButtonImage : null, null, CLEAR_BUTTON_SIDE.equals("right") ? clearButtonImage : null, null);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
    });
  }
}
