/*
 * Builds a vertical screen of the panel, both sliders, a swatch and a line of text. It then gives
 * the three picker views to one ColorMediator, whose listener paints the swatch on each change and
 * prints the colour on each confirm. The views are public lateinit fields that ExampleActivityTest
 * reads, and they exist only once onCreate has run.
 */
package com.telsario.hsvpicker

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The example: an app's screen that joins the three views with a ColorMediator as its doc comment
 * shows. The changed colour is the swatch's background; the confirmed one is shown as #AARRGGBB.
 */
class ExampleActivity : Activity() {
    /**
     * The mediator is made with the activity, so onCreate can hand it the views and onDestroy can
     * detach it.
     */
    private val colorMediator = ColorMediator()
    lateinit var satValPanel: SatValPanel
    lateinit var hueSlider: HueSlider
    lateinit var alphaSlider: AlphaSlider
    lateinit var swatch: View
    lateinit var confirmed: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        satValPanel = SatValPanel(this)
        hueSlider = HueSlider(this)
        alphaSlider = AlphaSlider(this)
        swatch = View(this)
        confirmed = TextView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // A height of 0 with weight 1 gives the panel all the height the other rows leave.
            addView(satValPanel, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            addView(hueSlider, MATCH_PARENT, WRAP_CONTENT)
            addView(alphaSlider, MATCH_PARENT, WRAP_CONTENT)
            // The swatch is 48 raw pixels tall, not 48 dp.
            addView(swatch, MATCH_PARENT, 48)
            addView(confirmed, MATCH_PARENT, WRAP_CONTENT)
        })

        colorMediator.satValPanel = satValPanel
        colorMediator.hueSlider = hueSlider
        colorMediator.alphaSlider = alphaSlider
        // This listener is the only path from the three views to the swatch and the text.
        colorMediator.setOnColorChangedListener(object : ColorMediator.OnColorChangedListener {
            override fun onColorChanged(color: Int) = swatch.setBackgroundColor(color)

            override fun onColorConfirm(color: Int) {
                // %08X keeps leading zeros, so an alpha of 0x05 prints as 05, not 5.
                confirmed.text = String.format("#%08X", color)
            }
        })
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy means no later view event reaches the swatch or the
        // text.
        colorMediator.detach()
        super.onDestroy()
    }
}
