/*
 * Draws a rectangle of saturation across and value down for one hue, with a circular thumb, and
 * turns touches into saturation and value from 0 to 1. onSizeChanged sets the padded touch area
 * and an inner rectangle inset by the thumb's full radius, then builds the shader. satValToPoint
 * and pointToSatVal convert between that rectangle and the two values. As in a drag, the start
 * point recorded on ACTION_DOWN decides whether later moves update. setHSV and setColor feed
 * values in from outside, rebuild the shader and notify the listener unless told not to.
 */
package com.telsario.hsvpicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.annotation.FloatRange

/**
 * Saturation/Value panel view.
 *
 */
class SatValPanel @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    /**
     * Interface definition for a callback to be invoked when new color is set.
     */
    interface OnSatValChangedListener {
        /**
         * Sent on each touch update and from setHSV unless preventCallback is set; onSatValConfirm
         * is sent on every ACTION_UP, before that event's onSatValChanged.
         */
        fun onSatValChanged(
            @FloatRange(from = 0.0, to = 1.0) saturation: Float,
            @FloatRange(from = 0.0, to = 1.0) value: Float
        )

        fun onSatValConfirm(
            @FloatRange(from = 0.0, to = 1.0) saturation: Float,
            @FloatRange(from = 0.0, to = 1.0) value: Float
        )
    }

    /**
     * Sizes below are in dp and converted to pixels once using the screen density.
     */
    private val density = getContext().resources.displayMetrics.density
    private val circleThumbSize = DEFAULT_THUMB_SIZE_DP * density
    private val circleCornerRadius = DEFAULT_CORNER_RADIUS_DP * density
    private val circleThumbStrokeWidth = DEFAULT_THUMB_STROKE_WIDTH_DP * density

    private val satValPaint = Paint()
    private val satValThumbPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Drawn first with a radius larger by the stroke width, so the colour circle drawn over it
     * leaves a white ring.
     */
    private val satValThumbBorderPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        color = Color.WHITE
    }

    /**
     * The view minus its padding; a gesture only counts if it starts in here.
     */
    private val satValRectWithPadding = RectF()
    /**
     * Inset by thumb radius plus stroke on all four sides, so the thumb at any corner stays inside
     * the view.
     */
    private val satValRect = RectF()

    /**
     * Alpha from 0 to 255, used by the color getter, the thumb fill and the hue stop of the
     * shader.
     */
    var alpha = 255
        private set

    /**
     * Returns current hue value.
     *
     * @return Current hue.
     */
    var hue = 360f
        private set

    /**
     * Returns current saturation.
     *
     * @return Current saturation.
     */
    var saturation = 1f
        private set

    /**
     * Returns current value.
     *
     * @return Current value.
     */
    var value = 1f
        private set

    private var listener: OnSatValChangedListener? = null
    /**
     * Stays null until changePanelColorShader first runs, and while it is null onDraw draws
     * nothing.
     */
    private var valSatComposedShader: ComposeShader? = null

    /**
     * Returns current color.
     *
     * @return Current color.
     */
    var color: Int
        get() = Color.HSVToColor(alpha, floatArrayOf(hue, saturation, value))
        set(value) = setColor(value, false)

    private val hsvArray: FloatArray
        get() = floatArrayOf(hue, saturation, value)

    override fun onDraw(canvas: Canvas) {
        // Skips drawing until layout has given the rectangle a positive size.
        if (satValRect.width() <= 0 || satValRect.height() <= 0) return
        satValPaint.shader = valSatComposedShader ?: return
        canvas.drawRoundRect(
            satValRect, circleCornerRadius, circleCornerRadius, satValPaint
        )
        val p = satValToPoint(saturation, value)

        canvas.drawCircle(
            p.x.toFloat(),
            p.y.toFloat(),
            circleThumbSize + circleThumbStrokeWidth, satValThumbBorderPaint
        )
        // The thumb is filled with the exact colour picked, so it previews the current selection.
        satValThumbPaint.color = Color.HSVToColor(alpha, floatArrayOf(hue, saturation, value))

        canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), circleThumbSize, satValThumbPaint)
    }

    /**
     * Saturation runs left to right and value bottom to top: with left 36, top 36, width 200 and
     * height 100, saturation 0.5 and value 0.25 give x = 136 and y = 0.75 * 100 + 36 = 111.
     */
    private fun satValToPoint(sat: Float, value: Float): Point {
        val r = satValRect
        val height = r.height()
        val width = r.width()
        val p = Point()
        p.x = (sat * width + r.left).toInt()
        p.y = ((1f - value) * height + r.top).toInt()
        return p
    }

    /**
     * Inverse of satValToPoint with clamping: x 136 and y 111 in the same rectangle give 100 / 200
     * = 0.5 and 1 - 75 / 100 = 0.25, and any point beyond an edge snaps to 0 or 1.
     */
    private fun pointToSatVal(x: Float, y: Float): FloatArray {
        val r = satValRect
        val width = satValRect.width()
        val height = satValRect.height()
        var fx = x
        var fy = y
        if (x < r.left) fx = 0f
        else if (x > r.right) fx = width
        else fx -= r.left

        if (y < r.top) fy = 0f
        else if (y > r.bottom) fy = height
        else fy -= r.top
        // Value is inverted because screen y grows downward, so the top edge is value 1.
        return floatArrayOf(1 / width * fx, 1 - 1 / height * fy)
    }

    /**
     * Set on ACTION_DOWN and kept for the whole gesture, so a drag that began on the panel keeps
     * updating after the finger leaves it.
     */
    private var startTouchPoint = Point()
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var update = false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startTouchPoint.set(event.x.toInt(), event.y.toInt())
                update = processForThumbMove(event)
            }

            MotionEvent.ACTION_UP -> {
                update = processForThumbMove(event)
                // Fires on every up event, even when the gesture began outside the panel and
                // nothing changed.
                listener?.onSatValConfirm(saturation, value)

                performClick()
            }

            MotionEvent.ACTION_MOVE -> {
                update = processForThumbMove(event)
            }
        }

        // Consumed events notify the listener and redraw; otherwise the base View handles the
        // event.
        return if (update) {
            listener?.onSatValChanged(saturation, value)
            invalidate()
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    private fun processForThumbMove(event: MotionEvent): Boolean {
        var update = false

        if (satValRectWithPadding.contains(
                startTouchPoint.x.toFloat(), startTouchPoint.y.toFloat()
            )
        ) {
            // Both axes are clamped in pointToSatVal, so a stray drag still yields values from 0
            // to 1.
            val newPoint = pointToSatVal(event.x, event.y)
            saturation = newPoint[0]
            value = newPoint[1]
            update = true
        }

        return update
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        satValRectWithPadding.set(
            paddingLeft.toFloat(), paddingTop.toFloat(), w - paddingRight.toFloat(),
            h - paddingBottom.toFloat()
        )

        satValRect.set(
            circleThumbSize + circleThumbStrokeWidth + paddingLeft,
            circleThumbSize + circleThumbStrokeWidth + paddingTop,
            w - circleThumbSize - circleThumbStrokeWidth - paddingRight,
            h - circleThumbSize - circleThumbStrokeWidth - paddingBottom
        )
        // The gradients use satValRect's pixel coordinates, so the shader must be rebuilt after
        // every resize.
        changePanelColorShader()
    }

    /**
     * Set new callback for SVChange event.
     *
     * @param listener SVChanged callback.
     */
    fun setOnSatValChangedListener(listener: OnSatValChangedListener?) {
        this.listener = listener
    }

    /**
     * Set arbitrary HSVA values.
     * Set inputed values if it is not null.
     * Skip callback and invalidate if all arguments are null.
     *
     * @param hue             Argument Hue. 0 <= hue <= 360.
     * @param saturation      Argument Saturation. 0 <= saturation <= 1.
     * @param value           Argument value.   0 <= value <= 1.
     * @param alpha           Argument alpha, applied to the view.   0 <= alpha <= 1.
     * @param preventCallback Whether callback should be skipped or not.
     */
    fun setHSV(
        @FloatRange(from = 0.0, to = 360.0) hue: Float? = null,
        @FloatRange(from = 0.0, to = 1.0) saturation: Float? = null,
        @FloatRange(from = 0.0, to = 1.0) value: Float? = null,
        @FloatRange(from = 0.0, to = 1.0) alpha: Float? = null,
        preventCallback: Boolean = false
    ) {
        // With every argument null nothing changes: no shader rebuild, no callback and no redraw.
        if (hue == null && saturation == null && value == null && alpha == null) return

        hue?.let { this.hue = hue }
        saturation?.let { this.saturation = it }
        value?.let { this.value = it }
        // The 0 to 1 float is passed to setAlpha.
        alpha?.let { setAlpha(it) }
        // Rebuilt on every call because a new hue changes the right-hand stop of the horizontal
        // gradient.
        changePanelColorShader()
        if (!preventCallback) listener?.onSatValChanged(this.saturation, this.value)
        invalidate()
    }

    /**
     * Set arbitrary color.
     *
     * @param color           Color.
     * @param preventCallback Whether listener callback should be skipped.
     */
    fun setColor(color: Int?, preventCallback: Boolean = false) {
        // A null color is ignored; otherwise opaque pure red, for example, becomes hue 0,
        // saturation 1, value 1 and alpha 255 / 255 = 1.
        color?.let {
            val hsv = FloatArray(3)
            Color.colorToHSV(it, hsv)
            setHSV(hsv[0], hsv[1], hsv[2], Color.alpha(color) / 255f, preventCallback)
        }
    }

    /**
     * Multiplies a top-to-bottom white-to-black gradient by a left-to-right white-to-hue gradient,
     * so the top-left is white, the top-right is the pure hue and the whole bottom edge is black,
     * matching satValToPoint.
     */
    private fun changePanelColorShader() {
        valSatComposedShader = ComposeShader(
                LinearGradient(
                    satValRect.left, satValRect.top, satValRect.left, satValRect.bottom,
                    Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP
                ),
                LinearGradient(
                    satValRect.left, satValRect.top, satValRect.right, satValRect.top,
                    Color.WHITE, Color.HSVToColor(alpha, floatArrayOf(hue, 1f, 1f)),
                    Shader.TileMode.CLAMP
                ),
                PorterDuff.Mode.MULTIPLY
        )
    }

    companion object {
        private const val DEFAULT_THUMB_SIZE_DP = 15f
        private const val DEFAULT_CORNER_RADIUS_DP = 10f
        private const val DEFAULT_THUMB_STROKE_WIDTH_DP = 3f
    }

    /**
     * Lets the panel take focus, including in touch mode.
     */
    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }
}
