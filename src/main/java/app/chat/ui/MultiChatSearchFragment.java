/*
 * Presents a search screen over a contact list passed in through the fragment arguments, filtering
 * it as the user types and letting the user pick one contact to report back to the screen that
 * opened it. onViewCreated reads the lists from the arguments, binds the views, shows the keyboard
 * after a short delay and calls initSearch, which installs the text watcher and the result
 * adapter. Each real text change runs filterContacts, which rebuilds filteredAddresses in two
 * passes, and updateEmptyState then switches between the result list and the no-result panel. The
 * adapter renders filteredAddresses, and an item click marks the chosen entry, hands it to
 * whichever listener the constructor stored, and pops the fragment.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.util.ActivityUtil;
import app.ui.recycler.decor.DividerDecoration;
import app.chat.paging.HeaderFooterAdapter;
import app.chat.paging.FixedViewHolder;
import app.image.cache.ImageMemoryCache;
import app.util.file.FileUtils2;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MultiChatSearchFragment extends HorizontalAnimFragment implements View.OnClickListener
{

    /**
     * Kept so the delayed keyboard runnable can reach the window and the input service.
     */
    private Activity activity;

    private Context context;

    private EditText searchEdit;

    private TextView cancelButton;

    private LinearLayout noResultLayout;

    private MsgRecyclerView resultList;

    private ImageView closeImage;

    /**
     * Keyword of the current filterContacts pass: the raw key first, then the JianFan.f2j result.
     */
    private String query;

    /**
     * Last text read from the search box; updateEmptyState uses it to choose between a blank
     * screen and the no-result panel.
     */
    private String searchKeyword;

    private ContactAdapter adapter;

    private LinearLayoutManager layoutManager;

    private List<ContactEntityAddress> checkedAddresses = new ArrayList<>();

    /**
     * Source list for filtering, replaced from the arguments in onViewCreated; it can be null,
     * which filterContacts checks before looping.
     */
    private List<ContactEntityAddress> allAddresses = new ArrayList<>();

    /**
     * Handed to the adapter once in initSearch and never reassigned in this class; filterContacts
     * and the watcher only clear and refill it in place.
     */
    private List<ContactEntityAddress> filteredAddresses = new ArrayList<>();

    /**
     * Center-crops each avatar and rounds its corners with a 20-pixel radius.
     */
    private RequestOptions requestOptions =
        new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    /**
     * Each constructor sets one of these three listeners, and the null checks everywhere test them
     * in this order to pick both the matching rule and the callback.
     */
    private CreateMultiChatFragment checkListener;

    private CreateMultiChatFragment3 pickerListener;

    private CreateMultiChatFragment4 selectListener;

    /**
     * With this listener, filtering also requires a non-empty Chinese name and can match on it,
     * and a pick is reported through setContactChecked.
     */
    @SuppressLint("ValidFragment")
    public MultiChatSearchFragment(CreateMultiChatFragment listener)
    {
        checkListener = listener;
    }

    /**
     * With this listener, only the name and English name are matched, and a pick is reported
     * through setContactSelected.
     */
    @SuppressLint("ValidFragment")
    public MultiChatSearchFragment(CreateMultiChatFragment3 listener)
    {
        pickerListener = listener;
    }

    /**
     * Matches like the picker mode; a pick is reported through updateMultiState.
     */
    @SuppressLint("ValidFragment")
    public MultiChatSearchFragment(CreateMultiChatFragment4 listener)
    {
        selectListener = listener;
    }

    @Override
    public Object setLayout()
    {
        return R.layout.msg_create_multi_chat_search_frg;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View contentView)
    {
        activity = getActivity();
        context = getContext();
        // Both argument keys are read with unchecked casts; a missing key leaves the field null.
        checkedAddresses = (List<ContactEntityAddress>)getArguments().getSerializable("ContactEntityAddressCheck");
        allAddresses = (List<ContactEntityAddress>)getArguments().getSerializable("ContactEntityAddressAll");
        noResultLayout = this.findView(R.id.ll_no_result);
        TextView searchResultView = this.findView(R.id.tv_search_result);
        closeImage = this.findView(R.id.img_close);
        searchEdit = this.findView(R.id.et_search);
        cancelButton = this.findView(R.id.cancel_action);
        cancelButton.setOnClickListener(this);
        resultList = this.findView(R.id.mrv_result);
        closeImage.setOnClickListener(this);

        // Posting with a 100 ms delay lets the fragment's view settle before focus is requested,
        // since showSoftInput acts on the focused EditText.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    searchEdit.requestFocus();
                    inputMethodManager.showSoftInput(searchEdit, 0);
                }
            }
        }, 100L);

        // Must run after the findView calls above, because it uses searchEdit, closeImage and
        // resultList.
        initSearch();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.cancel_action)
        {
            // The keyboard is hidden before pop so it does not stay open over the previous screen.
            KeyboardUtils.hideSoftInput(this.getActivity());
            this.pop();
        }
        else if (id == R.id.img_close)
        {
            // Clearing the text fires the watcher's empty branch, which hides this icon and
            // empties the results.
            searchEdit.setText("");
        }
    }

    @Override
    public void onPause()
    {
        ActivityUtil.onActivityPause(getActivity());
        // Hidden here and again in onDestroy, so the keyboard is closed whichever way the screen
        // goes away.
        hideSoftInput();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        this.hideSoftInput();
        super.onDestroy();
    }

    private void initSearch()
    {
        searchEdit.addTextChangedListener(new TextWatcher() {
            // beforeTextChanged stores the whole text before each edit, so onTextChanged can skip
            // edits that leave it unchanged, such as setText("") on an already empty box.
            private String currentText = "";

            private String previousText = "";

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                previousText = s.toString();
            }

            public void afterTextChanged(Editable s)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                currentText = s.toString();
                if (!TextUtils.equals(previousText, currentText)) {
                    searchKeyword = searchEdit.getText().toString();

                    // An empty box hides the clear icon and empties the results; with
                    // searchKeyword empty, updateEmptyState then hides both the list and the
                    // no-result panel.
                    if (TextUtils.isEmpty(searchKeyword))
                    {
                        closeImage.setVisibility(View.GONE);
                        filteredAddresses.clear();
                        updateEmptyState();
                    }
                    else
                    {
                        closeImage.setVisibility(View.VISIBLE);
                        filterContacts(searchKeyword);
                    }
                }
            }
        });

        // The adapter is built on filteredAddresses itself, so the list shows whatever
        // filterContacts leaves in it.
        layoutManager = new LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new DividerDecoration());
        adapter = new ContactAdapter(context, filteredAddresses);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Name and Chinese name are matched case-sensitively, the English name case-insensitively: key
     * "ann" matches English name "Anna" through toLowerCase but not name "Anna". A contact missing
     * any required field is never listed, even when another field matches.
     */
    private void filterContacts(String key)
    {
        // Cleared first, so the two passes below build the whole result for this key.
        filteredAddresses.clear();
        query = key;
        if (allAddresses != null && allAddresses.size() > 0)
        {
            for (ContactEntityAddress address : allAddresses)
            {
                // The checked mode also requires a Chinese name; a contact with an empty Chinese
                // name is dropped even if its name matches.
                if (checkListener != null)
                {
                    if (address.getName() != null &&
                        !TextUtils.isEmpty(address.getName()) &&
                        address.getEnName() != null &&
                        !TextUtils.isEmpty(address.getEnName()) &&
                        address.getChineseName() != null &&
                        !TextUtils.isEmpty(address.getChineseName()) &&
                        (address.getName().contains(query) ||
                            address.getEnName().toLowerCase().contains(query.toLowerCase()) ||
                            address.getChineseName().contains(query)))
                    {
                        filteredAddresses.add(address);
                    }
                }
                else if (pickerListener != null)
                {
                    if (address.getName() != null &&
                        !TextUtils.isEmpty(address.getName()) &&
                        address.getEnName() != null &&
                        !TextUtils.isEmpty(address.getEnName()) &&
                        (address.getName().contains(query) ||
                            address.getEnName().toLowerCase().contains(query.toLowerCase())))
                    {
                        filteredAddresses.add(address);
                    }
                }
                else if (selectListener != null)
                {
                    if (address.getName() != null &&
                        !TextUtils.isEmpty(address.getName()) &&
                        address.getEnName() != null &&
                        !TextUtils.isEmpty(address.getEnName()) &&
                        (address.getName().contains(query) ||
                            address.getEnName().toLowerCase().contains(query.toLowerCase())))
                    {
                        filteredAddresses.add(address);
                    }
                }
            }
        }
        // Second pass with the converted keyword, skipping contacts already matched
        query = org.nlpcn.commons.lang.jianfan.JianFan.f2j(key);
        // If f2j returns the key unchanged, this pass finds the same contacts as the first one and
        // every hit is skipped as already present.
        if (allAddresses != null && allAddresses.size() > 0)
        {
            for (ContactEntityAddress address : allAddresses)
            {
                if (checkListener != null)
                {
                    if (address.getName() != null &&
                        !TextUtils.isEmpty(address.getName()) &&
                        address.getEnName() != null &&
                        !TextUtils.isEmpty(address.getEnName()) &&
                        address.getChineseName() != null &&
                        !TextUtils.isEmpty(address.getChineseName()) &&
                        (address.getName().contains(query) ||
                            address.getEnName().toLowerCase().contains(query.toLowerCase()) ||
                            address.getChineseName().contains(query)))
                    {
                        // Duplicates are judged by employee number only. A contact whose number
                        // equals any first-pass hit is skipped, and because TextUtils.equals
                        // counts two nulls as equal, a null number is skipped when a first-pass
                        // hit also has a null number.
                        if (!containsEmpNo(address.getEmpNo()))
                        {
                            filteredAddresses.add(address);
                        }
                    }
                }
                else if (pickerListener != null)
                {
                    if (address.getName() != null &&
                        !TextUtils.isEmpty(address.getName()) &&
                        address.getEnName() != null &&
                        !TextUtils.isEmpty(address.getEnName()) &&
                        (address.getName().contains(query) ||
                            address.getEnName().toLowerCase().contains(query.toLowerCase())))
                    {
                        if (!containsEmpNo(address.getEmpNo()))
                        {
                            filteredAddresses.add(address);
                        }
                    }
                }
                else if (selectListener != null)
                {
                    if (address.getName() != null &&
                        !TextUtils.isEmpty(address.getName()) &&
                        address.getEnName() != null &&
                        !TextUtils.isEmpty(address.getEnName()) &&
                        (address.getName().contains(query) ||
                            address.getEnName().toLowerCase().contains(query.toLowerCase())))
                    {
                        if (!containsEmpNo(address.getEmpNo()))
                        {
                            filteredAddresses.add(address);
                        }
                    }
                }
            }
        }
        // Runs once after both passes, so the list is refreshed with the combined result.
        updateEmptyState();
    }

    /**
     * Linear scan of the current results; it keeps looping after a match, so each call costs the
     * full result size.
     */
    private boolean containsEmpNo(String empNo)
    {
        boolean mark = false;
        if (filteredAddresses != null && filteredAddresses.size() > 0)
        {
            for (int i = 0; i < filteredAddresses.size(); i++)
            {
                if (TextUtils.equals(empNo, filteredAddresses.get(i).getEmpNo()))
                {
                    mark = true;
                }
            }
        }
        return mark;
    }

    private void updateEmptyState()
    {
        // The adapter is notified only on this branch, when there is something to show.
        if (filteredAddresses != null && filteredAddresses.size() > 0)
        {
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
        else
        {
            // No results with an empty keyword means the user has not searched yet, so neither the
            // list nor the no-result panel is shown; with a keyword the panel appears.
            if (TextUtils.isEmpty(searchKeyword))
            {
                noResultLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            }
            else
            {
                noResultLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }
        }
    }

    private class ContactAdapter extends HeaderFooterAdapter<ContactEntityAddress>
    {

        private Context context;

        /**
         * The list passed in is the fragment's filteredAddresses, so rows follow its current
         * contents.
         */
        public ContactAdapter(Context context, List<ContactEntityAddress> list)
        {
            super(list);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType)
        {
            View view = LayoutInflater.from(context).
                inflate(R.layout.msg_create_multi_chat_search_item_frg, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void bindItem(
            FixedViewHolder fixedViewHolder, int position, ContactEntityAddress entity, ContactEntityAddress addresses)
        {
            // Only rows held by this adapter's ViewHolder are bound here.
            if (fixedViewHolder instanceof ViewHolder)
            {
                ViewHolder viewHolder = (ViewHolder)fixedViewHolder;
                // "0" shows an unchecked circle, "1" a checked one, "2" a disabled one; any other
                // value leaves the image a recycled row already had.
                if (entity.getIsMultiMuc().equals("0"))
                {
                    viewHolder.checkView.setImageResource(R.drawable.circle_check_no);
                }
                else if (entity.getIsMultiMuc().equals("1"))
                {
                    viewHolder.checkView.setImageResource(R.drawable.circle_check_yes);
                }
                else if (entity.getIsMultiMuc().equals("2"))
                {
                    viewHolder.checkView.setImageResource(R.drawable.circle_disabled);
                }

                // Equal names show once; name "Li Wei" with English name "Wei Li" shows "Li Wei
                // (Wei Li)".
                if (TextUtils.equals(entity.getName(), entity.getEnName()))
                {
                    viewHolder.nicknameView.setText(entity.getName());
                }
                else
                {
                    viewHolder.nicknameView.setText(entity.getName() + " (" + entity.getEnName() + ")");
                }

                // The user id is cut at the first "@": "abc@host" gives "abc", and an id without
                // "@" is used whole.
                String username = "";
                if (!entity.getUser().contains("@"))
                {
                    username = entity.getUser();
                }
                else
                {
                    username = entity.getUser().substring(0, entity.getUser().indexOf("@"));
                }

                // The avatar is looked up under the avatar base path plus the lowercased username,
                // and the username is passed as given.
                ImageMemoryCache.getInstance(context.getApplicationContext())
                .displayWithLowercasePath(FileUtils2.getAvatarBasePath() + "/" + username.toLowerCase(), viewHolder.avatarView, requestOptions, username);
            }
        }

        class ViewHolder extends FixedViewHolder
        {

            ImageView avatarView;

            TextView nicknameView;

            ImageView checkView;

            ViewHolder(View view)
            {
                super(view);
                avatarView = view.findViewById(R.id.iv_chat_avatar);
                checkView = view.findViewById(R.id.contact_check);
                nicknameView = view.findViewById(R.id.chat_friend_nickname);
            }
        }
    }

    private MsgRecyclerView.OnItemClickListener itemClickListener =
        new MsgRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(HeaderFooterAdapter parent, int position, View view)
            {
                // The click position is used directly as an index into filteredAddresses.
                ContactEntityAddress e = filteredAddresses.get(position);
                // Only unchecked entries react. The entry object is the same one held in
                // allAddresses, so setting "1" changes the flag there too. The row is redrawn, the
                // contact is reported with "add", and the screen closes; entries marked "1" or "2"
                // are left as they are.
                if (e.getIsMultiMuc().equals("0"))
                {
                    filteredAddresses.get(position).setIsMultiMuc("1");
                    adapter.notifyItemChanged(position);
                    if (checkListener != null)
                    {
                        checkListener.setContactChecked(e, "add");
                    }
                    else if (pickerListener != null)
                    {
                        pickerListener.setContactSelected(e, "add");
                    }
                    else if (selectListener != null)
                    {
                        selectListener.updateMultiState(e, "add");
                    }
                    // The keyboard is hidden before pop, as in the cancel action.
                    KeyboardUtils.hideSoftInput(MultiChatSearchFragment.this.getActivity());
                    MultiChatSearchFragment.this.pop();
                }
                else if (e.getIsMultiMuc().equals("1"))
                {

                }
            }
        };
}
