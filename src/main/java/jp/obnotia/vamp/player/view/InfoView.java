/*
 * Shows a logo next to an ad text label. The logo is decoded from a local file path, or replaced
 * by a grey "i" text. The label starts hidden unless alwaysVisible is set. The first tap shows the
 * label and sets the container background, and, when alwaysVisible is off, slides and fades it in.
 * Every later tap goes to the InfoListener. The tap count is never reset.
 */
package jp.obnotia.vamp.player.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import jp.obnotia.vamp.R;

/**
 * Infoボタンで、1回目のタップで広告テキストが表示され、2回目以降のタップでリスナーに通知される
 */
public final class InfoView extends FrameLayout implements View.OnClickListener {

    private final LinearLayout container;
    private final TextView textLabel;

    /**
     * Set at construction. It decides whether the label starts visible and whether the first tap
     * animates.
     */
    private boolean alwaysVisible;

    /**
     * Counts taps for the whole life of the view.
     */
    private int clickCount;

    /**
     * Null until setListener, and taps after the first are ignored until then.
     */
    private InfoListener listener;

    public InfoView(final Context context, final String logoUrl,
                    final String adText, final float density,
                    final boolean alwaysVisible) {
        super(context);
        this.alwaysVisible = alwaysVisible;

        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(container);

        // logo or "i"
        final File logoFile = logoUrl != null && !"".equals(logoUrl) ? new File(
                logoUrl) : null;
        if (logoFile != null && logoFile.exists()) {
            final ImageView logoView = new ImageView(context);
            logoView.setImageBitmap(BitmapFactory
                    .decodeFile(logoFile.getPath()));
            // A 20 dp square, for example 40×40 px at density 2.0.
            logoView.setLayoutParams(new ViewGroup.LayoutParams(
                    (int) (density * 20), (int) (density * 20)));
            container.addView(logoView);
        } else {
            final TextView logoView = new TextView(context);
            logoView.setText("i");
            logoView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            logoView.setTextColor(Color.GRAY);
            logoView.setTextSize(12);
            logoView.setGravity(Gravity.CENTER);
            logoView.setLayoutParams(new ViewGroup.LayoutParams(
                    (int) (density * 20), (int) (density * 20)));
            logoView.setBackgroundResource(R.drawable.jp_obnotia_vamp_i_mark_style);
            container.addView(logoView);
        }

        // text view
        textLabel = new TextView(context);
        textLabel.setText(adText);
        textLabel.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        textLabel.setTextColor(Color.GRAY);
        textLabel.setTextSize(12);
        textLabel.setGravity(Gravity.CENTER);
        textLabel.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) (density * 20)));
        // 7 dp of space on the left and 10 dp on the right, for example 14 px and 20 px at density
        // 2.0.
        textLabel.setPadding((int) (density * 7.0), 0, (int) (density * 10.0), 0);
        container.addView(textLabel);

        // GONE so the hidden label takes no room next to the logo.
        textLabel.setVisibility(alwaysVisible ? View.VISIBLE : View.GONE);

        // The whole view receives taps, not just the logo.
        setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // For example, the first tap reveals the text, and the second and every later tap notifies
        // the listener.
        clickCount++;

        if (clickCount == 1) {
            textLabel.setVisibility(View.VISIBLE);
            // The background is applied on the first tap even when alwaysVisible is set; only the
            // animations are skipped then.
            container.setBackgroundResource(R.drawable.jp_obnotia_vamp_i_mark_style);

            if (!alwaysVisible) {
                // slide in the ad text label
                final PropertyValuesHolder transX = PropertyValuesHolder
                        .ofFloat("translationX", -100, 0);
                final PropertyValuesHolder alpha = PropertyValuesHolder
                        .ofFloat("alpha", 0, 1);
                final ObjectAnimator labelSlideIn = ObjectAnimator
                        .ofPropertyValuesHolder(textLabel, transX, alpha);
                labelSlideIn.setDuration(400);
                labelSlideIn.start();

                // fade in the background style
                final ObjectAnimator backgroundFadeIn = ObjectAnimator.ofFloat(container,
                        "alpha", 0, 1);
                backgroundFadeIn.setDuration(400);
                backgroundFadeIn.start();
            }

        } else if (clickCount >= 2 && listener != null) {
            listener.onClickAdLabel(this);
        }
    }

    public void setListener(final InfoListener listener) {
        this.listener = listener;
    }

    public interface InfoListener {
        void onClickAdLabel(final InfoView sender);
    }

}
