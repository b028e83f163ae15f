/*
 * Wraps a view as a target for Universal Image Loader's ImageAware interface. It holds the view
 * only through a weak reference, so every method first reads the reference and treats a cleared
 * one as "collected". Size queries fall back from the measured size to the layout params, and then
 * to 0. Setting an image hands the live view to the subclass's setBitmap or setDrawable.
 */
package com.image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * The image loader's target for a view. The view is held weakly, so a recycled row's view can be
 * collected; the loader then skips it.
 */
public abstract class ViewTarget implements ImageAware {

    /**
     * Once the view is collected this holds null, and every method below checks for that before
     * using it.
     */
    protected Reference<View> viewRef;

    public ViewTarget(View view) {
        viewRef = new WeakReference<>(view);
    }

    // The view's laid-out width, else its layout width; 0 when neither is known yet.
    public int getMaxWidth() {
        View view = viewRef.get();
        if (view == null) return 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // For example, a view not yet laid out (width 0) with params width 200 gives 200, while
        // MATCH_PARENT (-1) or WRAP_CONTENT (-2) params give 0.
        return view.getWidth() > 0 ? view.getWidth() : params != null && params.width > 0 ? params.width : 0;
    }

    public int getMaxHeight() {
        View view = viewRef.get();
        if (view == null) return 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return view.getHeight() > 0 ? view.getHeight() : params != null && params.height > 0 ? params.height : 0;
    }

    public ViewScaleType getSizeHelper() {
        // Every target reports CROP, whatever the view is.
        return ViewScaleType.CROP;
    }

    public View getView() {
        return viewRef.get();
    }

    protected abstract void setBitmap(Bitmap bitmap, View target);

    protected abstract void setDrawable(Drawable drawable, View target);

    @Override
    public int getWidth() {
        return getMaxWidth();
    }

    @Override
    public int getHeight() {
        return getMaxHeight();
    }

    @Override
    public ViewScaleType getScaleType() {
        return getSizeHelper();
    }

    @Override
    public View getWrappedView() {
        return getView();
    }

    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    @Override
    public int getId() {
        View view = viewRef.get();
        // Uses the view's hash, so two targets wrapping the same view report the same id; once the
        // view is gone, the target's own identity hash is used instead.
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        View view = viewRef.get();
        // A collected view reports false, and the subclass method is not called.
        if (view == null) return false;
        setDrawable(drawable, view);
        return true;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        View view = viewRef.get();
        if (view == null) return false;
        setBitmap(bitmap, view);
        return true;
    }
}
