/*
 * Builds a bottom tab bar in which each tab pairs an icon and a title with a child page, and
 * switches pages when a tab is tapped. Subclasses supply the starting index, the highlight color
 * and an ordered tab-to-page map. onCreate copies that map into two index-aligned lists.
 * onBindView then inflates one tab view per entry and loads every page at once, showing only the
 * starting one. Each tab view carries its index as a tag, so onClick, changeColor and
 * setNoticeCount all address tabs and pages by the same position. onCreate must run before
 * onBindView, and the bar stays null until onBindView.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.fragments.DallasFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import me.yokeyword.fragmentation.ISupportFragment;

public abstract class BaseBottomFragment extends DallasFragment implements View.OnClickListener {
    /**
     * TAB_BEANS and ITEM_FRAGMENTS hold the keys and values of ITEMS in the map's insertion order,
     * so index i in one list matches index i in the other.
     */
    private final ArrayList<BottomTabBean> TAB_BEANS = new ArrayList<>();
    private final ArrayList<DallasFragment> ITEM_FRAGMENTS = new ArrayList<>();
    private final LinkedHashMap<BottomTabBean, DallasFragment> ITEMS = new LinkedHashMap<>();
    /**
     * mCurrentFragment is the index of the page now shown; mIndexFragment is the starting index
     * and is not changed after onCreate.
     */
    private int mCurrentFragment = 0;
    private int mIndexFragment = 0;
    private int mClickedColor = Color.RED;
    protected boolean needBigIcon = false;
    private LinearLayoutCompat mBottomBar = null;
    private View line;

    public LinearLayoutCompat getBottomBar() {
        return mBottomBar;
    }

    public abstract LinkedHashMap<BottomTabBean, DallasFragment> setItems(BottomItemBuilder builder);

    public abstract int setIndexFragment();

    @ColorInt
    public abstract int setClickColor();

    @Override
    public Object setLayout() {
        return R.layout.fragment_bottom;
    }

    public ArrayList<DallasFragment> getItemFragments() {
        return ITEM_FRAGMENTS;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndexFragment = setIndexFragment();
        mCurrentFragment = mIndexFragment;
        // A return of 0 keeps the default Color.RED, so fully transparent black cannot be chosen
        // as the highlight.
        if (setClickColor() != 0) {
            mClickedColor = setClickColor();
        }
        final BottomItemBuilder builder = BottomItemBuilder.builder();
        final LinkedHashMap<BottomTabBean, DallasFragment> items = setItems(builder);
        // Because ITEMS is a LinkedHashMap, adding a key equal to an earlier one replaces that
        // key's page but keeps its first position and adds no tab.
        ITEMS.putAll(items);
        for (Map.Entry<BottomTabBean, DallasFragment> item : ITEMS.entrySet()) {
            final BottomTabBean key = item.getKey();
            final DallasFragment value = item.getValue();
            TAB_BEANS.add(key);
            ITEM_FRAGMENTS.add(value);
        }
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        mBottomBar = (LinearLayoutCompat) $(R.id.bottom_bar);
        line = $(R.id.line);
        final int size = ITEMS.size();

        for (int i = 0; i < size; i++) {
            // Inflating with the bar as root attaches the new tab as its last child, so it is
            // child i only while the bar starts out empty.
            LayoutInflater.from(getContext()).inflate(R.layout.bottom_item_icon_text_layout, mBottomBar);
            final RelativeLayout item = (RelativeLayout) mBottomBar.getChildAt(i);
            final ImageView itemIcon = item.findViewById(R.id.img_bottom_item);
            final AppCompatTextView itemTitle = item.findViewById(R.id.tv_bottom_item);
            final BottomTabBean bean = TAB_BEANS.get(i);
            item.setTag(i);
            item.setOnClickListener(this);
            Glide.with(getContext()).load(bean.getIcon()).into(itemIcon);
            itemTitle.setText(bean.getMenuName());
            if (i == mIndexFragment) {
                Glide.with(getContext()).load(bean.getCheckIcon()).into(itemIcon);
                itemTitle.setTextColor(mClickedColor);
            }
        }
        final ISupportFragment[] delegateArray = ITEM_FRAGMENTS.toArray(new ISupportFragment[size]);
        // Every page is added to the container now and only the one at mIndexFragment is shown;
        // later tab switches just show and hide these same pages.
        getSupportDelegate().loadMultipleRootFragment(R.id.bottom_bar_delegate_container,
                mIndexFragment,
                delegateArray);
    }

    /**
     * Tab children are read by position here and in setNoticeCount: icon at 0, notice badge at 1,
     * title at 2, so the item layout must keep that order.
     */
    private void resetColor() {
        final int count = mBottomBar.getChildCount();
        for (int i = 0; i < count; i++) {
            final RelativeLayout item = (RelativeLayout) mBottomBar.getChildAt(i);
            final ImageView itemIcon = (ImageView) item.getChildAt(0);
            Glide.with(getContext()).load(TAB_BEANS.get(i).getIcon()).into(itemIcon);
            AppCompatTextView itemTitle = (AppCompatTextView) item.getChildAt(2);
            itemTitle.setTextColor(getResources().getColor(R.color.theme_gray));
        }
    }

    /**
     * Repaints every tab as unselected, then gives the tab at tabIndex its checked icon and
     * mClickedColor.
     */
    private void changeColor(int tabIndex) {
        resetColor();
        final RelativeLayout item = (RelativeLayout) mBottomBar.getChildAt(tabIndex);
        final ImageView itemIcon = (ImageView) item.getChildAt(0);
        Glide.with(getContext()).load(TAB_BEANS.get(tabIndex).getCheckIcon()).into(itemIcon);
        AppCompatTextView itemTitle = (AppCompatTextView) item.getChildAt(2);
        itemTitle.setTextColor(mClickedColor);
    }

    @Override
    public void onClick(View v) {
        // Tags are set to the tab index in onBindView. mCurrentFragment starts at
        // mIndexFragment, so the first click hides the page on screen.
        final int tag = (int) v.getTag();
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
     * Hides the badge at position for an empty count, "0" or any text containing a minus sign;
     * otherwise it shows the badge capped at "99+", so "150" shows "99+" and "42" shows "42". Any
     * other non-numeric text makes Integer.parseInt throw.
     */
    public void setNoticeCount(int position, String count) {
        final TextView itemTitle = (AppCompatTextView) ((RelativeLayout) mBottomBar.getChildAt(position)).getChildAt(1);
        if (count.isEmpty() || count.equals("0") || count.contains("-")) {
            itemTitle.setVisibility(View.GONE);
            itemTitle.setText(count);
        } else {
            itemTitle.setVisibility(View.VISIBLE);
            if (Integer.parseInt(count) > 99)
                itemTitle.setText("99+");
            else
                itemTitle.setText(count);
        }
    }
}
