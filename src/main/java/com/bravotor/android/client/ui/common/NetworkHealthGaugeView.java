/*
 * Draws a horizontal health gauge: a rounded track filled with a five-colour gradient, divided
 * into five equal segments that each hold a greyed face icon, plus an optional circle-and-pointer
 * marker above the track whose position and fill colour follow currentValue. The constructor
 * renders the face icons to bitmaps once. onSizeChanged derives the track width, segment width and
 * gradient shader from the view width, and onDraw relies on those values, so nothing sensible is
 * drawn before the first size change. setCurrentValue and setMarkerVisible store state and call
 * invalidate to schedule a redraw.
 */
package com.bravotor.android.client.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravotor.android.client.R;

import androidx.core.math.MathUtils;

public final class NetworkHealthGaugeView extends View {

    /**
     * colorBlend samples these same colours for the marker fill, and it needs at least two of
     * them.
     */
    public final int[] gradientColors;                      // Red, Orange, Yellow, Lime, Green
    /**
     * The constructor and onDraw both walk exactly five indices, pairing entry i with segment i
     * and faceBitmaps[i].
     */
    public final int[] faceDrawableIds;                    // Icon drawable res IDs
    public int markerColor = Color.parseColor("#FDD835");  // Initial marker color: yellow
    public int currentValue;                                // Percentage (0-100)

    public final Paint trackPaint;
    public final Paint borderPaint;
    public final Paint markerFillPaint;
    public final Paint markerStrokePaint;
    public final Paint pointerPaint;
    public final Paint markerColorPaint;
    public final Paint faceIconPaint;
    /**
     * A slot stays null when its drawable cannot be loaded; onDraw skips null slots.
     */
    public Bitmap[] faceBitmaps;

    public final Path clipPath;
    public final Path pointerPath;
    public final RectF trackRect;

    /**
     * Set only in onSizeChanged and zero before it runs; trackWidth excludes the padding and one
     * full border stroke.
     */
    public float trackWidth;
    public float trackHeight;
    public float segmentWidth;

    public final float defaultTrackHeight ;
    public final float markerSize;
    public final float markerOffset;
    public final float iconSize;
    public final float trackTop;

    /**
     * Rebuilt on every size change; still null before the first one, which leaves trackPaint
     * without a shader.
     */
    public LinearGradient trackGradient;
    /**
     * False by default, so the marker stays hidden until setMarkerVisible(true) is called.
     */
    public boolean markerVisible;

