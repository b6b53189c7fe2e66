package de.prilevex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;

/** Taps in the dialog shown last, as a user would. */
class TestUi {

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        Dialog dialog = dialog();
        if (dialog instanceof MaterialDialog) {
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    static void pick(int item) {
        Dialog dialog = dialog();
        ListView list = dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getListView() : ((AlertDialog) dialog).getListView();
        list.performItemClick(list.getChildAt(item), item, list.getItemIdAtPosition(item));
    }
}
