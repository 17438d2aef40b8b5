/*
 * Draws a horizontal rainbow bar with a circular thumb and turns touches along it into a hue in
 * degrees from 0 to 360. onSizeChanged lays out the bar and the padded touch area and builds the
 * gradient. onTouchEvent records where a gesture began, and while that start point lies inside the
 * padded area, each event's x becomes a hue, the thumb moves and the view redraws. Touch handling,
 * layout and setHue all use the same formula to derive the thumb x from the hue, so a hue set
 * before layout is still placed correctly once onSizeChanged runs.
 */
package com.telsario.hsvpicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.annotation.FloatRange

/**
 * Hue slider panel view.
 *
 */
class HueSlider @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    /**
     * Interface definition for a callbacks to be invoked when new hue value is set.
     */
    interface OnHueChangedListener {
        /**
         * Sent after each touch update that moves the thumb, and from setHue only when its
         * callback flag is true; onHueConfirm is sent on every ACTION_UP, before that event's
         * onHueChanged.
         */
        fun onHueChanged(@FloatRange(from = 0.0, to = 360.0) hue: Float)
        fun onHueConfirm(@FloatRange(from = 0.0, to = 360.0) hue: Float)
    }

    /**
     * Seven fully saturated stops 60 degrees apart; with no positions given, LinearGradient spaces
     * them evenly, so each sixth of the bar spans 60 degrees and both ends show the same red.
     */
    private val hueColors = intArrayOf(
        Color.HSVToColor(floatArrayOf(0.0f, 1.0f, 1.0f)),
        Color.HSVToColor(floatArrayOf(60.0f, 1.0f, 1.0f)),
        Color.HSVToColor(floatArrayOf(120.0f, 1.0f, 1.0f)),
        Color.HSVToColor(floatArrayOf(180.0f, 1.0f, 1.0f)),
        Color.HSVToColor(floatArrayOf(240.0f, 1.0f, 1.0f)),
        Color.HSVToColor(floatArrayOf(300.0f, 1.0f, 1.0f)),
        Color.HSVToColor(floatArrayOf(360.0f, 1.0f, 1.0f))
    )

    /**
     * Sizes below are given in dp and converted to pixels once; for example, a 15 dp thumb radius
     * at density 2 becomes 30 px.
     */
    private val density = getContext().resources.displayMetrics.density
    private val circleCornerRadius = DEFAULT_CORNER_RADIUS_DP * density
    private val circleThumbSize = DEFAULT_THUMB_SIZE_DP * density
    private val circleThumbStrokeWidth = DEFAULT_THUMB_STROKE_WIDTH_DP * density

    private val huePaint = Paint()
    private val thumbPreviewPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Drawn first with a radius larger by the stroke width, so the hue-coloured circle drawn over
     * it leaves a white ring.
     */
    private val thumbBorderPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        color = Color.WHITE
    }

    /**
     * The view minus its padding; a gesture only counts if it starts in here.
     */
    private val huePanelWithPadding = RectF()
    /**
     * Inset horizontally by thumb radius plus stroke so the thumb at hue 0 or 360 stays inside the
     * view, but vertically only by the stroke.
     */
    private val huePanel = RectF()

    private val currentThumbPoint = Point()

    /**
     * Returns current hue value.
     *
     * @return Current hue.
     */
    var hue = 0f
        private set

    private var listener: OnHueChangedListener? = null

    private val color: Int
        get() = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))

    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(
            huePanel, circleCornerRadius, circleCornerRadius, huePaint
        )
        canvas.drawCircle(
            currentThumbPoint.x.toFloat(), currentThumbPoint.y.toFloat(),
            circleThumbSize + circleThumbStrokeWidth, thumbBorderPaint
        )
        thumbPreviewPaint.color = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))
        canvas.drawCircle(
            currentThumbPoint.x.toFloat(), currentThumbPoint.y.toFloat(),
            circleThumbSize, thumbPreviewPaint
        )
    }


    /**
     * Clamps x to the bar and scales the offset to degrees: with left 50 and width 200, x 150
     * gives 100 / 200 * 360 = 180, and any x left of 50 gives 0.
     */
    private fun getHue(x: Float) : Float =
        360f / huePanel.width() * (
            when {
                x < huePanel.left -> 0f
                x > huePanel.right -> huePanel.width()
                else -> x - huePanel.left
            }
        )

    /**
     * Set on ACTION_DOWN and kept for the whole gesture, so a drag that began on the slider keeps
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
                // Fires on every up event, even when the gesture began outside the slider and
                // nothing changed.
                listener?.onHueConfirm(hue)

                performClick()
            }

            MotionEvent.ACTION_MOVE -> {
                update = processForThumbMove(event)
            }
        }

        // Consumed events notify the listener and redraw; otherwise the base View handles the
        // event.
        return if (update) {
            listener?.onHueChanged(hue)
            invalidate()
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    private fun processForThumbMove(event: MotionEvent): Boolean {
        var update = false

        // Only react when the gesture started inside the slider area
        if (huePanelWithPadding.contains(
                startTouchPoint.x.toFloat(), startTouchPoint.y.toFloat()
            )
        ) {
            hue = getHue(event.x)
            // Only the event's x is used, and since the hue is already clamped the thumb never
            // leaves the bar even if the finger does.
            currentThumbPoint.x = (hue / 360 * huePanel.width() + huePanel.left).toInt()
            update = true
        }

        return update
    }

    /**
     * Width follows the parent spec; height fits the thumb's full diameter plus padding, e.g. at
     * density 2, (30 + 6) px doubled is 72 px plus top and bottom padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val specWidth = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(
            specWidth,
            (circleThumbSize + circleThumbStrokeWidth).toInt() * 2 + paddingBottom + paddingTop
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        huePanelWithPadding.set(
            paddingLeft.toFloat(), paddingTop.toFloat(), w - paddingRight.toFloat(),
            h - paddingBottom.toFloat()
        )

        huePanel.set(
            circleThumbSize + circleThumbStrokeWidth + paddingLeft,
            paddingTop + circleThumbStrokeWidth,
            w - circleThumbSize - paddingRight - circleThumbStrokeWidth,
            h - paddingBottom - circleThumbStrokeWidth
        )

        // Rebuilt on each size change because the gradient is anchored to the bar's pixel edges.
        huePaint.shader = LinearGradient(
            huePanel.left, 0f, huePanel.right, 0f, hueColors, null,
            Shader.TileMode.REPEAT
        )

        // The thumb rides on the vertical centre, and its x is recomputed so a hue set before the
        // first layout lands correctly.
        currentThumbPoint.y = h / 2
        currentThumbPoint.x = (hue / 360 * huePanel.width() + huePanel.left).toInt()
    }

    /**
     * Set new callback for HueChange event.
     *
     * @param listener HueChanged callback.
     */
    fun setOnHueChangedListener(listener: OnHueChangedListener?) {
        this.listener = listener
    }

    /**
     * Set new hue value.
     *
     * @param hue      Hue value. 0 <= hue <= 360.
     * @param callback Whether listener should be invoked or not.
     */
    fun setHue(hue: Float?, callback: Boolean = false) {
        // A null hue is ignored entirely; the caller must keep hue within 0 to 360, as it is
        // stored as given.
        hue?.let {
            this.hue = hue
            currentThumbPoint.x = (hue / 360 * huePanel.width() + huePanel.left).toInt()
            if (callback) listener?.onHueChanged(this.hue)
            invalidate()
        }
    }

    companion object {
        private const val DEFAULT_THUMB_SIZE_DP = 15f
        private const val DEFAULT_CORNER_RADIUS_DP = 21f
        private const val DEFAULT_THUMB_STROKE_WIDTH_DP = 3f
    }

    /**
     * Lets the slider take focus, including in touch mode.
     */
    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }
}
