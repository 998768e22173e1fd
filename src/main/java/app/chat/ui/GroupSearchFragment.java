/*
 * Lets the user search the locally stored groups by name and open a chat with the chosen group.
 * Group data is read once from preferences as JSON into allGroups. Each text change in the search
 * box starts a background filter, and its result replaces filteredGroups on the UI thread only if
 * that keyword is still the current one. filteredGroups is the same list object the adapter holds,
 * so updateResultView only has to notify the adapter or show a no-result message with the keyword
 * highlighted. The app language, read once in onViewCreated, decides which name field is matched
 * and shown.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import app.config.HorizontalAnimFragment;
import app.util.ActivityUtil;
import app.chat.image.DividerDecoration;
import app.common2.AppUtils;
import app.prefs.AppPrefs;
import app.log.DebugLog;
import app.util.file.FileUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupSearchFragment extends HorizontalAnimFragment implements View.OnClickListener {
    private RecyclerView resultList;
    private TextView resultText;
    private TextView cancelView;
    private EditText searchInput;
    private ImageView closeView;
    /**
     * Current search text. The text watcher writes it; the filter callback reads it to drop stale
     * results, and both updateResultView and the adapter read it to highlight matches.
     */
    private String keyword;
    private GroupAdapter adapter;
    /**
     * Stays null unless loadGroups finds non-empty stored data; the filter treats null the same as
     * an empty list.
     */
    private List<GroupBean> allGroups;
    /**
     * The adapter holds this same instance, so it is always cleared and refilled in place rather
     * than reassigned.
     */
    private List<GroupBean> filteredGroups = new ArrayList<>();
    private LinearLayout noResultLayout;
    /**
     * Avatars are center-cropped, then given rounded corners with a radius of 20 pixels.
     */
    private RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    private String language;
    private LinearLayoutManager layoutManager;
    private Activity activity;
    private Context context;
    /**
     * Self reference passed to ChatLauncher from the row click handler inside the adapter.
     */
    private GroupSearchFragment fragment;

    @Override
    public void onDestroy() {
        hideSoftInput();
        super.onDestroy();
    }

    @Override
    public Object setLayout() {
        return R.layout.home_search_group_frg;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        context = getContext();
        activity=getActivity();
        fragment=this;
        language = AppUtils.getAppLanguage(context);
        // Order matters: the views, the adapter and allGroups must exist before setText, because
        // setting the initial keyword fires the text watcher, which filters allGroups and toggles
        // closeView. getArguments() must not be null here.
        initViews();
        initRecyclerView();
        loadGroups();
        keyword = getArguments().getString("KEYWORD");
        searchInput.setText(keyword);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new DividerDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
        adapter = new GroupAdapter(filteredGroups);
        resultList.setAdapter(adapter);
    }

    private void initViews() {
        ProgressDialog progressDialog = new ProgressDialog(context);
        noResultLayout = findViewById(R.id.ll_no_result);
        resultList = findViewById(R.id.mrv_result);
        cancelView = findViewById(R.id.cancel_action);
        cancelView.setOnClickListener(this);
        searchInput = findViewById(R.id.et_search);
        resultText = findViewById(R.id.tv_search_result);
        closeView = findViewById(R.id.img_close);
        closeView.setOnClickListener(this);

        // Compares the text before and after each change and ignores edits that leave it the same.
        // Empty text hides the close button and clears the results without starting a filter
        // thread.
        searchInput.addTextChangedListener(new TextWatcher() {
            String previous_text = "";
            String current_text = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                previous_text = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                current_text = charSequence.toString();
                if (TextUtils.equals(previous_text, current_text)) {
                    return;
                } else {
                    // Reads the box directly; at this point it equals current_text.
                    keyword = searchInput.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        closeView.setVisibility(View.GONE);
                        filteredGroups.clear();
                        updateResultView();
                    } else {
                        closeView.setVisibility(View.VISIBLE);
                        filterGroups(keyword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    // Case-insensitive start index of subString in text, or null when it does not occur
    private static Integer findMatchIndex(String text, String subString) {
        // Pattern.quote makes the keyword literal, so regex characters such as "." match only
        // themselves. Both sides are lowercased, so text "My Group" with subString "gro" returns
        // 3.
        Pattern p = Pattern.compile(Pattern.quote(subString.toLowerCase()));
        Matcher m = p.matcher(text.toLowerCase());
        return m.find() ? m.start() : null;
    }

    private void filterGroups(String keyword) {
        // A new thread starts on every qualifying keystroke, so several can run at once and finish
        // in any order.
        new Thread(new Runnable() {
            @
                    SuppressLint("NotifyDataSetChanged")
            @Override
            public void run() {
                final List<GroupBean> result = new ArrayList<>();
                if (allGroups != null && allGroups.size() > 0) {
                    for (int i = 0; i < allGroups.size(); i++) {
                        if (allGroups.get(i) == null) {
                            continue;
                        }
                        // Only the name field for the current language is tested, with
                        // String.contains, which is case-sensitive. Any other language value adds
                        // nothing, so the result is empty.
                        if (TextUtils.equals(language, "English")) {
                            if (allGroups.get(i).getNaturalname().contains(keyword)) {
                                result.add(allGroups.get(i));
                            }
                        } else if (TextUtils.equals(language, "TraditionalChinese")) {
                            if (allGroups.get(i).getTraditionalName().contains(keyword)) {
                                result.add(allGroups.get(i));
                            }
                        } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                            if (allGroups.get(i).getChineseName().contains(keyword)) {
                                result.add(allGroups.get(i));
                            }
                        }
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The parameter keyword shadows the field. For example, when "a" then "ab"
                        // are typed quickly and the "a" result arrives last, it no longer matches
                        // the field and is dropped.
                        if (!TextUtils.equals(keyword, GroupSearchFragment.this.keyword)) {
                            return;
                        }
                        // filteredGroups is only changed here and in the watcher, both on the UI
                        // thread, so the adapter never sees a half-filled list.
                        filteredGroups.clear();
                        filteredGroups.addAll(result);
                        updateResultView();
                    }
                });
            }
        }).start();

    }

    private void loadGroups() {
        String datajson = AppPrefs.getGroupData();
        if (!TextUtils.isEmpty(datajson)) {
            allGroups = JSON.parseArray(datajson, GroupBean.class);
            // Removes null entries the JSON array may contain, so [{...},null] leaves one group;
            // the filter's own null check skips any left over.
            allGroups.removeAll(Collections.singleton(null));
        }
        // Logs the group count, which is 0 when nothing was stored.
        DebugLog.logErrorDefault("smack=====search=====" + (allGroups == null ? 0 : allGroups.size()));
    }

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    private void updateResultView() {
        // There are three states. Results show the list; no results with an empty keyword hides
        // both views; no results with a keyword shows the message.
        if (this.filteredGroups != null && filteredGroups.size() > 0) {
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            if (TextUtils.isEmpty(keyword)) {
                noResultLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                // The message is the localized prefix, then the keyword in curly quotes, then the
                // localized suffix.
                String noResultMessage = getResources().getString(R.string.search_no_result) + "“" + keyword + "”" + getResources().getString(R.string.search_no_chat_message);
                resultText.setText(noResultMessage);
                // offset of the quoted keyword inside the localized message
                int start;
                if (TextUtils.equals(AppUtils.getAppLanguage(context), "English")) {
                    start = 3;
                } else {
                    start = 5;
                }
                // The span covers keyword.length() characters from start; for example, start 3
                // with keyword "team" colors characters 3 up to 7.
                int end = start + keyword.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(noResultMessage);
                // The ClickableSpan is used only for its color and no underline. Its onClick is
                // empty, so tapping it does nothing.
                ClickableSpan colorSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {      //重写
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);    //去掉下划线
                    }

                    @Override
                    public void onClick(@NonNull View view) {

                    }
                };
                builder.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //文本中有的控件要进行设置下才有效
                resultText.setText(builder);
                // LinkMovementMethod is what lets clickable spans in the TextView react to touch.
                resultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing asks ActivityUtil to finish the host activity and hides the keyboard before the
        // superclass call.
        ActivityUtil.finishActivity(getActivity());
        hideSoftInput();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel hides the keyboard and pops the fragment. Close clears the text, and through the
        // watcher that hides the close button and empties the results.
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            searchInput.setText("");
        }
    }

    /**
     * Shows each group in the list it was given; the fragment passes filteredGroups, so changes to
     * that list show up after a notify.
     */
    public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GroupBean> groups;

        public GroupAdapter(List<GroupBean> groups) {
            this.groups = groups;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.home_search_item_group, parent, false);
            return new GroupViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GroupViewHolder) {
                GroupBean bean = groups.get(position);
                // The avatar is decoded synchronously from a file in the image directory named
                // after the group's name. When decoding yields null, Glide's pending load is
                // cleared and the drawable removed, so a recycled row does not keep the previous
                // group's avatar.
                Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getImageDir() + "/" + bean.getName());
                if (bitmap != null) {
                    Glide.with(context).load(bitmap).apply(requestOptions).into(((GroupViewHolder) holder).avatarView);
                } else {
                    Glide.with(context).clear(((GroupViewHolder) holder).avatarView);
                    ((GroupViewHolder) holder).avatarView.setImageDrawable(null);
                }
                if (TextUtils.equals(language, "English")) {
                    ((GroupViewHolder) holder).nameView.setText(bean.getNaturalname());
                } else if (TextUtils.equals(language, "TraditionalChinese")) {
                    ((GroupViewHolder) holder).nameView.setText(bean.getTraditionalName());
                } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                    ((GroupViewHolder) holder).nameView.setText(bean.getChineseName());
                }
                // The span is built on the name just shown, so highlighting follows the same
                // language choice as the text.
                SpannableStringBuilder builder = new SpannableStringBuilder(((GroupViewHolder) holder).nameView.getText().toString());
                ClickableSpan colorSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {      //重写
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);    //去掉下划线
                    }

                    @Override
                    public void onClick(@NonNull View view) {

                    }
                };
                // Finds the first case-insensitive match of the fragment's current keyword; for
                // "Chess Club" and "club" it returns 6, so characters 6 up to 10 are colored. With
                // no match the name stays plain.
                Integer matchIndex = findMatchIndex(((GroupViewHolder) holder).nameView.getText().toString(), keyword);
                if (matchIndex != null) {
                    builder.setSpan(colorSpan, matchIndex, matchIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //文本中有的控件要进行设置下才有效
                ((GroupViewHolder) holder).nameView.setText(builder);
                ((GroupViewHolder) holder).nameView.setMovementMethod(LinkMovementMethod.getInstance());
                ((GroupViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        // bean is captured per bind, so each row opens the chat for the group it
                        // currently shows, passing its name.
                        ChatLauncher.openGroupChat(fragment, bean.getName());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns the size of the shared filteredGroups list.
            return groups.size();
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView avatarView;
            TextView nameView;
            LinearLayout parentLayout;

            /**
             * Looks up the row's views once per holder, so binding does not repeat findViewById.
             */
            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                parentLayout = itemView.findViewById(R.id.ly_parent);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nameView = itemView.findViewById(R.id.chat_friend_nickname);
                TextView messageView = itemView.findViewById(R.id.chat_message);
            }
        }
    }
}
