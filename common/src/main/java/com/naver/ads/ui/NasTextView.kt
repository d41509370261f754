/*
 * A TextView that hands its measuring, drawing and size changes to a NasViewDecorator, which
 * controls the aspect ratio, rounded corners and border. The decorator receives lambdas that call
 * TextView's own onMeasure, draw and dispatchDraw, so the stock text layout and painting run
 * inside the decorator's handling. The init block reads the styled attributes and pushes them into
 * the decorator. setText keeps the caller's text in originalText; when breakAll is on, it shows a
 * copy with zero-width spaces between characters, and getContentDescription then returns the
 * unmodified text.
 */
package com.naver.ads.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.ColorInt
import com.naver.ads.common.R
import com.naver.ads.ui.AspectRatioDecorator.AspectRatioListener
import com.naver.ads.ui.AspectRatioDecorator.ResizeMode

// Measuring and drawing are delegated to NasViewDecorator.
// The super-class methods are handed to the decorator as SuperXXXDispatcher.
open class NasTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : TextView(context, attrs, defStyleAttr), NasDecorator {

    /**
     * Built on first access. The lambdas are the only path to TextView's own onMeasure, draw and
     * dispatchDraw, because the overrides below do not call super.
     */
    private val nasViewDecorator: NasViewDecorator by lazy {
        NasViewDecorator(
            view = this,
            superOnMeasureDispatcher = { wSpec, hSpec -> super.onMeasure(wSpec, hSpec) },
            superDrawDispatcher = { canvas -> super.draw(canvas) },
            superDispatchDrawDispatcher = { canvas -> super.dispatchDraw(canvas) }
        )
    }

    /**
     * Only setText writes this. The getter turns null into "", so readers never see null.
     */
    var originalText: CharSequence? = null
        get() = field ?: ""
        private set

    /**
     * The text is rebuilt only when the value actually changes, always from originalText. Turning
     * it on inserts zero-width spaces and turning it off restores the plain text. Either way the
     * text is re-set with BufferType.NORMAL, whatever type it was first given.
     */
    var breakAll: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                setText(originalText, BufferType.NORMAL)
            }
        }

    init {
        // Values come from the NasTextView styleable only. The array must stay open until every
        // read below is done, and it is recycled at the end.
        val attrArray = context.obtainStyledAttributes(attrs, R.styleable.NasTextView, 0, 0)
        with(nasViewDecorator) {
            // If parse returns null for an unknown stored int, the mode falls back to FIT, the
            // same as when the attribute is absent.
            setResizeMode(
                ResizeMode.parse(
                    attrArray.getInt(
                        R.styleable.NasTextView_naver__ads__resize_mode,
                        ResizeMode.FIT.key
                    )
                ) ?: ResizeMode.FIT
            )

            // -1f is passed when no aspect ratio attribute is set.
            setAspectRatio(
                attrArray.getFloat(R.styleable.NasTextView_naver__ads__aspect_ratio, -1f)
            )

            // The general radius (default 0) is the fallback for each corner. For example,
            // corner_radius=8dp with corner_radius_top_left=0 gives topLeft 0 and the other three
            // corners 8dp, in pixels.
            attrArray.getDimension(R.styleable.NasTextView_naver__ads__corner_radius, 0f)
                .let {
                    setCornerRadius(
                        topLeft = attrArray.getDimension(
                            R.styleable.NasTextView_naver__ads__corner_radius_top_left,
                            it
                        ),
                        topRight = attrArray.getDimension(
                            R.styleable.NasTextView_naver__ads__corner_radius_top_right,
                            it
                        ),
                        bottomRight = attrArray.getDimension(
                            R.styleable.NasTextView_naver__ads__corner_radius_bottom_right,
                            it
                        ),
                        bottomLeft = attrArray.getDimension(
                            R.styleable.NasTextView_naver__ads__corner_radius_bottom_left,
                            it
                        )
                    )
                }

            // Defaults to 0, which is a fully transparent ARGB color.
            setBorderColor(
                attrArray.getColor(R.styleable.NasTextView_naver__ads__border_color, 0)
            )

            setBorderWidth(
                attrArray.getDimension(R.styleable.NasTextView_naver__ads__border_width, 0f)
            )

            // This goes through the setter, so the text is re-set here only when the attribute is
            // true.
            breakAll = attrArray.getBoolean(R.styleable.NasTextView_naver__ads__break_all, false)
            attrArray.recycle()
        }

        // Removes the extra font padding above and below the text. On API 28+, fallback line
        // spacing is also turned off, so line height follows the primary font.
        includeFontPadding = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setFallbackLineSpacing(false)
        }
    }

    /**
     * Most NasDecorator setters are final and forward straight to the decorator. Only the
     * four-corner setCornerRadius stays open to subclasses.
     */
    final override fun setCornerRadius(cornerRadius: Float) {
        nasViewDecorator.setCornerRadius(cornerRadius)
    }

    override fun setCornerRadius(
        topLeft: Float,
        topRight: Float,
        bottomRight: Float,
        bottomLeft: Float,
    ) {
        nasViewDecorator.setCornerRadius(topLeft, topRight, bottomRight, bottomLeft)
    }

    final override fun setBorderColor(@ColorInt borderColor: Int) {
        nasViewDecorator.setBorderColor(borderColor)
    }

    final override fun setBorderWidth(borderWidth: Float) {
        nasViewDecorator.setBorderWidth(borderWidth)
    }

    final override fun setAspectRatio(aspectRatio: Float) {
        nasViewDecorator.setAspectRatio(aspectRatio)
    }

    final override fun setAspectRatioListener(aspectRatioListener: AspectRatioListener?) {
        nasViewDecorator.setAspectRatioListener(aspectRatioListener)
    }

    final override fun setResizeMode(resizeMode: ResizeMode) {
        nasViewDecorator.setResizeMode(resizeMode)
    }

    /**
     * super.draw is not called here; the decorator reaches it through superDrawDispatcher.
     */
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        nasViewDecorator.draw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        nasViewDecorator.dispatchDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        nasViewDecorator.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The view's size is updated first, then the decorator is told the new w and h.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        nasViewDecorator.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * breakAll 사용 시 접근성 기능에는 줄 바꿈 문자를 추가하지 않은 원문을 반환합니다.
     */
    @SuppressLint("GetContentDescriptionOverride")
    override fun getContentDescription(): CharSequence? =
        if (breakAll) {
            originalText ?: ""
        } else {
            super.getContentDescription()
        }

    /**
     * The untransformed text is stored before any change, so breakAll can rebuild from it later.
     * Null text is passed on as null.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        originalText = text
        val updatedText = if (breakAll) {
            text?.let(::applyBreakAll)
        } else {
            text
        }
        super.setText(updatedText, type)
    }

    // Inserts a zero-width space between characters, skipping the inside of surrogate pairs.
    private fun applyBreakAll(text: CharSequence): CharSequence {
        val charSequence = SpannableStringBuilder(text)

        // The loop walks backward so each insert does not shift indexes still to be visited. It
        // stops at 1, so no space goes before the first character, and it skips index i when that
        // char is a low surrogate. For example, "ab😀" (a, b, high, low) becomes a, ZWSP, b, ZWSP,
        // 😀.
        for (i in charSequence.length - 1 downTo 1) {
            if (!charSequence[i].isLowSurrogate()) {
                charSequence.insert(i, ZERO_WIDTH_SPACE)
            }
        }
        return charSequence
    }
    companion object {
        private const val ZERO_WIDTH_SPACE = "\u200B"
    }
}
