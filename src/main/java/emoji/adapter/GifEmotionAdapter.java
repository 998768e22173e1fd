/*
 * Shows custom GIF or still-image emoticons in a grid, with cell 0 fixed as an add icon and every
 * other cell carrying a delete button. Tapping delete runs callUpload, then uploadEmoticon, which
 * posts an encrypted request with the item's URL and id. The reply goes to removeIfApproved, which
 * removes the item and refreshes the grid only when the decrypted result's isOK is "1". gifItems
 * is shared between drawing and that asynchronous reply, so the reply finds the item again instead
 * of reusing the tapped index.
 */
package emoji.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.EmotionGifItemBean;
import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;

import java.util.List;
import java.util.WeakHashMap;

public class GifEmotionAdapter extends BaseAdapter {

    public Context context;
    public List<EmotionGifItemBean> gifItems;
    public int itemSize;

    public GifEmotionAdapter(Context context, List<EmotionGifItemBean> gifItems, int itemSize, EmotionType emotionType, boolean padded) {
        this.context = context;
        this.gifItems = gifItems;
        this.itemSize = itemSize;
    }


    @Override
    public int getCount() {
        return gifItems.size();
    }

    @Override
    public EmotionGifItemBean getItem(int position) {
        return gifItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GifViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_emotion_with_gif_adapter, null);
            ImageView iconView = convertView.findViewById(R.id.iv);
            ImageView deleteButton = convertView.findViewById(R.id.iv_delete);

            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The icon is three quarters of the cell. With itemSize 100 it is 100 - 25 = 75 px
            // square, inside a cell itemSize wide and as tall as its content.
            iconView.setLayoutParams(new ConstraintLayout.LayoutParams(itemSize - itemSize / 4, itemSize - itemSize / 4));
            holder = new GifViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GifViewHolder) convertView.getTag();
        }

        // The entry at index 0 of gifItems is never loaded from its URL; that cell always shows
        // the add icon.
        if (position == 0) {
            Glide.with(context).load(R.drawable.chat_status_gif_add).into(holder.image);
            // The delete button is hidden here and shown again in the other branch, because a
            // recycled cell can arrive in either state.
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            //根据不同的文件类型加载不同的url
            if (gifItems.get(position).getImgUrls().toLowerCase().endsWith("gif")) {
                // Both callbacks return false, so Glide keeps its default handling and still puts
                // the drawable into the image view after the loop count is set.
                Glide.with(context).asGif().load(gifItems.get(position).getImgUrls()).listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        resource.setLoopCount(0);
                        return false;
                    }
                }).into(holder.image);
            } else {
                Glide.with(context).load(gifItems.get(position).getImgUrls()).into(holder.image);
            }

            // The listener is replaced on every bind and captures this call's position, so a tap
            // acts on whatever item sat at that index when the cell was last drawn.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callUpload(GifEmotionAdapter.this, position, gifItems.get(position).getImgUrls(), gifItems.get(position).getId());
                }
            });
        }

        return convertView;
    }

    public static void callUpload(GifEmotionAdapter gifEmotionAdapter, int position, String imgUrls, String id) {
        gifEmotionAdapter.uploadEmoticon(position, imgUrls, id);
    }

    /**
     * Returns the adapter's own list field, so edits made through it are what getView draws after
     * notifyDataSetChanged.
     */
    public static List getItems(GifEmotionAdapter gifEmotionAdapter){
        return gifEmotionAdapter.gifItems;
    }

    /**
     * A negative position means indexOf no longer found the item, and then the list is left alone.
     * Any decryption or parsing exception is printed and likewise changes nothing.
     */
    private void removeIfApproved(int position, String encrypted) {
        try {
            String decrypted = AesCipher.decryptResponse(encrypted);
            DebugLog.logErrorDefault("smack=getSensitiveWords====" + decrypted);
            CommonResult result = JSON.parseObject(decrypted, CommonResult.class);
            if (position >= 0 && result != null && TextUtils.equals(result.getIsOK(), "1")) {
                // This is the item's index looked up again when the reply arrives.
                gifItems.remove(position);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws if position is outside gifItems, since the item is read by index while the request is
     * being built.
     */
    public final void uploadEmoticon(int position, String imgUrls, String id) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("ImgUrls", imgUrls);
        params.put("ImgName", "");
        params.put("Id", id);
        params.put("Func", "聊天业务-Emoticons-InsCustomEmoticons");
        // The item object is kept rather than its index, so if the list shifts while the request
        // is in flight, removal still hits the right entry.
        EmotionGifItemBean item = gifItems.get(position);
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("YOUR_API_ID");
        builder.setEncrypted(true);
        builder.setResponseHandler(encrypted -> removeIfApproved(gifItems.indexOf(item), encrypted));
        // Neither the result handler nor the callback does anything, so a request that fails
        // leaves the item in place without a message.
        builder.setResultHandler(() -> {
        });
        builder.setCallback((code, result) -> {

        });
        builder.build().post();
    }

    public class GifViewHolder {
        public ImageView image;
        public ImageView deleteButton;

        public GifViewHolder(View view) {
            image = view.findViewById(R.id.iv);
            deleteButton = view.findViewById(R.id.iv_delete);
        }
    }
}
