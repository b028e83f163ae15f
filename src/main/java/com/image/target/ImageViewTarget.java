/*
 * Adapts an ImageView as an image-loading target: it supplies the size limits and scale type used
 * for decoding, and puts the loaded image into the view. Where the superclass reports no usable
 * maximum size, it falls back to the ImageView's own max width or height, which it reads by
 * reflection. Drawables set on the view are started if they are frame animations.
 */
package com.image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

public class ImageViewTarget extends ViewTarget {

    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public int getMaxWidth() {
        int width = super.getMaxWidth();
        // A non-positive size from the superclass means no limit was found there, so the view's
        // own max width is tried; the result can still be 0.
        if (width <= 0) {
            final ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                width = getIntFieldValue(imageView, "mMaxWidth");
            }
        }
        return width;
    }

    @Override
    public int getMaxHeight() {
        int height = super.getMaxHeight();
        if (height <= 0) {
            final ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                height = getIntFieldValue(imageView, "mMaxHeight");
            }
        }
        return height;
    }

    @Override
    public ViewScaleType getSizeHelper() {
        // Once the view is no longer available, the superclass's scale type is used instead of one
        // derived from the ImageView.
        final ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        }
        return super.getSizeHelper();
    }

    @Override
    protected void setBitmap(Bitmap bitmap, View target) {
        ((ImageView) target).setImageBitmap(bitmap);
    }

    @Override
    protected void setDrawable(Drawable drawable, View target) {
        final ImageView imageView = (ImageView) target;
        imageView.setImageDrawable(drawable);
        // An AnimationDrawable is started as soon as it is attached, so animated results play
        // without further calls.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    public View getView() {
        return getImageView();
    }

    public ImageView getImageView() {
        return (ImageView) super.getView();
    }

    // Reads a private int field of ImageView by reflection; 0 when unset or unbounded.
    private static int getIntFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            final Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);

            // Any failure, such as a missing field or denied access, is caught below and logged,
            // and leaves the result at 0.
            final int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            L.e(e);
        }
        return value;
    }

}
