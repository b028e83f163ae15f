/*
 * Draws stickers over the FrameLayout's children and handles touches on them. A touch down is
 * routed first to an icon of the current sticker, then to the topmost sticker under the finger,
 * and otherwise to the children. The down handler saves the sticker's matrix, its centre, and the
 * finger's distance and angle from that centre. Drag, zoom and rotate each reset the matrix to
 * that saved state and apply their total change since the down. Icon events call back into
 * zoomCurrentSticker, rotateCurrentSticker or removeCurrentSticker.
 */
package com.ixrador.phootmk.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout holding the photo and the frame, with stickers drawn over its children. A touch on
 * a sticker selects and drags it, a touch on an icon of the current sticker goes to that icon's
 * event, and any other touch is left to the children.
 */
public class StickerView extends FrameLayout {

    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * setIcons stores the caller's list as it is, so later changes to that list show up here.
     */
    private List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used both to draw the icons and as their hit radius; at density 3 it is 42 px.
     */
    private final float iconRadius;
    private final int touchSlop;
    /**
     * locked hands every touch to FrameLayout; constrained keeps dragged stickers inside the view.
     */
    private boolean locked, constrained, iconsShown = true, bordersShown = true;
    private Sticker currentSticker;
    private StickerIcon currentIcon;
    private OnStickerOperationListener listener;

    // The state at the last touch down, which drag, zoom and rotation are measured from
    private final Matrix downMatrix = new Matrix();
    private PointF downCenter = new PointF();
    private float downX, downY, downDistance, downAngle;
    /**
     * moved is set once a drag passes the touch slop; doubleTap records whether the current down
     * completed a double tap.
     */
    private boolean moved, doubleTap;
    // The last sticker clicked and when, for double taps
    private Sticker clickedSticker;
    private long clickTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 14 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    /** Shows the icons and the border of the current sticker. */
    public void showIcons() {
        iconsShown = true;
        bordersShown = true;
        invalidate();
    }

    public void hideIcons() {
        iconsShown = false;
        invalidate();
    }

    public void hideBorders() {
        bordersShown = false;
        invalidate();
    }

    /** Adds the sticker at the centre of the view and makes it the current one. */
    public void addSticker(Sticker sticker) {
        // Needs the view to be laid out, because a width and height of 0 would place the sticker
        // up and to the left of the origin. In a 1000 x 800 view, a 200 x 100 sticker is moved to
        // (400, 350).
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void removeCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        // Kept so the listener gets the removed sticker after currentSticker has been cleared.
        Sticker removed = currentSticker;
        stickers.remove(removed);
        currentSticker = null;
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
        invalidate();
    }

    /** Rotates the current sticker around its centre by the finger's turn since the touch down. */
    public void rotateCurrentSticker(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        Matrix matrix = currentSticker.getMatrix();
        // Resetting to the saved matrix makes the rotation absolute from the down, so move events
        // do not build up on each other.
        matrix.set(downMatrix);
        // For example, a finger that started at 0 degrees and now sits at 90 degrees from the
        // centre turns the sticker 90 degrees about its down-time centre.
        matrix.postRotate(angle(event) - downAngle, downCenter.x, downCenter.y);
        invalidate();
    }

