/*
 * Builds and runs a lock screen: a three-page ViewPager holding a PIN or empty page, a main page
 * with a slide-up control panel, and an empty page that snaps back to the middle. onFinishInflate
 * wires the pages, quick actions, volume and brightness bars, the wallpaper with a blurred copy,
 * and the notification list. Attach registers the screen, phone and music receivers and binds the
 * keyguard service, and detach undoes these and frees the bitmaps. Actions needing the PIN set a
 * pending flag on the keypad and show the PIN page; otherwise they run and then unlock through
 * UnlockCallback.
 */
package com.smart.mobile.lin.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shared.lib.core.data.storage.settings.prefs.PrefsUtils;
import com.smart.mobile.controlcenterlib.slideup.ControlConfig;
import com.smart.mobile.controlcenterlib.slideup.ControlUtils;
import com.smart.mobile.controlcenterlib.slideup.MusicControl;
import com.smart.mobile.controlcenterlib.slideup.SlideLayout;
import com.smart.mobile.controlcenterlib.slideup.ThreeStateButton;
import com.smart.mobile.controlcenterlib.slideup.ToggleImageButton;
import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.activity.Wallpaper;
import com.smart.mobile.lin.anim.TextAnimator;
import com.smart.mobile.lin.keypad.lock.phone8.R;
import com.smart.mobile.lin.notification.NotificationItem;
import com.smart.mobile.lin.notification.NotificationListener;
import com.smart.mobile.lin.notification.NotificationService;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.text.UnlockTextView;
import com.smart.mobile.lin.unlock.UnlockAnimator;
import com.smart.mobile.lin.unlock.UnlockCallback;
import com.smart.mobile.lin.util.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 主界面布局 RootView - LockScreen
 * </p>
 * 
 */
