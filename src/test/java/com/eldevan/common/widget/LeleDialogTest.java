/*
 * Builds a LeleDialog on a Robolectric activity and inspects the AlertDialog it shows: the title
 * and message views, and a two-row list in which only the checked row shows its image. It also
 * checks that confirm dismisses the dialog before calling the bottom listener, and that cancel
 * dismisses it without calling the listener.
 */
package com.eldevan.common.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LeleDialogTest {

    @Test
    public void showsTitleMessageCheckedListConfirmsAndCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LeleDialog dialog = new LeleDialog(activity);
        dialog.setDialogHeadTitle("标题");
        dialog.setDialogBodyMessage("内容");
        dialog.setDialogBodyList(new String[] {"男", "女"}, 1, true);
        final boolean[] confirmed = {false};
        // The dialog is fetched from ShadowDialog before any dialogShow call, so LeleDialog has
        // already shown it through the setters above.
        final AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.setOnDialogBottomClickListener(new LeleDialog.OnDialogBottomClickListener() {
            public void dialogBottomClickListener() {
                // Records whether the dialog was already closed when the listener ran, which shows
                // that confirm dismisses first.
                confirmed[0] = !shown.isShowing();
            }
        });
        assertEquals("标题", ((TextView) shown.findViewById(R.id.dialog_head_title)).getText().toString());
        assertEquals("内容", ((TextView) shown.findViewById(R.id.dialog_body_message)).getText().toString());
        ListView list = (ListView) shown.findViewById(R.id.dialog_body_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 matches the checked index passed to setDialogBodyList, so only its image is
        // visible.
        View checked = list.getAdapter().getView(1, null, list);
        View unchecked = list.getAdapter().getView(0, null, list);
        assertEquals("女", ((TextView) checked.findViewById(R.id.dialog_item_title)).getText().toString());
        assertEquals(View.VISIBLE, checked.findViewById(R.id.dialog_item_image).getVisibility());
        assertEquals(View.GONE, unchecked.findViewById(R.id.dialog_item_image).getVisibility());

        shown.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(confirmed[0]);
        // Confirm closed the dialog, so it is shown again before cancel is tried.
        dialog.dialogShow();
        // Cleared so that any listener call made by cancel would show up as true.
        confirmed[0] = false;
        shown.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(shown.isShowing());
        assertFalse(confirmed[0]);
    }
}
