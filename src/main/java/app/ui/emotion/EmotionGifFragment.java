/*
 * Loads an emoticon list from the server for the EmpNo in preferences and shows it as a single
 * four-column grid page. onCreateView binds the pager, starts loadGifs and registers with
 * EventBus, so a posted "refreshGif" string reloads the list. loadGifs resets gifItems to one
 * placeholder and posts the request. Only the response of the latest load reaches
 * parseGifResponse, which decrypts it, parses it, appends the items and calls initPager. initPager
 * sizes the cells from screen width and sets a new adapter holding at most one grid.
 */
package app.ui.emotion;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.bean.EmotionGifBean;
import com.zentaria.dallas_core.bean.EmotionGifItemBean;

import app.chat.emoji.GifItemClickListener;
import app.chat.paging.ViewPagerAdapter;
import app.common2.AppUtils;
import app.common2.DensityUtils;
import app.config.EmotionFragment;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import emoji.adapter.GifEmotionAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class EmotionGifFragment extends EmotionFragment {

    /**
     * 分页View，有几页添加几个，没有就不添加
     */
    public ViewPager viewPager;
    /**
     * 适配器
     */
    public ViewPagerAdapter pagerAdapter;

    /**
     * The list shared by loads and grids. Index 0 is always the placeholder added by loadGifs, and
     * server items follow it. The same instance is handed to GifEmotionAdapter, so clearing it
     * also empties the list the current grid reads from.
     */
    public List<EmotionGifItemBean> gifItems = new ArrayList<>();

    /**
     * Counts loadGifs calls. Each request captures the value it was given, and a response is used
     * only if that value is still the latest.
     */
    private int loadGeneration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emotion_pic_text_layout, container, false);
        DebugLog.logDebugDefault("EmotionGifFragment---onCreateView");
        viewPager = (ViewPager) view.findViewById(R.id.emotionViewPager);
        // The list is fetched on every view creation, not once per fragment, so a recreated view
        // gets fresh data.
        loadGifs();

        // EventBus throws if the same subscriber is registered twice. onCreateView can run again
        // for the same fragment instance, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logErrorTagged(this.getClass().getName(), "onDestroy");
        // Unregisters in onDestroy rather than onDestroyView, so the subscription lasts across
        // view recreation.
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessageEvent(String msg) {
        // Every String posted to EventBus arrives here on the main thread. Only the exact text
        // "refreshGif" triggers a reload; any other string is ignored.
        if (TextUtils.equals(msg, "refreshGif")) {
            loadGifs();
        }
    }

    /**
     * 创建GridView
     */
    public final GridView createGridView(List<EmotionGifItemBean> gifItems, int pagerWidth, int smallSpaceDp, int itemWidth, int viewHeight) {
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
        gridView.setAdapter(new GifEmotionAdapter(getContext(), gifItems, itemWidth, emotionType, false));
        // 设置GridView点击事件
        gridView.setOnItemClickListener(new GifItemClickListener(getContext(), inputView, emotionType, false, keyboardListener));

        return gridView;
    }

    public final void loadGifs() {
        gifItems.clear();
        // Example: two refreshes in a row give generations 1 and 2. A late reply to request 1
        // fails the check at the response handler and is dropped.
        final int generation = ++loadGeneration;

        // This item, with id "0" and an empty name and URL, is added before the request. The grid
        // therefore has at least one cell even if the request fails.
        EmotionGifItemBean databean = new EmotionGifItemBean();
        databean.setId("0");
        databean.setImgName("");
        databean.setImgUrls("");
        gifItems.add(databean);

        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("Func", "聊天业务-Emoticons-GetCustomEmoticonsList");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("YOUR_API_ID");
        builder.setResponseHandler(data -> {
            // Compares against the field at response time, so replies to superseded loads are
            // discarded.
            if (generation == loadGeneration) {
                parseGifResponse(data);
            }
        });
        builder.setCallback((status, msg) -> {
        });
        builder.setResultHandler(() -> {
        });
        builder.build().post();
    }

    private void parseGifResponse(String data) {
        try {
            // The response body is decrypted first, and the JSON is parsed from the decrypted
            // text.
            String desDate = AesCipher.decryptResponse(data);
            DebugLog.logDebugDefault("EmotionGifFragment---" + desDate);
            EmotionGifBean item = JSON.parseObject(desDate, EmotionGifBean.class);
            // Items are appended only when isOK is "1" and the list is non-empty. Otherwise the
            // grid keeps just the placeholder.
            if (TextUtils.equals(item.getIsOK(), "1")) {
                if (item.getList() != null && item.getList().size() > 0) {
                    gifItems.addAll(item.getList());
                }
            }
            // Runs even when isOK is not "1", so the pager is rebuilt with whatever gifItems
            // holds.
            initPager();
        } catch (Exception e) {
            // Any decrypt, parse or null failure is only logged, and initPager is skipped, so the
            // previous pager stays in place.
            DebugLog.logErrorDefault(e.getMessage());
        }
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
        // 12 dp converted to pixels. The example values below assume this gives 36 px.
        int smallSpace = DensityUtils.dpToPx(getContext(), smallSpaceDp);
        // 每一个表情占的宽度
        int itemWidth = pagerWidth - smallSpace * 5;
        // Four columns share the width left after side padding and three column gaps. Example: (1080 - 180) / 4 = 225.
        itemWidth = itemWidth / 4;
        // Three rows, plus top and bottom padding and two doubled row gaps. Example: 225 × 3 + 36
        // × 6 = 891.
        int viewHeight = itemWidth * 3 + smallSpace * 6;

        //创建View的集合，用作适配器的参数
        List<View> viewList = new ArrayList<>();

        /**
         * 第一页
         */
        // 创建第一页的GridView
        if (gifItems.size() > 0) {
            // After loadGifs the list holds at least the placeholder, so this page is normally
            // created.
            GridView gridView = createGridView(gifItems, pagerWidth, smallSpace, itemWidth, viewHeight);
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
