/*
 * Checks how HueSlider handles touches, how its setter behaves and what it draws, with Calls
 * recording each listener call as text. Touch x maps to hue by the rule in the class comment.
 */
package com.telsario.hsvpicker

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** At density 1 a slider 236 wide has its bar at x 18..218, and hue h at x 18 + h / 1.8. */
@RunWith(RobolectricTestRunner::class)
class HueSliderTest {
    private val calls = Calls()
    private val slider = HueSlider(RuntimeEnvironment.getApplication()).apply { setOnHueChangedListener(calls) }

    @Test
    fun dragPicksHueAcross() {
        // x 68, 118 and 168 are 50, 100 and 150 × 1.8, that is hue 90, 180 and 270. The up
        // confirms before reporting its change.
        slider.laidOut(236).drag(68, 18, 118, 18, 168, 18)
        assertEquals(listOf("changed 90.00", "changed 180.00", "confirm 270.00", "changed 270.00"), calls.lines)
    }

    @Test
    fun touchesOutsideTheBarClampAndAGestureStartedOutsideOnlyConfirms() {
        // x -40 clamps to hue 0 and x 500 to 360, which is kept rather than wrapped to 0.
        slider.laidOut(236).drag(118, 18, -40, 18, 500, 18)
        assertEquals(listOf("changed 180.00", "changed 0.00", "confirm 360.00", "changed 360.00"), calls.lines)
        calls.lines.clear()

        // Started left of the bar, the gesture ignores its move, and the up only confirms the 360
        // left by the last gesture.
        slider.drag(-5, 18, 68, 18, 118, 18)
        assertEquals(listOf("confirm 360.00"), calls.lines)
    }

    @Test
    fun setHueCallsBackOnlyWhenAsked() {
        slider.setHue(240f, true)
        slider.setHue(100f)
        // A null hue keeps 100 and calls nothing, even when the callback is asked for.
        slider.setHue(null, true)
        assertEquals(100f, slider.hue)
        assertEquals(listOf("changed 240.00"), calls.lines)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun measuresToTheThumbAndDrawsTheRainbowWithTheThumbAtTheHue() {
        slider.setPadding(0, 4, 0, 6)
        // The height of 46 is the 4 and 6 of padding around 36.
        assertEquals(46, slider.laidOut(236).height)
        var bitmap = slider.drawn()
        // x 18 is the rainbow's red start, and x 34 is the white 16 right of the thumb's centre at
        // hue 0. x 118 is hue 180, cyan. x 184 is 166 × 1.8 = 298.8, close to magenta's 300.
        assertColorNear(Color.RED, bitmap.getPixel(18, 23))
        assertColorNear(Color.WHITE, bitmap.getPixel(34, 23))
        assertColorNear(Color.CYAN, bitmap.getPixel(118, 23))
        assertColorNear(Color.MAGENTA, bitmap.getPixel(184, 23))

        slider.setHue(240f, true)
        bitmap = slider.drawn()
        // Hue 240 puts the thumb's centre near x 151.3, filled with the hue's blue. The pixel 16
        // further right is white.
        assertColorNear(Color.BLUE, bitmap.getPixel(151, 23))
        assertColorNear(Color.WHITE, bitmap.getPixel(167, 23))
    }
}
