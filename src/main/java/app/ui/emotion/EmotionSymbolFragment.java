/*
 * Shows the current emotion type as one four-column grid page of keys from
 * EmotionManager.getMaomiKeys. onCreateView binds the pager and calls initPager. initPager sizes
 * each cell from screen width and copies as many keys as getImageMap(emotionType) has entries.
 * createGridView attaches a MaomiEmotionAdapter and a RecentEmotionClickListener, both built from
 * the base class's inputView, emotionType and keyboardListener.
 */
package app.ui.emotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.zentaria.dallas_core.R;

import app.chat.emoji.EmotionManager;
import app.chat.emoji.RecentEmotionClickListener;
import app.chat.paging.ViewPagerAdapter;
import app.common2.AppUtils;
import app.common2.DensityUtils;
import app.config.EmotionFragment;
import androidx.collection.SimpleArrayMap;
import emoji.adapter.MaomiEmotionAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmotionSymbolFragment extends EmotionFragment {

    /**
     * 分页View，有几页添加几个，没有就不添加
     */
    public ViewPager viewPager;
    /**
     * 适配器
     */
    public ViewPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emotion_pic_text_layout, container, false);
        // Bound first because initPager sets the adapter on this pager.
        viewPager = (ViewPager) view.findViewById(R.id.emotionViewPager);

        initPager();
        return view;
    }

    /**
     * 创建GridView
     */
    public final GridView createGridView(List<String> emotionList, int pagerWidth, int smallSpaceDp, int itemWidth, int viewHeight) {
        // Padding and gaps come from the pixel margin passed by initPager. The row gap is doubled,
        // which is why viewHeight adds six margins.
        GridView gridView = new GridView(getContext());
        // 去掉点击时的背景
        gridView.setSelector(android.R.color.transparent);
        // 一行显示4个表情
        gridView.setNumColumns(4);
        // 设置边距
        gridView.setPadding(smallSpaceDp, smallSpaceDp, smallSpaceDp, smallSpaceDp);
        // 水平间隔
        gridView.setHorizontalSpacing(smallSpaceDp);
        // 垂直间隔
        gridView.setVerticalSpacing(smallSpaceDp * 2);
        // 设置GridView的宽高
        gridView.setLayoutParams(new ViewGroup.LayoutParams(pagerWidth, viewHeight));
        // 设置GridView的Adapter
        gridView.setAdapter(new MaomiEmotionAdapter(getContext(), emotionList, itemWidth, emotionType, false));
        // 设置GridView点击事件
        gridView.setOnItemClickListener(new RecentEmotionClickListener(getContext(), inputView, emotionType, false, keyboardListener));

        return gridView;
    }

    /**
     * 初始化分页视图
     */
    public final void initPager() {
        // 获取屏幕的宽和高
        List<Integer> emotionPanelWH = AppUtils.getScreenSizes();
        // emotion_panel 页面的宽
        int pagerWidth = emotionPanelWH.get(0);

        // emotion_panel 页面的平均边距(单位dp)
        int smallSpaceDp = 12;
        // The 12 dp margin in pixels. The examples assume 36 px.
        int smallSpace = DensityUtils.dpToPx(getContext(), smallSpaceDp);
        // 每一个表情占的宽度
        int itemWidth = pagerWidth - smallSpace * 5;
        // Four columns share the width left after side padding and three column gaps (5 × smallSpace).
        // Example: pagerWidth 1080 and smallSpace 36 give (1080 - 180) / 4 = 225, truncated by integer division.
        itemWidth = itemWidth / 4;
        // Three rows, plus top and bottom padding (2 × smallSpace) and two row gaps of 2 ×
        // smallSpace each. Example: 225 × 3 + 36 × 6 = 891.
        int viewHeight = itemWidth * 3 + smallSpace * 6;

        //创建View的集合，用作适配器的参数
        List<View> viewList = new ArrayList<>();

        /**
         * 第一页
         */
        // 创建第一页的GridView
        SimpleArrayMap list = EmotionManager.getImageMap(emotionType);

        // Gives the key order, while the image map's size gives the count.
        List<String> keyList = EmotionManager.getMaomiKeys();

        List<String> symbols = new ArrayList<>();

        // getMaomiKeys needs at least list.size() entries, or get(i) throws
        // IndexOutOfBoundsException. Keys after that are skipped.
        for (int i = 0; i < list.size(); i++) {
            symbols.add(keyList.get(i));
        }

        // No keys means no grid, and the pager is given an empty page list.
        if (symbols.size() > 0) {
            GridView gridView = createGridView(symbols, pagerWidth, smallSpace, itemWidth, viewHeight);
            // 添加到View的集合中
            viewList.add(gridView);
        }

        // 创建Adapter
        pagerAdapter = new ViewPagerAdapter(viewList);
        // 加载数据
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
