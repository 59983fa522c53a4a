/*
 * Loads an image into a view with Glide, from either a URL or a local drawable resource, and does
 * nothing when the view or its context is null.
 */
package com.lantera.qinghua.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lantera.qinghua.view.CircleImageView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ShowImageUtils {
    public static void showImage(CircleImageView view, String imageUrl, int defaultImgRes, boolean localImg) {
        if (view != null && view.getContext() != null) {
            // When localImg is true, the resource id is loaded and imageUrl is ignored; error
            // shows the same resource if loading fails.
            Glide.with(view.getContext())
                    .load(localImg ? defaultImgRes : imageUrl)
                    .dontAnimate()
                    .error(defaultImgRes)
                    .into(view);
        }
    }

    public static void showImage(ImageView view, String imageUrl, int defaultImgRes, boolean localImg) {
        if (view != null && view.getContext() != null) {
            // Unlike the CircleImageView overload, this one crops the bitmap to a circle.
            Glide.with(view.getContext())
                    .load(localImg ? defaultImgRes : imageUrl)
                    .dontAnimate()
                    .bitmapTransform(new CropCircleTransformation(view.getContext()))
                    .error(defaultImgRes)
                    .into(view);
        }
    }
}
