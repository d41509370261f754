package com.naver.ads.ui

/**
 * What the Nas* views let an app set: an aspect ratio, rounded corners and a border.
 */
interface NasDecorator : AspectRatioDecorator, RoundCornerDecorator
