/*
 * Fills its bounds with the page background colour of the theme in use.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class BackgroundDrawable extends Drawable {
    public final Paint paint = new Paint();

    public BackgroundDrawable() {
        // The colour is read from DefaultHolder.defaultProvider once, when the drawable is built;
        // nothing here sets it again, so a theme change afterwards does not recolour this
        // drawable.
        paint.setColor(Color.parseColor(DefaultHolder.defaultProvider.background));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Opacity is judged by the paint's alpha alone: setAlpha(255) reports OPAQUE,
        // setAlpha(128) reports TRANSLUCENT, and a colour filter does not change the answer.
        return paint.getAlpha() == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }
}
