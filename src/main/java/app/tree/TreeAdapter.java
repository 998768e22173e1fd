/*
 * Shows a tree of departments and people as a flat, indented ListView. The nodes list holds only
 * the visible rows, in display order. toggle opens a contact page for a "single" row. For other
 * rows it inserts the node's direct children right after it or removes them, and collapse clears
 * expanded descendants first. getView draws each row from the node at that position, indents it by
 * level, and adds an avatar, a name and a detail arrow for "single" rows.
 */
package app.tree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.common2.BitmapUtils;
import app.util.file.FileUtils2;
import app.chat.ui.OrgTreeFragment;
import app.chat.ui.ContactDetailFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * Tree适配器
 */
public class TreeAdapter extends BaseAdapter {

    public OrgTreeFragment host;
    public LayoutInflater inflater;
    public Context context;
    public LinkedList<TreeNode> nodes;
    public int indentPx;

    public RequestOptions imageLoader = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    public TreeAdapter(OrgTreeFragment host, Context context, ListView listView, LinkedList<TreeNode> nodes) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.nodes = nodes;
        this.host = host;
        // The adapter installs its own click listener on the list, so every row tap goes to toggle
        // with the tapped position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position);
            }
        });

        // Converts 10 dp to pixels with rounding: at density 2.75 this is 27.5 + 0.5, which
        // truncates to 28.
        indentPx = (int)(context.getResources().getDisplayMetrics().density * 10 + 0.5f);
    }

    @Override
    public int getCount() {
        return this.nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are recycled. A new view is inflated only when none is offered, and its looked-up
        // children are kept in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.tree_listview_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.id_treenode_icon);
            holder.label = (TextView)convertView.findViewById(R.id.id_treenode_label);
            holder.clickArea = (LinearLayout)convertView.findViewById(R.id.id_confirm);
            holder.arrow = convertView.findViewById(R.id.iv_arrow);
            holder.header = convertView.findViewById(R.id.iv_header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        TreeNode node = nodes.get(position);
        holder.label.setText(node.getLabel());
        // An icon of -1 is the marker TreeHelper.updateIcon sets for leaves. INVISIBLE keeps the
        // icon's space, so labels stay aligned.
        if (node.getIcon() == -1) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(node.getIcon());
        }

        holder.clickArea.setTag(Integer.valueOf(position));

        // Both branches set arrow, header and bold, because a recycled view may still carry the
        // look of the other kind of row.
        if(!node.getType().equals("single")) {
            holder.arrow.setVisibility(View.GONE);
            holder.header.setVisibility(View.GONE);
            setBold(holder.label,false);
        }else {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.header.setVisibility(View.VISIBLE);
            // The avatar is first decoded from a cached file named by the lower-cased employee
            // number. Only when that decode gives null is BitmapUtils.loadImage asked to fetch it.
            Bitmap headerPic = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + node.getEmpNo().toLowerCase());
            if (headerPic == null) {
                BitmapUtils.loadImage(node.getEmpNo(), holder.header, imageLoader,context);
            } else {
                com.bumptech.glide.Glide.with(context).load(headerPic).apply(imageLoader).into(holder.header);
            }

            // A nickname equal to the label is not repeated. Otherwise label X with nickname Y is
            // shown as "X (Y)".
            if(TextUtils.equals(node.getLabel(), node.getNickname())){
                holder.label.setText(node.getLabel());
            }else {
                holder.label.setText(node.getLabel()+" ("+node.getNickname()+")");
            }

            setBold(holder.label,true);
        }
        final TreeNode finalNode = node;
        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入公司成员详情页
                ContactDetailFragment personalInfoFragment = new ContactDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("empNo", finalNode.getEmpNo());
                bundle.putString("name", finalNode.getEmpName());
                personalInfoFragment.setArguments(bundle);
                host.getSupportDelegate().start(personalInfoFragment);
            }
        });

        // Roots have level 1, so even top rows are indented one step. A level-3 node at 28 px per
        // step gets 84 px.
        int indent = node.getLevel() * indentPx;
        convertView.setPadding(indent, 5, 5, 5);

        return convertView;
    }

    /**
     * Uses fake bold on the text's Paint instead of changing the typeface, then requests a redraw.
     * A null view is ignored and any Throwable is swallowed.
     */
    public static void setBold(TextView textView, boolean flag) {
        if (textView != null) {
            try {
                Paint tp = textView.getPaint();
                if (tp != null){
                    tp.setFakeBoldText(flag);
                }
                textView.postInvalidate();//强制回调onDraw方法
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Expects the node's children to fill the rows just after it. Each child's expanded subtree is
     * removed first, so the child itself is always at position + 1 when it is removed. For
     * example, with rows P, A, A1, A2, B and A expanded, collapsing P removes A1 and A2, then A,
     * then B.
     */
    public final void collapse(TreeNode node, int position) {
        node.setExpanded(false);
        List<TreeNode> children = node.getChildren();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            TreeNode aNode = children.get(i);
            if (aNode.isExpanded()) {
                collapse(aNode, position + 1);
            }
            nodes.remove(position + 1);
        }
    }

    /**
     * A "single" row opens the contact page and changes nothing else. For other rows, a leaf does
     * nothing; otherwise the node flips its expanded state and the list is refreshed.
     */
    public final void toggle(int position) {
        TreeNode node = nodes.get(position);
        if(node.getType().equals("single")) {
            //进入公司成员详情页
            ContactDetailFragment personalInfoFragment = new ContactDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("empNo", node.getEmpNo());
            bundle.putString("name", node.getEmpName());
            personalInfoFragment.setArguments(bundle);
            host.getSupportDelegate().start(personalInfoFragment);
        }else {
            if (node == null) {
                return;
            }

            if (node.isLeaf()) {
                return;
            }

            boolean expanded = node.isExpanded();
            if (expanded) {
                List<TreeNode> children = node.getChildren();
                int size = children.size();
                for (int i = 0; i < size; i++) {
                    TreeNode aNode = children.get(i);
                    if (aNode.isExpanded()) {
                        collapse(aNode, position + 1);
                    }

                    nodes.remove(position + 1);
                }
            } else {
                // Only direct children are inserted, so a subtree opens one level at a time.
                nodes.addAll(position + 1, node.getChildren());
            }

            node.setExpanded(!expanded);
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView label;

        public LinearLayout clickArea;
        public ImageView arrow;
        public ImageView header;
    }
}
