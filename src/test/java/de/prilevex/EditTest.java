/*
 * Tests EditActivity on the first image of an imported study. The brightness slider, invert and
 * undo change the ImageView's colour filter; save writes a filtered copy with its thumb as a
 * favourite; and a recreated activity keeps the edits. Native graphics mode gives real decoded
 * pixels, so the colours of saved files can be checked. setUp keeps the controller so that a test
 * can recreate the activity, and filter reads the current 4x5 colour matrix back from the view.
 */
package de.prilevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import de.prilevex.activity.EditActivity;
import de.prilevex.database.ImageContentProvider;
import de.prilevex.stub.Host;
import de.prilevex.ui.imagezoom.ImageViewTouch;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditTest {

    Application app;
    ActivityController<EditActivity> controller;
    EditActivity activity;
    String picture;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        TestUi.importStudy(app, "DEMO4MRT01");
        // Rows are ordered by _id, so picture is the first imported image.
        Cursor c = app.getContentResolver().query(ImageContentProvider.CONTENT_URI, null, null, null, "_id");
        c.moveToFirst();
        picture = c.getString(c.getColumnIndex("image"));
        Intent intent = new Intent(app, EditActivity.class).putExtra(EditActivity.INTENT_EXTRA_IMAGE_URL, picture)
                .putExtra(EditActivity.INTENT_EXTRA_IMAGE_TITLE, "MRT Knie")
                .putExtra(EditActivity.INTENT_EXTRA_STUDY_ID, c.getLong(c.getColumnIndex("Study__id")));
        c.close();
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        activity = controller.get();
        Host.idle(300);
    }

    float[] filter() {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) activity.findViewById(R.id.imageView1)).getColorFilter()).getColorMatrix(matrix);
        return matrix.getArray();
    }

    /** Red of a black opaque pixel after the shown filter. */
    float redOfBlack() {
        float[] m = filter();
        // For black, red, green and blue are 0 and alpha is 255, so only the red row's alpha
        // column and offset count. With m[3] = 0 and m[4] = 63.75 the result is 0 * 255 + 63.75 =
        // 63.75.
        return m[3] * 255 + m[4];
    }

    @Test
    public void sliderInvertAndUndoChangeTheFilterAndSaveWritesAFilteredCopy() throws Exception {
        float[] identity = new ColorMatrix().getArray();
        SeekBar slider = (SeekBar) activity.findViewById(R.id.seekBar1);
        slider.setProgress(150);
        // m[0] is the red scale, and 150 on the slider moves it away from the identity's 1.
        assertNotEquals(identity[0], filter()[0], 0.01f);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_undo));
        assertEquals(identity[0], filter()[0], 0.001f);
        // Inverting twice restores the identity in both scale and offset, so invert undoes itself.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_invert));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_invert));
        assertEquals(identity[0], filter()[0], 0.001f);
        assertEquals(identity[4], filter()[4], 0.001f);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_invert));
        // Saving after one invert needs the dialog confirmed; the copy is then stored as a
        // favourite row.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        TestUi.confirm();
        Host.idle(1500);

        Cursor saved = app.getContentResolver().query(ImageContentProvider.CONTENT_URI, null, "isFavorite!=0", null, null);
        assertTrue(saved.moveToFirst());
        assertEquals("MRT Knie", saved.getString(saved.getColumnIndex("title")));
        String image = saved.getString(saved.getColumnIndex("image"));
        String thumb = saved.getString(saved.getColumnIndex("thumb"));
        saved.close();
        // The copy lies next to the original, is named ima followed by digits and keeps the
        // original's width; its thumb's height is the thumb dimension.
        assertEquals(new File(picture).getParent(), new File(image).getParent());
        assertTrue(new File(image).getName().matches("ima\\d+\\.jpg"));
        Bitmap original = BitmapFactory.decodeFile(picture);
        Bitmap copy = BitmapFactory.decodeFile(image);
        assertEquals(original.getWidth(), copy.getWidth());
        // the dark field of the picture is light in the inverted copy
        assertTrue(Color.red(original.getPixel(5, 5)) < 60);
        assertTrue(Color.red(copy.getPixel(5, 5)) > 195);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.thumb), BitmapFactory.decodeFile(thumb).getHeight());

        // a tap on the picture hides the controls
        ((ImageViewTouch) activity.findViewById(R.id.imageView1)).onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout1).getVisibility());

        // a picture that is gone is reported, not saved
        new File(picture).delete();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        TestUi.confirm();
        Host.idle(1500);
        assertEquals(app.getString(R.string.progress_save_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invertActsOnThePixelBeforeBrightness() {
        activity.findViewById(R.id.button2).performClick();
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(150);
        // 63.75 is a quarter of 255: the red of black with only the brightening applied.
        assertEquals(63.75f, redOfBlack(), 0.01f);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_invert));
        // black is inverted to white first, then brightened: 256 + 63.75, not 256 - 63.75
        assertEquals(319.75f, redOfBlack(), 0.01f);
        // a rotation keeps the edits
        activity = controller.recreate().get();
        assertEquals(319.75f, redOfBlack(), 0.01f);
    }
}
