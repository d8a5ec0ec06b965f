/*
 * Ties rewarded-ad listeners to an Activity's lifecycle through one shared instance, keyed by
 * placement ID. onCreate registers the listener with the inherited dispatcher, then calls the
 * inherited flush only if a re-created Activity's saved Bundle carries this placement's marker.
 * onSaveInstanceState writes that marker, and onDestroy removes the listener.
 */
package jp.obnotia.vamp;

import android.os.Bundle;

/**
 * Activityのライフサイクルに合わせてリワード広告のイベントを配信するためのクラスです。
 * 
 * このクラスのメソッドは、{@link android.app.Activity}の<code>onCreate</code><code>onDestroy</code><code>onSaveInstanceState</code>とそれぞれ対応しています。
 */
public final class VAMPActivityEventDispatcher extends VAMPEventDispatcher {
    /**
     * The placement ID is appended to this prefix, so each placement gets its own Bundle key. Only
     * whether the stored value is non-null is checked.
     */
    private static final String KEY_PREFIX = "jp.obnotia.vamp.VAMPActivityEventDispatcher.PLACEMENT_ID.";
    private static final VAMPActivityEventDispatcher instance = new VAMPActivityEventDispatcher();

    private VAMPActivityEventDispatcher() {}

    /**
     * VAMPActivityEventDispatcherのインスタンスを返します。
     * 
     * @return 共有インスタンス
     */
    public static VAMPActivityEventDispatcher getInstance() {
        return instance;
    }

    /**
     * ActivityのonCreateが呼び出されたときに呼び出します。
     * 
     * @param savedInstanceState Activityが保持するインスタンスの状態
     * @param placementID 広告表示箇所の識別子
     * @param listener リワード広告のイベントを受け取るリスナー
     */
    public void onCreate(final Bundle savedInstanceState, final String placementID,
            final VAMPRewardedAdListener listener) {
        // Registration comes before the checks, so it happens on first launch too, not only on
        // re-creation.
        addListener(placementID, listener);

        // A null Bundle means a fresh start with no saved marker, so there is nothing to flush.
        if (savedInstanceState == null) {
            return;
        }

        if (savedInstanceState.getString(KEY_PREFIX + placementID) == null) {
            return;
        }

        // 再生成されたActivityでこのplacementIDが保存されていた場合のみ配信する
        flush(placementID);
    }

    /**
     * ActivityのonDestroyが呼び出されたときに呼び出します。
     * 
     * @param placementID 広告表示箇所の識別子
     */
    public void onDestroy(final String placementID) {
        // Removes only this placement's registration.
        removeListener(placementID);
    }

    /**
     * ActivityのonSaveInstanceStateが呼び出されたときに呼び出します。
     * 
     * @param outState 保存先のBundle
     * @param placementID 広告表示箇所の識別子
     */
    public void onSaveInstanceState(final Bundle outState, final String placementID) {
        // Writes the marker that onCreate looks up under the same key after re-creation. For
        // placement "abc" the key is the prefix followed by "abc".
        outState.putString(KEY_PREFIX + placementID, placementID);
    }
}
