/*
 * Binds one tree row as either a collapsible header or a contact entry, chosen by the data's head
 * value. A header shows the name and an arrow, and a click toggles the node through the adapter. A
 * contact shows its name, an avatar from the local avatar folder or BitmapUtils, and an action
 * button styled by the sub code. Tapping the button sends or accepts a friend request through
 * XmppManager and, on success, rewrites sub so a later rebind keeps the new look. Tapping the row
 * opens ContactDetailFragment through the navigator.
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
import com.zentaria.dallas_mo.message.bean.Type2Bean;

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

public class ContactRequestViewHolder extends TreeViewHolder<Type2Bean> implements View.OnLongClickListener {

    public TextView nameText;
    public ImageView avatar;

    public LinearLayout layout, anotherLayout;
    public TextView detailText, actionText;
    public ImageView anotherImage;
    public RelativeLayout actionLayout;
    public View itemRoot;
    /**
     * Built once per holder from the constructor's context, and shown around each friend-request
     * call.
     */
    public ProgressDialog progressDialog;
    public Context context;
    public HorizontalAnimFragment navigator;
    /**
     * Center crop plus a 20 pixel corner radius, used by both avatar load paths so either source
     * gives the same shape.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    /**
     * context backs the dialog and the Glide loads. navigator must be set before any contact row
     * is tapped, because that click starts a fragment through it.
     */
    public ContactRequestViewHolder(String argument, TreeActions adapter, View itemView, Context context, HorizontalAnimFragment navigator) {
        super(adapter, itemView);
        itemRoot = itemView;
        nameText = itemView.findViewById(R.id.textView);
        avatar = itemView.findViewById(R.id.image);
        itemView.setOnLongClickListener(this);

        detailText = itemView.findViewById(R.id.textView_another);
        anotherImage = itemView.findViewById(R.id.image_another);

        anotherLayout = itemView.findViewById(R.id.ll_another);
        layout = itemView.findViewById(R.id.ll);
        actionText = itemView.findViewById(R.id.tv_sub);
        actionLayout = itemView.findViewById(R.id.rl_sub);
        LinearLayout detailLayout = itemView.findViewById(R.id.ll_item);
        this.context = context;
        progressDialog = new ProgressDialog(this.context);
        this.navigator = navigator;
    }

    /**
     * Clicks for this row are wired in bind, on itemRoot and actionLayout.
     */
    @Override
    public View getClickTarget() {
        return null;
    }

    @Override
    public void bind(TreeNode<Type2Bean> node) {

        // head must be non-null because equals is called on it. "single_type" selects the header
        // layout, and any other value selects the contact layout.
        if (node.data.head.equals("single_type")) {
            layout.setVisibility(View.VISIBLE);
            anotherLayout.setVisibility(View.GONE);
            nameText.setText(node.data.name);

            // The arrow points down when the node is expanded and up when it is collapsed.
            avatar.setImageResource(node.expanded ? R.drawable.down : R.drawable.up);

            // INVISIBLE keeps the arrow's space in the layout for a childless header.
            if (!node.hasChildren()) {
                avatar.setVisibility(View.INVISIBLE);
            } else {
                avatar.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind, and getLayoutPosition is read at click time,
            // so a recycled holder toggles the position it currently shows.
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.toggleItem(getLayoutPosition());
                }
            });

        } else {
            // Both layouts live in one row, so each branch shows its own and hides the other.
            layout.setVisibility(View.GONE);
            anotherLayout.setVisibility(View.VISIBLE);

            // TextUtils.equals also treats two nulls as equal. Example: name "X" with enName "X"
            // shows X; with enName "Y" it shows X (Y).
            if (TextUtils.equals(node.data.name, node.data.enName)) {
                detailText.setText(node.data.name);
            } else {
                detailText.setText(node.data.name + " (" + node.data.enName + ")");
            }

            // id must be non-null for toLowerCase. decodeFile returns null when the file is
            // missing or unreadable, and the avatar then falls back to BitmapUtils.loadImage with
            // the raw id.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + node.data.id.toLowerCase());
            if (null == bitmap) {
                BitmapUtils.loadImage(node.data.id, anotherImage, requestOptions, context);
            } else {
                com.bumptech.glide.Glide.with(context).load(bitmap).apply(requestOptions).into(anotherImage);
            }
            // sub must be non-null. Codes 0 to 3 pick the add, sent, agree and added labels with
            // their colors and backgrounds. Any other code sets nothing, so the row keeps whatever
            // a recycled holder last showed.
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
            // sub is read at click time, so after a successful call the updated code decides the
            // next tap. Only codes 0 and 2 act.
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
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment gets the entry's getUser and getName values as its empNo and
                    // name arguments.
                    ContactEntityAddress entryPopup = new ContactEntityAddress(node.data.id, node.data.name, node.data.sub, true, null);

                    entryPopup.setEmpRole(node.data.empRole);
                    ContactDetailFragment newFragment = new ContactDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("empNo", entryPopup.getUser());
                    bundle.putString("name", entryPopup.getName());
                    newFragment.setArguments(bundle);
                    navigator.getSupportDelegate().start(newFragment);
                }
            });
        }
    }

    /**
     * Runs on the click's thread. It shows the dialog, then calls XmppManager synchronously. Only
     * a true result restyles the button as added and sets sub to 3, and on false the button and
     * code stay unchanged. The dialog is dismissed in both cases.
     */
    public final void markAdded(TreeNode<Type2Bean> node, String uid, TextView actionText, RelativeLayout actionLayout) {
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
     * Same flow as markAdded for sending a request with the user's name. Success shows the sent
     * state, turns off clicking and sets sub to 1, a code the click listener ignores.
     */
    public final void sendFriendRequest(TreeNode<Type2Bean> node, String uid, String userName, TextView actionText, RelativeLayout actionLayout) {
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
     * Returning true consumes every long press, with no other action.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

}
