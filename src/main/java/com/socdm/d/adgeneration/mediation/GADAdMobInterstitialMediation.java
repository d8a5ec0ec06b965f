/*
 * Loads and shows an AdMob interstitial for the Ad Generation mediation layer using only
 * reflection, so no Google Mobile Ads or adapter class is linked at compile time. loadProcess
 * chooses one of two paths: when the extra adapter reports support, it uses the newer static
 * InterstitialAd load with a load callback; otherwise it builds a legacy InterstitialAd and
 * attaches an AdListener. SDK events arrive through dynamic proxies whose handlers update the
 * shared adLoading, adLoaded and adObject state and forward events to the inherited listener.
 * startProcess shows the ad only after a load callback has set adLoaded, so loadProcess must run
 * first.
 */
package com.socdm.d.adgeneration.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.socdm.d.adgeneration.ADGSettings;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GADAdMobInterstitialMediation extends ADGNativeInterfaceChild {
    /**
     * Class names here are resolved at run time with Class.forName, so a missing jar becomes a
     * logged warning and a false return instead of a linkage error.
     */
    private String interstitialAdClassName = "com.google.android.gms.ads.interstitial.InterstitialAd";
    private String legacyInterstitialAdClassName = "com.google.android.gms.ads.InterstitialAd";
    private String interstitialAdLoadCallbackName = "com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback";
    private String fullScreenContentCallbackName = "com.google.android.gms.ads.FullScreenContentCallback";
    private String adListenerName = "com.google.android.gms.ads.AdListener";
    private String adRequestName = "com.google.android.gms.ads.AdRequest";
    private String mobileAdsName = "com.google.android.gms.ads.MobileAds";
    private String adgAdName = "com.socdm.d.adgeneration.extra.gad.Ad";
    private String adgAdCallbackName = "com.socdm.d.adgeneration.extra.gad.AdCallback";
    private String adgFullScreenContentCallbackName = "com.socdm.d.adgeneration.extra.gad.AdFullScreenContentCallback";
    private String adgAdListenerName = "com.socdm.d.adgeneration.extra.gad.AdListener";
    /**
     * Set by loadRequestConfigurationClass. It is later used to read the child-directed constants
     * and as the parameter type of setRequestConfiguration.
     */
    private Class requestConfigurationClass;
    private String requestConfigurationName = "com.google.android.gms.ads.RequestConfiguration";
    /**
     * Stays null until loadProcess has resolved all SDK classes. It is true only when both
     * RequestConfiguration and its Builder resolve, and it decides where the child-directed tag is
     * applied.
     */
    private Boolean requestConfigurationFound;
    // テストモードで使用する広告ユニットID
    private String testAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    /**
     * Names of static int constants on RequestConfiguration, read reflectively for the ENABLED and
     * DISABLED child-directed states.
     */
    private String childDirectedTrueFieldName = "TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE";
    private String childDirectedFalseFieldName ="TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE";

    /**
     * Set to true only by the two onAdLoaded handlers and never set back to false in this class.
     * Once it is true, every later loadProcess call returns early.
     */
    private Boolean adLoaded = false;
    /**
     * True from just before the request is built until a load callback or a caught exception
     * clears it. This keeps a second loadProcess call from issuing a duplicate request.
     */
    private Boolean adLoading = false;
    /**
     * Decided at the start of loadProcess. It selects the load path there and the show(Activity)
     * or show() call in startProcess.
     */
    private Boolean extraAdapterSupported = false;

    // object is InterstitialAd class
    private Object adObject;

    public GADAdMobInterstitialMediation() {
        super();
        isOriginInterstitial = true;
    }

    /*
     * RequestConfigurationクラスとそのBuilderが存在するか確認し、
     * 存在すればクラスを保持する
     */
    private boolean loadRequestConfigurationClass() {
        // If RequestConfiguration resolves but its Builder does not, requestConfigurationClass
        // stays assigned while the method returns false. The AdRequest.Builder fallback is then
        // used.
        boolean result;
        try {
            this.requestConfigurationClass = Class.forName(
                    this.requestConfigurationName);
            String builderClassName = this.requestConfigurationName + "$Builder";
            // Resolving the nested Builder as well makes the result true only when both classes
            // are present.
            Class builderClass = Class.forName(builderClassName);
            result = true;
        } catch (ClassNotFoundException e) {
            LogUtils.d("not found: " + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Calls the adapter's getSupportExtraPackage reflectively. Any reflection failure leaves check
     * false, so an adapter without that method falls back to the legacy path.
     */
    private boolean isExtraPackageSupported(Class adgAdClass) {
        boolean check = false;
        try {
            Method method = adgAdClass.getMethod("getSupportExtraPackage");
            check = (Boolean) method.invoke(adgAdClass);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtils.e("Please update Adapter for Ad Generation " +
                    "AdMob Adapter ADG-GoogleAds-Extra.jar");
        }

        return check;
    }

    /**
     * Wraps a proxy of the adapter's full-screen callback interface, lets the adapter's factory
     * turn it into the SDK's FullScreenContentCallback, and installs that on adObject.
     * startProcess calls this just before show so that dismissal events reach the listener.
     */
    private boolean setFullScreenCallback() {
        try {
            Class adgFullScreenCallbackClass = Class.forName(
                    this.adgFullScreenContentCallbackName);
            Class fullScreenCallbackClass = Class.forName(
                    this.fullScreenContentCallbackName);
            Class interstitialClass = Class.forName(this.interstitialAdClassName);
            Class adgAdClass = Class.forName(this.adgAdName);
            Object proxyInstance = createProxyInstance(adgFullScreenCallbackClass,
                    new FullScreenCallbackHandler());

            Method method = adgAdClass.getMethod("createFullScreenContentCallback",
                    adgFullScreenCallbackClass);
            Method setCallbackMethod = interstitialClass.getMethod("setFullScreenContentCallback",
                    fullScreenCallbackClass);
            // The null receiver means createFullScreenContentCallback is called as a static
            // method.
            Object fullScreenContentCallback = method.invoke(null, proxyInstance);

            setCallbackMethod.invoke(adObject, fullScreenContentCallback);
        }  catch (NoSuchMethodException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
        }
        LogUtils.d("setFullScreenCallback.");
        return true;
    }

    /**
     * The proxy is defined in the interface's own class loader. Each interface method call is
     * routed to handler.invoke, whose null return is what a void callback expects.
     */
    private Object createProxyInstance(Class ifClass, InvocationHandler handler) {
        return Proxy.newProxyInstance(ifClass.getClassLoader(),
                new Class[]{ ifClass },
                handler);
    }

    /**
     * Both a dismissal and a failure to show report onCloseInterstitial, so the caller sees the
     * interstitial as closed either way. Showed and impression events are only logged.
     */
    private class FullScreenCallbackHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));

            switch (methodName) {
                case "onAdShowedFullScreenContent":
                    break;
                case "onAdFailedToShowFullScreenContent":
                    // When two arguments are passed, the second is logged as the error text.
                    if (args != null && (args.length == 2)) {
                        LogUtils.d((String) args[1]);
                    }
                    GADAdMobInterstitialMediation.this.listener.onCloseInterstitial();
                    break;
                case "onAdDismissedFullScreenContent":
                    GADAdMobInterstitialMediation.this.listener.onCloseInterstitial();
                    break;
                case "onAdImpression":
                    break;
                default:
                    break;
            }

            return null;
        }
    }

    /**
     * Handles load events on the extra-adapter path. There adObject does not exist until
     * onAdLoaded delivers it as the single argument.
     */
    private class CallbackInvocationHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));

            switch(methodName) {
                case "onAdFailedToLoad":
                    if (args != null && (args.length == 2)) {
                        LogUtils.d((String) args[1]);
                    }
                    // Clearing adLoading lets a later loadProcess call issue a new request after a
                    // failure.
                    adLoading = false;
                    GADAdMobInterstitialMediation.this.
                            listener.onFailedToReceiveAd();
                    break;
                case "onAdClosed":
                    GADAdMobInterstitialMediation.this.
                            listener.onCloseInterstitial();
                    break;
                case "onAdLoaded":
                    if (args != null && args.length == 1) {
                        // Storing the loaded ad here is what gives startProcess a non-null
                        // adObject on this path. Without it, the ad could never be shown.
                        GADAdMobInterstitialMediation.this.adObject = args[0];
                    }
                    adLoaded = true;
                    adLoading = false;
                    GADAdMobInterstitialMediation.this.listener.onReceiveAd();
                    break;
                case "onAdOpened":
                    GADAdMobInterstitialMediation.this.listener.onShowInterstitial();
                    break;
                default:
                    break;
            }

            return null;
        }
    }

    /**
     * Handles events on the legacy path. adObject was already created in loadProcess, so
     * onAdLoaded only updates the flags. onAdLeftApplication is reported as a click.
     */
    private class AdMobListenerHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            /* AdMobのコールバック処理 */
            String methodName = method.getName();

            LogUtils.d(String.format("%s called.", methodName));

            switch (methodName) {
                case "onAdClosed":
                    // 広告を閉じた時の対応
                    GADAdMobInterstitialMediation.this.listener.onCloseInterstitial();
                    break;
                case "onAdFailedToLoad":
                    // 広告ロード失敗時の対応
                    if (args != null && (args.length == 2)) {
                        LogUtils.d((String) args[1]);
                    }
                    adLoading = false;
                    GADAdMobInterstitialMediation.this.
                            listener.onFailedToReceiveAd();
                    break;
                case "onAdLoaded":
                    // 広告ロード成功時の対応
                    adLoaded = true;
                    adLoading = false;
                    GADAdMobInterstitialMediation.this.listener.onReceiveAd();
                    break;
                case "onAdOpened":
                    // 広告表示時の対応
                    GADAdMobInterstitialMediation.this.listener.onShowInterstitial();
                    break;
                case "onAdLeftApplication":
                    // アプリ外遷移 onAdClicked
                    GADAdMobInterstitialMediation.this.listener.onClickAd();
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    @Override
    public boolean checkOSVersion() {
        // support android 2.3 or later
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Nothing to release; adObject and the flags are left as they are.
     */
    @Override
    public void finishProcess() {
    }

    /**
     * Returns true when a request was issued or one is already pending or loaded. It returns false
     * for missing classes, for a non-Activity context on the extra path, or for any reflective
     * failure. The load result arrives later through a proxy handler.
     */
    @Override
    public boolean loadProcess() {
        // ADG-GoogleAds-Extra.jar アダプタが存在すれば拡張パッケージが使われる
        try {
            // A lookup failure here only turns off the extra path. The same adgAdName lookup below
            // then fails too, so loadProcess returns false.
            Class adgAdClass = Class.forName(adgAdName);
            extraAdapterSupported = isExtraPackageSupported(adgAdClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            extraAdapterSupported = false;
            LogUtils.w("not found adg admob extra classes.");
        }

        // context 型判定
        if (extraAdapterSupported && !(ct instanceof Activity)) {
            // The extra path later casts ct to Activity for show(Activity), so any other context
            // is rejected before anything is loaded.
            LogUtils.w("Activity is required. this.ct is not.");
            return false;
        }

        Class adgAdClass;
        Class adgCallbackClass;
        try {
            adgAdClass = Class.forName(adgAdName);
            // The extra adapter uses AdCallback and the newer InterstitialAd and
            // InterstitialAdLoadCallback classes. The legacy path uses AdListener and the older
            // InterstitialAd. The pairings chosen here must match those made below for
            // interstitialClass and adListenerClass.
            adgCallbackClass = (extraAdapterSupported
                    ? Class.forName(adgAdCallbackName)
                    : Class.forName(adgAdListenerName));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtils.w("not found adg admob extra classes.");
            return false;
        }

        Class mobileAdsClass;
        Class adRequestClass;
        Class adRequestBuilderClass;
        Class interstitialClass;
        Class adListenerClass;
        try {
            // Every SDK class is resolved before any SDK method is called, so a missing class
            // aborts with no side effects.
            mobileAdsClass = Class.forName(mobileAdsName);
            adRequestClass = Class.forName(adRequestName);
            adRequestBuilderClass = Class.forName(adRequestName + "$Builder");
            interstitialClass = (extraAdapterSupported
                    ? Class.forName(interstitialAdClassName)
                    : Class.forName(legacyInterstitialAdClassName));
            adListenerClass = (extraAdapterSupported
                    ? Class.forName(interstitialAdLoadCallbackName)
                    : Class.forName(adListenerName));

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtils.w("not found google mobile ads classes.");
            return false;
        }
        // RequestConfigurationクラスが読み込めるかチェック
        this.requestConfigurationFound = loadRequestConfigurationClass();

        try {
            // initialize(Context context);
            Method initializeMethod = mobileAdsClass.getMethod(
                    "initialize", Context.class);
            // initialize runs on every loadProcess call, including calls that return early below
            // because an ad is pending or loaded.
            initializeMethod.invoke(null, ct);

            if (ADGSettings.isSetChildDirected() && this.requestConfigurationFound) {
                // RequestConfigurationクラスが使えない場合にはチェックを行わず、
                // AdRequest.Builderの処理で代替する。
                Object requestConfigurationBuilder;
                // The current global configuration is copied into a builder, so its other settings
                // keep their values and only the child-directed tag changes before it is written
                // back.
                Method getRequestConfigurationMethod = mobileAdsClass.getMethod("getRequestConfiguration");
                Object retrievedRequestConfiguration = getRequestConfigurationMethod.invoke(null);
                Class retrievedRequestConfigurationClass = retrievedRequestConfiguration.getClass();
                Method toBuilderMethod = retrievedRequestConfigurationClass.getMethod("toBuilder");
                requestConfigurationBuilder = toBuilderMethod.invoke(retrievedRequestConfiguration);
                Class requestConfigurationBuilderClass = requestConfigurationBuilder.getClass();
                Method setTagForChildDirectedTreatmentMethod = requestConfigurationBuilderClass.
                        getMethod("setTagForChildDirectedTreatment", Integer.TYPE);
                // ENABLED: 子供向けとして扱う, DISABLED: 子供向けとして扱わない
                switch (ADGSettings.getChildDirectedState()) {
                    case ENABLED:
                        Field fieldTrue = this.requestConfigurationClass.getField(childDirectedTrueFieldName);
                        // getInt(null) reads the static constant; the SDK's own value is passed on
                        // without interpreting it.
                        int trueInt = fieldTrue.getInt(null);
                        setTagForChildDirectedTreatmentMethod.invoke(requestConfigurationBuilder, trueInt);
                        break;
                    case DISABLED:
                        Field fieldFalse = this.requestConfigurationClass.getField(childDirectedFalseFieldName);
                        int falseInt = fieldFalse.getInt(null);
                        setTagForChildDirectedTreatmentMethod.invoke(requestConfigurationBuilder, falseInt);
                        break;
                    // Any other state leaves the tag untouched, but the configuration is still
                    // rebuilt and set again.
                    default:
                        break;
                }
                Method configBuilderBuildMethod = requestConfigurationBuilderClass.getMethod("build");
                Object requestConfigurationObject = configBuilderBuildMethod.invoke(requestConfigurationBuilder);
                Method setRequestConfigurationMethod = mobileAdsClass.getMethod("setRequestConfiguration", this.requestConfigurationClass);
                setRequestConfigurationMethod.invoke(null, requestConfigurationObject);
                // The tag is read back from the built configuration only for the log line.
                Method getTagForChildDirectedTreatmentMethod = requestConfigurationObject.getClass().
                        getMethod("getTagForChildDirectedTreatment");
                Object tagForChildDirectedTreatment = getTagForChildDirectedTreatmentMethod.
                        invoke(requestConfigurationObject);
                LogUtils.d("set childDirected to " + tagForChildDirectedTreatment
                        + " by RequestConfiguration.builder.");
            }

            // 広告オブジェクト生成
            Object adRequest;
            // In test mode the configured adId is replaced by the fixed testAdUnitId. This has to
            // happen before the request, because both load paths read adId.
            if (enableTestMode) {
                adId = testAdUnitId;
            }

            // A call while a request is pending or after a successful load does nothing further.
            // It returns true because nothing failed.
            if (adLoading || adLoaded) {
                return true;
            }

            // adLoading is set to true before the request is built. Both load-callback handlers
            // reset it on success and on failure, and a failed request resets it below.
            adLoading = true;

            // Creates AdRequest.Builder through its public no-argument constructor.
            Object adRequestBuilder = adRequestBuilderClass.newInstance();
            // RequestConfigurationクラスが読み込めない場合、ここのみでしか処理されない。
            if (ADGSettings.isSetChildDirected() &&
                    !this.requestConfigurationFound) {
                // Used only when RequestConfiguration is unavailable, so the tag is never set in
                // both places. It passes the boolean from isChildDirectedEnabled.
                Class retrievedAdRequestBuilderClass = adRequestBuilder.getClass();
                Method tagForChildDirectedTreatmentMethod = retrievedAdRequestBuilderClass.
                        getMethod("tagForChildDirectedTreatment", Boolean.TYPE);
                tagForChildDirectedTreatmentMethod.invoke(adRequestBuilder,
                        ADGSettings.isChildDirectedEnabled());
                LogUtils.d("set childDirected to " + ADGSettings.isChildDirectedEnabled()
                        + " by AdRequest.builder.");
            }

            // The content URL is added only when it is non-null and non-empty.
            if (this.contentUrl != null && !this.contentUrl.isEmpty()) {
                Class retrievedAdRequestBuilderClass = adRequestBuilder.getClass();
                Method setContentUrlMethod = retrievedAdRequestBuilderClass.
                        getMethod("setContentUrl", String.class);
                setContentUrlMethod.invoke(adRequestBuilder, this.contentUrl);
                LogUtils.d("Set contentUrl to " + this.contentUrl);
            }

            Method buildMethod = adRequestBuilder.getClass().getMethod("build");
            adRequest = buildMethod.invoke(adRequestBuilder);

            if (extraAdapterSupported) {
                // The adapter's createAdCallback turns the proxy into the SDK's
                // InterstitialAdLoadCallback. load then gets the context, ad unit ID, request and
                // that callback.
                Object callback = createProxyInstance(adgCallbackClass, new CallbackInvocationHandler());
                Method createAdCallback = adgAdClass.getMethod("createAdCallback", adgCallbackClass);
                Method method = interstitialClass.getDeclaredMethod("load", Context.class, String.class, adRequestClass, adListenerClass);
                // Method.invoke ignores its first argument when the target method is static.
                method.invoke(method, ct, adId, adRequest, createAdCallback.invoke(null, callback));
                return true;
            }

            // Legacy path: the ad object is built from ct and given the ad unit ID before the
            // listener is attached and the ad is loaded.
            Constructor interstitialConstructor = interstitialClass
                    .getConstructor(Context.class);
            this.adObject = interstitialConstructor.newInstance(ct);

            Method setAdUnitIdMethod = interstitialClass
                    .getMethod("setAdUnitId", String.class);
            setAdUnitIdMethod.invoke(this.adObject, this.adId);

            Object adListenerProxy = createProxyInstance(adgCallbackClass, new AdMobListenerHandler());
            Method createAdListenerMethod = adgAdClass.getMethod("createAdListener", adgCallbackClass);
            Method setAdListenerMethod = interstitialClass
                    .getMethod("setAdListener", adListenerClass);
            // The listener is attached before loadAd so that the load outcome reaches
            // AdMobListenerHandler.
            setAdListenerMethod.invoke(this.adObject,
                    createAdListenerMethod.invoke(null, adListenerProxy));

            Method loadAdMethod = this.adObject.getClass()
                    .getMethod("loadAd", adRequestClass);
            loadAdMethod.invoke(this.adObject, adRequest);

        } catch (NoSuchMethodException e) {
            // Each catch clears adLoading so a later call can retry. For failures thrown before
            // adLoading was set, the reset has no effect.
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            adLoading = false;
            return false;
        } catch (InvocationTargetException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            adLoading = false;
            return false;
        } catch (IllegalAccessException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            adLoading = false;
            return false;
        } catch (InstantiationException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            adLoading = false;
            return false;
        } catch (NoSuchFieldException e) {
            LogUtils.w("not found google mobile ads classes.");
            e.printStackTrace();
            adLoading = false;
            return false;
        }

        // Reached only on the legacy path after loadAd. Success or failure is reported later
        // through AdMobListenerHandler.
        return true;
    }

    /**
     * Does nothing until a load callback has set adLoaded and adObject is non-null. On the extra
     * path it installs the full-screen callback first and still calls show if that fails.
     * Reflective exceptions are printed and swallowed.
     */
    @Override
    public void startProcess() {
        if (this.adObject != null && this.adLoaded) {
            try {
                if (this.extraAdapterSupported) {
                    if (!setFullScreenCallback()) {
                        LogUtils.w("Failed To setFullScreenCallback.");
                    }
                    Method showMethod = this.adObject.getClass().getMethod("show", Activity.class);
                    // On this path loadProcess returned false unless ct was an Activity, so the
                    // cast matches what was checked there.
                    showMethod.invoke(this.adObject, (Activity) this.ct);
                } else {
                    // The legacy ad object is shown with its no-argument show method.
                    Method showMethod = this.adObject.getClass().getMethod("show");
                    showMethod.invoke(this.adObject);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        return;
    }

    /**
     * No stop handling; the loaded ad and its flags stay in place.
     */
    @Override
    public void stopProcess() {
    }
}
