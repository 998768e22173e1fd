/*
 * Binds one row of an expandable address-book list to a Type2Bean node and draws it either as a
 * collapsible group header or as a person entry. setData chooses the layout from node.data.head.
 * Header rows pass taps to the ExtendedRecyclerViewHelper. Person rows read the string state in
 * node.data.sub to style the status button and to pick addFriend or acceptFriend. Both of those
 * methods share one ProgressDialog and write the new state back into the node, so a later rebind
 * draws the updated state. loadHeadImg fetches an avatar through RestClient and saves it to the
 * same chat-head path that setData tries first.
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
import com.zentaria.dallas_mo.message.bean.Type2Bean;

import java.net.URLEncoder;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

public class Type2Holder extends ExtendedHolder<Type2Bean> implements View.OnLongClickListener {

    private RequestOptions requestOptions;

    {
        // Each holder builds its own options in this instance initializer. The image is
        // centre-cropped first and then given 20-pixel rounded corners, so the corners are cut on
        // the final cropped size.
        requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));
    }

    private String deptCode;
    private Context mContext;
    private TextView textView, tvAnother,tv_sub;
    private ImageView imageView, ivAnother;
    private LinearLayout ll_another,ll,ll_item;
    private RelativeLayout rl_sub;
    private ProgressDialog progressDialog;
    private EnterpriseAddressBookFragment enterpriseAddressBookFragment;

    /**
     * The row view is kept so setData can replace its click listener on every bind. Holders are
     * reused for different nodes, so a listener set at bind time captures the node currently
     * shown.
     */
    View mItemView;

    public Type2Holder(String deptCode, ExtendedRecyclerViewHelper helper, View itemView, Context context,EnterpriseAddressBookFragment enterpriseAddressBookFragment) {
        super(helper, itemView);
        this.deptCode = deptCode;
        mItemView = itemView;
        textView = (TextView) itemView.findViewById(R.id.textView);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        // The long-click listener is registered once here, not per bind, because onLongClick does
        // not depend on the node.
        itemView.setOnLongClickListener(this);
        tvAnother = (TextView) itemView.findViewById(R.id.textView_another);
        ivAnother = (ImageView) itemView.findViewById(R.id.image_another);
        ll_another = (LinearLayout) itemView.findViewById(R.id.ll_another);
        ll = (LinearLayout) itemView.findViewById(R.id.ll);
        tv_sub = (TextView)itemView.findViewById(R.id.tv_sub);
        rl_sub = (RelativeLayout)itemView.findViewById(R.id.rl_sub);
        ll_item = (LinearLayout)itemView.findViewById(R.id.ll_item);
        mContext = context;
        // One dialog per holder, shared by addFriend and acceptFriend, which show it before the
        // network call and dismiss it after the posted result.
        progressDialog = new ProgressDialog(mContext);
        this.enterpriseAddressBookFragment = enterpriseAddressBookFragment;
    }

    @Override
    public void setData(final ExtendedNode<Type2Bean> node) {
        // head must be non-null because equals is called on it. Any value other than "single_type"
        // is drawn as a person row.
        if (node.data.head.equals("single_type")) {
            ll.setVisibility(View.VISIBLE);
            ll_another.setVisibility(View.GONE);
            textView.setText(node.data.name);
            // The arrow reflects whether the group is currently expanded.
            imageView.setImageResource(node.isExtended ? R.drawable.down : R.drawable.up);
            // INVISIBLE rather than GONE keeps the arrow's space, so header text stays aligned
            // whether or not the group has children.
            imageView.setVisibility(node.hasSons() ? View.VISIBLE : View.INVISIBLE);
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time, so the helper gets the row's current
                    // position even if rows above it were inserted or removed after the bind.
                    helper.onExtendedItemClick(getLayoutPosition());
                }
            });
        } else {
            ll.setVisibility(View.GONE);
            ll_another.setVisibility(View.VISIBLE);
            // For name "X" and enName "X" the row shows "X". For name "X" and enName "Y" it shows
            // "X (Y)". TextUtils.equals also counts two nulls as equal.
            if (TextUtils.equals(node.data.name, node.data.enName))
                tvAnother.setText(node.data.name);
            else
                tvAnother.setText(node.data.name + " (" + node.data.enName + ")");

            // decodeFile returns null when the cached file is missing or cannot be decoded, and
            // that sends the lookup to ImageViewUtil.getHeadPic. The id is lowercased to match the
            // file name that loadHeadImg saves.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + node.data.id.toLowerCase());
            if (bitmap == null) {
                ImageViewUtil.getHeadPic(node.data.id,ivAnother,requestOptions,mContext);
            } else {
                Glide.with(mContext)
                        .load(bitmap)
                        .apply(requestOptions)
                        .into(ivAnother);
            }

            // Meaning of each sub value as drawn here: "0" offers to add, "1" shows the request as
            // sent, "2" offers to agree, and "3" shows the contact as added.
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
            // The listener reads node.data.sub at tap time, not bind time. After addFriend sets
            // "1", later taps fall through both branches, and taps in states "1" and "3" do
            // nothing.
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

            // Opens the profile page for this person. The bundle carries the entity's user as
            // "empNo" and its name as "name". The fragment is started through the address-book
            // fragment's support delegate, so it is pushed onto that fragment's navigation stack.
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactEntityAddress recentlyEntity = new ContactEntityAddress(node.data.id,node.data.name,node.data.sub,true,null);
                    recentlyEntity.setEmpRole(node.data.empRole);
                    MsgPerInfoFragmentOrganizational fragment = new MsgPerInfoFragmentOrganizational();
                    Bundle bundle = new Bundle();
                    bundle.putString("empNo", recentlyEntity.getUser());
                    bundle.putString("name", recentlyEntity.getName());
                    fragment.setArguments(bundle);
                    enterpriseAddressBookFragment.getSupportDelegate().start(fragment);
                }
            });
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click is delivered after it, and no other
        // action is taken.
        return true;
    }

    @Override
    protected View getExtendedClickView() {
        // Returns no separate expand-click view. Header taps are handled by the listener that
        // setData puts on the whole row.
        return null;
    }

    /**
     * The progress dialog shows while SmackManager.addFriend runs on its own thread; the result is
     * posted back to the UI thread, which updates the row and dismisses the dialog. If the call
     * returns false, the view and node are left unchanged.
     */
    private void addFriend(ExtendedNode<Type2Bean> node, String id, String name, TextView tv_sub, RelativeLayout rl_sub) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean added = SmackManager.getInstance().addFriend(id, name, null);
                // Posting through a view runs the result handling on the UI thread, where widgets
                // and the dialog may be touched.
                rl_sub.post(new Runnable() {
                    @Override
                    public void run() {
                        if (added) {
                            tv_sub.setText(R.string.other_request_sent);
                            tv_sub.setTextColor(Color.parseColor("#A0A0A0"));
                            rl_sub.setBackgroundColor(Color.parseColor("#ffffff"));
                            rl_sub.setClickable(false);
                            // Writing the state into the bean means a rebind of this node draws
                            // "request sent" instead of the add button.
                            node.data.sub = "1";
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs SmackManager.admitFriend off the UI thread in the same way. On success the node moves
     * from "2" to "3" and the row is drawn as added. On failure nothing changes, so the user can
     * tap again.
     */
    private void acceptFriend(ExtendedNode<Type2Bean> node, String id, TextView tv_sub, RelativeLayout rl_sub) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean admitted = SmackManager.getInstance().admitFriend(id);
                rl_sub.post(new Runnable() {
                    @Override
                    public void run() {
                        if (admitted) {
                            tv_sub.setText(R.string.other_added);
                            tv_sub.setTextColor(Color.parseColor("#A0A0A0"));
                            rl_sub.setBackgroundColor(Color.parseColor("#ffffff"));
                            rl_sub.setClickable(true);
                            // The bean is updated with the view, so the status survives the holder
                            // being recycled and rebound.
                            node.data.sub = "3";
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches one avatar by employee number and both shows it and caches it. Each parameter is
     * encrypted with AES256Cipher and then URL-encoded, so the cipher text can travel as a request
     * parameter.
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
                        // decodeStream returns null for bytes that are not an image. Glide then
                        // gets a null model and clears the view instead of showing a picture.
                        Bitmap b = BitmapFactory.decodeStream(response.byteStream());
                        Glide.with(mContext)
                                .load(b)
                                .apply(requestOptions)
                                .into(imageView);
                        // Only a decoded bitmap is saved, under the lowercased empNo that setData
                        // later looks up, so a later bind can skip the network.
                        if(b!=null) {
                            ImageViewUtil.saveToLocal(b, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                        }
                    }
                })
                .failure(new IFailure() {
                    // On failure or a server error nothing is drawn, and the image view keeps
                    // whatever it showed before.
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
