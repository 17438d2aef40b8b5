/*
 * Checks how SatValPanel maps touches, how its setters behave and what it draws, with Calls
 * recording each callback. Saturation grows left to right and value grows upward. A point (x, y)
 * gives saturation (x - 18) / 200 and value 1 - (y - 18) / 100.
 */
package com.telsario.hsvpicker

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** At density 1 a 236 x 136 panel has its gradient at x 18..218 and y 18..118. */
@RunWith(RobolectricTestRunner::class)
class SatValPanelTest {
    private val calls = Calls()
    private val panel = SatValPanel(RuntimeEnvironment.getApplication()).laidOut(236, 136)
        .apply { setOnSatValChangedListener(calls) }

    @Test
    fun dragPicksSaturationAcrossAndValueUpward() {
        // (118, 68) gives 0.5 and 0.5. (68, 93) gives 50 / 200 = 0.25 and 1 - 75 / 100 = 0.25. The
        // up at (168, 18) gives 0.75 and 1, confirmed before being reported as a change.
        panel.drag(118, 68, 68, 93, 168, 18)
        assertEquals(
            listOf("changed 0.50 0.50", "changed 0.25 0.25", "confirm 0.75 1.00", "changed 0.75 1.00"),
            calls.lines
        )
    }

    @Test
    fun touchesOutsideTheGradientClampAndAGestureStartedOutsideOnlyConfirms() {
        // Below and left of the gradient clamps to 0 and 0. Above and right clamps to 1 and 1.
        panel.drag(118, 68, -50, 500, 1000, -5)
        assertEquals("changed 0.00 0.00", calls.lines[1])
        assertEquals("confirm 1.00 1.00", calls.lines[2])
        calls.lines.clear()

        // The down at x -5 lies outside, so the move is ignored and the up only confirms the 1 and
        // 1 left from before.
        panel.drag(-5, 68, 68, 93, 118, 68)
        assertEquals(listOf("confirm 1.00 1.00"), calls.lines)
    }

    @Test
    fun setByCodeReportsUnlessPrevented() {
        // Only saturation and value reach the callback: 0.5 and 0.25 here, then 1 and 1 for blue
        // below. The panel keeps blue's hue of 240 itself.
        panel.setHSV(120f, 0.5f, 0.25f)
        assertEquals(Color.HSVToColor(floatArrayOf(120f, 0.5f, 0.25f)), panel.color)
        panel.color = Color.BLUE
        assertEquals(240f, panel.hue)
        panel.setColor(Color.RED, preventCallback = true)
        // Arguments left out keep their values, so only saturation changes, to 0.2, and hue stays
        // at red's 0.
        panel.setHSV(saturation = 0.2f, preventCallback = true)
        assertEquals(listOf("changed 0.50 0.25", "changed 1.00 1.00"), calls.lines)
        assertEquals(0f, panel.hue)
        assertEquals(0.2f, panel.saturation)

        // With no arguments, or with a null colour, nothing changes and nothing is reported.
        panel.setHSV()
        panel.setColor(null)
        assertEquals(Color.HSVToColor(floatArrayOf(0f, 0.2f, 1f)), panel.color)
        assertEquals(2, calls.lines.size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun drawsTheGradientAndTheThumbAtSaturationAndValue() {
        panel.setHSV(240f, 0.5f, 0.5f)
        val bitmap = panel.drawn()
        // Near the top left the gradient is almost unsaturated at full value, which is white. Near
        // the top right it is hue 240 at full strength, blue. At the bottom edge value nears 0,
        // which is black.
        assertColorNear(Color.WHITE, bitmap.getPixel(28, 19))
        assertColorNear(Color.BLUE, bitmap.getPixel(208, 19))
        assertColorNear(Color.BLACK, bitmap.getPixel(118, 117))
        // Saturation and value of 0.5 put the thumb's centre at (118, 68), filled with the chosen
        // colour. The pixel 16 to its right is the thumb's white.
        assertColorNear(Color.HSVToColor(floatArrayOf(240f, 0.5f, 0.5f)), bitmap.getPixel(118, 68))
        assertColorNear(Color.WHITE, bitmap.getPixel(134, 68))
    }
}
