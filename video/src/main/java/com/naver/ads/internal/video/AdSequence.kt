/*
 * Splits a flat list of ads into a queue of playback units. A run that starts at sequence 1 or
 * below and continues with each next number becomes one multi-ad unit, while ads with no sequence,
 * or that break a run, stand alone. Grouping goes through private AdItem builders, which become
 * the AdSequence subclasses only when the queue is built.
 */
package com.naver.ads.internal.video

import java.util.LinkedList
import java.util.Queue

sealed class AdSequence {

    internal companion object {
        /**
         * Groups consecutive ads with ascending sequence numbers into one sequence;
         * every other ad becomes a sequence of its own.
         */
        @JvmStatic
        internal fun createQueue(ads: List<AdImpl>): Queue<AdSequence> {
            val groups = mutableListOf<AdItem>()

            for (i in ads.indices) {
                val ad = ads[i]
                when (val seq = ad.sequence) {
                    null -> groups.add(SingleAdSequence.SingleAdItem(ad))
                    else -> if (seq > 1) {
                        val prevAd = ads.getOrNull(i - 1)
                        val lastGroup = groups.lastOrNull() as? AdListSequence.MultiAdGroup

                        // Example: sequences 1, 2, 3, null, 2 give [1,2,3], [null], [2]. Sequences
                        // 2, 3 give two single units, because a run can only grow from a
                        // MultiAdGroup, and only a sequence of 1 or less opens one.
                        if (prevAd?.sequence == seq - 1 && lastGroup != null) {
                            lastGroup.add(ad)
                        } else {
                            groups.add(SingleAdSequence.SingleAdItem(ad))
                        }
                    } else {
                        groups.add(AdListSequence.MultiAdGroup(ad))
                    }
                }
            }

            return LinkedList(groups.map { it.ads }.toList())
        }
    }

    internal abstract val ads: List<AdImpl>

    val isEmpty: Boolean
        get() = ads.isEmpty()

    val size: Int
        get() = ads.size

    private sealed class AdItem {
        abstract val ads: AdSequence
    }

    private class SingleAdSequence(ad: AdImpl) : AdSequence() {
        internal override val ads: List<AdImpl> = listOf(ad)

        class SingleAdItem(val ad: AdImpl) : AdItem() {
            override val ads: AdSequence
                get() = SingleAdSequence(ad)
        }
    }

    private class AdListSequence(
        internal override val ads: List<AdImpl>
    ) : AdSequence() {

        internal class MultiAdGroup(ad: AdImpl) : AdItem() {
            private val adList = mutableListOf(ad)

            fun add(ad: AdImpl) = apply { adList.add(ad) }

            override val ads: AdSequence
                get() = AdListSequence(adList)
        }
    }
}