    /** Scales the current sticker around its centre by the finger's distance from it. */
    public void zoomCurrentSticker(MotionEvent event) {
        // A down exactly on the centre gives a distance of 0, which would divide by zero below.
        if (currentSticker == null || downDistance == 0) {
            return;
        }
        // A down distance of 100 and a current distance of 150 give a scale of 1.5 from the
        // down-time matrix.
        float scale = distance(event) / downDistance;
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, downCenter.x, downCenter.y);
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children, meaning the photo and the frame, are drawn first, so stickers appear over
        // them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker == null) {
            return;
        }
        float[] c = currentSticker.getMappedCorners();
        if (bordersShown) {
            // The segments run left-top to right-top, right-top to right-bottom, right-bottom to
            // left-bottom, and left-bottom back to left-top.
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                    c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        }
        if (iconsShown) {
            for (StickerIcon icon : icons) {
                int g = icon.getGravity();
                // Each icon sits on the corner that its gravity picks out.
                icon.draw(canvas, c[g * 2], c[g * 2 + 1], iconRadius);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only touches on a sticker or an icon are taken from the children
        return !locked && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (findIcon(event.getX(), event.getY()) != null || findSticker(event.getX(), event.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                // An icon touch takes priority over dragging the sticker.
                if (currentIcon != null) {
                    currentIcon.getIconEvent().onActionMove(this, event);
                } else if (currentSticker != null) {
                    drag(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.getIconEvent().onActionUp(this, event);
                } else if (currentSticker != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(currentSticker);
                    } else {
                        listener.onStickerClicked(currentSticker);
                    }
                }
                // Records only plain taps. After a double tap the clicked sticker is cleared, so a
                // third quick tap does not count as another double tap.
                if (currentIcon == null && !moved) {
                    clickedSticker = doubleTap ? null : currentSticker;
                    clickTime = event.getEventTime();
                }
                currentIcon = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                currentIcon = null;
                break;
        }
        // Returns true, so the move and up events of this gesture keep coming here.
        return true;
    }

    private boolean onDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        doubleTap = false;
        // Icons are checked before stickers, so a handle lying over another sticker still wins.
        currentIcon = findIcon(downX, downY);
        if (currentIcon == null) {
            Sticker touched = findSticker(downX, downY);
            if (touched == null) {
                // Returning false gives up the gesture; the current sticker stays selected.
                return false;
            }
            currentSticker = touched;
            doubleTap = touched == clickedSticker
                    && event.getEventTime() - clickTime <= ViewConfiguration.getDoubleTapTimeout();
            if (listener != null) {
                listener.onStickerTouchDown(touched);
                if (doubleTap) {
                    listener.onStickerDoubleTapped(touched);
                }
            }
        }
        // currentSticker is non-null here: either an icon was found, which needs a current
        // sticker, or one was just touched.
        downMatrix.set(currentSticker.getMatrix());
        // The centre has to be set before distance and angle, because both measure from it.
        downCenter = currentSticker.getMappedCenter();
        downDistance = distance(event);
        downAngle = angle(event);
        if (currentIcon != null) {
            currentIcon.getIconEvent().onActionDown(this, event);
        }
        invalidate();
        return true;
    }

    private void drag(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        // Movement below the touch slop is ignored until the drag has started; after that, every
        // move counts.
        if (!moved && Math.hypot(dx, dy) < touchSlop) {
            return;
        }
        moved = true;
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postTranslate(dx, dy);
        if (constrained) {
            // Pushes the sticker's bounds back inside the view
            RectF bounds = currentSticker.getMappedBounds();
            // For example, bounds with left -20 shift by +20. The left and top edges are checked
            // first, so a sticker wider than the view lines up with its left edge.
            float shiftX = bounds.left < 0 ? -bounds.left : bounds.right > getWidth() ? getWidth() - bounds.right : 0;
            float shiftY = bounds.top < 0 ? -bounds.top : bounds.bottom > getHeight() ? getHeight() - bounds.bottom : 0;
            matrix.postTranslate(shiftX, shiftY);
        }
        invalidate();
    }

    /** The shown icon of the current sticker under x,y, if any. */
    private StickerIcon findIcon(float x, float y) {
        if (!iconsShown || currentSticker == null) {
            return null;
        }
        float[] c = currentSticker.getMappedCorners();
        for (StickerIcon icon : icons) {
            int g = icon.getGravity();
            // Icons without an event are skipped, and a hit is a circle of iconRadius around the
            // icon's corner.
            if (icon.getIconEvent() != null && Math.hypot(x - c[g * 2], y - c[g * 2 + 1]) <= iconRadius) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under x,y, if any. */
    private Sticker findSticker(float x, float y) {
        // Searches from the end because later stickers are drawn on top.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX() - downCenter.x, event.getY() - downCenter.y);
    }

    private float angle(MotionEvent event) {
        // Screen y points down, so a positive angle means a clockwise turn.
        return (float) Math.toDegrees(Math.atan2(event.getY() - downCenter.y, event.getX() - downCenter.x));
    }

    public interface OnStickerOperationListener {

        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchDown(Sticker sticker);

        void onStickerRotateFinished(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
