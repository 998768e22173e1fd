/*
 * Binds ContactEntityAddress entries into an index-sticky list of forward targets, with section
 * headers and content rows. Content rows use the forward row layout and show only an avatar and a
 * name; no check image is touched here. The avatar key is the part of getUser before the first
 * "@". A file with that key, lowercased, is tried first in the avatar directory, and AvatarLoader
 * is the fallback.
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

public class CheckableForwardAdapter extends IndexStickyViewAdapter<ContactEntityAddress> {


    private Context context;
    /**
     * CenterCrop runs before RoundedCorners(20), so corners are rounded on the already cropped
     * square, not on the original image.
     */
    private RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    public CheckableForwardAdapter(Context context, List<ContactEntityAddress> collectBeanList) {
        super(collectBeanList);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.indexsticky_item_index, viewGroup, false);
        return new ContactIndexViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup) {
        // Uses a different layout from the contact pickers but the same CreateMultiChatViewHolder,
        // so this layout must contain the views that holder looks up.
        View view = LayoutInflater.from(context).inflate(R.layout.checkable_forward_item_view, viewGroup, false);
        return new CreateMultiChatViewHolder(view);
    }

    @Override
    public void onBindIndexViewHolder(RecyclerView.ViewHolder viewHolder, int position, String indexName) {
        ((ContactIndexViewHolder) viewHolder).getTextView().setText(indexName);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position, ContactEntityAddress contactEntityAddress) {
        CreateMultiChatViewHolder holder = (CreateMultiChatViewHolder) viewHolder;
        // getUser must contain "@". If it does not, indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException. Example: "E12@host" gives the file name "e12".
        Bitmap empImageBitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + contactEntityAddress.getUser().substring(0, contactEntityAddress.getUser().indexOf("@")).toLowerCase());
        if (empImageBitmap == null) {
            // The loader gets the key with its original case ("E12"); only the local file name is
            // lowercased.
            AvatarLoader.loadAvatar(contactEntityAddress.getUser().substring(0, contactEntityAddress.getUser().indexOf("@")), holder.getAvatarImage(), requestOptions, context);
        } else {
            Glide.with(context).load(empImageBitmap).apply(requestOptions).into(holder.getAvatarImage());
        }
        // The same name rule as the other pickers applies: "X" and "Y" show as "X (Y)", and
        // matching names show once.
        if (TextUtils.equals(contactEntityAddress.getName(), contactEntityAddress.getEnName())) {
            holder.getNameText().setText(contactEntityAddress.getName());
        } else {
            holder.getNameText().setText(contactEntityAddress.getName() + " (" + contactEntityAddress.getEnName() + ")");
        }
    }
}
