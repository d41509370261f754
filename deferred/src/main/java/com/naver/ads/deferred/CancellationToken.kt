package com.naver.ads.deferred

/**
 * Passed with a request so that it can be told apart; nothing cancels through it yet.
 */
class CancellationToken
