/*
 * Shared helpers for the picker tests. Calls turns every listener call into a line of text.
 * Extension functions lay a view out, send it touch gestures and draw it into a bitmap the size of
 * the view. Because drawing and touch mapping both work from the view's size, a view must be laid
 * out first; Bitmap.createBitmap throws at width or height 0. assertColorNear shifts by 0, 8, 16
 * and 24 to compare blue, green, red and alpha, each allowed to differ by 24.
 */
package com.telsario.hsvpicker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import java.util.Locale
import kotlin.math.abs
import org.junit.Assert.assertTrue

/** Records every listener call as a line of text, in order. */
class Calls : SatValPanel.OnSatValChangedListener, HueSlider.OnHueChangedListener,
    AlphaSlider.OnAlphaChangedListener, ColorMediator.OnColorChangedListener {
    /**
     * The list holds one entry per call, and tests clear it between gestures.
     */
    val lines = mutableListOf<String>()
    private fun add(vararg words: Any) {
        // Floats print with two decimals in Locale.ROOT, so 0.5 becomes "0.50" whatever the
        // default locale. Ints and strings print as they are.
        lines += words.joinToString(" ") { if (it is Float) String.format(Locale.ROOT, "%.2f", it) else "$it" }
    }

    override fun onSatValChanged(saturation: Float, value: Float) = add("changed", saturation, value)
    override fun onSatValConfirm(saturation: Float, value: Float) = add("confirm", saturation, value)
    override fun onHueChanged(hue: Float) = add("changed", hue)
    override fun onHueConfirm(hue: Float) = add("confirm", hue)
    override fun onAlphaChanged(alpha: Int) = add("changed", alpha)
    override fun onAlphaConfirm(alpha: Int) = add("confirm", alpha)
    /**
     * Colours print as eight hex digits, alpha first, such as #7F00FFFF for alpha 127 over cyan.
     */
    override fun onColorChanged(color: Int) = add("changed", String.format("#%08X", color))
    override fun onColorConfirm(color: Int) = add("confirm", String.format("#%08X", color))
}

/** Measures and lays the view out at the given width, and at its own height when none is given. */
fun <T : View> T.laidOut(width: Int, height: Int? = null): T = apply {
    // With no height given, the spec is UNSPECIFIED, so the view's own measuring picks the height.
    // That is how the sliders come out 46 tall with padding 4 and 6.
    measure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height ?: 0, if (height == null) MeasureSpec.UNSPECIFIED else MeasureSpec.EXACTLY)
    )
    // Laying out at the origin makes event and bitmap coordinates the same as view coordinates.
    layout(0, 0, measuredWidth, measuredHeight)
}

/** Sends one touch event at (x, y) to the view. */
fun View.touch(action: Int, x: Number, y: Number): Boolean =
    dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))

/** Down at the first point, a move through the second and up at the third. */
fun View.drag(x0: Number, y0: Number, x1: Number, y1: Number, x2: Number, y2: Number) {
    // All three events carry down time 0, event time 0 and meta state 0; only the action, x and y
    // differ.
    touch(MotionEvent.ACTION_DOWN, x0, y0)
    touch(MotionEvent.ACTION_MOVE, x1, y1)
    touch(MotionEvent.ACTION_UP, x2, y2)
}

/** Down and up at one point. */
fun View.tap(x: Number, y: Number) {
    // With no move between the two, a picker reports a change on the down and a confirm and a
    // change on the up, all at one point. These are the three lines per tap seen in
    // ColorMediatorTest.
    touch(MotionEvent.ACTION_DOWN, x, y)
    touch(MotionEvent.ACTION_UP, x, y)
}

/** What the view draws, as a bitmap of its size. */
fun View.drawn(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

/** Fails unless every channel of the two colours lies within 24 of the other's. */
fun assertColorNear(expected: Int, actual: Int) = assertTrue(
    String.format("expected near #%08X, was #%08X", expected, actual),
    (0..24 step 8).all { abs((expected ushr it and 0xFF) - (actual ushr it and 0xFF)) <= 24 }
)
