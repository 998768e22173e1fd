/*
 * Builds the bottom navigation tabs from a JSON array stored in DallasPreference.getTabBar. Tabs
 * with link type "1" get a fragment created by class name with NEED_BACK off. Tabs with type "2"
 * get a web view with the tab's URL, NEED_BACK "false" and HOME true. Tabs of any other type are
 * left out. The first tab is selected, and the theme color marks the clicked tab.
 */
package com.zentaria.dallas_mo.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.fragments.bottom.BaseBottomFragment;
import com.zentaria.dallas_core.fragments.bottom.BottomItemBuilder;
import com.zentaria.dallas_core.fragments.bottom.BottomTabBean;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;

import java.util.LinkedHashMap;
import java.util.List;

public class MoBottomFragment extends BaseBottomFragment {

    @Override
    public LinkedHashMap<BottomTabBean, DallasFragment> setItems(BottomItemBuilder builder) {
        // A LinkedHashMap keeps the tabs in the stored JSON order, so a tab's position in the
        // array is its position on the bar.
        final LinkedHashMap<BottomTabBean, DallasFragment> items = new LinkedHashMap<>();
        List<BottomTabBean> tabBeans = JSONObject.parseArray(DallasPreference.getTabBar(), BottomTabBean.class);
        for (BottomTabBean tabBean : tabBeans) {
            if ("1".equals(tabBean.getLinkType())) {
                // getAndroidClass must name a DallasFragment subclass, or the cast throws.
                DallasFragment fragment = (DallasFragment)
                        DallasFragment.instantiate(getContext(), tabBean.getAndroidClass());
                fragment.NEED_BACK = false;
                items.put(tabBean, fragment);
            } else if ("2".equals(tabBean.getLinkType())) {
                FrgWebView frgWebView = new FrgWebView();
                Bundle bundle = new Bundle();
                bundle.putString("NEED_BACK", "false");
                bundle.putString("WEB_URL",
                        tabBean.getWebUrl());
                bundle.putBoolean("HOME", true);
                frgWebView.setArguments(bundle);
                items.put(tabBean, frgWebView);
            }
        }
        return builder.addItems(items).build();
    }

    @Override
    public int setIndexFragment() {
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public int setClickColor() {
        return getResources().getColor(R.color.theme);
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        super.onBindView(savedInstanceState, root);
    }
}
