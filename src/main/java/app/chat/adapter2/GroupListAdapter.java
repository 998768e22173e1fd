/*
 * Backs an ExpandableListView of top-level groups, each holding a child list whose entries open a
 * group chat through ChatLauncher when tapped. Labels follow the AppPrefs language type, with
 * "FollowSystem" resolved from the device locale; only the first header is localized, the rest
 * always show getChineseName. Child avatars are drawn by ImageMemoryCache from a path under the
 * avatar directory built from the child's name. Headers also swap an up or down indicator by
 * expansion state.
 */
package app.chat.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupsBean;

import app.chat.ui.ChatLauncher;
import app.chat.viewholder.ViewHolderHelper;
import app.config.HorizontalAnimFragment;
import app.image.cache.ImageMemoryCache;
import app.prefs.AppPrefs;
import app.util.file.FileUtils2;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class GroupListAdapter extends BaseExpandableListAdapter {
    public Context context;
    public HorizontalAnimFragment chatSession;
    public List<GroupsBean.ListBeanXX> groups;
    /**
     * Singleton from ViewHolderHelper.getInstance, used for every findView, setText and setImage
     * call in the rows.
     */
    public ViewHolderHelper viewBinder;
    /**
     * Center-crops child avatars, then rounds them with a 20 px corner radius.
     */
    public RequestOptions imageOptions = new RequestOptions()
           .transform(new CenterCrop(), new RoundedCorners(20));

    public GroupListAdapter(List<GroupsBean.ListBeanXX> groups,
                            HorizontalAnimFragment chatSession, Context context) {
        this.groups = groups;
        this.context = context;
        this.chatSession = chatSession;
        viewBinder = ViewHolderHelper.getInstance();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must notify for the view to refresh.
     */
    public void setGroups(List<GroupsBean.ListBeanXX> groups) {
        this.groups = groups;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A null group list gives null, and so does a group whose child list is null.
        if (null == groups) return null;
        GroupsBean.ListBeanXX group = groups.get(groupPosition);
        List<GroupsBean.ListBeanXX.ListBeanX> children = group.getList();
        return children != null ? children.get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0, so ids never tell rows apart; hasStableIds returns false
        // to match.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // Inflates only when no recycled view is passed in; the steps below rewrite its text,
        // avatar and click listener on each bind.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_groups_child, parent, false);
        }

        GroupsBean.ListBeanXX bean = groups.get(groupPosition);
        // These early returns hand back the view as passed, keeping whatever an earlier bind put
        // in it.
        if (null == bean) return convertView;
        List<GroupsBean.ListBeanXX.ListBeanX> nextBeans =
                bean.getList();
        if (null == nextBeans || nextBeans.size() <= 0) return convertView;
        GroupsBean.ListBeanXX.ListBeanX nextBean =
                nextBeans.get(childPosition);
        // Preference values not matched here reach the final else and show getChineseName.
        if (AppPrefs.getLanguageType().equals("English")) {
            viewBinder.setText(convertView, R.id.tv_name, nextBean.getNaturalname());
        } else if (AppPrefs.getLanguageType().equals("TraditionalChinese")) {
            viewBinder.setText(convertView, R.id.tv_name, nextBean.getTraditionalName());
        } else if (AppPrefs.getLanguageType().equals("SimplifiedChinese")) {
            viewBinder.setText(convertView, R.id.tv_name, nextBean.getChineseName());
        } else if (AppPrefs.getLanguageType().equals("FollowSystem")) {
            String language = context.getResources().getConfiguration().locale.getLanguage();
            String country = context.getResources().getConfiguration().locale.getCountry();
            // Language plus country, e.g. "zh" and "TW" give "zhTW", picking the traditional name;
            // "zhCN" and unmatched pairs such as "jaJP" both show the Chinese name.
            String label = language + country;
            if (TextUtils.equals(label, "zhCN")) {
                viewBinder.setText(convertView, R.id.tv_name, nextBean.getChineseName());
            }else if (TextUtils.equals(label, "zhTW")) {
                viewBinder.setText(convertView, R.id.tv_name, nextBean.getTraditionalName());
            } else if (TextUtils.equals(label, "enUS")) {
                viewBinder.setText(convertView, R.id.tv_name, nextBean.getNaturalname());
            } else {
                viewBinder.setText(convertView, R.id.tv_name, nextBean.getChineseName());
            }
        } else {
            viewBinder.setText(convertView, R.id.tv_name, nextBean.getChineseName());
        }

        // 联系人头像
        ImageView head = (ImageView) viewBinder.findView(convertView, R.id.iv_head);
        // The file path is the avatar directory plus the child's name, and the same name is passed
        // again as the last argument.
        ImageMemoryCache.getInstance(context.getApplicationContext())
                .display(FileUtils2.getAvatarDir()+"/"+nextBean.getName(), head,imageOptions,nextBean.getName());
        // A new listener is set on every bind so the captured nextBean matches the child now
        // shown, even in a recycled view.
        viewBinder.findView(convertView, R.id.ly_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatLauncher.openGroupChat(chatSession, nextBean.getName());
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A null group list or a null child list counts as zero children.
        if (null == groups) return 0;
        GroupsBean.ListBeanXX bean = groups.get(groupPosition);
        List<GroupsBean.ListBeanXX.ListBeanX> child = bean.getList();
        if (null == child) return 0;
        return child.size();

    }

    @Override
    public Object getGroup(int groupPosition) {
        return null == groups ? null : groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return null == groups ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_group, parent, false);
        }

        if (null != groups && groups.size() > 0) {
            GroupsBean.ListBeanXX bean = groups.get(groupPosition);
            // Only the first header is localized; every other header shows getChineseName whatever
            // the preference.
            if (groupPosition == 0) {
                // Header mapping: TraditionalChinese shows getChineseName and SimplifiedChinese
                // shows getSimpleName; FollowSystem with "zhCN" or an unmatched locale also uses
                // getSimpleName, and unknown values use getChineseName.
                if (AppPrefs.getLanguageType().equals("English")) {
                    viewBinder.setText(convertView, R.id.item_group_name_tv, bean.getNatureName());
                } else if (AppPrefs.getLanguageType().equals("TraditionalChinese")) {
                    viewBinder.setText(convertView, R.id.item_group_name_tv, bean.getChineseName());
                } else if (AppPrefs.getLanguageType().equals("SimplifiedChinese")) {
                    viewBinder.setText(convertView, R.id.item_group_name_tv, bean.getSimpleName());
                } else if (AppPrefs.getLanguageType().equals("FollowSystem")) {
                    String language = context.getResources().getConfiguration().locale.getLanguage();
                    String country = context.getResources().getConfiguration().locale.getCountry();
                    String label = language + country;
                    if (TextUtils.equals(label, "zhCN")) {
                        viewBinder.setText(convertView, R.id.item_group_name_tv, bean.getSimpleName());
                    } else if (TextUtils.equals(label, "zhTW")) {
                        viewBinder.setText(convertView, R.id.item_group_name_tv, bean.getChineseName());
                    } else if (TextUtils.equals(label, "enUS")) {
                        viewBinder.setText(convertView, R.id.item_group_name_tv, bean.getNatureName());
                    } else {
                        viewBinder.setText(convertView, R.id.item_group_name_tv, bean.getSimpleName());
                    }
                } else {
                    viewBinder.setText(convertView, R.id.item_group_name_tv, bean.getChineseName());
                }
            } else {
                //群组名称
                viewBinder.setText(convertView, R.id.item_group_name_tv, bean.getChineseName());
            }
        }

        Drawable down = null;
        // The indicator is the down drawable while expanded and the up drawable while collapsed;
        // both come from ContextCompat on each bind.
        Drawable up = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.up);
        if (isExpanded) {
            down = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.down);
        }else {
            down = up;
        }
        viewBinder.setImage(convertView, R.id.item_group_icon_iv, down);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
