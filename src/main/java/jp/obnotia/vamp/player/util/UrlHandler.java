/*
 * Decides how an ad URL should be opened, and launches it. resolveUrl rewrites store web pages to
 * app schemes with rewriteUrl and classifies the result with classifyUrl into a map with the keys
 * type, url, button_wait and button_auto. If that fails, it retries with the web form of a store
 * URL and finally falls back to a default INTENT map. openUrl and launchUrl ask the PackageManager
 * whether an Activity can handle a URL and start it through startActivitySafely, and intent: URIs
 * go through launchIntentUri. The class also holds view helpers for backgrounds, detaching views
 * and recycling views.
 */
package jp.obnotia.vamp.player.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obnotia.vamp.core.util.OffsetParser;

/**
 * URLのresolve/バリデーション/起動を一か所に集約するためのクラス
 */
@SuppressWarnings("deprecation")
public class UrlHandler {

    /**
     * Stored by name() under the "type" key of the resolved map, and read back by getLaunchType.
     */
    public enum LaunchType {
        INTENT,
        WEBVIEW
    }

    /**
     * The result is never null. The rewritten URL is classified first. If that yields null, a
     * store URL is turned into its https web page and classified again. Otherwise a default INTENT
     * map holding the untouched url with empty button labels is returned.
     */
    public static HashMap<String, String> resolveUrl(final Context context, final String url) {
        HashMap<String, String> resolved = null;

        if (!OffsetParser.isEmpty(url)) {

            final String rewrittenUrl = rewriteUrl(url);
            resolved = classifyUrl(context, rewrittenUrl);

            if (resolved == null) {
                String webUrl = url;

                if (!OffsetParser.isEmpty(url)) {
                    int begin;
                    if (url.indexOf("market://details?") != -1) {
                        begin = url.indexOf("market://details?") + "market://details?".length();
                        final String suffix = url.substring(begin);
                        webUrl = "https://play.google.com/store/apps/details?" + suffix;
                    }
                    else if (url.indexOf("line://shop/detail/") != -1) {
                        begin = url.indexOf("line://shop/detail/") + "line://shop/detail/".length();
                        final String suffix = url.substring(begin);
                        webUrl = "https://store.line.me/stickershop/product/" + suffix;
                    }
                    else if (url.indexOf("line://shop/theme/detail?") != -1) {
                        final Uri uri = Uri.parse(url);
                        webUrl = "https://store.line.me/themeshop/product/" +
                                uri.getQueryParameter("id");
                    }
                }
                // Reclassifies only when a different URL was produced, because classifying the
                // same string again would give null again.
                if (!webUrl.equals(rewrittenUrl)) {
                    // 再解析
                    resolved = classifyUrl(context, webUrl);
                }
            }
        }

        // Reached for a null or empty url, or when both classifications fail. The caller then gets
        // INTENT with the original url and empty labels.
        if (resolved == null) {
            resolved = new HashMap<String, String>();
            resolved.put("type", LaunchType.INTENT.name());
            resolved.put("url", url);
            resolved.put("button_wait", "");
            resolved.put("button_auto", "");
        }

        return resolved;
    }

