/*
 * Holds the data parsed from one VAST document and follows its chain of wrapper documents. parse()
 * runs VastParser on the first XML, and loadWrapper then fetches each wrapperUrl through
 * NetworkLoader, parses the response into a new VastAd and links it as parentAd, so the ads form a
 * chain from the first document to the last. copy() flattens that chain into one ad whose lists
 * join every link's entries and whose single values come from the last link. The fire methods send
 * tracker lists with a value map and pass a UrlErrorListener along. For a percentage offset to
 * resolve, setDuration must run before parseOffset.
 */
package jp.obnotia.vamp.vast;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import jp.obnotia.vamp.vast.error.AdError;
import jp.obnotia.vamp.core.http.HttpResponse;
import jp.obnotia.vamp.core.http.LoadCallback;
import jp.obnotia.vamp.core.http.NetworkLoader;
import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.core.util.OffsetParser;
import jp.obnotia.vamp.vast.util.TrackerList;

/**
 * VAST広告のデータ構造を保持するクラスです。
 */
public class VastAd implements Serializable {
    
    /**
     * Receives parse()'s result; the ad argument is null whenever parsing or the first pass
     * through the wrapper chain fails.
     */
    public interface LoadListener {
        void onLoad(VastAd ad, AdError error);
    }
    
    /**
     * Handed unchanged to each Tracker.fire call by the fire methods; it takes the URL that failed
     * together with its AdError.
     */
    public interface UrlErrorListener {
        void onUrlError(URL url, AdError adError);
    }

    private TrackerList<String> clickTrackers;
    private String advertiser;
    private String description;
    private String adSystem;
    private String creativeId;
    private String clickUrl;
    private String mediaFile;
    private String skipOffset;
    private String duration;
    /**
     * Written by parseOffset and later overwritten in place by getSkippablePosition, so reads
     * after that call see the clamped value.
     */
    private int offsetMillis;
    private String xml;
    private TrackerList<MediaFile> mediaFiles;
    private TrackerList<Tracker> creativeViews;
    private TrackerList<Tracker> impressions;
    private TrackerList<EventContext> verifications;
    private TrackerList<String> errorUrls;
    private TrackerList<Companion> companions;
    private TrackerList<NonLinear> nonLinears;
    private TrackerList<Tracker> completeTrackers;
    private TrackerList<Tracker> muteTrackers;
    private TrackerList<Tracker> firstQuartileTrackers;
    private TrackerList<Tracker> midpointTrackers;
    private TrackerList<Tracker> thirdQuartileTrackers;
    private TrackerList<Tracker> progressTrackers;
    private TrackerList<Extension> extensions;
    private TrackerList<Tracker> resumeTrackers;
    private TrackerList<Tracker> skipTrackers;
    private TrackerList<Tracker> errorTrackers;
    private TrackerList<Tracker> closeTrackers;
    private TrackerList<Tracker> startTrackers;
    private AdInfo adInfo;
    private VastSettings adConfig;
    private String adTitle;
    /**
     * Address of the next document in the chain; when it is null, loadWrapper treats this ad as
     * the end and reports success.
     */
    private URL wrapperUrl;
    /**
     * The ad parsed from this ad's wrapperUrl, so following parentAd moves along the chain towards
     * the last document, which getRootAd returns.
     */
    private VastAd parentAd;
    /**
     * How many wrappers were followed to reach this ad; a chain stops at MAX_WRAPPER_DEPTH.
     */
    private int wrapperDepth;
    /**
     * Depth starts at 0 on the first ad, so ads at depths 0 to 4 may fetch, and at most five
     * wrapper documents are loaded; an ad at depth 5 that still has a wrapperUrl ends the chain
     * with an error.
     */
    private static final int MAX_WRAPPER_DEPTH = 5;

    /**
     * Completion signal of loadWrapper: a null error means the chain reached an ad without a
     * wrapperUrl, and anything else is the failure that stopped it.
     */
    public interface ErrorCallback {
        void onError(AdError error);
    }

    /**
     * Appends ad's parentAd, then that one's parentAd and so on, nearest first, until an ad has no
     * parent; ad itself is not added.
     */
    private void collectWrappers(ArrayList<VastAd> list, VastAd ad) {
        if (ad == null) {
            return;
        }
        if (ad.parentAd != null) {
            list.add(ad.parentAd);
            collectWrappers(list, ad.parentAd);
        }
    }

