/*
 * Builds a fixed-size round white button whose icon is a PNG held as Base64 text and decoded once,
 * when the view is constructed. The caller passes the screen density, and every dimension is
 * derived from it.
 */
package jp.obnotia.vamp.ar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class CloseButtonView extends ImageView {
    public CloseButtonView(
            Context context,
            float density
    ) {
        super(context);

        // Side length in pixels is 30 dp times the density, so 90 px at density 3.0. The same
        // value sets both layout dimensions and, halved, the corner radius.
        final float SIZE = 30.0f * density;

        setLayoutParams(new FrameLayout.LayoutParams((int) SIZE, (int) SIZE));
        // A 3 dp inset on every side leaves the icon a 24 dp square inside the 30 dp box.
        final int padding = (int) (3.0d * density);
        setPadding(padding, padding, padding, padding);

        final String base64Image =
                "iVBORw0KGgoAAAANSUhEUgAAACYAAAAmCAYAAACoPemuAAAAGXRFWHRTb2Z0" +
                "d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAMtJREFUeNrsmMEJwCAMRY0T" +
                "uP/JUTqCG1kDHoqIWPIDn1ZBelB/njQmUam1BsYWA2k7YDAwEUnexlc24mLB" +
                "1b7ZESp3G3M4PZVjb63oUO95NsfSVfOhX6ZzNhZC4Xa1zQIeUEswNNxbLbgg" +
                "SsNN2LrWd9eWDbk5r9EFXJwY4pfoE4Y6ydCYBA0v4IAJC8geKQaSJWjrse/9" +
                "SkrnpwwXlAGWMiVRJnHKsoeyUKQsrSkvI7TXN+YLb+pwcKgBTm2k2bich7sD" +
                "9lewW4ABADkQhuIp13tnAAAAAElFTkSuQmCC";

        final Bitmap bitmap;
        final byte[] buffer = Base64.decode(base64Image, Base64.DEFAULT);
        bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

        setImageBitmap(bitmap);

        setBackgroundColor(Color.WHITE);
        // A corner radius of half the side turns the white background into a full circle. This
        // drawable replaces the plain white color set just above.
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(SIZE * 0.5f);
        border.setColor(Color.WHITE);

        // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(border);
        } else {
            setBackgroundDrawable(border);
        }
    }
}