    /**
     * 非推奨なsetBackgroundDrawableをSDK/バージョンによって出し分ける
     * @param v  setBg したいView
     * @param drawable 背景にしたいDrawable
     */
    public static void setViewBackground(final View v, final Drawable drawable) {
        // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
        // deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        } else {
            // deprecated in API-16
            v.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Turns store web pages into app-scheme URLs and strips an http(s) prefix that wraps another
     * scheme. Any other input, including null or empty, is returned unchanged.
     */
    private static String rewriteUrl(final String _url) {
        String outUrl = _url;
        if (!OffsetParser.isEmpty(_url)) {
            int index = _url.indexOf("//play.google.com/store/apps/details?");
            if (index != -1) {
                // ex: https://play.google.com/store/apps/details?id=<package>
                final Uri uri = Uri.parse(_url);
                outUrl = "market://details?" + uri.getEncodedQuery();
            } else if ((index = _url.indexOf("//store.line.me/stickershop/product/")) != -1) {
                // ex: https://store.line.me/stickershop/product/_CAMEL_/en
                final int begin = index + "//store.line.me/stickershop/product/".length();
                final String suffix = _url.substring(begin);
                // Only the first path segment after the prefix is the id. For example,
                // ".../product/123/en" gives "123", and with no slash the whole suffix is used.
                final String id = suffix.split("/", 2)[0];
                outUrl = "line://shop/detail/" + id;
            } else if ((index = _url.indexOf("//store.line.me/themeshop/product/")) != -1) {
                // ex: https://store.line.me/themeshop/product/_CAMEL_/en
                final int begin = index + "//store.line.me/themeshop/product/".length();
                final String suffix = _url.substring(begin);
                final String id = suffix.split("/", 2)[0];
                outUrl = "line://shop/theme/detail?id=" + id;
            } else {
                Pattern schemePattern = Pattern.compile("(https://|http://)\\w+://.*");
                Matcher matcher = schemePattern.matcher(_url);
                if(matcher.find()) {
                    String scheme = matcher.group(1);
                    outUrl = _url.replace(scheme, "");
                }
            }
        }
        return outUrl;
    }

    /**
     * Matches by enum name. A missing, null or unknown "type" falls back to INTENT. The map itself
     * must not be null.
     */
    public static LaunchType getLaunchType(final HashMap<String, String> map) {
        final String name = map.get("type");
        for (int i = 0; i < LaunchType.values().length; ++i) {
            if (LaunchType.values()[i].name().equals(name)) {
                return LaunchType.values()[i];
            }
        }
        return LaunchType.INTENT;
    }

    /**
     * Detaches v only when its parent is a ViewGroup. A null or unattached view is ignored.
     */
    public static void removeFromParent(final View v) {
        if (v == null){
            return;
        }
        if (v.getParent() != null && (v.getParent() instanceof ViewGroup)) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /**
     * Works depth-first. Nested groups are cleared first, and an ImageView holding a
     * BitmapDrawable has its bitmap recycled and its drawable cleared. Every child then loses its
     * background and click listeners, and finally all children are removed. A recycled bitmap can
     * no longer be drawn by any view that shares it.
     */
    public static void recycleViews(final ViewGroup vg) {
        // The count is read once. This holds because the loop removes nothing until removeAllViews
        // at the end.
        final int count = vg.getChildCount();
        for (int i = 0; i < count; ++i) {
            final View v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
                recycleViews((ViewGroup) v);
            } else if (v instanceof ImageView) {
                ImageView iv = (ImageView)v;
                Drawable drawable = iv.getDrawable();
                if(drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                    if(bitmap != null) bitmap.recycle();
                }
                iv.setImageDrawable(null);
            }
            setViewBackground(v, null);
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
        }
        vg.removeAllViews();
    }

    private static boolean launchIntentUri(final Context context, final Uri uri, final boolean doLaunch) {
        try {
            String action = Intent.ACTION_VIEW;
            String scheme = "";
            String packagename = "";
            String category = "";
            // getEncodedFragment returns null when the URI has no fragment. The exception this
            // causes lands in the catch below, so the method returns false.
            final String[] items = uri.getEncodedFragment().split(";");
            for (int i = 0; i < items.length; ++i) {
                // Items without "=" are skipped, and anything after a second "=" is dropped. For
                // example, "package=com.example.app" gives the key "package" and the value
                // "com.example.app".
                final String[] kv = items[i].split("=");
                if (kv.length >= 2) {
                    switch(kv[0]) {
                        case "scheme" :
                            scheme = kv[1];
                            break;
                        case "action" :
                            action = kv[1];
                            break;
                        case "package" :
                            packagename = kv[1];
                            break;
                        case "category" :
                            category = kv[1];
                            break;
                    }
                }
            }
            String url = "";
            switch (scheme) {
                case "line" :
                    url = scheme + ":" + uri.getEncodedSchemeSpecificPart();
                    break;
            }

            if (url != null && url.length() > 0) {
                final Intent outIntent = new Intent(action, Uri.parse(url));
                // With BROWSABLE added, only activities that accept browsable intents resolve.
                outIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                if (category != null && category.length() > 0) {
                    outIntent.addCategory(category);
                }
                if (outIntent.resolveActivity(context.getPackageManager()) != null) {
                    if (doLaunch) {
                        UrlHandler.startActivitySafely(context, outIntent);
                    }
                    return true;
                } else if (packagename != null && packagename.length() > 0) {
                    url = "market://details?id=" + packagename;
                    final Intent marketIntent = new Intent(action, Uri.parse(url));
                    marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                        if (doLaunch) {
                            UrlHandler.startActivitySafely(context, marketIntent);
                        }
                        return true;
                    }
                }
            }

        } catch (final Throwable e) {
            // 起動できない場合は false を返す
        }
        return false;
    }