    /**
     * VastAd と 親VastAd を1つのVastAdにまとめます。
     * 値を持つ項目は後に続く親VastAdの値で上書きされ、リストは連結されます。
     *
     * @return 結合したVastAd
     */
    public VastAd copy() {
        // The merged ad keeps this ad's xml. Every other value comes from the chain walk
        // below.
        VastAd ret = new VastAd(this.xml);

        // A TrackerList serves as the ArrayList here; it ends up ordered with this ad first, then
        // each parentAd in turn down to the last in the chain.
        ArrayList<VastAd> wrappers = new TrackerList<VastAd>();
        wrappers.add(this);

        // collectWrappers starts from parentAd and adds only the links after it, so no ad appears
        // twice.
        if (this.parentAd != null) {
            wrappers.add(this.parentAd);
            collectWrappers(wrappers, this.parentAd);
        }

        // Each pass assigns the single-valued fields unconditionally, so the last ad in the list
        // supplies them, even a null it holds, while lists are appended in list order. Example: a
        // wrapper with two impressions ahead of a root with one gives three impressions, the
        // wrapper's two first.
        for (VastAd v : wrappers) {

            ret.advertiser = v.advertiser;
            ret.description = v.description;
            ret.adSystem = v.adSystem;
            ret.creativeId = v.creativeId;
            ret.clickUrl = v.clickUrl;
            ret.mediaFile = v.mediaFile;
            ret.skipOffset = v.skipOffset;
            // offsetMillis is copied as each ad already computed it, not recomputed from the
            // merged duration.
            ret.offsetMillis = v.offsetMillis;
            ret.duration = v.duration;
            ret.clickTrackers.addAll(v.clickTrackers);
            ret.companions.addAll(v.companions);
            ret.nonLinears.addAll(v.nonLinears);
            ret.mediaFiles.addAll(v.mediaFiles);
            ret.verifications.addAll(v.verifications);
            ret.errorUrls.addAll(v.errorUrls);
            ret.creativeViews.addAll(v.creativeViews);
            ret.progressTrackers.addAll(v.progressTrackers);
            ret.startTrackers.addAll(v.startTrackers);
            ret.completeTrackers.addAll(v.completeTrackers);
            ret.muteTrackers.addAll(v.muteTrackers);
            ret.firstQuartileTrackers.addAll(v.firstQuartileTrackers);
            ret.midpointTrackers.addAll(v.midpointTrackers);
            ret.thirdQuartileTrackers.addAll(v.thirdQuartileTrackers);
            ret.resumeTrackers.addAll(v.resumeTrackers);
            ret.skipTrackers.addAll(v.skipTrackers);
            ret.errorTrackers.addAll(v.errorTrackers);
            ret.closeTrackers.addAll(v.closeTrackers);
            ret.impressions.addAll(v.impressions);


            ret.extensions.addAll(v.extensions);

            // These three also follow the last-one-wins rule, so a copy carries the settings and
            // info of the final document.
            ret.adConfig = v.adConfig;
            ret.adInfo = v.adInfo;
            ret.adTitle = v.adTitle;
        }
        return ret;
    }

    /**
     * Recurses along parentAd until it reaches an ad without one and returns that ad; a null
     * argument comes back as null.
     */
    private VastAd findRootAd(VastAd ad) {
        if (ad != null && ad.parentAd != null) {
            ad = findRootAd(ad.parentAd);
        }
        return ad;
    }

    /**
     * Returns the last ad of the wrapper chain, or this ad when nothing was loaded from a
     * wrapperUrl.
     */
    public VastAd getRootAd() {
        return parentAd != null ? findRootAd(parentAd) : this;
    }

