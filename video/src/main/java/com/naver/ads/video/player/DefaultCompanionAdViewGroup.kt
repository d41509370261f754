/*
 * Builds an overlay that adds itself, full size and hidden, to the companion slot's container, and
 * shows one companion creative as either a web view or a downloaded image. One companion is
 * rendered: the preselected one once an event listener is set, or one chosen for the measured size
 * on the first layout with a positive width. The rendered flag lets only the first of these
 * proceed. Rendering checks the companion's mode against the slot's rendering type and reports
 * Selected or Error events. Overrides of the child-view methods keep the close button on top.
 */
package com.naver.ads.video.player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.naver.ads.image.ImageCallback
import com.naver.ads.image.ImageLoader
import com.naver.ads.image.ImageRequest
import com.naver.ads.image.decode.LimitedDecoder
import com.naver.ads.video.R
import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.ads.video.vast.ResourcesProvider
import com.naver.ads.webview.AdWebViewControllerListener
import com.naver.ads.webview.AdWebViewErrorCode
import com.naver.ads.webview.AdWebViewSize
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A [DefaultCompanionAdViewGroup] manages the companion ads and includes several features such as measuring, responding to selection, and the handling of click events.
 */
@SuppressLint("ViewConstructor")
class DefaultCompanionAdViewGroup private constructor(
    context: Context,
    private val adSlot: CompanionAdSlot,
    private val preSelectedCompanion: ResolvedCompanion? = null,
    companionCreatives: List<ResolvedCompanion> = emptyList()
) : ResolvedCompanionAdViewGroup(context, adSlot, preSelectedCompanion, companionCreatives) {
    /**
     * Set once by renderCompanion, so a measure pass and setEventListener cannot both render a
     * companion.
     */
    private val rendered = AtomicBoolean(false)
    private val closeButton: ImageView

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.naver__ads__companion_ad_view, this)

        closeButton = findViewById(R.id.close_companion_button)

        setBackgroundColor(
            ContextCompat.getColor(
                context,
                com.naver.ads.webview.R.color.naver__ads__semitransparent
            )
        )
        // This class never makes itself visible.
        visibility = INVISIBLE

        // Creating the view group attaches it to the slot's container, filling the container in
        // both directions.
        adSlot.container.addView(
            this,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // After a companion is rendered, later measure passes skip selection.
        if (!rendered.get()) {
            val width = measuredWidth
            val height = measuredHeight
            // A zero width means no layout has happened yet. A null selection renders nothing, so
            // a later pass can try again.
            if (width > 0) {
                selectResolvedCompanion(width, height)?.also(::renderCompanion)
            }
        }
    }

    override fun setEventListener(eventListener: UiElementViewGroup.EventListener?) {
        super.setEventListener(eventListener)
        // Rendering waits for a listener so the Selected or Error event has a receiver. If
        // onMeasure already rendered, this call is a no-op.
        preSelectedCompanion?.also(::renderCompanion)
    }

    override fun resolveWebViewResource(
        resolvedCompanion: ResolvedCompanion,
        resource: ResourcesProvider.Resource,
        adsRenderingOptions: VideoAdsRenderingOptions
    ) {
        val adWebViewController = adsRenderingOptions.adWebViewControllerFactory.create(
            context, AdWebViewSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // Kept in the inherited property so the base class can reach the controller.
        this.adWebViewController = adWebViewController
        adWebViewController.setControllerListener(object : AdWebViewControllerListener {
            override fun onAdLoaded() {
                dispatchEvent(CompanionEvent.CreativeView(resolvedCompanion))
            }

            override fun onAdClicked() {
                dispatchEvent(CompanionEvent.Clicked(resolvedCompanion))
            }

            override fun onAdError(errorCode: AdWebViewErrorCode) {
                // Only FAILED_TO_LOAD counts as a fetch failure. Every other web view error is
                // reported as a rendering failure.
                val videoError = when (errorCode) {
                    AdWebViewErrorCode.FAILED_TO_LOAD -> VideoAdErrorCode.COMPANION_AD_FETCHING_FAILED
                    else -> VideoAdErrorCode.COMPANION_AD_RENDERING_FAILED
                }
                dispatchError(resolvedCompanion, videoError)
            }
        })
        // Content is filled before the container is attached as the child view.
        adWebViewController.fillContent(resource.value)
        setChildView(adWebViewController.adWebViewContainer, resolvedCompanion)
    }

    override fun resolveImageViewResource(
        resolvedCompanion: ResolvedCompanion,
        resource: ResourcesProvider.Resource,
        adsRenderingOptions: VideoAdsRenderingOptions
    ) {
        // The load is asynchronous. The image view and the CreativeView event appear only when the
        // bitmap arrives, and a failed load reports a fetch failure instead.
        ImageLoader.enqueue(
            ImageRequest(
                uri = Uri.parse(resource.value),
                decoder = LimitedDecoder.Factory()
            ),
            object : ImageCallback {
                override fun onResponse(request: ImageRequest, response: Bitmap) {
                    ImageView(context).apply {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setImageBitmap(response)
                        // The listener goes on the whole view group, not on the image. Clicked is
                        // sent only when a click-through URL exists and the handler returns true.
                        this@DefaultCompanionAdViewGroup.setOnClickListener {
                            with(adsRenderingOptions.clickHandler) {
                                val clickThroughUrl = resolvedCompanion.clickThroughUrlTemplate
                                if (clickThroughUrl != null && handleClick(context, clickThroughUrl)) {
                                    dispatchEvent(CompanionEvent.Clicked(resolvedCompanion))
                                }
                            }
                        }

                        setChildView(this, resolvedCompanion)
                    }
                    dispatchEvent(CompanionEvent.CreativeView(resolvedCompanion))
                }

                override fun onFailure(request: ImageRequest, e: Exception) {
                    dispatchError(resolvedCompanion, VideoAdErrorCode.COMPANION_AD_FETCHING_FAILED)
                }
            }
        )
    }

    /**
     * An end card shows the close button, and tapping it dispatches Close for this companion.
     */
    override fun setEndCardChildView(resolvedCompanion: ResolvedCompanion) {
        closeButton.visibility = View.VISIBLE
        closeButton.setOnClickListener {
            dispatchEvent(CompanionEvent.Close(resolvedCompanion))
        }
    }

    override fun setConcurrentChildView(resolvedCompanion: ResolvedCompanion) {
        // A concurrent companion has no close button and takes no layout space for it.
        closeButton.visibility = View.GONE
    }

    /**
     * endCard is set by renderCompanion, so this is true only for a companion accepted as an end
     * card that has a child view.
     */
    override fun hasEndCard() = childView != null && endCard

    /**
     * Playback state and progress do not change a companion once it is shown.
     */
    override fun internalUpdate(
        state: VideoAdState,
        adProgress: VideoProgressUpdate,
        muted: Boolean
    ) {
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        // Each added child is placed under the close button.
        super.bringChildToFront(closeButton)
    }

    override fun removeView(view: View?) {
        // The close button cannot be removed on its own.
        if (closeButton != view) {
            super.removeView(view)
        }
    }

    override fun removeAllViews() {
        super.removeAllViews()
        // Clearing the children puts the close button back at once, so it survives a full reset.
        super.addView(closeButton)
    }

    override fun bringChildToFront(child: View?) {
        super.bringChildToFront(child)

        if (closeButton != child) {
            // Close button must be top of everything.
            super.bringChildToFront(closeButton)
        }
    }

    private fun renderCompanion(resolvedCompanion: ResolvedCompanion) {
        // getAndSet lets only the first caller continue, even if the two render paths race.
        if (rendered.getAndSet(true)) return

        endCard = false
        // ALLOW_ONLY_END_CARD rejects CONCURRENT companions and marks any other mode as an end
        // card. Every other slot type rejects END_CARD companions. For example, an END_CARD
        // companion in an ALLOW_ONLY_END_CARD slot sets endCard true and dispatches Selected.
        val videoError = when (adSlot.renderingType) {
            CompanionAdSlot.RenderingType.ALLOW_ONLY_END_CARD -> {
                if (resolvedCompanion.renderingMode == ResolvedCompanion.RenderingMode.CONCURRENT) {
                    VideoAdErrorCode.COMPANION_AD_RENDERING_FAILED
                } else {
                    endCard = true
                    null
                }
            }
            else -> {
                if (resolvedCompanion.renderingMode == ResolvedCompanion.RenderingMode.END_CARD) {
                    VideoAdErrorCode.COMPANION_AD_RENDERING_FAILED
                } else {
                    null
                }
            }
        }

        // A rejected companion still counts as rendered, because the flag was already set.
        if (videoError != null) {
            dispatchError(resolvedCompanion, videoError)
        } else {
            dispatchEvent(CompanionEvent.Selected(resolvedCompanion))
        }
    }

    private fun dispatchError(resolvedCompanion: ResolvedCompanion, errorCode: VideoAdErrorCode) {
        dispatchEvent(CompanionEvent.Error(resolvedCompanion, errorCode))
    }

    class Factory : ResolvedCompanionAdViewGroup.Factory() {
        override fun getResolvedCompanionAdViewGroup(
            context: Context,
            companionAdSlot: CompanionAdSlot,
            preSelectedCompanion: ResolvedCompanion?,
            companionCreatives: List<ResolvedCompanion>
        ): ResolvedCompanionAdViewGroup {
            // The private constructor makes this factory the only way to create the view group.
            return DefaultCompanionAdViewGroup(
                context,
                companionAdSlot,
                preSelectedCompanion,
                companionCreatives
            )
        }
    }
}
