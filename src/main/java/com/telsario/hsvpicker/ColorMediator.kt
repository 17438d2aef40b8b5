package com.telsario.hsvpicker

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * Combines the callbacks of SatValPanel, HueSlider and AlphaSlider into a single color callback.
 *
 * ```java
 * ColorMediator colorMediator = new ColorMediator();
 * colorMediator.setSatValPanel(saturationValuePanel);
 * colorMediator.setHueSlider(hueSlider);
 * colorMediator.setAlphaSlider(alphaSlider);
 *
 * colorMediator.setOnColorChangedListener(new ColorMediator.OnColorChangedListener() {
 *      @Override
 *      public void onColorChanged(@ColorInt int color) {}
 *      @Override
 *      public void onColorConfirm(@ColorInt int color) {}
 * });
 *
 * // ...
 *
 * colorMediator.detach();
 * ```
 *
 */
class ColorMediator : SatValPanel.OnSatValChangedListener, HueSlider.OnHueChangedListener,
    AlphaSlider.OnAlphaChangedListener {
    /**
     * Only one color listener is held; setting another replaces it.
     */
    private var onColorChangedListener: OnColorChangedListener? = null

    /**
     * detaches all listeners
     */
    fun detach() {
        // The view references are kept, so reassigning a property registers this mediator again.
        satValPanel?.setOnSatValChangedListener(null)
        hueSlider?.setOnHueChangedListener(null)
        alphaSlider?.setOnAlphaChangedListener(null)
    }

    override fun onSatValChanged(saturation: Float, value: Float) {
        // Fallbacks for views that are not set: alpha 255 (opaque), hue 360, and saturation and
        // value 1.
        onColorChangedListener?.onColorChanged(
            Color.HSVToColor(
                alphaSlider?.alphaChannel ?: 255,
                floatArrayOf(hueSlider?.hue ?: 360f, saturation, value)
            )
        )
    }

    override fun onSatValConfirm(saturation: Float, value: Float) {
        onColorChangedListener?.onColorConfirm(
            Color.HSVToColor(
                alphaSlider?.alphaChannel ?: 255,
                floatArrayOf(hueSlider?.hue ?: 360f, saturation, value)
            )
        )
    }

    override fun onHueChanged(hue: Float) {
        // The panel receives the new hue before the combined color is built and sent.
        satValPanel?.setHSV(
            hue,
            null,
            null,
            null,
            true
        )
        onColorChangedListener?.onColorChanged(
            Color.HSVToColor(
                alphaSlider?.alphaChannel ?: 255,
                floatArrayOf(
                    hue,
                    satValPanel?.saturation ?: 1f,
                    satValPanel?.value ?: 1f
                )
            )
        )
    }

    override fun onHueConfirm(hue: Float) {
        satValPanel?.setHSV(
                hue,
                null,
                null,
                null,
                true
        )
        onColorChangedListener?.onColorConfirm(
            Color.HSVToColor(
                alphaSlider?.alphaChannel ?: 255,
                floatArrayOf(
                    hue,
                    satValPanel?.saturation ?: 1f,
                    satValPanel?.value ?: 1f
                )
            )
        )
    }

    override fun onAlphaChanged(alpha: Int) {
        satValPanel?.setHSV(
            null,
            null,
            null,
            alpha / 255f,
            true
        )
        onColorChangedListener?.onColorChanged(
            Color.HSVToColor(
                alpha,
                floatArrayOf(
                    hueSlider?.hue ?: 360f,
                    satValPanel?.saturation ?: 1f,
                    satValPanel?.value ?: 1f
                )
            )
        )
    }

    override fun onAlphaConfirm(alpha: Int) {
        satValPanel?.setHSV(
            null,
            null,
            null,
            alpha / 255f,
            true
        )
        onColorChangedListener?.onColorConfirm(
            Color.HSVToColor(
                alpha,
                floatArrayOf(
                    hueSlider?.hue ?: 360f,
                    satValPanel?.saturation ?: 1f,
                    satValPanel?.value ?: 1f
                )
            )
        )
    }

    /**
     * Set listener that is called when color is changed.
     */
    fun setOnColorChangedListener(onColorChangedListener: OnColorChangedListener?) {
        this.onColorChangedListener = onColorChangedListener
    }

    interface OnColorChangedListener {
        /**
         * Called when HSV element values of HsvPicker is changed.
         *
         * @param color HSV color converted to ARGB value
         */
        fun onColorChanged(@ColorInt color: Int)

        /**
         * Called when HSV values of HsvPicker are confirmed.
         *
         * @param color HSV color converted to ARGB value
         */
        fun onColorConfirm(@ColorInt color: Int)
    }

    /**
     * Set SatValPanel as target.
     */
    var satValPanel: SatValPanel? = null
        set(panel) {
            field = panel
            // Setting a view replaces any listener it already had. Assigning null does not
            // unregister from the view that was held before.
            field?.setOnSatValChangedListener(this)
        }

    /**
     * Set HueSlider as target.
     */
    var hueSlider: HueSlider? = null
        set(slider) {
            field = slider
            field?.setOnHueChangedListener(this)
        }

    /**
     * Set AlphaSlider as target.
     */
    var alphaSlider: AlphaSlider? = null
        set(slider) {
            field = slider
            field?.setOnAlphaChangedListener(this)
        }
}
