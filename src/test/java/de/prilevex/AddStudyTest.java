/*
 * Drives the adding of a study through AddActivity's code field, then checks what lands in the
 * content providers, the study's image folder and the next started activity. It also calls
 * DataBaseManager.addData directly on hand-written metadata. Each test starts from setUp, which
 * starts the host, builds the activity and looks up the code field. type enters a code and count
 * counts rows; checks are made only after the Host.idle calls that follow each step.
 */
package de.prilevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.prilevex.activity.AddActivity;
import de.prilevex.activity.AppEntryActivity;
import de.prilevex.database.DataBaseManager;
import de.prilevex.database.DoctorContentProvider;
import de.prilevex.database.ImageContentProvider;
import de.prilevex.database.PracticeContentProvider;
import de.prilevex.database.StudyContentProvider;
import de.prilevex.stub.Host;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AddStudyTest {

    Application app;
    AddActivity activity;
    EditText code;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        activity = Robolectric.buildActivity(AddActivity.class).setup().get();
        Host.idle(100);
        code = (EditText) activity.findViewById(R.id.editText1);
    }

    /**
     * Sets the text, then fires the Done editor action, so the code takes the path of a keyboard's
     * Done key rather than a button. It acts on whatever field code refers to at the time, so code
     * must be looked up again after a new activity is built.
     */
    void type(String text) {
        code.setText(text);
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Passes the where clause straight to the provider; the tests give null to count the whole
     * table. The cursor is closed before the count is returned.
     */
    int count(android.net.Uri uri, String selection) {
        Cursor c = app.getContentResolver().query(uri, null, selection, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void typedCodeDownloadsImportsAndOpensTheStudy() throws Exception {
        // The code is ten characters long, the accepted length: the next test shows that nine is
        // too short and eleven too long.
        type("DEMO4MRT01");
        TestUi.confirm();
        Host.idle(3000);

        // The study is found by the MD5 of its code, not by the code itself, and the same hash
        // names the study's folder under App.pathImages.
        String md5 = AddActivity.md5("DEMO4MRT01");
        assertEquals(1, count(StudyContentProvider.CONTENT_URI, "md5code='" + md5 + "' AND modality='MRT Knie'"));
        assertEquals(3, count(ImageContentProvider.CONTENT_URI, null));
        assertEquals(1, count(PracticeContentProvider.CONTENT_URI, "idImport='235'"));
        assertEquals(1, count(DoctorContentProvider.CONTENT_URI, "doctorname='Dr. med. Erika Beispiel'"));
        // The images are unpacked into that folder, and meta.json is no longer in it after the
        // import.
        assertTrue(new File(App.pathImages + "/" + md5 + "/ima002.jpg").isFile());
        assertFalse(new File(App.pathImages + "/" + md5 + "/meta.json").exists());
        // The activity hands over to AppEntryActivity with a positive study id and finishes
        // itself.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppEntryActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getLongExtra("INTENT_EXTRA_STUDY_ID", -1) > 0);
        assertTrue(activity.isFinishing());

        // the same code again is refused before any dialog
        activity = Robolectric.buildActivity(AddActivity.class).setup().get();
        // code still points at the old activity's field, so it is fetched again before typing.
        code = (EditText) activity.findViewById(R.id.editText1);
        type("DEMO4MRT01");
        assertEquals(app.getString(R.string.image_code_error_imported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codesOfWrongLengthShakeAndAreRefused() {
        // Nine characters, then eleven; each refusal fills the length message with its own short
        // or long wording.
        type("DEMO4MRT0");
        assertEquals(app.getString(R.string.image_code_error_length, app.getString(R.string.image_code_error_to_short)),
                ShadowToast.getTextOfLatestToast());
        type("DEMO4MRT011");
        assertEquals(app.getString(R.string.image_code_error_length, app.getString(R.string.image_code_error_to_long)),
                ShadowToast.getTextOfLatestToast());
        // A non-null animation on the field after the refusals is the shake, and neither refusal
        // opened a dialog.
        assertTrue(code.getAnimation() != null);
        assertNull(TestUi.dialog());
    }

    @Test
    public void unknownCodeEndsInNotFound() throws Exception {
        // UNKNOWN123 has the accepted length, so it passes the length check and reaches the dialog
        // and the server lookup.
        type("UNKNOWN123");
        TestUi.confirm();
        Host.idle(2000);
        assertEquals(app.getString(R.string.notification_error_not_found), ShadowToast.getTextOfLatestToast());
        // After the failure the input area is visible again, and no study row has been written.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.interaction).getVisibility());
        assertEquals(0, count(StudyContentProvider.CONTENT_URI, null));
    }

    @Test
    public void importTakesStudyImagesPracticeAndOptionalReferrer() throws Exception {
        // Metadata is written by hand to the cache folder; this first version has a study without
        // an images array.
        File meta = new File(app.getCacheDir(), "meta.json");
        try (FileWriter out = new FileWriter(meta)) {
            out.write("{\"praxis\": {}, \"study\": {\"md5code\": \"abc\", \"modality\": \"CT\"}}");
        }
        try {
            // addData throws JSONException on the missing images. The later count of exactly one
            // study shows that the failed call left no study row behind.
            new DataBaseManager(app).addData(meta);
            fail();
        } catch (JSONException noImages) {
            // nothing of it is kept
        }
        try (FileWriter out = new FileWriter(meta)) {
            out.write("{\"praxis\": {\"id\": \"77\", \"doctorname\": \"Praxis\"}, \"study\": {\"md5code\": \"abc\", "
                    + "\"modality\": \"CT\", \"images\": [{\"image\": \"a.jpg\", \"thumb\": \"ta.jpg\"}, {\"image\": \"b.jpg\", \"thumb\": \"tb.jpg\"}]}}");
        }
        // The second version has two images and a practice with id 77; addData returns the new
        // study's row id.
        long idStudy = new DataBaseManager(app).addData(meta);

        Cursor study = new DataBaseManager(app).getStudyCursor(idStudy);
        study.moveToFirst();
        // Paths are App.pathImages, then the study's md5code, then the file name: "abc" and
        // "a.jpg" give App.pathImages + "/abc/a.jpg". The study cursor carries its first image and
        // thumb.
        assertEquals(App.pathImages + "/abc/a.jpg", study.getString(study.getColumnIndex("image")));
        assertEquals(App.pathImages + "/abc/ta.jpg", study.getString(study.getColumnIndex("thumb")));
        // The praxis doctorname does not create a referrer: no doctor row is written and
        // Doctor__id is -1.
        assertEquals(-1, study.getLong(study.getColumnIndex("Doctor__id")));
        // Each image takes the study's modality as its title and starts with isFavorite 0.
        assertEquals(2, count(ImageContentProvider.CONTENT_URI, "Study__id=" + idStudy + " AND title='CT' AND isFavorite=0"));
        assertEquals(0, count(DoctorContentProvider.CONTENT_URI, null));
        assertEquals(1, count(StudyContentProvider.CONTENT_URI, null));
        // The practice logo is the study folder itself, with a trailing slash.
        assertEquals(1, count(PracticeContentProvider.CONTENT_URI, "Study__id=" + idStudy + " AND logo='" + App.pathImages + "/abc/'"));
        // The practice id 77 is added to the stored channels as newsletter77.
        assertTrue(app.getSharedPreferences("parse", 0).getStringSet("channels", null).contains("newsletter77"));
    }
}
