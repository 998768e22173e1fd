/*
 * Builds the "me" tab: the employee's name, English name and avatar, and a list of menu entries
 * that open other screens. onViewCreated stores the context, registers the fragment in
 * MessageFragment.messageHolderD and binds the views. The first onSupportVisible then builds the
 * menu with buildMenuItems, attaches a MenuAdapter, loads the avatar and may clear the cache. Each
 * menu entry carries a class-name string, and the click listener switches on that string to start
 * the matching screen. menuItems is shared between the adapter and the click listener and is
 * replaced on each rebuild, including after onXmppLoginSucceeded.
 */
package app.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.linphone.LinPhoneActivity;
import com.zentaria.dallas_mo.main.workstation.WSThirdItemBean;

import app.about.AboutFragment;
import app.ui.BusinessCardFragment;
import app.ui.scan.ScanActivity;
import app.config.WebFragment;
import com.zentaria.dallas_core.fragments.bottom.BottomItemFragment;
import app.common.BooleanConstants;
import app.common2.AppUtils;
import app.common2.BitmapUtils;
import app.prefs.AppPrefs;
import app.util.file.FileUtils2;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BottomItemFragment implements View.OnClickListener, SearchResultListener {
    public TextView empNameView;
    public TextView empEnNameView;
    public RequestOptions avatarOptions = new RequestOptions().circleCrop();
    public MenuAdapter adapter;
    /**
     * Static, and read each time the menu is built. When it is non-empty at that point, a feedback
     * entry that opens a web page is added.
     */
    public static String feedbackUrl;
    public MsgRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * The list behind the adapter currently on screen. It is reassigned together with the adapter,
     * so click positions always index the items that are displayed.
     */
    private List<WSThirdItemBean> menuItems;

    public MsgRecyclerView.OnItemClickListener itemClickListener = new MsgRecyclerView.OnItemClickListener() {

        @Override
        public void onItemClick(HeaderFooterAdapter parent, final int position, View view) {
            app.config.HorizontalAnimFragment fragment = null;
            // These constants must equal the androidClass strings set in buildMenuItems. An entry
            // whose string matches none of them reaches the default case and does nothing.
            final String setting = "com.zentaria.dallas_mo.message.MsgSettingFragment";
            final String chatData = "com.zentaria.dallas_mo.message.ChatDataFrgment";
            final String scan = "com.zentaria.dallas_mo.message.qrcode.MsgScanFragment";
            final String collect = "com.zentaria.dallas_mo.message.MsgCollectFragment";
            final String about = "com.zentaria.dallas_mo.main.mine.AboutFragment";
            final String ownCard = "com.zentaria.dallas_mo.main.OwnBusinessCardFrg";
            final String webView = "com.zentaria.dallas_core.fragments.ChatWebView";
            // position indexes the list that the adapter on screen was built from.
            switch (menuItems.get(position).getAndroidClass()) {
                case ownCard:
                    fragment = new BusinessCardFragment();
                    getParentDelegate().start(fragment);
                    break;
                case webView:
                    // The feedback entry's bundle carries WEB_URL and TITLE, which are passed on
                    // to WebFragment as its arguments.
                    WebFragment f = new WebFragment();
                    f.setArguments(menuItems.get(position).getBundle());
                    getParentDelegate().start(f);
                    break;
                case setting:
                    getParentDelegate().start(new com.zentaria.dallas_mo.message.MsgSettingFragment());
                    break;

                case chatData:
                    getParentDelegate().start(new ChatHistoryFragment());
                    break;

                case scan:
                    getParentDelegate().start(new ScanActivity());
                    break;
                case collect:
                    getParentDelegate().start(new MessageCollectFragment());
                    break;
               case about:
                    fragment = new AboutFragment();
                   getParentDelegate().start(fragment);
                    break;

                default:
                    break;
            }


        }
    };
    public Context context;
    public ImageView avatarView;

    private void loadAvatar() {
        // Looks for a cached avatar file named by the lowercased employee number. If it is missing
        // or fails to decode, the avatar is loaded through BitmapUtils; otherwise Glide shows the
        // file with the circle-crop options.
        Bitmap fileBitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + AppPrefs.getEmpNo().toLowerCase());
        if (fileBitmap == null) {
            BitmapUtils.loadImage(AppPrefs.getEmpNo(), avatarView, avatarOptions, context);
        } else
            com.bumptech.glide.Glide.with(context).load(fileBitmap).apply(avatarOptions).into(avatarView);
    }

    /**
     * Order of entries: profile, scan, collect, optional feedback, about, settings, optional chat
     * data. Positions shift with the optional entries. For example, with scan included and no
     * feedbackUrl, about sits at index 3 and settings at index 4.
     */
    private List<WSThirdItemBean> buildMenuItems() {
        List<WSThirdItemBean> items = new ArrayList<>();
        WSThirdItemBean ownBusinessCard = new WSThirdItemBean();
        ownBusinessCard.setMenuName(getResources().getString(R.string.other_my_profile));
        ownBusinessCard.setIcon(getIconUri(R.drawable.msg_myqrode_icon));
        ownBusinessCard.setAndroidClass("com.zentaria.dallas_mo.main.OwnBusinessCardFrg");
        items.add(ownBusinessCard);
        if (BooleanConstants.TRUE) {
            WSThirdItemBean scanItem = new WSThirdItemBean();
            scanItem.setMenuName(getResources().getString(R.string.mine_scan));
            scanItem.setIcon(getIconUri(R.drawable.msg_scan_icon));
            scanItem.setAndroidClass("com.zentaria.dallas_mo.message.qrcode.MsgScanFragment");
            items.add(scanItem);
        }

        WSThirdItemBean collectItem = new WSThirdItemBean();
        collectItem.setMenuName(getResources().getString(R.string.collect_title));
        collectItem.setIcon(getIconUri(R.drawable.msg_collect_icon_s));
        collectItem.setAndroidClass("com.zentaria.dallas_mo.message.MsgCollectFragment");
        items.add(collectItem);
        if (!TextUtils.isEmpty(feedbackUrl)) {
            WSThirdItemBean feedbackItem = new WSThirdItemBean();
            Bundle feedback = new Bundle();
            feedback.putString("WEB_URL", feedbackUrl);
            // Uses the context field set in onViewCreated, so the menu can only be built after
            // that call.
            feedback.putString("TITLE", context.getResources().getString(R.string.mine_feedback));
            feedbackItem.setBundle(feedback);
            feedbackItem.setMenuName(getResources().getString(R.string.mine_feedback));
            feedbackItem.setIcon(getIconUri(R.drawable.msg_feedback_icon));
            feedbackItem.setAndroidClass("com.zentaria.dallas_core.fragments.ChatWebView");
            items.add(feedbackItem);
        }

        WSThirdItemBean aboutItem = new WSThirdItemBean();
        aboutItem.setMenuName(getResources().getString(R.string.mine_about));
        aboutItem.setIcon(getIconUri(R.drawable.msg_about_icon_s));
        aboutItem.setAndroidClass("com.zentaria.dallas_mo.main.mine.AboutFragment");
        items.add(aboutItem);

        WSThirdItemBean settingItem = new WSThirdItemBean();
        settingItem.setMenuName(getResources().getString(R.string.mine_settings));
        settingItem.setIcon(getIconUri(R.drawable.msg_setting_icon));
        settingItem.setAndroidClass("com.zentaria.dallas_mo.message.MsgSettingFragment");
        items.add(settingItem);


        // The chat-data entry is added only when AppPrefs reports database permission, so it is
        // always last when present.
        if (AppPrefs.hasDatabasePermission()) {
            WSThirdItemBean chatDataItem = new WSThirdItemBean();
            chatDataItem.setMenuName(getResources().getString(R.string.others_08));
            chatDataItem.setIcon(getIconUri(R.drawable.chat_data_icon));
            chatDataItem.setAndroidClass("com.zentaria.dallas_mo.message.ChatDataFrgment");
            items.add(chatDataItem);
        }
        return items;
    }

    private String getIconUri(int iconID) {
        Resources resources = getResources();

        String resPackage = resources.getResourcePackageName(iconID);
        String resTypeName = resources.getResourceTypeName(iconID);
        String resEntryName = resources.getResourceEntryName(iconID);

        return Uri.parse("android.resource://" + resPackage + '/' + resTypeName + '/' + resEntryName).toString();
    }

    private void bindViews() {
        empNameView = (TextView) findView(R.id.tv_emp_name);
        empNameView.setText(AppPrefs.getEmpName());
        empEnNameView = (TextView) findView(R.id.tv_emp_enname);
        empEnNameView.setText( AppPrefs.getEnName());
        avatarView = (ImageView) findView(R.id.msg_iv_avatar);
        // Taps on the avatar are handled by this fragment's onClick.
        avatarView.setOnClickListener(this);
    }

    private void setupRecyclerView() {
        recyclerView = (MsgRecyclerView) findView(R.id.recycler_me);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Stays true until the first onSupportVisible builds the adapter. onXmppLoginSucceeded rebuilds the menu only after
     * that.
     */
    public boolean needsInit=true;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.msg_iv_avatar) {
            // Each tap reloads the avatar remotely before the call-screen check.
            BitmapUtils.loadImage(AppPrefs.getEmpNo(), avatarView, avatarOptions, context);
            // only these employee numbers may open the call screen
            if ("H0000001".equalsIgnoreCase(AppPrefs.getEmpNo())||"H0000002".equalsIgnoreCase(AppPrefs.getEmpNo()))
                getActivity().startActivity(new Intent(getActivity(), LinPhoneActivity.class));
        }

    }

    @Override
    public Object setLayout() {
        return R.layout.msg_me_frg;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Only the first onSupportVisible builds the menu and loads the avatar; later calls skip all of this.
        if(needsInit) {
            // The assignment inside the call keeps menuItems and the adapter on the same list
            // instance.
            adapter = new MenuAdapter(context, menuItems = buildMenuItems());
            recyclerView.setAdapter(adapter);
            needsInit=false;
            loadAvatar();
            empEnNameView.setText( AppPrefs.getEnName());
            // after an update from a version below 102, store the new version code and clear the cache
            int lastVercode = AppPrefs.getLastVersionCode(context);
            // Example: stored code 95 and current 120 stores 120 and clears the cache; stored 105
            // does nothing, and so does a stored code equal to the current one.
            if (lastVercode != AppUtils.getVersionCode(context) && (lastVercode < 102 || lastVercode == 0)) {
                AppPrefs.setLastVersionCode(context, AppUtils.getVersionCode(context));
                FileUtils2.clearCache();
            }
        }
    }

    @Override
    public void onXmppLoginSucceeded() {
        // Before the first visible call, needsInit is still true and nothing is rebuilt, because
        // onSupportVisible will build the menu anyway.
        if(!needsInit) {
            adapter = new MenuAdapter(context, menuItems = buildMenuItems());
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        getActivity();
        // The context must be stored before setupRecyclerView, which passes it to the
        // LinearLayoutManager.
        context=getContext();
        MessageFragment.messageHolderD = this;

        setupRecyclerView();
        bindViews();
    }

    @Override
    public void onXmppLoginFailed(String errorCode) {

    }

    /**
     * Holds the icon and title views of one msg_me_item row.
     */
    class MenuViewHolder extends FixedViewHolder {
        private ImageView iconView;
        private TextView titleView;

        MenuViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv);
            titleView = view.findViewById(R.id.text);
        }
    }

    /**
     * Renders each WSThirdItemBean as an icon and a title. Headers, footers and positions are
     * handled by HeaderFooterAdapter.
     */
    class MenuAdapter extends HeaderFooterAdapter<WSThirdItemBean> {

        private final Context context;

        MenuAdapter(Context context, List<WSThirdItemBean> items) {
            super(items);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.msg_me_item, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int bindPosition, WSThirdItemBean item, WSThirdItemBean nextItem) {
            MenuViewHolder viewHolder = (MenuViewHolder) holder;
            viewHolder.titleView.setText(item.getMenuName());
            com.bumptech.glide.Glide.with(context).load(item.getIcon()).into(viewHolder.iconView);

        }
    }

}
