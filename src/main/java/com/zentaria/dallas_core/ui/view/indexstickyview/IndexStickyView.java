/*
 * A FrameLayout that stacks four children, each drawn above the previous: the RecyclerView list, a
 * pinned index row at the top, a side bar on the end edge, and a centred letter bubble. Data
 * enters through setAdapter. An adapter data observer and the list's scroll listener both route to
 * updateSticky, which reuses one index holder from the adapter and moves it so the next section
 * pushes it away. The SideBar turns touches into scrollToIndex calls and drives the bubble.
 * setHideViews and setScrToTop tie scrolling to an AppBarLayout and a header view.
 */
package com.zentaria.dallas_core.ui.view.indexstickyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexHeaderFooterAdapter;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A-Z index list: a RecyclerView of an IndexStickyViewAdapter, the index row of the section at the
 * top kept pinned (sticky), and a side bar of the section letters; touching the bar jumps to that
 * section and shows the letter in a centred bubble.
 */
public class IndexStickyView extends FrameLayout {

    /**
     * Public so callers can reach the list directly. Its layout manager is mLayoutManager, which
     * updateSticky relies on for visible positions.
     */
    public RecyclerView mRecyclerView;
    public IndexStickyViewAdapter mAdapter;
    private final FrameLayout mStickyContainer;
    /**
     * Created lazily by the adapter the first time a sticky row is needed. It is reused for every
     * section and dropped when the adapter changes.
     */
    private RecyclerView.ViewHolder mStickyHolder;
    private final SideBar mSideBar;
    private final TextView mCenterTip;
    private final LinearLayoutManager mLayoutManager;
    private boolean mScrToTop;
    private View mHideView;
    private AppBarLayout mAppBarLayout;
    /**
     * Remembers which adapter holds mIndexObserver, so setAdapter can unregister it from the right
     * one.
     */
    private IndexStickyViewAdapter mObservedAdapter;
    /**
     * Only onChanged is handled. That is the callback notifyDataSetChanged fires, and the
     * adapter's reset and add methods use it. Range notifications therefore do not refresh the
     * side bar letters.
     */
    private final RecyclerView.AdapterDataObserver mIndexObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshIndex();
        }
    };

    public IndexStickyView(Context context) {
        this(context, null);
    }

    public IndexStickyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexStickyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mStickyContainer = new FrameLayout(context);
        mStickyContainer.setVisibility(GONE);
        // Added after the list and pinned to the top, so it draws over the first rows. It stays
        // hidden until updateSticky has something to show.
        addView(mStickyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mSideBar = new SideBar(context);
        addView(mSideBar, new LayoutParams(dp(24), LayoutParams.MATCH_PARENT, Gravity.END));

        mCenterTip = new TextView(context);
        mCenterTip.setTextColor(Color.WHITE);
        mCenterTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        mCenterTip.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(dp(8));
        mCenterTip.setBackground(bg);
        mCenterTip.setVisibility(GONE);
        addView(mCenterTip, new LayoutParams(dp(72), dp(72), Gravity.CENTER));

        // Runs on every scroll step. canScrollVertically(-1) is false only when the list is at its
        // very top. At that point the app bar is expanded with animation if setScrToTop(true) was
        // called, and the hide view becomes visible; anywhere lower it is GONE.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateSticky();
                if (mScrToTop && mAppBarLayout != null && !recyclerView.canScrollVertically(-1)) {
                    mAppBarLayout.setExpanded(true, true);
                }
                if (mHideView != null) {
                    mHideView.setVisibility(recyclerView.canScrollVertically(-1) ? GONE : VISIBLE);
                }
            }
        });
    }

    /**
     * The result is truncated to an int, so fractional pixels are dropped.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The observer is detached from the previous adapter first, so that adapter no longer
     * refreshes this view. The sticky holder is discarded because the old adapter created it.
     * Passing null clears the list and empties the side bar.
     */
    public void setAdapter(IndexStickyViewAdapter adapter) {
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterAdapterDataObserver(mIndexObserver);
            mObservedAdapter = null;
        }
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
        mStickyContainer.removeAllViews();
        mStickyHolder = null;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mIndexObserver);
            mObservedAdapter = adapter;
        }
        refreshIndex();
    }

    /**
     * updateSticky is posted rather than called directly because it needs the list's first visible
     * position, which is only valid after the RecyclerView has laid out the new data.
     */
    private void refreshIndex() {
        mSideBar.setIndexNames(mAdapter == null ? new ArrayList<String>() : mAdapter.getIndexNames());
        post(new Runnable() {
            @Override
            public void run() {
                updateSticky();
            }
        });
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void addIndexDecoration(RecyclerView.ItemDecoration decoration) {
        addItemDecoration(decoration);
    }

    /**
     * Does nothing until setAdapter has been called, so headers and footers must be added after
     * the adapter.
     */
    public void addIndexHeaderAdapter(IndexHeaderFooterAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.addHeaderAdapter(adapter);
        }
    }

    public void addIndexFooterAdapter(IndexHeaderFooterAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.addFooterAdapter(adapter);
        }
    }

    /** When set, reaching the top of the list expands the bound app bar again. */
    public void setScrToTop(boolean scrToTop) {
        mScrToTop = scrToTop;
    }

    /** Binds the collapsing header above the list: hideView shows only while the list is at its top. */
    public void setHideViews(View hideView, CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout) {
        mHideView = hideView;
        mAppBarLayout = appBarLayout;
    }

    /**
     * Same as setHideViews; headerView becomes the view that is shown only while the list is at
     * its top.
     */
    public void bindAppBar(View headerView, CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout) {
        setHideViews(headerView, coordinatorLayout, appBarLayout);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /** Scrolls so the first row of the section indexName is at the top. */
    public void scrollToIndex(String indexName) {
        if (mAdapter == null) {
            return;
        }
        // getPositionOfIndex returns the first row filed under that name, or -1. For a letter
        // section that is its index row, which offset 0 places at the very top.
        int position = mAdapter.getPositionOfIndex(indexName);
        if (position >= 0) {
            mLayoutManager.scrollToPositionWithOffset(position, 0);
            updateSticky();
        }
    }

    /** Pins the index row of the section shown at the top, pushed up by the next section's row. */
    private void updateSticky() {
        if (mAdapter == null || mAdapter.getItemCount() == 0) {
            mStickyContainer.setVisibility(GONE);
            return;
        }
        // Returns -1 when no row is laid out yet, as happens before the first layout.
        int first = mLayoutManager.findFirstVisibleItemPosition();
        if (first < 0 || first >= mAdapter.getItemCount()) {
            mStickyContainer.setVisibility(GONE);
            return;
        }
        // Header and footer rows hide the pinned row, so it appears only while an index or content
        // row is at the top.
        int type = mAdapter.getItem(first).getItemType();
        if (type != ItemType.ITEM_TYPE_INDEX && type != ItemType.ITEM_TYPE_CONTENT) {
            mStickyContainer.setVisibility(GONE);
            return;
        }
        String indexName = mAdapter.getItem(first).getIndexName();
        if (mStickyHolder == null) {
            mStickyHolder = mAdapter.onCreateIndexViewHolder(mStickyContainer);
            mStickyContainer.addView(mStickyHolder.itemView);
        }
        // The shared holder is re-bound on every call with the first visible position and its
        // section name, so the pinned row always shows the section currently at the top.
        mAdapter.onBindIndexViewHolder(mStickyHolder, first, indexName);
        mStickyContainer.setVisibility(VISIBLE);
        float translation = 0;
        // Only an index row directly below the top row can push the pinned row. Example: the
        // container is 40 px tall and the next index row's top is at 25 px, so translation = 25 -
        // 40 = -15 and the pinned row slides 15 px up out of its way. The height check skips this
        // before the container has been measured.
        int next = first + 1;
        if (next < mAdapter.getItemCount() && mAdapter.getItem(next).getItemType() == ItemType.ITEM_TYPE_INDEX) {
            View nextView = mLayoutManager.findViewByPosition(next);
            int height = mStickyContainer.getHeight();
            if (nextView != null && height > 0 && nextView.getTop() < height) {
                translation = nextView.getTop() - height;
            }
        }
        mStickyContainer.setTranslationY(translation);
    }

    /** Vertical bar of the section letters. */
    private class SideBar extends View {
        /**
         * Text is drawn centred on x, and its size is 11sp converted to pixels once.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<String> names = new ArrayList<>();
        private int touched = -1;

        SideBar(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        }

        /**
         * The list comes from the adapter's getIndexNames. The bar becomes INVISIBLE, not GONE,
         * when there are no names, so it keeps its 24dp slot.
         */
        void setIndexNames(List<String> indexNames) {
            names = indexNames;
            setVisibility(names.isEmpty() ? INVISIBLE : VISIBLE);
            invalidate();
        }

        /**
         * Each letter gets an equal share of the height, capped at 18dp. Math.max guards against
         * division by zero when there are no names. Example at density 2 in an 800 px bar: 27
         * names give 800 / 27 ≈ 29.6 px, under the 36 px cap, while 10 names give 80 px, capped to
         * 36 px.
         */
        private float rowHeight() {
            return Math.min(getHeight() / (float) Math.max(1, names.size()), dp(18));
        }

        /**
         * Centres the block of letters vertically. In the 10-name example above, top = (800 - 360)
         * / 2 = 220 px.
         */
        private float top() {
            return (getHeight() - rowHeight() * names.size()) / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float row = rowHeight();
            float y = top();
            for (int i = 0; i < names.size(); i++) {
                paint.setColor(i == touched ? 0xFF1E88E5 : 0xFF666666);
                // The baseline sits at the bottom of row i minus half the space left over after
                // the text size, which centres each letter in its row. The touched row is drawn in
                // a different colour.
                canvas.drawText(names.get(i), getWidth() / 2f, y + row * (i + 1) - (row - paint.getTextSize()) / 2f, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (names.isEmpty()) {
                return false;
            }
            // Maps the touch y to a row and clamps it into range, so a touch above or below the
            // letters selects the first or last one. Example: y = 300, top = 220, row = 36 gives
            // 80 / 36 → index 2.
            int i = (int) ((event.getY() - top()) / rowHeight());
            i = Math.max(0, Math.min(names.size() - 1, i));
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Scrolling and redrawing happen only when the finger reaches a different
                    // letter, so moving within one row does not scroll the list again.
                    if (i != touched) {
                        touched = i;
                        mCenterTip.setText(names.get(i));
                        mCenterTip.setVisibility(VISIBLE);
                        scrollToIndex(names.get(i));
                        invalidate();
                    }
                    return true;
                // Every other action, such as ACTION_UP or ACTION_CANCEL, ends the selection and
                // hides the bubble.
                default:
                    touched = -1;
                    mCenterTip.setVisibility(GONE);
                    invalidate();
                    return true;
            }
        }
    }
}
