/*
 * Emoji input panel that inflates a layout holding a horizontal tab list and a pager, and fills
 * both from EmotionManager.getEmotionTypes(), so tab N and page N stand for the same type. A tab
 * click moves the highlight and jumps the pager to that page without animation. Pages are
 * fragments built lazily, one per type, and they receive editText and emotionListener at the
 * moment they are built, so setEditText and setEmotionListener only reach fragments created after
 * the call. The context given to any constructor must be a ProxyActivity, whose support
 * FragmentManager hosts the pages.
 */
package com.zentaria.dallas_core.ui.view.keyboard.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.config.EmotionFragment;
import app.chat.emoji.EmotionManager;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.log.DebugLog;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.activites.ProxyActivity;
import com.zentaria.dallas_core.ui.view.NoHorizontalScrollViewPager;
import com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyBoardEmotionView extends LinearLayout implements MsgRecyclerView.OnItemClickListener {
    //============================================================================================================
    //private variable
    //============================================================================================================
    public EditText editText;
    public MsgRecyclerView tabView;
    public NoHorizontalScrollViewPager viewPager;
    public EmotionTabAdapter tabAdapter;
    public ChatKeyboard.KeyboardOperateListener emotionListener;
    /**
     * When true, bindItem hides the icon of every tab except position 0; clicks and paging still
     * work for the other tabs.
     */
    public boolean limitToFirstTab = false;


    //============================================================================================================
    //constructor
    //============================================================================================================

    public KeyBoardEmotionView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Runs from each constructor. The cast on the context throws ClassCastException for any
     * context that is not a ProxyActivity.
     */
    public final void initView(Context context) {
        setOrientation(VERTICAL);

        // Passing this as root attaches the inflated children to this view, so the findViewById
        // calls below can find them.
        inflate(context, R.layout.chat_keyboard_emotion_layout, this);

        viewPager = findViewById(R.id.noHoriScrollViewPager);
        tabView = findViewById(R.id.emotionTabView);
        tabView.setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        tabView.setOnItemClickListener(this);
        // The tab adapter and the pager adapter both take the list from getEmotionTypes(), and
        // onItemClick relies on that to use a tab position as a page index.
        tabAdapter = new EmotionTabAdapter(EmotionManager.getEmotionTypes());
        tabView.setAdapter(tabAdapter);

        FragmentManager fragmentManager = ((ProxyActivity) context).getSupportFragmentManager();
        viewPager.setAdapter(new EmotionPagerAdapter(fragmentManager, EmotionManager.getEmotionTypes()));
    }

    public KeyBoardEmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KeyBoardEmotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    //============================================================================================================
    //public method
    //============================================================================================================

    /**
     * 设置输入框
     *
     * @param editText
     */
    public void setEditText(EditText editText) {
        // Read only in EmotionPagerAdapter.getItem when a fragment is first built; fragments
        // already cached keep the earlier value.
        this.editText = editText;
    }

    /**
     * 设置表情监听器
     *
     * @param listener
     */
    /** Hides this panel. */
    public void hide() {
        // GONE also frees the panel's space in the parent layout, unlike INVISIBLE.
        setVisibility(GONE);
    }

    /**
     * Like setEditText, this reaches only fragments that getItem builds after the call.
     */
    public void setEmotionListener(ChatKeyboard.KeyboardOperateListener listener) {
        this.emotionListener = listener;
    }

    /**
     * 限制表情选择表区域只显示第一个表情类型
     */
    public void enableLimitToFirstTab() {
        // The flag is set before tabAdapter.notifyDataSetChanged() so that any tab bound from then on already sees
        // it.
        this.limitToFirstTab = true;
        // Rebinding every tab lets bindItem apply the icon rule to the tabs already on screen.
        tabAdapter.notifyDataSetChanged();
    }

    //==============================================================================================================
    //implement interface
    //==============================================================================================================

    @Override
    public void onItemClick(HeaderFooterAdapter adapter, int position, View v) {
        // setSelectedIndex moves the old selection into previousIndex, so the old and the new
        // positions are both passed to notifyItemChanged. Example: with tab 0 selected, clicking tab 2 gives
        // previousIndex 0 and selectedIndex 2. Clicking the selected tab again makes the two
        // equal.
        tabAdapter.setSelectedIndex(position);
        tabAdapter.notifyItemChanged(tabAdapter.getPreviousIndex());
        tabAdapter.notifyItemChanged(position);
        // Passing false switches the page at once without the smooth scroll; the tab position is
        // used unchanged as the page index.
        viewPager.setCurrentItem(position, false);
    }

    //===================================================================================================================
    //inner class
    //===================================================================================================================
    public class EmotionPagerAdapter extends FragmentStatePagerAdapter {
        public List<EmotionType> emotionTypes;
        /**
         * One fragment per EmotionType for the life of this adapter. Later calls to getItem for the same
         * type return that same instance.
         */
        public Map<EmotionType, EmotionFragment> fragmentCache;

        public EmotionPagerAdapter(FragmentManager fragmentManager, List<EmotionType> emotionTypes) {
            super(fragmentManager);
            this.emotionTypes = emotionTypes;
            this.fragmentCache = new HashMap<>();
        }

        @Override
        public int getCount() {
            return emotionTypes.size();
        }

        @Override
        public Fragment getItem(int position) {
            // get throws IndexOutOfBoundsException for a position outside the list.
            EmotionType emotionType = emotionTypes.get(position);
            // FragmentStatePagerAdapter calls getItem again for a page whose fragment it
            // destroyed; the cache makes that call return the earlier instance with its settings.
            if (!fragmentCache.containsKey(emotionType)) {
                try {
                    // newInstance needs an accessible no-argument constructor; it and the cast
                    // throw if the type's class cannot be built or is not an EmotionFragment, and
                    // the catch below handles that.
                    EmotionFragment emotionFragment = (EmotionFragment) emotionType.getFragmentClass().newInstance();
                    emotionFragment.setInputView(editText);
                    emotionFragment.setEmotionType(emotionType);
                    emotionFragment.setKeyboardListener(emotionListener);
                    fragmentCache.put(emotionType, emotionFragment);
                } catch (Exception e) {
                    // Nothing is cached on failure, so the return below gives null and the next
                    // getItem for this type tries again.
                    DebugLog.logError(EmotionPagerAdapter.class, "create Fragment failure");
                }
            }
            return fragmentCache.get(emotionType);
        }
    }

    public class EmotionTabViewHolder extends FixedViewHolder {
        public View rootView;
        public ImageView iconView;

        public EmotionTabViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused on every bind.
            rootView = itemView.findViewById(R.id.emotionTabItemRoot);
            iconView = itemView.findViewById(R.id.emotionTabItemIcon);
        }
    }

    public class EmotionTabAdapter extends HeaderFooterAdapter<EmotionType> {
        /**
         * Holds -1 until the first click; from then on setSelectedIndex copies the old selection
         * here, so it is a real tab position.
         */
        public int previousIndex = -1;
        /**
         * Starts at 0 so the first tab is highlighted, matching the pager's first page.
         */
        public int selectedIndex = 0;

        public EmotionTabAdapter(List<EmotionType> emotionTypes) {
            super(emotionTypes);
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the item the parent's layout
            // params while leaving it to RecyclerView to add the view.
            View itemView = LayoutInflater.from(KeyBoardEmotionView.this.getContext()).inflate(R.layout.chat_keyboard_emotion_tab_item_layout,
                    parent,
                    false);
            return new EmotionTabViewHolder(itemView);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, EmotionType item, EmotionType previousItem) {
            EmotionTabViewHolder tabViewHolder = (EmotionTabViewHolder) holder;

            // Icon visibility is set on every bind, in both directions, because holders are
            // recycled between positions.
            if (limitToFirstTab && position != 0) {
                tabViewHolder.iconView.setVisibility(GONE);
            } else {
                tabViewHolder.iconView.setVisibility(VISIBLE);
            }

            tabViewHolder.iconView.setImageResource(item.getEmotionTypeIcon());

            // Only the tab at selectedIndex gets the checked colour; every other bind resets to
            // unchecked, again because holders are reused.
            if (position == selectedIndex) {
                tabViewHolder.rootView.setBackgroundColor(KeyBoardEmotionView.this.getResources().getColor(R.color.chat_keyboard_emotion_tab_item_checked_color));
            } else {
                tabViewHolder.rootView.setBackgroundColor(KeyBoardEmotionView.this.getResources().getColor(R.color.chat_keyboard_emotion_tab_item_unchecked_color));
            }
        }

        public int getPreviousIndex() {
            return previousIndex;
        }

        public void setSelectedIndex(int index) {
            // Order matters: the old selection must be saved before it is overwritten, or
            // onItemClick could not refresh the tab that loses its highlight.
            previousIndex = selectedIndex;
            selectedIndex = index;
        }


    }
}
