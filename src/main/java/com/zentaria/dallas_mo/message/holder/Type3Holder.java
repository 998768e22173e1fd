/*
 * Binds one person row of the expandable address-book list to a Type3Bean node, showing the
 * display name, the avatar, a friend-status button, and a row body that opens the profile page.
 * The string in node.data.sub sets the button's style and decides whether a tap calls addFriend or
 * acceptFriend. Both calls share one ProgressDialog and write the new state back into the node for
 * later rebinds. A long press hands the row's position to the helper's recursionDelete.
 * loadHeadImg downloads an avatar and caches it at the path setData checks first.
 */
package com.zentaria.dallas_mo.message.holder;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedHolder;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedNode;
import com.zentaria.dallas_core.ui.view.extendedRecyclerView.ExtendedRecyclerViewHelper;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.EnterpriseAddressBookFragment;
import com.zentaria.dallas_mo.message.MsgPerInfoFragmentOrganizational;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.Type3Bean;

import java.net.URLEncoder;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

public class Type3Holder extends ExtendedHolder<Type3Bean> implements View.OnLongClickListener {

    private RequestOptions requestOptions;

    {
        // The image is centre-cropped and then given 20-pixel rounded corners. Each holder
        // instance builds its own options here.
        requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));
    }

    private String deptCode;
    private Context mContext;
    private TextView textView,tv_sub;
    private ImageView imageView;
    private RelativeLayout rl_sub;
    private LinearLayout ll_item;
    private ProgressDialog progressDialog;
    private EnterpriseAddressBookFragment enterpriseAddressBookFragment;

    public Type3Holder(String deptCode, ExtendedRecyclerViewHelper helper, View itemView, Context context,EnterpriseAddressBookFragment enterpriseAddressBookFragment) {
        super(helper, itemView);
        this.deptCode = deptCode;
        textView = (TextView) itemView.findViewById(R.id.textView);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        tv_sub = (TextView)itemView.findViewById(R.id.tv_sub);
        rl_sub = (RelativeLayout)itemView.findViewById(R.id.rl_sub);
        ll_item = (LinearLayout)itemView.findViewById(R.id.ll_item);
        mContext = context;
        // One dialog per holder, shown by addFriend and acceptFriend while their network call runs
        // and dismissed when the result is posted back.
        progressDialog = new ProgressDialog(mContext);
        this.enterpriseAddressBookFragment = enterpriseAddressBookFragment;
    }

    @Override
    public void setData(final ExtendedNode<Type3Bean> node) {
        // For name "X" and enName "Y" the text is "X (Y)". When both are equal, including both
        // null, only the name is shown.
        if (TextUtils.equals(node.data.name, node.data.enName))
            textView.setText(node.data.name);
        else
            textView.setText(node.data.name + " (" + node.data.enName + ")");

        // The avatar is first read from the chat-head folder under the lowercased id. A null
        // decode, meaning the file is missing or unreadable, falls back to
        // ImageViewUtil.getHeadPic.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + node.data.id.toLowerCase());
        if (bitmap == null) {
            ImageViewUtil.getHeadPic(node.data.id,imageView,requestOptions,mContext);
        } else {
            Glide.with(mContext)
                    .load(bitmap)
                    .apply(requestOptions)
                    .into(imageView);
        }

        // "0" offers to add, "1" shows the request as sent, "2" offers to agree, and "3" shows the
        // contact as added.
        if(node.data.sub.equals("0")){
            tv_sub.setText(R.string.contacts_add_contacts);
            tv_sub.setTextColor(Color.parseColor("#3E7FE7"));
            rl_sub.setBackgroundResource(R.drawable.shape_round_corner_line);
        }else if(node.data.sub.equals("1")){
            tv_sub.setText(R.string.other_request_sent);
            tv_sub.setTextColor(Color.parseColor("#A0A0A0"));
            rl_sub.setBackgroundColor(Color.parseColor("#ffffff"));
        }else if(node.data.sub.equals("2")){
            tv_sub.setText(R.string.other_agree);
            tv_sub.setTextColor(Color.parseColor("#FFFFFF"));
            rl_sub.setBackgroundResource(R.drawable.shape_round_corner);
        }else if(node.data.sub.equals("3")){
            tv_sub.setText(R.string.other_added);
            tv_sub.setTextColor(Color.parseColor("#A0A0A0"));
            rl_sub.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // The state is read again at tap time, so only "0" and "2" start a call. After a
        // successful add or accept, the stored state no longer matches either branch.
        rl_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(node.data.sub.equals("0")){
                    addFriend(node,node.data.id,node.data.name,tv_sub,rl_sub);
                }else if(node.data.sub.equals("2")){
                    acceptFriend(node,node.data.id,tv_sub,rl_sub);
                }
            }
        });

        // The listener is on ll_item rather than the whole row view. The profile fragment gets the
        // person's user as "empNo" and name as "name", and is pushed through the address-book
        // fragment's support delegate.
        ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactEntityAddress recentlyEntity = new ContactEntityAddress(node.data.id,node.data.name,node.data.sub,true,null);
                MsgPerInfoFragmentOrganizational fragment = new MsgPerInfoFragmentOrganizational();
                Bundle bundle = new Bundle();
                bundle.putString("empNo", recentlyEntity.getUser());
                bundle.putString("name", recentlyEntity.getName());
                fragment.setArguments(bundle);
                enterpriseAddressBookFragment.getSupportDelegate().start(fragment);
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        // Passes the position at the moment of the press, plus 0, to the helper. Returning true
        // stops a click from following the long press.
        helper.recursionDelete(getLayoutPosition(), 0);
        return true;
    }

    @Override
    protected View getExtendedClickView() {
        // No separate expand-click view is returned for this row type.
        return null;
    }

    /**
     * SmackManager.addFriend runs on its own thread while the dialog shows; the result is posted
     * back to the UI thread. The view and node change only when SmackManager reports success.
     */
    private void addFriend(ExtendedNode<Type3Bean> node, String id, String name, TextView tv_sub, RelativeLayout rl_sub){
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean added = SmackManager.getInstance().addFriend(id, name, null);
                // The result is posted through a view so that the widgets, the node state and the
                // dialog are changed on the UI thread.
                rl_sub.post(new Runnable() {
                    @Override
                    public void run() {
                        if (added){
                            tv_sub.setText(R.string.other_request_sent);
                            tv_sub.setTextColor(Color.parseColor("#A0A0A0"));
                            rl_sub.setBackgroundColor(Color.parseColor("#ffffff"));
                            rl_sub.setClickable(false);
                            // Storing "1" in the bean keeps the sent state when this node is bound
                            // again.
                            node.data.sub = "1";
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * On success the state moves from "2" to "3". On failure the row keeps the accept button so
     * the user can retry.
     * SmackManager.admitFriend runs off the UI thread in the same way.
     */
    private void acceptFriend(ExtendedNode<Type3Bean> node, String id, TextView tv_sub, RelativeLayout rl_sub){
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean admitted = SmackManager.getInstance().admitFriend(id);
                rl_sub.post(new Runnable() {
                    @Override
                    public void run() {
                        if (admitted){
                            tv_sub.setText(R.string.other_added);
                            tv_sub.setTextColor(Color.parseColor("#A0A0A0"));
                            rl_sub.setBackgroundColor(Color.parseColor("#ffffff"));
                            rl_sub.setClickable(true);
                            // Storing "3" in the bean makes later binds draw the added state, and
                            // taps on the button then start no call.
                            node.data.sub = "3";
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }



    /**
     * Builds encrypted, URL-encoded "role" and "userno" parameters and requests the avatar bytes
     * through RestClient.
     */
    private void loadHeadImg(ImageView imageView, String empNo) {
        WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        tempParamsMap.put("role", URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
        tempParamsMap.put("userno", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));
        RestClient
                .builder()
                .paramsIWX(tempParamsMap)
                .isEncryption(false)
                .apiid("YOUR_API_ID")
                .successByte(new ISuccessByte() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        // A response that is not an image decodes to null. Glide then clears the
                        // view, and nothing is cached.
                        Bitmap b = BitmapFactory.decodeStream(response.byteStream());
                        Glide.with(mContext)
                                .load(b)
                                .apply(requestOptions)
                                .into(imageView);
                        // The saved file name is the lowercased empNo, the same name setData reads
                        // on later binds.
                        if(b!=null) {
                            ImageViewUtil.saveToLocal(b, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                        }
                    }
                })
                .failure(new IFailure() {
                    // The failure and error callbacks are empty, so on either one the image view
                    // is left as it was.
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
