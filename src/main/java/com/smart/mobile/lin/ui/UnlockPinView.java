/*
 * Shows a PIN keypad on the lock screen and checks the entered digits against the PIN stored in
 * preferences. Input arrives either as clicks from inflated ShapeView buttons, or, when a photo
 * background is enabled, as touches on a keypad this view draws and hit-tests itself.
 * onFinishInflate reads preferences and builds the paints, photo bitmaps and indicator images.
 * onSizeChanged fixes the keypad center, and dispatchDraw paints the dimmed backdrop, cuts
 * see-through key circles and draws the labels before the child views. Both input paths append to
 * enteredPin and light one indicator; once every indicator is lit, a mismatch shakes the row (its
 * end clears the entry) and a match posts unlockRunnable, which calls one RootView action chosen
 * by the pending flags.
 */
package com.smart.mobile.lin.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.lib.android.base.util.CommonUtils;
import com.smart.mobile.lin.keypad.lock.phone8.R;
import com.smart.mobile.lin.util.PhotoKeys;
import com.smart.mobile.lin.util.DeviceUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the click listener for the ten digit buttons and the cancel view, and as the listener
 * of the shake animation, so that the animation's end resets the entry.
 */
public class UnlockPinView extends LinearLayout implements View.OnClickListener,
        Animation.AnimationListener {

    /**
     * Letters shown under the digits 2 to 9, indexed by digit minus 2; for example 7 reads index
     * 5, "PQRS". Digits 0 and 1 have no entry, so drawPinLabel reads this array only when the
     * digit is above 1.
     */
    private static String[] letterGroups = {
        "ABC", "DEF", "GHI", "JKL",
            "MNO", "PQRS", "TUV", "WXYZ"
        };

    /**
     * Entry i is the id of the button for keypad slot i. onClick maps each id back to its slot,
     * and in shuffle mode that slot shows and enters digits[i].
     */
    private static int[] pinButtonIds = {
            R.id.pin_btn0, R.id.pin_btn1,
            R.id.pin_btn2, R.id.pin_btn3,
            R.id.pin_btn4, R.id.pin_btn5,
            R.id.pin_btn6, R.id.pin_btn7,
            R.id.pin_btn8, R.id.pin_btn9
    };

    /**
     * Static, so the last value read from preferences applies to every instance. When it is false,
     * keys that have a photo get neither a ring nor a highlight circle, and a press only dims the
     * photo.
     */
    private static boolean showPhotoBorder = false;
    private float letterBaselineY;
    private int strokeWidth = 3;
    private TextView cancelButton;
    private LinearLayout indicatorLayout;
    private float letterMarginTop;
    /**
     * Indicator images in entry order: four from the layout, plus two more for a six-character
     * PIN. The size of this list is the number of digits an entry needs before it is compared.
     */
    private ArrayList<ImageView> pinImages = new ArrayList<ImageView>();
    /**
     * Digits entered so far. Its length moves together with enteredCount: both grow on a key
     * press, shrink on delete and return to zero when the shake ends.
     */
    private StringBuffer enteredPin = new StringBuffer();
    private Paint clearPaint = new Paint();
    private Paint bitmapPaint = new Paint();
    private boolean useImagePins;
    private Paint ringPaint = new Paint();
    private Paint passwordPaint = new Paint();
    private Paint letterPaint = new Paint();
    private Paint imagePaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint filledTextPaint = new Paint();
    private int photoBorderColor;
    /**
     * Round key photos keyed by the digit string "0" to "9". Only digits whose photo loaded have
     * an entry, and whether a key is present decides between the photo and the plain ring in every
     * draw method.
     */
    private HashMap<String, Bitmap> pinBitmaps = new HashMap<String, Bitmap>();
    private int ringColor = 0x55FFFFFF;
    /**
     * Starts equal to ringColor, so a pressed key is filled with the same color as the rings.
     */
    private int highlightColor = ringColor;
    private Rect srcRect;
    private Rect dstRect;
    private boolean usePhotoBackground;
    /**
     * Last value passed to setDimAlpha. dispatchDraw cuts the key circles out of the backdrop only
     * while it is at least 0.5.
     */
    private float alpha;
    private boolean showLetters;
    private float circleOffset;
    /**
     * Center of the keypad's middle key (slot 5), set in onSizeChanged. Every key position in
     * dispatchDraw and onTouchEvent is this center plus or minus multiples of step.
     */
    private int centerY;
    private int centerX;
    /**
     * Default radius in pixels. In photo mode onFinishInflate replaces it with half of 70dp.
     */
    private int circleRadius = 115;
    private int spacing = 60;
    private int passwordTextOffset;
    private String correctPin;
    private int letterTextOffset;
    /**
     * Distance between neighbouring key centers. The initializer sees the defaults above, giving
     * 115 * 2 + 60 = 290, and photo mode recomputes it from the scaled radius.
     */
    private int step = circleRadius * 2 + spacing;
    private boolean pressed = false;
    /**
     * Digit shown on the touched key, not its slot index; with shuffled digits the two differ. It
     * is null whenever no drawn key is held down.
     */
    private String pressedKey = null;
    /**
     * Scratch array for the pressed key's center, refilled on every frame that draws a highlight.
     */
    private int[] pressedCenter = new int[2];
    private Bitmap backgroundBitmap;
    private boolean cycleAnimationEnabled;
    private int enteredCount;
    private final int[] indicatorIds = new int[] {
        R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4
    };
    /**
     * DST_OUT keeps destination pixels only where the drawn shape is transparent, so a circle
     * drawn with this mode erases the backdrop beneath it.
     */
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    /**
     * Maps keypad slot to displayed digit: the identity in order, or a shuffled set when random
     * order is enabled.
     */
    private String[] digits;
    private boolean shuffleDigits;
    private Animation shakeAnimation;
    private Context context;
    /**
     * The four pending flags are read only by unlockRunnable, checked in the order camera,
     * calculator, clock, notification.
     */
    private boolean pendingNotification;
    private boolean pendingCalculator;
    private boolean pendingClock;
    private boolean pendingCamera;


    /**
     * Both constructors keep the context, which is needed later for preference reads, resources,
     * system services and animations.
     */
    public UnlockPinView(Context context) {
        super(context);
        this.context = context;
    }

    public UnlockPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Read once here. Every later key press in either input path checks this flag to decide
        // whether the indicator runs the cycle animation.
        this.cycleAnimationEnabled = DeviceUtils.isExtraFeatureEnabled(this.context);

        if(DeviceUtils.getUnlockType(this.context) == 1){
            shuffleDigits = CommonUtils.PrefsUtils.getBoolean(this.context, "key_ramdom_psw", false);
            if (shuffleDigits) {
                // The returned array becomes the slot-to-digit map, which the buttons, the drawn
                // keypad and onClick all consult.
                digits = DeviceUtils.shuffledDigits(10);
            } else {
                digits = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
            }
            useImagePins = DeviceUtils.isPhotoPinEnabled(this.context);

            boolean bigDigits =  DeviceUtils.isBigDigits(this.context);
            layoutPending = false;
            if (!layoutPending) {
                Typeface typeface = DeviceUtils.getTitleTypeface(this.context);
                TextView titleText = (TextView)findViewById(R.id.pin_title);
                titleText.setTypeface(typeface);
                cancelButton = (TextView)findViewById(R.id.cancel);
                cancelButton.setTypeface(typeface);
                // Cancel clicks reach onClick, where they either delete the last digit or, with
                // nothing entered, turn the parent pager.
                cancelButton.setOnClickListener(this);
                int pinTextColor = DeviceUtils.getTextColor(this.context);
                titleText.setTextColor(pinTextColor);
                cancelButton.setTextColor(pinTextColor);

                boolean showEmergency = CommonUtils.PrefsUtils.getBoolean(this.context, "key_etf", false);
                // The emergency entry is shown only when both the preference and the extra feature
                // are on. Otherwise it keeps its layout visibility and has no click handler.
                if (showEmergency && DeviceUtils.isExtraFeatureEnabled(this.context)) {
                    TextView emergencyText = (TextView)findViewById(R.id.fac);
                    emergencyText.setVisibility(View.VISIBLE);
                    emergencyText.setTypeface(typeface);
                    emergencyText.setText("Emergency");
                    emergencyText.setTextColor(DeviceUtils.getTextColor(this.context));
                    emergencyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialer opens over the lock screen, which stays locked.
                            context.startActivity(new Intent(Intent.ACTION_DIAL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    });
                }

                // The drawn keypad replaces the button grid only when the extra feature and the
                // photo background are both enabled.
                this.usePhotoBackground = DeviceUtils.isExtraFeatureEnabled(this.context) && DeviceUtils.isPhotoBackgroundEnabled(this.context);
                if (this.usePhotoBackground) {
                    // Rendering into the view's own layer keeps the DST_OUT erasing in
                    // dispatchDraw limited to this view's pixels.
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Enable hardware acceleration
                        setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }

                    UnlockPinView.showPhotoBorder = CommonUtils.PrefsUtils.getBoolean(this.getContext(), "show_photo_border", true);
                    this.photoBorderColor = CommonUtils.PrefsUtils.getInt(this.getContext(), "key_photo_border_color", 0xFFFFFFFF);

                    View pinGroup = findViewById(R.id.pin_group);
                    // INVISIBLE rather than GONE, so the button grid still takes up its space in
                    // the layout while the drawn keypad is painted in its place.
                    pinGroup.setVisibility(View.INVISIBLE);

                    int desiredDiameter = CommonUtils.PrefsUtils.dpToPx(this.context, 70.0F);
                    // This local spacing shadows the field, and the step computed below uses this
                    // 18dp value. At a density of 2 the diameter is 140, the radius 70, the
                    // spacing 36 and the step 176.
                    int spacing = 	CommonUtils.PrefsUtils.dpToPx(this.context, 18.0F);
                    circleRadius = desiredDiameter / 2;

                    if (useImagePins) {

                        // Loads one photo per digit from the file path saved under that digit's
                        // key. An empty path, a failed decode or an exception skips the digit,
                        // which then keeps a plain ring.
                        for (int i = 0; i < 10; i++) {
                            Bitmap b = null;
                            try {
                                FileInputStream fis;
                                String pictureUri = CommonUtils.PrefsUtils.getString(this.context, PhotoKeys.PIN_PHOTO_KEYS[i], "");
                                if (!pictureUri.equals("")) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    fis = new FileInputStream(pictureUri);
                                    b = BitmapFactory.decodeStream (fis, null, options);
                                    fis.close();
                                    if (b == null) continue;
                                } else continue;
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }

                            // Scaling to the key diameter makes the photo's half-width equal
                            // circleRadius, so the round crop, the border circle and the erased
                            // hole all line up.
                            if ( b.getWidth() != desiredDiameter ||  b.getHeight() != desiredDiameter) {
                                b = Bitmap.createScaledBitmap(b, desiredDiameter, desiredDiameter, true);
                            }

                            b = DeviceUtils.toRoundBitmap(b, b.getWidth());
                            pinBitmaps.put(i+"", b);
                        }
                    }

                    step = circleRadius * 2 + spacing;
                    strokeWidth = CommonUtils.PrefsUtils.dpToPx(this.context, 2.0F);
                    strokeWidth = 2;

                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager w = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                    w.getDefaultDisplay().getMetrics(metrics);

                    // Only the four listed densities change the stroke width; any other density
                    // keeps the width set just above.
                    switch (metrics.densityDpi) {
                        case DisplayMetrics.DENSITY_HIGH:
                            strokeWidth = 3;break;
                        case DisplayMetrics.DENSITY_XHIGH:
                            strokeWidth = 4;break;
                        case DisplayMetrics.DENSITY_XXHIGH:
                            strokeWidth = 5;break;
                        case DisplayMetrics.DENSITY_XXXHIGH:
                            strokeWidth = 7;break;
                    }


                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setStrokeWidth(strokeWidth);
                    borderPaint.setColor(this.photoBorderColor);
                    borderPaint.setAntiAlias(true);

                    // clearPaint draws only the erased shapes; its style is switched between
                    // outline and fill by drawPinCircle and by the pressed-key highlight.
                    clearPaint = new Paint();
                    clearPaint.setStyle(Paint.Style.STROKE);
                    clearPaint.setStrokeWidth(strokeWidth);
                    clearPaint.setAntiAlias(true);

                    ringPaint.setColor(ringColor);
                    ringPaint.setStyle(Paint.Style.STROKE);
                    ringPaint.setStrokeWidth(strokeWidth);
                    ringPaint.setAntiAlias(true);

                    // One color is shared by the digit, filled-digit and letter paints, so every
                    // keypad label matches.
                    int fillColor = CommonUtils.PrefsUtils.getInt(this.getContext(), "key_password_color", 0xFFFFFFFF);

                    passwordPaint.setAntiAlias(true);
                    passwordPaint.setSubpixelText(true);
                    passwordPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    passwordPaint.setTextAlign(Paint.Align.CENTER);
                    passwordPaint.setColor(fillColor);
                    passwordPaint.setTextSize(CommonUtils.PrefsUtils.spToPx(this.context, 30.0F));

                    filledTextPaint.setAntiAlias(true);
                    filledTextPaint.setSubpixelText(true);
                    filledTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    filledTextPaint.setTextAlign(Paint.Align.CENTER);
                    filledTextPaint.setColor(fillColor);
                    filledTextPaint.setTextSize(CommonUtils.PrefsUtils.spToPx(this.context, 30.0F));

                    Typeface defaultTypeface = DeviceUtils.getDefaultTypeface(this.context);
                    Typeface digitTypeface = DeviceUtils.getDigitTypeface(this.context);
                    passwordPaint.setTypeface(defaultTypeface);
                    filledTextPaint.setTypeface(digitTypeface);
                    letterPaint.setTypeface(digitTypeface);
                    Paint.FontMetrics fontMetrics = passwordPaint.getFontMetrics();
                    // The int cast applies to the ceil result, so the division is an integer
                    // division. For top -28.1 and bottom 7.4 the span is 35.5, the ceil is 36 and
                    // the offset 9. dispatchDraw adds this to a key's center y to get the digit
                    // baseline.
                    passwordTextOffset = (int)Math.ceil(fontMetrics.bottom - fontMetrics.top) / 4;

                    showLetters = true;
                    letterPaint.setAntiAlias(true);
                    letterPaint.setSubpixelText(true);
                    letterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    letterPaint.setTextAlign(Paint.Align.CENTER);
                    letterPaint.setColor(fillColor);
                    letterPaint.setTextSize(CommonUtils.PrefsUtils.spToPx(this.context, 9.0F));
                    Paint.FontMetrics letterFontMetrics = letterPaint.getFontMetrics();
                    letterMarginTop = CommonUtils.PrefsUtils.dpToPx(this.context, 10.0F);
                    letterTextOffset = (int)Math.ceil(letterFontMetrics.bottom - letterFontMetrics.top) / 4;
                    circleOffset = CommonUtils.PrefsUtils.dpToPx(this.context, 5.0F);
                    // Distance from a digit baseline down to the baseline of its letter row: the
                    // margin plus half the letter line height.
                    letterBaselineY = letterMarginTop + (letterTextOffset * 2);
                }
            }

            // Button path: each ShapeView reports clicks to onClick, which turns the button id
            // back into its slot.
            if (!this.usePhotoBackground) {
                for (int i = 0; i < pinButtonIds.length; i++) {
                    final ShapeView b = (ShapeView)findViewById(pinButtonIds[i]);
                    if (useImagePins) {
                        b.setPhotoMode(true);
                        // This setter is static, so the last call applies to every ShapeView.
                        ShapeView.setOverlayDigits( bigDigits || this.shuffleDigits);
                    }
                    if (shuffleDigits) {
                        // Shows the shuffled digit on slot i, so the label matches what onClick
                        // enters for that button.
                        b.setNumber(Integer.valueOf(digits[i]));
                    }
                    b.setOnClickListener(this);
                }
            }

            indicatorLayout = (LinearLayout)findViewById(R.id.pin_indicate);
            for (int i = 0; i < indicatorIds.length; i++) {
                ImageView image = (ImageView) findViewById(indicatorIds[i]);
                image.setImageResource(R.drawable.pin_normal);
                pinImages.add(image);
            }
            // Four indicators by default; a six-character stored PIN adds two more, so entry is
            // compared only after six digits.
            correctPin = CommonUtils.PrefsUtils.getString(this.context, "key_pin", "");
            if (correctPin.length() == 6) {
                LinearLayout indicator = (LinearLayout)findViewById(R.id.pin_indicate);
                ImageView image1 = new ImageView(this.context);
                ImageView image2 = new ImageView(this.context);

                int indicatorSize = this.getResources().getDimensionPixelSize(R.dimen.pin_indicate_size);
                image1.setImageResource(R.drawable.pin_normal);
                image2.setImageResource(R.drawable.pin_normal);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize,indicatorSize);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(indicatorSize,indicatorSize);
                // Only the second added indicator gets margins, one indicator-width on each side,
                // spacing it from its neighbours.
                layoutParams1.leftMargin = indicatorSize;
                layoutParams1.rightMargin = indicatorSize;
                layoutParams1.gravity = Gravity.CENTER_VERTICAL;
                indicator.addView(image1,layoutParams);
                indicator.addView(image2,layoutParams1);

                pinImages.add(image1);
                pinImages.add(image2);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (this.usePhotoBackground && w > 0 && h > 0) {
            if (this.backgroundBitmap == null) {

                // A 1x1 black bitmap serves as the backdrop. srcRect covers that single pixel and
                // dstRect covers the whole view, so drawBitmap stretches it over the view, and
                // setDimAlpha sets its opacity. It is created once; later size changes only
                // update the centers and dstRect.
                this.backgroundBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
                this.backgroundBitmap.eraseColor(Color.BLACK);


                srcRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            }

            // Recomputed on every size change, so the drawn keys and the touch hit boxes follow
            // the current view size.
            centerX = (getWidth() / 2);
            centerY = (getHeight() / 2);


            dstRect = new Rect(0, 0, getWidth(), getHeight());
        }
    }


    /**
     * The alpha sets the backdrop's opacity as (int)(255 * alpha); for example 0.6 gives 153. It
     * also decides in dispatchDraw whether the key circles are cut out.
     */
    public final void setDimAlpha(float alpha) {
        this.alpha = alpha;
        bitmapPaint.setAlpha((int)(255 * alpha));
        invalidate();
    }


    /**
     * Draws one key's circle unless the key has a photo and borders are off. Keys with a photo get
     * a filled circle and the others an outline. Because the style is set on every call, the fill
     * style left behind by the pressed-key highlight does not carry over to the next frame's
     * rings.
     */
    private void drawPinCircle(float centerX, float centerY, float radius, Paint paint, String number, Canvas canvas) {
        try {
            boolean useBitmap = pinBitmaps.containsKey(number);

            if (!(useBitmap && !showPhotoBorder)) {
                paint.setStyle(useBitmap ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
                canvas.drawCircle(centerX,centerY,radius,paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.usePhotoBackground) {
            if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
                canvas.drawBitmap(this.backgroundBitmap, srcRect, this.dstRect, bitmapPaint);


                // Below half opacity the backdrop is faint, and only the rings are drawn without
                // cutting holes.
                if (this.alpha >= 0.5) {
                    clearPaint.setXfermode(clearMode);

                    drawPinCircle(centerX, centerY + step * 2, circleRadius, clearPaint, digits[0], canvas);
                    drawPinCircle(centerX - step, centerY - step, circleRadius, clearPaint, digits[1], canvas);
                    drawPinCircle(centerX, centerY - step, circleRadius, clearPaint, digits[2], canvas);
                    drawPinCircle(centerX + step, centerY - step, circleRadius, clearPaint, digits[3], canvas);
                    drawPinCircle(centerX - step, centerY, circleRadius, clearPaint, digits[4], canvas);
                    drawPinCircle(centerX, centerY, circleRadius, clearPaint, digits[5], canvas);
                    drawPinCircle(centerX + step, centerY, circleRadius, clearPaint, digits[6], canvas);
                    drawPinCircle(centerX - step, centerY + step, circleRadius, clearPaint, digits[7], canvas);
                    drawPinCircle(centerX, centerY + step, circleRadius, clearPaint, digits[8], canvas);
                    drawPinCircle(centerX + step, centerY + step, circleRadius, clearPaint, digits[9], canvas);

                    clearPaint.setXfermode(null);
                }


                // Rings are drawn after the holes, so the erasing does not remove them.
                drawPinCircle(centerX , centerY + step * 2, circleRadius, ringPaint,digits[0], canvas);
                drawPinCircle(centerX - step, centerY - step, circleRadius, ringPaint,digits[1],canvas);
                drawPinCircle(centerX, centerY - step, circleRadius, ringPaint, digits[2],canvas);
                drawPinCircle(centerX + step, centerY - step, circleRadius, ringPaint, digits[3],canvas);
                drawPinCircle(centerX - step, centerY, circleRadius, ringPaint, digits[4],canvas);
                drawPinCircle(centerX, centerY, circleRadius, ringPaint, digits[5],canvas);
                drawPinCircle(centerX + step, centerY, circleRadius, ringPaint, digits[6],canvas);
                drawPinCircle(centerX - step, centerY + step, circleRadius, ringPaint, digits[7],canvas);
                drawPinCircle(centerX, centerY + step, circleRadius, ringPaint, digits[8],canvas);
                drawPinCircle(centerX + step, centerY + step, circleRadius, ringPaint, digits[9],canvas);

                if (pressedKey != null && this.pressed) {
                    // Photo keys without a border show their press through the dimmed photo in
                    // drawPinLabel, so they get no highlight circle here.
                    if (UnlockPinView.showPhotoBorder || !pinBitmaps.containsKey(pressedKey)) {

                        // pressedKey holds the shown digit, so in shuffle mode the slot is found
                        // by searching digits. If digits[4] is "7" and "7" was pressed, key
                        // becomes 4 and the highlight is drawn at the middle-row left position.
                        int key = Integer.valueOf(pressedKey);
                        if (shuffleDigits) {
                            for (int check = 0; check < digits.length; check++) {
                                if (pressedKey.equals(digits[check])) {
                                    key = check;
                                    break;
                                }
                            }
                        }

                        switch (key) {
                            case 0:
                                pressedCenter[0] = centerX;
                                pressedCenter[1] = centerY + step * 2;
                                break;
                            case 1:
                                pressedCenter[0] = centerX - step;
                                pressedCenter[1] = centerY - step;
                                break;
                            case 2:
                                pressedCenter[0] = centerX;
                                pressedCenter[1] = centerY - step;
                                break;
                            case 3:
                                pressedCenter[0] = centerX + step;
                                pressedCenter[1] = centerY - step;
                                break;
                            case 4:
                                pressedCenter[0] = centerX - step;
                                pressedCenter[1] = centerY;
                                break;
                            case 5:
                                pressedCenter[0] = centerX;
                                pressedCenter[1] = centerY;
                                break;
                            case 6:
                                pressedCenter[0] = centerX + step;
                                pressedCenter[1] = centerY;
                                break;
                            case 7:
                                pressedCenter[0] = centerX - step;
                                pressedCenter[1] = centerY + step;
                                break;
                            case 8:
                                pressedCenter[0] = centerX;
                                pressedCenter[1] = centerY + step;
                                break;
                            case 9:
                                pressedCenter[0] = centerX + step;
                                pressedCenter[1] = centerY + step;
                                break;
                        }

                        // The circle is erased first, so the highlight fill replaces the backdrop
                        // instead of blending with it.
                        clearPaint.setXfermode(clearMode);
                        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        canvas.drawCircle(pressedCenter[0], pressedCenter[1], circleRadius, clearPaint);
                        clearPaint.setXfermode(null);

                        ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        ringPaint.setColor(highlightColor);
                        canvas.drawCircle(pressedCenter[0], pressedCenter[1], circleRadius, ringPaint);
                    }
                }
            }

            // Each label y is the key center plus passwordTextOffset minus circleOffset.
            // drawPinLabel adds circleOffset back for 0 and 1 and removes both offsets again when
            // placing a photo.
            drawPinLabel(canvas, digits[0], centerX, centerY + passwordTextOffset + step * 2 - circleOffset, letterPaint);
            drawPinLabel(canvas, digits[1],centerX - step, centerY + passwordTextOffset - step - circleOffset, letterPaint);
            drawPinLabel(canvas, digits[2],centerX, centerY + passwordTextOffset - step - circleOffset, letterPaint);
            drawPinLabel(canvas, digits[3],centerX + step, centerY + passwordTextOffset - step - circleOffset, letterPaint);
            drawPinLabel(canvas,  digits[4],centerX - step, centerY + passwordTextOffset - circleOffset, letterPaint);
            drawPinLabel(canvas, digits[5],centerX, centerY + passwordTextOffset - circleOffset, letterPaint);
            drawPinLabel(canvas, digits[6],centerX + step, centerY + passwordTextOffset - circleOffset, letterPaint);
            drawPinLabel(canvas, digits[7],centerX - step, centerY + passwordTextOffset + step - circleOffset, letterPaint);
            drawPinLabel(canvas, digits[8],centerX, centerY + passwordTextOffset + step - circleOffset, letterPaint);
            drawPinLabel(canvas, digits[9],centerX + step, centerY + passwordTextOffset + step - circleOffset, letterPaint);
        }
        // Children are drawn last, so the title, indicators and cancel text appear above the
        // backdrop and the keypad.
        super.dispatchDraw(canvas);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.backgroundBitmap != null) {
            this.backgroundBitmap.recycle();
            this.backgroundBitmap = null;
        }
        for (int i = 0; i < 10; i++) {
            try {
                String key = i+"";
                if (pinBitmaps.containsKey(key)) {
                    pinBitmaps.get(key).recycle();
                    pinBitmaps.remove(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        if (pinBitmaps != null) {
            pinBitmaps.clear();
            pinBitmaps = null;
        }
    }

    /**
     * The given y is a digit baseline. A photo's top is placed at y - hw + circleOffset -
     * passwordTextOffset, which undoes the caller's offsets: with a key center of 300, an offset
     * of 8, a circleOffset of 10 and hw 70, the caller passes 298 and the top lands at 230 = 300 -
     * 70. A pressed photo is drawn at half opacity. A key string that is not a number throws from
     * Integer.valueOf and is caught, so nothing is drawn for it.
     */
    private void drawPinLabel(Canvas canvas, String key, float centerX, float centerY, Paint letterTextPaint) {
        try {
            int pinKey = Integer.valueOf(key);
            Bitmap bitmap = null;
            boolean hasBitmap = false;

            if ((bitmap = pinBitmaps.get(key)) != null) {
                float hw = bitmap.getWidth() / 2;
                imagePaint.setAlpha(pressedKey != null && key.equals(pressedKey) ? 128 : 255);
                canvas.drawBitmap(bitmap, centerX - hw , centerY - hw + circleOffset - passwordTextOffset, imagePaint);
                if (UnlockPinView.showPhotoBorder) {
                    canvas.drawCircle(centerX, centerY + circleOffset - passwordTextOffset,hw, borderPaint);
                }
                hasBitmap = true;
            }

            // Digits 0 and 1 have no letter row, so their baseline moves down by circleOffset and
            // sits centered on the key. Digits over a photo use the digit typeface, and the others
            // the default one.
            canvas.drawText(key, centerX ,centerY + (pinKey > 1 ? 0 : circleOffset), hasBitmap ? this.filledTextPaint : passwordPaint);
            if (showLetters && pinKey > 1) {
                canvas.drawText(letterGroups[pinKey - 2], centerX, centerY + letterBaselineY, letterTextPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            float touchX = event.getX();
            float touchY = event.getY();

            // Only the drawn keypad (photo background) is hit-tested; these edges form its
            // bounding box. Columns sit at centerX ± step, and rows
            // run from centerY - step down to the lone 0 key at centerY + 2 * step, each widened
            // by circleRadius. With circleRadius 35 and step 88 around (200, 300), x runs from 77
            // to 323 and y from 177 to 511.
            int leftEdge = centerX - step - circleRadius;
            int rightEdge = (centerX + step + circleRadius);
            int topEdge = centerY - step - circleRadius;
            int bottomEdge = centerY + step * 2 + circleRadius;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Returning true below, only when a key was hit, claims the gesture so that UP
                    // reaches this view. Touches in the gaps between keys fall through to the
                    // superclass.
                    if (this.usePhotoBackground && touchX > leftEdge && touchX < rightEdge && touchY > topEdge && touchY < bottomEdge) {

                        int buttonIndex = -1;

                        // Middle column: x within one radius of centerX. Rows are tested top,
                        // bottom, middle, lower; y values between the row bands leave pressedKey
                        // null.
                        if (touchX >= centerX - circleRadius && touchX <= centerX + circleRadius) {

                            if (touchY <= centerY - step + circleRadius) {

                                buttonIndex = 2;
                                pressedKey = digits[buttonIndex];
                            } else if (touchY >= (centerY + step * 2 - circleRadius)) {

                                buttonIndex = 0;
                                pressedKey = digits[buttonIndex];
                            } else if (touchY >= centerY - circleRadius && touchY <= (centerY + circleRadius)) {

                                buttonIndex = 5;
                                pressedKey = digits[buttonIndex];
                            }  else if (touchY >= (centerY + step - circleRadius) && touchY <= (centerY + step + circleRadius)) {

                                buttonIndex = 8;
                                pressedKey = digits[buttonIndex];
                            }
                        } else if (touchX <= (leftEdge + circleRadius * 2) || touchX >= (rightEdge - circleRadius * 2)) {

                            boolean leftColumn = touchX <= (leftEdge + circleRadius * 2);

                            if (touchY <= (topEdge + circleRadius * 2)) {

                                buttonIndex = leftColumn ? 1 : 3;
                                pressedKey = digits[buttonIndex];
                            } else if (touchY >= centerY + step - circleRadius && touchY <= (centerY + step + circleRadius)) {

                                buttonIndex = leftColumn ? 7 : 9;
                                pressedKey = digits[buttonIndex];
                            } else if (touchY >= centerY - step && touchY <= centerY + step) {

                                buttonIndex = leftColumn ? 4 : 6;
                                pressedKey = digits[buttonIndex];
                            }
                        }

                        if (pressedKey != null) {
                            pressed = true;
                            invalidate();
                            return true;
                        }
                    }
                    break;
                // A cancel (the pager taking over a swipe) releases the key without entering it.
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    pressedKey = null;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (pressed) {
                        pressed = false;

                        // String.valueOf turns a null key into the text "null" instead of
                        // throwing.
                        String key = String.valueOf(pressedKey);

                        // When every indicator is already lit, the count stays the same and only
                        // the last indicator is lit again.
                        if (enteredCount < pinImages.size()) {
                            cancelButton.setText("Delete");
                            enteredPin.append(key);
                            enteredCount++;
                        }


                        // A match posts the unlock after 200 ms. Removing any queued run first
                        // keeps a repeated completion from running unlockRunnable twice.
                        if (enteredCount >= pinImages.size()) {
                            if (!enteredPin.toString().equals(correctPin)) {
                                shakeIndicator();
                            } else {
                                removeCallbacks(unlockRunnable);
                                postDelayed(unlockRunnable, 200);
                            }
                        }

                        if (enteredCount > 0) {
                            pinImages.get(enteredCount-1).setImageResource(R.drawable.pin_press);
                            if (cycleAnimationEnabled) {
                                animatePinCycle(context, pinImages.get(enteredCount-1));
                            }
                        }
                        invalidate();
                        pressedKey = null;
                        return true;
                    }
                    break;
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void onClick(View v) {
        // "0" is the default for ids that are not listed. Without shuffling, the slot number
        // itself is entered; with shuffling, the digit shown on that slot is entered.
        String key = "0";
        switch (v.getId()) {
            case R.id.pin_btn0:
                key = shuffleDigits ? digits[0] : "0";
                break;
            case R.id.pin_btn1:
                key = shuffleDigits ? digits[1] : "1";
                break;
            case R.id.pin_btn2:
                key = shuffleDigits ? digits[2] : "2";
                break;
            case R.id.pin_btn3:
                key = shuffleDigits ? digits[3] : "3";
                break;
            case R.id.pin_btn4:
                key = shuffleDigits ? digits[4] : "4";
                break;
            case R.id.pin_btn5:
                key = shuffleDigits ? digits[5] : "5";
                break;
            case R.id.pin_btn6:
                key = shuffleDigits ? digits[6] : "6";
                break;
            case R.id.pin_btn7:
                key = shuffleDigits ? digits[7] : "7";
                break;
            case R.id.pin_btn8:
                key = shuffleDigits ? digits[8] : "8";
                break;
            case R.id.pin_btn9:
                key = shuffleDigits ? digits[9] : "9";
                break;
            case R.id.cancel:
                // With nothing entered, cancel turns a parent ViewPager to page 1. Otherwise it
                // removes the last digit and clears its indicator, and when the entry becomes
                // empty the label goes back to the cancel string.
                if (enteredCount == 0) {
                    ViewParent pager = this.getParent();
                    if (pager instanceof  ViewPager) {
                        ((ViewPager)pager).setCurrentItem(1);
                    }
                } else {
                    enteredPin.deleteCharAt(enteredPin.length() - 1);
                    pinImages.get(enteredCount-1).setImageResource(R.drawable.pin_normal);
                    enteredCount--;
                    if (enteredCount == 0 && cancelButton != null) {
                        cancelButton.setText(R.string.cancel);
                    }
                }

                // Returning here keeps the cancel view from falling through to the digit entry
                // below.
                return;

        }

        // Same entry steps as the UP case of onTouchEvent: append if there is room, compare once
        // all indicators are lit, then light the newest one.
        if(enteredCount < pinImages.size()){
            enteredPin.append(key);
            enteredCount++;
        }

        if (enteredCount >= pinImages.size()) {
            if (!enteredPin.toString().equals(correctPin)) {
                shakeIndicator();
            } else {
                removeCallbacks(unlockRunnable);
                postDelayed(unlockRunnable, 200);
            }
        }

        if (enteredCount > 0) {
            pinImages.get(enteredCount-1).setImageResource(R.drawable.pin_press);
            if (cycleAnimationEnabled) {
                animatePinCycle(context, pinImages.get(enteredCount-1));
            }

            if (cancelButton != null) {
                cancelButton.setText("Delete");
            }
        }
    }

    public final  void  setPendingCamera(boolean pending) {
        this.pendingCamera = pending;
    }
    public final  void  setPendingCalculator(boolean pending) {
        this.pendingCalculator = pending;
    }
    public final  void  setPendingClock(boolean pending) {
        this.pendingClock = pending;
    }
    /**
     * Resets the camera, calculator and clock flags. pendingNotification changes only through its
     * own setter.
     */
    public final void clearPendingActions() {
        this.pendingCamera = false;
        this.pendingCalculator = false;
        this.pendingClock = false;
    }
    public final void setPendingNotification(boolean pending) {
        this.pendingNotification = pending;
    }


    /**
     * The animation is loaded once and reused. Later wrong entries restart it only after it has
     * ended, so presses during a shake do not restart it. Its end calls onAnimationEnd, which
     * clears the entry.
     */
    private void shakeIndicator() {
        if(shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
            shakeAnimation.setAnimationListener(this);
            indicatorLayout.startAnimation(shakeAnimation);
        }else {
            if (shakeAnimation.hasEnded()){
                indicatorLayout.startAnimation(shakeAnimation);
            }
        }
    }

	/**
	 * Static: each call loads a fresh pair of animations bound to the given indicator, so lighting
	 * several indicators quickly does not share state between them.
	 */
	private static void animatePinCycle(Context context, final View view) {
        try {
            Animation cycleInAnimation;
            Animation cycleOutAnimation;

            cycleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.cycle_out);
            cycleInAnimation  = AnimationUtils.loadAnimation(context, R.anim.cycle_in);
            // The in animation starts when the out animation ends; starting both at once would
            // replace the first.
            cycleOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.startAnimation(cycleInAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(cycleOutAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        enteredCount = 0;
        enteredPin.delete(0, enteredPin.length());
        for (ImageView image : pinImages) {
            image.setImageResource(R.drawable.pin_normal);
        }
        if (cancelButton != null) {
            cancelButton.setText(R.string.cancel);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    // Runs the pending action on the callback once the correct PIN was entered.
    private Runnable unlockRunnable = new Runnable() {
        @Override
        public final void run() {
            // Runs at most one action per setRootView, because the callback is cleared afterwards.
            // Camera has the highest priority and also unlocks; with no flag set, it plainly
            // unlocks.
            if (callback != null) {
                if (pendingCamera){
                    callback.openCamera(null);
                    callback.unlock();
                } else if(pendingCalculator){
                    callback.openCalculator();
                } else if(pendingClock){
                    callback.openAlarm();
                } else if(pendingNotification){
                    callback.launchNotification();
                } else{
                    callback.unlock();
                }
                callback = null;
            }
        }
    };


	/**
	 * Receives the action chosen by unlockRunnable. It is set through setRootView and cleared once
	 * that action has run.
	 */
	RootView callback;

	public final void setRootView(RootView callback) {
		this.callback = callback;
	}

	private boolean layoutPending = true;
}
