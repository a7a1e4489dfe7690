/*
 * Turns a rightward swipe on a RecyclerView row into a delete button held open, instead of a
 * dismissal. onChildDraw, a chain of touch listeners set on the RecyclerView, and
 * convertToAbsoluteDirection share buttonState and swipeEnded. Releasing past SWIPE_OFFSET pins
 * the row open, and the next press arms a release listener. That release closes the row and calls
 * ButtonsActions.onDeleteClicked if it lands on the button. Each step replaces the RecyclerView's
 * touch listener through setOnTouchListener.
 */
package com.belmelia.salesservices.utility

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.belmelia.salesservices.R
import kotlin.math.max
import kotlin.math.min

class SwipeToDeleteCallback(
    private val context: Context,
    private val buttonsActions: ButtonsActions
) : ItemTouchHelper.Callback() {
    /**
     * Set when a swipe is released. While it is true, convertToAbsoluteDirection reports no swipe
     * direction; the release listener clears it.
     */
    private var swipeEnded = false
    private var buttonState = SwipeState.GONE
    /**
     * Hit area for the tap; it is non-null only while the button is drawn in the LEFT_VISIBLE
     * state.
     */
    private var deleteButtonRect: RectF? = null
    /**
     * The last row drawn by onChildDraw, which drawButtons paints the button on.
     */
    private var currentViewHolder: RecyclerView.ViewHolder? = null

    companion object{
        /**
         * Serves both as the release distance in pixels that opens the button and as the offset an
         * open row is held at.
         */
        private const val SWIPE_OFFSET = 130
        private const val BUTTON_BACKGROUND_PADDING_LEFT_AND_RIGHT = 3f
        private const val BUTTON_BACKGROUND_PADDING_TOP_AND_BOTTOM = 4f
        private const val TEXT_SIZE = 26f
    }

    private fun drawDeleteButton(canvas: Canvas, viewHolder: RecyclerView.ViewHolder) {
        val itemView = viewHolder.itemView

        val context: Context = itemView.context
        val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.cardview_corner_radius)
            .toFloat()
        val paint = Paint()

        // A row with left 0, top 100 and bottom 300 gives (4.5, 105.5, 128, 294.5), which fits
        // inside the 130-pixel gap an open row leaves.
        val rect = RectF(
            itemView.left + BUTTON_BACKGROUND_PADDING_LEFT_AND_RIGHT + 1.5f,
            itemView.top + BUTTON_BACKGROUND_PADDING_TOP_AND_BOTTOM + 1.5f,
            itemView.left + 128f,
            itemView.bottom - BUTTON_BACKGROUND_PADDING_TOP_AND_BOTTOM - 1.5f
        )

        paint.color = Color.parseColor("#B31616")
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        val text = itemView.context.getString(R.string.delete_btn)
        drawButtonText(text, canvas, rect, paint)

        // Reset on every draw so a tap hits the button only while it is open.
        deleteButtonRect = null

        if (buttonState == SwipeState.LEFT_VISIBLE)
            deleteButtonRect = rect
    }

    private fun drawButtonText(text: String, canvas: Canvas, button: RectF, paint: Paint) {
        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.textSize = TEXT_SIZE

        val width: Float = paint.measureText(text)

        // Centered on the measured width; the baseline sits half the text size below center, so a
        // center of 200 gives 213.
        canvas.drawText(
            text,
            button.centerX() - (width / 2),
            button.centerY() + TEXT_SIZE / 2,
            paint
        )
    }

    /**
     * Affects only the children attached now; rows bound later keep their own clickable state.
     */
    private fun setChildrenClickable(recyclerView: RecyclerView, clickable: Boolean) {
        for (i in 0 until recyclerView.childCount) {
            val childView: View = recyclerView.getChildAt(i)
            childView.isClickable = clickable
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachDownListener(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A press while a button is open arms the release listener, which closes the row.
                if (event!!.action == MotionEvent.ACTION_DOWN)
                    attachReleaseListener(
                        canvas,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )
                // Returning false leaves each event to the RecyclerView's normal handling.
                return false
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachSwipeListener(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                swipeEnded = (event!!.action == MotionEvent.ACTION_CANCEL
                        || event.action == MotionEvent.ACTION_UP)
                if (swipeEnded) {
                    // dX comes from the latest onChildDraw frame, since every frame replaces this
                    // listener. A release at 180 opens LEFT_VISIBLE; a release at 90 leaves GONE.
                    if (dX < -SWIPE_OFFSET)
                        buttonState = SwipeState.RIGHT_VISIBLE
                    else if (dX > SWIPE_OFFSET)
                        buttonState = SwipeState.LEFT_VISIBLE

                    if (buttonState != SwipeState.GONE) {
                        attachDownListener(
                            canvas,
                            recyclerView,
                            viewHolder,
                            dX,
                            dY,
                            actionState,
                            isCurrentlyActive
                        )
                        // Row clicks are disabled so the next tap only closes the row or hits the
                        // button.
                        setChildrenClickable(recyclerView, false)
                    }
                }
                return false
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachReleaseListener(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.action == MotionEvent.ACTION_UP) {
                    // Draws the row back at zero offset.
                    super@SwipeToDeleteCallback.onChildDraw(
                        canvas,
                        recyclerView,
                        viewHolder,
                        0f,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )
                    // Ends the listener chain until the next swipe attaches a new one.
                    recyclerView.setOnTouchListener { _, _ -> false }
                    setChildrenClickable(recyclerView, true)
                    swipeEnded = false

                    if (deleteButtonRect != null) {
                        // The event coordinates and the rect are both relative to the
                        // RecyclerView, so they are compared directly.
                        if (deleteButtonRect!!.contains(event.x, event.y) && buttonState == SwipeState.LEFT_VISIBLE)
                            buttonsActions.onDeleteClicked(viewHolder.adapterPosition)

                    }

                    buttonState = SwipeState.GONE
                    currentViewHolder = null
                }
                return false
            }
        })
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        var mutableDx = dX
        // During a swipe with no open button, every frame re-attaches the swipe listener with its
        // current dX.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // An open button pins the row: with LEFT_VISIBLE, a dX of 40 draws at 130 and a dX of
            // 200 draws at 200. RIGHT_VISIBLE clamps the offset to -130 or beyond.
            if (buttonState != SwipeState.GONE) {
                if (buttonState == SwipeState.LEFT_VISIBLE)
                    mutableDx = max(mutableDx, SWIPE_OFFSET.toFloat())

                mutableDx =
                    if (buttonState == SwipeState.RIGHT_VISIBLE)
                        min(mutableDx, -SWIPE_OFFSET.toFloat())
                    else mutableDx
                super.onChildDraw(
                    c, recyclerView, viewHolder, mutableDx,
                    dY, actionState, isCurrentlyActive
                )
            } else
                attachSwipeListener(
                    c,
                    recyclerView,
                    viewHolder,
                    mutableDx,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
        }
        // With no open button, the row is drawn at the offset ItemTouchHelper supplies.
        if (buttonState == SwipeState.GONE)
            super.onChildDraw(
                c,
                recyclerView,
                viewHolder,
                mutableDx,
                dY,
                actionState,
                isCurrentlyActive
            )
        currentViewHolder = viewHolder
    }

    /**
     * Nothing in this class calls this. The owner must call it while drawing the RecyclerView,
     * after onChildDraw has set currentViewHolder.
     */
    fun drawButtons(c: Canvas) {
        currentViewHolder?.let { drawDeleteButton(c, it) }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Reordering is refused; getMovementFlags grants no drag directions either.
        return false
    }

    override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
        if (swipeEnded) {
            // Returning 0 gives ItemTouchHelper no allowed direction, so the release does not
            // complete a swipe. With a button open the flag stays true, so later queries also
            // return 0; otherwise only this one call does.
            swipeEnded = buttonState != SwipeState.GONE
            return 0
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // A completed swipe only resets the row's view; the item is not removed here.
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(viewHolder.itemView)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Allows only rightward swipes and no drag.
        return makeMovementFlags(0, ItemTouchHelper.RIGHT)
    }
}
