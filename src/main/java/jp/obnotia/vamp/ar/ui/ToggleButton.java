/*
 * Builds a pill-shaped white button that flips between two mode strings, "3D" and "AR", on each
 * click and tells an optional ToggleListener the new mode. The label always shows the mode a click
 * would switch to, which is the opposite of getMode().
 */
package jp.obnotia.vamp.ar.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ToggleButton extends FrameLayout implements View.OnClickListener {

    private final TextView label;
    private ToggleListener listener;
    /**
     * Starts as "3D" while the label reads "AR", and onClick keeps the two opposite.
     */
    private String mode;

    public ToggleButton(Context context, float density) {
        super(context);

        LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);

        this.setBackgroundColor(Color.argb(255, 41, 98, 255));

        GradientDrawable gradientDrawable = new GradientDrawable();
        final int base = 35;
        // Corner radius is half the 35 dp label height, which gives round ends; at density 3 the
        // label is 105 px tall with a 52.5 px radius.
        gradientDrawable.setCornerRadius(base * density * 0.5f);
        gradientDrawable.setColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(gradientDrawable);
        } else {
            this.setBackgroundDrawable(gradientDrawable);
        }

        mode = "3D";
        label = new TextView(context);
        label.setText("AR");
        label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        label.setTextSize(14);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.argb(255, 41, 98, 255));
        label.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, (int) (base * density)));
        // Horizontal padding of 12.25 dp is truncated to whole pixels, so 36.75 px becomes 36 at
        // density 3.
        label.setPadding((int)(density * 12.25), 0, (int)(density * 12.25), 0);
        this.addView(label);

        this.setOnClickListener(this);
    }

    public String getMode() {
        return mode;
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mode.equals("3D")) {
            mode = "AR";
            label.setText("3D");
        } else {
            mode = "3D";
            label.setText("AR");
        }

        if (listener != null) {
            // The listener receives the mode after the switch, so the first click reports "AR".
            listener.onToggle(this, mode);
        }
    }

    public interface ToggleListener {
        void onToggle(View view, String mode);
    }
}
