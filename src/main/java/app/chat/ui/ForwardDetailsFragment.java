/*
 * Shows a merged, forwarded chat history: the fragment receives a list of MoreChatMessage entries
 * and a title and room id as arguments. It posts one encrypted request carrying their ids, send
 * times and time range, then fills a RecyclerView with the returned records. onViewCreated fixes
 * the order: the views are bound, the request is posted, then the layout manager is set. On a
 * successful response the callback builds a ForwardAdapter over forwardList. The adapter parses
 * each record's stanza into a ChatMessage and draws it as text, image, shared web card or voice
 * label, loading avatars, vCard names and images off the main thread.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zentaria.dallas_core.bean.MenuBean;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.MoreChatMessage;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.ForwardDetailsBean;
import com.zentaria.dallas_mo.bean.GridViewItemInfo;
import com.zentaria.dallas_mo.message.bean.ShareWebBean;
import com.google.gson.JsonIOException;

import com.zentaria.dallas_core.fragments.BigPicFragment;
import app.config.HorizontalAnimFragment;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.chat.invite.XmppManager;
import app.util.ActivityUtil;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.common2.AppUtils;
import app.platform.core.common2.ContextUtils;
import app.image.cache.ImageMemoryCache;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.chat.emoji2.EmojiHelper;
import app.ui.WebViewFragment;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.xmlpull.v1.XmlPullParserException;

public class ForwardDetailsFragment extends HorizontalAnimFragment implements View.OnClickListener {

    public TextView titleView;
    public RecyclerView resultList;

    public LinearLayoutManager layoutManager;

    /**
     * Holds this fragment so that the adapter and the listeners can reach getParentDelegate() and
     * pass it to EmojiHelper; it is set in onViewCreated before any row is bound.
     */
    public ForwardDetailsFragment fragment;
    public Context context;

    /**
     * Collects every record returned by the merge request; each successful response appends to it
     * and a new ForwardAdapter is built over the same list.
     */
    public List<ForwardDetailsBean.ListBean> forwardList = new ArrayList<>();

    public ForwardAdapter adapter;

    public TextView timeView;
    public Button backButton;
    public List<MoreChatMessage> messages;
    public ProgressDialog loadingDialog;


    public String messageType;
    public String title;
    public String roomId;
    /**
     * Comma-separated send times, each with "Z" appended; requestMergedMessages appends to this
     * field, so it starts from whatever value it holds when called.
     */
    public String sendTimes = "";

    /**
     * Latest and earliest raw send-time strings found among the messages; they go into the MaxTime
     * and MinTime parameters and the date range shown in timeView.
     */
    public String maxTime = "";
    public String minTime = "";

    /**
     * Row tap handler: it expects each row's tag to be a ChatMessage (bindItem sets it on
     * parentLayout) and copies that message's datetime into the static
     * GroupCalendarFragment.HISTORY_DATE after hiding the keyboard.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            KeyboardUtils.hideSoftInput(getActivity());
            com.zentaria.dallas_mo.message.GroupCalendarFragment.HISTORY_DATE = ((ChatMessage) v.getTag()).getDatetime();

        }
    };

    /**
     * Shared Glide options: center-crop first, then round the corners with radius 20, used for
     * avatars and share icons.
     */
    public RequestOptions glideOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    /**
     * Dismisses the loading dialog when the view goes away, so a dialog shown in onViewCreated
     * does not outlive the view it belongs to.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only the back button is wired to this listener; tapping it pops this fragment off the stack.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        }
    }

    /**
     * Hides the soft keyboard through both helpers before the fragment stops.
     */
    @Override
    public void onStop() {
        ActivityUtil.hideSoftInput(getActivity());
        hideSoftInput();
        super.onStop();

    }

    /**
     * The arguments must be present: "title" and "roomId" are strings and "list" is a parcelable
     * list of MoreChatMessage that requestMergedMessages reads.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {

        fragment = this;
        context = this.getContext();
        getActivity();

        // The dialog is shown before the request is posted; every outcome handler in
        // requestMergedMessages dismisses it.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.show();
        title = getArguments().getString("title");
        roomId = getArguments().getString("roomId");
        messages = getArguments().getParcelableArrayList("list");
        // An empty or missing room id selects message type "1", any other value selects "2".
        if (StringUtils.isEmpty(roomId)) {
            messageType = "1";
        } else {
            messageType = "2";
        }
        // bindViews must run before the request because the response handler writes to resultList
        // and timeView.
        bindViews();
        requestMergedMessages();
        initRecyclerView();
    }

    /**
     * Scales bitmaps wider than 800px down to an eighth of their size.
     */
    public final Bitmap scaleBitmap(Bitmap oldBitmap) {
        // Integer division sets the target size, so for a 1600x1200 bitmap the factors are
        // 200/1600 and 150/1200, both 0.125, giving 200x150; at exactly 800 wide the bitmap is
        // returned unchanged.
        if (oldBitmap == null) return null;
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();
        if (width > 800) {
            int scaleWidth = width / 8;
            int scaleHeight = height / 8;
            Matrix matrix = new Matrix();
            float scaleX = (float) scaleWidth / width;
            float scaleY = (float) scaleHeight / height;
            matrix.postScale(scaleX, scaleY);
            Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, width, height, matrix, true);
            int w = newBitmap.getWidth();
            int h = newBitmap.getHeight();
            return newBitmap;
        } else {
            return oldBitmap;
        }
    }

    /**
     * Builds the merge request from messages and posts it; messages must hold at least one entry,
     * because the minimum search reads messages.get(0) as its starting value.
     */
    public final void requestMergedMessages() {

//取messages中SendTime 最大最小时间
        long maxDate = 0;
        SimpleDateFormat sdf;

        // Each send time has its "T" replaced by a space so that the "yyyy-MM-dd HH:mm:ss.SSS"
        // pattern can parse it; a time that fails to parse is skipped and cannot become the
        // maximum.
        for (int i = 0; i < messages.size(); i++) {
            long date = 0;
            try {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                Date dt = sdf.parse(messages.get(i).getSendTime().replaceAll("T", " "));
                date = dt.getTime();
                // Strictly greater keeps the first of several equal latest times; maxTime keeps
                // the original string with its "T".
                if (date > maxDate) {
                    maxTime = messages.get(i).getSendTime();
                    maxDate = date;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A single ParseException in this block ends the whole minimum search, leaving minTime at
        // the last value found before it.
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            long minTimes = sdf1.parse(messages.get(0).getSendTime().replaceAll("T", " ")).getTime();
            for (int i = 0; i < messages.size(); i++) {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                Date dt = sdf2.parse(messages.get(i).getSendTime().replaceAll("T", " "));
                long time = dt.getTime();
                // Using <= means that among equal earliest times the last one in the list wins.
                if (time <= minTimes) {
                    minTimes = time;
                    minTime = messages.get(i).getSendTime();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        String ids = "";
        // Builds the two lists in the same order, so for two messages with times A, B and ids 1, 2
        // it yields "AZ,BZ," and "1,2," before the trailing commas are removed.
        for (int i = 0; i < messages.size(); i++) {
            sendTimes += messages.get(i).getSendTime() + "Z,";
            ids += messages.get(i).getId() + ",";
        }

        // strip the trailing comma
        if (sendTimes.endsWith(",")) {
            sendTimes = sendTimes.substring(0, sendTimes.length() - 1);
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }


        // Request parameters for the merge call; MaxTime and MinTime get a "Z" suffix just like
        // each entry in Sendtimes.
        WeakHashMap<String, String> params = new WeakHashMap<String, String>();
        params.put("Func", "框架-Muc-getMergeMessage");
        params.put("MessageType", messageType);//messageType:1单聊 2群聊
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("Ids", ids);
        params.put("RoomId", roomId);
        params.put("Sendtimes", sendTimes);
        params.put("MaxTime", maxTime + "Z");
        params.put("MinTime", minTime + "Z");

        RequestBuilder builder = NetworkRequest.newBuilder();

        builder.setParams(params);
        builder.setTag("YOUR_SERVICE_ID");
        builder.setAppId("YOUR_APP_ID");
        // The request is flagged as encrypted, and the success handler decrypts the response with
        // AesCipher before parsing it.
        builder.setEncrypted(true);


        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The decrypted text is parsed with fastjson into ForwardDetailsBean; an IsOK
                    // value of "1" is the only success signal.
                    String decryptResponse = AesCipher.decryptResponse(data);
                    DebugLog.logErrorDefault("框架-Muc-getMergeMessage" + decryptResponse);
                    ForwardDetailsBean forwardDetailsBean = JSON.parseObject(decryptResponse, ForwardDetailsBean.class);
                    boolean isSucceed = "1".equals(forwardDetailsBean.getIsOK());


                    if (isSucceed) {
                        List<ForwardDetailsBean.ListBean> list = forwardDetailsBean.getList();
                        // A null or empty list leaves the RecyclerView without an adapter and the
                        // date range unset, but the dialog is still dismissed.
                        boolean hasData = list != null && list.size() > 0;
                        if (hasData) {

                            forwardList.addAll(list);
                            adapter = new ForwardAdapter(context, forwardList);
                            resultList.setAdapter(adapter);
                            // Shows the first ten characters of each time, the date part, latest
                            // first, for example "yyyy-MM-dd~yyyy-MM-dd"; this needs both strings
                            // to be at least ten characters long.
                            timeView.setText(maxTime.substring(0, 10) + "~" + minTime.substring(0, 10));
                        }
                        loadingDialog.dismiss();
                    } else {
                        // On a failed response the server's message is shown as a long toast.
                        Toast.makeText(context, forwardDetailsBean.getMsg(), Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }

            }
        });

        // The completion and error handlers also dismiss the dialog, so it closes whichever of
        // them the request layer invokes.
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                loadingDialog.dismiss();
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                loadingDialog.dismiss();
            }
        });
        builder.build().post();
    }


    /**
     * Sets the title and a vertical linear layout manager; the adapter itself is attached later,
     * in the success handler.
     */
    public final void initRecyclerView() {
        titleView.setText(title);
        layoutManager = new LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);
    }

    @Override
    public Object setLayout() {
        return R.layout.fording_details_frg;
    }


    /**
     * Looks up the header views in R.layout.fording_details_frg and routes the back button to this
     * fragment's onClick.
     */
    public final void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        resultList = (RecyclerView) findViewById(R.id.mrv_result);
        timeView = (TextView) findViewById(R.id.tv_time);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
    }


    /**
     * Adapter over the server records; each record carries an XMPP stanza that is parsed again on
     * every bind rather than cached.
     */
    public class ForwardAdapter extends HeaderFooterAdapter<ForwardDetailsBean.ListBean> {

        public Context context;
        public List<ForwardDetailsBean.ListBean> items2;


        /**
         * items2 refers to the same list that is passed to HeaderFooterAdapter.
         */
        public ForwardAdapter(Context context, List<ForwardDetailsBean.ListBean> items) {
            super(items);
            this.context = context;
            this.items2 = items;
        }

        /**
         * Inflates forwarding_details_frg_item without attaching it, since the RecyclerView
         * attaches rows itself.
         */
        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.forwarding_details_frg_item, parent, false);
            return new ForwardViewHolder(view);
        }

        /**
         * Binds one record: the stanza is parsed into a Smack Message, converted to a ChatMessage,
         * and the row's views are then filled by sender and by message type.
         */
        @Override
        public void bindItem(FixedViewHolder holder, int position, ForwardDetailsBean.ListBean item, ForwardDetailsBean.ListBean item2) {

            final ChatMessage chatMessage;
            try {
                // A malformed stanza throws XmlPullParserException, IOException or SmackException;
                // the catches at the end only print it, and the row is left without any of the
                // updates below.
                Message msg = PacketParserUtils.parseMessage(PacketParserUtils.getParserFor(item.getStanza()));
                chatMessage = XmppManager.getInstance().toChatMessage(ForwardDetailsFragment.this.context, msg);

                if (!(holder instanceof ForwardViewHolder)) {
                    return;
                }

                ForwardViewHolder forwardViewHolder = (ForwardViewHolder) holder;
                // The ChatMessage tag marks which message this holder currently shows; the async
                // vCard callback compares against it, because a recycled holder may be bound to
                // another row by the time the callback runs.
                forwardViewHolder.friendNameView.setTag(chatMessage);

                if (!TextUtils.isEmpty(chatMessage.getFriendUsername())) {
                    // Two fixed sender names get bundled avatars; every other sender is looked up
                    // in the image cache by its lowercased file name.
                    if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                        Glide.with(context)
                                .load(R.mipmap.logo)
                                .apply(glideOptions)
                                .into(forwardViewHolder.avatarView);
                    } else if (TextUtils.equals(chatMessage.getFriendUsername(), "warn")) {
                        Glide.with(context)
                                .load(R.mipmap.warn_icon)
                                .apply(glideOptions)
                                .into(forwardViewHolder.avatarView);
                    } else {
                        ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(FileUtils2.getImageDir() + "/" + chatMessage.getFriendUsername().toLowerCase(), forwardViewHolder.avatarView, glideOptions, chatMessage.getFriendUsername());
                    }
                    // Fetches the sender's vCard on the io scheduler and delivers it on the main
                    // thread; a null vCard emits nothing, so the name text keeps its previous
                    // value.
                    Observable.create(new Observable.OnSubscribe<VCard>() {
                        @Override
                        public void call(Subscriber<? super VCard> subscriber) {
                            VCard vCard = XmppManager.getInstance().getVCard(chatMessage.getFriendUsername());
                            if (vCard == null) {
                                return;
                            }
                            subscriber.onNext(vCard);
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<VCard>() {
                                @Override
                                public void call(VCard vCard) {
                                    // A reference comparison: if the holder was rebound to another
                                    // message meanwhile, this result is dropped.
                                    if (forwardViewHolder.friendNameView.getTag() != chatMessage) {
                                        return;
                                    }
                                    if (vCard != null && !TextUtils.isEmpty(SmackExt.getEnname(vCard))) {
                                        // The display name is the second comma-separated field of
                                        // moreMsg, used only when there are more than two fields,
                                        // for example "x,y,z" gives "y"; the vCard's English name
                                        // is appended in parentheses when present.
                                        forwardViewHolder.friendNameView.setText((chatMessage.getMoreMsg().split(",").length > 2 ? chatMessage.getMoreMsg().split(",")[1] : "") + " (" + SmackExt.getEnname(vCard) + ")");
                                    } else {
                                        forwardViewHolder.friendNameView.setText(chatMessage.getMoreMsg().split(",").length > 2 ? chatMessage.getMoreMsg().split(",")[1] : "");
                                    }
                                }
                            });


                } else {

                    // This branch runs only when the sender name is null or empty; the avatar is
                    // decoded straight from the image directory and is left untouched if decoding
                    // returns null.
                    String path = FileUtils2.getImageDir() + "/" + chatMessage.getFriendUsername();
                    Bitmap bitmap = BitmapFactory.decodeFile(path);

                    if (bitmap != null) {
                        Glide.with(context)
                                .load(bitmap)
                                .apply(glideOptions)
                                .into(forwardViewHolder.avatarView);
                    }

                    forwardViewHolder.friendNameView.setText(chatMessage.getFriendUsername());
                }


                // The text is always set through the emoji helper, even for image and share
                // messages, which hide messageView below.
                forwardViewHolder.messageView.setText(EmojiHelper.buildEmojiText(context, chatMessage.getContent(), ForwardDetailsFragment.this.fragment));
                forwardViewHolder.messageView.setLinkTextColor(context.getResources().getColor(R.color.textview_link_color));

                // Image messages show only contentImageView; its source is either a cached
                // thumbnail or the network.
                if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {


                    forwardViewHolder.messageView.setVisibility(View.GONE);
                    forwardViewHolder.contentImageView.setVisibility(View.VISIBLE);
                    forwardViewHolder.shareLayout.setVisibility(View.GONE);

                    Bitmap bitmap = null;

                    BitmapFactory.Options headOpt = new BitmapFactory.Options();
                    headOpt.inJustDecodeBounds = true;
                    // The thumbnail name is the text between the last "/" and the last "." of the
                    // picture path. For ".../abc.jpg" that is "abc", and the cached file is stored
                    // under md5 of that name. A path without such a name leaves no cached
                    // thumbnail.
                    Bitmap bitmap1 = null;
                    try {
                        bitmap1 = BitmapFactory.decodeFile(FileUtils2.getThumbDir() + chatMessage.getPicCompress().substring(chatMessage.getPicCompress().lastIndexOf("/") + 1, chatMessage.getPicCompress().lastIndexOf(".")), headOpt);
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                    BitmapFactory.Options Options = new BitmapFactory.Options();
                    headOpt.inJustDecodeBounds = false;

                    // If the picture path has no "." after its last "/", substring throws, for
                    // example "dir.v/abc" gives substring(6, 3); the catch then leaves bitmap
                    // null, so the network branch is taken.
                    try {
                        // cached thumbnail, stored under the hashed file name
                        bitmap = BitmapFactory.decodeFile(FileUtils2.getThumbDir() + ContextUtils.md5(chatMessage.getPicCompress().substring(chatMessage.getPicCompress().lastIndexOf("/") + 1, chatMessage.getPicCompress().lastIndexOf("."))), Options);
                    } catch (Exception e) {
                    }
                    if (bitmap != null) {

                        // Cached thumbnail path: the bitmap is reduced with scaleBitmap before
                        // loading, and the listener records Y or N in imgDownState, which the
                        // image click handler reads.
                        Glide.with(context).load(scaleBitmap(bitmap)).placeholder(R.drawable.bg_image_placeholder_big)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        chatMessage.setImgDownState("N");
                                        // Returning false lets Glide go on with its own handling
                                        // of the failure or the loaded image.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        chatMessage.setImgDownState("Y");
                                        return false;
                                    }
                                })
                                .into(forwardViewHolder.contentImageView);

                    } else {
                        // No cached thumbnail: Glide loads the picture URL directly with 10 px
                        // rounded corners, and a separate thread downloads the same image to fill
                        // the cache.
                        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
                        Glide.with(context).load(chatMessage.getPicCompress()).placeholder(R.drawable.bg_image_placeholder_big).error(R.drawable.bg_img_load_fail_big)
                                .apply(options)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                        chatMessage.setImgDownState("N");
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        chatMessage.setImgDownState("Y");
                                        return false;
                                    }
                                }).into(forwardViewHolder.contentImageView);
                        // download the image in the background and cache it for next time
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HttpsURLConnection conn = null;
                                try {
                                    URL url = new URL(chatMessage.getPicCompress());
                                    // The cast requires an HTTPS URL; any other scheme throws
                                    // ClassCastException, which the final catch prints.
                                    conn = (HttpsURLConnection) url.openConnection();
                                    // Only the connect timeout is set; reads use the connection's
                                    // default.
                                    conn.setConnectTimeout(5500);
                                    conn.setRequestMethod("GET");
                                    conn.setDoInput(true);
                                    conn.connect();
                                    // Any status other than 200 skips caching without a retry; the
                                    // next bind will try again because no file exists yet.
                                    if (conn.getResponseCode() == 200) {

                                        InputStream inputStream = conn.getInputStream();
                                        try {
                                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);


                                            // The file is named with the same md5 of the picture
                                            // name that the cache lookup above builds, so a later
                                            // bind can find it.
                                            FileUtils2.saveBitmap(bitmap, ContextUtils.md5(chatMessage.getPicCompress().substring(chatMessage.getPicCompress().lastIndexOf("/") + 1, chatMessage.getPicCompress().lastIndexOf("."))));
                                        } finally {
                                            inputStream.close();
                                        }

                                    }
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The connection is released on every path, including after
                                    // exceptions.
                                    if (conn != null) {
                                        conn.disconnect();
                                    }
                                }
                            }
                        }).start();

                    }

                    forwardViewHolder.contentImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "N" means the last Glide load failed; tapping then retries the
                            // download instead of opening the viewer, and any other state,
                            // including null, opens the full-size view.
                            if ("N".equalsIgnoreCase(chatMessage.getImgDownState())) {

                                if (AppUtils.isUrl(chatMessage.getPicCompress())) {
                                    // retry the download up to five times
                                    Observable.create(new Observable.OnSubscribe<Bitmap>() {
                                        @Override
                                        public void call(Subscriber<? super Bitmap> subscriber) {
                                            Bitmap bitmap = null;
                                            int i = 0;
                                            // Makes up to five attempts: a non-200 status or an
                                            // undecodable body increments i and tries again, while
                                            // any exception ends the loop at once; for example a
                                            // 404 then a 200 with a valid image stops on the
                                            // second attempt.
                                            while (i < 5) {
                                                HttpsURLConnection conn = null;
                                                try {
                                                    URL url = new URL(chatMessage.getPicCompress());
                                                    conn = (HttpsURLConnection) url.openConnection();
                                                    conn.setConnectTimeout(5500);
                                                    conn.setRequestMethod("GET");
                                                    conn.setDoInput(true);
                                                    conn.connect();
                                                    if (conn.getResponseCode() == 200) {

                                                        InputStream inputStream = conn.getInputStream();
                                                        DebugLog.logErrorDefault("smack===UploadImgs=====2----" + i);
                                                        try {
                                                            bitmap = BitmapFactory.decodeStream(inputStream);
                                                        } finally {
                                                            inputStream.close();
                                                        }
                                                        if (bitmap != null) {
                                                            break;
                                                        }
                                                    }
                                                    i++;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    break;
                                                } finally {
                                                    if (conn != null) {
                                                        conn.disconnect();
                                                    }
                                                }
                                            }
                                            // The bitmap is emitted even when it is null, so the
                                            // subscriber can show the failure image.
                                            subscriber.onNext(bitmap);
                                            subscriber.onCompleted();
                                        }
                                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<Bitmap>() {
                                                @Override
                                                public void call(final Bitmap bitmap) {
                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // On success the image is shown, cached under the
                                                            // md5 name and marked "Y", so the next tap opens the
                                                            // full-size viewer.
                                                            if (bitmap != null) {
                                                                Glide.with(context).load(bitmap).placeholder(R.drawable.bg_image_placeholder_big)
                                                                        .into(forwardViewHolder.contentImageView);
                                                                // The cache write is wrapped because the file-name
                                                                // substring can throw for an unusual path.
                                                                try {
                                                                    FileUtils2.saveBitmap(bitmap, ContextUtils.md5(chatMessage.getPicCompress().substring(chatMessage.getPicCompress().lastIndexOf("/") + 1, chatMessage.getPicCompress().lastIndexOf("."))));
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                chatMessage.setImgDownState("Y");
                                                            } else {
                                                                forwardViewHolder.contentImageView.setImageResource(R.drawable.bg_img_load_fail_big);
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                }
                            } else {
                                // Opens the full-size viewer with the picture URL under the "pic"
                                // argument, started through the parent delegate.
                                BigPicFragment bigPicFragment = new BigPicFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("pic", chatMessage.getPicCompress());
                                bigPicFragment.setArguments(bundle);
                                fragment.getParentDelegate().start(bigPicFragment);
                            }


                        }
                    });
                }

                else if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {


                    // Plain text shows only messageView, which the emoji helper has already
                    // filled.
                    forwardViewHolder.messageView.setVisibility(View.VISIBLE);
                    forwardViewHolder.contentImageView.setVisibility(View.GONE);
                    forwardViewHolder.shareLayout.setVisibility(View.GONE);


                } else if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_FORWARD_WEB.value()) {

                    // Web share messages show only the share card; its content is JSON parsed into
                    // ShareWebBean.
                    forwardViewHolder.messageView.setVisibility(View.GONE);
                    forwardViewHolder.contentImageView.setVisibility(View.GONE);
                    forwardViewHolder.shareLayout.setVisibility(View.VISIBLE);

                    // With empty content the card is made visible but neither its texts nor its
                    // click listener are set in this bind.
                    if (!TextUtils.isEmpty(chatMessage.getContent())) {
                        final ShareWebBean shareWebBean = JSON.parseObject(chatMessage.getContent(), ShareWebBean.class);
                        DebugLog.logErrorDefault("smack========authorizeLogin==***********==" + shareWebBean.getUrlIcon());
                        forwardViewHolder.shareTitleView.setText(shareWebBean.getTitle());
                        forwardViewHolder.shareContentView.setText(shareWebBean.getDescription());

                        Glide.with(context)
                                .load(shareWebBean.getUrlIcon())
                                .apply(glideOptions)
                                .into(forwardViewHolder.shareIconView);

                        forwardViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebViewFragment webViewFragment = new WebViewFragment();
                                Bundle bundle = new Bundle();
                                // The web page is opened by passing a GridViewItemInfo, typed as
                                // MenuBean, that holds only the web URL under the "itemInfo" key.
                                MenuBean itemInfo = new GridViewItemInfo();
                                itemInfo.setWebUrl(shareWebBean.getUrlWeb());
                                bundle.putSerializable("itemInfo", itemInfo);
                                webViewFragment.setArguments(bundle);
                                fragment.getParentDelegate().start(webViewFragment);
                            }
                        });
                    }


                } else if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {

                    // Voice messages show a fixed text label in place of any playback control.
                    forwardViewHolder.messageView.setVisibility(View.VISIBLE);
                    forwardViewHolder.contentImageView.setVisibility(View.GONE);
                    forwardViewHolder.shareLayout.setVisibility(View.GONE);
                    forwardViewHolder.messageView.setText("[语音]");
                }


                // Makes links in the emoji-built text clickable.
                forwardViewHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
                // The time comes from the server record's creation time, not from the parsed
                // stanza.
                forwardViewHolder.timeView.setText(item.getCreateDt());
                // Gives itemClickListener the ChatMessage it casts from the row's tag.
                forwardViewHolder.parentLayout.setTag(chatMessage);
                forwardViewHolder.parentLayout.setOnClickListener(itemClickListener);

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SmackException e) {
                e.printStackTrace();
            }

        }

        /**
         * Holds the row's views, looked up once per inflated row so that bindItem can reuse them
         * when the RecyclerView recycles rows.
         */
        public class ForwardViewHolder extends FixedViewHolder {

            public ImageView avatarView;
            public TextView timeView;
            public LinearLayout parentLayout;
            public ImageView contentImageView;
            public LinearLayout shareLayout;
            public TextView friendNameView;
            public TextView shareTitleView;
            public TextView shareContentView;
            public ImageView shareIconView;
            public TextView messageView;


            /**
             * Each id must exist in forwarding_details_frg_item with the matching view type, or
             * the cast fails when the row is created.
             */
            public ForwardViewHolder(View itemView) {
                super(itemView);

                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                friendNameView = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
                messageView = (TextView) itemView.findViewById(R.id.chat_message);
                parentLayout = (LinearLayout) itemView.findViewById(R.id.ly_parent);
                timeView = (TextView) itemView.findViewById(R.id.chat_time);

                contentImageView = (ImageView) itemView.findViewById(R.id.iv_chat_msg_content_image);

                shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_msg_share_iportal);
                shareTitleView = (TextView) itemView.findViewById(R.id.tv_share_title);
                shareIconView = (ImageView) itemView.findViewById(R.id.img_share_icon);
                shareContentView = (TextView) itemView.findViewById(R.id.tv_share_content);

            }


        }
    }
}