    /**
     * intent: URLs are handed to launchIntentUri, which starts the target on success. Any other
     * scheme is checked as an ACTION_VIEW intent: if it resolves, the intent is started when
     * doLaunch is set and true is returned. If it does not resolve, the error is logged and false
     * is returned. Exceptions are logged and also give false.
     */
    private static boolean launchUrl(final Context context, final String url, final boolean doLaunch) {
        boolean ret = false;
        try {
            final Uri uri = Uri.parse(url);
            final String scheme = uri.getScheme();

            if ("intent".equals(scheme)) {
                ret = launchIntentUri(context, uri, true);
            } else {
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    if (doLaunch) {
                        UrlHandler.startActivitySafely(context, intent);
                    }
                    ret = true;
                } else {
                    jp.obnotia.vamp.core.logging.Logger.error("Can't launch this URL: " + uri.toString());
                }
            }
        } catch (final Throwable e) {
            jp.obnotia.vamp.core.logging.Logger.error(e.getMessage());
        }
        return ret;
    }

    /**
     * Returns null for a null or empty url, or for a scheme it cannot handle. android-app, market
     * and line become INTENT with localized button labels, but only if launchUrl finds a handler.
     * http, https and file always become WEBVIEW with empty labels. An app scheme with no handler
     * falls through and yields null.
     */
    private static HashMap<String, String> classifyUrl(final Context context, final String url) {
        HashMap<String, String> map = null;

        if (!OffsetParser.isEmpty(url)) {
            final Uri uri = Uri.parse(url);
            map = new HashMap<String, String>();

            // googleplayの詳細ページ等、アプリ起動できそうならINTENTにする
            final String scheme = uri.getScheme();
            // Passing doLaunch false only probes whether the URL resolves; nothing is started
            // here.
            if ("android-app".equals(scheme) && launchUrl(context, url, false)) {
                map.put("type", LaunchType.INTENT.name());
                map.put("url", url);
                putButtonLabels(map);
            } else if ("market".equals(scheme) && launchUrl(context, url, false)) {
                map.put("type", LaunchType.INTENT.name());
                map.put("url", url);
                putButtonLabels(map);
            } else if ("line".equals(scheme) && launchUrl(context, url, false)) {
                map.put("type", LaunchType.INTENT.name());
                map.put("url", url);
                putButtonLabels(map);
            } else if ("http".equals(scheme) || "https".equals(scheme)
                    || "file".equals(scheme)) {
                map.put("type", LaunchType.WEBVIEW.name());
                map.put("url", url);
                map.put("button_wait", "");
                map.put("button_auto", "");
            } else {
                map = null;
            }
        }
        return map;
    }

    /**
     * Uses "GET" unless the default locale equals Locale.JAPANESE ("ja") or Locale.JAPAN ("ja_JP")
     * exactly. For example, Japanese with a US region keeps "GET".
     */
    private static void putButtonLabels(final HashMap<String, String> map) {
        String waitLabel = "GET";
        String autoLabel = "GET";

        final Locale locale = Locale.getDefault();

        if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
            waitLabel = "入手";
            autoLabel = "広告の後に移動します";
        }

        map.put("button_wait", waitLabel);
        map.put("button_auto", autoLabel);

    }

    /**
     * With doLaunch set, the raw URL is classified first, and a WEBVIEW result returns false so
     * the caller can load it in its own web view. Without doLaunch, classification is skipped, and
     * the URL still goes to launchUrl with launching on. A null or empty URL is logged and gives
     * false.
     */
    public static boolean openUrl(final Context context, final String _url, final boolean doLaunch) {

        if (!OffsetParser.isEmpty(_url)) {
            if (doLaunch) {
                final HashMap<String, String> resolved = UrlHandler.classifyUrl(
                        context, _url);
                if (resolved != null
                        && LaunchType.WEBVIEW.equals(UrlHandler
                        .getLaunchType(resolved))) {
                    // WebViewで開くURLはここでは起動しない
                    return false;
                }
            }
            return launchUrl(context, rewriteUrl(_url), true);
        } else {
            jp.obnotia.vamp.core.logging.Logger.error("Given URL is null or empty");
            return false;
        }
    }

    /**
     * Logs a fixed debug line, ignores a null intent and starts the activity. Exceptions from
     * startActivity are not caught here; the callers in this class catch them.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
