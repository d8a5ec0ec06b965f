/*
 * Builds a fixed-size round white button showing an icon that is stored as Base64 PNG text and
 * decoded in the constructor. Sizes are given in dp and converted with the density passed in. It
 * is laid out like the close button but is larger and has more padding.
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

public final class InfoButtonView extends ImageView {
    public InfoButtonView(
            Context context,
            float density
    ) {
        super(context);

        // The side is 35 dp times the density. The int casts below truncate, so at density 1.5 the
        // 52.5 px side becomes 52 px.
        final float SIZE = 35.0f * density;

        setLayoutParams(new FrameLayout.LayoutParams((int) SIZE, (int) SIZE));
        // The 7 dp padding leaves about 21 dp for the icon. At density 1.5, 10.5 px truncates to
        // 10 px per side.
        final int padding = (int) (7.0d * density);
        setPadding(padding, padding, padding, padding);

        final String base64Image =
                "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAACXBIWXMAAAsT" +
                "AAALEwEAmpwYAAACxklEQVRoge2YzWsTURTFf0msUAttFypRMUsXVnRhbfsf" +
                "qCgIhSoo6t8hLgSruPOLgi5dqAvduMzWjQtBqGK6kYpgjV9JaCVNU6WNi3uH" +
                "DNE0k7lvklTnwGXC5N0z57z35s19D2LEiBHjf8MI8ABYAH4BtYDxE/gIPAL2" +
                "dVp0I8aAMsHFN4sfwGhUIl8DJY33QKrh/wTw1oEJL15FZaTxQUMN/190aMKL" +
                "U1GZaYYdwBcHwhvjA392WGQGJoE3EZjw4iVwAtjZrrh+4C6QB9YjFBhF5IHb" +
                "6oF7PSDIGjcTwDdkymxmLCQQR72I78AakA7QdgXcD3MJmAFOAhmgT2Mv8hLP" +
                "AMUWHEVgGBhAKoYgz3VmoAJcVwF+DKMvow9DwDXNaWUk30kj88ABFbkFOAc8" +
                "A5Z8bUp676y2QXPmm3AWgK9taDCbeEd9Hk8AuQA5OWBcc9LKYdVhnk4jKmgK" +
                "qLaRW9UcgP3AcjeNTPtGYjVE/qpvZC51y0gBGETm+5yBZ045+pFvWseN3NGe" +
                "vGDsyRpwXrluheVIEh5ZvU5t2CoYPI7shq1aIGwv7tH8RQOHF4vKtTssh6VE" +
                "6QO2IquNC2xDXv61MMmWqQVixBVMXBYjaWRKlC0CFGWkCtgVlsBi5JBeXxg4" +
                "PHgcB8MSWIwc1+tDA4cHj+OohSTsSlNCqtgUweqrZpFTjgFkDxKWx7Rs3tDO" +
                "GCNcrbSsuQCXjVpMySvUa6VJmu8v/hYVzQE40maucyM1ZAeXUUGjwGyAnFng" +
                "sOZkkDNgqw4zQQ3ZxU2osCRwBngKfEaOmNb19xPgNPVFZhz45EiDExJvmk0j" +
                "FbEf3p7dj0HgquY4eX4UpyhLyGhkkSlU0PvbkW/PMWRUnB6N9vJxUFuw1lo9" +
                "g3/FSCWJbC83O4pJ3NRK3cbjFPAc2fynkT2Byz1GlKgiH9L7wJUua4kRI0aM" +
                "NvEbAJmNf81DMOkAAAAASUVORK5CYII=";

        final Bitmap bitmap;
        // Base64.DEFAULT accepts the string built by concatenation. If the bytes cannot be decoded
        // as an image, BitmapFactory returns null and the view shows no icon.
        final byte[] buffer = Base64.decode(base64Image, Base64.DEFAULT);
        bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

        setImageBitmap(bitmap);

        setBackgroundColor(Color.WHITE);
        // A radius of half the side makes the white fill a circle. Setting it as the background
        // replaces the white color applied just before.
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(SIZE * 0.5f);
        border.setColor(Color.WHITE);

        // The pre-API-16 branch uses setBackgroundDrawable, the only background setter those
        // releases have.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(border);
        } else {
            setBackgroundDrawable(border);
        }
    }
}
