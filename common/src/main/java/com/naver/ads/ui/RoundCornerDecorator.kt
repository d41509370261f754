package com.naver.ads.ui

/**
 * Radii and border widths set from XML arrive in pixels, because NasTextView reads them with
 * getDimension.
 */
interface RoundCornerDecorator {
    /**
     * 모든 모서리에 일관된 반경을 설정합니다.
     *
     * @param cornerRadius 모서리 반경
     */
    fun setCornerRadius(cornerRadius: Float)

    /**
     * 서로 다른 모서리에 다른 반경을 설정합니다.
     *
     * @param topLeft 왼쪽 상단 반경
     * @param topRight 오른쪽 상단 반경
     * @param bottomRight 오른쪽 하단 반경
     * @param bottomLeft 왼쪽 하단 반경
     */
    fun setCornerRadius(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float)

    /**
     * borderColor 설정
     */
    fun setBorderColor(borderColor: Int)

    /**
     * borderWidth 설정
     */
    fun setBorderWidth(borderWidth: Float)
}
