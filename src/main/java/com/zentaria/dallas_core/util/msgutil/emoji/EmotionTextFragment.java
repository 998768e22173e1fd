/*
 * Builds the text emoji panel, a twin of the picture panel that reads its names from
 * getTextEmotionNames. onCreateView inflates the shared layout and hands off to setupViewPager.
 * setupViewPager derives column width and grid height from the screen width and a 12dp gap. It
 * copies one text name for each entry in the inherited emotionType's map into one four-column
 * GridView, and sets that grid as the only page of the ViewPager. Item clicks go to
 * EmotionItemClickListener with inputView, emotionType and keyboardListener.
 */
package com.zentaria.dallas_core.util.msgutil.emoji;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zentaria.dallas_core.R;
import app.config.EmotionFragment;
import com.zentaria.dallas_core.ui.view.keyboard.adapter.EmotionGridAdapter;
import com.zentaria.dallas_core.ui.view.keyboard.emotion.EmotionDataProvider;
import com.zentaria.dallas_core.ui.view.keyboard.emotion.EmotionItemClickListener;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.EmotionViewPagerAdapter;
import com.zentaria.dallas_core.util.DensityUtils;
import com.zentaria.dallas_core.util.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class EmotionTextFragment extends EmotionFragment{
    ViewPager viewPager; // 表情
    EmotionViewPagerAdapter adapter = null;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public EmotionTextFragment() {
    }

    /**
     * The layout must contain emotionViewPager, since setupViewPager calls viewPager.setAdapter
     * with no null check.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emotion_pic_text_layout, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.emotionViewPager);
        setupViewPager();
        return view;
    }

    /**
     * 设置表情的导航页配置
     */
    private void setupViewPager() {
        int width = LanguageUtil.getScreenSize().get(0); // 屏幕的宽度
        int p10 = DensityUtils.dp2px(getActivity(), 12.0f); // 12dp 对应的像素
        int verticalSpacing = 2 * p10;
        int horizontalSpacing = p10;
        // The width left after one 12dp gap is split into four columns. On a 720 px screen with a
        // 24 px gap, (720 - 24) / 4 = 174 px. The grid height is then 48 * 3 + 174 * 3 = 666 px,
        // for three rows and their gaps.
        int columnWidth = (width - horizontalSpacing) / 4;// 每一个item的宽度
        // EmoticonsGridView高度
        int gridViewHeight = verticalSpacing * 3 + columnWidth * 3;
        List<View> pageViews = new ArrayList<>();
        ArrayMap<String, Integer> emotionsMap = EmotionDataProvider.getEmotionMap(emotionType);
        List<String> emotionNames = EmotionDataProvider.getTextEmotionNames();
        List<String> emotionsPage = new ArrayList<>();
        // Text names are taken by index from zero up to the map size. The list returned by
        // getTextEmotionNames must hold at least that many names, or get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < emotionsMap.size(); i++) {
            emotionsPage.add(emotionNames.get(i));
        }
        // 所有表情放在同一页
        if (emotionsPage.size() > 0) {
            // Everything goes on one grid page. An empty map leaves the pager with an adapter that
            // has no pages.
            GridView gridView =
                    createEmotionGrid(emotionsPage,
                            width,
                            horizontalSpacing,
                            columnWidth,
                            gridViewHeight);
            pageViews.add(gridView);
        }
        // 将多个View添加到ViewPager
        adapter = new EmotionViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int oldPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                oldPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 创建显示表情的GridView
     */
    private GridView createEmotionGrid(List<String> emotions,
                                       int gvWidth,
                                       int horizontalSpacing,
                                       int itemWidth,
                                       int gvHeight) {
        // 创建GridView
        final GridView gridView = new GridView(getActivity());
        // 透明的点击选择器
        gridView.setSelector(android.R.color.transparent);
        // 每行4列
        gridView.setNumColumns(4);
        gridView.setPadding(horizontalSpacing, horizontalSpacing,
                horizontalSpacing, horizontalSpacing);
        // The column gap matches the padding, while rows are spaced by twice the gap. This agrees
        // with the verticalSpacing used to compute gvHeight.
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(2 * horizontalSpacing);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(gvWidth, gvHeight));
        // itemWidth is the per-column width computed in setupViewPager. It is passed on so the
        // adapter can size each cell.
        EmotionGridAdapter adapter =
                new EmotionGridAdapter(getActivity(),
                        emotions,
                        itemWidth, emotionType, false);
        gridView.setAdapter(adapter);
        // The click listener gets the same emotionType and false flag as the grid adapter, plus
        // the inherited inputView and keyboardListener.
        gridView.setOnItemClickListener(new EmotionItemClickListener(getActivity(), inputView, emotionType, false, keyboardListener));
        return gridView;
    }
}