public class RootView extends LinearLayout implements
	View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener,
	ThreeStateButton.ThreeStateListener, ToggleImageButton.ToggleListener,
	NotificationListener{

    /**
     * This is static, so it is shared by every RootView. onFinishInflate resets it to 0, which
     * places the PIN page to the left of the middle page.
     */
    public static int pinPageIndex = 2;  
    /**
     * onFinishInflate sets this to 2, the page to the right of the middle. Selecting that page
     * bounces straight back to page 1.
     */
    private static int emptyPageIndex = 0;
    boolean secureMode;  
    private ViewPager viewPager;
    private List<View> pageViews = new ArrayList<View>(); 
    /**
     * Page 1 is the main page with the time and the slide-up panel. onPageSelected keeps this in
     * step with the pager.
     */
    int currentPage = 1;
    Handler handler = new Handler();
    private NotificationAdapter notificationAdapter;
    private boolean hasNotifications = false;
    private int selectedNotification;  
    private MusicReceiver musicReceiver = new MusicReceiver();
    SlideLayout slideLayout;
    AudioManager audioManager;
    ToggleImageButton musicPlayButton;  
    /**
     * This is true only while the slide-up panel is fully open. It blocks the camera drag in
     * dispatchTouchEvent and blur changes in setBlurAlpha.
     */
    boolean pageLocked = false; 
    /**
     * Cleared when a page scroll force-collapses the panel, and set again once the panel offset
     * returns to 0. RootSlideListener only drives the blur on page 1 while this is set.
     */
    boolean blurEnabled = true;
    /**
     * Posted 3 s after a previous or next command, so that the play toggle reflects whether music
     * is actually playing by then.
     */
    private Runnable musicSkipRunnable = new Runnable() {
		public final void run() {
		    if (musicPlayButton != null) {
			musicPlayButton.setChecked(audioManager.isMusicActive());
		    }
		}
	    };
	
    private NotificationService notificationService; 
    /**
     * When the bound binder is the keyguard service's, the service is told to disable the
     * keyguard. Disconnection is ignored, and the reference is cleared only in
     * onDetachedFromWindow.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
		public final void onServiceDisconnected(final ComponentName name) {
		}
	
		public final void onServiceConnected(final ComponentName name, final IBinder service) {
		    if (service instanceof KeyguardManagerService.KeyguardBinder) {
			keyguardService = ((KeyguardManagerService.KeyguardBinder) service).getService();
			keyguardService.disableKeyguard();
		    }
		}
    };
    private KeyguardManagerService keyguardService;
    private boolean useAlphaPin;
    View secondaryBgView;
    /**
     * This is the maximum darkness of the dim overlay on the PIN and main pages. onFinishInflate
     * lowers it to 0.3 in secure mode on API 14+, then raises it back to 0.6 when the alpha PIN is
     * used.
     */
    private float dimAlpha = 0.6f;
    private boolean isApi14Plus;
    /**
     * This loop fades the dim overlay in after a swipe to the PIN page completes. Page scrolls
     * pause it, and detach stops it.
     */
    private ScrollRunnable dimRunnable;
    private View backgroundView;
    private boolean hasPinLock;
    private Bitmap wallpaperBitmap;
    private Bitmap blurredBitmap;
    /**
     * Holds the view height from onSizeChanged. If it is still 0 when the camera drag first
     * starts, it is filled with the device screen height. It also sets the bottom of
     * WallpaperDrawable's target rectangle and the camera launch threshold.
     */
    private int screenHeight; 
    private int viewWidth;
    /**
     * Computed on the first handled touch and then reused, so it keeps the camera handle's
     * position from that moment.
     */
    private Rect cameraRect;
    private View cameraView;
    private boolean touchInCamera;
    private float touchStartY;
    private float touchY;
    private TextAnimator textAnimator;
    private UnlockTextView marqueeView;
    private TextView musicNameView;
    private Runnable pageChangeRunnable = new Runnable() {
		public final void run() {
		}
    };
    private ScreenReceiver screenReceiver = new ScreenReceiver();
    private PowerManager powerManager;
    /**
     * Debounce shared by the flash, Wi-Fi and Bluetooth controls. Each tap cancels the pending
     * runnable and reposts it, so only the last state within 500 ms is applied.
     */
    private long actionDelay = 500;  
    /**
     * Flips the torch, then the flag. flashOn starts false, so the first tap turns the torch on.
     */
    private Runnable flashRunnable = new Runnable() {
		public final void run() {
		    setFlashlight(!flashOn);
		    flashOn = !flashOn;
		}
    };
    private boolean flashOn;
    private Camera camera;
    private Runnable wifiRunnable = new Runnable() {
		public final void run() {
		    ControlUtils.setWifiEnabled(context, wifiChecked);    
		}
    };
    private boolean wifiChecked;
    private Runnable bluetoothRunnable = new Runnable() {
		public final void run() {
	    ControlUtils.setBluetoothEnabled(bluetoothChecked);
		}
    };
    private boolean bluetoothChecked;
    /**
     * Hides the lock content through the callback while a call is ringing or active, and shows it
     * when idle. It reposts itself every callPollDelay ms while the screen is on. Detach sets it
     * to null, which stops the reposting and also makes ScreenReceiver skip restarting it.
     */
    private Runnable callStatePoller = new Runnable() {
		public final void run() {
		    try {
			if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			    if (unlockCallback != null) {
				unlockCallback.setContentVisibility(View.GONE);
			    }
			} else {
			    if (unlockCallback != null) {
				unlockCallback.setContentVisibility(View.VISIBLE);
			    }
			}
			if (powerManager.isScreenOn() && callStatePoller != null) {
			    handler.postDelayed(callStatePoller,
				    callPollDelay);
			}
		    } catch (final Exception e1) {
			e1.printStackTrace();
		    }
		}
    };
    private TelephonyManager telephonyManager;
    private long callPollDelay = 500; 
	static final String[] CALL_PROJECTION = { "number", "type", "name", "date" };
	static final String[] MESSAGE_PROJECTION = { "_id", "date",
		"body", "person",
		"address", "read",
		"type", "thread_id" };
    /**
     * Backing list for NotificationAdapter, shared with the dismiss callback and
     * onNotificationAdded. Additions and text updates go through handler.post, so they run on the
     * handler's thread.
     */
    private ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
    /**
     * Receives the unlock, brightness and content-visibility requests. performUnlock clears it
     * after use, so unlocking happens once per callback.
     */
    UnlockCallback unlockCallback;
    private Context context;

    public RootView(final Context context) {
	super(context);
	this.context = context;
    }

    public RootView(final Context context, final AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
    }
     
    @Override
    protected void onFinishInflate() {
	super.onFinishInflate();
	// The system services are fetched here rather than in the constructors because every wiring
	// step below runs after inflation.
	DeviceUtils.setupView(this);
	this.powerManager = ((PowerManager) context
		.getSystemService(Context.POWER_SERVICE));
	this.telephonyManager = ((TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE));
	secureMode = DeviceUtils.isSecureMode(context);
	// Any lock type other than 0 gets a PIN keypad page. Type 0 puts an empty page in that slot
	// instead.
	hasPinLock = DeviceUtils.getLockType(context) != 0;
	lockedFlag = false;
	final View slideTimeView = View.inflate(context, R.layout.slide_time_screen, null);
	final View emptyView = View.inflate(context, R.layout.empty, null);
	// The insertion order matters. Adding at 0, then 1, then 2 into the empty list keeps every
	// index valid and yields [PIN or empty, main, empty].
	pinPageIndex = 0;
	emptyPageIndex = 2;
	final View pinOptionView = hasPinLock ? View.inflate(context, R.layout.pin_screen, null) : View.inflate(context, R.layout.empty, null);
	if (hasPinLock) {
	    final UnlockPinView unlockPinView = (UnlockPinView) pinOptionView.findViewById(R.id.password);
	    // Gives the keypad a reference to this view. unlock clears it again before the exit runs.
	    unlockPinView.setRootView(RootView.this);
	}
	pageViews.add(pinPageIndex, pinOptionView);
	pageViews.add(1, slideTimeView);
	pageViews.add(emptyPageIndex, emptyView);
	viewPager = (ViewPager) findViewById(R.id.viewpager);
	viewPager.setAdapter(new PagePagerAdapter());
	// Starts on the middle page, so the PIN page is one swipe left and the empty page one swipe
	// right.
	viewPager.setCurrentItem(1);
	viewPager.setOnPageChangeListener(new PageChangeListener());
	audioManager = (AudioManager) getContext().getSystemService(
		Context.AUDIO_SERVICE);
	musicNameView = (TextView) slideTimeView.findViewById(R.id.music_name);
	slideTimeView.findViewById(R.id.quick_flash).setOnClickListener(this);
	slideTimeView.findViewById(R.id.quick_calculator).setOnClickListener(this);
	slideTimeView.findViewById(R.id.quick_clock).setOnClickListener(this);
	((ToggleImageButton) slideTimeView.findViewById(R.id.ctr_wifi))
		.setChecked(ControlUtils.isWifiEnabled(context));
	((ToggleImageButton) slideTimeView.findViewById(R.id.ctr_bluetooth))
		.setChecked(ControlUtils.isBluetoothEnabled());
	((ToggleImageButton) slideTimeView.findViewById(R.id.ctr_orientation))
		.setChecked(ControlUtils.isAutoRotateEnabled(context));
	((ToggleImageButton) slideTimeView.findViewById(R.id.ctr_wifi))
		.setToggleListener(this);
	((ToggleImageButton) slideTimeView.findViewById(R.id.ctr_bluetooth))
		.setToggleListener(this);
	((ToggleImageButton) slideTimeView.findViewById(R.id.ctr_orientation))
		.setToggleListener(this);
	// Above API 23 the mute control is a two-state toggle that onToggleChanged maps to vibrate or
	// normal. Older versions use a three-state ringer button whose icon setMuteMode updates. The
	// layout must supply the matching class for the cast to succeed.
	if (Build.VERSION.SDK_INT > 23) {
	    ((ToggleImageButton) slideTimeView.findViewById(R.id.ctr_mute)).setToggleListener(this);
		((ToggleImageButton) slideTimeView.findViewById(R.id.ctr_mute)).setChecked(ControlUtils.isMuted(getContext()));
	} else {
		((ThreeStateButton) slideTimeView.findViewById(R.id.ctr_mute)).setThreeStateListener(this);
	    ((ThreeStateButton) slideTimeView.findViewById(R.id.ctr_mute))
			.setState(ControlUtils.getRingerMode(getContext()));
	}
	slideTimeView.findViewById(R.id.music_prev).setOnClickListener(
		this);
	musicPlayButton = (ToggleImageButton) slideTimeView
		.findViewById(R.id.music_play);
	musicPlayButton.setOnClickListener(this);
	slideTimeView.findViewById(R.id.music_next).setOnClickListener(
		this);
	slideTimeView.findViewById(R.id.quick_camera).setOnClickListener(
		this);
	volumeSeekBar = (SeekBar) slideTimeView.findViewById(R.id.seekbar_volumn);
	// The initial progress is set before the listener is attached, so the starting values are not
	// written back to the system.
	volumeSeekBar.setMax(audioManager
		.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	volumeSeekBar.setProgress(audioManager
		.getStreamVolume(AudioManager.STREAM_MUSIC));
	volumeSeekBar.setOnSeekBarChangeListener(this);
	brightnessSeekBar = (SeekBar) slideTimeView.findViewById(R.id.ctr_slideup_brightness);
	// 255 is the top of the brightness scale. Progress is not applied here; onProgressChanged
	// forwards it to the callback.
	brightnessSeekBar.setMax(255);
	brightnessSeekBar.setProgress(ControlUtils.getBrightness(context));
	brightnessSeekBar.setOnSeekBarChangeListener(this);
	slideLayout = (SlideLayout) slideTimeView.findViewById(R.id.sliding_layout);
	// RootSlideListener handles the fading and pageLocked. The second listener recomputes
	// blurEnabled from the layout's own offset on every slide.
	slideLayout.addSlideListener(new RootSlideListener(this));
	slideLayout.addSlideListener(new SlideLayout.SlideListener() {
		public final void onSlide(float f) {
		    blurEnabled = (slideLayout.getSlideOffset() <= 0.0f);
		}

		public final void onStateChanged(SlideLayout.SlideState state) {
		}
	    });
	marqueeView = (UnlockTextView) slideTimeView.findViewById(R.id.libView);
	textAnimator = new TextAnimator();
	marqueeView.setTextColor(Color.GRAY);
	marqueeView.applyTextSize(DeviceUtils.getTextSize(context));
	marqueeView.setTypeface(DeviceUtils.getTypeface(context));
	final String myText = PrefsUtils.getString(context, "key_your_text", context.getString(R.string.slide_to_unlock));
	// A chevron prefix is added only when the text is non-empty. The result is then trimmed by
	// fitText to the screen width with the view's paint.
	final String unlockText = !"".equals(myText) ? "> " + myText : myText;
	final String resultText = DeviceUtils.fitText(marqueeView.getPaint(), unlockText, DeviceUtils.getScreenWidth(context));
	marqueeView.setText(resultText);
	marqueeView.applyText();
	// When set, returning to page 1 from another page posts pageChangeRunnable in onPageSelected.
	autoUnlock = PrefsUtils.getBoolean(context, "key_auto_unlock", false);
	backgroundView = findViewById(R.id.bg);
	loadWallpaper();
	// The marquee starts only if the screen is already on. Otherwise ScreenReceiver starts it on
	// the next screen-on broadcast.
	if (((PowerManager) context.getSystemService(Context.POWER_SERVICE))
		.isScreenOn()) {
	    setTextAnimating(true);
	}
	cameraView = slideTimeView.findViewById(R.id.camera);
	// Visible by default. Making the handle INVISIBLE also turns off the drag gesture in
	// dispatchTouchEvent.
	cameraView.setVisibility(PrefsUtils.getBoolean(context, "key_camera", true) ? View.VISIBLE : View.INVISIBLE);
	isApi14Plus = Build.VERSION.SDK_INT >= 14;
	showNotificationBg();
	if (isApi14Plus && secureMode) {
		dimAlpha = 0.3f;
	}
	useAlphaPin = secureMode && DeviceUtils.isPinAlphaEnabled(context);
	if (useAlphaPin) {
		dimAlpha = 0.6f;
	}
	// Created only after dimAlpha is settled, because ScrollRunnable copies dimAlpha into its
	// target when constructed.
	this.dimRunnable = new ScrollRunnable(); 
	// The notification service is only queried on API 19+. Below that no adapter is attached and
	// no notification callbacks arrive.
	if (Build.VERSION.SDK_INT >= 19) {
		this.notificationService = NotificationService.getInstance();
	}
	if (this.notificationService != null) {
		this.notificationService.loadNotifications();
	    notificationAdapter = new NotificationAdapter(context);
	    final NotyListView notyListView = (NotyListView) slideTimeView.findViewById(R.id.msgView);
	    notyListView.setAdapter(notificationAdapter);
	    notyListView.setOnItemClickListener(this);
	    notyListView.setDismissEnabled(true);
	    notyListView.setDismissCallback(new NotyListView.DismissCallback() {
			// Removes the entry by position. A stale index throws, and the exception is only
			// logged.
			public final void onDismiss(final int position) {
			    try {
			    	notifications.remove(position);
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
			}

			// Only positions holding a non-null item can be swiped away. An out-of-range position
			// throws here.
			public final boolean canDismiss(final int position) {
			    return notifications.get(position) != null;
			}
	    });
	    // From here on, onNotificationAdded receives items. Detach sets the listener back to null.
	    this.notificationService.setListener(this);
	}
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
    final IntentFilter filter = new IntentFilter();
    filter.setPriority(1000);
    // Screen on and off drive the marquee and the call poller, and phone-state changes drive
    // content visibility. ScreenReceiver handles all three.
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    context.registerReceiver(this.screenReceiver, filter);
	try {
	    // Binding creates the service if needed, and the connection disables the keyguard once
	    // connected. A failure to bind is only logged.
	    context.bindService(new Intent(context,
		    KeyguardManagerService.class), serviceConnection,
		    Context.BIND_AUTO_CREATE);
	} catch (final Exception e1) {
	    e1.printStackTrace();
	}
	try {
	    // Collects metadata and play-state broadcasts from a range of music players. MusicReceiver
	    // takes the track name from whichever known extra is present.
	    final IntentFilter musicFilter = new IntentFilter();
	    musicFilter.addAction("com.android.music.metachanged");
	    musicFilter.addAction("com.android.music.playstatechanged");
	    musicFilter.addAction("com.android.music.playbackcomplete");
	    musicFilter.addAction("com.android.music.queuechanged");
	    musicFilter.addAction("com.nullsoft.winamp.metachanged");
	    musicFilter.addAction("com.amazon.mp3.metachanged");
	    musicFilter.addAction("com.sonyericsson.music.metachanged");
	    musicFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
	    musicFilter.addAction("com.andrew.apollo.metachanged");
	    musicFilter.addAction("com.htc.music.playstatechanged");
	    musicFilter.addAction("com.htc.music.playbackcomplete");
	    musicFilter.addAction("com.htc.music.metachanged");
	    musicFilter.addAction("com.miui.player.playstatechanged");
	    musicFilter.addAction("com.miui.player.playbackcomplete");
	    musicFilter.addAction("com.miui.player.metachanged");
	    musicFilter.addAction("com.real.IMP.playstatechanged");
	    musicFilter.addAction("com.real.IMP.playbackcomplete");
	    musicFilter.addAction("com.real.IMP.metachanged");
	    musicFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
	    musicFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
	    musicFilter.addAction("com.sonyericsson.music.TRACK_COMPLETED");
	    musicFilter.addAction("com.sonyericsson.music.metachanged");
	    musicFilter.addAction("com.sonyericsson.music.playbackcomplete");
	    musicFilter.addAction("com.sonyericsson.music.playstatechanged");
	    musicFilter.addAction("com.rdio.android.metachanged");
	    musicFilter.addAction("com.rdio.android.playstatechanged");
	    musicFilter.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
	    musicFilter.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete");
	    musicFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
	    musicFilter.addAction("com.sec.android.app.music.playstatechanged");
	    musicFilter.addAction("com.sec.android.app.music.playbackcomplete");
	    musicFilter.addAction("com.sec.android.app.music.metachanged");
	    musicFilter.addAction("com.nullsoft.winamp.playstatechanged");
	    musicFilter.addAction("com.spotify.music.metadatachanged");
	    musicFilter.addAction("com.amazon.mp3.playstatechanged");
	    musicFilter.addAction("com.rhapsody.playstatechanged");
	    musicFilter.addAction("com.maxmpz.audioplayer.playstatechanged");
	    musicFilter.addAction("fm.last.android.metachanged");
	    musicFilter.addAction("fm.last.android.playbackpaused");
	    musicFilter.addAction("fm.last.android.playbackcomplete");
	    musicFilter.addAction("com.adam.aslfms.notify.playstatechanged");
	    musicFilter.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
	    context.registerReceiver(this.musicReceiver,
		    musicFilter);
	} catch (final Exception e1) {
	    e1.printStackTrace();
	}
    }

    @Override
	protected void onDetachedFromWindow() {
	try {
	    // Cancels the dim, flash, Wi-Fi, Bluetooth and call-poll posts and stops the dim loop
	    // before anything is freed, so no queued step touches released views or hardware.
	    handler.removeCallbacks(dimRunnable);
	    handler.removeCallbacks(flashRunnable);
	    handler.removeCallbacks(wifiRunnable);
	    handler.removeCallbacks(bluetoothRunnable);
	    if (textAnimator != null) {
		textAnimator.release();
	    }
	    dimRunnable.stopped = true;
	    if (callStatePoller != null) {
		handler.removeCallbacks(callStatePoller);
		callStatePoller = null;
	    }
	    // The drawable is detached from the view before the bitmaps are recycled, so the view no
	    // longer draws a recycled bitmap.
	    final Drawable background = backgroundView.getBackground();
	    backgroundView.setBackgroundDrawable(null);
	    if (background instanceof WallpaperDrawable) {
		((WallpaperDrawable) background).clearBitmap(null);
	    }
	    if (wallpaperBitmap != null) {
		wallpaperBitmap.recycle();
		wallpaperBitmap = null;
	    }
	    if (blurredBitmap != null) {
		blurredBitmap.recycle();
		blurredBitmap = null;
	    }
	    pageViews.clear();
	    // Both receivers and the service binding were set up in onAttachedToWindow, so attach and
	    // detach must stay paired.
	    context.unregisterReceiver(this.screenReceiver);
	    context.unregisterReceiver(this.musicReceiver);
	    context.unbindService(serviceConnection);
	    keyguardService = null;
	    if (camera != null) {
		camera.release();
		camera = null;
	    }
	    if (notificationService != null) {
	    	notificationService.setListener(null);
	    }
	} catch (final Exception e) {
	    e.printStackTrace();
		}
	    super.onDetachedFromWindow();
	}

    @Override
	public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
	boolean processed2;
	try {
	    boolean processed = false;
	    if (cameraView.getVisibility() != View.INVISIBLE && !pageLocked && (viewPager == null || viewPager.getCurrentItem() != pinPageIndex)) {
			if (cameraRect == null) {
			    cameraRect = new Rect();
			    cameraView.getGlobalVisibleRect(cameraRect);
			    if (screenHeight == 0) {
				screenHeight = DeviceUtils.getScreenHeight(context);
			    }
			}
			final int action = motionEvent.getAction();
			touchY = motionEvent.getY();
			switch (action) {
			    case MotionEvent.ACTION_DOWN:
					touchStartY = motionEvent.getY();
					final float x = motionEvent.getX();
					final float y = motionEvent.getY();
					if (cameraRect != null && cameraRect.left < x
						&& cameraRect.right > x
						&& cameraRect.top < y
						&& cameraRect.bottom > y) {
					    touchInCamera = true;
					}
					break;
			    case MotionEvent.ACTION_MOVE:
					if (touchInCamera) {
					    // delta is how far the finger has moved up since ACTION_DOWN, and
					    // subtracting the current scroll gives the step still to apply. For
					    // example, with the finger 120 px up and scrollY at 80, the view scrolls
					    // by 40. A downward move is ignored while the view is not scrolled at all.
					    final int delta = (int) (touchStartY - touchY);
					    final int currentScrollY = getScrollY();
					    final int newDelta = delta - currentScrollY;
					    if (currentScrollY != 0 || newDelta >= 0) {
						scrollBy(0, newDelta);
					    }
					}
					break;
		    case MotionEvent.ACTION_CANCEL:
		    case MotionEvent.ACTION_UP:
				if (touchInCamera) {
				    // Past a third of the height, the release counts as a camera launch; on a 1920
				    // px view that means more than 640 px. Without a PIN the camera opens and the
				    // screen unlocks. In secure mode with a PIN the settings activity opens.
				    // Otherwise the keypad is marked with a pending camera and the PIN page is
				    // shown.
				    if (getScrollY() > screenHeight / 3) {
						scrollTo(0, 0);
						if (hasPinLock) {
						    if (secureMode) {
							openSettings(false);
						    } else {
							((UnlockPinView) pageViews.get(pinPageIndex).findViewById(R.id.password)).setPendingCamera(true);
							viewPager.setCurrentItem(pinPageIndex);
						    }
						} else {
						    openCamera(null);
						    unlock();
						}
				    } else if (getScrollY() > 0) {
						animateOffset(-getScrollY(), 0.0f);
						scrollTo(0, 0);
				    } else {
						animateOffset(-100.0f, 0.0f);
				    }
				}
			    touchInCamera = false;
			    touchY = 0.0f;
				break;
			}
				// touchInCamera is reset on up and cancel above, so the final event of a gesture
				// falls through to the children.
				if (touchInCamera) {
					processed = true;
				}
		} else {
		    processed = false;
		}
	    if (processed) {
		return true;
	    }
	} catch (final Exception e1) {
	    e1.printStackTrace();
	}
	try {
	    // Exceptions from the children are logged and reported as unhandled rather than
	    // propagated.
	    processed2 = super.dispatchTouchEvent(motionEvent);
	} catch (final Exception e1) {
	    e1.printStackTrace();
	    processed2 = false;
	}
	return processed2;
    }

    @Override
	public boolean onTouchEvent(final MotionEvent event) {
	boolean processed;
	try {
	    processed = super.onTouchEvent(event);
	} catch (final Exception e) {
	    e.printStackTrace();
	    processed = false;
	}
	return processed;
    }

    /**
     * Opens the still-image camera in a new task. The argument plays no part, and a missing camera
     * app is only logged.
     */
    public final void openCamera(final String s) {
	try {
	    final Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    context.startActivity(intent);
	} catch (final Exception ex) {
	    ex.printStackTrace();
	}
    }
     
    /**
     * When extra is true, an extra_et marker is added to the intent. Both values of the flag open
     * the same activity.
     */
    public final void openSettings(final boolean extra) {
	final Intent intent = new Intent(context, SetActivity.class);
	if (extra) {
	    intent.putExtra("extra_et", "extra_et");
	}
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	context.startActivity(intent);
    }

    private void animateOffset(final float fromY, final float toY) {
    // Translates from fromY back to the resting position over 300 ms, after a 300 ms start delay,
    // with acceleration. The end point is fixed at 0.
    final Animation translateAnim = new TranslateAnimation(0.0f, 0.0f, fromY, 0.0f);
    translateAnim.setDuration(300L);
    translateAnim.setStartOffset(300L);
    translateAnim.setFillEnabled(true);
    translateAnim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
    startAnimation(translateAnim);
    }
    
    private SeekBar volumeSeekBar;
    private SeekBar brightnessSeekBar;

    public final void setUnlockCallback(final UnlockCallback cb) {
	this.unlockCallback = cb;
    }
    
    /**
     * Clears the keypad's reference to this view, then runs the exit animation and callback. Any
     * exception is logged.
     */
    public final void unlock() {
	try {
	    if (hasPinLock) {
		((UnlockPinView) pageViews.get(pinPageIndex).findViewById(
			R.id.password)).setRootView(null);
	    }
	    performUnlock();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * With a PIN this only shows the keypad page. Without one it exits at once.
     */
    public final void showUnlockPage() {
	if (hasPinLock) {
	    viewPager.setCurrentItem(pinPageIndex);
	} else {
	    performUnlock();
	}
    }

    /**
     * Hides the pager and the blur, then reads the animation style. Style 0 calls the callback at
     * once. Styles 1 to 4 slide out, passing the style as the direction. Styles 5 to 9 shrink,
     * flip, zoom and use two split variants, and any other value fades. Every branch dereferences
     * unlockCallback, so it must be set.
     */
    private void performUnlock() {
	if (viewPager != null) {
	    viewPager.setVisibility(View.GONE);
	    if (isApi14Plus) {
		secondaryBgView.setAlpha(0.0f);
	    }
	}
	final int unlockStyle = PrefsUtils.getInt(context, "key_unlock_anim", 0);
	final UnlockAnimator unlockAnimation = new UnlockAnimator(secureMode);
	unlockAnimation.setListener(new UnlockAnimator.UnlockListener() {
		public final void onAnimationStart() {
		    viewPager.setVisibility(View.GONE);
		}
		public final void onAnimationEnd() {
		    if (unlockCallback != null) {
			unlockCallback.onUnlocked();
			// Animated styles notify here at the end of the animation. Nulling the callback keeps
			// a second end event from unlocking again.
			unlockCallback = null;
		    }
		}
	    });
	switch (unlockStyle) {
	case 0:
	    unlockCallback.onUnlocked();
	    unlockCallback = null;
	    break;
	case 1:
	    unlockAnimation.slideOut(unlockCallback.getContentView(), 500L, 0L, 1);
	    break;
	case 2:
	    unlockAnimation.slideOut(unlockCallback.getContentView(), 500L, 0L, 2);
	    break;
	case 3:
	    unlockAnimation.slideOut(unlockCallback.getContentView(), 500L, 0L, 3);
	    break;
	case 4:
	    unlockAnimation.slideOut(unlockCallback.getContentView(), 500L, 0L, 4);
	    break;
	case 5:
	    unlockAnimation.shrinkOut(unlockCallback.getContentView());
	    break;
	case 6:
	    unlockAnimation.flipOut(unlockCallback.getContentView());
	    break;
	case 7:
	    unlockAnimation.zoomOut(unlockCallback.getContentView(), 500L, 0L);
	    break;
	case 8:
	    unlockAnimation.splitOut(unlockCallback.getContentView(), 0);
	    break;
	case 9:
	    unlockAnimation.splitOut(unlockCallback.getContentView(), 1);
	    break;
	default:
	    unlockAnimation.fadeOut(unlockCallback.getContentView(), 500L, 0L);
	}
    }

    /**
     * Remembers the row, then sends it directly. With a PIN, it instead sets the keypad's
     * pending-notification flag and shows the PIN page.
     */
    private void selectNotification(final int position) {
	try {
	    this.selectedNotification = position;
	    if (hasPinLock) {
		((UnlockPinView) pageViews.get(pinPageIndex).findViewById(
			R.id.password)).setPendingNotification(true);
		viewPager.setCurrentItem(pinPageIndex);
	    } else {
		launchNotification();
	    }
	} catch (final Exception e) {
	    e.printStackTrace();
	}
    }

    private boolean autoUnlock;
    boolean lockedFlag;

    /**
     * In secure mode on API 14+, any notification shows the blurred background fully. It also sets
     * hasNotifications, which is never cleared, so setBlurAlpha ignores every later change.
     */
    private void showNotificationBg() {
	if (isApi14Plus && secureMode && notifications.size() > 0) {
		setBlurAlpha(secondaryBgView, 1.0f);
	    hasNotifications = true;
	}
    }

    private void setTextAnimating(final boolean isAnimating) {
	if (textAnimator != null) {
	    if (isAnimating) {
		textAnimator.start(marqueeView);
	    } else {
		textAnimator.stop(marqueeView);
	    }
	}
    }

    /**
     * Sends the selected item's pending intent, then unlocks even if the send failed or the index
     * was stale.
     */
    public final void launchNotification() {
	try {
	    NotificationItem item = notifications.get(selectedNotification);
	    item.contentIntent.send();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	unlock();
    }

    /**
     * Uses the system wallpaper bitmap, falling back to the first bundled wallpaper resource. On
     * API 14+ a quarter-size copy is blurred for the secondary background, which starts
     * transparent until setBlurAlpha fades it in. For example, a 1080x1920 wallpaper gives a
     * 270x480 blur source.
     */
    private void loadWallpaper() {
	this.wallpaperBitmap = DeviceUtils.getWallpaperBitmap(this.context);
	WallpaperDrawable drawable;
	if (this.wallpaperBitmap != null) {
	    drawable = new WallpaperDrawable(this.wallpaperBitmap, this.context);
	} else {
	    InputStream is = null;
		is = getResources().openRawResource(
		Wallpaper.wallpaperResIds[0].intValue());
	    wallpaperBitmap = BitmapFactory.decodeStream(is);
	    drawable = new WallpaperDrawable(wallpaperBitmap, context);
	    if (is != null) {
		try {
		    is.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
	this.backgroundView.setBackgroundDrawable(drawable);
	this.secondaryBgView = findViewById(R.id.bg2);
	if (this.wallpaperBitmap != null
		&& Build.VERSION.SDK_INT >= 14) {
	    final Bitmap wallpaperScaled = Bitmap.createScaledBitmap(this.wallpaperBitmap,
			this.wallpaperBitmap.getWidth() / 4, this.wallpaperBitmap.getHeight() / 4, true);
	    blurredBitmap = DeviceUtils.blur(wallpaperScaled, context);
	    // createScaledBitmap can return its source unchanged, so only a distinct scaled copy is
	    // recycled.
	    if (wallpaperScaled != wallpaperBitmap) {
	    	wallpaperScaled.recycle();
	    }
	    secondaryBgView.setBackgroundDrawable(new WallpaperDrawable(
		    blurredBitmap, context));
		secondaryBgView.setAlpha(0.0f);
	}
    }

	/**
	 * Stretches the whole bitmap over a rectangle the size of the outer view. Until onSizeChanged
	 * has run, it uses portrait screen dimensions instead. SRC mode copies pixels without
	 * blending, which matches the OPAQUE opacity it reports.
	 */
	private final class WallpaperDrawable extends Drawable {
	private final Paint paint;
	private Bitmap bitmap;
	private Rect srcRect;
	private Rect dstRect;
	private int width;
	private int height;

	private WallpaperDrawable(Bitmap bm, Context context) {
	    this.bitmap = bm;
		this.width = DeviceUtils.getScreenWidth(context);
		this.height = DeviceUtils.getScreenHeight(context);
	    // Swaps the sides so that width is the shorter one; for example, 1920x1080 in landscape
	    // becomes 1080x1920.
	    if (this.width > this.height) {
			final int tmp = this.width;
			this.width = this.height;
		this.height = tmp;
	    }
	    // Once the outer view has been measured, its size takes precedence over the screen size.
	    if (viewWidth > 0 && screenHeight > 0) {
				this.width = viewWidth;
				this.height = screenHeight;
	    }
	    this.srcRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
		this.dstRect = new Rect(0, 0, this.width, this.height);
	    this.paint = new Paint();
	    this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	@Override
	   public final void draw(Canvas canvas) {
		 // Bounds passed by the framework are ignored, so each draw instead picks up later size
		 // changes of the outer view.
		 if (screenHeight > 0 && dstRect.bottom != screenHeight) {
					dstRect.bottom = screenHeight;
	    }
	    if (viewWidth > 0 && dstRect.right != viewWidth) {
					dstRect.right = viewWidth;
	    }
		if (this.bitmap != null) {
			canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, this.paint);
	    }
	}

	@Override
	public final void setAlpha(int i) {
	    // The alpha, color filter, dither and filter setters all throw, so this drawable cannot be
	    // faded or tinted; fading is done on the view instead.
	    throw new UnsupportedOperationException(
		    "Not supported with this drawable");
	}

	@Override
	public final void setBounds(final int left, final int top, final int right, final int bottom) {
	}

	@Override
	public final int getOpacity() {
	    return PixelFormat.OPAQUE;
	}

	@Override
	public final void setColorFilter(final ColorFilter cf) {
	    throw new UnsupportedOperationException(
		    "Not supported with this drawable");
	}

	@Override
	public final void setDither(boolean dither) {
	    throw new UnsupportedOperationException(
		    "Not supported with this drawable");
	}

	@Override
	public final void setFilterBitmap(boolean filter) {
	    throw new UnsupportedOperationException(
		    "Not supported with this drawable");
	}

	@Override
	public final int getIntrinsicWidth() {
	    return this.width;
	}

	@Override
	public final int getIntrinsicHeight() {
	    return this.height;
	}

	@Override
	public final int getMinimumWidth() {
	    return this.width;
	}

	@Override
	public final int getMinimumHeight() {
	    return this.height;
	}

	/**
	 * Drops the reference without recycling; the recycling is done by the caller. draw skips a
	 * null bitmap, and the argument plays no part.
	 */
	public final void clearBitmap(Bitmap bm) {
	    this.bitmap = null;
	}
    }

    /**
     * Does nothing for a null view, below API 14, while the panel is fully open, or once
     * notifications have forced the blur on.
     */
    void setBlurAlpha(final View view, final float alpha) {
	if (view != null && !hasNotifications
		&& !pageLocked && isApi14Plus) {
	    view.setAlpha(alpha);
	}
    }

    final class NotificationAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * Posts the change to the handler. An update finds the entry with the same key and id and
	 * replaces only its text, while a new item is appended. Either way the list refreshes and the
	 * blur background is rechecked.
	 */
	public final void updateNotification(final NotificationItem item, final boolean newNotification) {
	    handler.post(new Runnable() {
			public void run() {
			    if (notifications != null) {
				if (!newNotification) {
				    for (final NotificationItem listItem : notifications) {
					if (item.key.equals(listItem.key)) {
					    if (item.id == listItem.id) {
						listItem.text = item.text;
						break;
					    }
					}
				    }
				} else {
					notifications.add(item);
				}
				NotificationAdapter.this.notifyDataSetChanged();
				showNotificationBg();
			    }
			}
	    });
	}

	public NotificationAdapter(Context context) {
	    inflater = LayoutInflater.from(context);
	}

	public final int getCount() {
	    return notifications.size();
	}

	/**
	 * Returns the position itself rather than the item; callers read notifications directly.
	 */
	public final Object getItem(int position) {
	    return position;
	}

	public final long getItemId(int position) {
	    return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
				// Row views are recycled, with a ViewHolder cached in the tag to skip repeated
				// lookups.
				if (convertView == null) {
				    convertView = inflater.inflate(R.layout.msg, null);
		    holder = new ViewHolder();
		    holder.icon = (ImageView) convertView.findViewById(R.id.msg_icon);
		    holder.title = (TextView) convertView.findViewById(R.id.msg_title);
		    holder.subTitle = (TextView) convertView.findViewById(R.id.msg_subTitle);
		    holder.time = (TextView) convertView.findViewById(R.id.msg_time);
		    convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		}
		// A stale position or a missing field is logged, and a recycled row then keeps its
		// previous content.
		try {
		    NotificationItem item = notifications.get(position);
		    holder.icon.setImageDrawable(item.icon);
		    holder.title.setText(item.title);
		    holder.subTitle.setText(item.text);
		    holder.time.setText(item.time);
		} catch (final Exception e) {
		    e.printStackTrace();
		}
		return convertView;
	    }

	final class ViewHolder {
	    ImageView icon;
	    TextView title;
	    TextView subTitle;
	    TextView time;
	}

    }

    public void onItemClick(AdapterView<?> parent, View view, final int position,
	    final long id) {
	selectNotification(position);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
	    final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	// These sizes feed the camera launch threshold and WallpaperDrawable's target rectangle.
	viewWidth = w;
	screenHeight = h;
    }

    final class MusicReceiver extends BroadcastReceiver {
	/**
	 * Tries the track extras in a fixed order: track, then TRACK_NAME, then the alternate key. The
	 * first non-null name is posted to the handler for the title view. Broadcasts without any of
	 * these extras change nothing.
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {
	    try {
		String track = null;
		if (intent.hasExtra("track")) {
		    track = intent.getStringExtra("track");
		}
		if (track == null && intent.hasExtra("TRACK_NAME")) {
		    track = intent.getStringExtra("TRACK_NAME");
		}
		if (track == null
			&& intent.hasExtra("com.amazon.mp3.track")) {
		    track = intent.getStringExtra("com.amazon.mp3.track");
		}
		final String trackName = track;
		if (track != null) {
		    handler.post(new Runnable() {

			@Override
			public void run() {
			    musicNameView.setText(trackName);
			}
		    });
		}
	    } catch (final Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Fades the dim overlay in. Each run adds 0.05 alpha and reposts after 10 ms until targetAlpha
     * is reached; from 0 to 0.6 that takes about 12 steps. Setting stopped halts it without
     * removing the queued post.
     */
    final class ScrollRunnable implements Runnable {
    public float alpha;
    public boolean stopped = false;
	/**
	 * Copied once at construction, so later changes to dimAlpha do not reach it.
	 */
	private float targetAlpha = dimAlpha;

    public final void run() {
	if (!stopped && alpha < targetAlpha) {
		alpha += 0.05f;
		if (alpha >= targetAlpha) {
		alpha = targetAlpha;
	    }
			// For example, alpha 0.6 gives 153 as the alpha channel of the black overlay.
			final int argb = Color.argb((int) (255.0f * alpha), 0, 0, 0);
	    // The alpha PIN keypad dims itself. Otherwise the keypad view's background is painted with
	    // the overlay color.
	    if (useAlphaPin) {
			((UnlockPinView) pageViews.get(pinPageIndex).findViewById(R.id.password)).setDimAlpha(alpha);
	    } else {
			pageViews.get(pinPageIndex).findViewById(R.id.password).setBackgroundColor(argb);
	    }
	    pageViews.get(1).findViewById(R.id.backgroud).setBackgroundColor(argb);
	}
	if (!stopped && alpha < targetAlpha) {
	    handler.postDelayed(this, 10L);
	}
    }
    }

    /**
     * Ties the PIN-page dim and the blur to the swipe position, and handles what happens on the
     * page that is landed on.
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener {
    	
    @Override
	   public final void onPageScrolled(final int page, final float positionOffset, final int pageOffsetPixels) {
    	// Any page scroll force-collapses an open panel and suppresses blur until its offset is
    	// back to 0.
    	if (slideLayout.getSlideOffset() > 0.0f) {
		    pageLocked = false;
		    blurEnabled = false;
		    slideLayout.setSlideState(SlideLayout.SlideState.COLLAPSED);
		}
	try {
		    if (hasPinLock) {
			// The dim shrinks as the page moves. For example, with dimAlpha 0.6 at offset 0.25 the
			// alpha is 0.45, and the ARGB alpha is 114.
			final float targetAlpha = 1.0f - Math.abs(positionOffset);
			final float alpha = dimAlpha * targetAlpha;
		// This holds mid-swipe from the PIN page, or at an offset of exactly 1 while on page 1.
		// The dim then follows the finger, and the fade loop is paused at that value, so it
		// resumes from there.
		final boolean pageChanging = page == pinPageIndex && positionOffset > 0.0f && positionOffset < 1.0f ||
		    currentPage == 1 && positionOffset == 1.0f;
		// Restarts the fade loop from the last tracked alpha, replacing any queued run.
		final boolean finishedScrolling = page == pinPageIndex && positionOffset >= 1.0f;
		final int argb = Color.argb((int) (alpha * 255), 0, 0, 0);
		if (pageChanging) {
		    if (useAlphaPin) {
					((UnlockPinView) pageViews.get(pinPageIndex).findViewById(R.id.password)).setDimAlpha(alpha);
		    } else {
						pageViews.get(pinPageIndex).findViewById(R.id.password).setBackgroundColor(argb);
		}
						pageViews.get(1).findViewById(R.id.backgroud).setBackgroundColor(argb);
		    dimRunnable.stopped = true;
		    dimRunnable.alpha = alpha;
			setBlurAlpha(secondaryBgView, 1.0f - positionOffset);
		} else if (finishedScrolling) {
			handler.removeCallbacks(dimRunnable);
			dimRunnable.stopped = false;
				handler.postDelayed(dimRunnable, 10);
		    }
		}
	} catch (final Exception e1) {
		e1.printStackTrace();
	    }
	}
	
	@Override
	public final void onPageSelected(int position) {
	    try {
	    if (position == emptyPageIndex) {
		viewPager.setCurrentItem(1);
		setBlurAlpha(secondaryBgView, 0.0f);
		} else if (position == pinPageIndex) {
		if (!hasPinLock) {
		    unlock();
		}
		} else {
		// Leaving the PIN page drops any pending camera, calculator, clock or notification action.
		if (position != pinPageIndex) {
			// Without a PIN lock the PIN slot is an empty page with no keypad to clear.
			if (hasPinLock) {
			((UnlockPinView) pageViews.get(pinPageIndex).findViewById(R.id.password)).clearPendingActions();
			((UnlockPinView) pageViews.get(pinPageIndex).findViewById(R.id.password)).setPendingCamera(false);
			((UnlockPinView) pageViews.get(pinPageIndex).findViewById(R.id.password)).setPendingNotification(false);
			}
			setBlurAlpha(secondaryBgView, 0.0f);
		}
		// With auto-unlock on, arriving on page 1 from another page posts pageChangeRunnable after
		// 100 ms, replacing any pending post.
		if (autoUnlock && position == 1 && currentPage != position) {
			handler.removeCallbacks(pageChangeRunnable);
			handler.postDelayed(pageChangeRunnable, 100);
		}
		}
	    // Whatever page is selected, the locked flag is cleared and currentPage is updated, even
	    // after the empty page redirect.
	    pageLocked = false;
	    currentPage = position;
	    } catch (final Exception e1) {
		e1.printStackTrace();
	    }
	}
	@Override
	public final void onPageScrollStateChanged(final int state) {
	}
    }

    /**
     * Serves the fixed pageViews list. The page object is the view itself, so isViewFromObject
     * compares by identity.
     */
    final class PagePagerAdapter extends PagerAdapter {
	public final int getCount() {
	    return pageViews.size();
	}

	public final void destroyItem(
			final View container, final int position, final Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
	}

	public final Object instantiateItem(final View container, final int position) {
	    ((ViewPager) container).addView(pageViews.get(position), 0);
	    return pageViews.get(position);
	}

	public final boolean isViewFromObject(final View arg0, final Object arg1) {
	    return arg0 == arg1;
	}
    }

     /**
      * On screen-on, this refreshes a non-empty notification list and restarts the marquee. Below
      * API 26, with a callback set, it also starts the call poller. Screen-off stops the marquee.
      * Phone-state changes show the content only when idle, and a failure reading the state falls
      * back to showing it.
      */
     final class ScreenReceiver extends BroadcastReceiver {
     
     private RootView rootView;
     private ScreenReceiver() {
     this.rootView = RootView.this;
     }

	@Override
	 public final void onReceive(final Context context, final Intent intent) {
	try {
	    final String action = intent.getAction();
	    if (Intent.ACTION_SCREEN_ON.equals(action)) {
	    	if (rootView.notificationAdapter != null && rootView.notificationAdapter.getCount() > 0) {
	    		rootView.notificationAdapter.notifyDataSetInvalidated();
		}
			rootView.setTextAnimating(true);
		    if (Build.VERSION.SDK_INT < 26 && rootView.unlockCallback != null && rootView.callStatePoller != null) {
			rootView.handler.postDelayed(rootView.callStatePoller, rootView.callPollDelay);
	    }
	    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			rootView.setTextAnimating(false);
	    } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
	    	try {
			    final TelephonyManager tm = (TelephonyManager) rootView.context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				    if (rootView.unlockCallback != null) {
				    rootView.unlockCallback.setContentVisibility(View.VISIBLE);
				    }
				} else {
				    if (rootView.unlockCallback != null) {
						rootView.unlockCallback.setContentVisibility(View.GONE);
					}
			    }
				} catch (Exception e1) {
				e1.printStackTrace();
				if (rootView.unlockCallback != null) {
				    rootView.unlockCallback.setContentVisibility(View.VISIBLE);
				}
			    }
	    }
	} catch (Exception e1) {
	    e1.printStackTrace();
	    }
	}
    }
     
    /**
     * Opens the camera once and keeps it until detach. Torch mode is switched on together with a
     * running preview aimed at a throwaway SurfaceTexture on API 11+. Switching off sets flash off
     * and stops the preview. Errors are only logged.
     */
    @TargetApi(11)
    public final void setFlashlight(boolean on) {
	try {
	    if (camera == null) {
		camera = Camera.open();
	    }
	    Camera.Parameters p = camera.getParameters();
	    if (on) {
		p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(p);
		if (ControlConfig.sdkVersion >= 11) {
				final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
		    camera.setPreviewTexture(surfaceTexture);
		}
		camera.startPreview();
	    } else {
		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			camera.stopPreview();
		    }
		} catch (final Exception ex) {
		ex.printStackTrace();
	    }
	}

     /**
      * Finds installed packages whose lowercase name contains calcul. It tries the first two for a
      * launch intent and starts whichever works. It then unlocks whether or not a calculator was
      * found.
      */
     public final void openCalculator() {
	PackageManager packageManager = context.getPackageManager();
	List<String> calcPackageNameList = new ArrayList<String>();
	try {
	    for (PackageInfo availPackage : packageManager.getInstalledPackages(0)) {
		if (availPackage.packageName.toLowerCase(Locale.US).contains("calcul")) {
		    calcPackageNameList.add(availPackage.packageName);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	try {
	    Intent calcLaunchIntent = null;
	    if (calcPackageNameList.size() > 0) {
		calcLaunchIntent = packageManager
			.getLaunchIntentForPackage(calcPackageNameList.get(0));
	    }
	    if (calcLaunchIntent == null && calcPackageNameList.size() > 1) {
		calcLaunchIntent = packageManager
			.getLaunchIntentForPackage(calcPackageNameList.get(1));
	    }
	    if (calcLaunchIntent != null) {
		calcLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(calcLaunchIntent);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	unlock();
    }

     /**
      * Opens the set-alarm screen, silently ignoring any failure, and then unlocks regardless.
      */
     public final void openAlarm() {
	try {
	    Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	} catch (Exception e) {
	}
	unlock();
    }

     @Override
     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	if (seekBar == volumeSeekBar) {
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,	0);
	} else if (seekBar == brightnessSeekBar) {
	    if (unlockCallback != null) {
		unlockCallback.setBrightness(progress);
	    }
	}
    }

     @Override
     public void onStartTrackingTouch(SeekBar seekBar) {

    }
    
     @Override
     public void onStopTrackingTouch(SeekBar seekBar) {

    }

     @Override
     public final void setMuteMode(int muteMode) {
    int modeIconRes = 0;
    switch (muteMode) {
	case AudioManager.RINGER_MODE_SILENT:
	    modeIconRes = R.drawable.mode_mute;
	    break;
	case AudioManager.RINGER_MODE_VIBRATE:
	    modeIconRes = R.drawable.mode_vibrate;
	    break;
	case AudioManager.RINGER_MODE_NORMAL:
	    modeIconRes = R.drawable.mode_ring;
	    break;
	default:
	    break;
    }
    if (modeIconRes != 0) {
		((ThreeStateButton) pageViews.get(1).findViewById(R.id.ctr_mute)).setImageResource(modeIconRes);
	    }
	}

     @Override
     public final void onToggleChanged(ToggleImageButton v, boolean checked) {
	switch (v.getId()) {
	    case R.id.ctr_wifi: {
		this.wifiChecked = checked;
		handler.removeCallbacks(wifiRunnable);
		handler.postDelayed(wifiRunnable, actionDelay);
		break;
	    }
	    case R.id.ctr_bluetooth: {
		this.bluetoothChecked = checked;
		handler.removeCallbacks(bluetoothRunnable);
		handler.postDelayed(bluetoothRunnable, actionDelay);
		break;
	    }
	    case R.id.ctr_mute: {
		try {
		    if (!ControlUtils.isRingerModeRestricted(context)) {
			ControlUtils.setRingerMode(context, checked ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		break;
	    }
	    case R.id.ctr_orientation:
		ControlUtils.setAutoRotateEnabled(context, checked);
		break;
	    default:
		break;
	}
    }
 
	 @Override
	 public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.quick_flash: {
		handler.removeCallbacks(flashRunnable);
		handler.postDelayed(flashRunnable, actionDelay);
		break;
	    }
	    case R.id.music_prev:
		MusicControl.sendCommand(context, "previous");
		handler.removeCallbacks(musicSkipRunnable);
		handler.postDelayed(musicSkipRunnable, 3000);
		break;
	    case R.id.music_play:
		final String command = audioManager.isMusicActive() ? "pause" : "play";
		MusicControl.sendCommand(context, command);
		break;
	    case R.id.music_next:
		MusicControl.sendCommand(context, "next");
		handler.removeCallbacks(musicSkipRunnable);
		handler.postDelayed(musicSkipRunnable, 3000);
		break;
	    case R.id.quick_calculator:
		if (hasPinLock) {
		    ((UnlockPinView) pageViews.get(pinPageIndex).findViewById(R.id.password)).setPendingCalculator(true);
		    slideLayout.setSlideState(SlideLayout.SlideState.COLLAPSED);
		    if (viewPager != null) {
			viewPager.setCurrentItem(pinPageIndex);
		    }
		} else {
		    openCalculator();
		}
		break;
	    case R.id.quick_camera:
		if (hasPinLock) {
		    if (secureMode) {
			openSettings(false);
		    } else {
				((UnlockPinView) pageViews.get(pinPageIndex).findViewById(R.id.password)).setPendingCamera(true);
				viewPager.setCurrentItem(pinPageIndex);
		    }
		} else {
		    openCamera(null);
		    unlock();
		}
		break;
	    case R.id.quick_clock:
		if (hasPinLock) {
		    ((UnlockPinView) pageViews.get(pinPageIndex).findViewById(R.id.password)).setPendingClock(true);
		    slideLayout.setSlideState(SlideLayout.SlideState.COLLAPSED);
		    if (viewPager != null) {
			viewPager.setCurrentItem(pinPageIndex);
		    }
		} else {
		    openAlarm();
		}
		break;
	    default:
		break;
	}
	}

     @Override
     public final void onNotificationAdded(NotificationItem item) {
	try {
	    boolean found = false;
	    boolean textUpdated = false;
		for (NotificationItem listItem : notifications) {
		if (item.key.equals(listItem.key)) {
		    if (item.text != null && listItem.text != null	&& !item.text.equals(listItem.text)) {
				notificationAdapter.updateNotification(item, false);
				textUpdated = true;
		    }
			found = true;
			break;
			}
			}
	    if (!found) {
		notificationAdapter.updateNotification(item, true);
	    } else {
		if (!textUpdated) {
		    item.icon = null;
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    }
	}
}
