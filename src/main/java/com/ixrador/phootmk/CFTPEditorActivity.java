/*
 * Runs the photo editor screen. The cropped photo in CFTPCropImageActivity.croppedImage is shown
 * under a chosen frame overlay and clipped by that frame's mask. The user can add stickers, emoji
 * and text stickers, apply a filter effect, swap the photo through the camera or gallery and the
 * crop screen, and save the result as a JPEG. onCreate calls initViews, which builds the tool
 * panels and loads frames, stickers, fonts, colors and effect thumbnails from folders under
 * AppUtils.dataFolder. Each text sticker's view id indexes textStates, which holds the font and
 * color positions that the font and color adapters read and write. Saving captures editorFrame as
 * a bitmap, writes it off the main thread, then opens the final view screen and shows an
 * interstitial ad.
 */
package com.ixrador.phootmk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.image.target.ImageViewTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixrador.phootmk.c.EmojiAdapter;
import com.ixrador.phootmk.fragment.AddTextDialogFragment;
import com.ixrador.phootmk.effect.FilterList;
import com.ixrador.phootmk.effect.filter.Filter;
import com.ixrador.phootmk.effect.thumbnail.ThumbnailItem;
import com.ixrador.phootmk.effect.thumbnail.ThumbnailsManager;
import com.ixrador.phootmk.a.EmojiClickListener;
import com.ixrador.phootmk.sticker.DeleteIconEvent;
import com.ixrador.phootmk.sticker.DrawableSticker;
import com.ixrador.phootmk.sticker.Sticker;
import com.ixrador.phootmk.sticker.StickerIcon;
import com.ixrador.phootmk.sticker.StickerIconEvent;
import com.ixrador.phootmk.sticker.StickerView;
import com.ixrador.phootmk.sticker.ZoomIconEvent;
import com.ixrador.phootmk.sticker.textsticker.AutoResizeTextView;
import com.ixrador.phootmk.sticker.textsticker.TextStickerView;
import com.ixrador.phootmk.utility.AppUtils;
import com.ixrador.phootmk.utility.CFTPColorSeekBar;
import com.ixrador.phootmk.utility.CFTPCustomImageView;
import com.ixrador.phootmk.utility.FrameData;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CFTPEditorActivity extends AppCompatActivity implements View.OnClickListener, EmojiClickListener {
    /**
     * frameBitmap holds the overlay scaled to the editor square. baseBitmap is a mutable copy of
     * the cropped photo; loadEffects and each applyEffect run replace it.
     */
    Bitmap frameBitmap,baseBitmap;
    private Context context;
    /**
     * Output entry the camera writes into. onSaveInstanceState keeps it across recreation so that
     * request 56 can still read it.
     */
    Uri cameraImageUri;
    /**
     * Time of the last accepted tap. onClick and the listener from createClickListener both use
     * it, so two taps less than 1000 ms apart on any of these views let only the first through.
     */
    private long mLastClickTime = 0;
    private InterstitialAd interstitialAd;
    Dialog borderDialog;
    ImageView closeButton,finishButton, selectFrameButton, addTextButton, stickerButton,
            effectButton, changeButton, frameImage;
    LinearLayout framePanel,stickerPanel,effectPanel;
    LinearLayout addTextPanel;
    CFTPCustomImageView backgroundImage;
    FrameLayout editorFrame;
    ArrayList<String> frameThumbPaths,stickerPaths;
    public StickerView stickerView;
    RecyclerView frameRecycler,stickerRecycler,effectRecycler,fontRecycler,colorRecycler, emojiRecycler;
    /**
     * screenHeight is set equal to screenWidth in initViews, so the editor is square. 710 by 710
     * is the reference size in which frame offsets and mask sizes are given; values are scaled by
     * screen pixels over 710.
     */
    int screenWidth,screenHeight,frameRefWidth = 710,frameRefHeight = 710;
    ArrayList<String> fontPaths;
    ArrayList<Integer> colorList;
    ArrayList<ThumbnailItem> effectItems;
    /**
     * One map per text sticker, indexed by that sticker's view id, holding the "font" and "color"
     * list positions chosen for it. Entries are only ever appended, which keeps each id equal to
     * its index.
     */
    ArrayList<HashMap<String,Integer>> textStates;
    StickerIcon closeIcon, resizeIcon, rotateIcon;
    TextFontAdapter fontAdapter;
    TextColorAdapter colorAdapter;
    /**
     * Text sticker that the font adapter, color adapter and color seek bar act on. Both adapters
     * read its id when binding, so it must be set whenever their rows are bound.
     */
    TextStickerView currentText;
    private TextView textColorText, textStyleText;
    private View textColorBottom,textStyleBottom;
    private LinearLayout textColorClick,textStyleClick;
    private CFTPColorSeekBar colorSeekBar;
    private LinearLayout frameClick,textClick,stickerClick,galleryClick;
    private TextView frameText,galleryText,textText,stickerText;
    private View frameBottom,galleryBottom,textBottom,stickerBottom;
    private LinearLayout stickersClick, emojiClick;
    private View stickerBottomView, emojiBottomView;
    private TextView stickerTab, emojiTab;
    private ImageView addNewTextButton;

    static {
        // Runs once, when the class is first initialised and before any instance exists. If the
        // library cannot be found, the load throws UnsatisfiedLinkError at that point.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Turns a drawable resource into a bitmap. A bitmap drawable gives its own bitmap, a vector
     * drawable is drawn into a new one, and any other drawable type throws
     * IllegalArgumentException.
     */
    private static Bitmap loadDrawableBitmap(Context context, int id) {
        final Drawable drawable = ContextCompat.getDrawable(context, id);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            return vectorToBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap vectorToBitmap(VectorDrawable drawable) {
        // Rasterizes at the drawable's intrinsic size. For example, a vector with a 24 by 24
        // intrinsic size yields a 24 by 24 ARGB_8888 bitmap, and the drawable fills the whole
        // canvas.
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** The highlighted effect (0 is none) is applied again to a photo that was shown unfiltered. */
    private void reapplyEffect() {
        // The effect list's tag holds the selected position as a string, so it must already hold a
        // number before this runs. Position 0 is left alone because the view already shows the
        // unfiltered photo.
        int selected = Integer.parseInt(effectRecycler.getTag().toString());
        if (selected != 0) applyEffect(selected);
    }

    @SuppressLint("StaticFieldLeak")
    private void applyEffect(final int pos) {
        // Filters the photo off the main thread and shows the result in backgroundImage. The
        // progress dialog cannot be cancelled, so the screen stays modal until the filtered bitmap
        // is shown.
        new AsyncTask<Void, Void, Bitmap>() {
            ProgressDialog dialog;

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Each run starts from a fresh mutable copy of croppedImage, so picking effect 3
                // after effect 2 shows only effect 3 rather than both stacked. The filter can work
                // on the copy without changing croppedImage.
                baseBitmap = CFTPCropImageActivity.croppedImage.copy(Bitmap.Config.ARGB_8888, true);
                return effectItems.get(pos).filter.apply(baseBitmap);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                dialog.dismiss();
                backgroundImage.setImageBitmap(bitmap);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(context);
                dialog.setMessage("Applying");
                dialog.setCancelable(false);
                dialog.show();
            }
        }.execute();
    }
    /**
     * Finds the views, wires the listeners, sizes the editor and starts every loader. onCreate
     * calls it once, after setContentView.
     */
    private void initViews() {
        context = this;
        closeButton = findViewById(R.id.imgClose);
        finishButton = findViewById(R.id.imgFinish);
        editorFrame = findViewById(R.id.flEditor);
        backgroundImage = findViewById(R.id.imgBg);
        frameImage = findViewById(R.id.imgFrame);
        stickerView = findViewById(R.id.stickerView);
        selectFrameButton = findViewById(R.id.imgSelectFrame);
        addTextButton = findViewById(R.id.imgAddText);
        stickerButton = findViewById(R.id.imgSticker);
        effectButton = findViewById(R.id.imgEffect);
        changeButton = findViewById(R.id.imgchange);
        framePanel = findViewById(R.id.llFrame);
        frameRecycler = findViewById(R.id.rvFrame);
        addTextPanel = findViewById(R.id.llAddText);
        fontRecycler= findViewById(R.id.rvTextFont);
        colorRecycler = findViewById(R.id.rvTextColor);
        stickerPanel = findViewById(R.id.llSticker);
        stickerRecycler = findViewById(R.id.rvSticker);
        emojiRecycler = findViewById(R.id.rvemoji);
        effectPanel = findViewById(R.id.llEffect);
        effectRecycler = findViewById(R.id.rvEffect);
        textColorClick = findViewById(R.id.textcolorclick);
        textStyleClick = findViewById(R.id.textstyleclick);
        textColorText = findViewById(R.id.textcolortext);
        textStyleText = findViewById(R.id.textstyletext);
        textColorBottom =findViewById(R.id.textcolorbottom);
        textStyleBottom =findViewById(R.id.textstylebottom);
        frameClick=findViewById(R.id.frameclick);
        galleryClick= findViewById(R.id.galleryclick);
        textClick= findViewById(R.id.textclick);
        stickerClick= findViewById(R.id.stickerclick);
        frameText=findViewById(R.id.frametext);
        galleryText= findViewById(R.id.gallerytext);
        textText= findViewById(R.id.texttext);
        stickerText= findViewById(R.id.stickertext);
        frameBottom=findViewById(R.id.framebottom);
        galleryBottom= findViewById(R.id.gallerybottom);
        textBottom= findViewById(R.id.textbottom);
        stickerBottom=findViewById(R.id.stickerbottom);
        stickersClick = findViewById(R.id.stickersclick);
        emojiClick = findViewById(R.id.emojiclick);
        stickerBottomView = findViewById(R.id.stickerbottomview);
        emojiBottomView = findViewById(R.id.emojibottomview);
        stickerTab = findViewById(R.id.sticker);
        emojiTab = findViewById(R.id.emoji);
        addNewTextButton = findViewById(R.id.AddnewText);

        stickersClick.setOnClickListener(this);
        emojiClick.setOnClickListener(this);
        addNewTextButton.setOnClickListener(this);
        // Close, finish and the effect button use the debounced listener that also hides sticker
        // icons and the text panel. The tab rows and the text option rows go through this
        // activity's onClick instead.
        closeButton.setOnClickListener(createClickListener());
        finishButton.setOnClickListener(createClickListener());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height is taken as the width, so the editor area is a screenWidth square. For example, a
        // 1080-pixel-wide screen gives a 1080 by 1080 editor, matching the square 710 reference.
        screenWidth = metrics.widthPixels; screenHeight = screenWidth;
        editorFrame.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth));
        // Touching the frame overlay hides sticker icons and the text panel.
        frameImage.setOnTouchListener(createTouchListener());
        frameClick.setOnClickListener(this);
        textClick.setOnClickListener(this);
        stickerClick.setOnClickListener(this);
        galleryClick.setOnClickListener(this);
        textColorClick.setOnClickListener(this);
        textStyleClick.setOnClickListener(this);
        effectButton.setOnClickListener(createClickListener());
        // setupStickersAndColors runs first. It fills fontPaths and textStates and builds the
        // sticker icons that sticker taps and text creation later rely on.
        setupStickersAndColors();
        // loadFrame finishes in the background, and loadEffects is posted to the main queue, so
        // both complete after initViews returns.
        loadFrame();
        loadFrameThumbs();
        loadStickers();
        loadEmojis();
        loadEffects();

        // The seek bar recolors whichever text sticker is current; changes made before any text
        // sticker exists are ignored.
        colorSeekBar=findViewById(R.id.color_seek_bar);
        colorSeekBar.setOnColorChangeListener(new CFTPColorSeekBar.OnColorChangeListener(){
            @Override
            public void onColorChange(int color) {
                if(currentText != null)
                    currentText.setColorText(color);
            }
        });
    }

    /**
     * Builds the text font and color lists and their adapters, sets up the sticker view and its
     * three corner icons, then installs the keyboard listener.
     */
    private void setupStickersAndColors() {
        textStates = new ArrayList<>();
        fontPaths = new ArrayList<>();
        // Every file in the font folder is taken, with no extension check, in the order File.list
        // returns. fontPaths.get(0) is the default typeface for every new text, so the folder must
        // hold at least one font file.
        File fontDir = new File(AppUtils.dataFolder+"/font");
        if (fontDir.exists()) {
            for(String path:fontDir.list()){
                File image = new File(fontDir.getPath()+"/"+path);
                fontPaths.add(image.getAbsolutePath());
            }
        }
        fontRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontAdapter = new TextFontAdapter();
        fontRecycler.setAdapter(fontAdapter);

        // textStates stores positions in this list under "color"; position 0 is white.
        colorList = new ArrayList<>();
        colorList.add(getResources().getColor(R.color.white));
        colorList.add(getResources().getColor(R.color.black));
        colorList.add(getResources().getColor(R.color.orange));
        colorList.add(getResources().getColor(R.color.green));
        colorList.add(getResources().getColor(R.color.purple));
        colorList.add(getResources().getColor(R.color.red));
        colorList.add(getResources().getColor(R.color.pink));
        colorList.add(getResources().getColor(R.color.blue));
        colorList.add(getResources().getColor(R.color.yelloe));
        colorList.add(getResources().getColor(R.color.DeepPink));
        colorList.add(getResources().getColor(R.color.SandyBrown));
        colorList.add(getResources().getColor(R.color.DarkSalmon));
        colorList.add(getResources().getColor(R.color.PowderBlue));
        colorList.add(getResources().getColor(R.color.GreenYellow));
        colorList.add(getResources().getColor(R.color.Brown));
        colorList.add(getResources().getColor(R.color.Indigo));
        colorList.add(getResources().getColor(R.color.Navy));
        colorList.add(getResources().getColor(R.color.Olive));
        colorList.add(getResources().getColor(R.color.DarkGreen));
        colorList.add(getResources().getColor(R.color.Maroon));
        colorList.add(getResources().getColor(R.color.PaleTurquoise));
        colorList.add(getResources().getColor(R.color.DarkGoldenrod));
        colorList.add(getResources().getColor(R.color.Silver));
        colorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new TextColorAdapter();
        colorRecycler.setAdapter(colorAdapter);

        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // Each icon wraps a bitmap from loadDrawableBitmap, so these resources must be bitmap or
        // vector drawables.
        closeIcon = new StickerIcon(new BitmapDrawable(getResources(), loadDrawableBitmap(context, R.drawable.ic_sticker_close)), 0);
        closeIcon.setIconEvent(new DeleteIconEvent());

        rotateIcon = new StickerIcon(new BitmapDrawable(getResources(), loadDrawableBitmap(context, R.drawable.ic_sticker_rotate)), 1);
        // Each drag of the rotate icon rotates the current sticker. On release, the operation
        // listener, if one is set, is told that the rotation finished.
        rotateIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {

            }
            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {
                stickerView.rotateCurrentSticker(event);
            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                if (stickerView.getOnStickerOperationListener() != null) {
                    stickerView.getOnStickerOperationListener()
                            .onStickerRotateFinished(stickerView.getCurrentSticker());
                }
            }
        });

        resizeIcon = new StickerIcon(new BitmapDrawable(getResources(), loadDrawableBitmap(context, R.drawable.ic_sticker_resize)), 3);
        resizeIcon.setIconEvent(new ZoomIconEvent());

        stickerView.setOnStickerOperationListener(createStickerListener());

        // The same three icons are set again on each sticker touch and for each new sticker.
        stickerView.setIcons(Arrays.asList(closeIcon, resizeIcon, rotateIcon));
        setupKeyboardListener();
    }

    /**
     * Only touch-down acts. It shows the three icons and closes the text panel and keyboard, so
     * selecting a sticker ends text editing. The other callbacks do nothing.
     */
    private StickerView.OnStickerOperationListener createStickerListener() {
        return new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
            }
            @Override
            public void onStickerClicked(Sticker sticker) {
            }
            @Override
            public void onStickerDeleted(Sticker sticker) {
            }
            @Override
            public void onStickerDragFinished(Sticker sticker) {
            }
            @Override
            public void onStickerTouchDown(Sticker sticker) {
                stickerView.showIcons();
                stickerView.setIcons(Arrays.asList(closeIcon, resizeIcon, rotateIcon));
                Log.d("EditActivity","inside onStickerTouchDown");
                hideKeyboardAndResetTexts();
            }
            @Override
            public void onStickerRotateFinished(Sticker sticker) {
            }
            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
            }
        };
    }
    @SuppressLint("StaticFieldLeak")
    private void loadFrame() {
        // Loads frame folder AppUtils.selectedFrame - 1, which holds pimage.png as the overlay and
        // s1.png as the mask. On the main thread, the photo view is placed at the frame's offset,
        // masked and reset to the unfiltered cropped photo, and the selected effect is then
        // applied again. FrameAdapter calls this again when a different frame is tapped.
        new AsyncTask<Void, Void, Void>() {
            int selectFrame;
            Bitmap maskBitmap;
            @Override
            protected Void doInBackground(Void... params) {
                // If either PNG cannot be decoded, decodeFile returns null and the scaling call
                // after it fails, so each frame folder must hold both files.
                frameBitmap = BitmapFactory.decodeFile(AppUtils.dataFolder+"/frame/"+selectFrame+"/pimage.png");

                // The overlay is stretched to the full editor square, ignoring its own aspect
                // ratio.
                frameBitmap = Bitmap.createScaledBitmap(frameBitmap,screenWidth,screenHeight,false);

                maskBitmap = BitmapFactory.decodeFile(AppUtils.dataFolder+"/frame/"+selectFrame+"/s1.png");

                // Integer math with the multiplication first. With screenWidth 1080, a 400 by 300
                // mask becomes 400*1080/710 = 608 by 300*1080/710 = 456.
                maskBitmap = Bitmap.createScaledBitmap(maskBitmap,maskBitmap.getWidth()*screenWidth/frameRefWidth,maskBitmap.getHeight()*screenHeight/frameRefHeight,false);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The new instance is not kept; it is created just before the static positions
                // table is read.
                new FrameData();
                // positions is indexed by the same 0-based frame index; its x and y values are in
                // 710 reference pixels.
                HashMap<String,Integer> dataMap = FrameData.positions.get(selectFrame);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                // For example, x = 100 on a 1080 screen gives a left margin of 1080*100/710 = 152
                // pixels.
                params.leftMargin = screenWidth* dataMap.get("x")/frameRefWidth;
                params.topMargin = screenHeight* dataMap.get("y")/frameRefHeight;
                // The photo view takes exactly the mask's scaled size at that offset, so the mask
                // and the photo line up.
                backgroundImage.setLayoutParams(params);

                backgroundImage.setMask(maskBitmap);
                // Shows croppedImage itself, unfiltered. reapplyEffect then replaces it with a
                // filtered copy when an effect other than 0 is selected.
                backgroundImage.setImageBitmap(CFTPCropImageActivity.croppedImage);
                backgroundImage.invalidate();
                frameImage.setImageBitmap(frameBitmap);
                reapplyEffect();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Read on the main thread before the background step starts, so this run uses one
                // fixed folder. selectedFrame is 1-based: frame 1 maps to folder 0.
                selectFrame = AppUtils.selectedFrame - 1;
            }
        }.execute();
    }

    private void loadFrameThumbs() {
        frameThumbPaths = new ArrayList<>();
        File dir = new File(AppUtils.dataFolder+"/frame_thumb");
        if (dir.exists()) {
            String[] names = dir.list();
            // Sorted by name because File.list guarantees no order. This makes the adapter
            // position line up with the 0-based frame index used by loadFrame and FrameData.
            Arrays.sort(names);
            for(String path:names){
                File image = new File(dir.getPath()+"/"+path);
                // Only names ending in jpg or png become thumbnails.
                if(image.getName().endsWith("jpg")||image.getName().endsWith("png")){
                    frameThumbPaths.add(image.getPath());
                }
            }
        }
        frameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameRecycler.setAdapter(new FrameAdapter());
        // Scrolls the current frame's thumbnail into view.
        frameRecycler.scrollToPosition(AppUtils.selectedFrame -1);
    }

    /**
     * Unlike frame thumbnails, sticker names are not sorted, so their order is whatever File.list
     * returns. Names ending in jpg, png or webp are kept.
     */
    private void loadStickers() {
        stickerPaths = new ArrayList<>();
        File dir = new File(AppUtils.dataFolder+"/sticker");

        if (dir.exists()) {
            for(String path:dir.list()){
                File image = new File(dir.getPath()+"/"+path);
                if(image.getName().endsWith("jpg") || image.getName().endsWith("png") || image.getName().endsWith("webp")){
                    stickerPaths.add(image.getPath());
                }
            }
        }
        stickerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerRecycler.setAdapter(new StickerAdapter());
    }
    private void loadEmojis() {
        emojiRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // This activity is the adapter's listener, so emoji picks come back through onEmojiPicked.
        emojiRecycler.setAdapter(new EmojiAdapter(context, this));
    }

    private void loadEffects() {
        // Posted to the main thread's queue, so it runs after onCreate returns rather than inside
        // it, and effectItems stays null until then. Every filter gets a thumbnail item sharing
        // one copy of the cropped photo, and the processed list feeds EffectAdapter.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                baseBitmap = CFTPCropImageActivity.croppedImage.copy(Bitmap.Config.ARGB_8888, true);
                // Clears thumbnails from any earlier run, so the list holds only this run's
                // filters.
                ThumbnailsManager.clearThumbs();
                for (Filter filter : FilterList.getFilters(getApplicationContext())) {
                    ThumbnailItem item = new ThumbnailItem();
                    item.image = baseBitmap;
                    item.filter = filter;
                    ThumbnailsManager.addThumb(item);
                }
                // The cast requires processThumbs to return an ArrayList at runtime; any other
                // list type would throw ClassCastException here.
                effectItems = (ArrayList<ThumbnailItem>) ThumbnailsManager.processThumbs(context);
                effectRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                effectRecycler.setAdapter(new EffectAdapter());
            }
        });
    }
    /**
     * Listener for the close, finish and effect buttons, debounced by the shared mLastClickTime.
     * Every accepted tap hides the sticker icons and, unless the view is the text tab, closes the
     * text panel and keyboard. The branch is then chosen by the tapped view's id. onBackPressed
     * closes only the first open panel in its own order, and these branches use it to close one
     * panel before opening another.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For example, a tap at 5000 ms after one accepted at 4400 ms is ignored, while a
                // tap at 5400 ms is accepted and becomes the new reference.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Log.d("Edittext", "onClick:");
                stickerView.hideIcons();
                if(view.getId() != textClick.getId()) {
                    Log.d("Edittext", "onClick: first if");
                    Log.d("EditActivity","inside View.OnClick first if");
                    hideKeyboardAndResetTexts();
                }

                // Close asks for confirmation. Yes finishes without saving; No leaves everything
                // as it is.
                if(view.getId() == closeButton.getId()){
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setMessage("Are you sure to exit without save?");
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    alert.setNegativeButton("No", null);
                    alert.show();
                }
                else if(view.getId() == finishButton.getId()){
                    // Placeholder texts are removed and the sticker icons and borders are hidden
                    // before saving. The order matters because saveImage captures editorFrame in
                    // onPreExecute, after these calls have changed the views.
                    removeEmptyTexts();
                    stickerView.hideIcons();
                    stickerView.hideBorders();
                    Log.d("EditActivity","inside View.OnClick first if");
                    hideKeyboardAndResetTexts();
                    saveImage();
                }
                else if (view.getId() == frameClick.getId()) {
                    // a second tap on the frame tab closes the frame panel
                    if(selectFrameButton.getTag().toString().equals("1")){
                        onBackPressed();
                        return;
                    }
                    // Closes one other open panel first; the text panel was already closed by the
                    // step above, since this view is not the text tab.
                    if(stickerPanel.getVisibility() == View.VISIBLE || effectPanel.getVisibility() == View.VISIBLE) {
                        onBackPressed();
                    }
                    // Tag "1" marks the frame panel as open, and onBackPressed sets it back to
                    // "0".
                    selectFrameButton.setTag("1");
                        framePanel.setVisibility(View.VISIBLE);
                        selectFrameButton.setColorFilter(context.getResources().getColor(R.color.selectedcolor));
                        addTextButton.setColorFilter(context.getResources().getColor(R.color.white));
                        stickerButton.setColorFilter(context.getResources().getColor(R.color.white));
                    changeButton.setColorFilter(context.getResources().getColor(R.color.white));
                    frameText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                    galleryText.setTextColor(context.getResources().getColor(R.color.white));
                    textText.setTextColor(context.getResources().getColor(R.color.white));
                    stickerText.setTextColor(context.getResources().getColor(R.color.white));
                    frameBottom.setVisibility(View.VISIBLE);
                    galleryBottom.setVisibility(View.GONE);
                    textBottom.setVisibility(View.GONE);
                    stickerBottom.setVisibility(View.GONE);
                }
                else if (view.getId() == textClick.getId()) {
                    Log.d("Edittext", "onClick: inside textclick");
                    // A second tap on the text tab closes the text panel.
                    if(addTextPanel.getVisibility() == View.VISIBLE){
                        onBackPressed();
                        return;
                    }
                    if(framePanel.getVisibility() == View.VISIBLE || stickerPanel.getVisibility() == View.VISIBLE || effectPanel.getVisibility() == View.VISIBLE) {
                        onBackPressed();
                    }
                    // When the panel was closed, a placeholder text sticker becomes current but is
                    // not added to editorFrame; its textStates entry lets the font and color
                    // adapters bind. Its id is textStates.size() before the append, for example 3
                    // when three entries exist, so it indexes its own entry.
                    if(addTextPanel.getVisibility() == View.GONE) {
                        currentText = new TextStickerView(context, createTextListener(), "Double tab to add text", false);
                        currentText.setColorText(getResources().getColor(R.color.colorPrimary));
                        currentText.setTypeface(Typeface.createFromFile(fontPaths.get(0)));
                        currentText.setId(textStates.size());

                        HashMap<String,Integer> map = new HashMap<>();
                        map.put("font",0);
                        map.put("color",0);
                        textStates.add(map);
                        fontAdapter.notifyDataSetChanged();
                        colorAdapter.notifyDataSetChanged();
                        fontRecycler.scrollToPosition(0);
                        colorRecycler.scrollToPosition(0);
                    }
                    // Each submitted text becomes a new sticker in editorFrame with the first font
                    // and the primary color. It gets a fresh textStates entry at font 0 and color
                    // 0, which keeps its id equal to its index.
                    AddTextDialogFragment addTextDialogFragment = AddTextDialogFragment.show(CFTPEditorActivity.this);
                    addTextDialogFragment.setListener(new AddTextDialogFragment.StickerTextListener() {
                        @Override
                        public void onTextSubmitted(String text, int color) {
                            Log.e("EditActivity","inside of onDone");
                            currentText = new TextStickerView(context, createTextListener(), text, false);
                            currentText.setColorText(getResources().getColor(R.color.colorPrimary));
                            currentText.setTypeface(Typeface.createFromFile(fontPaths.get(0)));
                            currentText.setId(textStates.size());
                            editorFrame.addView(currentText);

                            HashMap<String,Integer> map = new HashMap<>();
                            map.put("font",0);
                            map.put("color",0);
                            textStates.add(map);
                        }
                        @Override
                        public void onStyledTextSubmitted(String text, int color, Typeface typeface) {
                            Log.e("EditActivity","inside of onDone1");
                            currentText = new TextStickerView(context, createTextListener(), text, false);
                            currentText.setColorText(getResources().getColor(R.color.colorPrimary));
                            currentText.setTypeface(Typeface.createFromFile(fontPaths.get(0)));
                            currentText.setId(textStates.size());
                            editorFrame.addView(currentText);

                            HashMap<String,Integer> map = new HashMap<>();
                            map.put("font",0);
                            map.put("color",0);
                            textStates.add(map);
                        }
                    });
                    selectFrameButton.setColorFilter(context.getResources().getColor(R.color.white));
                    addTextButton.setColorFilter(context.getResources().getColor(R.color.selectedcolor));
                    stickerButton.setColorFilter(context.getResources().getColor(R.color.white));
                    changeButton.setColorFilter(context.getResources().getColor(R.color.white));
                    frameText.setTextColor(context.getResources().getColor(R.color.white));
                    galleryText.setTextColor(context.getResources().getColor(R.color.white));
                    textText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                    stickerText.setTextColor(context.getResources().getColor(R.color.white));
                    frameBottom.setVisibility(View.GONE);
                    galleryBottom.setVisibility(View.GONE);
                    textBottom.setVisibility(View.VISIBLE);
                    stickerBottom.setVisibility(View.GONE);
                    addTextPanel.setVisibility(View.VISIBLE);
                }
                else if (view.getId() == stickerClick.getId()) {
                    if(stickerPanel.getVisibility() == View.VISIBLE) {
                        onBackPressed();
                        return;
                    }
                    if(framePanel.getVisibility() == View.VISIBLE || effectPanel.getVisibility() ==View.VISIBLE) {
                        onBackPressed();
                    }
                    stickerPanel.setVisibility(View.VISIBLE);
                    selectFrameButton.setColorFilter(context.getResources().getColor(R.color.white));
                    addTextButton.setColorFilter(context.getResources().getColor(R.color.white));
                    stickerButton.setColorFilter(context.getResources().getColor(R.color.selectedcolor));
                    changeButton.setColorFilter(context.getResources().getColor(R.color.white));
                    frameText.setTextColor(context.getResources().getColor(R.color.white));
                    galleryText.setTextColor(context.getResources().getColor(R.color.white));
                    textText.setTextColor(context.getResources().getColor(R.color.white));
                    stickerText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                    frameBottom.setVisibility(View.GONE);
                    galleryBottom.setVisibility(View.GONE);
                    textBottom.setVisibility(View.GONE);
                    stickerBottom.setVisibility(View.VISIBLE);
                }
                else if (view.getId() == galleryClick.getId()) {
                    // Camera (request 56) and gallery (request 55) both lead through
                    // onActivityResult to the crop screen. The dialog is not cancelable, so only
                    // one of its three buttons closes it.
                    final Dialog dialog= new Dialog(context);

                    dialog.setContentView(R.layout.popup_select_photo_option);
                    dialog.setCancelable(false);

                    dialog.findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The camera writes into a MediaStore entry created beforehand, and
                            // its uri is kept in cameraImageUri for the result. When
                            // checkPermissions returns false, nothing is launched here.
                            if(AppUtils.checkPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101)) {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                                cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                startActivityForResult(takePictureIntent, 56);
                            }
                        }
                    });
                    dialog.findViewById(R.id.imgGallery).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            if(AppUtils.checkPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102)) {
                                Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
                                pickPhotoIntent.setType("image/*");
                                startActivityForResult(pickPhotoIntent, 55);
                            }
                        }
                    });

                    dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
                else if (view.getId() == textColorClick.getId()) {
                    textStyleText.setTextColor(context.getResources().getColor(R.color.textstylecolor));
                    textColorText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                    textColorBottom.setVisibility(View.VISIBLE);
                    textStyleBottom.setVisibility(View.GONE);
                    fontRecycler.setVisibility(View.GONE);
                    colorRecycler.setVisibility(View.VISIBLE);

                } else if (view.getId() == textStyleClick.getId()) {
                    textStyleText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                    textColorText.setTextColor(context.getResources().getColor(R.color.textstylecolor));
                    textColorBottom.setVisibility(View.GONE);
                    textStyleBottom.setVisibility(View.VISIBLE);
                    fontRecycler.setVisibility(View.VISIBLE);
                    colorRecycler.setVisibility(View.GONE);

                } else if (view.getId() == effectButton.getId())
                {
                    // The effect button toggles the effect panel and switches to the pressed icon;
                    // onBackPressed restores the unpressed icon.
                    if(effectPanel.getVisibility()==View.VISIBLE) {
                        onBackPressed();
                        return;
                    }
                    if(framePanel.getVisibility() == View.VISIBLE || stickerPanel.getVisibility() == View.VISIBLE){
                        onBackPressed();
                    }
                    effectPanel.setVisibility(View.VISIBLE);
                    effectButton.setImageResource(R.drawable.img_effect_press);
                }
            }
        };
    }

    /**
     * On touch-down, hides the sticker icons and the text panel. Returning false leaves the event
     * unconsumed, so it still reaches other handlers.
     */
    private View.OnTouchListener createTouchListener(){
        return new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    stickerView.hideIcons();
                    Log.d("EditActivity","inside  View.OnTouchListener first if");
                    hideKeyboardAndResetTexts();
                }
                return false;
            }
        };
    }

    /**
     * A tap on normal text makes that sticker current and opens the text panel bound to its saved
     * font and color. A tap on emoji text only hides the icons and the text panel. onClose also
     * closes the text panel.
     */
    private TextStickerView.OnButtonClickListener createTextListener() {
        return new TextStickerView.OnButtonClickListener() {
            @Override
            public void onTextClicked(TextStickerView textViewSticker, AutoResizeTextView tvText) {

                if(!tvText.isEmoji()) {
                    if(framePanel.getVisibility() == View.VISIBLE || stickerPanel.getVisibility() == View.VISIBLE || effectPanel.getVisibility() == View.VISIBLE) {
                        onBackPressed();
                    }
                    currentText = textViewSticker;
                    Log.d("EditActivity","inside  TextViewSticker.OnButtonClickListner first if");
                    // This closes the text panel and hides the text borders. The panel is shown
                    // again at the end of this branch, now bound to the tapped sticker.
                    hideKeyboardAndResetTexts();
                    stickerView.hideIcons();
                    fontAdapter.notifyDataSetChanged();
                    // The sticker's id is its textStates index, so the lists scroll to the font
                    // and color it last used, and the rebinds move the highlights there.
                    fontRecycler.scrollToPosition(textStates.get(currentText.getId()).get("font"));
                    colorAdapter.notifyDataSetChanged();
                    colorRecycler.scrollToPosition(textStates.get(currentText.getId()).get("color"));

                    selectFrameButton.setColorFilter(context.getResources().getColor(R.color.white));
                    addTextButton.setColorFilter(context.getResources().getColor(R.color.selectedcolor));
                    stickerButton.setColorFilter(context.getResources().getColor(R.color.white));
                    changeButton.setColorFilter(context.getResources().getColor(R.color.white));
                    frameText.setTextColor(context.getResources().getColor(R.color.white));
                    galleryText.setTextColor(context.getResources().getColor(R.color.white));
                    textText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                    stickerText.setTextColor(context.getResources().getColor(R.color.white));
                    frameBottom.setVisibility(View.GONE);
                    galleryBottom.setVisibility(View.GONE);
                    textBottom.setVisibility(View.VISIBLE);
                    stickerBottom.setVisibility(View.GONE);
                    addTextPanel.setVisibility(View.VISIBLE);
                }
                else{
                    stickerView.hideIcons();
                hideKeyboardAndResetTexts();
            }
       }

            @Override
            public void onClose(TextStickerView textViewSticker) {
                Log.d("EditActivity","inside onClose");
                hideKeyboardAndResetTexts();
            }
        };

    }

    /**
     * Watches layout passes of the content root and tracks whether the soft keyboard is shown. It
     * compares the root view's height with the height of the visible window area. It only records
     * the state and logs when the keyboard hides.
     */
    private void setupKeyboardListener() {
        final View rootView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleRect = new Rect();
            private final int baseOffsetDp = 100;
            // The threshold is 100 dp, plus 48 dp from API 21. For example, 148 dp is 444 px at
            // density 3.
            private final int thresholdDp = baseOffsetDp + (Build.VERSION.SDK_INT >= 21 ? 48 : 0);
            private boolean keyboardVisible;

            @Override
            public void onGlobalLayout() {
                int thresholdPx = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thresholdDp, rootView.getResources().getDisplayMetrics()));

                rootView.getWindowVisibleDisplayFrame(visibleRect);

                // For example, with a 2340 px root and a visible area 1400 px tall, the difference
                // is 940, which is at least 444, so the keyboard counts as shown.
                final boolean visible = rootView.getRootView().getHeight() - (visibleRect.bottom - visibleRect.top) >= thresholdPx;

                // Repeated layout passes with the same state do nothing.
                if (visible == keyboardVisible) {
                    return;
                }

                keyboardVisible = visible;
                if (!visible) {
                    Log.d("EditActivity","inside onGlobalLayout");
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void saveImage() {
        // Writes the captured editor as a JPEG at quality 50 in the background. On success, an
        // overlay shows for 2000 ms before the final view screen opens with the file path. A null
        // result, returned after an IOException, only shows a "Try again" toast.
        new AsyncTask<Void, Void, File>() {
            ProgressDialog dialog;
            Bitmap bitmap;

            @Override
            protected File doInBackground(Void... params) {
                // The folder name comes from R.string.folder_name under the external storage root.
                // mkdir creates only that last level.
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getString(R.string.folder_name));
                if (!dir.exists())
                    dir.mkdir();

                // The millisecond timestamp gives each save its own name.
                String fileName = "IMG_AIRPORT-"+System.currentTimeMillis()+".jpg";
                File file = new File(dir, fileName);
                FileOutputStream fOut;
                try {
                    file.createNewFile();
                    fOut = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
                    fOut.flush();
                    fOut.close();
                    // Scanning adds the new file to the media store so gallery apps can see it.
                    // The null callback means nothing is notified when the scan ends.
                    MediaScannerConnection.scanFile(context,
                            new String[] { file.getAbsolutePath() }, new String[] {
                                    "image/jpeg"
                            }, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                return file;
            }

            @Override
            protected void onPostExecute(final File file) {
                dialog.dismiss();
                if(file != null) {

                    borderDialog = new Dialog(CFTPEditorActivity.this, android.R.style.Theme_Black);
                    View borderView = LayoutInflater.from(CFTPEditorActivity.this).inflate(R.layout.layout_remove_border,null);
                    borderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    borderDialog.getWindow().setBackgroundDrawableResource(R.color.transparent );
                    borderDialog.setContentView(borderView);
                    borderDialog.setCancelable(false);
                    borderDialog.show();


                    // After 2000 ms, the overlay closes, the final screen starts, the ad shows if
                    // one is loaded, and this editor finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            borderDialog.dismiss();
                            Intent intent = new Intent(context, CFTPFinalViewActivity.class);
                            intent.putExtra("imagePath", file.getPath());
                            startActivity(intent);
                            showInterstitialAd();
                            finish();
                        }
                    }, 2000);
                }
                else{
                    Toast.makeText(context,"Try again",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(context);
                dialog.setMessage("Please wait");
                dialog.setCancelable(false);
                dialog.show();
                // Captured on the main thread, where the views are drawn; doInBackground only
                // compresses this bitmap.
                bitmap = AppUtils.getBitmapFromView(editorFrame);
            }
        }.execute();
    }
    void loadInterstitialAd() {
        // Creates an interstitial for the placement id in R.string.full_fb and starts loading it.
        // onCreate calls this, and so does the dismissal callback.
        interstitialAd = new InterstitialAd(this, getString(R.string.full_fb));
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The shown ad is released; a new one loads only while the editor stays open.
                interstitialAd.destroy();
                if (!isFinishing()) loadInterstitialAd();
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }
            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd();
    }

    /**
     * Adds the emoji as a text sticker flagged as emoji, so tapping it later does not open the
     * text panel. It still gets a textStates entry, so its id keeps matching the list index.
     */
    @Override
    public void onEmojiPicked(String emoji) {
        currentText = new TextStickerView(context, createTextListener(), emoji, true);
        currentText.setColorText(getResources().getColor(R.color.colorPrimary));
        currentText.setTypeface(Typeface.createFromFile(fontPaths.get(0)));
        currentText.setId(textStates.size());
        editorFrame.addView(currentText);
        HashMap<String,Integer> map = new HashMap<>();
        map.put("font",0);
        map.put("color",0);
        textStates.add(map);
    }

    /**
     * Lists the sticker files. Each row loads its image asynchronously through the shared
     * ImageLoader, and a tap adds that sticker to stickerView.
     */
    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        int screenWidth;
        DisplayImageOptions displayOptions;
        ImageLoader imageLoader;
        StickerAdapter(){
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;

            // displayOptions is passed for each row. options only becomes the default in the
            // loader configuration.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .considerExifParams(true)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                    .build();

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400))
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                    .defaultDisplayImageOptions(options)
                    .build();

            // ImageLoader is a process-wide singleton; both this adapter's constructor and
            // FrameAdapter's call init on it with the same configuration.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
        class StickerViewHolder extends RecyclerView.ViewHolder {
            LinearLayout mainLayout;
            ImageView stickerImage;
            StickerViewHolder(View itemView) {
                super(itemView);
                mainLayout = itemView.findViewById(R.id.llMain);

                stickerImage = itemView.findViewById(R.id.imgFrame);
            }
        }

        @Override
        public StickerAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerAdapter.StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item,null));
        }

        @Override
        public void onBindViewHolder(final StickerAdapter.StickerViewHolder holder, final int position) {
            // Loaded by file URI into the row's image, with the launcher icon shown while loading
            // and on failure.
            imageLoader.displayImage(Uri.parse("file://" + stickerPaths.get(position)).toString(), new ImageViewTarget(holder.stickerImage), displayOptions);
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Decoded down to about 150 by 150 for the sticker. Any exception while
                        // decoding or adding is caught and printed, so a file that fails adds no
                        // sticker.
                        Bitmap bitmap = AppUtils.decodeSampledBitmap(new File(stickerPaths.get(position)), 150, 150);

                        Drawable drawable = new BitmapDrawable(bitmap);
                        DrawableSticker iconSticker = new DrawableSticker(drawable);

                        stickerView.addSticker(iconSticker);
                        stickerView.showIcons();
                        stickerView.setIcons(Arrays.asList(closeIcon, resizeIcon, rotateIcon));
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickerPaths.size();
        }
    }

    /**
     * Lists the frame thumbnails in sorted order. The row at position p stands for frame p + 1 in
     * AppUtils.selectedFrame, which is 1-based.
     */
    class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        int screenWidth;
        DisplayImageOptions displayOptions;
        ImageLoader imageLoader;
        FrameAdapter(){
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;

            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .considerExifParams(true)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                    .build();

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400))
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                    .defaultDisplayImageOptions(options)
                    .build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
        class FrameViewHolder extends RecyclerView.ViewHolder{
            CardView cardView;
            ImageView frameImage;
            ImageView borderView;

            FrameViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.llMain);
                borderView = itemView.findViewById(R.id.flBorder);
                frameImage = itemView.findViewById(R.id.imgFrame);
            }
        }

        @Override
        public FrameAdapter.FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameAdapter.FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_frame_2,null));
        }

        @Override
        public void onBindViewHolder(final FrameAdapter.FrameViewHolder holder, final int position) {

            imageLoader.displayImage(Uri.parse("file://" + frameThumbPaths.get(position)).toString(), new ImageViewTarget(holder.frameImage), displayOptions);
            // Only the current frame's row shows its border; for example, selectedFrame 3
            // highlights position 2.
            holder.borderView.setVisibility((AppUtils.selectedFrame - 1 == position) ? View.VISIBLE : View.GONE);

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the current frame does nothing, so the frame is not reloaded.
                    if (AppUtils.selectedFrame - 1 == position) return;

                    // Thumbnail position i selects frame folder i; the thumbnails are sorted by
                    // name, so thumbnail i+1 loads frame folder i. loadFrame reloads the overlay, mask and
                    // photo, and the rebind moves the border.
                    AppUtils.selectedFrame = position + 1;
                    loadFrame();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return frameThumbPaths.size();
        }
    }

    /**
     * Shows the colorList swatches with the current text's saved color highlighted. A tap recolors
     * currentText, stores the position in its textStates entry and rebinds to move the highlight.
     */
    class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.TextColorViewHolder> {

        public class TextColorViewHolder extends RecyclerView.ViewHolder
        {
            LinearLayout mainLayout;
            View colorView;

            public TextColorViewHolder(View view){
                super(view);
                mainLayout = view.findViewById(R.id.llMain);
                colorView = view.findViewById(R.id.viewColor);
            }
        }

        @Override
        public TextColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TextColorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_text_color,null));
        }

        @Override
        public void onBindViewHolder(final TextColorViewHolder holder, final int position) {
            holder.colorView.setBackgroundColor(colorList.get(position));
            // Reads the entry for currentText at bind time, so currentText must be set whenever
            // rows bind. The tap below uses this captured map.
            final HashMap<String,Integer> map = textStates.get(currentText.getId());
            holder.mainLayout.setBackgroundColor(getResources().getColor((map.get("color") ==  position) ? R.color.colorPrimary : R.color.color_4));

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the color already chosen changes nothing.
                    if(map.get("color") ==  position)
                        return;

                    currentText.setColorText(colorList.get(position));
                    map.put("color",position);
                    textStates.set(currentText.getId(),map);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return colorList.size();
        }
    }

    /**
     * Shows each font name in its own typeface, with the current text's saved font highlighted. A
     * tap sets that typeface on currentText, stores the position and rebinds.
     */
    class TextFontAdapter extends RecyclerView.Adapter<TextFontAdapter.TextFontViewHolder> {

        public class TextFontViewHolder extends RecyclerView.ViewHolder
        {
            LinearLayout mainLayout;
            TextView fontText;

            public TextFontViewHolder(View view){
                super(view);
                mainLayout = view.findViewById(R.id.llMain);
                fontText = view.findViewById(R.id.txtFont);
            }
        }

        @Override
        public TextFontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TextFontViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_text_font,null));
        }

        @Override
        public void onBindViewHolder(final TextFontViewHolder holder, final int position) {
            // Each bind loads the row's typeface from its file again.
            holder.fontText.setTypeface(Typeface.createFromFile(fontPaths.get(position)));
            final HashMap<String,Integer> map = textStates.get(currentText.getId());
            holder.fontText.setTextColor(context.getResources().getColor((map.get("font") ==  position) ? R.color.selectedcolor : R.color.textstylecolor));

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(map.get("font") ==  position)
                        return;

                    currentText.setTypeface(Typeface.createFromFile(fontPaths.get(position)));
                    map.put("font",position);
                    textStates.set(currentText.getId(),map);
                    // Also records the chosen position as a string on fontRecycler's tag.
                    fontRecycler.setTag(""+position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return fontPaths.size();
        }
    }

    /**
     * Shows one 80 dp thumbnail per effect item. The selected position, kept as a string in
     * effectRecycler's tag, gets the primary-color border. Tapping another effect stores it,
     * filters the photo through applyEffect and rebinds.
     */
    class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
        int screenWidth;
        EffectAdapter(){
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }

        class EffectViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout mainLayout;
            FrameLayout borderLayout;
            ImageView effectImage;

            EffectViewHolder(View itemView) {
                super(itemView);
                mainLayout = itemView.findViewById(R.id.llMain);
                borderLayout = itemView.findViewById(R.id.flBorder);
                effectImage = itemView.findViewById(R.id.imgFrame);
            }
        }

        @Override
        public EffectAdapter.EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EffectAdapter.EffectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect,null));
        }

        @Override
        public void onBindViewHolder(final EffectAdapter.EffectViewHolder holder, final int position) {
            // 80 dp scaled by density; at density 3, that is 240 by 240 pixels.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) (AppUtils.getDensity(context) * 80.0f),
                    (int) (AppUtils.getDensity(context) * 80.0f));
            holder.effectImage.setLayoutParams(params);
            holder.effectImage.setImageBitmap(effectItems.get(position).image);
            holder.borderLayout.setBackgroundColor(getResources().getColor(Integer.parseInt(effectRecycler.getTag().toString()) == position ? R.color.colorPrimary : R.color.color_4));
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Tapping the effect already selected does not filter again.
                    if (Integer.parseInt(effectRecycler.getTag().toString()) == position) return;

                    effectRecycler.setTag(""+position);
                    applyEffect(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return effectItems.size();
        }
    }
    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wraps the base context for the Calligraphy library, so its font settings apply to views
        // inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores the camera uri before a result can arrive, loads the ad, then builds the
        // editor. croppedImage must already hold a photo because the loaders copy it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        loadInterstitialAd();
        initViews();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may still be writing to this entry when the screen is recreated.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }
    void showInterstitialAd() {
        // Shows the ad only when it is loaded and not invalidated; otherwise nothing happens.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return;
            }
            interstitialAd.show();
        }
    }
    @Override
    protected void onDestroy() {
        // Releases the ad when the activity is destroyed.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
    /**
     * Removes every text sticker whose text is still the placeholder "Double Tap To Enter Text".
     * After each removal it calls itself to start a new scan, since removing a child shifts the
     * indexes of later children.
     */
    public void removeEmptyTexts()
    {
        int childCount = editorFrame.getChildCount();
        for(int i = 0; i<childCount; i++ ){
            if (editorFrame.getChildAt(i) instanceof TextStickerView)
            {
                // Looks the sticker up again by its id through findViewById.
                TextStickerView textSticker=findViewById(editorFrame.getChildAt(i).getId());
                if(textSticker.textView.getText().toString().equals("Double Tap To Enter Text"))
                {
                    editorFrame.removeView(textSticker);
                    removeEmptyTexts();
                }

            }
        }
    }
    /**
     * For each text sticker in editorFrame, hides the keyboard if a view has focus, hides the
     * sticker's border and puts the placeholder back into an empty text. It then closes the text
     * panel and clears the text tab highlight, even when there are no text stickers.
     */
    public void hideKeyboardAndResetTexts() {

        int childCount = editorFrame.getChildCount();
        for(int i = 0; i<childCount; i++ ) {

            if (editorFrame.getChildAt(i) instanceof TextStickerView) {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                TextStickerView textSticker = findViewById(editorFrame.getChildAt(i).getId());
                textSticker.hideBorder();
                if (textSticker.textView.getText().toString().isEmpty())
                {
                    textSticker.setText( "Double Tap To Enter Text" );
                }

            }
        }
        addTextPanel.setVisibility(View.GONE);
        addTextButton.setColorFilter(context.getResources().getColor(R.color.white));
        textText.setTextColor(context.getResources().getColor(R.color.white));
        textBottom.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed results change nothing but the camera's empty entry, which goes.
        if (resultCode == RESULT_OK) {
            // Gallery pick: the uri is turned into a file path and passed to the crop screen with
            // "change" set. The crop result comes back as request 10.
            if (requestCode == 55) {
                Uri imageUri = intent.getData();

                Intent i = new Intent(context, CFTPCropImageActivity.class);
                i.putExtra("img", AppUtils.getPathFromUri(context, imageUri));
                i.putExtra("change", true);

                startActivityForResult(i, 10);
            }
            else if (requestCode == 56) {
                // Uses the entry made before the camera was launched, which may have been restored
                // after the screen was recreated.
                Intent i = new Intent(context, CFTPCropImageActivity.class);
                i.putExtra("img", AppUtils.getPathFromUri(context, cameraImageUri));
                i.putExtra("change", true);
                startActivityForResult(i, 10);
            }
            else if (requestCode == 10) {
                // Crop done: shows an immutable copy of the new croppedImage inside the current
                // mask and frame, then applies the selected effect again.
                backgroundImage.setImageBitmap(CFTPCropImageActivity.croppedImage.copy(Bitmap.Config.ARGB_8888, false));
                reapplyEffect();
            }
        } else if (requestCode == 56 && cameraImageUri != null) {
            // No photo was taken, so the empty entry made for the camera goes.
            getContentResolver().delete(cameraImageUri, null, null);
        }
    }

    @Override
    public void onBackPressed(){
        Log.d("onBackpress"," inside on onBackPressed: ");
        if (framePanel.getVisibility() == View.VISIBLE) {
            Log.d("onBackpress"," inside on llFrame: ");
            // Resets the open marker that the frame tab handler checks.
            selectFrameButton.setTag("0");
                selectFrameButton.setColorFilter(context.getResources().getColor(R.color.white));
            frameText.setTextColor(context.getResources().getColor(R.color.white));
                    frameBottom.setVisibility(View.GONE);
                framePanel.setVisibility(View.GONE);

        } else if (stickerPanel.getVisibility() == View.VISIBLE) {
            Log.d("onBackpress"," inside on llSticker: ");
            stickerPanel.setVisibility(View.GONE);
            stickerButton.setColorFilter(context.getResources().getColor(R.color.white));
            stickerText.setTextColor(context.getResources().getColor(R.color.white));
            stickerBottom.setVisibility(View.GONE);

        } else if (effectPanel.getVisibility() == View.VISIBLE) {
            Log.d("onBackpress"," inside on llEffect: ");
            effectPanel.setVisibility(View.GONE);
            effectButton.setImageResource(R.drawable.img_effct_unpress);
        }
        else if(addTextPanel.getVisibility()==View.VISIBLE)
        {
            Log.d("onBackpress"," inside on llAddText: ");
            Log.d("EditActivity","inside onBackPressed");
            hideKeyboardAndResetTexts();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage("Are you sure to exit without save?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            alert.setNegativeButton("No", null);
            alert.show();

        }
    }

    @Override
    public void onClick(View v) {

        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.AddnewText:
            {
                Log.d("EditActivity","onClick: inside AddnewText");
                // Add new text only opens the dialog; the current text and the panels stay as they
                // are until a text is submitted.
                AddTextDialogFragment addTextDialogFragment = AddTextDialogFragment.show(this);

                addTextDialogFragment.setListener(new AddTextDialogFragment.StickerTextListener() {
                    @Override
                    public void onTextSubmitted(String text, int color) {
                        Log.e("EditActivity","inside of onDone");
                        currentText = new TextStickerView(context, createTextListener(), text, false);
                        currentText.setColorText(getResources().getColor(R.color.colorPrimary));
                        currentText.setTypeface(Typeface.createFromFile(fontPaths.get(0)));
                        currentText.setId(textStates.size());
                        editorFrame.addView(currentText);

                        HashMap<String,Integer> map = new HashMap<>();
                        map.put("font",0);
                        map.put("color",0);
                        textStates.add(map);
                    }
                    @Override
                    public void onStyledTextSubmitted(String text, int color, Typeface typeface) {
                        Log.e("EditActivity","inside of onDone1");
                        currentText = new TextStickerView(context, createTextListener(), text, false);
                        currentText.setColorText(getResources().getColor(R.color.colorPrimary));
                        currentText.setTypeface(Typeface.createFromFile(fontPaths.get(0)));
                        currentText.setId(textStates.size());
                        editorFrame.addView(currentText);

                        HashMap<String,Integer> map = new HashMap<>();
                        map.put("font",0);
                        map.put("color",0);
                        textStates.add(map);
                    }
                });

                break;
            }
            case R.id.textclick: {
                Log.d("EditActivity", "onClick: inside textclick");

                // The other panels are hidden directly, so several can close at once and their tab
                // highlights are then reset below.
                framePanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);

                Log.d("EditActivity", "onClick: inside textclick1");
                // Same placeholder setup as the other text tab handler: the current text is not
                // added to editorFrame, but it gets an entry so the font and color lists can bind.
                if(addTextPanel.getVisibility() == View.GONE) {
                    currentText = new TextStickerView(context, createTextListener(), "Double tab to add text", false);
                    currentText.setColorText(getResources().getColor(R.color.colorPrimary));
                    currentText.setTypeface(Typeface.createFromFile(fontPaths.get(0)));
                    currentText.setId(textStates.size());

                    HashMap<String, Integer> map = new HashMap<>();
                    map.put("font", 0);
                    map.put("color", 0);
                    textStates.add(map);
                    fontAdapter.notifyDataSetChanged();
                    colorAdapter.notifyDataSetChanged();
                    fontRecycler.scrollToPosition(0);
                    colorRecycler.scrollToPosition(0);
                }
                AddTextDialogFragment addTextDialogFragment = AddTextDialogFragment.show(this);
                addTextDialogFragment.setListener(new AddTextDialogFragment.StickerTextListener() {
                    @Override
                    public void onTextSubmitted(String text, int color) {
                        Log.e("EditActivity","inside of onDone");
                        currentText = new TextStickerView(context, createTextListener(), text, false);
                        currentText.setColorText(getResources().getColor(R.color.colorPrimary));
                        currentText.setTypeface(Typeface.createFromFile(fontPaths.get(0)));
                        currentText.setId(textStates.size());
                        editorFrame.addView(currentText);

                        HashMap<String,Integer> map = new HashMap<>();
                        map.put("font",0);
                        map.put("color",0);
                        textStates.add(map);
                    }
                    @Override
                    public void onStyledTextSubmitted(String text, int color, Typeface typeface) {
                        Log.e("EditActivity","inside of onDone1");
                        currentText = new TextStickerView(context, createTextListener(), text, false);
                        currentText.setColorText(getResources().getColor(R.color.colorPrimary));
                        currentText.setTypeface(Typeface.createFromFile(fontPaths.get(0)));
                        currentText.setId(textStates.size());
                        editorFrame.addView(currentText);

                        HashMap<String,Integer> map = new HashMap<>();
                        map.put("font",0);
                        map.put("color",0);
                        textStates.add(map);
                    }
                });
                selectFrameButton.setColorFilter(context.getResources().getColor(R.color.white));
                addTextButton.setColorFilter(context.getResources().getColor(R.color.selectedcolor));
                stickerButton.setColorFilter(context.getResources().getColor(R.color.white));
                changeButton.setColorFilter(context.getResources().getColor(R.color.white));
                frameText.setTextColor(context.getResources().getColor(R.color.white));
                galleryText.setTextColor(context.getResources().getColor(R.color.white));
                textText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                stickerText.setTextColor(context.getResources().getColor(R.color.white));
                frameBottom.setVisibility(View.GONE);
                galleryBottom.setVisibility(View.GONE);
                textBottom.setVisibility(View.VISIBLE);
                stickerBottom.setVisibility(View.GONE);
                addTextPanel.setVisibility(View.VISIBLE);
                break;
            }

            // Opens the sticker panel every time, even when it is already open, and hides the
            // other panels.
            case R.id.stickerclick: {
                framePanel.setVisibility(View.GONE);
                addTextPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.VISIBLE);
                selectFrameButton.setColorFilter(context.getResources().getColor(R.color.white));
                addTextButton.setColorFilter(context.getResources().getColor(R.color.white));
                stickerButton.setColorFilter(context.getResources().getColor(R.color.selectedcolor));
                changeButton.setColorFilter(context.getResources().getColor(R.color.white));
                frameText.setTextColor(context.getResources().getColor(R.color.white));
                galleryText.setTextColor(context.getResources().getColor(R.color.white));
                textText.setTextColor(context.getResources().getColor(R.color.white));
                stickerText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                frameBottom.setVisibility(View.GONE);
                galleryBottom.setVisibility(View.GONE);
                textBottom.setVisibility(View.GONE);
                stickerBottom.setVisibility(View.VISIBLE);

                break;
            }

            case R.id.galleryclick: {
                final Dialog dialog= new Dialog(context);

                dialog.setContentView(R.layout.popup_select_photo_option);
                dialog.setCancelable(false);

                dialog.findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if(AppUtils.checkPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101)) {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                            cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                            startActivityForResult(takePictureIntent, 56);
                        }
                    }
                });
                dialog.findViewById(R.id.imgGallery).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if(AppUtils.checkPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102)) {
                            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
                            pickPhotoIntent.setType("image/*");
                            startActivityForResult(pickPhotoIntent, 55);
                        }
                    }
                });

                dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

                break;
            }
            case R.id.frameclick: {
                // Marks the frame panel as open with tag "1", like the other frame handler, and
                // hides the other panels.
                selectFrameButton.setTag("1");
                framePanel.setVisibility(View.VISIBLE);
                addTextPanel.setVisibility(View.GONE);
                stickerPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);
                selectFrameButton.setColorFilter(context.getResources().getColor(R.color.selectedcolor));
                addTextButton.setColorFilter(context.getResources().getColor(R.color.white));
                stickerButton.setColorFilter(context.getResources().getColor(R.color.white));
                changeButton.setColorFilter(context.getResources().getColor(R.color.white));
                frameText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                galleryText.setTextColor(context.getResources().getColor(R.color.white));
                textText.setTextColor(context.getResources().getColor(R.color.white));
                stickerText.setTextColor(context.getResources().getColor(R.color.white));
                frameBottom.setVisibility(View.VISIBLE);
                galleryBottom.setVisibility(View.GONE);
                textBottom.setVisibility(View.GONE);
                stickerBottom.setVisibility(View.GONE);
                break;
            }
            // The color option shows the seek bar in place of the font list.
            case R.id.textcolorclick: {
                textStyleText.setTextColor(context.getResources().getColor(R.color.textstylecolor));
                textColorText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                textColorBottom.setVisibility(View.VISIBLE);
                textStyleBottom.setVisibility(View.GONE);
                fontRecycler.setVisibility(View.GONE);
                colorSeekBar.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.textstyleclick: {
                textStyleText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                textColorText.setTextColor(context.getResources().getColor(R.color.textstylecolor));
                textColorBottom.setVisibility(View.GONE);
                textStyleBottom.setVisibility(View.VISIBLE);
                fontRecycler.setVisibility(View.VISIBLE);
                colorSeekBar.setVisibility(View.GONE);

                break;
            }
            // Switches the sticker panel between sticker files and emoji and moves the tab
            // highlight.
            case R.id.stickersclick:
                stickerRecycler.setVisibility(View.VISIBLE);
                emojiRecycler.setVisibility(View.GONE);
                stickerTab.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                emojiTab.setTextColor(context.getResources().getColor(R.color.textstylecolor));
                stickerBottomView.setVisibility(View.VISIBLE);
                emojiBottomView.setVisibility(View.GONE);
                break;

            case R.id.emojiclick:
                stickerRecycler.setVisibility(View.GONE);
                emojiRecycler.setVisibility(View.VISIBLE);
                stickerTab.setTextColor(context.getResources().getColor(R.color.textstylecolor));
                emojiTab.setTextColor(context.getResources().getColor(R.color.selectedcolor));
                stickerBottomView.setVisibility(View.GONE);
                emojiBottomView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
