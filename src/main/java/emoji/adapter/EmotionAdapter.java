/*
 * Supplies one square image cell per emotion name, taking each cell's drawable from EmotionManager
 * by the adapter's emotion type and the name at that position. Cells are recycled through a holder
 * kept as the view's tag, so getView builds a new ImageView only when none is passed in.
 */
package emoji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.chat.emoji.EmotionManager;

import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import java.util.List;

public class EmotionAdapter extends BaseAdapter {

    public Context context;
    public List<String> emotions;
    public int itemSize;
    public EmotionType emotionType;

    public EmotionAdapter(Context context, List<String> emotions, int itemSize, EmotionType emotionType, boolean padded) {
        this.context = context;
        this.emotions = emotions;
        this.itemSize = itemSize;
        this.emotionType = emotionType;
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
        EmotionViewHolder holder;
        if (view == null){
            ImageView iconView = new ImageView(context);
            // Padding is an eighth of the cell on each side: with itemSize 96 that is 12 px,
            // leaving a 72 px square for the drawable.
            iconView.setPadding(itemSize/8,itemSize/8,itemSize/8,itemSize/8);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize,itemSize );
            iconView.setLayoutParams(params);

            holder = new EmotionViewHolder(iconView);
            iconView.setTag(holder);
        } else{
            holder = (EmotionViewHolder)view.getTag();
        }

        String emotion = emotions.get(i);
        // The image is set on every call, recycled or new, so a reused cell never keeps the
        // previous item's picture.
        holder.icon.setImageResource(EmotionManager.getDrawableId(emotionType, emotion));

        return holder.icon;
    }

    public class EmotionViewHolder{
        public ImageView icon;
        public EmotionViewHolder(ImageView iconView){
            icon = iconView;
        }
    }
}
