// Stand-in for glide-transformations (jp.wasabeef:glide-transformations for Glide 3, not served by
// a registry): draws the bitmap inset by margin with rounded corners of the given radius, on the
// sides the CornerType names.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {

    public enum CornerType {
        /** Top-left and top-right rounded; the bottom corners stay square. */
        TOP
    }

    private final int mRadius;
    private final int mMargin;
    private final CornerType mCornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        mRadius = radius;
        mMargin = margin;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        float right = width - mMargin;
        float bottom = height - mMargin;
        // TOP: a rounded band across the top, then a square-cornered rect below its arcs.
        canvas.drawRoundRect(new RectF(mMargin, mMargin, right, Math.min(bottom, mMargin + 2f * mRadius)),
                mRadius, mRadius, paint);
        canvas.drawRect(new RectF(mMargin, Math.min(bottom, mMargin + mRadius), right, bottom), paint);
        return result;
    }

    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + mRadius + ", margin=" + mMargin + ", cornerType="
                + mCornerType.name() + ")";
    }
}
