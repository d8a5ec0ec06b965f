/*
 * Plays a video ad full screen and then shows an end card, reporting playback and lifecycle
 * through EventBus and, when the creative carries verifications, through a FriendlyAdSession.
 * onCreate takes the ad from the saved state or the launching intent, registers on the bus and a
 * screen receiver, and starts loading the video file. The load callback builds the EndCardView and
 * PlayerView, with this activity as the player's listener. From then on, player callbacks,
 * AdEvents from the bus and control actions routed through handleAction drive playback, tracking
 * and the end card. Closing ends in releasePlayer, which posts the close event once, tears
 * everything down and finishes. The ad and four flags are carried across recreation in the
 * saved-instance bundle.
 */
package jp.obnotia.vamp.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.common.util.CollectionUtils;

import jp.obnotia.vamp.vast.error.AdError;
import jp.obnotia.vamp.core.http.HttpResponse;
import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.vast.AdInfo;
import jp.obnotia.vamp.vast.MediaFile;
import jp.obnotia.vamp.base.media.VideoFileLoader;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import jp.obnotia.vamp.measurement.ControlType;
import jp.obnotia.vamp.measurement.FriendlyAdSession;
import jp.obnotia.vamp.measurement.SdkConfig;
import jp.obnotia.vamp.measurement.TrackingEvent;
import jp.obnotia.vamp.player.util.UrlHandler;
import jp.obnotia.vamp.player.view.EndCardView;
import jp.obnotia.vamp.player.view.PlayerView;
import jp.obnotia.vamp.player.view.VideoSurface;

public class VAMPPlayerActivity extends Activity implements PlayerView.PlayerListener {

    /**
     * The ad being shown, taken from the saved state or the intent extra; when it is null,
     * onCreate reports an error and closes.
     */
    VAMPPlayerAd ad;
    /**
     * Null until the video file has loaded, so every user of it checks for null first.
     */
    EndCardView controls;
    /**
     * Null until the video file has loaded and again after release.
     */
    PlayerView player;
    /**
     * True from a successful onResume until onPause or release; the unlock receiver restarts
     * playback only while it is set.
     */
    boolean resumed;
    /**
     * Set on screen off and cleared on user present; while it is set, neither onResume nor a
     * resume AdEvent restarts playback.
     */
    boolean screenOff;

    private FrameLayout rootLayout;
    /**
     * True once the end card is showing; it changes what the install button, the clickable area
     * and back do, and it is saved across recreation.
     */
    private boolean endCredits;
    private BroadcastReceiver screenReceiver;
    /**
     * Result of the pre-O focus request; it stays AUDIOFOCUS_NONE from O on.
     */
    private int audioFocusState;
    /**
     * Kept only from O on, so onPause can abandon the same request.
     */
    private AudioFocusRequest audioFocusRequest;
    /**
     * Built only when the creative has verifications and measurement data; while it is null, every
     * notifyTracking call returns at once.
     */
    private FriendlyAdSession friendlyAdSession;

    /**
     * Makes the close VideoEvent post at most once for the ad, even across recreation, because it
     * is saved and restored.
     */
    private boolean notifiedClose = false;
    /**
     * Makes onEndCardShown fire only once for the ad.
     */
    private boolean lpFinished;
    private AlertDialog dialog;
    /**
     * Install mode of the controls: it is read back from them on save and pushed to them on
     * restore.
     */
    boolean autoInstall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // requestWindowFeature must come before setContentView, which happens only further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi();