    /**
     * VastAd 構造体の生成を行います。
     *
     * @param xml 解析対象の VAST xml
     */
    public VastAd(String xml) {
        this.xml = xml;
        // -1 marks an offset that is unset or could not be parsed. getSkippablePosition and
        // hasLongOffset both treat it as "no offset".
        this.offsetMillis = -1;
        // Every list starts empty so that copy() and the fire methods can iterate them; setters
        // that replace a list must therefore be given non-null lists.
        this.clickTrackers = new TrackerList<String>();
        this.mediaFiles = new TrackerList<MediaFile>();
        this.creativeViews = new TrackerList<Tracker>();
        this.impressions = new TrackerList<Tracker>();
        this.verifications = new TrackerList<EventContext>();
        this.errorUrls = new TrackerList<String>();
        this.companions = new TrackerList<Companion>();
        this.nonLinears = new TrackerList<NonLinear>();
        this.progressTrackers = new TrackerList<Tracker>();
        this.startTrackers = new TrackerList<Tracker>();
        this.completeTrackers = new TrackerList<Tracker>();
        this.muteTrackers = new TrackerList<Tracker>();
        this.firstQuartileTrackers = new TrackerList<Tracker>();
        this.midpointTrackers = new TrackerList<Tracker>();
        this.thirdQuartileTrackers = new TrackerList<Tracker>();
        this.extensions = new TrackerList<Extension>();
        this.resumeTrackers = new TrackerList<Tracker>();
        this.skipTrackers = new TrackerList<Tracker>();
        this.errorTrackers = new TrackerList<Tracker>();
        this.closeTrackers = new TrackerList<Tracker>();
        this.adConfig = null;
    }
    
    /**
     * VastAd オブジェクトの生成を行います。
     *
     * @param xml Vast xml
     * VastAd のパースを行います。
     *
     */
    public static void parse(String xml, LoadListener listener) {
        // The first ad is parsed synchronously; every later step runs through loadWrapper and may
        // finish inside NetworkLoader's callback.
        try {
            VastParser parser = new VastParser();
            VastAd ad = parser.parse(new VastAd(xml));

            // ResolveCallback receives the outcome of the wrapper chain and decides what the
            // listener is told.
            ad.loadWrapper(new ResolveCallback(listener, ad));

        } catch (Exception e) {
            // Any exception thrown while parsing or while starting the chain, including one from a
            // listener that is called synchronously, is reported here as XML_PARSE_ERROR; listener
            // must not be null on this path.
            listener.onLoad(null, new AdError(AdError.ErrorCode.XML_PARSE_ERROR, e.getMessage()));
        }
    }

    /**
     * Completes in two stages: the first pass through the chain is only checked for an error, and
     * a clean finish starts a second pass from the same ad, whose result reaches the listener
     * through ChainCallback. Example: for an ad with no wrapperUrl both passes end at once with
     * null, and the listener gets (ad, null) synchronously.
     */
    static class ResolveCallback implements ErrorCallback {
        final LoadListener listener;
        final VastAd ad;

        ResolveCallback(LoadListener listener, VastAd ad) {
            this.listener = listener;
            this.ad = ad;
        }


        /**
         * Reports resolver.ad to the listener whatever the second pass returns, so a failure in
         * that pass arrives as a non-null ad together with the error.
         */
        class ChainCallback implements ErrorCallback {
            final ResolveCallback resolver;
            ChainCallback(ResolveCallback res) {
                resolver = res;
            }

            @Override
            public void onError(AdError error) {
                if (resolver.listener != null) {
                    resolver.listener.onLoad(resolver.ad, error);
                }
            }

        }

        @Override
        public void onError(AdError error) {
            // A failed first pass reaches the listener with a null ad, and no second pass starts.
            if (error != null) {
                if (listener != null) {
                    listener.onLoad(null, error);
                }
                return;
            }
            // The second pass fetches this ad's wrapperUrl again and replaces parentAd with the
            // newly parsed document before the listener hears anything.
            this.ad.loadWrapper(new ChainCallback(this));
        }
    }

