/*
 * Binds contact entries into an index-sticky list, but the mode string given at construction
 * decides whether rows show a check icon at all. The base adapter creates and binds index and
 * content rows through these overrides, so each bind casts the holder back to the type its create
 * method returns.
 */
package app.chat.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;
import app.image.cache.ImageMemoryCache;
import app.util.file.FileUtils2;
import app.chat.viewholder.ContactViewHolder;
import app.chat.viewholder.IndexViewHolder;

import java.util.List;

public class ContactModeAdapter extends IndexStickyViewAdapter<ContactEntityAddress> {

    public Context context;
    /**
     * Shared by every avatar load. Center-crop runs first, and then the corners are rounded with a
     * 20-pixel radius.
     */
    public RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    public String mode;

    public ContactModeAdapter(Context context, List<ContactEntityAddress> data, String mode) {
        super(data);
        this.context = context;
        this.mode = mode;
    }


    @Override
    public void onBindIndexViewHolder(RecyclerView.ViewHolder holder, int position, String index) {
        IndexViewHolder indexViewHolder = (IndexViewHolder) holder;
        indexViewHolder.getIndexText().setText(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent only
        // supplies layout parameters.
        View itemView = LayoutInflater.from(context).inflate(R.layout.checkable_contact_item_view, parent, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup parent) {
        View indexView = LayoutInflater.from(context).inflate(R.layout.indexsticky_item_index, parent, false);
        return new IndexViewHolder(indexView);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position, ContactEntityAddress entity) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        // mode is fixed for the adapter, so all rows show or hide the icon alike. A null mode, or
        // any value other than '1', hides it with GONE, which also frees its layout space.
        if (TextUtils.equals(mode, "1")) {
            contactViewHolder.getCheckBox().setVisibility(View.VISIBLE);
            // getIsMultiMuc must not be null. '0', '1' and '2' pick the check_no, check_yes and
            // disabled circles; other values set no image.
            if (entity.getIsMultiMuc().equals("0")) {
                contactViewHolder.getCheckBox().setImageResource(R.drawable.circle_check_no);
            } else if (entity.getIsMultiMuc().equals("1")) {
                contactViewHolder.getCheckBox().setImageResource(R.drawable.circle_check_yes);
            } else if (entity.getIsMultiMuc().equals("2")) {
                contactViewHolder.getCheckBox().setImageResource(R.drawable.circle_disabled);
            }
        } else {
            contactViewHolder.getCheckBox().setVisibility(View.GONE);
        }

        // The user id must contain '@', or substring(0, -1) throws. 'Ab@host' gives the avatar
        // path root dir + '/ab' and the last argument 'Ab'.
        ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(FileUtils2.getRootDir() + "/" + entity.getUser().substring(0, entity.getUser().indexOf("@")).toLowerCase(), contactViewHolder.getAvatar(), options, entity.getUser().substring(0, entity.getUser().indexOf("@")));
        // A name 'A' with English name 'B' shows as 'A (B)'. Equal names, or two nulls, show once.
        if (TextUtils.equals(entity.getName(), entity.getEnName())) {
            contactViewHolder.getNameText().setText(entity.getName());
        } else {
            contactViewHolder.getNameText().setText(entity.getName() + " (" + entity.getEnName() + ")");
        }
    }

}
