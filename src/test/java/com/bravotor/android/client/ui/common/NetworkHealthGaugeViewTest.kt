package com.bravotor.android.client.ui.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The gauge draws its marker where the value puts it, in the track's colour there. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NetworkHealthGaugeViewTest {
    // 800 px wide: the track runs from x=4 with 158.4 px segments, so value 0 is at x=83.2, 100 at
    // x=716.8; the marker's circle has its centre at y=35.
    private fun draw(value: Int, markerVisible: Boolean = true): Bitmap {
        val gauge = NetworkHealthGaugeView(ApplicationProvider.getApplicationContext(), null)
        gauge.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        gauge.layout(0, 0, gauge.measuredWidth, gauge.measuredHeight)
        gauge.setMarkerVisible(markerVisible)
        gauge.setCurrentValue(value)
        val bitmap = Bitmap.createBitmap(gauge.width, gauge.height, Bitmap.Config.ARGB_8888)
        gauge.draw(Canvas(bitmap))
        return bitmap
    }

    @Test
    fun drawsMarkerAtTheValueInTheTrackColour() {
        val half = draw(50)
        assertEquals(196, half.height)
        assertEquals(Color.parseColor("#FDD835"), half.getPixel(400, 35))
        assertEquals(Color.TRANSPARENT, half.getPixel(84, 35))
    }

    @Test
    fun valueAboveHundredIsHeldAtTheEndAndHiddenMarkerIsNotDrawn() {
        val over = draw(250)
        assertEquals(Color.parseColor("#43A047"), over.getPixel(717, 35))
        assertEquals(Color.TRANSPARENT, over.getPixel(400, 35))

        val hidden = draw(50, markerVisible = false)
        assertEquals(Color.TRANSPARENT, hidden.getPixel(400, 35))
        // the track itself is drawn either way
        assertNotEquals(Color.TRANSPARENT, hidden.getPixel(400, 120))
    }
}
