/*
 * Binds notice detail rows to a list view and sends receive or finish actions for a row's task to
 * the server. getView reuses or inflates a row and hands it to initializeViews, which fills a
 * nested content list and picks one of three layouts from the item's task type: a receive button,
 * an editable description with a finish button, or a three-stage receive/process/finish timeline.
 * Both buttons route to onClick, which reads the row's bean from the button tag and posts it with
 * the logged-in employee number. A decoded result whose IsOK is "1" notifies the registered
 * RecFinTaskSuccess listener.
 */
package com.zentaria.dallas_mo.main.notice;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.ui.view.MyListView;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeDetailAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Holds the caller's list itself, not a copy, so changes the owner makes to that list show up
     * after notifyDataSetChanged.
     */
    private List<NoticeDetailItemBean> objects = new ArrayList<>();
    /**
     * Theme and gray colors are resolved once from resources in the constructor and reused for
     * every timeline stage.
     */
    private final int BLUE;
    private final int GRAY;
    /**
     * Optional listener; onClick checks it for null, so an adapter with none set still shows
     * toasts.
     */
    private RecFinTaskSuccess recFinTaskSuccess;

    public NoticeDetailAdapter(Context context, List<NoticeDetailItemBean> objects) {
        this.context = context;
        this.objects = objects;
        BLUE = context.getResources().getColor(R.color.theme);
        GRAY = context.getResources().getColor(R.color.bg_color_gray);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public NoticeDetailItemBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their ViewHolder in the view tag, so lookups by id happen only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_notice_detail_item, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        NoticeDetailItemBean object = getItem(position);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        initializeViews(object, viewHolder);
        return convertView;
    }

    /**
     * Every branch sets the visibility of each task-type block it touches, because a recycled row
     * may still show the blocks of its previous item.
     */
    private void initializeViews(final NoticeDetailItemBean object, ViewHolder holder) {
        // backColor must be a string Color.parseColor accepts, such as "#3366FF"; otherwise
        // binding throws.
        holder.lineBack.setBackgroundColor(Color.parseColor(object.getBackColor()));// frame color
        holder.tvRefNo.setText(object.getRefNo());// ref no
        // A fresh content adapter is built on each bind, so the nested list always matches the
        // current item.
        holder.lvContent.setAdapter(new NoticeDetailContentAdapter(object.getList())); // content
        if (object.getTaskType().equals("1")) { // receive
            holder.btnProcessingTask.setVisibility(View.VISIBLE);
            holder.llTaskType2.setVisibility(View.GONE);
            holder.llTaskType23.setVisibility(View.GONE);
            holder.btnProcessingTask.setOnClickListener(this);
            // The tag carries the bean to onClick, which tells the two buttons apart only by view
            // id.
            holder.btnProcessingTask.setTag(object);
        } else {
            holder.btnProcessingTask.setVisibility(View.GONE);
            // The editable block appears only for task type "2" when the row's recEmpNo equals the
            // logged-in employee number; any other type "2" row falls through to the read-only
            // timeline.
            if (object.getTaskType().equals("2") && object.getRecEmpNo().equals(DallasPreference.getEmpNo())) {  // I need process
                holder.llTaskType2.setVisibility(View.VISIBLE);
                holder.llTaskType23.setVisibility(View.GONE);
                holder.btnFinishTask.setOnClickListener(this);
                holder.btnFinishTask.setTag(object);
                // The watcher stored in the tag belongs to whatever item this recycled row last
                // showed; removing it first stops the setText below from overwriting that older
                // item's processDesc.
                if (holder.etProcessDesc.getTag() instanceof TextWatcher) {
                    holder.etProcessDesc.removeTextChangedListener((TextWatcher) holder.etProcessDesc.getTag());
                }
                // Restores the text typed for this item earlier, since the bean, not the view,
                // holds the edit across scrolling.
                holder.etProcessDesc.setText(object.getProcessDesc());
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each keystroke is written back to the bean; onClick later sends this
                        // value as Desc for a finish request.
                        object.setProcessDesc(String.valueOf(s));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                holder.etProcessDesc.addTextChangedListener(watcher);
                // Kept in the tag so the next bind of this recycled row can find and detach it.
                holder.etProcessDesc.setTag(watcher);
            } else { // I finished or I only read
                // Type "2" rows reaching here belong to another employee, so the hours and
                // description block stays hidden.
                if (object.getTaskType().equals("2")) { // UnProcess
                    holder.llProcessFiishContent.setVisibility(View.GONE);
                } else { // In Process || Finished
                    holder.llProcessFiishContent.setVisibility(View.VISIBLE);
                    holder.tvProgressHours.setText(object.getProcessHours());
                    holder.tvProgressDesc.setText(object.getProcessDesc());
                }

                holder.llTaskType23.setVisibility(View.VISIBLE);
                holder.llTaskType2.setVisibility(View.GONE);

                // default show color
                setTextInfo(holder.tvReceiveTime, "", GRAY);
                setTextInfo(holder.tvReceiveDate, "", GRAY);
                holder.tvReceiveTitle.setTextColor(GRAY);
                setTextInfo(holder.tvReceiveEmpName, "", GRAY);
                setTextInfo(holder.tvProcessTime, "", GRAY);
                setTextInfo(holder.tvProcessDate, "", GRAY);
                holder.tvProcessTitle.setTextColor(GRAY);
                setTextInfo(holder.tvProcessEmpName, "", GRAY);
                setTextInfo(holder.tvFinishTime, "", GRAY);
                setTextInfo(holder.tvFinishDate, "", GRAY);
                holder.tvFinishTitle.setTextColor(GRAY);
                setTextInfo(holder.tvFinishEmpName, "", GRAY);
                holder.imgReceivePoint.setColorFilter(GRAY);
                holder.imgProgressPoint.setColorFilter(GRAY);
                holder.imgFinishPoint.setColorFilter(GRAY);
                holder.lineReceiveRight.setBackgroundColor(GRAY);
                holder.lineProgressLeft.setBackgroundColor(GRAY);
                holder.lineProgressRight.setBackgroundColor(GRAY);
                holder.lineFinishLeft.setBackgroundColor(GRAY);
                // Stages turn blue only in order: receiveTime "08:00" with processTime "" colors
                // just the receive stage, and finishTime is not checked at all. Each time field
                // must be non-null because isEmpty is called on it.
                if (!object.getReceiveTime().isEmpty()) {
                    setTextInfo(holder.tvReceiveTime, object.getReceiveTime(), BLUE);
                    setTextInfo(holder.tvReceiveDate, object.getReceiveDate(), BLUE);
                    setTextInfo(holder.tvReceiveTitle, object.getReceiveTitle(), BLUE);
                    setTextInfo(holder.tvReceiveEmpName, object.getReceiveEmpName(), BLUE);
                    holder.imgReceivePoint.setColorFilter(BLUE);
                    holder.lineReceiveRight.setBackgroundColor(BLUE);
                    if (!object.getProcessTime().isEmpty()) {
                        setTextInfo(holder.tvProcessTime, object.getProcessTime(), BLUE);
                        setTextInfo(holder.tvProcessDate, object.getProcessDate(), BLUE);
                        setTextInfo(holder.tvProcessTitle, object.getProcessTitle(), BLUE);
                        setTextInfo(holder.tvProcessEmpName, object.getProcessEmpName(), BLUE);
                        holder.imgProgressPoint.setColorFilter(BLUE);
                        holder.lineProgressLeft.setBackgroundColor(BLUE);
                        if (!object.getFinishTime().isEmpty()) {
                            setTextInfo(holder.tvFinishTime, object.getFinishTime(), BLUE);
                            setTextInfo(holder.tvFinishDate, object.getFinishDate(), BLUE);
                            setTextInfo(holder.tvFinishTitle, object.getFinishTitle(), BLUE);
                            setTextInfo(holder.tvFinishEmpName, object.getFinishEmpName(), BLUE);
                            holder.imgFinishPoint.setColorFilter(BLUE);
                            // The line right of the process point turns blue only when the finish
                            // stage is reached, linking the two points.
                            holder.lineProgressRight.setBackgroundColor(BLUE);
                            holder.lineFinishLeft.setBackgroundColor(BLUE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets text and color together, so a stage's text and color cannot be left out of step.
     */
    private void setTextInfo(TextView textView, String content, int color) {
        textView.setText(content);
        textView.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        // Stays empty if the clicked view is neither button; the request is still sent with that
        // empty type.
        String type = "";
        if (v.getId() == R.id.btn_processing_task) { // receive
            type = "1";
        } else if (v.getId() == R.id.btn_finish_task) { // finish
            type = "2";
        }
        NoticeDetailItemBean object = (NoticeDetailItemBean) v.getTag();
        RestClient.builder()
                .params("Id", object.getId())
                .params("EmpNo", DallasPreference.getEmpNo())
                .params("Type", type)
                .params("Desc", type.equals("2") ? object.getProcessDesc() : "")
                .params("TaskType", "2")
                .params("TatBee", "2")
                .params("Func", "AppMessageManage-RecFinTask")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A null body is treated like a server error and only shows the generic
                        // message.
                        if (response != null) {
                            // The body is decrypted with the default key of AES256Cipher before
                            // fastjson maps it to CommonResult.
                            CommonResult result = JSONObject.parseObject(
                                    AES256Cipher.AES_Decode_Post_Default_Key(response),
                                    CommonResult.class);
                            if (result.getIsOK().equals("1")) {
                                // The listener runs before the toast; the fragment's listener
                                // reloads the whole list from the server.
                                if (recFinTaskSuccess != null) {
                                    recFinTaskSuccess.onSuccess();
                                }
                                ToastUtils.showShort(context, "success");
                            } else {
                                ToastUtils.showShort(context, result.getMsg());
                            }
                        } else {
                            ToastUtils.showShort(context, R.string.server_error);
                        }
                    }
                }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(context, R.string.server_error);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastUtils.showShort(context, R.string.server_error);
            }
        }).build().post();
    }

    /**
     * Lists the title/value entries of one item and uses the outer adapter's context and
     * tvSetParColor.
     */
    protected class NoticeDetailContentAdapter extends BaseAdapter {

        private List<NoticeDetailContentBean> list;

        public NoticeDetailContentAdapter(List<NoticeDetailContentBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public NoticeDetailContentBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_notice_detail_content_item, null);
                // Inside this adapter ViewHolder resolves to its own nested class, not the outer
                // row holder.
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            NoticeDetailContentBean object = getItem(position);
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            initializeViews(object, viewHolder);
            return convertView;
        }

        private void initializeViews(NoticeDetailContentBean object, ViewHolder holder) {
            holder.tvTitle.setText(object.getTitle());
            tvSetParColor(holder.tvContent, object.getValue(), object.getColorLength(), object.getColor());
        }

        protected class ViewHolder {
            private TextView tvTitle;
            private TextView tvContent;

            public ViewHolder(View view) {
                tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tvContent = (TextView) view.findViewById(R.id.tv_content);
            }
        }
    }

    /**
     * Colors part of content using a "start,length" rule. For content "Status: Late", rule "8,4"
     * and color "#FF0000", start is 8 and length 4, so characters 8 to 11 ("Late") turn red. If
     * content or rule is empty, the plain text stays.
     */
    private void tvSetParColor(TextView textView, String content, String strRule, String strColor) {
        textView.setText(content);
        if (content.isEmpty() || strRule.isEmpty()) {
            return;
        }
        // The text before the first comma is the start and the text after it is the length; either
        // side may be empty.
        String strStart = strRule.substring(0, strRule.indexOf(","));
        String strLength = strRule.substring(strRule.indexOf(",") + 1, strRule.length());
        int start = strStart.isEmpty() ? -1 : Integer.parseInt(strStart);
        int length = strLength.isEmpty() ? 0 : Integer.valueOf(strLength);
        // An empty start becomes -1 and an empty length becomes 0, so ",4" or "8," leaves the text
        // uncolored.
        if (start < 0 || length == 0) {
            return;
        }
        SpannableString spanableInfo = new SpannableString(content);
        // The span end is start + length and is exclusive, so it must not go past content.length()
        // or setSpan throws.
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor(strColor)), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanableInfo);
    }

    /**
     * Caches every view of one notice row; the ids must exist in fragment_notice_detail_item or
     * the casts and later calls fail.
     */
    protected class ViewHolder {
        private View lineBack;
        private TextView tvRefNo;
        private MyListView lvContent;
        private Button btnProcessingTask;
        private LinearLayout llTaskType2;
        private EditText etProcessDesc;
        private Button btnFinishTask;
        private LinearLayout llTaskType23;
        private LinearLayout llProcessFiishContent;
        private TextView tvProgressHours;
        private TextView tvProgressDesc;
        private TextView tvReceiveTime;
        private TextView tvReceiveDate;
        private ImageView imgReceivePoint;
        private View lineReceiveRight;
        private TextView tvReceiveTitle;
        private TextView tvReceiveEmpName;
        private TextView tvProcessTime;
        private TextView tvProcessDate;
        private ImageView imgProgressPoint;
        private View lineProgressLeft;
        private View lineProgressRight;
        private TextView tvProcessTitle;
        private TextView tvProcessEmpName;
        private TextView tvFinishTime;
        private TextView tvFinishDate;
        private ImageView imgFinishPoint;
        private View lineFinishLeft;
        private TextView tvFinishTitle;
        private TextView tvFinishEmpName;

        public ViewHolder(View view) {
            lineBack = view.findViewById(R.id.line_back);
            tvRefNo = (TextView) view.findViewById(R.id.tv_ref_no);
            lvContent = (MyListView) view.findViewById(R.id.lv_content);
            btnProcessingTask = (Button) view.findViewById(R.id.btn_processing_task);
            llTaskType2 = (LinearLayout) view.findViewById(R.id.ll_task_type_2);
            etProcessDesc = (EditText) view.findViewById(R.id.et_process_desc);
            btnFinishTask = (Button) view.findViewById(R.id.btn_finish_task);
            llTaskType23 = (LinearLayout) view.findViewById(R.id.ll_task_type_23);
            llProcessFiishContent = (LinearLayout) view.findViewById(R.id.ll_process_fiish_content);
            tvProgressHours = (TextView) view.findViewById(R.id.tv_progress_hours);
            tvProgressDesc = (TextView) view.findViewById(R.id.tv_progress_desc);
            tvReceiveTime = (TextView) view.findViewById(R.id.tv_receive_time);
            tvReceiveDate = (TextView) view.findViewById(R.id.tv_receive_date);
            imgReceivePoint = (ImageView) view.findViewById(R.id.img_receive_point);
            lineReceiveRight = view.findViewById(R.id.line_receive_right);
            tvReceiveTitle = (TextView) view.findViewById(R.id.tv_receive_title);
            tvReceiveEmpName = (TextView) view.findViewById(R.id.tv_receive_emp_name);
            tvProcessTime = (TextView) view.findViewById(R.id.tv_process_time);
            tvProcessDate = (TextView) view.findViewById(R.id.tv_process_date);
            imgProgressPoint = (ImageView) view.findViewById(R.id.img_progress_point);
            lineProgressLeft = view.findViewById(R.id.line_progress_left);
            lineProgressRight = view.findViewById(R.id.line_progress_right);
            tvProcessTitle = (TextView) view.findViewById(R.id.tv_process_title);
            tvProcessEmpName = (TextView) view.findViewById(R.id.tv_process_emp_name);
            tvFinishTime = (TextView) view.findViewById(R.id.tv_finish_time);
            tvFinishDate = (TextView) view.findViewById(R.id.tv_finish_date);
            imgFinishPoint = (ImageView) view.findViewById(R.id.img_finish_point);
            lineFinishLeft = view.findViewById(R.id.line_finish_left);
            tvFinishTitle = (TextView) view.findViewById(R.id.tv_finish_title);
            tvFinishEmpName = (TextView) view.findViewById(R.id.tv_finish_emp_name);
        }
    }

    /**
     * Called after the server accepts a receive or finish, so the host can refresh its data.
     */
    public interface RecFinTaskSuccess {
        void onSuccess();
    }

    public void setRecFinTaskSuccess(RecFinTaskSuccess recFinTaskSuccess) {
        this.recFinTaskSuccess = recFinTaskSuccess;
    }
}
