/*
 * Binds each notice to a card holding an icon, a colored title bar, a push time, a nested list of
 * content lines and an optional detail link. Each notice's read flag, "Y" or "N", chooses gray or
 * black text for the link, the line under it and the content rows. Tapping the detail link tells
 * the server the notice was browsed, sets the flag to "Y" locally and redraws at once, then opens
 * a NoticeDetailFragment through the host fragment's parent. The list passed in is kept by
 * reference, so the caller's changes show after notifyDataSetChanged.
 */
package com.zentaria.dallas_mo.main.notice;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.ui.view.MyListView;
import com.zentaria.dallas_mo.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String READ = "Y";
    private static final String NO_READ = "N";
    private List<NoticeItemBean> objects=new ArrayList<>();
    private Context context;
    /**
     * Used only to reach the parent fragment that starts the detail screen.
     */
    private final DallasFragment FRAGMENT;

    public NoticeListAdapter(Context context, List<NoticeItemBean> objects, DallasFragment fragment) {
        this.context = context;
        this.objects=objects;
        FRAGMENT=fragment;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public NoticeItemBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Row views are reused; the holder kept in the tag saves a findViewById pass for each
        // recycled row.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.fragment_notice_item, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        NoticeItemBean item = getItem(position);
        ViewHolder vh = (ViewHolder) convertView.getTag();
        initializeViews(item, vh);

        return convertView;
    }

    private void initializeViews(NoticeItemBean object, ViewHolder holder) {
        Glide.with(context).load(object.getIcon()).into(holder.imgLevel);
        holder.tvTitle.setText(object.getTitle());
        // The color string must be in a format Color.parseColor accepts, such as "#RRGGBB", or
        // binding throws IllegalArgumentException.
        holder.rlTitleBar.setBackgroundColor(Color.parseColor(object.getColor()));
        holder.tvPushTime.setText(object.getPushTime());
        // A fresh nested adapter is made on every bind and takes the read flag as it is at that
        // moment, so a later flag change shows only after the row is bound again.
        holder.lvNotice.setAdapter(new NoticeContentAdapter(object.getNoticeContentItemBeans(),object.getReadFlag()));
        // Only "N" hides the link; any other value shows it.
        if(object.getDetailFlag().equals("N")){
            holder.tvDetail.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        }else {
            holder.tvDetail.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            // The bean travels in the tag because this one adapter serves as the click listener
            // for every row.
            holder.tvDetail.setTag(object);
            holder.tvDetail.setOnClickListener(this);
            if(object.getReadFlag().equals(READ)){
                holder.line.setBackgroundColor(context.getResources().getColor(R.color.line_gray));
                holder.tvDetail.setTextColor(context.getResources().getColor(R.color.theme_gray));
            }else {
                holder.line.setBackgroundColor(Color.BLACK);
                holder.tvDetail.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NoticeItemBean noticeItemBean= (NoticeItemBean) v.getTag();
        // The server update has no callbacks, so the local flag change below happens whether or
        // not the post succeeds.
        updateBrowse(noticeItemBean.getId());
        noticeItemBean.setReadFlag(READ);
        // Redrawing rebinds visible rows, so the tapped card turns gray before the detail screen
        // opens.
        notifyDataSetChanged();
        Bundle bundle=new Bundle();
        bundle.putString("KEY",noticeItemBean.getParameterName());
        bundle.putString("VALUE",noticeItemBean.getPushInfoId());
        NoticeDetailFragment noticeDetailFragment=new NoticeDetailFragment();
        noticeDetailFragment.setArguments(bundle);
        FRAGMENT.getParentFragments().getSupportDelegate().start(noticeDetailFragment);
    }

    protected class ViewHolder {

        private RelativeLayout rlTitleBar;
        private ImageView imgLevel;
        private TextView tvTitle,tvPushTime,tvDetail;
        private MyListView lvNotice;
        private View line;

        public ViewHolder(View view) {
            rlTitleBar=view.findViewById(R.id.rl_title_bar);
            imgLevel=view.findViewById(R.id.img_level);
            tvTitle=view.findViewById(R.id.tv_title);
            tvPushTime=view.findViewById(R.id.tv_push_time);
            lvNotice=view.findViewById(R.id.lv_notice);
            tvDetail=view.findViewById(R.id.tv_detail);
            line=view.findViewById(R.id.line);
        }
    }

    /**
     * Inner class so it can use the outer context and tvSetParColor; its own ViewHolder hides the
     * outer one by name.
     */
    protected class NoticeContentAdapter extends BaseAdapter{

        private List<NoticeContentItemBean> list;
        private String readFlag;

        public NoticeContentAdapter(List<NoticeContentItemBean> list,String readFlag) {
            this.list=list;
            this.readFlag=readFlag;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public NoticeContentItemBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.fragment_notice_content_item, null);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            NoticeContentItemBean item = getItem(position);
            ViewHolder vh = (ViewHolder) convertView.getTag();
            initializeViews(item, vh);

            return convertView;
        }

        private void initializeViews(NoticeContentItemBean object, ViewHolder holder) {
            holder.tvTitle.setText(object.getTitle());
            // A flag other than "N" or "Y" leaves the title with whatever color the view already
            // had.
            if(readFlag.equals("N")){
                holder.tvTitle.setTextColor(Color.BLACK);
            }else if(readFlag.equals("Y")){
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color.theme_gray));
            }
            tvSetParColor(holder.tvContent, object.getValue(), object.getColorLength(),object.getColor(), readFlag);
        }

        protected class ViewHolder {

            private TextView tvTitle,tvContent;

            public ViewHolder(View view) {
                tvTitle=view.findViewById(R.id.tv_title);
                tvContent=view.findViewById(R.id.tv_content);
            }
        }
    }

    // strRule is "start,length" of the part of content drawn in strColor
    private void tvSetParColor(TextView textView, String content, String strRule, String strColor,String browse) {

        // Plain text and its read color are set first, so the text still shows when no highlight
        // rule applies.
        tvSetValue(textView, content, browse);

        if (!content.isEmpty() && !strRule.isEmpty()) {
            // A non-empty rule must contain a comma, as indexOf returns -1 without one and
            // substring(0, -1) throws.
            String strStart = strRule.substring(0, strRule.indexOf(","));
            String strLength = strRule.substring(strRule.indexOf(",") + 1, strRule.length());
            // The defaults -1 and 0 make a missing start or length skip the highlight.
            int start = -1;
            int end = 0;
            if (!strStart.isEmpty()) {
                start = Integer.parseInt(strStart);
            }

            if (!strLength.isEmpty()) {
                // The second number is a length, not an end index: with content "Total 120 units"
                // and rule "6,3" the span covers indexes 6 to 9, the text "120".
                end = Integer.valueOf(strLength);
            }

            if (start >= 0 && end != 0) {
                SpannableString spanableInfo = new SpannableString(content);
                // start + end must not run past the content, or setSpan throws
                // IndexOutOfBoundsException.
                spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor(strColor)), start, start + end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Replacing the text keeps the text color that tvSetValue already set.
                textView.setText(spanableInfo);
            }
        }
    }

    private void tvSetValue(TextView textView, String content,String browse) {
        // Empty content hides the view, which also skips the read-flag coloring.
        if (content.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
            if(browse.equals(NO_READ)){
                textView.setTextColor(Color.BLACK);
            }else if(browse.equals(READ)){
                textView.setTextColor(context.getResources().getColor(R.color.theme_gray));
            }
        }
    }

    /**
     * Posts the browse mark without success, error or failure callbacks, so its outcome is never
     * checked here.
     */
    private void updateBrowse(String id){
        RestClient.builder()
                .params("Id", id)
                .params("Func", "PushTatManage-UpdateBrowseServer")
                .build()
                .post();
    }
}
