/*
 * Lets the user adjust one image's brightness, contrast and colour tint with a single shared seek
 * bar and invert it from the menu, then save the result as a new file. A State object holds four
 * ColorMatrix values and three seek bar positions; it is retained across configuration changes and
 * read back in onCreate. Each slider move rebuilds one matrix and calls update, which combines all
 * four into a filter on the ImageView. Saving runs SaveTask: it re-decodes the source path, draws
 * it through the same combined filter, writes a JPEG and a thumbnail beside the source, and
 * inserts a row through ImageContentProvider.
 */
package de.prilevex.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import de.prilevex.App;
import de.prilevex.R;
import de.prilevex.database.ImageContentProvider;
import de.prilevex.ui.imagezoom.ImageViewTouchCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EditActivity extends AppCompatActivity implements View.OnClickListener, ImageViewTouchCallback {

    private static final String TAG = EditActivity.class.getSimpleName();

    /**
     * Longest-side limit passed both to the preview loader and to load, so the saved image is
     * decoded at the same reduced resolution as the preview.
     */
    private static final int MAX_TEXTURE_SIZE = 1024;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_SAVE = 0;


    public static final String INTENT_EXTRA_IMAGE_URL = "INTENT_EXTRA_IMAGE_URL";
    public static final String INTENT_EXTRA_STUDY_ID = "INTENT_EXTRA_STUDY_ID";
    public static final String INTENT_EXTRA_IMAGE_TITLE = "INTENT_EXTRA_IMAGE_TITLE";

    ImageView imageView;
    private View effectTabs;
    SeekBar seekBar;
    /**
     * Gradient stops for the colour slider, also interpolated by mListenerColor; five stops give
     * four equal segments along the track.
     */
    int[] colors = {0xffdd2f18,0xFFDD8F06,0xff69aa3d,0xff14E2EF,0xff1419ef};
    /**
     * Neutral slider position, half of the seek bar maximum; brightness and contrast compute a
     * zero adjustment here.
     */
    int seekBarProgressInit;
    float seekBarCorner;
    /**
     * Screen width in pixels, used as the end x of the track gradient so the stops spread over the
     * whole bar.
     */
    int seekBarWidth;
    /**
     * -1 when the intent carries no study id; written unchanged into the Study__id column on save.
     */
    private long idStudy;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // Window features have to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate( savedInstanceState );

        idStudy = getIntent().getLongExtra(INTENT_EXTRA_STUDY_ID, -1l);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_w);

        // Created here so SaveTask can reuse this single dialog instance.
        dialog = new ProgressDialog(this);

        setContentView( R.layout.activity_edit );

        effectTabs = findViewById( R.id.relativeLayout1 );
        seekBar = (SeekBar) findViewById( R.id.seekBar1);
        seekBarCorner = getResources().getDimension(R.dimen.seekbar_progress_corner);
        // For example, a maximum of 200 gives 100.
        seekBarProgressInit = seekBar.getMax()/2;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        seekBarWidth = displaymetrics.widthPixels;

        imageView = (ImageView) findViewById( R.id.imageView1 );

        final String url = getIntent().getStringExtra(INTENT_EXTRA_IMAGE_URL);
        // The preview is limited to the same MAX_TEXTURE_SIZE that SaveTask.load uses when
        // decoding for the save.
        App.image.load(url, imageView, MAX_TEXTURE_SIZE);

        // Non-null after a rotation, returning the State handed out by
        // onRetainCustomNonConfigurationInstance, so adjustments survive.
        Object o = getLastCustomNonConfigurationInstance();

        if( o!=null )
            this.s = (State) o;
        else {
            // A fresh State starts every slider at the neutral midpoint with identity matrices.
            this.s = new State();
            this.s.seekBarProgressColor =
            this.s.seekBarProgressBrightness =
            this.s.seekBarProgressContrast =
                    seekBarProgressInit;
        }

        // A progress drawable must exist before any initSeekBar method runs, since each copies the
        // current drawable's bounds; -1 is opaque white.
        seekBar.setProgressDrawable(getSeekBarProgress( new int[] {-1,-1} ));

        initBottomBar();
        // Restores the previously chosen effect tab, which defaults to button1 (contrast); the
        // chosen button stays disabled to mark it as active.
        View v = findViewById( s.enabledBottomBarRes );
        switch( v.getId() ) {
        case R.id.button1:
            initSeekBarContrast();
            break;
        case R.id.button2:
            initSeekBarBrightness();
            break;
        case R.id.button3:
            initSeekBarColor();
            break;
        }
        v.setEnabled( false );
        // Applies the restored matrices to the preview, since attaching a listener does not fire
        // it.
        update();



    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Keeps matrices, slider positions and the selected tab across a configuration change.
        return s;
    }

    @Override
    protected Dialog onCreateDialog( int id ) {
        // Called only on the first showDialog for an id; the dialog is then reused.
        Dialog dialog = super.onCreateDialog( id );
        switch( id ) {
        case DIALOG_SAVE:
            dialog = new AlertDialogWrapper.Builder( this )
                .setMessage( R.string.dialog_save_message )
                .setTitle( R.string.dialog_save_title )
                .setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int whichButton ) {
                        // Yes starts a background save; No only closes the dialog.
                        new SaveTask().execute();
                    };
                })
                .setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int whichButton ) {
                    }
                })
                .create();
            break;
        }
        dialog.setCanceledOnTouchOutside( true );
        return dialog;
    }

    /**
     * Renders the current adjustments at full decode size off the UI thread, reading the same
     * State that the preview uses.
     */
    class SaveTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle( R.string.progress_save_title );
            dialog.setMessage( getString( R.string.progress_save_message ) );
            // Runs on the UI thread before doInBackground; onPostExecute dismisses the dialog
            // whether the save succeeded or failed, because doInBackground always returns null.
            dialog.show();
        }

        @Override
        protected void onPostExecute( Void result ) {
            super.onPostExecute( result );
            if( dialog.isShowing() )
                dialog.dismiss();
        }

        @Override
        protected Void doInBackground( Void... params ) {
            Bitmap bitmap = null;
            try {
                App.image.clearCache();
                final String uri = getIntent().getStringExtra(INTENT_EXTRA_IMAGE_URL);
                final String title = getIntent().getStringExtra(INTENT_EXTRA_IMAGE_TITLE);
                // The image URL extra must be a plain file path, since it is passed to
                // BitmapFactory.decodeFile and to new File.
                final Bitmap orgBitmap = load(uri,MAX_TEXTURE_SIZE);
                if (orgBitmap == null)
                    throw new IOException("could not decode " + uri);

                final int height = orgBitmap.getHeight();
                final int width = orgBitmap.getWidth();

                final Paint paint = new Paint();
                // Same combined filter as the on-screen preview, so the file matches what the user
                // sees.
                paint.setColorFilter(getColorMatrixColorFilter());

                bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                c.drawBitmap(orgBitmap, 0, 0, paint);

                final File f = new File(uri);
                // Both files share one millisecond stamp, so an image and its thumbnail pair up by
                // suffix.
                final String name = "" + System.currentTimeMillis();
                final String fileName = "ima"+name+".jpg";
                final String fileNameThumb = "thumb"+name+".jpg";
                final File file = new File(f.getParentFile(), fileName);
                final File fileThumb = new File(f.getParentFile(), fileNameThumb);


                OutputStream fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();

                final int sizeThumb = getResources().getDimensionPixelSize(R.dimen.thumb);
                final float ratio = (float)width/height;
                // Thumbnail height is fixed and width keeps the aspect ratio: an 800x600 source
                // with a 120-pixel thumb size gives 160x120.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (sizeThumb*ratio), sizeThumb, false);
                fOut = new FileOutputStream(fileThumb);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();

                ContentValues values = new ContentValues();
                // Paths are stored as the parent directory plus slash plus the new file name.
                values.put("image", f.getParentFile()+"/"+ fileName);
                values.put("thumb", f.getParentFile()+"/"+ fileNameThumb);
                // Receives the current time in milliseconds.
                values.put("isFavorite", System.currentTimeMillis());
                values.put("title", title);
                values.put("Study__id", idStudy);
                getContentResolver().insert(ImageContentProvider.CONTENT_URI, values);
                // At this point bitmap holds the thumbnail, since it was reassigned by
                // createScaledBitmap.
                bitmap.recycle();
                orgBitmap.recycle();
                imageView.setDrawingCacheEnabled(false);
                System.gc();

            } catch (IOException e) {
                // doInBackground runs off the UI thread, so the error toast is posted back to it.
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText( getApplicationContext(), R.string.progress_save_error, Toast.LENGTH_LONG ).show();
                    }
                });
                Log.e( TAG, e.getMessage(), e );
            } catch (OutOfMemoryError e) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText( getApplicationContext(), R.string.progress_save_error, Toast.LENGTH_LONG ).show();
                    }
                });
                Log.e( TAG, e.getMessage(), e );
            }

            return null;
        }

        /**
         * Decodes a file with a power-of-two sample size chosen from its longest side; returns
         * null when the file cannot be decoded.
         */
        Bitmap load(String file, int dim) {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeFile(file, o);

            final int h = o.outHeight;
            final int w = o.outWidth;

            int scale = 1;
            // The exponent is rounded, so the result can stay above dim: 3000 gives
            // 1024/3000≈0.341, log base 0.5 ≈1.55, rounded to 2, scale 4, 750 px; 1400 gives
            // ≈0.45, rounded to 0, scale 1, so it stays 1400.
            if (h > dim || w > dim) {
                scale = (int) Math.pow(2, (int) Math.round(Math.log(dim
                        / (double) Math.max(h, w))
                        / Math.log(0.5)));
            }

            // Decode with inSampleSize
            o.inSampleSize = scale;
            // Second pass decodes the pixels using the computed sample size.
            o.inJustDecodeBounds = false;
            o.inPurgeable = true;
            o.inDither=false;

            return BitmapFactory.decodeFile(file,o);
        }
    }

    /**
     * Everything retained across rotation; getColorMatrixColorFilter combines the four matrices,
     * and each slider position is stored only when a touch ends.
     */
    class State {
        public ColorMatrix cmColor = new ColorMatrix();
        public ColorMatrix cmBrightness = new ColorMatrix();
        public ColorMatrix cmContrast = new ColorMatrix();
        public ColorMatrix cmInvert = new ColorMatrix();
        public int seekBarProgressColor;
        public int seekBarProgressBrightness;
        public int seekBarProgressContrast;
        /**
         * Defaults to button1, so the contrast tab is active on first launch.
         */
        public int enabledBottomBarRes = R.id.button1;
    }

    private State s;

    /**
     * Shared with SaveTask, which shows and dismisses it.
     */
    private ProgressDialog dialog;

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.edit, menu );
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean retval = true;
        switch( item.getItemId() ) {
        case R.id.menu_undo:
            // Undo moves all three slider positions back to the midpoint.
            s.seekBarProgressColor=
            s.seekBarProgressBrightness=
            s.seekBarProgressContrast=seekBarProgressInit;

            // setProgress fires whichever listener is attached, which rebuilds its own matrix;
            // each reset below therefore comes after the setProgress calls so that it is not
            // overwritten.
            seekBar.setProgress(s.seekBarProgressColor);
            s.cmColor.reset();

            seekBar.setProgress(s.seekBarProgressBrightness);
            s.cmBrightness.reset();

            seekBar.setProgress(s.seekBarProgressContrast);
            s.cmContrast.reset();

            // Undo is the only place where stacked inversions are cleared.
            s.cmInvert.reset();

            update();
            break;
        case R.id.menu_save:
            showDialog( DIALOG_SAVE );
            break;
        case R.id.menu_invert:
            // Post-concatenates another inversion onto cmInvert, so two taps compose back to
            // identity.
            ColorFilterGenerator.setInvert( s.cmInvert );
            update();
            break;
        case android.R.id.home:
            finish();
            break;
        default:
            retval = super.onOptionsItemSelected( item );
        }
        return retval;
    }

    // ////////////////////////////////////////
    // Effects on seekbar
    // ////////////////////////////////////////

    /**
     *
     * @param colors
     *            linear gradient colors
     * @return
     */
    Drawable getSeekBarProgress( int[] colors ) {

        // Eight equal radii give every corner of the track the same rounding.
        float[] rect = new float[] {
            seekBarCorner,
            seekBarCorner,
            seekBarCorner,
            seekBarCorner,
            seekBarCorner,
            seekBarCorner,
            seekBarCorner,
            seekBarCorner };

        // Colour positions are null, so the stops are spaced evenly; CLAMP repeats the end colours
        // beyond the gradient.
        LinearGradient gradient =
            new LinearGradient( 0.f, 0.f, seekBarWidth, 0.f,
                colors, null, Shader.TileMode.CLAMP );
        RoundRectShape rrs = new RoundRectShape( rect, null, rect );
        ShapeDrawable pgDrawable = new ShapeDrawable( rrs );
        pgDrawable.getPaint().setShader( gradient );

        return pgDrawable;
    }

    /**
     * Enables all three tab buttons, disables the tapped one to mark it active, and points the
     * shared seek bar at that effect.
     */
    public void onClick( View v ) {
        switch( v.getId() ) {
            case R.id.button1:
                enableAllBottomBarButtons();
                v.setEnabled( false );
                initSeekBarContrast();
                break;
            case R.id.button2:
                enableAllBottomBarButtons();
                v.setEnabled( false );
                initSeekBarBrightness();
                break;
            case R.id.button3:
                enableAllBottomBarButtons();
                v.setEnabled( false );
                initSeekBarColor();
                break;
            default:
                break;
        }
        // Saved so onCreate can restore this tab after a rotation.
        s.enabledBottomBarRes = v.getId();
    }

    void initBottomBar() {
        findViewById( R.id.button1 ).setOnClickListener( this );
        findViewById( R.id.button2 ).setOnClickListener( this );
        findViewById( R.id.button3 ).setOnClickListener( this );
    }

    void enableAllBottomBarButtons() {
        findViewById( R.id.button1 ).setEnabled( true );
        findViewById( R.id.button2 ).setEnabled( true );
        findViewById( R.id.button3 ).setEnabled( true );
    }

    void initSeekBarBrightness() {
        // Detached first so that setProgress below does not feed this effect's stored position
        // into the previous effect's listener and matrix.
        seekBar.setOnSeekBarChangeListener( null );
        // The new drawable has empty bounds until the next layout, so the old bounds are copied
        // onto it to keep the track visible straight away.
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(
            getSeekBarProgress( new int[] { 0xff000000, 0xffd8d8d8 } ) );
        seekBar.getProgressDrawable().setBounds( bounds );
        seekBar.setProgress( s.seekBarProgressBrightness );
        // Attached after setProgress, so restoring the position leaves cmBrightness as stored in
        // State.
        seekBar.setOnSeekBarChangeListener( mListenerBrightness );
    }

    void initSeekBarContrast() {
        seekBar.setOnSeekBarChangeListener( null );
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable( getSeekBarProgress( new int[] { 0xffd8d8d8, 0xffd8d8d8 } ) );
        seekBar.getProgressDrawable().setBounds( bounds );
        seekBar.setProgress( s.seekBarProgressContrast );
        seekBar.setOnSeekBarChangeListener( mListenerContrast );
    }

    void initSeekBarColor() {
        seekBar.setOnSeekBarChangeListener( null );
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable( getSeekBarProgress( colors ) );
        seekBar.getProgressDrawable().setBounds( bounds );
        seekBar.setProgress( s.seekBarProgressColor );
        seekBar.setOnSeekBarChangeListener( mListenerColor );
    }

    /**
     * Maps the slider to a tint by interpolating the colors gradient and translating the channels
     * by that colour.
     */
    SeekBar.OnSeekBarChangeListener mListenerColor = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch( SeekBar seekBar ) {
            // Stores the position only when the user lifts their finger; programmatic setProgress
            // calls do not change it.
            s.seekBarProgressColor = seekBar.getProgress();
        }

        @Override
        public void onStartTrackingTouch( SeekBar seekBar ) {
        }

        @Override
        public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {

            // progress / 2 is integer division before the float divide; with a maximum of 200,
            // progress 100 gives unit 0.5.
            float unit = (progress / ( 2 )) / 100f;
            // Clamping to 0.001..0.999 keeps i + 1 inside the array: 0.999 × 4 = 3.996, so i is 3
            // and i + 1 is 4.
            if( unit <= 0 )
                unit = 0.001f;
            if( unit >= 1 )
                unit = 0.999f;
            // At unit 0.5, p is 2.0, so i is 2, the fraction is 0 and the tint is colors[2],
            // giving offsets r 105, g 170, b 61 and alpha 255.
            float p = unit * (colors.length - 1);
            int i = (int) p;
            p = p - i;
            int c0 = colors[i];
            int c1 = colors[i + 1];
            int a = ColorFilterGenerator.ave( Color.alpha( c0 ), Color.alpha( c1 ), p );
            int r = ColorFilterGenerator.ave( Color.red( c0 ), Color.red( c1 ), p );
            int g = ColorFilterGenerator.ave( Color.green( c0 ), Color.green( c1 ), p );
            int b = ColorFilterGenerator.ave( Color.blue( c0 ), Color.blue( c1 ), p );

            s.cmColor.reset();
            // reset first because setTranslate post-concatenates; without it each move would add
            // to the previous offsets.
            ColorFilterGenerator.setTranslate( s.cmColor,r,g,b,a );

            update();
        }
    };

    SeekBar.OnSeekBarChangeListener mListenerBrightness = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch( SeekBar seekBar ) {
            s.seekBarProgressBrightness = seekBar.getProgress();
        }

        @Override
        public void onStartTrackingTouch( SeekBar seekBar ) {
        }

        @Override
        public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
            // With a midpoint of 100, progress 150 gives -0.5, which setBrightness turns into
            // +63.75 on each channel, so moving right brightens.
            float value =
            (float) (seekBarProgressInit-progress)/100;
            s.cmBrightness.reset();
            ColorFilterGenerator.setBrightness( s.cmBrightness, value );
            update();
        }
    };

    SeekBar.OnSeekBarChangeListener mListenerContrast = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch( SeekBar seekBar ) {
            s.seekBarProgressContrast = seekBar.getProgress();
        }

        @Override
        public void onStartTrackingTouch( SeekBar seekBar ) {
        }

        @Override
        public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
            // The -0.9 factor keeps the scale above zero: with a midpoint of 100, progress 0 gives
            // -0.9, so the contrast scale is 0.1, and progress 150 gives scale 1.45.
            float value =
            -.9f*(float) (seekBarProgressInit-progress)/100;
            s.cmContrast.reset();
            ColorFilterGenerator.setContrast( s.cmContrast, value );
            update();
        }
    };

    /**
     * Called after every matrix change to push the combined filter to the preview.
     */
    void update() {
        imageView.setColorFilter( getColorMatrixColorFilter() );
    }

    // ////////////////////////////////////////
    // EFFECTS
    // ////////////////////////////////////////

    ColorMatrixColorFilter getColorMatrixColorFilter() {
        // Built fresh on each call, so the State matrices are only read here.
        ColorMatrix cm = new ColorMatrix();
        cm.setConcat( cm, s.cmBrightness );
        cm.setConcat( cm, s.cmContrast );
        cm.setConcat( cm, s.cmColor );
        // setConcat(a, b) applies b first, so pixels are inverted first, then tinted, then
        // contrast-adjusted, then brightened.
        cm.setConcat( cm, s.cmInvert );
        return new ColorMatrixColorFilter( cm );
    }

    @Override
    public void onSingleTapConfirmed( MotionEvent e ) {
        // Single taps on the image show or hide the editing controls.
        toggleUiInteraction();
    }

    void toggleUiInteraction() {
        ActionBar actionBar = getSupportActionBar();
        View spacer = findViewById(R.id.spacer);
        if (actionBar.isShowing()) {
            actionBar.hide();
            spacer.setVisibility(View.GONE);
            // Tabs, seek bar and lights-out mode change only when the tabs are in the expected
            // visibility, so mFullScreen flips only together with them.
            if (effectTabs != null && effectTabs.getVisibility() == View.VISIBLE) {
                // One Animation instance is started on both views so they fade together.
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
                effectTabs.startAnimation(fadeOutAnimation);
                effectTabs.setVisibility(View.GONE);
                seekBar.startAnimation(fadeOutAnimation);
                seekBar.setVisibility(View.GONE);
                setLightsOutMode(true);
            }
        } else {
            actionBar.show();
            spacer.setVisibility(View.VISIBLE);
            if (effectTabs != null && effectTabs.getVisibility() == View.GONE) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                effectTabs.startAnimation(fadeInAnimation);
                effectTabs.setVisibility(View.VISIBLE);
                seekBar.startAnimation(fadeInAnimation);
                seekBar.setVisibility(View.VISIBLE);
                setLightsOutMode(false);
            }
        }
    }

    protected void setLightsOutMode(boolean enabled) {
        // Read by onBackPressed so that Back leaves full screen before it leaves the activity.
        mFullScreen = enabled;
        // From Jelly Bean on, the low-profile flag dims the system bars and LAYOUT_STABLE keeps
        // the layout from shifting; older versions hide the action bar directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int newUiOptions = enabled
                    ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            imageView.setSystemUiVisibility(newUiOptions);
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (enabled) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int newUiOptions = enabled ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE;
                imageView.setSystemUiVisibility(newUiOptions);
            }
        }
    }

    private boolean mFullScreen;

    @Override
    public void onBackPressed() {
        // The first Back in full screen restores the controls instead of finishing.
        if (mFullScreen) {
            toggleUiInteraction();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Long press shows the image title passed in the intent.
        final String message = getIntent().getStringExtra(INTENT_EXTRA_IMAGE_TITLE);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static builders for 4x5 colour matrices in which each row is R, G, B, A weights plus an
     * offset in the 0–255 range.
     */
    public static class ColorFilterGenerator {
        public static ColorFilter adjustHue( float value ) {
            ColorMatrix cm = new ColorMatrix();
            adjustHue( cm, value );
            return new ColorMatrixColorFilter( cm );
        }

        public static void adjustHue( ColorMatrix cm, float value ) {
            // Clamped to ±180 degrees and converted to radians; for example 90 becomes π/2, giving
            // cos 0 and sin 1.
            value = cleanValue( value, 180f ) / 180f * (float) Math.PI;
            // A zero angle leaves cm unchanged.
            if( value != 0 ) {
                float cosVal = (float) Math.cos( value );
                float sinVal = (float) Math.sin( value );
                float lumR = 0.213f;
                float lumG = 0.715f;
                float lumB = 0.072f;
                float[] mat = new float[] {
                    lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG),lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                    lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                    lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                    0, 0, 0, 1, 0,
                    0, 0, 0, 0, 1 };
                // Post-concatenated, so the rotation is added to whatever cm already holds.
                cm.postConcat( new ColorMatrix( mat ) );
            }
        }

        protected static float cleanValue( float p_val, float p_limit ) {
            // For example cleanValue(250, 180) returns 180 and cleanValue(-250, 180) returns -180.
            return Math.min( p_limit, Math.max( -p_limit, p_val ) );
        }

        protected static int ave( int s, int d, float p ) {
            // Linear interpolation from s to d: ave(105, 20, 0.5) gives round(-42.5) = -42, so 63.
            return Math.round( (d - s) * p ) + s;
        }

        public static int interpColor( int[] colors, float unit ) {
            // Values outside 0..1 return the end colours, so i + 1 never leaves the array.
            if( unit <= 0 ) {
                return colors[0];
            }
            if( unit >= 1 ) {
                return colors[colors.length - 1];
            }

            float p = unit * (colors.length - 1);
            int i = (int) p;
            p = p - i;

            // now p is just the fractional part [0...1) and i is the index
            int c0 = colors[i];
            int c1 = colors[i + 1];
            int a = ave( Color.alpha( c0 ), Color.alpha( c1 ), p );
            int r = ave( Color.red( c0 ), Color.red( c1 ), p );
            int g = ave( Color.green( c0 ), Color.green( c1 ), p );
            int b = ave( Color.blue( c0 ), Color.blue( c1 ), p );

            return Color.argb( a, r, g, b );
        }

        public static void setBrightness(
            ColorMatrix c,
            float brightness ) {

            brightness += 1;
            // The input is shifted so 0 means no change: 0 gives offset 0, and -0.5 gives (0.5 ×
            // -0.5 + 0.5) × 255 = 63.75 added to each channel.
            float t = (brightness * -.5f + .5f) * 255;
            // set replaces the whole matrix, so earlier contents of c are discarded.
            c.set(
                new float[] {
                    1, 0, 0, 0, t,
                    0, 1, 0, 0, t,
                    0, 0, 1, 0, t,
                    0, 0, 0, 1, 0 });
        }

        public static void setContrast( ColorMatrix c,
            float contrast ) {

            contrast += 1;
            // The offset keeps mid-grey fixed: with contrast 1.45, 127.5 × 1.45 − 57.375 = 127.5.
            float t = (contrast * -.5f + .5f) * 255;
            c.set(
                new float[] {
                    contrast, 0, 0, 0, t,
                             0, contrast, 0, 0, t,
                             0, 0, contrast, 0, t,
                             0, 0, 0, 1, 0 });
        }

        public static void setInvert( ColorMatrix c ) {
            // Each colour becomes -C + A + 1, so an opaque pixel maps to 256 − C before clamping;
            // applying it twice cancels exactly, because concatenation happens before any
            // clamping.
            c.postConcat( new ColorMatrix( new float[] {
                -1, 0, 0, 1, 1,
                 0,-1, 0, 1, 1,
                 0, 0,-1, 1, 1,
                 0, 0, 0, 1, 0 } ) );
        }

        public static void setSaturation( ColorMatrix cm, float sat ) {
            cm.setSaturation( sat );
        }

        /**
         * Only the offset half of setContrast, with the scale left at 1.
         */
        public static void setContrastTranslateOnly( ColorMatrix cm, float contrast ) {
            contrast += 1;
            float t = (contrast * -.5f + .5f) * 255;
            cm.set(
                new float[] {
                    1, 0, 0, 0, t,
                    0, 1, 0, 0, t,
                    0, 0, 1, 0, t,
                    0, 0, 0, 1, 0 });

        }

        /**
         * Only the scale half of setContrast, with no offset.
         */
        public static void setContrastScaleOnly( ColorMatrix cm, float contrast ) {
            contrast += 1;

            cm.set(
                new float[] {
                    contrast, 0, 0, 0, 0,
                             0, contrast, 0, 0, 0,
                             0, 0, contrast, 0, 0,
                             0, 0, 0, 1, 0 });
        }

        public static void setTranslate( ColorMatrix c, float dr, float dg, float db, float da ) {
            // The alpha row has zero weights, so output alpha is always da regardless of the input
            // alpha; post-concatenated onto c.
            c.postConcat( new ColorMatrix( new float[] {
                1, 0, 0, 0, dr,
                0, 1, 0, 0, dg,
                0, 0, 1, 0, db,
                0, 0, 0, 0, da
            } ) );
        }
    }

}
