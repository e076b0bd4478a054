/*
 * Draws a round keypad key itself instead of TextView's normal text: an outlined circle, filled
 * while pressed, with the digit centred and the keypad letters beneath it for 2 to 9. In photo
 * mode it reads the photo path stored under the digit's PhotoKeys entry and crops the photo to a
 * circle the size of the view. It then shows the photo instead of the digit, unless overlayDigits
 * is set. The photo is loaded on first draw and dropped whenever the digit, the mode or the size
 * changes, so the next draw loads it again.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.app.common.lib.android.base.util.CommonUtils;
import com.smart.mobile.lin.util.DeviceUtils;
import com.smart.mobile.lin.util.PhotoKeys;

/** A round PIN keypad button; the digit comes from android:text. */
public class ShapeView extends TextView {

    /**
     * Indexed by digit; 0 and 1 have no letters, and onDraw only looks up 2 to 9.
     */
    private static final String[] LETTERS = {"", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};

    /**
     * Static, so the setting applies to every ShapeView at once.
     */
    private static boolean overlayDigits;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean photoMode;
    private boolean photoLoaded;
    private Bitmap photo;

    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring is 1.5 dp thick and white at 0xCC alpha (about 80%); the press fill is white at
        // 0x55 alpha (about 33%).
        ringPaint.setStrokeWidth(CommonUtils.PrefsUtils.dpToPx(context, 1.5f));
        ringPaint.setColor(0xCCFFFFFF);
        fillPaint.setColor(0x55FFFFFF);
    }

    /** Whether buttons showing a photo still draw their digit over it (default false). */
    public static void setOverlayDigits(boolean overlay) {
        overlayDigits = overlay;
    }

    public void setNumber(int number) {
        setText(String.valueOf(number));
        clearPhoto();
    }

    /** Shows the photo stored for this button's digit, if any. */
    public void setPhotoMode(boolean on) {
        photoMode = on;
        clearPhoto();
    }

    private void clearPhoto() {
        photo = null;
        // Resetting photoLoaded lets loadPhoto try again on the next draw.
        photoLoaded = false;
        invalidate();
    }

    private int digit() {
        try {
            return Integer.parseInt(getText().toString().trim());
        } catch (NumberFormatException e) {
            // Text that is not a number gives -1, which gets no letters and no photo.
            return -1;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clearPhoto();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on every press change, because onDraw paints the press fill itself.
        invalidate();
    }

    private Bitmap loadPhoto(int diameter) {
        if (!photoLoaded && diameter > 0) {
            // Set before the attempt, so a missing or undecodable file is not retried on every
            // frame; photo then stays null.
            photoLoaded = true;
            int d = digit();
            if (d >= 0 && d < PhotoKeys.PIN_PHOTO_KEYS.length) {
                String path = CommonUtils.PrefsUtils.getString(getContext(), PhotoKeys.PIN_PHOTO_KEYS[d], null);
                Bitmap src = path == null || path.length() == 0 ? null : BitmapFactory.decodeFile(path);
                if (src != null) {
                    photo = DeviceUtils.toRoundBitmap(src, diameter);
                    // The decoded source is recycled once the round copy exists, unless
                    // toRoundBitmap handed back that same bitmap.
                    if (photo != src) {
                        src.recycle();
                    }
                }
            }
        }
        return photo;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves room for the stroke; a 120 px square view with a 3 px stroke gives
        // radius 57.
        float radius = size / 2f - ringPaint.getStrokeWidth();
        // loadPhoto gets the smaller side, so the photo fits the circle; a 120 x 150 view gets a
        // 120 px photo centred at (60, 75).
        Bitmap bitmap = photoMode ? loadPhoto(size) : null;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, cx - bitmap.getWidth() / 2f, cy - bitmap.getHeight() / 2f, null);
        }
        if (isPressed()) {
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (bitmap != null && !overlayDigits) {
            return;
        }
        textPaint.set(getPaint());
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        int d = digit();
        String letters = d >= 2 && d <= 9 ? LETTERS[d] : null;
        float letterSize = textPaint.getTextSize() * 0.35f;
        // Centres the glyphs vertically: ascent is negative, so the midpoint of ascent and descent
        // lands on cy.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        if (letters != null) {
            // When letters follow, the digit moves up by half the letter size to make room for the
            // letter line.
            baseline -= letterSize / 2f;
        }
        canvas.drawText(getText().toString(), cx, baseline, textPaint);
        if (letters != null) {
            textPaint.setTextSize(letterSize);
            // The letter line sits 1.4 letter sizes below the digit's baseline. With 40 px text
            // the letters are 14 px, the digit rises 7 px, and the letters sit 19.6 px lower.
            canvas.drawText(letters, cx, baseline + letterSize * 1.4f, textPaint);
        }
    }
}
