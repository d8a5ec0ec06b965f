/*
 * An ImageView that lays itself out as a 30 dp square in FrameLayout params and shows a bitmap
 * decoded from a bundled asset.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * ×ボタン
 */
public final class CloseButton extends ImageView {
    public CloseButton(final Context context, final float density) {
        super(context);

        // density converts dp to pixels, truncated by the cast. At density 2.0 the button is 60×60
        // px.
        setLayoutParams(new FrameLayout.LayoutParams((int) (30 * density), (int) (30 * density)));

        InputStream stream = null;
        try {
            // If the asset cannot be opened, the IOException is printed and the button stays
            // without an image. The stream is closed in finally in both cases.
            stream = context.getResources().getAssets().open("adgp_vamp_close.png");
            setImageBitmap(BitmapFactory.decodeStream(stream));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