    public NetworkHealthGaugeView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs, 0);
        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gradientColors = new int[]{
                Color.parseColor("#E53935"),
                Color.parseColor("#FB8C00"),
                Color.parseColor("#FDD835"),
                Color.parseColor("#9CCC65"),
                Color.parseColor("#43A047")
        };
        this.faceDrawableIds = new int[]{
                R.drawable.sentiment_very_dissatisfied_24dp,
                R.drawable.sentiment_dissatisfied_24dp,
                R.drawable.sentiment_neutral_24dp,
                R.drawable.sentiment_satisfied_24dp,
                R.drawable.sentiment_very_satisfied_24dp
        };
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(8f);
        this.markerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.markerFillPaint.setColor(Color.WHITE);
        this.markerFillPaint.setStyle(Paint.Style.FILL);
        this.markerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.markerStrokePaint.setColor(Color.LTGRAY);
        this.markerStrokePaint.setStyle(Paint.Style.STROKE);
        this.markerStrokePaint.setStrokeWidth(4f);
        this.pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.pointerPaint.setColor(Color.BLACK);
        this.pointerPaint.setStyle(Paint.Style.FILL);
        this.markerColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.markerColorPaint.setColor(markerColor);
        this.markerColorPaint.setStyle(Paint.Style.FILL);
        this.faceIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ColorMatrix greyscale = new ColorMatrix();
        greyscale.setSaturation(0f);
        // Saturation 0 turns the icons grey, and alpha 140 of 255 lets the gradient show through
        // them.
        this.faceIconPaint.setColorFilter(new ColorMatrixColorFilter(greyscale));
        this.faceIconPaint.setAlpha(140);
        this.faceBitmaps = new Bitmap[5];
        // Starts at 100, which puts the marker over the centre of the last segment.
        this.currentValue = 100;
        this.clipPath = new Path();
        this.pointerPath = new Path();
        this.trackRect = new RectF();

        this.defaultTrackHeight = 105f;  // Default track height
        this.markerSize = 40f;           // Default marker (circle indicator) size
        this.markerOffset = 16f;         // Default pointer offset
        this.iconSize = 72f;             // Default icon size
        // Leaves room above the track for the marker circle and pointer: 40 + 16 + 15 = 71 px from
        // the view top.
        this.trackTop = markerSize + markerOffset + 15f;

        setClickable(true);

        // Load and decode face drawables to bitmaps
        Bitmap[] tempBitmaps = new Bitmap[5];
        // Each drawable is drawn once into a 72 × 72 ARGB bitmap so onDraw only copies pixels; a
        // null drawable or any exception leaves that slot null instead of failing construction.
        for (int i = 0; i < 5; i++) {
            try {
                Drawable drawable = getContext().getDrawable(faceDrawableIds[i]);
                if (drawable != null) {
                    int size = (int) iconSize;
                    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bitmap);
                    drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
                    drawable.draw(c);
                    tempBitmaps[i] = bitmap;
                } else {
                    tempBitmaps[i] = null;
                }
            } catch (Exception e) {
                tempBitmaps[i] = null; // Handle missing drawables gracefully
            }
        }
        faceBitmaps = tempBitmaps;
    }

    private final void setMarkerColor(int newColor) {
        markerColor = newColor;
        markerColorPaint.setColor(markerColor);
        invalidate();
    }

    public final int getCurrentValue() {
        return currentValue;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The full 8 px stroke is removed so that half of it fits on each side. Example: width 800
        // with no padding gives trackWidth 792 and segmentWidth 158.4.
        trackWidth = w - getPaddingLeft() - getPaddingRight() - borderPaint.getStrokeWidth();
        trackHeight = defaultTrackHeight;
        segmentWidth = trackWidth / 5f;

        float halfStroke = borderPaint.getStrokeWidth() / 2f;
        float left = getPaddingLeft() + halfStroke;
        float right = left + trackWidth;
        // Spans exactly the track; with null positions the five colours are spaced evenly, and
        // CLAMP repeats the end colours beyond the track.
        trackGradient = new LinearGradient(
                left, trackTop, right, trackTop,
                gradientColors, null, Shader.TileMode.CLAMP
        );
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = 800; // Default desired width for the gauge
        // 71 + 105 + 20 = 196 px; resolveSize keeps 800 × 196 unless the parent's measure spec
        // forces or caps a size.
        int desiredHeight = (int) (trackTop + defaultTrackHeight + 20f); // All elements fit with some padding

        int width = resolveSize(desiredWidth, widthMeasureSpec);
        int height = resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        float halfStroke = borderPaint.getStrokeWidth() / 2f;
        float left = getPaddingLeft() + halfStroke;
        float right = left + trackWidth;
        float top = trackTop;
        float h = trackHeight;
        float cornerRadius = h / 2f;

        trackRect.set(left, top, right, top + h);

        clipPath.reset();
        clipPath.addRoundRect(trackRect, cornerRadius, cornerRadius, Path.Direction.CW);

        trackPaint.setShader(trackGradient);

        int save = canvas.save();
        // Clipping to the rounded rectangle trims the square fill and any icon overflow at the
        // corners; restoreToCount in finally removes the clip even if drawing throws.
        canvas.clipPath(clipPath);
        try {
            canvas.drawRect(trackRect, trackPaint);

            // Draw each icon inside its segment.
            for (int i = 0; i < 5; i++) {
                float segLeft = left + i * segmentWidth;
                Bitmap bmp = faceBitmaps[i];
                if (bmp != null) {
                    // Centres each icon in its segment. Example: segmentWidth 158.4 and iconSize
                    // 72 give an x offset of 43.2 inside the segment and a y offset of (105 − 72)
                    // / 2 = 16.5.
                    float iconX = segLeft + (segmentWidth - iconSize) / 2f;
                    float iconY = top + (h - iconSize) / 2f;
                    canvas.drawBitmap(bmp, iconX, iconY, faceIconPaint);
                }
            }
        } finally {
            canvas.restoreToCount(save);
        }

        // Drawn after the clip is removed, so the outer half of the stroke, which lies outside
        // trackRect, is not cut off.
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, borderPaint);

        // Draw marker
        if (markerVisible) {
            // Compute marker x position based on currentValue.
            float markerStartX = left + segmentWidth / 2f;
            // The marker runs between the centres of the first and last segments. Example: left 4
            // and segmentWidth 158.4 give 83.2 to 716.8, so value 50 puts the marker at 400.
            float markerEndX = left + segmentWidth * 4f + segmentWidth / 2f;
            float pct = currentValue / 100f;
            float markerX = markerStartX + (markerEndX - markerStartX) * pct;

            // Automatically determine marker color based on the gradient color at this position
            float clampedPct = MathUtils.clamp(pct, 0f, 1f);
            // The position is not clamped but the colour lookup is, so colorBlend never indexes
            // outside the gradient.
            int markerFillColor = colorBlend(clampedPct);
            markerFillPaint.setColor(markerFillColor);

            float circleRadius = markerSize / 2f;
            // The centre sits markerOffset plus one radius above the track, leaving a 16 px gap
            // between the circle bottom and the track top.
            float circleY = top - markerOffset - circleRadius;
            // Draw circle filled with the blended color
            canvas.drawCircle(markerX, circleY, circleRadius, markerFillPaint);
            // Draw circle border
            canvas.drawCircle(markerX, circleY, circleRadius, markerStrokePaint);

            // Draw triangular pointer
            pointerPath.reset();
            pointerPath.moveTo(markerX, top);
            float pointerHalfWidth = markerOffset / 1.5f;
            // The pointer's apex touches the track top and its base, about 21.3 px wide, lies
            // along the circle's bottom, bridging the gap.
            pointerPath.lineTo(markerX - pointerHalfWidth, circleY + circleRadius);
            pointerPath.lineTo(markerX + pointerHalfWidth, circleY + circleRadius);
            pointerPath.close();
            canvas.drawPath(pointerPath, pointerPaint);
        }
    }

    /**
     * Helper method to blend between gradient colors at a given percentage.
     * Returns the interpolated color at the position within the gradient.
     */
    private int colorBlend(float pct) {
        int colorCount = gradientColors.length;
        float scaledIndex = pct * (colorCount - 1);
        // Maps pct onto the four gaps between five colours. leftIndex is capped at length − 2 so
        // that pct = 1 uses the last pair at ratio 1 rather than reading past the array. Example:
        // pct 0.6 gives scaledIndex 2.4, blending colours 2 and 3 at ratio 0.4.
        int leftIndex = Math.min((int)scaledIndex, colorCount - 2);
        int rightIndex = Math.min(leftIndex + 1, colorCount - 1);
        
        // Get the colors to blend between
        int startColor = gradientColors[leftIndex];
        int endColor = gradientColors[rightIndex];
        
        // Calculate blend ratio between the two colors
        float blendRatio = MathUtils.clamp(scaledIndex - leftIndex, 0f, 1f);
        
        // Blend individual RGB components
        int startRed = Color.red(startColor);
        int startGreen = Color.green(startColor);
        int startBlue = Color.blue(startColor);
        
        int endRed = Color.red(endColor);
        int endGreen = Color.green(endColor);
        int endBlue = Color.blue(endColor);
        
        // The (int) cast truncates each channel, and Color.rgb returns an opaque colour, so any
        // alpha in the gradient colours is dropped.
        int blendedRed = (int) (startRed + (endRed - startRed) * blendRatio);
        int blendedGreen = (int) (startGreen + (endGreen - startGreen) * blendRatio);
        int blendedBlue = (int) (startBlue + (endBlue - startBlue) * blendRatio);
        
        return Color.rgb(blendedRed, blendedGreen, blendedBlue);
    }

    /**
     * @param value Percentage (0-100)
     */
    public final void setCurrentValue(int value) {
        // Values above 100 become 100; values below 0 are kept as given.
        currentValue = Math.min(value, 100);
        invalidate();
    }

    public final void setMarkerVisible(boolean visible) {
        markerVisible = visible;
        invalidate();
    }
}