        // A saved state takes priority over the intent; a fresh start resets every flag.
        if (savedInstanceState != null) {
            ad = (VAMPPlayerAd) savedInstanceState.getSerializable("jp.obnotia.vamp.player.VAMPAd");
            endCredits = savedInstanceState.getBoolean("jp.obnotia.vamp.player.EndCredits");
            lpFinished = savedInstanceState.getBoolean("jp.obnotia.vamp.player.LpFinishKey");
            autoInstall = savedInstanceState.getBoolean("jp.obnotia.vamp.player.AutoInstallKey");
            notifiedClose = savedInstanceState.getBoolean("jp.obnotia.vamp.player.NotifiedCloseKey");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                ad = (VAMPPlayerAd) intent.getSerializableExtra("jp.obnotia.vamp.player.VAMPAd");
            }
            endCredits = false;
            lpFinished = false;
            autoInstall = false;
            notifiedClose = false;
        }

        // EventBus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reset so that onPause abandons pre-O focus only after this instance's own request was
        // granted.
        audioFocusState = AudioManager.AUDIOFOCUS_NONE;

        // reportError posts the error and runs releasePlayer, which finishes the activity.
        if (ad == null) {
            VAMPPlayerReport.send(new VAMPPlayerReport(new Throwable(),
                    VAMPPlayerError.UNSPECIFIED, "vampPlayerAd == null"));
            reportError(VAMPPlayerError.UNSPECIFIED);
            return;
        }

        // Drops any earlier receiver before a new one replaces it, so only one is ever registered.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    // Cleared before playAd: the resume event it posts arrives at once, and is
                    // ignored while the screen counts as off.
                    final boolean wasOff = screenOff;
                    screenOff = false;
                    if (wasOff && resumed) {
                        playAd();
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    screenOff = true;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Unregistered in releasePlayer or in onDestroy, whichever runs first; both clear the
        // field, so it is unregistered once.
        registerReceiver(screenReceiver, filter);

        // ルートレイアウト
        rootLayout = new FrameLayout(this);
        // With splitting off, a multi-touch gesture is not divided between the player and the
        // overlaid controls.
        rootLayout.setMotionEventSplittingEnabled(false);
        rootLayout.setBackgroundColor(Color.BLACK);

        // レイヤーレイアウト
        final FrameLayout layout = new FrameLayout(this);
        layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Children of the layer layout cannot take focus.
        layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        FrameLayout.LayoutParams adParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        adParam.gravity = Gravity.CENTER;
        rootLayout.addView(layout, adParam);

        // The message stays null only on the path that returns after setContentView; every other
        // path sets it and falls through to the log and error report.
        String message = null;
        if (ad == null) {
            message = "vampPlayerAd is null.";
        } else {
            final VideoFileLoader videoFileLoader = ad.getVideoFileLoader();
            if (videoFileLoader == null) {
                message = "media file null.";
            } else {
                // The callback builds the views; until it runs, controls and player stay null,
                // which is why later code checks them.
                videoFileLoader.load(this, new VideoFileLoader.Callback() {

                    @Override
                    public void onCompleted(String videoPath) {
                        // A null path counts as a missing file and closes the activity through
                        // reportError.
                        if (videoPath == null) {
                            reportError(VAMPPlayerError.FILE_NOT_FOUND);
                        } else {
                            Logger.debug("Prepare to use video.");

                            String adLabel = null;
                            AdInfo adInfo = ad.getAdInfo();
                            if (adInfo != null) {
                                adLabel = ad.getAdInfo().getLabel(VAMPPlayerActivity.this);
                            }

                            final String iconUrl;
                            final String ctaText;

                            // Icon and call-to-action text come from the media file and stay null
                            // without one.
                            MediaFile mf = ad.getMediaFile();
                            if (mf != null) {
                                iconUrl = mf.getIconUrl();
                                ctaText = (mf.getCallToAction() != null)
                                        ? mf.getCallToAction().getText(VAMPPlayerActivity.this)
                                        : null;
                            } else {
                                iconUrl = null;
                                ctaText = null;
                            }

                            // The controls are built first because PlayerView takes them as an
                            // argument.
                            controls = new EndCardView(
                                    VAMPPlayerActivity.this,
                                    ad.isSkippable(),
                                    iconUrl,
                                    ctaText);
                            controls.applyPadding(
                                    getResources().getConfiguration().orientation);

                            player = new PlayerView(
                                    VAMPPlayerActivity.this,
                                    videoPath,
                                    adLabel,
                                    ad.getPlayerOptions(),
                                    controls);

                            // From Lollipop on a volume setting is applied; below it a scale mode
                            // is applied instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                player.setVolume(2);
                            } else {
                                player.setScaleMode(3);
                            }

                            player.setListener(VAMPPlayerActivity.this);

                            // The player fills the layer layout, reusing the same centred
                            // MATCH_PARENT params.
                            layout.addView(player, adParam);
                            // Passing autoInstall lets an install mode restored from saved state
                            // carry over to the new controls.
                            controls.setAd(ad.getEndCardInfo(), autoInstall, ad);
                        }
                    }
                });
                // The content view is set straight after the load starts, so the empty layer
                // layout shows until the callback adds the player.
                setContentView(rootLayout, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // A measurement session is made only when the creative lists verifications, a
                // further check passes and measurement data is present.
                if ((ad != null)
                        && ad.getCreative() != null
                        && !CollectionUtils.isEmpty(ad.getCreative().getVerifications())) {
                    SdkConfig.getInstance();
                    if (a.a.a.a.a.a_2.a()
                            && !TextUtils.isEmpty(ad.getMeasurementData())) {
                        if (ad != null
                                && ad.getCreative() != null
                                && friendlyAdSession == null
                                && !TextUtils.isEmpty(ad.getMeasurementData())) {
                            // The session starts on the layer layout, the same layout that later
                            // holds the player.
                            friendlyAdSession = new FriendlyAdSession(this, ad.getCreative(), ad.getMeasurementData());
                            friendlyAdSession.startSession(layout);
                        }
                        // A skippable ad registers its countdown view, any other ad registers its
                        // close button; addObstructionForControl does nothing while controls are
                        // still null.
                        addObstructionForControl(ad != null && ad.isSkippable()
                                ? ControlType.COUNT_DOWN_VIEW
                                : ControlType.CLOSE_BUTTON);
                        addObstructionForControl(ControlType.IMARK_BUTTON);
                        addObstructionForControl(ControlType.SOUND_BUTTON_AREA);
                    }
                }
                // Success path; the error report below runs only when no video loader was found.
                return;
            }
        }

        Logger.error(message);
        reportError(VAMPPlayerError.UNSPECIFIED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the pre-O request stores its result in audioFocusState, so there focus is abandoned
        // only when that request was granted; from O on, the request made in onResume is abandoned.
        if (audioFocusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(audioFocusListener);
            }
        }
        if (audioFocusRequest != null) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocusRequest(audioFocusRequest);
        }
        // Not in the foreground now: the unlock receiver waits for onResume.
        resumed = false;
        // The screen may sleep while the activity is not in the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (ad != null) {
            ad.pause();
        }
    }

    /**
     * A recreated activity takes the ad over from the saved state, so this instance only lets go of
     * its player, receiver and bus registration, without reporting a close.
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        // The bus registration from onCreate is removed here unless releasePlayer already removed
        // it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The immersive flags are applied again on each return to the foreground.
        hideSystemUi();

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // From O on, the request is kept so onPause can abandon it, and its result is not stored;
        // focus changes are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_UNKNOWN)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(
                            newFocus -> {
                            })
                    .build();
            am.requestAudioFocus(focusRequest);
            audioFocusRequest = focusRequest;
        } else {
            // Before O, the result is stored so onPause abandons focus only if it was granted.
            audioFocusState = am.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        super.onResume();

        if (ad == null) {
            Logger.error("UNSPECIFIED");
            return;
        }

        // Without a VideoEvent subscriber nothing is listening for results, so playback is not
        // started.
        if (!EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class)) {
            Logger.error("UNSPECIFIED");
            return;
        }

        // Set only after both checks pass, so the unlock receiver never starts playback on an
        // instance that returned early.
        resumed = true;

        // While the screen is off, the unlock receiver starts playback instead.
        if (!screenOff) {
            playAd();
        }
    }

    /**
     * Runs a named action from the controls; unknown names do nothing, and a null name throws
     * NullPointerException from the string switch.
     */
    public void handleAction(String action) {

        switch (action) {
            case "show_endcard":
                // lpFinished keeps onEndCardShown to one report, including after recreation.
                if (!lpFinished) {
                    lpFinished = true;
                    ad.onEndCardShown();
                }
                break;
            case "install_button":
                // Before the end card the install button only toggles install mode on the
                // controls.
                if (!endCredits) {
                    if (controls != null) {
                        controls.toggleInstallMode();
                    }
                } else {
                    if (ad.getCreative() != null && ad.getCreative().getClickTarget() != null) {
                        // With a creative click target, the install button takes the same path as
                        // the clickable text: click-through, report and close.
                        handleAction("clickable_text");
                    } else {
                        ad.onInstallClicked(this);
                        handleClickThrough();
                        handleAction("close_button");
                    }
                }
                break;
            case "clickable_area":
                if (!endCredits) {
                    // Before the end card, a tap on the area resumes playback, and the break skips
                    // the click-through below.
                    resumePlayback();
                    break;
                }
                // after the end credits a tap on the area counts as a click-through
            case "clickable_text":
                // Tracking is sent before the ad reports the click-through, and each click path
                // ends in a close.
                handleClickThrough();
                ad.onClickThrough(this);
                handleAction("close_button");
                break;
            case "close_button":
                releasePlayer();
                break;
        }
    }

    /**
     * Can run more than once because every teardown step checks or clears its field; the FINISH
     * tracking, though, is sent on each call.
     */
    private void releasePlayer() {
        // The flag is set even when no one subscribes, so a later call never posts the close
        // event.
        if (!notifiedClose) {
            if (EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class)) {
                EventBus.getDefault().post(new VideoEvent(64, null));
            }
            notifiedClose = true;
        }

        notifyTracking(TrackingEvent.FINISH, null);

        if (player != null) {
            // Clearing resumed keeps the unlock receiver from restarting a player that is going
            // away.
            if (player.isPlaying()) {
                player.pause();
                resumed = false;
            }
            player.release();
            player = null;
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (rootLayout != null) {
            UrlHandler.removeFromParent(rootLayout);
            rootLayout = null;
        }
        // After finish, onDestroy finds the player, receiver and bus registration already cleared.
        finish();
    }

    /**
     * The error VideoEvent is posted before releasePlayer posts the close event, so subscribers
     * see the error first.
     */
    private void reportError(VAMPPlayerError error) {
        if (EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class)) {
            EventBus.getDefault().post(new VideoEvent(128, error));
        }
        releasePlayer();
    }

    private void resumePlayback() {
        if (ad != null && player != null) {
            if (endCredits) {
                // The video stays still under the end card, even where a new player asked to play.
                player.getSurface().pause();
                showEndCard();
            } else {
                // A player that is already playing is left alone; otherwise it seeks to the ad's
                // stored position and starts.
                if (!player.isPlaying()) {
                    player.seekTo((int) ad.getPlayPosition());
                    // Keeps the screen on during playback; onPause and showEndCard clear the flag
                    // again.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    endCredits = false;
                    player.start();
                }
            }
        }
    }

    /**
     * Switches to the end card and then hands the sound-area view to the measurement session
     * handle; an IllegalArgumentException from the handle is printed and ignored.
     */
    private void showEndCard() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        endCredits = true;
        // True when the ad, its creative or the creative's click target is missing.
        player.showEndCard(ad == null || ad.getCreative() == null || ad.getCreative().getClickTarget() == null);
        ControlType controlType = ControlType.SOUND_BUTTON_AREA;
        if (friendlyAdSession != null
                && controls != null
                && controls.getViewFor(controlType) != null) {
            View view = controls.getViewFor(controlType);
            if (view != null) {
                a.a.a.a.a.d.b handle = friendlyAdSession.adSession;
                if (handle != null) {
                    try {
                        handle.b(view);
                        Logger.debug("removeFriendlyObstruction Called.");
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The obstruction reason and the detail text follow the control's type.
     */
    private void addObstructionForControl(ControlType controlType) {
        // Nothing happens when the session, the controls or the view for this control is missing.
        if (friendlyAdSession != null
                && controls != null
                && controls.getViewFor(controlType) != null) {
            View view = controls.getViewFor(controlType);
            if (view != null) {
                a.a.a.a.a.d.b handle = friendlyAdSession.adSession;
                if (handle != null) {
                    try {
                        a.a.a.a.a.d.g reason;
                        // Top and bottom containers and the sound area map to VIDEO_CONTROLS and
                        // the close button to CLOSE_AD; the countdown view, the info button and
                        // any other type fall to OTHER.
                        switch (controlType) {
                            case TOP_CONTAINER:
                            case BOTTOM_CONTAINER:
                            case SOUND_BUTTON_AREA:
                                reason = a.a.a.a.a.d.g.VIDEO_CONTROLS;
                                break;
                            case CLOSE_BUTTON:
                                reason = a.a.a.a.a.d.g.CLOSE_AD;
                                break;
                            default:
                                reason = a.a.a.a.a.d.g.OTHER;
                                break;
                        }
                        String detailReason;
                        switch (controlType) {
                            case COUNT_DOWN_VIEW:
                                detailReason = "This view is for controlling the countdown of ad creatives.";
                                break;
                            case IMARK_BUTTON:
                                detailReason = "This View is for controlling the information icon of ad creatives.";
                                break;
                            case SOUND_BUTTON_AREA:
                                detailReason = "This View is for controlling the sound of the ad creative.";
                                break;
                            case CLOSE_BUTTON:
                                detailReason = "This View is for controlling the close button of the ad creative.";
                                break;
                            default:
                                detailReason = "This View is required due to some unique technical limitations.";
                                break;
                        }
                        // The view, reason and detail text go to the session handle, and an
                        // IllegalArgumentException from it is printed and ignored.
                        handle.a(view, reason, detailReason);
                        Logger.debug("addFriendlyObstruction Called.");
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * KitKat and later get sticky immersive full screen, Jelly Bean gets full screen with hidden
     * navigation, and older versions only hide navigation.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * A null ad does nothing; playback itself is started by resumePlayback.
     */
    void playAd() {
        if (ad != null) {
            ad.resume();
        }
    }

    private void handleClickThrough() {
        // A null or empty URL sends nothing. Any URL starting with "http", https included, sends
        // USER_INTERACTION_CLICK; a URL with any other scheme sends the invitation-accepted event.
        if (ad.getClickThroughUrl() != null && ad.getClickThroughUrl().length() > 0) {
            notifyTracking(ad.getClickThroughUrl().startsWith("http")
                    ? TrackingEvent.USER_INTERACTION_CLICK
                    : TrackingEvent.USER_CLICK_INTERACTION_INVITATIONACCEPTED, null);
        }
    }

    /**
     * Without a session this does nothing; the surface may be null for events that carry none.
     */
    private void notifyTracking(TrackingEvent trackingEvent, VideoSurface surface) {
        if (friendlyAdSession == null) {
            return;
        }
        friendlyAdSession.trackEvent(trackingEvent, surface);
    }

    /**
     * The same instance is used both to request and to abandon pre-O focus, so the abandon matches
     * the request; focus changes are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The controls are built once the video file is there.
        if (controls != null) {
            // The padding follows the new orientation.
            controls.applyPadding(newConfig.orientation);
        }
    }

    @Override
    public void onStartPlayback() {
        if (friendlyAdSession != null) {
            // Without an ad the session gets -1 and false.
            float skipOffset = -1.0f;
            boolean videoAutoPlayAllowed = false;
            if (ad != null) {
                videoAutoPlayAllowed = ad.isSkippable();
                // Milliseconds become seconds, e.g. a skip offset of 5000 gives 5.0.
                skipOffset = (float) ad.getSkipOffset() / 1000;
            }
            friendlyAdSession.notifyLoaded(skipOffset, videoAutoPlayAllowed);
        }

        // Only a start from position zero with the player stopped posts VideoEvent code 1 and the
        // impression; resuming from a saved position sends neither.
        if (ad.getPlayPosition() <= 0 && !player.isPlaying()) {
            if (EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class)) {
                EventBus.getDefault().post(new VideoEvent(1, null));
            }
            notifyTracking(TrackingEvent.IMPRESSION, null);
        }

        // Seeks to the stored position before asking the ad to resume.
        player.seekTo((int) ad.getPlayPosition());
        playAd();

    }

    @Override
    public void onCompletedPlayback(int duration) {
        Logger.debug("Completed playback.");

        // The last frame is drawn from the loaded video file's path.
        player.showLastFrame(this, ad.getVideoFileLoader().getPath());

        // Completion is reported only once.
        if (!ad.isCompleteTracked()) {
            ad.complete(duration);
        }
    }

    @Override
    public void onProgress(int progress, int duration) {
        // When the ad does not accept the update, the countdown is left as it is.
        if (!ad.updateProgress(progress, duration)) {
            return;
        }

        VAMPPlayerAd.State state = ad.getState();

        if (0 < duration) {
            // Integer seconds left, e.g. duration 30000 and progress 12500 give 17; it is clamped
            // to 0 if progress overruns the duration.
            int secondsLeft = (duration - progress) / 1000;
            secondsLeft = Math.max(secondsLeft, 0);
            // The countdown updates while the state is at or before MIDPOINT, or whenever progress
            // is past zero.
            if (state.compareTo(VAMPPlayerAd.State.MIDPOINT) <= 0 || progress > 0) {
                player.updateCountdown(secondsLeft,
                        progress >= ad.getCreative().getSkippablePosition(duration));
            }
        }
    }

    @Override
    public void onError(VAMPPlayerError error) {
        reportError(error);
    }

    @Override
    public void onSkipped() {
        // The ad records the skip before the player reacts and before tracking is sent.
        ad.skip();
        player.skip();
        notifyTracking(TrackingEvent.SKIPPED, null);
    }

    @Override
    public void onPaused(int pauseAt, int duration) {
        if (ad != null) {
            // Under the end card the full duration counts as progress, e.g. a pause at 4000 of
            // 30000 records 30000.
            ad.updateProgress(endCredits ? duration : pauseAt, duration);
        }

        notifyTracking(TrackingEvent.PAUSE, player.getSurface());
    }

    @Override
    public void onResumed() {
        notifyTracking(TrackingEvent.RESUME, player.getSurface());
    }

    @Override
    public void onVolumeOn() {
        if (ad != null) {
            ad.unmute();
        }
        notifyTracking(TrackingEvent.VOLUME_CHANGE_ON, player.getSurface());
    }

    @Override
    public void onVolumeOff() {
        if (ad != null) {
            ad.mute();
        }
        notifyTracking(TrackingEvent.VOLUME_CHANGE_OFF, null);
    }

    @Override
    public void onBufferChanged(int percent) {
        // Before the video is prepared its duration is 0, and so is the share played.
        int duration = player.getSurface().getDuration();
        int progressPercentage =
                duration > 0 ? player.getSurface().getCurrentPosition() * 100 / duration : 0;
        // START when the share played has reached the buffered percent but not 100, otherwise END;
        // e.g. 10000 of 20000 played gives 50, so a buffer of 40 gives START and a buffer of 80
        // gives END.
        notifyTracking((progressPercentage >= percent) && 100 > progressPercentage
                ? TrackingEvent.BUFFER_START : TrackingEvent.BUFFER_END, null);
    }

    /**
     * Writes a fixed log line through a separate logger and then starts the intent; a null intent
     * is ignored after the log.
     */
    public static void startActivityWithLog(Activity activity, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void openOptOut() {
        if (ad == null) {
            Logger.error("vampPlayerAd null");
            return;
        }

        Uri optOutUri;
        MediaFile mf = ad.getMediaFile();
        // Only an opt-out URL starting with "http" is used; otherwise a built-in default address
        // opens.
        if (mf != null && mf.getOptOutUrl() != null && mf.getOptOutUrl().startsWith("http")) {
            optOutUri = Uri.parse(mf.getOptOutUrl());
        } else {
            optOutUri = Uri.parse("https://adnetwork.example/optout/");
        }

        // The opt-out is reported to the ad before the browser intent starts.
        ad.onOptOutClicked();

        startActivityWithLog(this, new Intent(Intent.ACTION_VIEW, optOutUri));
    }

    /**
     * Back does nothing until the ad is COMPLETE. After that, an end-card web view with history
     * goes back a page instead of closing. Any exception, e.g. from a null ad, closes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            VAMPPlayerAd.State state = ad.getState();
            if (state == VAMPPlayerAd.State.COMPLETE) {
                if (endCredits && controls != null && controls.canGoBackInWebView()) {
                    controls.goBackInWebView();
                } else {
                    releasePlayer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    /**
     * Runs on the main thread; one event may carry several flags, and each flag is handled on its
     * own.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdEvent event) {

        // A resume while the screen is off is dropped; the unlock receiver restarts playback
        // later.
        if (event.isResume() && !screenOff) {
            resumePlayback();
        }
        if (event.isPause() && player != null) {
            player.pause();
        }
        if (event.isStart() && player != null) {
            notifyTracking(TrackingEvent.START, player.getSurface());
        }
        if (event.isFirstQuartile() && player != null) {
            notifyTracking(TrackingEvent.FIRST_QUARTILE, player.getSurface());
        }
        if (event.isMidpoint() && player != null) {
            notifyTracking(TrackingEvent.MIDPOINT, player.getSurface());
        }
        if (event.isThirdQuartile() && player != null) {
            notifyTracking(TrackingEvent.THIRD_QUARTILE, player.getSurface());
        }
        // Completion shows the end card, sends COMPLETE tracking when a player exists and posts a
        // non-user-initiated VideoEvent.
        if (event.isComplete()) {
            showEndCard();
            if (player != null) {
                notifyTracking(TrackingEvent.COMPLETE, player.getSurface());
            }

            if (EventBus.getDefault().hasSubscriberForEvent(VideoEvent.class)) {
                EventBus.getDefault().post(VideoEvent.ofUserInitiated(false));
            }
        }
    }

    /**
     * Runs on a background thread and only logs the status code, or "unknown", and any error
     * message.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ClickThroughEvent event) {
        HttpResponse response = event.getResponse();
        AdError error = event.getError();
        Logger.debug("An ad sent click through. : statusCode="
                + (response != null ? response.getStatusCode() : "unknown")
                + " error="
                + ((error != null) ? error.getMessage() : ""));
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerEvent event) {
        // A close posted from elsewhere goes down the same path as the close button.
        if (event.isClose()) {
            releasePlayer();
        }
    }

    /**
     * Runs after onStart, so it repeats what onCreate already read from the same bundle and then
     * pushes the install mode to controls that exist.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        ad = (VAMPPlayerAd) state.getSerializable("jp.obnotia.vamp.player.VAMPAd");
        endCredits = state.getBoolean("jp.obnotia.vamp.player.EndCredits");
        lpFinished = state.getBoolean("jp.obnotia.vamp.player.LpFinishKey");
        autoInstall = state.getBoolean("jp.obnotia.vamp.player.AutoInstallKey");
        notifiedClose = state.getBoolean("jp.obnotia.vamp.player.NotifiedCloseKey");
        if (controls != null) {
            controls.setInstallMode(autoInstall);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("jp.obnotia.vamp.player.VAMPAd", ad);
        outState.putBoolean("jp.obnotia.vamp.player.EndCredits", endCredits);
        outState.putBoolean("jp.obnotia.vamp.player.LpFinishKey", lpFinished);
        outState.putBoolean("jp.obnotia.vamp.player.NotifiedCloseKey", notifiedClose);
        // The live install mode is read back from the controls first, so the saved value is
        // current.
        if (controls != null) {
            autoInstall = controls.isInstallMode();
        }
        outState.putBoolean("jp.obnotia.vamp.player.AutoInstallKey", autoInstall);
    }

}
