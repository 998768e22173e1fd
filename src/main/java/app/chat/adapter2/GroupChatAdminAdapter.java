/*
 * Binds group member entries into an index-sticky list: index rows show a section label, and
 * content rows show a check icon, an avatar and a name. Each entry's admin flag decides whether
 * its own check state or the disabled circle is shown. The base adapter calls these overrides, and
 * each bind casts the holder back to the type its create method returns.
 */
package app.chat.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;
import app.image.cache.ImageMemoryCache;
import app.util.file.FileUtils2;
import app.chat.viewholder.ContactViewHolder;
import app.chat.viewholder.IndexViewHolder;

import java.util.List;

public class GroupChatAdminAdapter extends IndexStickyViewAdapter<GroupChatItemBean> {
    public Context context;
    /**
     * Shared by every avatar load. Center-crop runs first, and then the corners are rounded with a
     * 20-pixel radius.
     */
    public RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    public GroupChatAdminAdapter(Context context, List<GroupChatItemBean> data) {
        super(data);
        this.context = context;
    }

    @Override
    public void onBindIndexViewHolder(RecyclerView.ViewHolder holder, int position, String index) {
        IndexViewHolder indexViewHolder = (IndexViewHolder) holder;
        indexViewHolder.getIndexText().setText(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.checkable_contact_item_view, parent, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup parent) {
        View indexView = LayoutInflater.from(context).inflate(R.layout.indexsticky_item_index, parent, false);
        return new IndexViewHolder(indexView);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position, GroupChatItemBean entity) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;

        // An admin flag of '0' or '2' shows the entry's own check state. Anything else, null
        // included, gives the disabled circle; for example, '1' is disabled whatever getIsMultiMuc
        // holds.
        if (TextUtils.equals(entity.getIsAdmin(), "0") || TextUtils.equals(entity.getIsAdmin(), "2")) {
            // getIsMultiMuc must not be null here. '0', '1' and '2' map to check_no, check_yes and
            // disabled; other values set no image.
            if (entity.getIsMultiMuc().equals("0")) {
                contactViewHolder.getCheckBox().setImageResource(R.drawable.circle_check_no);
            } else if (entity.getIsMultiMuc().equals("1")) {
                contactViewHolder.getCheckBox().setImageResource(R.drawable.circle_check_yes);
            } else if (entity.getIsMultiMuc().equals("2")) {
                contactViewHolder.getCheckBox().setImageResource(R.drawable.circle_disabled);
            }
        } else {
            contactViewHolder.getCheckBox().setImageResource(R.drawable.circle_disabled);
        }

        // getEmpNo must not be null. 'AB12' gives the avatar path root dir + '/ab12', and the
        // unchanged 'AB12' is the last argument.
        ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(FileUtils2.getRootDir() + "/" + entity.getEmpNo().toLowerCase() , contactViewHolder.getAvatar(), options, entity.getEmpNo());

        // A name 'A' with English name 'B' shows as 'A (B)'. Equal names show once.
        if (TextUtils.equals(entity.getEmpName(), entity.getEnName())) {
            contactViewHolder.getNameText().setText(entity.getEmpName());
        } else {
            contactViewHolder.getNameText().setText(entity.getEmpName() + " (" + entity.getEnName() + ")");
        }
    }

}
