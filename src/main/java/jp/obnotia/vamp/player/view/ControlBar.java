/*
 * Builds a horizontal bar, one button tall, with a close button, a two-line title panel and a menu
 * button whose icons are drawn in code rather than loaded as images. buildLayout creates every
 * child view once in the constructor; setTitle, setSubtitle and setMenuItems then only change
 * text, visibility and the stored menu labels. A tap on the close button or a chosen menu entry
 * reaches the owning EndCardView through the listener given to setListener, which both paths cast
 * to EndCardView.ActionHandler, so neither has any effect while the listener is null. Menu entries
 * carry their list index as id, and MenuClickListener turns those ids into actions.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

public class ControlBar extends LinearLayout {

    // -------------------------------------------------------------------------
    // public interfaces
    // -------------------------------------------------------------------------

    public interface ActionListener {
    }

    // -------------------------------------------------------------------------
    // private classes

    private class IconDrawable extends GradientDrawable {
        /**
         * -1 matches neither TYPE_CLOSE nor TYPE_MENU, so a drawable that was never configured
         * paints only its gradient background.
         */
        private int iconType = -1;
        private int color;
        private int strokeWidth;
        private int inset;

        /**
         * Must be called before the drawable is drawn; margin becomes the inset that pulls each
         * glyph toward the centre, and strokeWidth is in raw pixels, not scaled by density.
         */
        public void configure(int iconType, int color, int strokeWidth, int margin) {
            this.iconType = iconType;
            this.color = color;
            this.strokeWidth = strokeWidth;
            this.inset = margin;
        }

        /**
         * Paints the GradientDrawable background first, then strokes the glyph on top in the
         * configured colour with round caps and joins.
         */
        @Override public void draw(Canvas canvas) {
            super.draw(canvas);

            // Glyph coordinates come from this drawable's bounds, the button it is drawn behind.
            int width = getBounds().width();
            int height = getBounds().height();

            Path path = null;
            Paint paint = null;
            switch (iconType) {
                case TYPE_CLOSE: {
                    // The cross spans the middle third of the bounds, shrunk by inset on each
                    // side. With a 96-pixel button and inset 2, dx1 = 32 + 2 = 34 and dx2 = 96 -
                    // 34 = 62, giving diagonals from (34,34) to (62,62) and from (62,34) to
                    // (34,62).
                    int dx1 = width / 3 + inset;
                    int dy1 = height / 3 + inset;
                    int dx2 = width - dx1;
                    int dy2 = height - dy1;

                    path = new Path();
                    path.moveTo(dx1, dy1);
                    path.lineTo(dx2, dy2);
                    path.moveTo(dx2, dy1);
                    path.lineTo(dx1, dy2);
                    path.close();
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                } break;
                // Three one-pixel vertical segments on the centre line; with a round cap and a
                // wide stroke each shows as a dot. For a 96-pixel button and inset 2 the dots sit
                // at x 48 and y 34, 48 and 62.
                case TYPE_MENU: {
                    int basex = width / 2;
                    int gapy = height / 3;
                    int startY = gapy + inset;
                    int centerY = height / 2;
                    int endy = height - gapy - inset;

                    path = new Path();
                    path.moveTo(basex, startY);
                    path.lineTo(basex, startY + 1);
                    path.moveTo(basex, centerY);
                    path.lineTo(basex, centerY + 1);
                    path.moveTo(basex, endy);
                    path.lineTo(basex, endy + 1);
                    path.close();
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                } break;
                // An unknown type returns here after the background is painted, so the null path
                // and paint are never reached below.
                default: {
                    return;

                } // no break
            }

            paint.setColor(this.color);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(path, paint);
        }
    }

    // -------------------------------------------------------------------------
    // private fields

    ActionListener listener;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView menuButton;
    /**
     * Side of each square button and the bar's measured height in pixels, set from 48dp in
     * buildLayout.
     */
    private int buttonSize;

    /**
     * Icon types understood by IconDrawable.configure; any other value draws no glyph.
     */
    private static final int TYPE_CLOSE = 0;
    private static final int TYPE_MENU = 1;
    /**
     * Popup menu labels in order; each label's index becomes its menu item id.
     */
    private ArrayList<String> menuItems;

    // -------------------------------------------------------------------------
    // constructors

    public ControlBar(Context context) {
        super(context);

        // The bar starts with no labels, which matches the menu button being GONE after
        // buildLayout.
        menuItems = new ArrayList<String>();

        this.buildLayout(context);
        this.setBackgroundColor(Color.LTGRAY);
    }

    // -------------------------------------------------------------------------
    // public methods

    public void setTitle(String title) {
        // A null or empty title clears the text and collapses the line with GONE, so the subtitle
        // moves up into its place; any other text shows the line.
        int visibility = GONE;

        if ((title != null) && (title.length() > 0)) {
            this.titleText.setText(title);

            visibility = VISIBLE;
        } else {
            this.titleText.setText("");
        }

        this.titleText.setVisibility(visibility);
    }

    /**
     * Same rule as setTitle, applied to the second, smaller line.
     */
    public void setSubtitle(String subtitle) {
        int visibility = GONE;

        if ((subtitle != null) && (subtitle.length() > 0)) {
            this.subtitleText.setText(subtitle);

            visibility = VISIBLE;
        } else {
            this.subtitleText.setText("");
        }

        this.subtitleText.setVisibility(visibility);
    }

    /**
     * Replaces the labels instead of appending. Calling it with no arguments empties the list and
     * hides the menu button; one or more labels show it. The popup is built from the list only
     * when the button is tapped, so a later call takes effect on the next tap.
     */
    public void setMenuItems(String...items) {
        menuItems.clear();
        for (int i = 0; i < items.length; i++) {
            menuItems.add(items[i]);
        }

        int visibility = GONE;

        if (menuItems.size() > 0) {
            visibility = VISIBLE;
        }

        menuButton.setVisibility(visibility);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Lets LinearLayout measure the children first, then overrides the height with buttonSize so
     * the bar stays one button tall whatever the text panel asks for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.setMeasuredDimension(widthMeasureSpec, this.buttonSize);
    }

    /**
     * Drops the listener, the menu button reference and the label list, so the close button stops
     * notifying anyone; setMenuItems must not be called afterwards, since the list and button are
     * gone.
     */
    public void reset() {
        this.listener = null;
        this.menuButton = null;

        if (this.menuItems != null) {
            this.menuItems.clear();
            this.menuItems = null;
        }
    }

    // -------------------------------------------------------------------------
    // private methods

    private void buildLayout(Context context) {
        // Adds children left to right, all centred vertically: the close button, the text panel
        // taking the remaining width, then the menu button.
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        float pixelScale = getResources().getDisplayMetrics().density;

        // Sizes come from display density: at density 2 the margin is 2 pixels and buttonSize is
        // 96.
        int margin = (int) Math.floor(1.0f * pixelScale);
        this.buttonSize = (int) Math.floor(48.0f * pixelScale);

        ViewGroup.LayoutParams layoutParams;
        ImageView button;
        Drawable drawable;
        LinearLayout textPanel;
        LinearLayout.LayoutParams weightParams;

        // One square buttonSize-by-buttonSize layout serves both buttons.
        layoutParams = new FrameLayout.LayoutParams(this.buttonSize, this.buttonSize);

        // Close icon: a white cross with a 4-pixel stroke over a transparent background that turns
        // grey while pressed.
        drawable = this.createButtonBackground(ControlBar.TYPE_CLOSE, Color.WHITE, 2 * 2, margin, Color.TRANSPARENT, Color.GRAY);
        button = this.createIconView(margin, layoutParams, drawable);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tap to the owning EndCardView as the "close_button" status; the cast
                // requires the listener to be an EndCardView.ActionHandler.
                if (listener != null) {
                    EndCardView.ActionHandler handler = (EndCardView.ActionHandler)listener;
                    handler.endCardView.notifyStatus("close_button");
                }
            }
        });
        this.addView(button);

        // Zero width with weight 1 gives the text panel whatever width the two buttons leave.
        weightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        weightParams.weight = 1.0f;
        textPanel = new LinearLayout(context);
        textPanel.setOrientation(LinearLayout.VERTICAL);
        this.addView(textPanel, weightParams);

        // Both text lines are single-line, cut with an ellipsis at the end, and start GONE until
        // setTitle or setSubtitle gives them text.
        this.titleText = new TextView(context);
        this.titleText.setTextColor(Color.WHITE);
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        this.titleText.setSingleLine();
        this.titleText.setEllipsize(TruncateAt.END);
        this.titleText.setVisibility(View.GONE);
        textPanel.addView(this.titleText);

        this.subtitleText = new TextView(context);
        this.subtitleText.setTextColor(Color.WHITE);
        this.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        this.subtitleText.setSingleLine();
        this.subtitleText.setEllipsize(TruncateAt.END);
        this.subtitleText.setVisibility(View.GONE);
        textPanel.addView(this.subtitleText);

        // Menu icon: three white dots drawn with a 10-pixel stroke; the button stays GONE until
        // setMenuItems receives at least one label.
        drawable = this.createButtonBackground(ControlBar.TYPE_MENU, Color.WHITE, 5 * 2, margin, Color.TRANSPARENT, Color.GRAY);
        button = this.createIconView(margin, layoutParams, drawable);
        button.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlBar.this.showMenu(v);
            }
        });
        this.addView(button);
        // Kept so setMenuItems can switch its visibility.
        this.menuButton = button;
    }

    /**
     * Builds two IconDrawables with the same glyph that differ only in background colour, and
     * wraps them in a state list.
     */
    private StateListDrawable createButtonBackground(int iconType, int iconColor, int strokeWidth, int margin, int normalColor, int pressedColor) {
        IconDrawable pressed = new IconDrawable();
        pressed.setColor(pressedColor);
        pressed.configure(iconType, iconColor, strokeWidth, margin);
        IconDrawable normal = new IconDrawable();
        normal.setColor(normalColor);
        normal.configure(iconType, iconColor, strokeWidth, margin);

        StateListDrawable drawable = new StateListDrawable();
        // Pressed is added first because a StateListDrawable uses the first entry whose states
        // match, and a pressed button is also enabled.
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        drawable.addState(new int[] { android.R.attr.state_enabled }, normal);

        return drawable;
    }

    /**
     * The returned view has no image of its own; its icon is entirely the background drawable,
     * which fills the whole view regardless of padding.
     */
    private ImageView createIconView(int padding, ViewGroup.LayoutParams layoutParams, Drawable drawable) {
        ImageView iconView = new ImageView(this.getContext());
        iconView.setAlpha(1.0f);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        iconView.setPadding(padding, padding, padding, padding);
        iconView.setLayoutParams(layoutParams);
        iconView.setBackground(drawable);

        return iconView;
    }

    /**
     * Builds a new popup anchored at the tapped view on every tap, so it always lists the current
     * labels; item ids 0, 1, 2 and so on are the label indices that MenuClickListener switches on.
     */
    private void showMenu(View view) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        Menu m = menu.getMenu();
        for (int i = 0; i < menuItems.size(); i++) {
            m.add(Menu.NONE, i, Menu.NONE, menuItems.get(i));
        }
        menu.setOnMenuItemClickListener(new MenuClickListener(this));
        menu.show();
    }
}
