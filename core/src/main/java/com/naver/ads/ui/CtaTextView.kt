/*
 * Shows call-to-action text over an optional translucent background and draws an arrow image in
 * place of the first %%GT_IMG%% marker. Styled attributes read in init choose the background, the
 * arrow drawable and its margins. The initialized flag gates setText: a call made before init
 * ends, such as one from the TextView constructor, shows the raw text and posts a repeat that adds
 * the arrow span.
 */
package com.naver.ads.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.PaintDrawable
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import com.naver.ads.R
import com.naver.ads.util.DeviceUtils
import java.util.regex.Pattern

/**
 * 배경과 화살표 이미지를 표시하는 CTA 텍스트 뷰
 */
open class CtaTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : NasTextView(context, attrs, defStyleAttrs) {
    companion object {
        private const val DEFAULT_ARROW_MARGIN_LEFT = 0f
        /**
         * Margins are in dp; init converts them with DeviceUtils.dpToPixelsAsFloat because
         * getDimension returns pixels.
         */
        private const val DEFAULT_ARROW_MARGIN_RIGHT = 4f
        /**
         * Black with alpha 0x66, about 40% opaque.
         */
        private const val BACKGROUND_COLOR = "#66000000"
        /**
         * Matches the literal marker %%GT_IMG%%; the escaped percent signs have no special regex
         * meaning.
         */
        private val IMAGE_TAG_PATTERN = Pattern.compile("\\%\\%GT_IMG\\%\\%")
    }
    private val hasBackground: Boolean
    @DrawableRes private val arrowDrawableRes: Int
    private val arrowMarginLeft: Float
    private val arrowMarginRight: Float
    private var initialized: Boolean = false
    private var pendingTextUpdate: Runnable? = null

    init {
        // With null attrs or an unset attribute, each getter below returns its supplied default.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CtaTextView)
        hasBackground = typedArray.getBoolean(R.styleable.CtaTextView_naver__ads__show_background, true)
        arrowDrawableRes = typedArray.getResourceId(
            R.styleable.CtaTextView_naver__ads__arrow_drawable,
            R.drawable.naver__ads__cta_arrow
        )
        arrowMarginLeft = typedArray.getDimension(
            R.styleable.CtaTextView_naver__ads__arrow_marginLeft,
            DeviceUtils.dpToPixelsAsFloat(context, DEFAULT_ARROW_MARGIN_LEFT)
        )
        arrowMarginRight = typedArray.getDimension(
            R.styleable.CtaTextView_naver__ads__arrow_marginRight,
            DeviceUtils.dpToPixelsAsFloat(context, DEFAULT_ARROW_MARGIN_RIGHT))
        // Recycled after the last read; the TypedArray must not be used afterwards.
        typedArray.recycle()
        // Add a background
        showBackground(hasBackground)
        // Clears any minimum size a style may set, so the view wraps its text and background.
        minWidth = 0
        minHeight = 0

        // Set last, so that only setText calls made after every field is assigned build the arrow
        // span.
        initialized = true
    }

    fun showBackground(showBackground: Boolean) {
        val background: PaintDrawable? = if (showBackground) {
            PaintDrawable(Color.parseColor(BACKGROUND_COLOR))
        } else {
            null
        }
        setBackground(background)
    }

    /**
     * Display given text on the button; before initialization the update is repeated once the view is ready.
     *
     * @param text [CharSequence]
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        if (!initialized) {
            // Set text immediately to return correct height and wrap the CTA Button
            super.setText(text, type)
            // Scale image span asap views are ready and update the height
            pendingTextUpdate = Runnable { setText(text, type) }
            // When the posted runnable re-enters setText, initialized is true, so it takes the
            // span path below.
            post(pendingTextUpdate)
            return
        }
        removeCallbacks(pendingTextUpdate)
        pendingTextUpdate = null
        // Add a arrow drawable
        val displayText: CharSequence? = text?.let {
            // Only the first marker becomes an image; later ones stay as literal text. For
            // "Install %%GT_IMG%%" the span covers indices 8 to 18.
            val matcher = IMAGE_TAG_PATTERN.matcher(it)
            if (!matcher.find()) {
                // Text without a marker is passed on unchanged and is not copied into a
                // SpannableString.
                return@let it
            }
            val imageTag = matcher.group()
            SpannableString(it).apply {
                setSpan(
                    CenteredImageSpan(
                        context,
                        arrowDrawableRes,
                        marginLeft = arrowMarginLeft,
                        marginRight = arrowMarginRight
                    ),
                    matcher.start(),
                    matcher.start() + imageTag.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        super.setText(displayText, type)
    }

}
