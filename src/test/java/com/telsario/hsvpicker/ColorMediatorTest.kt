/*
 * Checks that ColorMediator joins whichever of the panel, hue slider and alpha slider it is given
 * into one ARGB colour. It also checks that each slider's change reaches the panel, that only the
 * latest listener hears, and that detach cuts every view off.
 */
package com.telsario.hsvpicker

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** At density 1, x 118 is the middle of a 236 wide panel or slider, and x 18 its left end. */
@RunWith(RobolectricTestRunner::class)
class ColorMediatorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val panel = SatValPanel(context).laidOut(236, 136)
    private val hueSlider = HueSlider(context).laidOut(236)
    private val alphaSlider = AlphaSlider(context).laidOut(236)
    private val calls = Calls()

    @Test
    fun missingViewsFallBackAndHueAndAlphaReachThePanelWithoutItsCallback() {
        val mediator = ColorMediator()
        mediator.hueSlider = hueSlider
        mediator.setOnColorChangedListener(calls)
        // With no panel and no alpha slider, the colour keeps full saturation, value and alpha, so
        // hue 180 alone gives cyan. A tap yields changed on the down, then confirm and changed on
        // the up.
        hueSlider.tap(118, 18)
        assertEquals(listOf("changed #FF00FFFF", "confirm #FF00FFFF", "changed #FF00FFFF"), calls.lines)

        val replacing = Calls()
        mediator.satValPanel = panel
        mediator.alphaSlider = alphaSlider
        // Replacing the listener leaves the first Calls with only its three earlier lines.
        mediator.setOnColorChangedListener(replacing)
        // x 118 picks alpha 127, 0x7F. It goes into the colour and also becomes the panel view's
        // own alpha, 127 / 255.
        alphaSlider.tap(118, 18)
        hueSlider.tap(18, 18)
        assertEquals(127 / 255f, (panel as View).alpha)
        assertEquals(0f, panel.hue)
        // Six lines, three per tap, show that passing hue and alpha to the panel fires no panel
        // callback.
        assertEquals(listOf("changed #7F00FFFF", "confirm #7F00FFFF", "changed #7F00FFFF",
            "changed #7FFF0000", "confirm #7FFF0000", "changed #7FFF0000"), replacing.lines)
        assertEquals(3, calls.lines.size)

        // A second mediator holding only the panel takes the panel's hue 0 and uses alpha 255, not
        // the view's alpha. x 118, y 18 is saturation 0.5 and value 1, giving #FFFF8080 after the
        // changed at index 3.
        ColorMediator().apply {
            satValPanel = panel
            setOnColorChangedListener(calls)
        }
        panel.tap(118, 18)
        assertEquals("confirm #FFFF8080", calls.lines[4])
    }

    @Test
    fun detachedViewsNoLongerReachIt() {
        ColorMediator().apply {
            satValPanel = panel
            hueSlider = this@ColorMediatorTest.hueSlider
            alphaSlider = this@ColorMediatorTest.alphaSlider
            setOnColorChangedListener(calls)
            // detach comes after the listener is set, so the taps below show that it cuts the
            // views off, not that no listener was there.
            detach()
        }
        panel.tap(118, 68)
        hueSlider.tap(118, 18)
        alphaSlider.tap(118, 18)
        assertEquals(emptyList<String>(), calls.lines)
    }
}