    /**
     * Follows wrapperUrl asynchronously through NetworkLoader. Each loaded document becomes
     * parentAd of this ad and then loads its own wrapper with the same callback. The callback
     * therefore fires once per chain: either with null at the first ad that has no wrapperUrl, or
     * with the first error, which is also where a chain longer than MAX_WRAPPER_DEPTH, or one
     * leading back into itself, ends.
     */
    private void loadWrapper(final ErrorCallback callback) {
        // With no wrapper address the chain ends successfully at this ad.
        if (wrapperUrl == null) {
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }
        // The limit is checked before any request, so the ad at the limit never fetches its
        // wrapperUrl.
        if (wrapperDepth >= MAX_WRAPPER_DEPTH) {
            if (callback != null) {
                callback.onError(new AdError(AdError.ErrorCode.XML_PARSE_ERROR, "wrapper limit reached."));
            }
            return;
        }
        // In each branch below, the callback is either called once or handed on to the next ad.
        NetworkLoader.getInstance().load(wrapperUrl.toString(), new LoadCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response == null) {
                    if (callback != null) {
                        callback.onError(new AdError(AdError.ErrorCode.NETWORK_ERROR, "response is empty."));
                    }
                    return;
                }
                int statusCode = response.getStatusCode();
                // Stays empty when the body is null, and the check below then treats that as an
                // empty response.
                String content = "";
                try {
                    if (response.getBody() != null) {
                        content = response.getBody().asString();
                    }
                } catch (Exception e) {
                    // A body that cannot be read counts as a network failure, with the response's
                    // own error text, or "" when it has none.
                    if (callback != null) {
                        String errorMes = response.getError() != null ? response.getError() : "";
                        callback.onError(new AdError(AdError.ErrorCode.NETWORK_ERROR, errorMes));
                    }
                    return;
                }
                // Only a 200 with non-empty content is parsed; a 204, or a 200 with an empty body,
                // goes to the network error branch.
                if (statusCode == 200 && content != null && content.length() > 0) {
                    try {
                        VastAd wrapped = new VastAd(content);
                        VastParser parser = new VastParser();
                        // parentAd is only assigned when parsing succeeds; if parse throws, the
                        // previous value stays.
                        parentAd = parser.parse(wrapped);
                        // The new ad's depth is one more than this ad's, and the MAX_WRAPPER_DEPTH
                        // check compares against that value.
                        parentAd.wrapperDepth = wrapperDepth + 1;
                        // The same callback moves to the new ad, so only the ad that ends the
                        // chain calls it.
                        parentAd.loadWrapper(callback);
                    } catch (Exception e) {
                        if (callback != null) {
                            // A wrapper document that fails to parse is reported as
                            // XML_PARSE_ERROR, not NETWORK_ERROR.
                            callback.onError(new AdError(AdError.ErrorCode.XML_PARSE_ERROR, e.getMessage()));
                        }
                    }
                } else {
                    if (callback != null) {
                        String errorMes = response.getError() != null ? response.getError() : "";
                        callback.onError(new AdError(AdError.ErrorCode.NETWORK_ERROR, errorMes));
                    }
                    return;
                }
            }

