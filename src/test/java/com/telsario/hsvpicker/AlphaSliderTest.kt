/*
 * Checks how AlphaSlider handles touches, how its setter behaves and what it draws, with Calls
 * recording each listener call as text in the order it arrives. Each test uses a new slider 236
 * wide, so x positions map to alpha by the rule in the class comment.
 */
package com.telsario.hsvpicker

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** At density 1 a slider 236 wide has its bar at x 18..218, and alpha a at x 18 + a / 1.275. */
@RunWith(RobolectricTestRunner::class)
class AlphaSliderTest {
    private val calls = Calls()
    private val slider = AlphaSlider(RuntimeEnvironment.getApplication()).apply { setOnAlphaChangedListener(calls) }

    @Test
    fun dragPicksAlphaAcross() {
        // x 68, 118 and 168 give 50, 100 and 150 × 1.275, that is 63.75, 127.5 and 191.25, kept as
        // 63, 127 and 191. The up reports confirm before its own changed.
        slider.laidOut(236).drag(68, 18, 118, 18, 168, 18)
        assertEquals(listOf("changed 63", "changed 127", "confirm 191", "changed 191"), calls.lines)
    }

    @Test
    fun touchesOutsideTheBarClampAndAGestureStartedOutsideOnlyConfirms() {
        // The move to x -40 clamps to alpha 0, and the up at x 500 clamps to 255.
        slider.laidOut(236).drag(118, 18, -40, 18, 500, 18)
        assertEquals(listOf("changed 127", "changed 0", "confirm 255", "changed 255"), calls.lines)
        calls.lines.clear()

        // The down at x -5 lies left of the bar, so the move is ignored and the up only confirms
        // the alpha of 255 left by the previous gesture.
        slider.drag(-5, 18, 68, 18, 118, 18)
        assertEquals(listOf("confirm 255"), calls.lines)
    }

    @Test
    fun setAlphaCallsBackOnlyWhenAsked() {
        slider.setAlpha(30, true)
        slider.setAlpha(100)
        // A null alpha keeps 100 and calls nothing, even when the callback is asked for.
        slider.setAlpha(null, true)
        assertEquals(100, slider.alphaChannel)
        assertEquals(listOf("changed 30"), calls.lines)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun measuresToTheThumbAndDrawsTheFadeWithTheThumbAtTheAlpha() {
        slider.setPadding(0, 4, 0, 6)
        // The height of 46 is the 4 and 6 of padding around 36.
        assertEquals(46, slider.laidOut(236).height)
        var bitmap = slider.drawn()
        // Halfway along, the fade is black at alpha 128, from 127.5 rounded. The right end at x
        // 218 is opaque black, and x 202, 16 left of the thumb at alpha 255, is the thumb's white.
        assertColorNear(Color.argb(128, 0, 0, 0), bitmap.getPixel(118, 23))
        assertColorNear(Color.BLACK, bitmap.getPixel(218, 23))
        assertColorNear(Color.WHITE, bitmap.getPixel(202, 23))

        slider.setAlpha(30, true)
        bitmap = slider.drawn()
        // Alpha 30 puts the thumb's centre near x 41.5, where it shows black at alpha 30 over
        // white, 255 - 30 = 225. The pixel 16 to its right is white.
        assertColorNear(Color.rgb(225, 225, 225), bitmap.getPixel(41, 23))
        assertColorNear(Color.WHITE, bitmap.getPixel(57, 23))
    }
}
