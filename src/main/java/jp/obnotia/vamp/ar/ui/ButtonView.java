/*
 * Builds a rounded blue button with a bold, centred white label whose text size, minimum width and
 * outer margins grow with the smaller screen side. Clicks are forwarded to an optional
 * OnClickCallback, which receives the button itself.
 */
package jp.obnotia.vamp.ar.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ButtonView extends FrameLayout implements View.OnClickListener {

    private final TextView label;
    private OnClickCallback clickListener;

    public ButtonView(Context context, String text) {
        super(context);

        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float deviceDensity = displayMetrics.density;

        GradientDrawable gradientDrawable = new GradientDrawable();

        // Height is fixed at 40 dp and the corner radius is a tenth of it, so at density 2.625 the
        // button is 105 px high with a 10.5 px radius.
        float originHeight = 40 * deviceDensity;
        float radius = originHeight * 0.1f;

        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(Color.argb(255, 41, 98, 255));
        // The stroke width of 3 is in pixels, not dp.
        gradientDrawable.setStroke(3, Color.WHITE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(gradientDrawable);
        } else {
            this.setBackgroundDrawable(gradientDrawable);
        }

        // Setup label

        label = new TextView(context);
        label.setText(text);
        label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);

        // Scale is the smaller screen side divided by 480 when that side exceeds 200 px: a 1080 px
        // side gives 2.25, so 38.25 px text and a 225 px minimum width, while smaller screens keep
        // 17 sp text and a 100 px minimum width.
        float min = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        float scale;
        if (min > 200) {
            scale = min / 480;
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17 * scale);
        } else {
            scale = 1.0f;
            label.setTextSize(17);
        }

        // Padding is 5 dp floored to pixels; at density 2.625 that is 13 px, applied as 26 px left
        // and right and 13 px top and bottom.
        float padding = 5 * deviceDensity;
        int padding_int = (int)Math.floor(padding);
        label.setPadding(padding_int * 2, padding_int, padding_int * 2, padding_int);
        label.setMinWidth((int) (100 * scale));

        // Setup button view

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, (int)originHeight);
        // The margin also multiplies by the screen scale before flooring, so 13.125 times 2.25
        // gives 29 px on every side.
        padding_int = (int)Math.floor(padding * scale);
        params.setMargins(padding_int, padding_int, padding_int, padding_int);
        this.setLayoutParams(params);
        this.addView(label);
        this.setOnClickListener(this);
    }

    public void setClickListener(OnClickCallback listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    public interface OnClickCallback {
        void onClick(View view);
    }
}
