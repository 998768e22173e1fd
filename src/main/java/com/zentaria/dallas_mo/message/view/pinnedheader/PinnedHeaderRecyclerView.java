/*
 * Turns touches on the pinned header area drawn by a PinnedHeaderDecoration into header clicks and
 * long clicks. A press inside that area is intercepted, highlights the header and arms a 300 ms
 * timer; releasing inside before it fires reports a click, while firing reports a long click and
 * turns scrolling off through the layout manager until the next release. This runs only with a
 * click listener set and a header pinned, and setLM and the long-click listener must be set first,
 * as both are called without null checks.
 */
package com.zentaria.dallas_mo.message.view.pinnedheader;

import android.content.Context;
import android.graphics.Rect;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.zentaria.dallas_mo.message.GroupFragment;

import java.util.Timer;
import java.util.TimerTask;

public class PinnedHeaderRecyclerView extends RecyclerView
{
  private OnPinnedHeaderClickListener pinnedHeaderClickListener;
  private OnPinnedHeaderLongClickListener pinnedHeaderLongClickListener;
  private boolean headerTouchPending = false;
  /**
   * Runs the long-press tasks on the Timer's own background thread.
   */
  Timer longPressTimer = new Timer();
  private TimerTask longPressTask;
  private long pressTime = 0L;
  /**
   * Cleared on release or cancel so a long-press task that still runs does nothing.
   */
  boolean longPressActive = false;
  /**
   * True from a press inside the header until release or the long click; it decides whether a
   * release counts as a click.
   */
  private boolean longPressPending;
  GroupFragment.CustomLLM layoutManager;

  public PinnedHeaderRecyclerView(Context context)
  {
    super(context);
  }

  public PinnedHeaderRecyclerView(Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
  }

  public PinnedHeaderRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public void setLM(GroupFragment.CustomLLM mLayoutManager)
  {
    this.layoutManager = mLayoutManager;
  }

  public void setOnPinnedHeaderClickListener(OnPinnedHeaderClickListener pinnedHeaderClickListener)
  {
    this.pinnedHeaderClickListener = pinnedHeaderClickListener;
  }

  public void setOnPinnedHeaderLongClickListenr(OnPinnedHeaderLongClickListener l)
  {
    this.pinnedHeaderLongClickListener = l;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e)
  {
    if (this.pinnedHeaderClickListener == null) return super.onInterceptTouchEvent(e);
    PinnedHeaderDecoration pinnedHeader = getPinnedHeaderDecoration();
    if (pinnedHeader == null) return super.onInterceptTouchEvent(e);
    Rect pinnedRect = pinnedHeader.getPinnedRect();

    int pinnedPosition = pinnedHeader.getPinnedPosition();
    if ((pinnedRect == null) || (pinnedPosition == -1)) return super.onInterceptTouchEvent(e);

    switch (e.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      // Claiming a press inside the header routes the rest of the gesture to onTouchEvent instead
      // of the children.
      if (pinnedRect.contains((int)e.getX(), (int)e.getY())) return true;
    }
    return super.onInterceptTouchEvent(e);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    if (this.pinnedHeaderClickListener == null) return super.onTouchEvent(ev);
    PinnedHeaderDecoration pinnedHeader = getPinnedHeaderDecoration();
    if (pinnedHeader == null) return super.onTouchEvent(ev);
    Rect pinnedRect = pinnedHeader.getPinnedRect();

    final int pinnedPosition = pinnedHeader.getPinnedPosition();
    if ((pinnedRect == null) || (pinnedPosition == -1)) return super.onTouchEvent(ev);

    switch (ev.getAction())
    {
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      this.longPressActive = false;
      if (this.longPressTask != null) this.longPressTask.cancel();
      pinnedHeader.getDecoration().setHeaderBackgroundColor(-1);
      postInvalidate();
      Log.d("543543543", "action_up");
      float x = ev.getX();
      float y = ev.getY();

      // A long click clears longPressPending, so a release after it is never also a click.
      if ((this.longPressPending) &&
        (pinnedRect.contains((int)x, (int)y)))
      {
        this.pinnedHeaderClickListener.onHeaderClick(pinnedPosition);

        this.longPressPending = false;
        return true;
      }
      else {
        if (!this.longPressPending) {
          // Also runs after a long click, turning scrolling back on; a press that ended outside
          // the header leaves the setting as it is.
          this.layoutManager.setScrollEnabled(true);
        }
        this.longPressPending = false;
        return super.onTouchEvent(ev);
      }
    case MotionEvent.ACTION_MOVE:
      Log.d("ewrwer", "acton_move");
      // Consumes moves inside the header during a pending press so the list does not scroll under
      // it.
      if ((this.longPressPending) &&
        (pinnedRect.contains((int)ev.getX(), (int)ev.getY()))) {
        return true;
      }

      return super.onTouchEvent(ev);
    case MotionEvent.ACTION_DOWN:
      this.longPressPending = false;
      if (pinnedRect.contains((int)ev.getX(), (int)ev.getY())) {
        pinnedHeader.getDecoration().setHeaderBackgroundColor(-986896);
        postInvalidate();
        this.longPressPending = true;

        this.pressTime = System.currentTimeMillis();
        this.longPressActive = true;
        // a press still held after 300 ms counts as a long click, handled on the UI thread
        this.longPressTimer.schedule(this.longPressTask = new TimerTask()
        {
          @Override
          public void run() {
            post(new Runnable()
            {
              @Override
              public void run() {
                // Covers a release that arrives too late for cancel() to stop the timer task but
                // before this runnable runs.
                if (PinnedHeaderRecyclerView.this.longPressActive)
                {
                  // pinnedPosition was captured at press time, so the long click names the header
                  // that was pressed.
                  PinnedHeaderRecyclerView.this.pinnedHeaderLongClickListener.onHeaderLongClick(pinnedPosition);

                  PinnedHeaderRecyclerView.this.longPressPending = false;
                  PinnedHeaderRecyclerView.this.layoutManager.setScrollEnabled(false);
                }
              }
            });
          }
        }
        , 300L);

        // Consumes the press so the following moves and release reach this method.
        return true;
      }
    }

    return super.onTouchEvent(ev);
  }

  /**
   * Returns the first decoration implementing PinnedHeaderDecoration, or null so callers fall back
   * to default touch handling.
   */
  public PinnedHeaderDecoration getPinnedHeaderDecoration()
  {
    // androidx getItemDecorationAt throws past the end instead of returning null
    for (int i = 0; i < getItemDecorationCount(); i++) {
      RecyclerView.ItemDecoration itemDecoration = getItemDecorationAt(i);
      if ((itemDecoration instanceof PinnedHeaderDecoration)) {
        return (PinnedHeaderDecoration)itemDecoration;
      }
    }
    return null;
  }

  public interface OnPinnedHeaderClickListener {
    void onHeaderClick(int position);
  }

  public interface OnPinnedHeaderLongClickListener
  {
    void onHeaderLongClick(int position);
  }
}
