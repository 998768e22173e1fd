/*
 * Builds the classic emoji keyboard: a seven-column pager grid of classic keys, a "recently used"
 * grid, and delete and send buttons. onCreateView binds all views and listeners first, because
 * initPager writes to them. initPager fills the pager from EmotionManager.getClassicKeys plus 14
 * fillers. It reads the recent keys saved in AppPrefs as a comma-separated string and either hides
 * the recent section or binds it through bindGridView. onClick turns the buttons into a backspace
 * key event or a send through keyboardListener.
 */
package app.ui.emotion;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.ui.view.MyGridView;
import com.zentaria.dallas_core.ui.view.ViewPagerForScrollView;

import app.chat.emoji.EmojiItemClickListener;
import app.chat.emoji.EmotionManager;
import app.chat.emoji.RecentGridClickListener;
import app.chat.paging.ViewPagerAdapter;
import app.common2.AppUtils;
import app.common2.DensityUtils;
import app.config.EmotionFragment;
import app.prefs.AppPrefs;
import androidx.collection.SimpleArrayMap;
import emoji.adapter.EmotionAdapter;
import emoji.adapter.KeyboardEmotionAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmotionKeyboardFragment extends EmotionFragment implements View.OnClickListener {

    /**
     * 分页View，有几页添加几个，没有就不添加
     */
    public ViewPagerForScrollView viewPager;
    /**
     * The grid for recently used emoji comes from the layout, not created in code. It is
     * configured by bindGridView and hidden when nothing is saved.
     */
    public MyGridView gridView;

    public TextView tvOne;
    public TextView tvTwo;

    /**
     * 适配器
     */
    public ViewPagerAdapter pagerAdapter;
    /**
     * Routes to onClick as a delete.
     */
    public RelativeLayout deleteLayout;
    /**
     * Routes to onClick as a send.
     */
    public RelativeLayout sendLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emotion_layout, container, false);
        viewPager = (ViewPagerForScrollView) view.findViewById(R.id.emotionViewPager);
        gridView = (MyGridView) view.findViewById(R.id.mgv_emotion);
        tvOne = (TextView) view.findViewById(R.id.tv_one);
        tvTwo = (TextView) view.findViewById(R.id.tv_two);
        deleteLayout = (RelativeLayout) view.findViewById(R.id.rl_delete);
        sendLayout = (RelativeLayout) view.findViewById(R.id.rl_send);
        sendLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        // Called last, because it sets visibility on tvOne, tvTwo and gridView and sets the
        // adapter on viewPager.
        initPager();
        return view;
    }

    @Override
    public void onClick(View view) {
        if (R.id.rl_delete == view.getId()) { //删除
            // Sends only a key-down event for KEYCODE_DEL to inputView, the same event a backspace
            // key press delivers.
            inputView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else if (R.id.rl_send == view.getId()) { //完成
            // The text is read and handed to keyboardListener before the field is cleared.
            // Swapping these lines would send an empty string.
            keyboardListener.onTextSend(inputView.getText().toString());
            inputView.setText("");
        }
    }

    /**
     * 创建GridView
     */
    public final MyGridView createGridView(List<String> emotionList, int pagerWidth, int smallSpaceDp, int itemWidth, int viewHeight) {
        // A new seven-column grid with no padding or vertical spacing. It uses
        // KeyboardEmotionAdapter and RecentGridClickListener, with true as the last argument to
        // both.
        MyGridView gridView = new MyGridView(getContext());
        // 去掉点击时的背景
        gridView.setSelector(android.R.color.transparent);
        // 一行显示7个表情
        gridView.setNumColumns(7);
        // 设置边距
        gridView.setPadding(0, 0, 0, 0);
        // 水平间隔
        gridView.setHorizontalSpacing(smallSpaceDp);
        // 垂直间隔
        gridView.setVerticalSpacing(0);
        // 设置GridView的宽高
        gridView.setLayoutParams(new ViewGroup.LayoutParams(pagerWidth, viewHeight));
        // 设置GridView的Adapter
        gridView.setAdapter(new KeyboardEmotionAdapter(getContext(), emotionList, itemWidth, emotionType, true));
        // 设置GridView点击事件
        gridView.setOnItemClickListener(new RecentGridClickListener(getContext(), inputView, emotionType, true, keyboardListener));

        return gridView;
    }

    /**
     * 配置已有的GridView
     */
    public final MyGridView bindGridView(MyGridView gridView, List<String> emotionList, int pagerWidth, int smallSpaceDp, int itemWidth, int viewHeight) {
        // 去掉点击时的背景
        gridView.setSelector(android.R.color.transparent);
        // 一行显示7个表情
        gridView.setNumColumns(7);
        // 设置边距
        gridView.setPadding(0, 0, 0, 0);
        // 水平间隔
        gridView.setHorizontalSpacing(smallSpaceDp);
        // 垂直间隔
        gridView.setVerticalSpacing(0);
        // 设置GridView的宽高
        gridView.setLayoutParams(new LinearLayout.LayoutParams(pagerWidth, viewHeight));
        // 设置GridView的Adapter
        gridView.setAdapter(new EmotionAdapter(getContext(), emotionList, itemWidth, emotionType, true));
        // 设置GridView点击事件
        gridView.setOnItemClickListener(new EmojiItemClickListener(getContext(), inputView, emotionType, true, keyboardListener));

        // Returns the same grid it was given, configured with EmotionAdapter and
        // EmojiItemClickListener instead of the pager grid's adapter and listener.
        return gridView;
    }

    /**
     * 初始化分页视图
     */
    public final void initPager() {
        // 获取屏幕的宽和高
        List<Integer> emotionPanelWH = AppUtils.getScreenSizes();
        // emotion_panel 页面的宽
        int pagerWidth;

        pagerWidth = emotionPanelWH.get(0);

        // emotion_panel 页面的平均边距(单位dp)
        int smallSpaceDp = 12;
        int smallSpace = DensityUtils.dpToPx(getContext(), smallSpaceDp);
        // 每一个表情占的宽度
        int itemWidth;

        // Subtracts eight margin widths, then divides among seven columns. Example: pagerWidth
        // 1080 and smallSpace 36 give (1080 - 288) / 7 = 113, truncated.
        itemWidth = pagerWidth - smallSpace * 8;
        itemWidth = itemWidth / 7;
        // Three cell rows plus six margins. Example: 113 × 3 + 36 × 6 = 555.
        int viewHeight = itemWidth * 3 + smallSpace * 6;

        //创建View的集合，用作适配器的参数
        List<View> viewList = new ArrayList<>();

        /**
         * 第一页
         */
        // 创建第一页的GridView
        SimpleArrayMap list = EmotionManager.getImageMap(emotionType);

        // The image map's size sets how many classic keys are used. getClassicKeys must have at
        // least that many entries, or get(i) throws.
        List<String> keyList = EmotionManager.getClassicKeys();

        List<String> classics = new ArrayList<>();
        List<String> resents = new ArrayList<>(); //最近使用的表情

        for (int i = 0; i < list.size(); i++) {
            classics.add(keyList.get(i));
        }

        // 末尾补14个空白占位
        for (int i = 0; i < 14; i++) {
            // The fillers make this list at least 14 long, so the check below always adds the
            // pager page.
            classics.add("kongbai");
        }

        if (classics.size() > 0) {
            MyGridView gridView = createGridView(classics, pagerWidth, smallSpace, itemWidth, viewHeight);
            // 添加到View的集合中
            viewList.add(gridView);
        }
        // The recent keys are stored as one comma-separated string. An empty string means nothing
        // has been used yet.
        String resen = AppPrefs.getEmotionUse(getContext());
        if ("".equals(resen)) {
            // Both labels and the recent grid are hidden together, so the section disappears as a
            // unit.
            tvOne.setVisibility(View.GONE);
            tvTwo.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        } else {
            tvOne.setVisibility(View.VISIBLE);
            tvTwo.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            resen.substring(0, resen.length() - 1);
            // Java's split drops trailing empty strings. Example: "a,b," gives ["a", "b"], so a
            // trailing comma adds no empty key.
            String[] arrs = resen.split(",");
            for (int i = 0; i < arrs.length; i++) {
                resents.add(arrs[i]);
            }
            // The recent grid uses the same pager width, cell width and height as the classic
            // page.
            bindGridView(gridView, resents, pagerWidth, smallSpace, itemWidth, viewHeight);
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
