/*
 * Shows the organisation tree as a flat ListView. nodes holds only the visible rows in display
 * order, and opening or closing a department inserts or removes its descendants right after its
 * own position. Row taps go through expandOrCollapse, and getView draws each row from the node's
 * icon, type and level. The list passed in is stored and changed in place, so the caller and the
 * adapter share it.
 */
package com.zentaria.dallas_mo.message.treeview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.MsgPerInfoFragmentOrganizational;

import java.util.LinkedList;
import java.util.List;

/**
 * The organisation tree as a list: a department row opens or closes its children (indented 10dp
 * a level), an employee row (type "single", with avatar) opens the person card.
 */
public class NodeTreeAdapter extends BaseAdapter {

    private final DallasFragment fragment;
    private final Activity activity;
    private final LayoutInflater inflater;
    private final LinkedList<Node> nodes;
    private final int indentPx;
    private final RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    public NodeTreeAdapter(DallasFragment fragment, Activity activity, ListView listView, LinkedList<Node> nodes) {
        this.fragment = fragment;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.nodes = nodes;
        // 10dp converted to pixels and rounded. At density 2.0 that gives 20px, so a level-2 row
        // starts 40px in.
        this.indentPx = (int) (activity.getResources().getDisplayMetrics().density * 10 + 0.5f);
        // The constructor installs the row tap listener itself, so creating the adapter is enough
        // to make taps work.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expandOrCollapse(position);
            }
        });
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tree_listview_item, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.id_treenode_icon);
            holder.label = convertView.findViewById(R.id.id_treenode_label);
            holder.arrow = convertView.findViewById(R.id.iv_arrow);
            holder.header = convertView.findViewById(R.id.iv_header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Node node = nodes.get(position);
        // -1 is the leaf marker set by NodeHelper. INVISIBLE keeps the icon's space, so labels
        // still line up with rows that show an arrow.
        if (node.getIcon() == -1) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(node.getIcon());
        }
        // Rows are recycled, so each branch resets the bold text and the arrow and avatar
        // visibility it needs.
        if (!"single".equals(node.getType())) {
            holder.label.setText(node.getName());
            holder.label.getPaint().setFakeBoldText(false);
            holder.arrow.setVisibility(View.GONE);
            holder.header.setVisibility(View.GONE);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.header.setVisibility(View.VISIBLE);
            // A cached avatar file, named by the lower-cased employee number, is tried first; if
            // it cannot be decoded, ImageViewUtil.getHeadPic is handed the image view instead.
            // Employee rows therefore need a non-null empNo.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + node.getEmpNo().toLowerCase());
            if (bitmap == null) {
                ImageViewUtil.getHeadPic(node.getEmpNo(), holder.header, requestOptions, activity);
            } else {
                Glide.with(activity).load(bitmap).apply(requestOptions).into(holder.header);
            }
            // The English name is appended only when it is present and differs from the name:
            // "Name"/"Eng" shows "Name (Eng)", while an equal or empty English name shows just
            // "Name".
            if (TextUtils.isEmpty(node.getEngName()) || TextUtils.equals(node.getName(), node.getEngName())) {
                holder.label.setText(node.getName());
            } else {
                holder.label.setText(node.getName() + " (" + node.getEngName() + ")");
            }
            holder.label.getPaint().setFakeBoldText(true);
            // The listener is set again on each bind, so a recycled row opens the node it
            // currently shows.
            holder.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPerson(node);
                }
            });
        }
        // Even level-1 roots get one indent. The other three paddings are raw pixels, not dp.
        convertView.setPadding(node.getLevel() * indentPx, 5, 5, 5);
        return convertView;
    }

    private void openPerson(Node node) {
        // Passes the employee number and name under the keys "empNo" and "name", and pushes the
        // card through the host fragment's support delegate.
        MsgPerInfoFragmentOrganizational personFragment = new MsgPerInfoFragmentOrganizational();
        Bundle bundle = new Bundle();
        bundle.putString("empNo", node.getEmpNo());
        bundle.putString("name", node.getEmpName());
        personFragment.setArguments(bundle);
        fragment.getSupportDelegate().start(personFragment);
    }

    /** Removes the visible rows below an open node, closing open children first. */
    private void collapse(Node node, int position) {
        node.setExpanded(false);
        // Each child sits at position + 1 in turn: its own open subtree is removed first, then the
        // child itself, so the next child moves up to that same index. For example, with rows [D,
        // A, A1, B], D at 0 and A open, A1 is removed, then A, then B, leaving [D].
        for (Node child : node.getChildren()) {
            if (child.isExpanded()) {
                collapse(child, position + 1);
            }
            nodes.remove(position + 1);
        }
    }

    /** Employee rows open the person card; department rows open or close. */
    public void expandOrCollapse(int position) {
        Node node = nodes.get(position);
        // Employees are checked before isLeaf because they have no children and would otherwise be
        // ignored.
        if ("single".equals(node.getType())) {
            openPerson(node);
            return;
        }
        // A department with no children changes nothing and triggers no refresh.
        if (node.isLeaf()) {
            return;
        }
        boolean expanded = node.isExpanded();
        if (expanded) {
            List<Node> children = node.getChildren();
            for (Node child : children) {
                if (child.isExpanded()) {
                    collapse(child, position + 1);
                }
                nodes.remove(position + 1);
            }
        } else {
            // Only direct children are inserted. A child opened earlier was closed when this node
            // collapsed, so its subtree stays hidden.
            nodes.addAll(position + 1, node.getChildren());
        }
        // The flag flips after the list edit; setExpanded also swaps the arrow icon that getView
        // draws.
        node.setExpanded(!expanded);
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row in the row's tag, so findViewById runs only when a row is
     * inflated.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView label;
        ImageView arrow;
        ImageView header;
    }
}
