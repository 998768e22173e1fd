/*
 * Fills a grid with emotion icons inflated from a layout, each cell itemSize wide with a
 * three-quarter-size icon inside it and the drawable chosen by EmotionManager from the type and
 * name. When padded is set, the last seven positions get a blank placeholder instead. Recycled
 * cells reuse a holder stored in the inflated view's tag.
 */
package emoji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.chat.emoji.EmotionManager;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import java.util.List;

public class MaomiEmotionAdapter extends BaseAdapter {

    public Context context;
    public List<String> emotions;
    public int itemSize;
    public EmotionType emotionType;
    public boolean padded;

    public MaomiEmotionAdapter(Context context, List<String> emotions, int itemSize, EmotionType emotionType, boolean padded) {
        this.context = context;
        this.emotions = emotions;
        this.itemSize = itemSize;
        this.emotionType = emotionType;
        this.padded = padded;
    }

    @Override
    public int getCount() {
        return emotions.size();
    }

    @Override
    public String getItem(int i) {
        return emotions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MaomiViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_emotion_with_maomi_adapter, null);
            ImageView iconView = view.findViewById(R.id.iv);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            // With itemSize 100 the icon is 75 px square. Integer division means itemSize 10 gives
            // 10 - 2 = 8 px.
            iconView.setLayoutParams(new LinearLayout.LayoutParams(itemSize - itemSize / 4, itemSize - itemSize / 4));
            holder = new MaomiViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MaomiViewHolder) view.getTag();
        }
        if (padded) {
            // With 20 emotions, indices 13 to 19 are blank. With seven or fewer, every cell is
            // blank.
            if (i >= getCount() - 7) {
                holder.icon.setImageResource(R.drawable.vector_keyboard_emotion_null);
            } else {
                String emotion = emotions.get(i);
                holder.icon.setImageResource(EmotionManager.getDrawableId(emotionType, emotion));
            }
        } else {
            String emotion = emotions.get(i);
            holder.icon.setImageResource(EmotionManager.getDrawableId(emotionType, emotion));
        }

        // The inflated root is returned rather than the icon, because the root carries the holder
        // tag read back on reuse.
        return view;
    }

    public class MaomiViewHolder {
        public ImageView icon;

        public MaomiViewHolder(View view) {
            icon = view.findViewById(R.id.iv);
        }
    }
}
