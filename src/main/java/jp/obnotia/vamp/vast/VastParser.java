/*
 * Reads the VAST XML held by a VastAd into that same VastAd using the DOM parser. parse checks the
 * root and takes the first Ad's InLine, or else its Wrapper. It then fills the wrapper URL, texts,
 * error and impression trackers, verifications and extensions, and finally each Creative's linear
 * data, companions and non-linears. The call to action is collected before the creatives so that
 * parseLinear can attach it to every MediaFile. Missing optional elements give null or empty lists
 * rather than errors, because the helpers accept a null parent.
 */
package jp.obnotia.vamp.vast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.obnotia.vamp.vast.util.TrackerList;

/**
 * VastAd が保持する VAST xml を解析し、VastAd に値を設定するクラスです。
 * 最初の {@code <Ad>} の {@code <InLine>} または {@code <Wrapper>} を読みます。
 * type="VastSettings" の Extension（Version、TrackingUrl、RepeatCount、Enabled）は VastSettings に、
 * type="AdInfo" の Extension（Label、CallToAction）は AdInfo と MediaFile のコール・トゥ・アクションになります。
 */
public class VastParser {

    /**
     * VastAd の VAST xml を解析します。
     *
     * @param ad 解析対象の VAST xml を持つ VastAd
     * @return 値を設定した ad
     * @throws Exception xml が読めない場合、VAST でない場合、InLine も Wrapper も無い場合
     */
    public VastAd parse(VastAd ad) throws Exception {
        // The factory is not namespace-aware by default, so tag names are compared as written,
        // including any prefix.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(ad.getXml())));
        Element root = document.getDocumentElement();
        if (!"VAST".equals(root.getTagName())) {
            throw new IllegalArgumentException("not a VAST document: " + root.getTagName());
        }
        // Only the first Ad is read. A document with no Ad gives null here, and the InLine/Wrapper
        // check below then throws.
        Element adElement = child(root, "Ad");
        Element body = child(adElement, "InLine");
        if (body == null) {
            body = child(adElement, "Wrapper");
        }
        if (body == null) {
            throw new IllegalArgumentException("no InLine or Wrapper.");
        }

        // An unparsable URI makes new URL throw MalformedURLException out of parse.
        String tagUri = text(child(body, "VASTAdTagURI"));
        if (tagUri != null) {
            ad.setWrapperUrl(new URL(tagUri));
        }
        ad.setAdSystem(text(child(body, "AdSystem")));
        ad.setAdTitle(text(child(body, "AdTitle")));
        ad.setDescription(text(child(body, "Description")));
        ad.setAdvertiser(text(child(body, "Advertiser")));
        // Each Error URL is stored twice: as text in getErrorUrls and as a Tracker in
        // getErrorTrackers.
        for (Element error : children(body, "Error")) {
            ad.getErrorUrls().add(text(error));
            ad.getErrorTrackers().add(new Tracker(text(error)));
        }
        for (Element impression : children(body, "Impression")) {
            ad.getImpressions().add(new Tracker(text(impression)));
        }
        // VAST 4 puts AdVerifications in InLine, VAST 3 in an Extension: both are found here.
        NodeList verifications = body.getElementsByTagName("Verification");
        for (int i = 0; i < verifications.getLength(); i++) {
            Element verification = (Element) verifications.item(i);
            // A Verification without JavaScriptResource gives an EventContext with a null script
            // URL.
            ad.getVerifications().add(new EventContext(text(child(verification, "JavaScriptResource"))));
        }

        MediaFile.CallToAction callToAction = null;
        // Extensions are kept in document order. If several share a type, the last VastSettings or
        // AdInfo one wins for the ad, and the last non-null CallToAction is used.
        for (Element element : children(child(body, "Extensions"), "Extension")) {
            Extension extension = new Extension(attribute(element, "type"));
            for (Element value : children(element, null)) {
                // A repeated child name keeps only its last text, because putValue overwrites.
                extension.putValue(value.getTagName(), text(value));
            }
            ad.getExtensions().add(extension);
            if ("VastSettings".equals(extension.getType())) {
                VastSettings settings = new VastSettings(extension.getValue("Version"),
                        extension.getValue("TrackingUrl"), toInt(extension.getValue("RepeatCount")));
                // Enabled is applied only when present, so an absent element leaves the
                // VastSettings default. Any text other than "true" (ignoring case) gives false.
                if (extension.getValue("Enabled") != null) {
                    settings.setEnabled(Boolean.parseBoolean(extension.getValue("Enabled")));
                }
                ad.setAdConfig(settings);
            } else if ("AdInfo".equals(extension.getType())) {
                // Label is null when the element is absent.
                ad.setAdInfo(new AdInfo(extension.getValue("Label")));
                if (extension.getValue("CallToAction") != null) {
                    callToAction = new MediaFile.CallToAction(extension.getValue("CallToAction"));
                }
            }
        }

        // Every Creative is visited. A later Linear can overwrite the creative id, duration, skip
        // offset and click URL set by an earlier one, while trackers and media files accumulate.
        for (Element creative : children(child(body, "Creatives"), "Creative")) {
            Element linear = child(creative, "Linear");
            if (linear != null) {
                parseLinear(ad, creative, linear, callToAction);
            }
            for (Element element : children(child(creative, "CompanionAds"), "Companion")) {
                // One empty object is added for each Companion or NonLinear; their content is not
                // read.
                ad.getCompanions().add(new Companion());
            }
            for (Element element : children(child(creative, "NonLinearAds"), "NonLinear")) {
                ad.getNonLinears().add(new NonLinear());
            }
        }
        return ad;
    }

