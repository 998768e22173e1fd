/*
 * Shows emotion icons in a grid, each with a caption taken from a string resource when its name is
 * a key in textToResId. The map is static, so all instances share one table. Each constructor puts
 * the same 13 entries again, which overwrites them rather than adding to them. In padded mode the
 * last seven cells show a blank placeholder and only the icon is set.
 */
package emoji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chat.emoji.EmotionManager;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TextEmotionAdapter extends BaseAdapter {

    public Context context;
    public List<String> emotions;
    public int itemSize;
    public EmotionType emotionType;
    public boolean padded;

    /**
     * Keys are bracketed emotion names compared against the entries of emotions. Values are string
     * resource ids handed to TextView.setText.
     */
    public static final Map<String,Integer> textToResId = new HashMap<>();

    public TextEmotionAdapter(Context context, List<String> emotions, int itemSize, EmotionType emotionType, boolean padded) {
        this.context = context;
        this.emotions = emotions;
        this.itemSize = itemSize;
        this.emotionType = emotionType;
        this.padded = padded;
        //猫猫图片表情
        textToResId.put("[暂时离开-灰猫]", R.string.chat_zanshilikai_cat);
        textToResId.put("[优秀-灰猫]", R.string.chat_youxiu_cat);
        textToResId.put("[已发送-灰猫]", R.string.chat_yifasong_cat);
        textToResId.put("[让我想想-灰猫]", R.string.chat_rangwoxiangxiang_cat);
        textToResId.put("[委屈-灰猫]", R.string.chat_weiqu_cat);
        textToResId.put("[加油-灰猫]", R.string.chat_jiayou_cat);
        textToResId.put("[请多指教-灰猫]", R.string.chat_qingduozhijiao_cat);
        textToResId.put("[忙到飞起-灰猫]", R.string.chat_mangdaofeiqi_cat);
        textToResId.put("[开会啦-灰猫]", R.string.chat_kaihuila_cat);
        textToResId.put("[交给我吧-灰猫]", R.string.chat_jiaogeiwoba_cat);
        textToResId.put("[\u54d2\u54a9-灰猫]", R.string.chat_damai_cat);
        textToResId.put("[吃惊-灰猫]", R.string.chat_chijing_cat);
        textToResId.put("[滚-灰猫]", R.string.chat_gun_cat);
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
        TextViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_emotion_with_text_adapter, null);
            ImageView iconView = view.findViewById(R.id.iv);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);

            // The icon is itemSize minus a quarter: itemSize 80 gives a 60 px square, in a cell 80
            // px wide and as tall as its content.
            iconView.setLayoutParams(new LinearLayout.LayoutParams(itemSize - itemSize / 4, itemSize - itemSize / 4));

            holder = new TextViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TextViewHolder) view.getTag();
        }

        if (!padded) {
            String text;
            String emotion = emotions.get(i);
            Iterator<String> iterator = textToResId.keySet().iterator();
            int id;
            // The caption is cleared first, so a recycled cell does not keep its old text when the
            // new name has no entry in the map.
            holder.label.setText("");
            // This loop walks the keys with equals, which finds the same entry a direct get would.
            // A name missing from the map leaves the caption empty, while the icon is still looked
            // up.
            while (iterator.hasNext()) {
                text = iterator.next();
                if (text.equals(emotion)) {
                    id = textToResId.get(text);
                    holder.label.setText(id);
                    break;
                }
            }
            holder.icon.setImageResource(EmotionManager.getDrawableId(emotionType, emotion));
        } else {
            // With 21 emotions, indices 14 to 20 are blank and the rest keep their looked-up
            // icons.
            if (i >= getCount() - 7) {
                holder.icon.setImageResource(R.drawable.vector_keyboard_emotion_null);
            } else {
                String emotion = emotions.get(i);
                holder.icon.setImageResource(EmotionManager.getDrawableId(emotionType, emotion));
            }
        }

        return view;
    }

    public class TextViewHolder {
        public ImageView icon;
        public TextView label;

        public TextViewHolder(View view) {
            icon = view.findViewById(R.id.iv);
            label = view.findViewById(R.id.tv);
        }
    }
}
