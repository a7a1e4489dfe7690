/*
 * Which side of a swiped row, if any, holds an open button.
 */
package com.belmelia.salesservices.utility

enum class SwipeState {
    GONE, LEFT_VISIBLE, RIGHT_VISIBLE
}