    private void parseLinear(VastAd ad, Element creative, Element linear, MediaFile.CallToAction callToAction) {
        ad.setCreativeId(attribute(creative, "id"));
        ad.setDuration(text(child(linear, "Duration")));
        String skipOffset = attribute(linear, "skipoffset");
        if (skipOffset != null) {
            ad.setSkipOffset(skipOffset);
            // After setDuration, so that a percentage can be resolved.
            ad.parseOffset(skipOffset);
        }

        // Trackers are read only from this Linear's own TrackingEvents. close and closeLinear both
        // go into getCloseTrackers.
        addTrackers(linear, ad.getCreativeViews(), "creativeView");
        addTrackers(linear, ad.getStartTrackers(), "start");
        addTrackers(linear, ad.getFirstQuartileTrackers(), "firstQuartile");
        addTrackers(linear, ad.getMidpointTrackers(), "midpoint");
        addTrackers(linear, ad.getThirdQuartileTrackers(), "thirdQuartile");
        addTrackers(linear, ad.getCompleteTrackers(), "complete");
        addTrackers(linear, ad.getMuteTrackers(), "mute");
        addTrackers(linear, ad.getResumeTrackers(), "resume");
        addTrackers(linear, ad.getSkipTrackers(), "skip");
        addTrackers(linear, ad.getCloseTrackers(), "close");
        addTrackers(linear, ad.getCloseTrackers(), "closeLinear");
        addTrackers(linear, ad.getProgressTrackers(), "progress");

        Element videoClicks = child(linear, "VideoClicks");
        // child and text accept null, so a Linear without VideoClicks yields no click URL and no
        // click trackers.
        String clickThrough = text(child(videoClicks, "ClickThrough"));
        if (clickThrough != null) {
            ad.setClickUrl(clickThrough);
        }
        for (Element element : children(videoClicks, "ClickTracking")) {
            ad.getClickTrackers().add(text(element));
        }

        // Only the first Icon is used. Without Icons, both iconUrl and optOutUrl are null.
        Element icon = child(child(linear, "Icons"), "Icon");
        String iconUrl = text(child(icon, "StaticResource"));
        String optOutUrl = text(child(child(icon, "IconClicks"), "IconClickThrough"));
        for (Element element : children(child(linear, "MediaFiles"), "MediaFile")) {
            MediaFile mediaFile = new MediaFile(text(element));
            mediaFile.setIconUrl(iconUrl);
            mediaFile.setOptOutUrl(optOutUrl);
            mediaFile.setCallToAction(callToAction);
            // The first MediaFile seen across all creatives sets the ad's main media URL; later
            // ones are only added to the list.
            if (ad.getMediaFiles().isEmpty()) {
                ad.setMediaFile(mediaFile.getUrl());
            }
            ad.getMediaFiles().add(mediaFile);
        }
    }

    /**
     * element の {@code <TrackingEvents>} から event の {@code <Tracking>} を list に加えます。
     */
    private static void addTrackers(Element element, TrackerList<Tracker> list, String event) {
        // For example, a Tracking with event="progress" and offset="25%" becomes Tracker(url,
        // "25%") in the progress list.
        for (Element tracking : children(child(element, "TrackingEvents"), "Tracking")) {
            if (event.equals(attribute(tracking, "event"))) {
                list.add(new Tracker(text(tracking), attribute(tracking, "offset")));
            }
        }
    }

    /**
     * @param name 要素名。null の場合はすべての子要素
     */
    private static List<Element> children(Element parent, String name) {
        // A null parent gives an empty list, which lets callers chain child lookups without null
        // checks.
        List<Element> list = new ArrayList<Element>();
        if (parent == null) {
            return list;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Text, comment and whitespace nodes are skipped. Only direct child elements count,
            // not deeper descendants.
            if (node instanceof Element && (name == null || name.equals(((Element) node).getTagName()))) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String text(Element element) {
        // getTextContent joins all descendant text, including CDATA, and trimming removes
        // surrounding whitespace and line breaks.
        return element != null ? element.getTextContent().trim() : null;
    }

    private static String attribute(Element element, String name) {
        // element must not be null. hasAttribute separates a missing attribute (null) from a
        // present empty one, since getAttribute alone returns an empty string for both.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static int toInt(String value) {
        try {
            // Null, blank or non-numeric input all give 0, e.g. " 3 " → 3 and "three" → 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
