/*
 * Fragment that pages full-screen through the image messages of a chat list passed in its
 * arguments under "Photos", opening at "Position". initViews runs from onBindView once activity
 * and context are set. It keeps only image messages, stores each image's content through
 * ImageFiles, and maps the starting position onto the filtered list. Tapping the root view pops
 * the fragment.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.common2.ImageFiles;
import app.config.HorizontalAnimFragment;
import app.util.file.FileUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoPreviewFragment extends HorizontalAnimFragment implements View.OnClickListener{
    /**
     * Every page fragment that getItem creates is appended here; nothing in this class removes
     * them.
     */
    public List<Fragment> fragments = new ArrayList<>();

    public Context context;

    public Activity activity;

    public ViewPager viewPager;

    /**
     * Self reference handed to each ChatImageFragment page.
     */
    public PhotoPreviewFragment fragment;

    public List<ChatMessage> messages;

    public List<ChatMessage> imageMessages;

    public LinearLayout rootLayout;

    public int currentPosition;

    public PhotoPreviewFragment.PhotoPagerAdapter adapter;

    public PhotoPreviewFragment() {
        new ArrayList<>();
    }

    public final void initViews() {
        rootLayout = (LinearLayout) findView(R.id.root_view);
        rootLayout.setOnClickListener(this);

        viewPager = (ViewPager)findView(R.id.pager);

        messages = (List<ChatMessage>) getArguments().getSerializable("Photos");
        imageMessages = new ArrayList<>();
        currentPosition = getArguments().getInt("Position");
        if(messages != null && messages.size() > 0){
            for(int i = 0; i < messages.size(); i++){
                if(messages.get(i).getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                    String imageDir = FileUtils2.imageDir;

                    FileUtils2.createDir(imageDir);

                    String fileName = ImageFiles.saveBase64Image(imageDir, messages.get(i).getUuid(), messages.get(i).getContent());
                    // Own messages whose content is not a URL get their content replaced by the
                    // saved file name, so the pages load from that file.
                    if((!isUrl(messages.get(i).getContent())) && messages.get(i).isMeSend()) {
                        messages.get(i).setContent(fileName);
                    }
                    imageMessages.add(messages.get(i));
                    // Converts the position from the full list to the filtered one: for [text,
                    // image, text, image] and Position 3, the start page becomes 1. If Position
                    // names a non-image message, it is left as the raw index.
                    if(i == currentPosition){
                        currentPosition = imageMessages.indexOf(messages.get(i));
                    }
                }
            }
        }

        adapter = new PhotoPagerAdapter(getChildFragmentManager(), false);
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * True only when the whole trimmed string matches the pattern, not just a part of it; s must
     * be non-null because trim is called on it.
     */
    public boolean isUrl(String s) {
        boolean match = false;
        String regex;

        regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式

        Pattern pat = Pattern.compile(regex);

        Matcher mat = pat.matcher(s.trim());

        if(mat.matches()) {
            match = true;
        }
        return match;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View contentView) {
        // These fields must be set before initViews, because the adapter passes them to every
        // ChatImageFragment it creates.
        activity = getActivity();

        context = getContext();

        fragment = this;

        initViews();
    }

    @Override
    public Object setLayout() {
        return R.layout.photo_list_dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.root_view){
            pop();
        }
    }

    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public boolean editable;

        public PhotoPagerAdapter (FragmentManager fragmentManager, boolean editable) {
            super(fragmentManager);
            this.editable = editable;
        }

        @Override
        public int getCount() {
            // The page count is the size of the filtered image list, not of the original message
            // list.
            return imageMessages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ChatImageFragment fragment = (ChatImageFragment) object;
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int i) {
            ChatImageFragment fragment = new ChatImageFragment(activity, context, PhotoPreviewFragment.this.fragment, editable);
            fragment.setMessage(imageMessages.get(i));
            fragments.add(fragment);

            return fragment;
        }
    }
}
