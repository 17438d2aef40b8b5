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
import androidx.annotation.IntRange

class AlphaSlider @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    /**
     * Values between fully transparent and opaque.
     */
    private val alphaColors = intArrayOf(Color.argb(0x00, 0x00, 0x00, 0x00), Color.argb(0xFF, 0x00, 0x00, 0x00))

    /**
     * Converts the dp constants below into pixels.
     */
    private val density: Float = getContext().resources.displayMetrics.density

    /**
     * Round rectangle radius size of alpha panel.
     */
    private val circleCornerRadius: Float = DEFAULT_CORNER_RADIUS_DP * density

    /**
     * Circle size of thumb displayed in the center of slider.
     */
    private val circleThumbSize: Float = DEFAULT_THUMB_SIZE_DP * density

    /**
     * Circle stroke size of thumb border displayed in the center of slider.
     */
    private val circleThumbStrokeWidth: Float = DEFAULT_THUMB_STROKE_WIDTH_DP * density

    /**
     * Paint to draw alpha panel.
     */
    private val alphaPaint: Paint

    /**
     * Paint to draw thumb preview.
     */
    private val thumbPreviewPaint: Paint

    /**
     * Paint to draw thumb border.
     */
    private val thumbBorderPaint: Paint

    /**
     * View bounds with padding [View.getPaddingLeft], [View.getPaddingTop], [View.getPaddingRight], [View.getPaddingBottom] excluded.
     */
    private val alphaPanelWithPadding: RectF

    /**
     * Bounds to draw alpha panel.
     */
    private val alphaPanel: RectF

    /**
     * Center point of thumb.
     */
    private val currentThumbPoint: Point

    @get:IntRange(from = 0, to = 255)
    @get:JvmName("getAlpha")
    var alphaChannel = 0xFF
        private set

    /**
     * Point where the current touch gesture started; the thumb only moves when it lies inside [alphaPanelWithPadding].
     */
    private var startTouchPoint: Point
    private var listener: OnAlphaChangedListener? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var refreshNeeded = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The start point is recorded only on DOWN, so MOVE and UP keep being judged by
                // where the gesture began.
                startTouchPoint.set(event.x.toInt(), event.y.toInt())
                refreshNeeded = processForThumbMove(event)
            }
            MotionEvent.ACTION_MOVE -> {
                refreshNeeded = processForThumbMove(event)
            }
            MotionEvent.ACTION_UP -> {
                refreshNeeded = processForThumbMove(event)
                // Confirm fires on every UP, even when the gesture began outside the panel. It is
                // sent before the onAlphaChanged call below.
                listener?.onAlphaConfirm(alphaChannel)
                performClick()
            }
            else -> {
            }
        }
        // Events that moved the thumb are consumed; all others get the default View handling.
        if (refreshNeeded) {
            listener?.onAlphaChanged(alphaChannel)
            invalidate()
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun processForThumbMove(event: MotionEvent): Boolean {
        var refreshNeeded = false
        // Only a gesture that began inside the padded bounds moves the thumb, so a drag started in
        // the padding never changes alpha, even after it enters the panel.
        if (alphaPanelWithPadding.contains(startTouchPoint.x.toFloat(), startTouchPoint.y.toFloat())) {
            alphaChannel = getAlpha(event.x)
            // Inverse of getAlpha, so alpha 0 puts the thumb on the panel's left edge and 255 on
            // its right edge.
            currentThumbPoint.x = (alphaChannel / 255f * alphaPanel.width() + alphaPanel.left).toInt()
            refreshNeeded = true
        }
        return refreshNeeded
    }

    /**
     * Clamps x to the panel and scales it to 0..255. With left 36 and width 328, x 200 gives px
     * 164 and 255 / 328 * 164 = 127.5, truncated to 127. Left of the panel gives 0, right of it
     * gives 255.
     */
    private fun getAlpha(x: Float): Int {
        var px = x
        if (px < alphaPanel.left) {
            px = 0f
        } else if (px > alphaPanel.right) {
            px = alphaPanel.width()
        } else {
            px -= alphaPanel.left
        }
        return (255f / alphaPanel.width() * px).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val intendedViewWidth = MeasureSpec.getSize(widthMeasureSpec)
        // The height fits the thumb diameter plus stroke. At density 2, (30 + 6) * 2 = 72 px plus
        // vertical padding. The sum is truncated before doubling.
        val intendedViewHeight = (circleThumbSize + circleThumbStrokeWidth).toInt() * 2 + paddingBottom + paddingTop
        setMeasuredDimension(intendedViewWidth, intendedViewHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        alphaPanelWithPadding.set(paddingLeft.toFloat(), paddingTop.toFloat(), (w - paddingRight).toFloat(), (h - paddingBottom).toFloat())
        // The panel is inset horizontally by thumb radius plus stroke so the thumb circle stays
        // inside the view at both ends. With w 400, density 2 and no padding, that gives left 36,
        // right 364 and width 328.
        alphaPanel.set(circleThumbSize + circleThumbStrokeWidth + paddingLeft, paddingTop + circleThumbStrokeWidth, w - circleThumbSize - paddingRight - circleThumbStrokeWidth, h - paddingBottom - circleThumbStrokeWidth)
        // The gradient uses absolute panel coordinates, so it must be rebuilt whenever the size
        // changes.
        alphaPaint.shader = LinearGradient(
            alphaPanel.left, 0F,
            alphaPanel.right, 0F,
            alphaColors, null, Shader.TileMode.REPEAT
        )
        currentThumbPoint.y = h / 2
        // The panel width may have changed, so the thumb x is recomputed from the current alpha.
        currentThumbPoint.x = (alphaChannel / 255f * alphaPanel.width() + alphaPanel.left).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(alphaPanel, circleCornerRadius, circleCornerRadius, alphaPaint)
        // The white circle is larger by the stroke width and is drawn first, so the preview on top
        // leaves a white ring.
        canvas.drawCircle(currentThumbPoint.x.toFloat(), currentThumbPoint.y.toFloat(), circleThumbSize + circleThumbStrokeWidth, thumbBorderPaint)
        thumbPreviewPaint.color = Color.argb(alphaChannel, 0, 0, 0)
        canvas.drawCircle(currentThumbPoint.x.toFloat(), currentThumbPoint.y.toFloat(), circleThumbSize, thumbPreviewPaint)
    }

    /**
     * Set listener that is called when alpha is changed.
     */
    fun setOnAlphaChangedListener(listener: OnAlphaChangedListener?) {
        this.listener = listener
    }

    /**
     * Callback listener for alpha slider view.
     */
    interface OnAlphaChangedListener {
        /**
         * Called when alpha value of this slider is changed.
         *
         * @param alpha    alpha
         */
        fun onAlphaChanged(@IntRange(from = 0, to = 255) alpha: Int)

        /**
         * Called when alpha value of this slider is confirmed by touch UP action.
         *
         * @param alpha    alpha
         */
        fun onAlphaConfirm(@IntRange(from = 0, to = 255) alpha: Int)
    }

    /**
     * Set alpha to this view.
     *
     * @param callback set false to not call [OnAlphaChangedListener.onAlphaChanged]
     */
    fun setAlpha(@IntRange(from = 0, to = 255) alpha: Int?, callback: Boolean = false) {
        // A null alpha leaves the value unchanged and sends no callback.
        if (alpha == null) return
        alphaChannel = alpha
        currentThumbPoint.x = (alphaChannel / 255f * alphaPanel.width() + alphaPanel.left).toInt()
        if (callback) {
            listener?.onAlphaChanged(alphaChannel)
        }
        invalidate()
    }

    companion object {
        private const val DEFAULT_THUMB_SIZE_DP = 15f
        private const val DEFAULT_CORNER_RADIUS_DP = 21f
        private const val DEFAULT_THUMB_STROKE_WIDTH_DP = 3f
    }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        alphaPaint = Paint()
        thumbPreviewPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        thumbBorderPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = Color.WHITE
        }
        alphaPanelWithPadding = RectF()
        alphaPanel = RectF()
        currentThumbPoint = Point()
        startTouchPoint = Point()
    }
}
