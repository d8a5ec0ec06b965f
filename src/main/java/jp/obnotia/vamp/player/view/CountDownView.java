/*
 * Shows a countdown number in a 30 dp square label, optionally followed by a skip icon that starts
 * hidden. setCount updates the number. animateIn reveals the icon once, fading it in while
 * widening the label and adding left padding, all over 400 ms. Taps on the icon are passed to the
 * CountDownListener set with setListener.
 */
package jp.obnotia.vamp.player.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.obnotia.vamp.R;

/**
 * CountDownで、数字のあとにSkipボタンが表示される
 */
public final class CountDownView extends FrameLayout {

    /**
     * Screen density used to turn dp into pixels, kept so animateIn can compute its target sizes.
     */
    private final float density;

    private final TextView label;
    /**
     * Null unless the view was built with hasIcon, and animateIn checks for this.
     */
    private ImageView icon;

    /**
     * -1 until the first setCount. The displayed value lives in the label.
     */
    private int count = -1;

    /**
     * May be null, in which case icon taps are dropped.
     */
    private CountDownListener listener;

    public CountDownView(final Context context, final float density,
                         final boolean hasIcon) {
        super(context);
        this.density = density;

        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.jp_obnotia_vamp_count_down_style);

        final LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inner);

        label = new TextView(context);
        label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        label.setTextColor(Color.WHITE);
        label.setTextSize(14);
        label.setGravity(Gravity.CENTER);
        // A 30 dp square, for example 90×90 px at density 3.0.
        label.setLayoutParams(new ViewGroup.LayoutParams((int) (30 * density),
                (int) (30 * density)));
        inner.addView(label);

        if (hasIcon) {
            icon = new SkipButton(context, density);
            inner.addView(icon);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (listener != null) {
                        listener.onClickIcon(CountDownView.this);
                    }
                }
            });
            // GONE rather than INVISIBLE, so the row takes the label's width only until animateIn
            // shows the icon.
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Runs three 400 ms animations at the same time. It does nothing without an icon, and it does
     * nothing once the icon is visible, so repeated calls are harmless.
     */
    public void animateIn() {
        if (icon != null) {
            if (icon.getVisibility() != View.VISIBLE) {
                // fade in an icon
                final PropertyValuesHolder alpha = PropertyValuesHolder
                        .ofFloat("alpha", 0, 1);
                final ObjectAnimator iconFadeIn = ObjectAnimator
                        .ofPropertyValuesHolder(icon, alpha);
                iconFadeIn.setDuration(400);
                iconFadeIn.start();

                // widen the count label
                final ValueAnimator labelWidening = ValueAnimator.ofInt(
                        label.getLayoutParams().height,
                        (int) (density * 1.5 * 30));
                // The same params object is changed on every frame and set again, so the label is
                // laid out anew each time.
                final ViewGroup.LayoutParams params = label.getLayoutParams();
                labelWidening
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(
                                    final ValueAnimator valueAnimator) {
                                params.width = (Integer) valueAnimator
                                        .getAnimatedValue();
                                label.setLayoutParams(params);
                            }
                        });
                labelWidening.setDuration(400);
                labelWidening.start();

                // The left padding grows from its current value to 9 dp, for example 18 px at
                // density 2.0. The other sides are set to 0.
                final ValueAnimator labelPadding = ValueAnimator.ofInt(
                        label.getPaddingLeft(), (int) (density * 9.0));
                labelPadding
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(
                                    final ValueAnimator valueAnimator) {
                                label.setPadding((Integer) labelPadding
                                        .getAnimatedValue(), 0, 0, 0);
                            }
                        });
                labelPadding.setDuration(400);
                labelPadding.start();

                // Set right away so the fade is seen and the visibility guard above blocks later
                // runs.
                icon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setListener(final CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * Formats with the default locale, so the digits follow that locale's number format. For
     * example, 5 shows as "5" in English.
     */
    public void setCount(final int newCount) {
        this.count = newCount;
        label.setText(String.format(Locale.getDefault(), "%d", this.count));
    }

    /**
     * Receives taps on the skip icon, with this view passed as the sender.
     */
    public interface CountDownListener {
        void onClickIcon(CountDownView sender);
    }

}
