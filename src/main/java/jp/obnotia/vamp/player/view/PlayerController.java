/*
 * Abstract overlay drawn over the video that turns taps into status strings for one
 * ControllerListener. The constructor calls setupViews before the subclass's own constructor body
 * and field initializers run, so subclasses must build their views from the passed arguments, not
 * from their own fields. Subclasses attach tappable views through registerView and may add
 * dp-sized text buttons with createButton. A tap flows through notifyStatus to the listener, and
 * is dropped when none is set.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 動画の上に重ねる操作用のビューです。タップされたビューの状態名をリスナーに通知します。
 * ビューの構築はサブクラスの setupViews で行います。
 */
public abstract class PlayerController extends FrameLayout {

    /**
     * 操作を受け取るリスナー
     */
    public interface ControllerListener {
        /**
         * @param status タップされたビューの状態名
         */
        void notifyStatus(String status);
    }

    /**
     * Package-visible, so subclasses and other classes in this package can set and read these
     * views; nothing in this class touches them.
     */
    InfoView infoView;
    CountDownView countDown;
    ImageView playIcon;
    ImageView pauseIcon;
    ImageView soundOnIcon;
    ImageView soundOffIcon;

    /**
     * Null until setControllerListener is called; until then notifyStatus does nothing.
     */
    private ControllerListener controllerListener;

    public PlayerController(Context context, boolean showSkipText, String privacyPolicyLink, String annotationText) {
        super(context);
        setupViews(context, showSkipText, privacyPolicyLink, annotationText);
    }

    protected abstract void setupViews(Context context, boolean showSkipText, String privacyPolicyLink, String annotationText);

    /**
     * 動画の終了後の表示に切り替える
     */
    public abstract void setEndCardShown(boolean isShown);

    /**
     * 動画の再生中の表示に切り替える
     */
    public abstract void showVideo();

    public abstract void setActionText(String text);

    public void setControllerListener(ControllerListener listener) {
        this.controllerListener = listener;
    }

    /**
     * タップされたら状態名を通知するビューを登録する。
     * @param view 対象のビュー
     * @param status 状態名
     * @param tagged true の場合は状態名をタグに設定し、タップの時点のタグを通知する
     */
    protected void registerView(final View view, final String status, final boolean tagged) {
        // With tagged, the tag set here is only a starting value, because the click handler reads
        // the tag at tap time. For example, registerView(v, "a", true) followed later by
        // v.setTag("b") reports "b".
        if (tagged) {
            view.setTag(status);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf turns a tag cleared to null into the text "null" instead of
                // throwing.
                notifyStatus(tagged ? String.valueOf(v.getTag()) : status);
            }
        });
    }

    public void notifyStatus(String status) {
        if (controllerListener != null) {
            controllerListener.notifyStatus(status);
        }
    }

    /**
     * 文字のボタンを作って parent に追加する。
     * @param gravity parent の中の位置
     * @param text 文字
     * @param parent 追加先
     * @param horizontalPadding 左右の余白(dp)
     * @param verticalPadding 上下の余白(dp)
     * @param minWidth 最小の幅(dp)
     * @return 作ったボタン
     */
    protected TextView createButton(int gravity, String text, FrameLayout parent,
            int horizontalPadding, int verticalPadding, int minWidth) {
        // dp values are multiplied by the screen density and truncated, so with density 2.75 a 10
        // dp padding becomes 27 px.
        float density = getResources().getDisplayMetrics().density;
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding((int) (horizontalPadding * density), (int) (verticalPadding * density),
                (int) (horizontalPadding * density), (int) (verticalPadding * density));
        button.setMinWidth((int) (minWidth * density));
        // The inherited LayoutParams is FrameLayout's, whose gravity field places the button
        // inside parent.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        parent.addView(button, params);
        return button;
    }

    /**
     * @param offset スキップ・オフセット
     */
    public void setOffset(String offset) {
    }

    /**
     * 再生中の表示に戻す
     */
    public void reset() {
        // reset does nothing beyond showVideo here, so a subclass's showVideo decides what reset
        // restores.
        showVideo();
    }

    public void release() {
    }
}
