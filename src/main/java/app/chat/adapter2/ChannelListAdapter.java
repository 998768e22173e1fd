/*
 * Binds channel rows in a BaseQuickAdapter list, each showing a channel name picked by the app's
 * language preference plus a description. For "FollowSystem" the device locale's language and
 * country codes are joined and matched; otherwise the stored preference picks the name field
 * directly.
 */
package app.chat.adapter2;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentaria.dallas_core.bean.msgbean.PTalkHomeBean;
import com.zentaria.dallas_mo.R;

import app.prefs.AppPrefs;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class ChannelListAdapter extends BaseQuickAdapter<PTalkHomeBean.ListBean, BaseViewHolder> {
    public Context context;
    /**
     * Scratch buffer reused on every bind; it is emptied before each locale string is built, so
     * text from an earlier row never reaches the comparison.
     */
    public StringBuffer languageBuffer = new StringBuffer();


    public ChannelListAdapter(Context context, List<PTalkHomeBean.ListBean> data) {
        super(R.layout.item_p_talk_home, data);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder helper, PTalkHomeBean.ListBean item) {
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            languageBuffer.delete(0, languageBuffer.length());
            // Joins the locale codes, e.g. language "zh" and country "TW" give "zhTW", which
            // selects the traditional name; "frFR" or any other unmatched pair falls to the
            // Chinese name.
            languageBuffer.append(context.getResources().getConfiguration().locale.getLanguage())
                    .append(context.getResources().getConfiguration().locale.getCountry());

            String language = languageBuffer.toString();
            if (TextUtils.equals(language, "zhTW")) {
                helper.setText(R.id.tv_channel_name, item.getTraditionalName());
            } else if (TextUtils.equals(language, "enUS")) {
                helper.setText(R.id.tv_channel_name, item.getNaturalname());
            } else {
                helper.setText(R.id.tv_channel_name, item.getChineseName());
            }
        } else {
            // A preference value other than these three leaves tv_channel_name as an earlier bind
            // set it.
            if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
                helper.setText(R.id.tv_channel_name, item.getChineseName());
            } else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
                helper.setText(R.id.tv_channel_name, item.getTraditionalName());
            } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
                helper.setText(R.id.tv_channel_name, item.getNaturalname());
            }
        }
        helper.setText(R.id.tv_describe, item.getDescription());
        // Registers ll_item so taps on it reach the adapter's child-click listener.
        addChildClickViewIds(R.id.ll_item);
    }
}
