/*
 * Offers a menu of collected-message categories (pictures, text, files, history, audio, links,
 * video) and pushes the matching sub-screen on tap. The text, file, history, audio and link
 * screens receive this fragment as a TextTransformer, so they can turn a stored group name into a
 * display name through transform. Each translation first reloads the group list from preferences
 * via loadGroups, then picks the localized name that fits the language preference. The context
 * field set in onViewCreated must exist before a FollowSystem translation runs.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import app.callback2.TextTransformer;
import app.json.JsonParser;
import app.config.HorizontalAnimFragment;
import app.log.DebugLog;
import app.login.LoginCallback;
import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息收藏界面
 */
public class MessageCollectFragment extends HorizontalAnimFragment implements View.OnClickListener, TextTransformer {

    public TextView tvPicture, tvText, tvFile, tvMsgHistory, tvMsgAudio, tvMsgLink, tvVideo, tvTitle;
    public Button btnBack;
    /**
     * Set in onAttach only when the activity implements LoginCallback; it stays null otherwise.
     */
    public LoginCallback host;

    @Override
    public Object setLayout() {
        return R.layout.msg_collect_fragment;
    }
    /**
     * Used by translateGroupName to read the current locale configuration; null until
     * onViewCreated runs.
     */
    public Context context;
    /**
     * Cache of group entries from the stored group data; loadGroups replaces its contents only
     * when a non-empty parse result is available, so old entries survive empty or missing data.
     */
    public List<GroupBean> groups = new ArrayList<>();
    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        context = getContext();
        tvTitle = findView(R.id.title);
        tvPicture = findView(R.id.tv_picture);
        tvText = findView(R.id.tv_text);
        tvFile = findView(R.id.tv_file);
        tvMsgHistory = findView(R.id.tv_msg_history);
        tvMsgAudio = findView(R.id.tv_msg_audio);
        tvMsgLink = findView(R.id.tv_msg_link);
        tvVideo = findView(R.id.tv_video);
        btnBack = findView(R.id.btn_back);

        tvTitle.setText(getResources().getString(R.string.collect_title));
        tvPicture.setOnClickListener(this);
        tvMsgHistory.setOnClickListener(this);
        tvText.setOnClickListener(this);
        tvFile.setOnClickListener(this);
        tvMsgAudio.setOnClickListener(this);
        tvMsgLink.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LoginCallback) {
            host = (LoginCallback) activity;
        }
    }
    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();

        }else if (id == R.id.tv_picture) {
            CollectPictureFragment collectPictureFragment = new CollectPictureFragment();
            start(collectPictureFragment);

        }else if (id == R.id.tv_text) {
            CollectMessageFragment collectMessageFragment = new CollectMessageFragment();
            // This screen and the file, history, audio and link screens below receive this
            // fragment for group-name translation; the picture and video screens do not.
            collectMessageFragment.setNameResolver(this);
            start(collectMessageFragment);
        }else if (id == R.id.tv_file) {
            CollectFileFragment collectFileFragment = new CollectFileFragment();
            collectFileFragment.setNameFormatter(this);
            start(collectFileFragment);
        }else if (id == R.id.tv_msg_history) {
            CollectHistoryFragment collectHistoryFragment = new CollectHistoryFragment();
            collectHistoryFragment.setAdapterListener(this);
            start(collectHistoryFragment);

        }else if (id == R.id.tv_msg_audio) {
            CollectAudioFragment collectAudioFragment = new CollectAudioFragment();
            collectAudioFragment.setNameResolver(this);
            start(collectAudioFragment);

        }else if (id == R.id.tv_msg_link) {
            CollectLinkFragment collectLinkFragment = new CollectLinkFragment();
            collectLinkFragment.setNameResolver(this);
            start(collectLinkFragment);

        }else if (id == R.id.tv_video) {
            CollectVideoFragment collectVideoFragment = new CollectVideoFragment();
            start(collectVideoFragment);
        }
    }

    @Override
    public String transform(String text) {
        return translateGroupName(text);
    }

    /**
     * Scans groups for an entry whose name equals groupName and returns the name field chosen by
     * the language preference; English and Vietnam both use the natural name, and an unknown
     * preference uses the raw name. If nothing matches, the list is empty, or the last entry is
     * null, groupName comes back unchanged. Example: groups A and B, input B, preference
     * TraditionalChinese: index 0 misses and is not last, index 1 matches, so B's traditional name
     * is returned.
     */
    public final String translateGroupName(String groupName){
        loadGroups();
        DebugLog.logErrorDefault("smack*****************************************------1"+groupName);
        if (groups!=null && groups.size()>0) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i)==null){
                    continue;
                }
                if (TextUtils.equals(groups.get(i).getName(), groupName)) {
                    DebugLog.logErrorDefault("smack*****************************************------2"+groupName);
                    if (AppPrefs.getLanguageType().equals("English")) {
                        return groups.get(i).getNaturalname();
                    } else if (AppPrefs.getLanguageType().equals("TraditionalChinese")) {
                        return groups.get(i).getTraditionalName();
                    } else if (AppPrefs.getLanguageType().equals("SimplifiedChinese")) {
                        return groups.get(i).getChineseName();
                    } else if (AppPrefs.getLanguageType().equals("Vietnam")) {
                        return groups.get(i).getNaturalname();
                    } else if (AppPrefs.getLanguageType().equals("FollowSystem")) {
                        // Reads the locale from this fragment's resources configuration, not from
                        // Locale.getDefault as the About screen does; unknown combinations fall
                        // back to the Chinese name, and viVN maps to the natural name.
                        String language = context.getResources().getConfiguration().locale.getLanguage() + context.getResources().getConfiguration().locale.getCountry();
                        if (TextUtils.equals(language, "zhCN")) {
                            return groups.get(i).getChineseName();
                        } else if (TextUtils.equals(language, "zhTW")) {
                            return groups.get(i).getTraditionalName();
                        } else if (TextUtils.equals(language, "enUS")) {
                            return groups.get(i).getNaturalname();
                        } else if (TextUtils.equals(language, "viVN")) {
                            return groups.get(i).getNaturalname();
                        } else {
                            return groups.get(i).getChineseName();
                        }
                    } else {
                        return groups.get(i).getName();
                    }
                } else {
                    // A miss returns only once the final index is reached, so earlier misses keep
                    // scanning.
                    if (i == groups.size() - 1) {
                        DebugLog.logErrorDefault("smack*****************************************3------"+groupName);
                        return groupName;
                    }
                }
            }
        }else {
            DebugLog.logErrorDefault("smack*****************************************4------"+groupName);
            return groupName;
        }
        // Reached when the loop ends without returning, e.g. when the final entry is null and the
        // continue skips the last-index check.
        return groupName;
    }
    /**
     * Parses the stored JSON array into GroupBean objects and drops null elements before copying
     * them in; empty stored data leaves groups untouched.
     */
    public void loadGroups() {
        List<GroupBean> list = null;
        String groupData = AppPrefs.getGroupData();
        if (!TextUtils.isEmpty(groupData)){//如果groupData不为空
            list = JsonParser.parseArray(groupData,GroupBean.class);
            list.removeAll(Collections.singleton(null));
            if (list.size()>0 && list!=null){//如果list不为空，说明groupData有key值
                // Clearing first keeps groups from collecting duplicates across the repeated calls
                // that each translation makes.
                groups.clear();
                groups.addAll(list);
            }
        }
    }
}
