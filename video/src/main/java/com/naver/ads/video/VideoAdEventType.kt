package com.naver.ads.video

/**
 * Defines various types of video ad events that may occur during ad playback.
 *
 * These events provide insight into the ad's lifecycle and user interactions,
 * including loading, progress milestones, playback state changes, and user
 * interactions like mute or skip.
 */
enum class VideoAdEventType {
    /**
     * Indicates that the ad has been loaded and is ready for playback.
     */
    LOADED,

    /**
     * Indicates that the ad media has been fully loaded.
     */
    MEDIA_LOADED,

    /**
     * Fired when ad playback is started.
     */
    STARTED,

    /**
     * Fired when ad playback is completed.
     */
    COMPLETED,

    /**
     * Fired when the main content should be paused so that an ad can play.
     */
    CONTENT_PAUSE_REQUESTED,

    /**
     * Fired when the main content should resume after ads.
     */
    CONTENT_RESUME_REQUESTED,

    /**
     * Fired when the ad playback reaches the first quartile (25%).
     */
    FIRST_QUARTILE,

    /**
     * Fired when the ad playback reaches the midpoint (50%).
     */
    MID_POINT,

    /**
     * Fired when the ad playback reaches the third quartile (75%).
     */
    THIRD_QUARTILE,

    /**
     * Fired when the ad playback is paused.
     */
    PAUSED,

    /**
     * Fired when the ad playback is resumed.
     */
    RESUMED,

    /**
     * Indicates that the ad has been skipped.
     */
    SKIPPED,

    /**
     * Indicates that the ad audio has been muted.
     */
    MUTED,

    /**
     * Fired when the ad audio has been unmuted.
     */
    UNMUTED,

    /**
     * Indicates that a request to close the ad has been made.
     */
    AD_CLOSE_REQUESTED,

    /**
     * Fired when the progress of an ad is updated.
     */
    AD_PROGRESS,

    /**
     * Indicates that the ad has been clicked.
     */
    AD_CLICKED,

    /**
     * Indicates that the ad click attempt was unsuccessful.
     */
    AD_CLICKED_BUT_NOT_WORK,

    /**
     * Fired when the ad playback is resumed by user interaction.
     */
    RESUME_CLICKED,

    /**
     * Fired when the ad playback is paused by user interaction.
     */
    PAUSE_CLICKED,

    /**
     * Indicates that the ad has been rewound by user interaction.
     */
    REWIND_CLICKED,

    /**
     * Fired when the ad starts or stops buffering.
     */
    AD_BUFFERING,

    /**
     * Fired when the skippable state of an ad changes.
     */
    SKIPPABLE_STATE_CHANGED,

    /**
     * Indicates that an icon within the ad has been clicked.
     */
    ICON_CLICKED,

    /**
     * Indicates that the mute action has been triggered by user interaction.
     */
    MUTE_CLICKED,

    /**
     * Indicates that the unmute action has been triggered by user interaction.
     */
    UNMUTE_CLICKED,

    /**
     * Fired when a log event occurs.
     */
    LOG,

    /**
     * Fired when all ads have been completed.
     *
     * It's typically used to signal that the ad playback sequence is finished.
     */
    ALL_ADS_COMPLETED,
}
