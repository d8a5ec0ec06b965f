/*
 * Shows a ControlBar header above a WebView that fills the rest of a vertical layout. Each link
 * the page navigates to is first offered to UrlHandler.openUrl. A URL it launches outside the app
 * is kept out of the WebView, while http, https and file links load in place. The header shows the
 * current URL as its subtitle and the page title once it is received. destroy tears down the
 * WebView, resets the header and detaches the panel, and afterwards the WebView methods check for
 * a null WebView.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import jp.obnotia.vamp.player.util.MenuLabels;
import jp.obnotia.vamp.player.util.UrlHandler;

/**
 * Webブラウザ感のための画面
 */
public class WebPanel extends LinearLayout {

    /**
     * Set to null by destroy.
     */
    private ControlBar header;
    /**
     * Set to null by destroy. canGoBack, getUrl, goBack and reload all check it.
     */
    private WebView webView;

    private void initLayout(final Context context, final ControlBar.ActionListener listener) {
        // 背景白でメインの同サイズのコンテナ
        this.setOrientation(LinearLayout.VERTICAL);
        // An empty listener consumes taps so they don't reach the views behind the panel.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // 背面のタップをブロック
            }
        });

        // 最上段の表示
        header = new ControlBar(context);
        header.setMenuItems(MenuLabels.labels);
        header.setListener(listener);
        this.addView(header,
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT)
        );

        webView = new WebView(context);

        // レンダリング用一通りの設定
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setFocusable(true);
        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                // The title is cleared until onReceivedTitle supplies the new one.
                header.setTitle("");
                final String url = request.getUrl().toString();
                header.setSubtitle(url);
                // Returning true stops the WebView from loading the link. openUrl returns false
                // for http, https and file links, so those fall through and load in place.
                if (UrlHandler.openUrl(context, request.getUrl().toString(), true)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                header.setTitle("");
                header.setSubtitle(url);
                if (UrlHandler.openUrl(context, url, true)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(final WebView view, final String title) {
                super.onReceivedTitle(view, title);
                // Replaces the title cleared in shouldOverrideUrlLoading or loadUrl.
                header.setTitle(title);
            }

        });
        this.addView(webView, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    /**
     * The header shows the target URL before loading starts. The URL is loaded only while the
     * WebView exists.
     */
    public void loadUrl(final String url) {
        header.setTitle("");
        header.setSubtitle(url);
        if (this.webView != null) {
            this.webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return this.webView != null && this.webView.canGoBack();
    }

    /**
     * initLayout builds the header and the WebView before the background is set, and passes
     * listener on to the header.
     */
    public WebPanel(final Context context, final ControlBar.ActionListener listener) {
        super(context);
        initLayout(context, listener);
        this.setBackgroundColor(Color.WHITE);
    }

    /**
     * Loading is stopped before destroy. The fields are nulled so the null checks in later calls
     * skip them, and then the panel is detached from its parent.
     */
    public void destroy() {
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.destroy();
            this.webView = null;
        }
        if (this.header != null) {
            this.header.reset();
            this.header = null;
        }
        UrlHandler.removeFromParent(this);
    }

    /**
     * Returns "" once the WebView is destroyed. WebView.getUrl itself may return null before any
     * page has loaded.
     */
    public String getUrl() {
        if (this.webView != null) {
            return this.webView.getUrl();
        }
        return "";
    }

    public void goBack() {
        if (this.webView != null) {
            this.webView.goBack();
        }
    }

    public void reload() {
        if (this.webView != null) {
            this.webView.reload();
        }
    }

}
