/*
 * Draws the nearest header at or above the first visible item over the top of a RecyclerView,
 * pushing it up as a following header scrolls into it. Each draw creates, binds, measures and
 * paints a fresh header view from the adapter. The drawn area and its position are kept so
 * PinnedHeaderRecyclerView can hit-test touches, and the color it sets shows on the next draw.
 */
package com.zentaria.dallas_mo.message.view.pinnedheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration implements PinnedHeaderDecoration {
  private Rect pinnedRect = null;
  /**
   * -1 means no header is pinned, which makes the touch view ignore the header.
   */
  private int pinnedPosition = -1;
  private int headerBackgroundColor = -1;

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {}

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(c, parent, state);

    RecyclerView.Adapter adapter = parent.getAdapter();
    if ((adapter instanceof PinnedHeaderAdapter))
    {
      if (parent.getChildCount() > 0) {
        PinnedHeaderAdapter headerAdapter = (PinnedHeaderAdapter)adapter;
        // Starts from the adapter position of the top child; a NO_POSITION value of -1 makes the
        // search return -1.
        int headerPosition = findPinnedHeaderPosition(parent.getChildAdapterPosition(parent.getChildAt(0)), (PinnedHeaderAdapter)adapter);

        this.pinnedPosition = headerPosition;
        if (headerPosition != -1)
        {
          RecyclerView.ViewHolder headerHolder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(headerPosition));
          headerAdapter.onBindViewHolder(headerHolder, headerPosition);
          View headerView = headerHolder.itemView;
          headerView.setBackgroundColor(this.headerBackgroundColor);

          layoutHeaderView(headerView, parent);

          // push the pinned header up while the next header scrolls into it
          int contactPoint = 0;
          for (int i = 0; i < parent.getChildCount(); i++)
            if (headerAdapter.isPinnedHeader(parent.getChildAdapterPosition(parent.getChildAt(i)))) {
              View child = parent.getChildAt(i);
              int childTop = child.getTop();
              int headerHeight = headerView.getHeight();
              // Header height 60 and a next header at top 40 give contactPoint -20, so the pinned
              // header is drawn 20 px higher.
              if ((childTop < headerHeight) && (childTop > 0)) contactPoint = childTop - headerHeight;
            }
          int saveCount = c.save();
          RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)headerView.getLayoutParams();
          // The margins used below need RecyclerView.LayoutParams; a header view without params
          // throws here.
          if (layoutParams == null) throw new NullPointerException("PinnedHeaderItemDecoration");

          c.translate(layoutParams.leftMargin, contactPoint);
          c.clipRect(0, 0, parent.getWidth(), headerView.getMeasuredHeight());

          headerView.draw(c);
          c.restoreToCount(saveCount);

          if (this.pinnedRect == null)
            this.pinnedRect = new Rect();
          // Stored in parent coordinates; in the example above the rect ends at -20 + 60 = 40, so
          // only the visible part takes touches.
          this.pinnedRect.set(0, 0, parent.getWidth(), contactPoint + headerView.getMeasuredHeight());
        }
        else this.pinnedRect = null;
      }
    }
  }

  /**
   * Walks back to the nearest header: headers at 0 and 5 with a first visible item at 7 give 5;
   * none found gives -1.
   */
  private int findPinnedHeaderPosition(int position, PinnedHeaderAdapter adapter)
  {
    while (position >= 0) {
      if (adapter.isPinnedHeader(position)) return position;
      position--;
    }
    return -1;
  }

  private void layoutHeaderView(View headerView, RecyclerView parent)
  {
    if (headerView.isLayoutRequested()) {
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)headerView.getLayoutParams();
      if (layoutParams == null) throw new NullPointerException("PinnedHeaderItemDecoration");

      int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth() - layoutParams.leftMargin - layoutParams.rightMargin, View.MeasureSpec.EXACTLY);

      // A positive height is kept exactly; MATCH_PARENT, WRAP_CONTENT or zero let the view measure
      // its own height.
      int heightSpec = layoutParams.height > 0 ? View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

      headerView.measure(widthSpec, heightSpec);

      // Laid out at the origin; onDrawOver places it by translating the canvas.
      headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }
  }

  @Override
  public Rect getPinnedRect()
  {
    return this.pinnedRect;
  }

  @Override
  public int getPinnedPosition()
  {
    return this.pinnedPosition;
  }

  public void setHeaderBackgroundColor(int headerBackgroundColor)
  {
    this.headerBackgroundColor = headerBackgroundColor;
  }

  /**
   * Returns itself so holders of the interface can change the header color.
   */
  @Override
  public PinnedHeaderItemDecoration getDecoration()
  {
    return this;
  }
}
