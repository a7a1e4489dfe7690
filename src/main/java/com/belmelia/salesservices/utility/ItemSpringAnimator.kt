/*
 * Animates RecyclerView rows in from one screen height below, using Rebound springs from one
 * shared SpringSystem and a shared shouldAnimate flag. Calls to animateInitialItem made before any
 * spring settles get growing start delays. After that only animateOnScroll animates, and only for
 * positions above every position it has already animated.
 */
package com.belmelia.salesservices.utility

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringConfig
import com.facebook.rebound.SpringSystem

/**
 * Slides items up from below the screen on a spring. Initial items are staggered in time; scroll
 * animation starts once a spring's onSpringAtRest callback clears shouldAnimate.
 */
class ItemSpringAnimator(private val mRecyclerView: RecyclerView) {
    private val screenHeight: Int = mRecyclerView.resources.displayMetrics.heightPixels
    private val springSystem: SpringSystem = SpringSystem.create()
    private var shouldAnimate = true
    /**
     * Starts at -1 so that position 0 qualifies for the first scroll animation.
     */
    private var lastPosition = -1
    /**
     * Each initial item adds 150 ms, so the delays run 150, 300, 450 ms and so on.
     */
    private var nextDelay = 150

    companion object {
        private const val initialDelay = 150
        private const val singleItemDelay = 0
    }

    private fun animateItem(item: View, delay: Int, tension: Int, friction: Int) {
        // Set before the delay so the row stays off-screen while it waits.
        item.translationY = screenHeight.toFloat()

        mRecyclerView.postDelayed({
            val springConfig = SpringConfig(tension.toDouble(), friction.toDouble())
            springSystem.createSpring().apply {
                setSpringConfig(springConfig)
                addListener(object : SimpleSpringListener() {
                    override fun onSpringAtRest(source: Spring?) {
                        // The first spring to settle switches off initial animation for good;
                        // nothing sets the flag back to true.
                        shouldAnimate = false
                    }

                    override fun onSpringUpdate(current: Spring?) {
                        // The offset is screenHeight minus currentValue, so the item rests at 0 when it
                        // equals screenHeight.
                        item.translationY = (screenHeight - current!!.currentValue).toFloat()
                    }
                })
                // The spring starts from its default value of 0, so the offset falls from
                // screenHeight to 0.
                setEndValue(screenHeight.toDouble())
            }
        }, delay.toLong())
    }

    fun animateOnScroll(item: View, position: Int) {
        if (!shouldAnimate && position > lastPosition) {
            animateItem(item, singleItemDelay, 100, 30)
            lastPosition = position
        }
    }

    fun animateInitialItem(item: View) {
        if (shouldAnimate) {
            animateItem(item, nextDelay, 130, 18)
            nextDelay += initialDelay
        }
    }
}
