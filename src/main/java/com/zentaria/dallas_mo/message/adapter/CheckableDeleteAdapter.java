/*
 * Supplies rows for a sticky-index list of GroupChatItemBean entries, each row showing a selection
 * icon, a rounded avatar and a display name. The base IndexStickyViewAdapter holds the list and
 * calls the create and bind hooks. Index rows get a ContactIndexViewHolder and entry rows get a
 * CreateMultiChatViewHolder built from the checkable contact layout. Entries whose isAdmin is not
 * "0" always show the disabled icon. Avatars come from a file named by the lower-cased employee
 * number in the chat-head directory, or else from ImageViewUtil.getHeadPic, and loadHeadImg saves
 * fetched images to that same path.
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
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import java.net.URLEncoder;
import java.util.List;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

public class CheckableDeleteAdapter extends IndexStickyViewAdapter<GroupChatItemBean> {

    private Context mContext;
    /**
     * CenterCrop runs before RoundedCorners, so the avatar is cropped to fill the view first and
     * the 20-pixel radius is then applied to the cropped bitmap.
     */
    private RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));


    public CheckableDeleteAdapter(Context context, List<GroupChatItemBean> originalList) {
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
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position, GroupChatItemBean itemData) {

        final CreateMultiChatViewHolder viewHolder = (CreateMultiChatViewHolder) holder;
        // Admins cannot be selected for deletion
         if(TextUtils.equals(itemData.getIsAdmin(),"0")){
            if(itemData.getIsMultiMuc().equals("0")){
                viewHolder.getCheckImageView().setImageResource(R.drawable.circle_check_no);
            }else if(itemData.getIsMultiMuc().equals("1")){
                viewHolder.getCheckImageView().setImageResource(R.drawable.circle_check_yes);
            }
            else if(itemData.getIsMultiMuc().equals("2")){
                viewHolder.getCheckImageView().setImageResource(R.drawable.circle_disabled);
            }}else {
             viewHolder.getCheckImageView().setImageResource(R.drawable.circle_disabled);

        }
        // The whole employee number is lower-cased for the file name, so "AB12" reads the file
        // "ab12". When decodeFile finds no readable file it returns null, and getHeadPic receives
        // the number in its original case.
        Bitmap bitmap= BitmapFactory.decodeFile(FileUtil.getAppChatHead()+"/"+itemData.getEmpNo().toLowerCase());
        if(bitmap==null)
        {
            ImageViewUtil.getHeadPic(itemData.getEmpNo(),viewHolder.getImageView(),requestOptions,mContext);
        }
        else
        {
            Glide.with(mContext)
                    .load(bitmap)
                    .apply(requestOptions)
                    .into(viewHolder.getImageView());
        }
        // Two null names count as equal. Matching names are shown once, and different ones are
        // shown as "EmpName (EnName)".
        if (TextUtils.equals(itemData.getEmpName(),itemData.getEnName())){
            viewHolder.getTextView().setText(itemData.getEmpName());
        } else
            viewHolder.getTextView().setText(itemData.getEmpName() + " (" + itemData.getEnName() + ")");
    }

    /**
     * Fetches one avatar by employee number, sending a fixed role value and the number
     * AES-encrypted and URL-encoded. It then displays the decoded response and caches it at the
     * lower-cased path that onBindContentViewHolder checks first.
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
                            // A body that is not an image decodes to null. That null still goes to
                            // Glide, but the save is skipped.
                            Bitmap b = BitmapFactory.decodeStream(response.byteStream());
                            Glide.with(mContext).load(b).apply(requestOptions).into(imageView);
                            if(b!=null)
                            {
                                ImageViewUtil.saveToLocal(b,FileUtil.getAppChatHead()+"/"+empNo.toLowerCase());
                            }

                    }
                })
                .failure(new IFailure() {
                    // Failure and error callbacks do nothing, so the view keeps its current image.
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
