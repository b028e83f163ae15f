/*
 * Exercises the editor's text and sticker layers. The first test adds text through the add-text
 * dialog, recolors it with the color seek bar and changes its font. It then adds a second text,
 * empties the first by double tap and back, and checks that removeEmptyTexts drops only the
 * emptied one. The second test places a sticker on the StickerView, drags, zooms, pushes it to the
 * edge and deletes it, then adds an emoji as a text sticker. The helpers send raw MotionEvents and
 * read the Robolectric canvas log, and submit relies on each new text sticker being appended as
 * the last child of flEditor.
 */
package com.ixrador.phootmk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrador.phootmk.fragment.AddTextDialogFragment;
import com.ixrador.phootmk.sticker.Sticker;
import com.ixrador.phootmk.sticker.StickerView;
import com.ixrador.phootmk.sticker.textsticker.TextStickerView;
import com.ixrador.phootmk.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTextStickerTest {

    @Test
    public void dialogTextIsStyledAndAnEmptiedTextIsDroppedBeforeTheSave() throws Exception {
        TestSupport.launchApp();
        File fonts = new File(AppUtils.dataFolder, "font");
        // Copying the first font under another name gives the font list a second row, so row 1 can
        // differ from the text's current font.
        Files.copy(fonts.listFiles()[0].toPath(), new File(fonts, "second.ttf").toPath());
        CFTPEditorActivity editor = TestSupport.openEditor(1);
        ViewGroup editorFrame = editor.findViewById(R.id.flEditor);

        TestSupport.tap(editor.findViewById(R.id.textclick));
        // Passing padded words checks that the dialog trims them: " Hello " comes back as "Hello".
        TextStickerView text = submit(editor, " Hello ");
        assertSame(editorFrame, text.getParent());
        assertEquals("Hello", text.textView.getText().toString());

        TestSupport.tap(editor.findViewById(R.id.textcolorclick));
        View bar = editor.findViewById(R.id.color_seek_bar);
        // Touching the left end of the color bar gives black, and dragging to its right end gives
        // white.
        touch(bar, MotionEvent.ACTION_DOWN, 0, 1);
        assertEquals(Color.BLACK, text.textView.getCurrentTextColor());
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth(), 1);
        assertEquals(Color.WHITE, text.textView.getCurrentTextColor());

        TestSupport.tap(editor.findViewById(R.id.textstyleclick));
        View row = ((RecyclerView) editor.findViewById(R.id.rvTextFont)).getChildAt(1);
        String font = family(((TextView) row.findViewById(R.id.txtFont)).getTypeface());
        // Guards the check below: the row's font must differ at first, or tapping it would prove
        // nothing.
        assertNotEquals(font, family(text.textView.getTypeface()));
        TestSupport.tap(row);
        assertEquals(font, family(text.textView.getTypeface()));

        // A second text is added so the removal below can be shown to spare stickers that still
        // hold text.
        TestSupport.tap(editor.findViewById(R.id.AddnewText));
        TextStickerView kept = submit(editor, "Keep");
        // Two down/up pairs in a row form the double tap that puts the text into edit mode and
        // gives it focus.
        for (int i = 0; i < 2; i++) {
            touch(text.textView, MotionEvent.ACTION_DOWN, 5, 5);
            touch(text.textView, MotionEvent.ACTION_UP, 5, 5);
        }
        assertTrue(text.textView.hasFocus());
        text.textView.setText("");
        // Back with empty text restores the placeholder, drops focus and hides the text panel.
        editor.onBackPressed();
        assertEquals("Double Tap To Enter Text", text.textView.getText().toString());
        assertFalse(text.textView.hasFocus());
        assertEquals(View.GONE, editor.findViewById(R.id.llAddText).getVisibility());
        // The placeholder counts as empty, so only the first sticker leaves flEditor while "Keep"
        // stays.
        editor.removeEmptyTexts();
        assertNull(text.getParent());
        assertSame(editorFrame, kept.getParent());
    }

    @Test
    public void stickerIsDrawnDraggedZoomedAndDeletedAndAnEmojiLandsAsText() {
        TestSupport.launchApp();
        CFTPEditorActivity editor = TestSupport.openEditor(1);
        TestSupport.tap(editor.findViewById(R.id.stickerclick));
        TestSupport.tap(((RecyclerView) editor.findViewById(R.id.rvSticker)).getChildAt(0));
        StickerView view = editor.findViewById(R.id.stickerView);
        Sticker sticker = view.getCurrentSticker();
        assertTrue(drawn(view).contains("/sticker/"));
        RectF start = sticker.getMappedBounds();
        // A new sticker starts centered horizontally, within half a pixel.
        assertEquals(view.getWidth() / 2f, start.centerX(), 0.5);

        drag(view, start.centerX(), start.centerY(), 30, 20);
        RectF moved = sticker.getMappedBounds();
        // Dragging from the center moves the bounds by exactly the drag, 30 right and 20 down.
        assertEquals(start.left + 30, moved.left, 0.5);
        assertEquals(start.top + 20, moved.top, 0.5);
        float[] corners = sticker.getMappedCorners();
        // getMappedCorners holds x,y pairs, and indexes 6 and 7 are the fourth corner. Dragging it
        // by 30,30 scales the sticker about its center, so the width grows by more than 30 while
        // centerX stays put.
        drag(view, corners[6], corners[7], 30, 30);
        RectF zoomed = sticker.getMappedBounds();
        assertTrue(zoomed.width() > moved.width() + 30);
        assertEquals(moved.centerX(), zoomed.centerX(), 0.5);
        drag(view, zoomed.centerX(), zoomed.centerY(), 1000, 0);
        // A 1000-pixel push to the right stops with the sticker's right edge on the view's edge.
        assertEquals(view.getWidth(), sticker.getMappedBounds().right, 0.5);

        corners = sticker.getMappedCorners();
        // A zero-length drag on the first corner, indexes 0 and 1, deletes the sticker.
        drag(view, corners[0], corners[1], 0, 0);
        assertNull(view.getCurrentSticker());
        assertFalse(drawn(view).contains("/sticker/"));
        // With the sticker gone, a touch where it used to be is not consumed.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, zoomed.centerX(), zoomed.centerY()));

        TestSupport.tap(editor.findViewById(R.id.emojiclick));
        View emojiRow = ((RecyclerView) editor.findViewById(R.id.rvemoji)).getChildAt(0);
        TestSupport.tap(emojiRow);
        ViewGroup editorFrame = editor.findViewById(R.id.flEditor);
        TextStickerView emoji = (TextStickerView) editorFrame.getChildAt(editorFrame.getChildCount() - 1);
        // An emoji lands as a TextStickerView flagged as emoji and carrying the row's text.
        assertTrue(emoji.textView.isEmoji());
        assertEquals(((TextView) emojiRow).getText().toString(), emoji.textView.getText().toString());
        touch(emoji.textView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(emoji.textView, MotionEvent.ACTION_UP, 5, 5);
        // A single tap on an emoji does not open the text panel.
        assertEquals(View.GONE, editor.findViewById(R.id.llAddText).getVisibility());
    }

    private static TextStickerView submit(CFTPEditorActivity editor, String words) {
        // The dialog is found by its tag; after done is tapped it must be gone from the fragment
        // manager.
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(AddTextDialogFragment.TAG);
        ((EditText) dialog.getDialog().findViewById(R.id.add_text_edit_text)).setText(words);
        TestSupport.tap(dialog.getDialog().findViewById(R.id.add_text_done_tv));
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(AddTextDialogFragment.TAG));
        ViewGroup editorFrame = editor.findViewById(R.id.flEditor);
        // New stickers are appended, so the last child of flEditor is the one just added.
        return (TextStickerView) editorFrame.getChildAt(editorFrame.getChildCount() - 1);
    }

    private static String family(android.graphics.Typeface typeface) {
        // Robolectric's shadow typeface exposes the family name, which is how fonts are compared
        // here.
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }

    private static String drawn(View view) {
        // Draws the view into a bitmap of its own size and returns the shadow canvas's text log of
        // what was drawn, including bitmap paths.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    private static boolean touch(View view, int action, float x, float y) {
        // Uses down time 0 and meta state 0. The return value tells whether the view consumed the
        // event.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Down at x,y, a move by dx,dy, up there. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // The down must be consumed, so a drag that misses its target fails here rather than at a
        // later assertion.
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, x, y));
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }
}
