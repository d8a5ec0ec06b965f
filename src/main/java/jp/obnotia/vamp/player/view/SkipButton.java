/*
 * Shows a fixed skip image in a square 30dp view, sized with FrameLayout params for a FrameLayout
 * parent. The constructor decodes the adgp_vamp_skip.png asset once; if opening or reading it
 * fails the stack trace is printed and the view stays without an image. Whenever the stream was
 * opened it is closed in the finally block.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public final class SkipButton extends ImageView {

    public SkipButton(Context context, float pixelScale) {
        super(context);

        int size  = (int) (30 * pixelScale);
        this.setLayoutParams(new FrameLayout.LayoutParams(size, size));

        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open("adgp_vamp_skip.png");
            this.setImageBitmap(BitmapFactory.decodeStream(inputStream));

        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }
}
