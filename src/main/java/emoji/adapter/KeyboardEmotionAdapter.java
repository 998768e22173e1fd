/*
 * Fills a grid with square emotion icons looked up through EmotionManager, recycling cells through
 * a holder kept in the view's tag. When padded is set, the last 14 positions show a blank
 * placeholder drawable and are never looked up. The image is reset on every bind in every branch,
 * so reused cells do not show a stale icon.
 */
package emoji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.chat.emoji.EmotionManager;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import java.util.List;

public class KeyboardEmotionAdapter extends BaseAdapter {

    public Context context;
    public List<String> emotions;
    public int itemSize;
    public EmotionType emotionType;
    public boolean padded;

    public KeyboardEmotionAdapter(Context context, List<String> emotions, int itemSize, EmotionType emotionType, boolean padded) {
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
        KeyboardViewHolder holder;
        if (view == null) {
            ImageView iconView = new ImageView(context);
            // Padding uses integer division: itemSize 20 gives 2 px per side, not 2.5.
            iconView.setPadding(itemSize / 8, itemSize / 8, itemSize / 8, itemSize / 8);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
            iconView.setLayoutParams(params);
            holder = new KeyboardViewHolder(iconView);
            iconView.setTag(holder);
        } else {
            holder = (KeyboardViewHolder) view.getTag();
        }
        // Without padding, every position, the last ones included, is passed to EmotionManager as
        // an emotion name.
        if (padded) {
            // the trailing cells are blank placeholders
            if (i >= getCount() - 14) {
                holder.icon.setImageResource(R.drawable.vector_keyboard_emotion_null);
            } else {
                String emotion = emotions.get(i);
                holder.icon.setImageResource(EmotionManager.getDrawableId(emotionType, emotion));
            }
        } else {
            String emotion = emotions.get(i);
            holder.icon.setImageResource(EmotionManager.getDrawableId(emotionType, emotion));
        }

        return holder.icon;
    }

    public class KeyboardViewHolder {
        public ImageView icon;

        public KeyboardViewHolder(ImageView iconView) {
            icon = iconView;
        }
    }
}
