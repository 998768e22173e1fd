/*
 * Adapts a list of GroupChatItemBean into an index-sticky contact list where each row shows a
 * selection mark, an avatar and a display name. The base IndexStickyViewAdapter asks for two kinds
 * of holder: index headers, which show a section letter, and content rows, which are bound from
 * the bean. The check mark is set only when getIsAdmin is "0"; any other value shows the disabled
 * circle. Avatars come from a local file when one decodes, otherwise from AvatarLoader, and both
 * paths share the same Glide options.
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
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import java.util.List;

public class CheckableAddManageAdapter extends IndexStickyViewAdapter<GroupChatItemBean> {


    /**
     * Used both to inflate row layouts and as the Glide context, so it must outlive the list it
     * backs.
     */
    private Context context;
    /**
     * Glide options with CenterCrop first, then RoundedCorners(20); the order is the order the transformations are
     * applied to every avatar.
     */
    private RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    /**
     * The bean list goes to the base adapter, which derives the index headers and content rows
     * from it.
     */
    public CheckableAddManageAdapter(Context context, List<GroupChatItemBean> beanList) {
        super(beanList);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView attaches the row view itself; passing the
        // parent still applies its layout params.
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
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position, GroupChatItemBean contactEntityAddress) {
        CreateMultiChatViewHolder holder = (CreateMultiChatViewHolder) viewHolder;
        // TextUtils.equals is null-safe, but getIsMultiMuc is called with equals directly, so it
        // must not be null once getIsAdmin is "0". Mapping: "0" is unchecked, "1" is checked and
        // "2" is disabled.
        if (TextUtils.equals(contactEntityAddress.getIsAdmin(), "0")) {
            if (contactEntityAddress.getIsMultiMuc().equals("0")) {
                holder.getCheckImage().setImageResource(R.drawable.circle_check_no);
            } else if (contactEntityAddress.getIsMultiMuc().equals("1")) {
                holder.getCheckImage().setImageResource(R.drawable.circle_check_yes);
            } else if (contactEntityAddress.getIsMultiMuc().equals("2")) {
                holder.getCheckImage().setImageResource(R.drawable.circle_disabled);
            }
        } else {
            holder.getCheckImage().setImageResource(R.drawable.circle_disabled);
        }

        // The avatar file name is the lowercased employee number, e.g. "E12" becomes
        // "<avatarDir>/e12". decodeFile returns null when the file is absent or cannot be decoded,
        // and that null sends the row to AvatarLoader.
        Bitmap empImageBitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + contactEntityAddress.getEmpNo().toLowerCase());
        if (empImageBitmap == null) {
            AvatarLoader.loadAvatar(contactEntityAddress.getEmpNo(), holder.getAvatarImage(), requestOptions, context);
        } else {
            Glide.with(context).load(empImageBitmap).apply(requestOptions).into(holder.getAvatarImage());
        }
        // When both names are equal only one is shown: "X" and "X" give "X", while "X" and "Y"
        // give "X (Y)".
        if (TextUtils.equals(contactEntityAddress.getEmpName(), contactEntityAddress.getEnName())) {
            holder.getNameText().setText(contactEntityAddress.getEmpName());
        } else {
            holder.getNameText().setText(contactEntityAddress.getEmpName() + " (" + contactEntityAddress.getEnName() + ")");
        }
    }
}