            @Override
            public void onFailure(String message) {
                // A transport failure passes the loader's message straight through as
                // NETWORK_ERROR.
                if (callback != null) {
                    callback.onError(new AdError(AdError.ErrorCode.NETWORK_ERROR, message));
                }
            }
        });

    }

    /**
     * 設定されたオフセット値をmsecに変換して設定します。
     * 変換できない場合は-1を設定します。
     *
     * @param offset 設定したいオフセット値（時間形式、または再生時間に対する割合(%)）
     * @see OffsetParser#isTimeFormat(String)
     * @see OffsetParser#isPercentage(String)
     * @see OffsetParser#parseTime(String)
     */
    public void parseOffset(String offset) {
        try {
            int newOffset;
            int durationMillis = -1;
            // Reads the field that setDuration fills, so duration must be set before this call;
            // otherwise durationMillis stays -1 and percentages cannot resolve.
            if (OffsetParser.isTimeFormat(duration)) {
                durationMillis = OffsetParser.parseTime(duration);
            }

            // A time-format offset is used whatever the duration is.
            if (OffsetParser.isTimeFormat(offset)) {
                newOffset = OffsetParser.parseTime(offset);
            } else {
                if (OffsetParser.isPercentage(offset) && durationMillis > 0) {
                    float percentage = Float.parseFloat(offset.replace("%", ""));
                    // Example: durationMillis 10001 and offset "33%" give 10001 * 33 / 100 =
                    // 3300.33, which Math.round turns into 3300.
                    newOffset = Math.round(durationMillis * percentage / 100.0f);
                } else {
                    // A percentage without a positive duration, or any other format, leaves the
                    // offset at -1.
                    Logger.warn("offset parse err.");
                    this.offsetMillis = -1;
                    return;
                }
            }
            this.offsetMillis = newOffset;

        } catch (Exception e) {
            // An exception from OffsetParser or Float.parseFloat also leaves the offset at -1
            // instead of propagating.
            e.printStackTrace();
            this.offsetMillis = -1;
        }
    }

    public TrackerList<Tracker> getStartTrackers() {
        return startTrackers;
    }

    public TrackerList<Tracker> getFirstQuartileTrackers() {
        return firstQuartileTrackers;
    }

    public TrackerList<Tracker> getSkipTrackers() {
        return skipTrackers;
    }

    public VastAd getParentAd() {
        return parentAd;
    }

    /**
     * 見つかった{@code &lt;Extension&gt;}を返します。
     *
     * @return 見つかった Extension のリスト（複数）
     */
    public TrackerList<Extension> getExtensions() {
        return extensions;
    }

    /**
     * オフセット値が1000msecを超えるか否かを返します。
     *
     * @return 1000msecを超えるか否か
     */
    public boolean hasLongOffset() {
        // The comparison is strict, so an offset of exactly 1000 and the unset value -1 both
        // return false.
        return offsetMillis > 1000;
    }


    /**
     * オフセット値が設定されている場合、1000msec以上、120000msecおよび指定値以下に収めます。
     *
     * @param maxMillis オフセットの上限値
     * @return 調整後のオフセット値
     */
    public int getSkippablePosition(int maxMillis) {
        // Zero and -1 are returned unchanged; a positive value is clamped and also stored back
        // into offsetMillis.
        if (offsetMillis > 0) {
            // Example: 150000 with maxMillis 30000 gives 30000, and 500 gives 1000; the 1000 floor
            // is applied last, so a maxMillis below 1000 still yields 1000.
            offsetMillis = Math.max(Math.min(Math.min(offsetMillis, 120000), maxMillis), 1000);

        }
        return offsetMillis;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public void setWrapperUrl(URL url) {
        this.wrapperUrl = url;
    }

    public void fireImpressions(Map<String, String> values, UrlErrorListener listener) {
        // Sends every impression tracker on each call; unlike fireProgress there is no fired
        // check, so calling twice sends them twice.
        for (Tracker tracker : impressions) {
            tracker.fire(values, listener);
        }
    }

    public void fireProgress(Map<String, String> values, UrlErrorListener listener, long duration, float position) {
        // Each progress tracker fires at most once: once marked it is skipped, and shouldFire
        // decides from duration and position when it is due.
        for (Tracker tracker : progressTrackers) {
            if (tracker.isFired()) {
                continue;
            }
            if (tracker.shouldFire(duration, position)) {
                // Marked before firing, so a tracker is not sent again even if fire throws.
                tracker.markFired();
                tracker.fire(values, listener);
            }
        }
    }


        /*
     * ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
     *  getter/setter
     * ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
     */

    public void setImpressions(TrackerList<Tracker> trackers) {
        // Replaces the constructor's list; copy() and fireImpressions read whatever list is
        // current at the time.
        this.impressions = trackers;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setAdConfig(VastSettings config) {
        this.adConfig = config;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public void fireMidpoint(Map<String, String> values, UrlErrorListener listener) {
        for (Tracker tracker : midpointTrackers) {
            tracker.fire(values, listener);
        }
    }

    public void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    public void setMidpointTrackers(TrackerList<Tracker> trackers) {
        this.midpointTrackers = trackers;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void fireThirdQuartile(Map<String, String> values, UrlErrorListener listener) {
        for (Tracker tracker : thirdQuartileTrackers) {
            tracker.fire(values, listener);
        }
    }

    public void setCreativeId(String id) {
        creativeId = id;
    }

    public void setCompleteTrackers(TrackerList<Tracker> trackers) {
        this.completeTrackers = trackers;
    }

    public TrackerList<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public void fireComplete(Map<String, String> values, UrlErrorListener listener) {
        for (Tracker tracker : completeTrackers) {
            tracker.fire(values, listener);
        }
    }

    /**
     * ad のメディアファイルを設定します。
     *
     * @param mediaFile メディアファイル
     */
    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }

    /**
     * ad のクリエイトビュー・トラッカーを設定します。
     *
     * @param creativeViews クリエイトビュー・トラッカー
     */
    public void setCreativeViews(TrackerList<Tracker> creativeViews) {
        this.creativeViews = creativeViews;
    }

    /**
     * Returns null instead of throwing when there are no click trackers; on a copy this is the
     * first ad's first tracker.
     */
    public String getFirstClickTracker() {
        return clickTrackers.size() > 0 ? clickTrackers.get(0) : null;
    }

    public void fireCreativeView(Map<String, String> values, UrlErrorListener listener) {
        for (Tracker tracker : creativeViews) {
            tracker.fire(values, listener);
        }
    }

    /**
     * ad のスキップ・オフセットを設定します。
     *
     * @param skipOffset スキップ・オフセット
     */
    public void setSkipOffset(String skipOffset) {
        this.skipOffset = skipOffset;
    }

    public void setMuteTrackers(TrackerList<Tracker> trackers) {
        this.muteTrackers = trackers;
    }

    public TrackerList<String> getClickTrackers() {
        return clickTrackers;
    }

    public void fireMute(Map<String, String> values, UrlErrorListener listener) {
        for (Tracker tracker : muteTrackers) {
            tracker.fire(values, listener);
        }
    }

    /**
     * ad のクリック・スルーを設定します。
     *
     * @param clickUrl クリック・スルー
     */
    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * ad のクリック・スルーを返します。
     *
     * @return クリック・スルー。無い場合は null
     */
    public String getClickTarget() {
        return clickUrl;
    }

    public void setProgressTrackers(TrackerList<Tracker> trackers) {
        this.progressTrackers = trackers;
    }

    public TrackerList<Tracker> getImpressions() {
        return impressions;
    }

    public void fireResume(Map<String, String> values, UrlErrorListener listener) {
        for (Tracker tracker : resumeTrackers) {
            tracker.fire(values, listener);
        }
    }

    /**
     * ad の再生時間を設定します。
     *
     * @param duration 再生時間
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setStartTrackers(TrackerList<Tracker> trackers) {
        this.startTrackers = trackers;
    }

    /**
     * Fires only errorTrackers; the errorUrls strings are a separate list that this method does
     * not touch.
     */
    public void fireError(Map<String, String> values, UrlErrorListener listener) {
        for (Tracker tracker : errorTrackers) {
            tracker.fire(values, listener);
        }
    }

    public void setAdTitle(String title) {
        this.adTitle = title;
    }

    public void setFirstQuartileTrackers(TrackerList<Tracker> trackers) {
        this.firstQuartileTrackers = trackers;
    }

    public TrackerList<NonLinear> getNonLinears() {
        return nonLinears;
    }

    public void fireClose(Map<String, String> values, UrlErrorListener listener) {
        for (Tracker tracker : closeTrackers) {
            tracker.fire(values, listener);
        }
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public TrackerList<Tracker> getMidpointTrackers() {
        return midpointTrackers;
    }

    public void fireStart(Map<String, String> values, UrlErrorListener listener) {
        for (Tracker tracker : startTrackers) {
            tracker.fire(values, listener);
        }
    }

    public TrackerList<Tracker> getThirdQuartileTrackers() {
        return thirdQuartileTrackers;
    }

    public void fireFirstQuartile(Map<String, String> values, UrlErrorListener listener) {
        for (Tracker tracker : firstQuartileTrackers) {
            tracker.fire(values, listener);
        }
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void fireSkip(Map<String, String> values, UrlErrorListener listener) {
        for (Tracker tracker : skipTrackers) {
            tracker.fire(values, listener);
        }
    }

    public TrackerList<String> getErrorUrls() {
        return errorUrls;
    }

    public TrackerList<Tracker> getCompleteTrackers() {
        return completeTrackers;
    }

    public TrackerList<EventContext> getVerifications() {
        return verifications;
    }


    public TrackerList<Tracker> getCreativeViews() {
        return creativeViews;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public TrackerList<Companion> getCompanions() {
        return companions;
    }

    public TrackerList<Tracker> getMuteTrackers() {
        return muteTrackers;
    }

    public TrackerList<Tracker> getResumeTrackers() {
        return resumeTrackers;
    }

    public String getXml() {
        return xml;
    }

    public TrackerList<Tracker> getErrorTrackers() {
        return errorTrackers;
    }

    /**
     * Null until setAdConfig is called; on a copy it comes from the last ad in the chain.
     */
    public VastSettings getVastSettings() {
        return adConfig;
    }

    public TrackerList<Tracker> getProgressTrackers() {
        return progressTrackers;
    }

    public TrackerList<Tracker> getCloseTrackers() {
        return closeTrackers;
    }

    /**
     * Returns the stored value, which is the clamped one once getSkippablePosition has run.
     */
    public int getOffsetMillis() {
        return offsetMillis;
    }
    // END getter/setter
}
