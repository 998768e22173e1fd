/*
 * Backs a list view with one single-line, ellipsized, 12sp row per forwarded message, built
 * directly as a TextView. The list reference is kept as given, not copied.
 */
package app.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentaria.dallas_core.bean.msgbean.MoreChatMessage;

import java.util.List;

/**
 * Preview rows of a merged-forward bundle ("chat record"): one line "name: content" per message,
 * shown inside a collected bundle's row.
 */
public class MoreMessagesAdapter extends BaseAdapter {

    private final List<MoreChatMessage> messages;
    private final Context context;

    public MoreMessagesAdapter(List<MoreChatMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks getItem or getView for a
        // position.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public MoreChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled row is reused only when it is a TextView. Every style is set again on each
        // call, so a reused row keeps nothing from another position.
        TextView line = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        line.setSingleLine(true);
        line.setEllipsize(TextUtils.TruncateAt.END);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        MoreChatMessage message = getItem(position);
        // Example: name "Ann" and content "See you" give "Ann: See you", cut with an ellipsis at
        // the end when wider than the row.
        line.setText(message.getName() + ": " + message.getContent());
        return line;
    }
}
