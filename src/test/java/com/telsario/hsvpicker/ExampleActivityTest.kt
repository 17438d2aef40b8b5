/*
 * Drives ExampleActivity through Robolectric and reads the colour it shows after touches on each
 * of its three views.
 */
package com.telsario.hsvpicker

import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The example at density 1: views 320 wide, with the panel's gradient and both bars at x 18..302. */
@RunWith(RobolectricTestRunner::class)
class ExampleActivityTest {
    @Test
    fun draggingEachControlGivesOneColourMadeFromAllThree() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // x 160 is saturation 0.5, and y 0 lies above the gradient, so value clamps to 1. With hue
        // 0 that is #FF8080.
        activity.satValPanel.drag(160, 100, 160, 50, 160, 0)
        assertEquals("#FFFF8080", activity.confirmed.text.toString())

        // x 89 is hue (89 - 18) / 284 × 360 = 90. x 160 is alpha 142 / 284 × 255 = 127.5, kept as
        // 127 (0x7F). HSV 90, 0.5, 1 gives BF FF 80.
        activity.hueSlider.tap(89, 18)
        activity.alphaSlider.tap(160, 18)
        assertEquals("#7FBFFF80", activity.confirmed.text.toString())
        assertEquals(0x7FBFFF80, (activity.swatch.background as ColorDrawable).color)
    }
}
