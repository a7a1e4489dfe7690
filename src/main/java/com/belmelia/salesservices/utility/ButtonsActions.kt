/*
 * Receives the adapter position of a row whose delete button was tapped.
 */
package com.belmelia.salesservices.utility

abstract class ButtonsActions {
    abstract fun onDeleteClicked(position: Int)
}
