/*
 * Binds one contact row in the tree: the name with enName when it differs, an avatar from the
 * local avatar folder or BitmapUtils, and an action button styled by the sub code. Tapping the
 * button sends or accepts a friend request through XmppManager, and on success rewrites sub so
 * later binds keep the new look. Tapping the detail area opens ContactDetailFragment through the
 * navigator. A long press removes the nested entry through the adapter.
 */
package app.contact.request;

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

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.Type3Bean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.chat.invite.XmppManager;
import app.config.HorizontalAnimFragment;
import app.chat.ui.ContactDetailFragment;
import app.common2.BitmapUtils;
import app.ui.recycler.tree.TreeActions;
import app.ui.recycler.tree.TreeNode;
import app.ui.recycler.tree.TreeViewHolder;
import app.util.file.FileUtils2;

public class SuggestionViewHolder extends TreeViewHolder<Type3Bean> implements View.OnLongClickListener {

    public ProgressDialog progressDialog;
    public TextView nameText, actionText;
    public RelativeLayout actionLayout;
    public ImageView avatar;

    public Context context;

    public LinearLayout detailLayout;
    public HorizontalAnimFragment navigator;
    /**
     * Center crop plus a 20 pixel corner radius, shared by the file and remote avatar paths.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    /**
     * context backs the progress dialog and the Glide loads. navigator must be set before the
     * detail area is tapped.
     */
    public SuggestionViewHolder(String argument, TreeActions adapter, View itemView, Context context, HorizontalAnimFragment navigator) {
        super(adapter, itemView);
        nameText = itemView.findViewById(R.id.textView);
        avatar = itemView.findViewById(R.id.image);
        actionText = itemView.findViewById(R.id.tv_sub);
        actionLayout = itemView.findViewById(R.id.rl_sub);
        detailLayout = itemView.findViewById(R.id.ll_item);
        this.context = context;
        progressDialog = new ProgressDialog(this.context);
        this.navigator = navigator;
    }

    @Override
    public void bind(TreeNode<Type3Bean> node) {
        // TextUtils.equals also treats two nulls as equal. Example: name "X" with enName "Y" shows
        // X (Y), and with enName "X" just X.
        if (TextUtils.equals(node.data.name, node.data.enName)) {
            nameText.setText(node.data.name);
        } else {
            nameText.setText(node.data.name + " (" + node.data.enName + ")");
        }
        // id must be non-null. A missing or unreadable file makes decodeFile return null, and the
        // avatar then falls back to BitmapUtils.loadImage with the raw id.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + node.data.id.toLowerCase());
        if (null == bitmap) {
            BitmapUtils.loadImage(node.data.id, avatar, requestOptions, context);
        } else {
            com.bumptech.glide.Glide.with(context).load(bitmap).apply(requestOptions).into(avatar);
        }
        // sub must be non-null. Codes 0 to 3 choose label, text color and background. Any other
        // code sets nothing, so a recycled holder keeps its last look.
        if (node.data.sub.equals("0")) {
            actionText.setText(R.string.contacts_add_contacts);
            actionText.setTextColor(Color.parseColor("#3E7FE7"));
            actionLayout.setBackgroundResource(R.drawable.shape_round_corner_line);
        } else if (node.data.sub.equals("1")) {
            actionText.setText(R.string.other_request_sent);
            actionText.setTextColor(Color.parseColor("#A0A0A0"));
            actionLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if (node.data.sub.equals("2")) {
            actionText.setText(R.string.other_agree);
            actionText.setTextColor(Color.parseColor("#FFFFFF"));
            actionLayout.setBackgroundResource(R.drawable.shape_round_corner);
        } else if (node.data.sub.equals("3")) {
            actionText.setText(R.string.other_added);
            actionText.setTextColor(Color.parseColor("#A0A0A0"));
            actionLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // Rebound on each bind, and sub is read at click time, so only codes 0 and 2 act and the
        // code left by a successful call decides the next tap.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.data.sub.equals("0")) {
                    sendFriendRequest(node, node.data.id, node.data.name, actionText, actionLayout);
                } else if (node.data.sub.equals("2")) {
                    markAdded(node, node.data.id, actionText, actionLayout);
                }
            }
        });
        // Only detailLayout opens details, so taps elsewhere on the row are not routed there.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactEntityAddress entryPopup = new ContactEntityAddress(node.data.id, node.data.name, node.data.sub, true, null);
                ContactDetailFragment newFragment = new ContactDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("empNo", entryPopup.getUser());
                bundle.putString("name", entryPopup.getName());
                newFragment.setArguments(bundle);
                navigator.getSupportDelegate().start(newFragment);
            }
        });
    }

    /**
     * Synchronous on the click's thread, between dialog show and dismiss. Only a true result from
     * XmppManager restyles the button as added and sets sub to 3.
     */
    public final void markAdded(TreeNode<Type3Bean> node, String uid, TextView actionText, RelativeLayout actionLayout) {
        progressDialog.show();
        boolean repFlag = XmppManager.getInstance().acceptFriendRequest(uid);
        if (repFlag) {
            actionText.setText(R.string.other_added);
            actionText.setTextColor(Color.parseColor("#A0A0A0"));
            actionLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            actionLayout.setClickable(true);
            node.data.sub = "3";
        }
        progressDialog.dismiss();
    }

    /**
     * On a true result it shows the sent state, turns off clicking and sets sub to 1, which the
     * click listener ignores. On false nothing changes.
     */
    public final void sendFriendRequest(TreeNode<Type3Bean> node, String uid, String userName, TextView actionText, RelativeLayout actionLayout) {
        progressDialog.show();
        boolean repFlag = XmppManager.getInstance().sendFriendRequest(uid, userName, null);
        if (repFlag) {
            actionText.setText(R.string.other_request_sent);
            actionText.setTextColor(Color.parseColor("#A0A0A0"));
            actionLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            actionLayout.setClickable(false);
            node.data.sub = "1";
        }
        progressDialog.dismiss();
    }

    /**
     * Passes the position at press time and 0 to removeNested, and returns true to consume the
     * press.
     */
    @Override
    public boolean onLongClick(View v) {
        adapter.removeNested(getLayoutPosition(), 0);
        return true;
    }

    /**
     * Clicks for this row are wired in bind, on actionLayout and detailLayout.
     */
    @Override
    public View getClickTarget() {
        return null;
    }
}
