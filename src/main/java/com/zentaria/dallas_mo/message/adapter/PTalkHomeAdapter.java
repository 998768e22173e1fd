/*
 * Binds PTalkHomeBean.ListBean channels into the item_p_talk_home row layout, showing a localized
 * channel name and a description. The whole row is registered as a child click target. The name is
 * chosen from the user's language setting read through CurrentUser. With "FollowSystem", the
 * device locale decides the name.
 */
package com.zentaria.dallas_mo.message.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentaria.dallas_core.bean.msgbean.PTalkHomeBean;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.R;

import java.util.List;

public class PTalkHomeAdapter extends BaseQuickAdapter {

    private Context context;
    /**
     * Reused across binds and cleared before each use, so it holds only the current locale string.
     * It is not shared between threads.
     */
    private StringBuffer languageBuffer = new StringBuffer();

    public PTalkHomeAdapter(Context context, List<PTalkHomeBean.ListBean> homeBeanList) {
        super(R.layout.item_p_talk_home, homeBeanList);
        this.context = context;
        // the whole row is the clickable child (ll_item)
        addChildClickViewIds(R.id.ll_item);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindChannel(baseViewHolder, (PTalkHomeBean.ListBean) item);
    }

    protected void bindChannel(BaseViewHolder helper, PTalkHomeBean.ListBean item) {
        // "FollowSystem" joins language and country: zh + TW gives "zhTW" and selects the
        // traditional name, and en + US gives "enUS" and selects the natural name. Any other
        // locale, e.g. "enGB", falls back to the Chinese name. A setting matching none of the four
        // branches leaves the name view untouched.
        if (TextUtils.equals(CurrentUser.getLanguageSetting(), "FollowSystem")) {
            languageBuffer.delete(0, languageBuffer.length());
            languageBuffer.append(context.getResources().getConfiguration().locale.getLanguage()).append(context.getResources().getConfiguration().locale.getCountry());
            String language = languageBuffer.toString();
            if (TextUtils.equals(language, "zhTW")) {
                helper.setText(R.id.tv_channel_name, item.getTraditionalName());
            } else if (TextUtils.equals(language, "enUS")) {
                helper.setText(R.id.tv_channel_name, item.getNaturalname());
            } else {
                helper.setText(R.id.tv_channel_name, item.getChineseName());
            }
        } else if (TextUtils.equals(CurrentUser.getLanguageSetting(), "SimplifiedChinese")) {
            helper.setText(R.id.tv_channel_name, item.getChineseName());
        } else if (TextUtils.equals(CurrentUser.getLanguageSetting(), "TraditionalChinese")) {
            helper.setText(R.id.tv_channel_name, item.getTraditionalName());

        } else if (TextUtils.equals(CurrentUser.getLanguageSetting(), "English")) {
            helper.setText(R.id.tv_channel_name, item.getNaturalname());

        }
        // The description is set on every bind, whatever the language branch.
        helper.setText(R.id.tv_describe, item.getDescription());
    }


}
