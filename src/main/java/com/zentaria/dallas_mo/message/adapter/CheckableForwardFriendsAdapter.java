/*
 * Binds ContactEntityAddress entries into an index-sticky friend list used for forwarding, where a
 * mode string passed at construction decides whether rows are selectable. In mode "1" each row
 * shows a check image chosen by getIsMultiMuc; in any other mode the check image is hidden. Avatar
 * and name binding follow the same path as the forward adapter: the key is the user id before "@",
 * the lowercased local file is tried first, and AvatarLoader is used on a miss.
 */
package com.zentaria.dallas_mo.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.adapter.viewholder.ContactIndexViewHolder;
import com.zentaria.dallas_mo.message.adapter.viewholder.CreateMultiChatViewHolder;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import java.util.List;

public class CheckableForwardFriendsAdapter extends IndexStickyViewAdapter<ContactEntityAddress> {


    private Context context;
    private RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    /**
     * Fixed for the lifetime of the adapter. Only the exact string "1" turns on selection marks,
     * and null or any other value hides them.
     */
    private String checkMode;

    public CheckableForwardFriendsAdapter(Context context, List<ContactEntityAddress> beanList, String checkMode) {
        super(beanList);
        this.context = context;
        this.checkMode = checkMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.indexsticky_item_index, viewGroup, false);
        return new ContactIndexViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.checkable_contact_item_view, viewGroup, false);
        return new CreateMultiChatViewHolder(view);
    }

    @Override
    public void onBindIndexViewHolder(RecyclerView.ViewHolder viewHolder, int position, String indexName) {
        ((ContactIndexViewHolder) viewHolder).getTextView().setText(indexName);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position, ContactEntityAddress contactEntityAddress) {
        CreateMultiChatViewHolder holder = (CreateMultiChatViewHolder) viewHolder;
        // Visibility is set on every bind in both branches because holders are recycled. A row
        // hidden in one mode would otherwise stay hidden.
        if (TextUtils.equals(checkMode, "1")) {
            holder.getCheckImage().setVisibility(View.VISIBLE);
            // "0" means unchecked, "1" checked and "2" disabled. getIsMultiMuc must be non-null in
            // mode "1", since equals is called on it directly.
            if (contactEntityAddress.getIsMultiMuc().equals("0")) {
                holder.getCheckImage().setImageResource(R.drawable.circle_check_no);
            } else if (contactEntityAddress.getIsMultiMuc().equals("1")) {
                holder.getCheckImage().setImageResource(R.drawable.circle_check_yes);
            } else if (contactEntityAddress.getIsMultiMuc().equals("2")) {
                holder.getCheckImage().setImageResource(R.drawable.circle_disabled);
            }
        } else {
            holder.getCheckImage().setVisibility(View.GONE);
        }
        // Requires "@" in getUser; without it substring(0, -1) throws. The part before it,
        // lowercased, names the cached avatar file, e.g. "E12@host" gives "e12".
        Bitmap empImageBitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + contactEntityAddress.getUser().substring(0, contactEntityAddress.getUser().indexOf("@")).toLowerCase());
        if (empImageBitmap == null) {
            AvatarLoader.loadAvatar(contactEntityAddress.getUser().substring(0, contactEntityAddress.getUser().indexOf("@")), holder.getAvatarImage(), requestOptions, context);
        } else {
            Glide.with(context).load(empImageBitmap).apply(requestOptions).into(holder.getAvatarImage());
        }
        // Equal names show once; otherwise the row shows the first name with the second in
        // parentheses, e.g. "X (Y)".
        if (TextUtils.equals(contactEntityAddress.getName(), contactEntityAddress.getEnName())) {
            holder.getNameText().setText(contactEntityAddress.getName());
        } else {
            holder.getNameText().setText(contactEntityAddress.getName() + " (" + contactEntityAddress.getEnName() + ")");
        }
    }
}
