/*
 * Builds a top bar of text tabs that switch between child pages. Subclasses supply the starting
 * index, a selected text color, a selected background color and an ordered title-to-page map.
 * onCreate splits that map into index-aligned title and page lists. onBindView inflates one text
 * tab per title and loads all pages, showing the starting one, and onClick repaints the tabs and
 * swaps the visible page. onCreate must run before onBindView.
 */
package com.zentaria.dallas_core.fragments.bottom;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.fragments.DallasFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import me.yokeyword.fragmentation.ISupportFragment;

public abstract class BaseTopFragment extends DallasFragment implements View.OnClickListener {
    private final ArrayList<String> TAB_BEANS = new ArrayList<>();
    private final ArrayList<BottomItemFragment> ITEM_FRAGMENTS = new ArrayList<>();
    private final LinkedHashMap<String, BottomItemFragment> ITEMS = new LinkedHashMap<>();
    private int mCurrentFragment = 0;
    private int mIndexFragment = 0;
    /**
     * Both colors default to Color.RED and are replaced only when the subclass returns a nonzero
     * value.
     */
    private int mClickedColor = Color.RED;
    private int mClickedColorBg = Color.RED;
    private LinearLayoutCompat mBottomBar = null;

    public abstract LinkedHashMap<String, BottomItemFragment> setItems(BottomItemBuilder builder);

    public abstract int setIndexFragment();

    @ColorInt
    public abstract int setClickColor();

    @ColorInt
    public abstract int setClickColorBg();

    @Override
    public Object setLayout() {
        return R.layout.fragment_top;
    }

    public ArrayList<BottomItemFragment> getItemFragments() {
        return ITEM_FRAGMENTS;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndexFragment = setIndexFragment();
        mCurrentFragment = mIndexFragment;
        if (setClickColor() != 0) {
            mClickedColor = setClickColor();
        }
        if (setClickColorBg() != 0) {
            mClickedColorBg = setClickColorBg();
        }
        final BottomItemBuilder builder = BottomItemBuilder.builder();
        final LinkedHashMap<String, BottomItemFragment> items = setItems(builder);
        // Titles are the keys, so two tabs with the same title merge into one entry that keeps the
        // first position and the later page.
        ITEMS.putAll(items);
        for (Map.Entry<String, BottomItemFragment> item : ITEMS.entrySet()) {
            final String key = item.getKey();
            final BottomItemFragment value = item.getValue();
            TAB_BEANS.add(key);
            ITEM_FRAGMENTS.add(value);
        }
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        mBottomBar = (LinearLayoutCompat) $(R.id.bottom_bar);
        final int size = ITEMS.size();
        for (int i = 0; i < size; i++) {
            LayoutInflater.from(getContext()).inflate(R.layout.top_item_text_layout, mBottomBar);
            final LinearLayout item = (LinearLayout) mBottomBar.getChildAt(i);
            final AppCompatTextView itemTitle = item.findViewById(R.id.tv_bottom_item);
            final String bean = TAB_BEANS.get(i);
            item.setTag(i);
            item.setOnClickListener(this);
            itemTitle.setText(bean);
            // Only the text color marks the starting tab here; its background gets mClickedColorBg
            // only once changeColor runs on a click.
            if (i == mIndexFragment) {
                itemTitle.setTextColor(mClickedColor);
            }
        }
        final ISupportFragment[] delegateArray = ITEM_FRAGMENTS.toArray(new ISupportFragment[size]);
        getSupportDelegate().loadMultipleRootFragment(R.id.bottom_bar_delegate_container,
                mIndexFragment,
                delegateArray);
    }

    /**
     * Puts every tab back to the theme background with white text; each tab's title must be its
     * first child.
     */
    private void resetColor() {
        final int count = mBottomBar.getChildCount();
        for (int i = 0; i < count; i++) {
            final LinearLayout item = (LinearLayout) mBottomBar.getChildAt(i);
            item.setBackgroundColor(getResources().getColor(R.color.theme));
            final AppCompatTextView itemTitle = (AppCompatTextView) item.getChildAt(0);
            itemTitle.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void changeColor(int tabIndex) {
        resetColor();
        final LinearLayout item = (LinearLayout) mBottomBar.getChildAt(tabIndex);
        item.setBackgroundColor(mClickedColorBg);
        final AppCompatTextView itemTitle = (AppCompatTextView) item.getChildAt(0);
        itemTitle.setTextColor(mClickedColor);
    }

    @Override
    public void onClick(View v) {
        final int tag = (int) v.getTag();
        // Tapping the tab already shown does nothing. Otherwise, going for example from tab 0 to
        // tab 2, tab 2 is highlighted, page 2 is shown, page 0 is hidden, and 2 becomes current.
        if (tag != mCurrentFragment) {
            changeColor(tag);
            getSupportDelegate().showHideFragment(
                    ITEM_FRAGMENTS.get(tag),
                    ITEM_FRAGMENTS.get(mCurrentFragment)
            );
            mCurrentFragment = tag;
        }
    }

    /**
     * Only changes the index that onClick compares against and hides next; it repaints no tab and
     * shows or hides no page, so the next click hides whichever page sits at this index.
     */
    public void setCurrentFragment(int currentFragment) {
        mCurrentFragment = currentFragment;
    }

    public int getmCurrentFragment() {
        return mCurrentFragment;
    }
}
