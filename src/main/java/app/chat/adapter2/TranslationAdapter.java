/*
 * Shows translation results in a RecyclerView, one text row per TransResultBean holding its dst
 * text. onCreateViewHolder always builds a TranslationViewHolder, so the instanceof check in
 * onBindViewHolder always passes, and each bind writes that row's translation into its TextView.
 */
package app.chat.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.translate.TransResult;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 翻译结果适配器
 */
public class TranslationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<TransResult.TransResultBean> items;
    public Context context;

    /**
     * Holds the caller's list reference, so later changes to that list show once the caller
     * notifies the adapter.
     */
    public TranslationAdapter(Context context, List<TransResult.TransResultBean> items, boolean isLogin) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the held list on every call.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof TranslationViewHolder) {
            TransResult.TransResultBean tranBean = items.get(position);
            // An empty translation clears the text, so a recycled holder does not keep the
            // previous row's text.
            if (!StringUtils.isEmpty(tranBean.getDst())){
                ((TranslationViewHolder) holder).contentText.setText(tranBean.getDst());
            } else {
                ((TranslationViewHolder) holder).contentText.setText("");
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so viewType is not consulted; inflating with the parent and
        // false gives the row the parent's layout params without attaching it.
        return new TranslationViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_message_item_text_translate_item, parent, false));
    }


    // ------------------------------------------------------- 文本消息 ----------------------------------------------------------
    public class TranslationViewHolder extends RecyclerView.ViewHolder {

        /**
         * rootView is the whole row; contentText is the view onBindViewHolder fills.
         */
        public View rootView;
        public TextView contentText;
        public TranslationViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            contentText = (TextView) itemView.findViewById(R.id.tv_chat_msg_content_translate_text);
        }

    }

}
