/*
 * Searches the members of a group for the multi-delete flow and lets the user tick or untick them.
 * onBindView reads the current selection ("SelectList") and the member list ("MultiGroupFriends")
 * from the arguments. Each text change runs filterFriends, which fills filteredFriends with the
 * matching members. refreshResults then re-marks previously selected members as ticked and either
 * shows the list or an empty-result message. SearchFriendAdapter renders filteredFriends directly
 * and toggles a member's flag between "0" and "1", adding it to or removing it from
 * selectedFriends. The cancel action pops back, and the close icon clears the query.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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

import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import org.nlpcn.commons.lang.jianfan.JianFan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class MultiDeleteSearchFriendFragment extends DallasFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private RecyclerView resultList;
    private List<GroupChatItemBean> groupFriends;
    private TextView cancelAction;
    private MultiDeleteSearchFriendFragment selfRef;
    private EditText searchInput;
    private ImageView closeImage;
    private LinearLayout emptyLayout;
    private TextView searchResultText;
    private RequestOptions requestOptions = new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
    private LinearLayoutManager layoutManager;
    private String keyword = "";
    private SearchFriendAdapter adapter;
    /**
     * The working selection, which row taps add to and remove from; it is replaced by the
     * "SelectList" argument when one is present.
     */
    private List<GroupChatItemBean> selectedFriends = new ArrayList<>();
    /**
     * The same list instance is given to SearchFriendAdapter, so filterFriends clears and refills
     * it in place and the adapter sees the change after a notify.
     */
    private List<GroupChatItemBean> filteredFriends = new ArrayList<>();
    private MultiDeleteFriendFrgment friendFragment;
    /**
     * Set by filterFriends and read by the adapter, which highlights this converted form rather
     * than the raw keyword.
     */
    private String convertedKeyword;

    public MultiDeleteSearchFriendFragment(){
    }

    /**
     * Takes the parent fragment directly, which a system-recreated instance would not have;
     * hence the lint suppression.
     */
    @SuppressLint("ValidFragment")
    public MultiDeleteSearchFriendFragment(MultiDeleteFriendFrgment fragment){
        this.friendFragment = fragment;
    }

    @Override
    public Object setLayout() {
        return R.layout.multi_delete_search_friend_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        context = this.getContext();
        activity = this.getActivity();
        selfRef = this;
        bindViews();
        setupRecycler();
        initEmpty();
        // Both lists come from the arguments; a missing "SelectList" falls back to an empty list
        // so later loops over the selection are safe.
        selectedFriends = (List<GroupChatItemBean>) getArguments().getSerializable("SelectList");
        groupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        if(selectedFriends == null){
            selectedFriends = new ArrayList<>();
        }
        // With the initial empty keyword, the watcher sees the same text before and after the
        // change and returns early, so no filtering runs here.
        searchInput.setText(keyword);
    }

    private void bindViews(){
        emptyLayout = findView(R.id.ll_no_result);
        resultList = findView(R.id.mrv_result);
        cancelAction = findView(R.id.cancel_action);
        cancelAction.setOnClickListener(this);
        searchInput = findView(R.id.et_search);
        searchResultText = findView(R.id.tv_search_result);
        closeImage = findView(R.id.img_close);
        closeImage.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            // Hold the text from before and during the change so that edits leaving the text the
            // same, such as setting identical text, are ignored.
            String strBeforeTextChanged="";
            String strOnTextChanged="";

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strOnTextChanged=s.toString();
                if(TextUtils.equals(strBeforeTextChanged,strOnTextChanged)) {
                    return;
                } else {
                    keyword = searchInput.getText().toString();
                    // An empty query clears the results and hides the close icon; refreshResults
                    // then hides both the list and the empty message.
                    if (TextUtils.isEmpty(keyword)) {
                        closeImage.setVisibility(View.GONE);
                        filteredFriends.clear();
                        refreshResults();
                    } else{
                        closeImage.setVisibility(View.VISIBLE);
                        filterFriends(keyword);
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                strBeforeTextChanged=s.toString();

            }

            public void afterTextChanged(Editable edt) {
            }
        });

    }

    /**
     * Shows one member per row with a one-pixel divider in the gray item colour.
     */
    private void setupRecycler(){
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new GridDividerItemDecoration(
                1,
                context.getResources().getColor(R.color.gray_item_bg)));
        adapter = new SearchFriendAdapter(filteredFriends);
        resultList.setAdapter(adapter);
    }

    private void initEmpty(){

    }

    private void filterFriends(String keyword){
        filteredFriends.clear();
        // The keyword is passed through JianFan.f2j before matching, and the converted form is
        // kept for highlighting.
        convertedKeyword = JianFan.f2j(keyword);
        if(groupFriends != null && groupFriends.size() > 0){
            // For the keyword "ann", a member whose English name is "Anna" matches because that
            // comparison ignores case; the employee-name and Chinese-name comparisons are
            // case-sensitive.
            for(GroupChatItemBean friend : groupFriends){
                // Members lacking an employee name never match; a missing English or Chinese name
                // simply does not match.
                if(friend.getEmpName() != null && !TextUtils.isEmpty(friend.getEmpName()) &&
                        (friend.getEmpName().contains(convertedKeyword) || (!TextUtils.isEmpty(friend.getEnName()) && friend.getEnName().toLowerCase().contains(convertedKeyword.toLowerCase())) || (!TextUtils.isEmpty(friend.getChineseName()) && friend.getChineseName().contains(convertedKeyword)))){
                    filteredFriends.add(friend);
                }
            }
        }
        // Always refreshes, so a query that matches nobody switches the screen to the empty-result
        // message.
        refreshResults();
    }

    private void refreshResults(){
        if(filteredFriends !=null && filteredFriends.size()>0){
            // Marks every filtered member whose employee number equals a selected one as "1", so
            // earlier selections show as checked.
            for(int i = 0; i < selectedFriends.size();i++){
                for(int m = 0; m < filteredFriends.size(); m++){
                    if(TextUtils.equals(filteredFriends.get(m).getEmpNo(), selectedFriends.get(i).getEmpNo())){
                        filteredFriends.get(m).setIsMultiMuc("1");
                    }
                }
            }
            // When there are results, the list is shown and rebound in full, picking up the
            // re-marked flags.
            emptyLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else{
            // With an empty keyword, neither the list nor the no-result message is shown.
            if(TextUtils.isEmpty(keyword)){
                emptyLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            } else{
                emptyLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                int index = 0;
                // The message wraps the raw keyword in curly quotes between two string resources.
                String result = (getResources().getString(R.string.search_no_result) + "“" + keyword
                        + "”" + getResources().getString(R.string.search_no_chat_result));
                searchResultText.setText(result);
                // The highlight starts at a fixed offset chosen by language: 3 when the language
                // is "English", otherwise 5.
                if(TextUtils.equals(LanguageUtil.getLanguage(context), "English")){
                    index = 3;
                } else{
                    index = 5;
                }
                SpannableStringBuilder ss = new SpannableStringBuilder(result);
                // The clickable span does nothing on tap; it only recolours the keyword and
                // removes the underline.
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);  //去掉下划线
                    }
                }, index, index+keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultText.setText(ss);
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * The keyword is matched literally, so characters such as "." or "(" have no regex meaning;
     * returns the case-insensitive first match start, or null when none.
     */
    public static Integer findMatchIndex(String content, String keyword) {
        // Both sides are lowercased, so for content "Anna Li (Anna)" and keyword "LI" the result
        // is 5.
        Pattern simplePattern = Pattern.compile(Pattern.quote(keyword.toLowerCase()));
        Matcher simpleMatcher = simplePattern.matcher(content.toLowerCase());
        if (simpleMatcher.find()) {
            return simpleMatcher.start();
        } else {
            return null;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        // Hides the keyboard through both ActivityHelper and the fragment's own method whenever
        // this screen stops being visible.
        ActivityHelper.hideSoftKeyboard(getActivity());
        hideSoftInput();
        super.onSupportInvisible();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_action) {
            // The keyboard is hidden before popping back to the previous screen.
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            // Clearing the field goes through the text watcher, which empties the results and
            // hides this icon.
            searchInput.setText("");
        }
    }

    private class SearchFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private List<GroupChatItemBean> items;

        public SearchFriendAdapter(List<GroupChatItemBean> items){
            // Holds a reference to filteredFriends, not a copy.
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.forward_search_item_friend, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
            if(viewHolder instanceof FriendViewHolder){
                GroupChatItemBean item = items.get(position);
                ((FriendViewHolder) viewHolder).checkView.setVisibility(View.VISIBLE);
                if(TextUtils.equals(item.getIsAdmin(), "0")){
                    if (TextUtils.equals(item.getIsMultiMuc(), "0")){
                        ((FriendViewHolder) viewHolder).checkView.setImageResource(R.drawable.circle_check_no);
                    } else if(TextUtils.equals(item.getIsMultiMuc(), "1")){
                        ((FriendViewHolder) viewHolder).checkView.setImageResource(R.drawable.circle_check_yes);
                    } else if(TextUtils.equals(item.getIsMultiMuc(), "2")){
                        ((FriendViewHolder) viewHolder).checkView.setImageResource(R.drawable.circle_disabled);
                    }
                } else{
                    ((FriendViewHolder) viewHolder).checkView.setImageResource(R.drawable.circle_disabled);
                }
                // One fixed account shows the app logo; every other account uses a cached avatar
                // file when present.
                String avatarAccount = item.getEmpNo().toLowerCase();
                if (TextUtils.equals(avatarAccount, "xxt001")) {
                    Glide.with(context)
                            .load(Integer.valueOf(R.mipmap.logo))
                            .apply(requestOptions)
                            .into(((FriendViewHolder) viewHolder).avatarView);
                } else {
                    // The cache file is named after the lowercased account under the avatar
                    // directory; if it cannot be decoded, AvatarLoader fetches the avatar instead.
                    Bitmap bm = BitmapFactory.decodeFile(PathUtil.getAvatarPath() + "/" + avatarAccount.toLowerCase());
                    if(bm == null){
                        AvatarLoader.loadAvatar(avatarAccount, ((FriendViewHolder) viewHolder).avatarView, requestOptions, context);
                    } else{
                        Glide.with(context)
                                .load(bm)
                                .apply(requestOptions)
                                .into(((FriendViewHolder) viewHolder).avatarView);
                    }
                }
                // The English name is appended in parentheses only when it differs from the
                // employee name, for example "Anna Li (Anna)".
                if(TextUtils.equals(item.getEmpName(), item.getEnName())){
                    ((FriendViewHolder) viewHolder).nicknameView.setText(item.getEmpName());
                } else{
                    ((FriendViewHolder) viewHolder).nicknameView.setText(item.getEmpName() + " (" + item.getEnName() + ")");
                }
                // Span bounds come from findMatchIndex on the displayed name; when it returns null
                // (e.g. only the Chinese name matched), no highlight is applied.
                SpannableStringBuilder ss = new SpannableStringBuilder(((FriendViewHolder) viewHolder).nicknameView.getText().toString());
                // For the display name "Anna Li (Anna)" and the keyword "li", the match starts at
                // 5, so the span covers 5 to 7.
                Integer matchStart = findMatchIndex(((FriendViewHolder) viewHolder).nicknameView.getText().toString(), convertedKeyword);
                if (matchStart != null) ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);  //去掉下划线
                    }
                }, matchStart, matchStart + convertedKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((FriendViewHolder) viewHolder).nicknameView.setText(ss);
                ((FriendViewHolder) viewHolder).nicknameView.setMovementMethod(LinkMovementMethod.getInstance());
                // Setting a movement method makes the name view take touches itself, so its clicks
                // are forwarded to the row to toggle it the same way.
                final View rowLayout = ((FriendViewHolder) viewHolder).itemLayout;
                ((FriendViewHolder) viewHolder).nicknameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rowLayout.performClick();
                    }
                });
                ((FriendViewHolder) viewHolder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any row tap changes the cancel action's label to the group_setting_03
                        // text.
                        cancelAction.setText(getResources().getString(R.string.group_setting_03));
                        // Only members whose admin flag is "0" and whose flag is "0" or "1"
                        // toggle; disabled rows ignore taps.
                        if(TextUtils.equals(item.getIsAdmin(), "0")){
                            if (TextUtils.equals(item.getIsMultiMuc(), "0")){
                                filteredFriends.get(position).setIsMultiMuc("1");
                                adapter.notifyItemChanged(position);
                                // The same object held by filteredFriends is added, so its flag is
                                // already "1" inside the selection.
                                selectedFriends.add(filteredFriends.get(position));
                            } else if(TextUtils.equals(item.getIsMultiMuc(), "1")){
                                filteredFriends.get(position).setIsMultiMuc("0");
                                adapter.notifyItemChanged(position);
                                // The member is matched by employee number, because the selection
                                // may hold different objects from the ones in the filtered list.
                                for(int i = 0; i < selectedFriends.size(); i++){
                                    // Removes only the first selected entry whose number
                                    // equals this member's number.
                                    if(TextUtils.equals(item.getEmpNo(), selectedFriends.get(i).getEmpNo())){
                                        selectedFriends.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Follows the shared filtered list, so the row count is 0 whenever there are no
            // results.
            return items.size();
        }

        /**
         * Caches the row's views; messageView is looked up but not set by this adapter.
         */
        public class FriendViewHolder extends RecyclerView.ViewHolder{
            ImageView avatarView;
            TextView nicknameView;
            TextView messageView;
            ImageView checkView;
            LinearLayout itemLayout;
            View itemView;

            public FriendViewHolder(View itemView){
                super(itemView);
                this.itemView = itemView;
                itemLayout = itemView.findViewById(R.id.ly_parent);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameView = itemView.findViewById(R.id.chat_friend_nickname);
                messageView = itemView.findViewById(R.id.chat_message);
                checkView = itemView.findViewById(R.id.contact_check);
            }
        }
    }
}
