/*
 * Lays out the controls over an ad video and its end card: a top row with the close button,
 * countdown and sound icons, a clickable middle area, and a bottom row with the info view and
 * either an install button or an action text. setupViews builds the fixed views; setAd then
 * resolves the click URL and may add a web panel and an install button whose labels and sizing
 * come from VAST settings or from URL parameters. showVideo and setEndCardShown switch between the
 * video and end card phases by flipping visibility, and the install mode flag decides which label
 * and style the install button shows. Events such as the end card appearing are passed on by name
 * through notifyStatus.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashMap;

import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.core.util.OffsetParser;
import jp.obnotia.vamp.vast.VastSettings;
import jp.obnotia.vamp.measurement.ControlType;
import jp.obnotia.vamp.player.VAMPPlayerAd;
import jp.obnotia.vamp.player.util.UrlHandler;

public class EndCardView extends PlayerController {

    // -------------------------------------------------------------------------
    // static fields

    private static final float IMAGE_SIZE = 30.0f;

    // -------------------------------------------------------------------------
    // private fields

    private boolean installMode;
    /**
     * Install button label while install mode is off; autoLabel is the one shown while it is on.
     * setAd sets both.
     */
    private String waitLabel;
    private String autoLabel;
    private FrameLayout bottomContainer;
    /**
     * Created in the constructor on the calling thread's Looper, and used to post the
     * install_button status so it runs after setEndCardShown returns.
     */
    private Handler handler;

    private FrameLayout topContainer;
    private FrameLayout overlayContainer;
    /**
     * Package-visible so MenuClickListener can reload it and read its URL through ActionHandler;
     * null until setAd sees a web view launch type, and again after release.
     */
    WebPanel webAdView;
    private CloseButton closeButton;
    private TextView installButton;
    /**
     * Fills the height between the top and bottom rows; its tag switches between "clickable_area"
     * and "install_button" in showVideo and setEndCardShown.
     */
    private FrameLayout clickableArea;
    private TextView actionText;

    // -------------------------------------------------------------------------
    // constructors

    public EndCardView(Context context, boolean showSkipText, String privacyPolicyLink, String annotationText) {
        super(context, showSkipText, privacyPolicyLink, annotationText);
        this.handler = new Handler();
    }

    // -------------------------------------------------------------------------
    // public methods

    public void goBackInWebView() {
        // Does nothing when no web panel exists, including after release.
        if (webAdView != null) {
            webAdView.goBack();
        }
    }

    public boolean isInstallMode() {
        return installMode;
    }

    /**
     * False with no web panel, so callers can check this before goBackInWebView.
     */
    public boolean canGoBackInWebView() {
        return webAdView != null && webAdView.canGoBack();
    }

    /**
     * Insets the top and bottom rows from the screen edges: 15dp on the sides, and 15dp above and
     * below in portrait or 18dp in landscape; the edges facing the middle area get none. At
     * density 2, landscape gives 30 pixels on the sides and 36 above the top row. setupViews must
     * have run, since both containers are used without null checks.
     */
    public void applyPadding(int orientation) {
        float density = getResources().getDisplayMetrics().density;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            topContainer.setPadding((int)(15 * density), (int)(15 * density), (int)(15 * density), 0);
            bottomContainer.setPadding((int)(15 * density), 0, (int)(15 * density), (int)(15 * density));
        } else {
            topContainer.setPadding((int)(15 * density), (int)(18 * density), (int)(15 * density), 0);
            bottomContainer.setPadding((int)(15 * density), 0, (int)(15 * density), (int)(18 * density));
        }
    }

    /**
     * Builds the fixed views once; countDown, infoView and the two sound icons are assigned here.
     * Multi-touch events are not split across children, and descendants cannot take focus.
     */
    @Override protected void setupViews(Context context, boolean showSkipText, String privacyPolicyLink, String annotationText) {
        this.setMotionEventSplittingEnabled(false);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setLayerType(LAYER_TYPE_HARDWARE, null);
        this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        float pixelScale = getResources().getDisplayMetrics().density;

        // A full-size vertical column: top row, weighted middle area, bottom row.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(layout, params);

        this.topContainer = new FrameLayout(context);
        this.topContainer.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(this.topContainer, lParams);

        clickableArea = new FrameLayout(context);
        registerView(clickableArea, "clickable_area", true);
        clickableArea.setBackgroundColor(Color.TRANSPARENT);
        clickableArea.setVisibility(View.VISIBLE);
        // Zero height with weight 1 makes the clickable area take all the height the two rows
        // leave.
        LinearLayout.LayoutParams areaParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        areaParams.weight = 1;
        layout.addView(clickableArea, areaParams);

        bottomContainer = new FrameLayout(context);
        bottomContainer.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(bottomContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Hidden during the video and shown by setEndCardShown. It shares the top-end corner with
        // the countdown, and each phase shows only one of them.
        this.closeButton = new CloseButton(context, pixelScale);
        registerView(this.closeButton, "close_button", false);
        this.closeButton.setVisibility(INVISIBLE);
        // CloseButton supplies its own FrameLayout params; only the gravity is changed here.
        params = (FrameLayout.LayoutParams) this.closeButton.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.END;
        topContainer.addView(this.closeButton);

        // Holds the two sound icons stacked at its centre; it is visible only while the video
        // plays.
        overlayContainer = new FrameLayout(context);
        overlayContainer.setBackgroundColor(Color.TRANSPARENT);
        overlayContainer.setVisibility(View.INVISIBLE);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.START;
        topContainer.addView(overlayContainer, params);

        soundOffIcon = new ImageView(context);
        soundOffIcon.setVisibility(INVISIBLE);
        soundOffIcon.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int)(IMAGE_SIZE * pixelScale), (int)(IMAGE_SIZE * pixelScale));
        frameParams.gravity = Gravity.CENTER;
        soundOffIcon.setLayoutParams(frameParams);
        overlayContainer.addView(soundOffIcon);

        // A missing or unreadable asset is logged and leaves the icon without an image; the layout
        // continues either way.
        InputStream inputStream = null;
        try {
            inputStream = this.getContext().getResources().getAssets().open("adgp_vamp_soundoff.png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            soundOffIcon.setImageBitmap(bitmap);
        } catch (Exception exception) {
            Logger.error("UNSPECIFIED", exception);
        }

        soundOnIcon = new ImageView(context);
        soundOnIcon.setVisibility(INVISIBLE);
        soundOnIcon.setBackgroundColor(Color.TRANSPARENT);
        frameParams = new FrameLayout.LayoutParams((int)(IMAGE_SIZE * pixelScale), (int)(IMAGE_SIZE * pixelScale));
        frameParams.gravity = Gravity.CENTER;
        soundOnIcon.setLayoutParams(frameParams);
        overlayContainer.addView(soundOnIcon);

        try {
            inputStream = this.getContext().getResources().getAssets().open("adgp_vamp_soundon.png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            soundOnIcon.setImageBitmap(bitmap);
        } catch (Exception exception) {
            Logger.error("UNSPECIFIED", exception);
        }

        // CountDownView also brings its own layout params, adjusted here before it is added.
        countDown = new CountDownView(context, pixelScale, showSkipText);
        params = (FrameLayout.LayoutParams) countDown.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.END;
        topContainer.addView(countDown);

        // When the link is empty, the link text is replaced by a fixed label and InfoView
        // is told there is no link.
        boolean hasPolicyLink = !OffsetParser.isEmpty(privacyPolicyLink);
        if (!hasPolicyLink) {
            privacyPolicyLink = "Privacy Policy";
        }
        infoView = new InfoView(context, annotationText, privacyPolicyLink, pixelScale, hasPolicyLink);
        params = (FrameLayout.LayoutParams) infoView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        bottomContainer.addView(infoView);
    }

    /**
     * Switches to the end card phase: the countdown and sound icons hide, and the info view and
     * close button show. With isShown false the clickable area and action text are hidden as well.
     */
    @Override public void setEndCardShown(boolean isShown) {
        countDown.setVisibility(INVISIBLE);
        overlayContainer.setVisibility(View.INVISIBLE);

        infoView.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
        if (!isShown) {
            if (clickableArea != null) {
                clickableArea.setVisibility(INVISIBLE);
            }
            if (actionText != null) {
                actionText.setVisibility(INVISIBLE);
            }
        } else {
            // With an install button present, the clickable area is retagged install_button for
            // the end card; showVideo restores clickable_area. Without one, the action text is
            // shown instead.
            if (installButton != null) {
                clickableArea.setTag("install_button");
            } else if (actionText != null) {
                actionText.setVisibility(VISIBLE);
            }
        }
        // show_endcard is sent only when a web panel exists.
        if (webAdView != null) {
            webAdView.setVisibility(View.VISIBLE);
            notifyStatus("show_endcard");
        }
        if (installButton != null) {
            // The install button is made visible here even when setAd left it INVISIBLE because
            // its settings were not enabled.
            installButton.setVisibility(View.VISIBLE);
            if (this.installMode) {
                // Posted rather than called directly, so install_button is notified on a later
                // pass of the handler's Looper, after this method and its visibility changes have
                // finished.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyStatus("install_button");
                    }
                });
            }
        }
    }

    /**
     * Switches back to the video phase: the countdown and sound icons show, the close button
     * hides, and any web panel and action text hide; the install button keeps its current
     * visibility.
     */
    @Override public void showVideo() {
        countDown.setVisibility(VISIBLE);
        overlayContainer.setVisibility(View.VISIBLE);

        infoView.setVisibility(VISIBLE);
        closeButton.setVisibility(INVISIBLE);
        if (installButton != null) {
            clickableArea.setTag("clickable_area");
        }
        if (actionText != null) {
            actionText.setVisibility(INVISIBLE);
        }
        if (webAdView != null) {
            webAdView.setVisibility(View.INVISIBLE);
        }
    }

    public void setInstallMode(boolean isInstallMode) {
        this.installMode = isInstallMode;
    }

    /**
     * Flips the flag, then relabels and restyles the install button to match; it needs an install
     * button from setAd, since installButton is used here without a null check.
     */
    public void toggleInstallMode() {
        this.installMode ^= true;
        this.installButton.setText(this.installMode ? autoLabel : waitLabel);
        this.styleButton(this.installButton, this.installMode);
    }

    /**
     * Returns the view for a control type, or null for any type not listed.
     */
    public View getViewFor(ControlType element) {
        View view = null;
        switch (element) {
            case TOP_CONTAINER:
                view = topContainer;
                break;
            case BOTTOM_CONTAINER:
                view = bottomContainer;
                break;
            case COUNT_DOWN_VIEW:
                view = countDown;
                break;
            case IMARK_BUTTON:
                view = infoView;
                break;
            case SOUND_BUTTON_AREA:
                view = overlayContainer;
                break;
            case CLOSE_BUTTON:
                view = closeButton;
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Stores the install mode, resolves clickUrl into parameters, and rebuilds the web panel and
     * install button from them. It can be called again: an old web panel is destroyed and an old
     * install button removed before new ones are made.
     */
    public void setAd(String clickUrl, boolean isInstallMode, VAMPPlayerAd ad) {
        this.installMode = isInstallMode;
        Context context = this.getContext();
        HashMap<String, String> parameters = UrlHandler.resolveUrl(context, clickUrl);

        UrlHandler.LaunchType destType = UrlHandler.getLaunchType(parameters);
        Logger.debug(parameters.toString());
        if (destType == UrlHandler.LaunchType.WEBVIEW) {
            // The earlier panel is removed from the layout and destroyed before the new one
            // replaces it.
            if (webAdView != null) {
                removeView(webAdView);
                webAdView.destroy();
            }
            // The panel starts hidden until setEndCardShown shows it; a missing url parameter
            // loads the empty string.
            webAdView = new WebPanel(context, new ActionHandler(context));
            webAdView.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            this.addView(webAdView, params);
            String url = parameters.get("url");
            if (url == null) {
                url = "";
            }
            webAdView.loadUrl(url);
        }

        // With VAST settings, the labels are read from getVersion and getTrackingUrl only when the
        // ad has a non-empty click URL; otherwise waitLabel and autoLabel keep whatever a previous
        // call left. Without settings they come from the button_wait and button_auto parameters,
        // and missing ones become empty strings.
        if (ad != null && ad.getAdData() != null && ad.getAdData().getVastSettings() != null) {
            if (!TextUtils.isEmpty(ad.getClickUrl())) {
                VastSettings settings = ad.getAdData().getVastSettings();
                waitLabel = settings.getVersion();
                autoLabel = settings.getTrackingUrl();
            }
        } else {
            String text = parameters.get("button_wait");
            if (text == null) {
                text = "";
            }
            waitLabel = text;

            text = parameters.get("button_auto");
            if (text == null) {
                text = "";
            }
            autoLabel = text;
        }

        if (this.installButton != null) {
            UrlHandler.removeFromParent(this.installButton);
            this.installButton = null;
        }
        // An empty waitLabel means no install button at all. With VAST settings the button is
        // sized from the repeat count; without them it is made only when autoLabel is also
        // non-empty.
        if (!TextUtils.isEmpty(waitLabel)) {
            if (ad != null && ad.getAdData() != null && ad.getAdData().getVastSettings() != null) {
                VastSettings settings = ad.getAdData().getVastSettings();
                float sizeFactor = 2f;
                // Repeat counts 1, 3, 4 and 5 give factors 1.5, 2.5, 3 and 3.5; any other count
                // keeps 2.
                switch (settings.getRepeatCount()){
                    case 1:
                        sizeFactor = 1.5f;
                        break;
                    case 3:
                        sizeFactor = 2.5f;
                        break;
                    case 4:
                        sizeFactor = 3;
                        break;
                    case 5:
                        sizeFactor = 3.5f;
                        break;
                }
                int padding;
                int verticalPadding;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                if (metrics != null) {
                    int maxScreenSize = metrics.heightPixels > metrics.widthPixels? metrics.heightPixels: metrics.widthPixels;
                    // The factor scales with the longer screen side relative to 1920 pixels. For
                    // repeat count 3 on a 1280-pixel side: 2.5 × 1280 / 1920 ≈ 1.667, so padding =
                    // (int)(1.667 × 6 + 5) = 15; the default factor on a 1920-pixel side gives 17.
                    sizeFactor *= (float) maxScreenSize / 1920;
                }
                padding = (int) (sizeFactor * 6 + 5);
                verticalPadding = 5;
                this.installButton = this.createButton(Gravity.BOTTOM | Gravity.END, (this.installMode ? autoLabel : waitLabel), this.bottomContainer, padding, verticalPadding, 120);
                // The button is styled in both cases; when the settings are not enabled it also
                // starts INVISIBLE.
                if (settings.isEnabled()) {
                    this.styleButton(this.installButton, this.installMode);
                } else {
                    this.styleButton(this.installButton, this.installMode);
                    this.installButton.setVisibility(View.INVISIBLE);
                }
                // Any existing action text is hidden while an install button exists.
                registerView(this.installButton, "install_button", true);
                if (this.actionText != null) {
                    this.actionText.setVisibility(View.INVISIBLE);
                }
            } else if (!TextUtils.isEmpty(autoLabel)){
                // Fallback button with a fixed 5-pixel padding, used when there are no VAST
                // settings but both labels are set.
                int padding = 5;
                this.installButton = this.createButton(Gravity.BOTTOM | Gravity.RIGHT, (this.installMode ? autoLabel : waitLabel), this.bottomContainer, padding, padding, 100);
                registerView(this.installButton, "install_button", true);
                if (this.actionText != null) {
                    this.actionText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Replaces the background with a rounded rectangle whose corner radius scales with the shorter
     * screen side over 480 pixels; a side of 200 or less keeps factor 1. A 1080-pixel side gives
     * 2.25 and a radius of about 16.9 pixels. Install mode uses a pale blue fill, a 3-pixel white
     * stroke and black text; otherwise a strong blue fill and white text.
     */
    private void styleButton(TextView button, boolean isInstallMode) {
        UrlHandler.setViewBackground(button, null);

        float factor = 1.0f;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        float min = Math.min(width, height);
        if (min > 200) {
            factor = min / 480;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        if (isInstallMode) {
            drawable.setColor(Color.rgb(194, 209, 234));
            drawable.setStroke(3, Color.WHITE);
            drawable.setCornerRadius(7.5f * factor);
            button.setTextColor(Color.BLACK);
        } else {
            drawable.setColor(Color.rgb(41, 98, 255));
            drawable.setCornerRadius(7.5f * factor);
            button.setTextColor(Color.WHITE);
        }
        UrlHandler.setViewBackground(button, drawable);
    }

    @Override
    public void release() {
        // Only the reference is dropped; the close button stays in the layout.
        if (this.closeButton != null) {
            this.closeButton = null;
        }
        // The panel is destroyed before its reference is dropped, so later canGoBackInWebView and
        // goBackInWebView calls do nothing.
        if (this.webAdView != null) {
            this.webAdView.destroy();
            this.webAdView = null;
        }
    }

    /**
     * Null or empty text removes the action text view; other text creates it once in the
     * bottom-right corner and afterwards only updates its text, so repeated calls reuse one view.
     */
    @Override public void setActionText(String text) {
        if (text == null || text.length() <= 0) {
            if (this.actionText != null) {
                UrlHandler.removeFromParent(this.actionText);
                this.actionText = null;
            }
        } else {
            if (this.actionText == null) {
                this.actionText = this.createButton(Gravity.BOTTOM | Gravity.RIGHT, text, this.bottomContainer, 5, 5, 100);
                registerView(this.actionText, "clickable_text", true);
            }

            this.actionText.setText(text);
        }
    }

    // -------------------------------------------------------------------------
    // inner classes

    // Listener handed to the web panel; ControlBar and MenuClickListener read its context and owner view.
    class ActionHandler implements ControlBar.ActionListener {
        final Context context;
        /**
         * The EndCardView that created this handler, through which ControlBar and
         * MenuClickListener reach notifyStatus and the web panel.
         */
        final EndCardView endCardView = EndCardView.this;

        ActionHandler(Context context) {
            this.context = context;
        }
    }
}
