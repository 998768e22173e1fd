/*
 * Supplies rows for a sticky-index contact list in which each contact row shows a selection icon,
 * a rounded avatar and a display name. The base IndexStickyViewAdapter holds the list and calls
 * the create and bind hooks here. Index rows get a ContactIndexViewHolder and contact rows get a
 * CreateMultiChatViewHolder. An avatar is read first from a per-user file in the chat-head
 * directory and is otherwise requested through ImageViewUtil.getHeadPic, while loadHeadImg writes
 * fetched images back under that same file naming. One RequestOptions instance styles every
 * avatar.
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
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.adapter.viewholder.ContactIndexViewHolder;
import com.zentaria.dallas_mo.message.adapter.viewholder.CreateMultiChatViewHolder;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import java.net.URLEncoder;
import java.util.List;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

public class CheckableContactAdapter extends IndexStickyViewAdapter<ContactEntityAddress> {

    private Context mContext;
    /**
     * CenterCrop runs before RoundedCorners, so the bitmap is first cut to fill the view and the
     * 20-pixel corner radius is then applied to the cropped result.
     */
    private RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));



    public CheckableContactAdapter(Context context, List<ContactEntityAddress> originalList) {
        super(originalList);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.indexsticky_item_index, parent, false);
        return new ContactIndexViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.checkable_contact_item_view, parent, false);
        return new CreateMultiChatViewHolder(view);
    }

    @Override
    public void onBindIndexViewHolder(RecyclerView.ViewHolder holder, int position, String indexName) {
        final ContactIndexViewHolder viewHolder = (ContactIndexViewHolder) holder;
        viewHolder.getTextView().setText(indexName);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position, ContactEntityAddress itemData) {

        final CreateMultiChatViewHolder viewHolder = (CreateMultiChatViewHolder) holder;
        // isMultiMuc selects the icon: "0" for unchecked, "1" for checked and "2" for disabled.
        // Any other value sets nothing, so a recycled holder keeps its previous icon. A null value
        // throws because equals is called on it.
        if(itemData.getIsMultiMuc().equals("0")){
            viewHolder.getCheckImageView().setImageResource(R.drawable.circle_check_no);
        }else if(itemData.getIsMultiMuc().equals("1")){
            viewHolder.getCheckImageView().setImageResource(R.drawable.circle_check_yes);
        }
        else if(itemData.getIsMultiMuc().equals("2")){
            viewHolder.getCheckImageView().setImageResource(R.drawable.circle_disabled);
        }

        // Use the locally cached avatar when present, otherwise fetch it
        Bitmap bitmap= BitmapFactory.decodeFile(FileUtil.getAppChatHead()+"/"+itemData.getUser().substring(0,itemData.getUser().indexOf("@")).toLowerCase());
        // The cache file name is the user id up to "@", lower-cased, so "Ab12@host" gives "ab12".
        // An id without "@" makes indexOf return -1 and substring throw. A missing or undecodable
        // file yields null and sends the row to getHeadPic, which receives the prefix in its
        // original case.
        if(bitmap==null)
        {
            ImageViewUtil.getHeadPic(itemData.getUser().substring(0,itemData.getUser().indexOf("@")),viewHolder.getImageView(),requestOptions,mContext);
        }
        else
        {
            Glide.with(mContext)
                    .load(bitmap)
                    .apply(requestOptions)
                    .into(viewHolder.getImageView());
        }
        // TextUtils.equals counts two nulls as equal. Matching names are shown once, and different
        // ones are shown as "Name (EnName)".
        if (TextUtils.equals(itemData.getName(),itemData.getEnName())){
            viewHolder.getTextView().setText(itemData.getName());
        } else
            viewHolder.getTextView().setText(itemData.getName() + " (" + itemData.getEnName() + ")");
    }

    /**
     * Requests one avatar by employee number, sending a fixed role value and the number as
     * AES-encrypted, URL-encoded parameters. It then shows the decoded bytes in imageView and
     * saves them under the lower-cased number in the chat-head directory, the path form
     * onBindContentViewHolder reads.
     */
    private void loadHeadImg(final ImageView imageView, final String empNo) {
        final WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        tempParamsMap.put("role", URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
        tempParamsMap.put("userno", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));
        RestClient.builder()
                .paramsIWX(tempParamsMap)
                .isEncryption(false)
                .apiid("ffff-1599118312178-10195227226-0103")
                .successByte(new ISuccessByte() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                            // decodeStream yields null for bytes that are not an image. Glide
                            // still receives that value, but only a decoded bitmap is written to
                            // the cache.
                            Bitmap b = BitmapFactory.decodeStream(response.byteStream());
                            Glide.with(mContext).load(b).apply(requestOptions).into(imageView);
                            if(b!=null)
                            {
                                ImageViewUtil.saveToLocal(b,FileUtil.getAppChatHead()+"/"+empNo.toLowerCase());
                            }
                    }
                })
                .failure(new IFailure() {
                    // Failures and error codes are ignored, which leaves the view with whatever
                    // image it already had.
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .getByte();
    }
}
