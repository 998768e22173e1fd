/*
 * Shows the user's collected voice messages and lets each one be played or deleted. onBindView
 * looks up the views, attaches the adapter and calls loadCollectList, which posts a list request
 * and copies every returned item of content type "3" into the shared items list. Each row shows a
 * duration, a sender and a date. A tap toggles playback through the single player field, and a
 * long press opens a forward/delete popup. A successful delete calls loadCollectList again, and
 * leaving the page by the back key or the back button stops playback first.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.ui.view.FunctionTipView;
import com.zentaria.dallas_core.ui.view.decoration.LinearLayoutManagerWrapper;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.CollectBean;
import com.zentaria.dallas_mo.message.bean.CollectItemBean;

import app.config.HorizontalAnimFragment;
import app.chat.invite.XmppManager;
import app.chat.image.ImageItem2;
import emoji.callback.ItemClickListener;
import app.login.LoginCallback;
import app.callback2.TextTransformer;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.StringCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.CompleteCallback;
import app.common2.AppSettings;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.util.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONObject;

/**
 * Page fragment whose inner adapter reads the fields below directly, so it needs no copies of the
 * list, context or resolver.
 */
public class CollectAudioFragment extends HorizontalAnimFragment implements View.OnClickListener {

    public TextView title;
    public Button back;
    public RecyclerView recyclerView;
    /**
     * Shared by the adapter and loadCollectList; it is cleared at the start of every load and
     * refilled inside the success callback.
     */
    public List<CollectItemBean> items = new ArrayList<>();
    public CollectAudioAdapter adapter;
    public Context context;
    public ConstraintLayout parentLayout;
    /**
     * Consulted only for senders whose jid contains "conference"; while it is null those rows keep
     * the layout's default sender text.
     */
    public TextTransformer nameResolver;
    public LoginCallback host;
    //收藏页面 使用语音播放
    public MediaPlayer player;
    /**
     * The icon of the row whose playback was started last, kept so a stopping tap can restore its
     * default image even if another row was tapped.
     */
    private ImageView playingIcon;
    public TextView tipsView;

    /**
     * Runs when playback completes or fails to start. Clearing the field makes the next tap in
     * playAudio build a new player rather than take its stop branch. The mp argument is released.
     */
    private void resetVoiceIcon(ImageView voiceIcon, MediaPlayer mp) {

        mp.release();
        player = null;
        // Decodes the default icon from resources on each call instead of caching a bitmap.
        voiceIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.collect_voice_default));

    }

    /**
     * 停止播放并释放播放器
     */
    public void stopPlayback() {
        // The null check lets back handling call this when nothing is playing. Clearing the field
        // returns playAudio to its start branch.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement LoginCallback leave host null.
        if(activity instanceof LoginCallback){
            this.host = (LoginCallback) activity;
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Stops audio before the fragment leaves so the player does not keep playing after this
        // page is gone.
        stopPlayback();
        return super.onBackPressedSupport();
    }

    @Override
    @SuppressLint("ResourceType")
    public void onClick(View v) {
        // Only the back button is registered with this listener, in onBindView.
        if (v.getId() == R.id.btn_back) {

            stopPlayback();
            pop();
        }
    }

    /**
     * Inner, non-static adapter so it can read items, context and nameResolver and call playAudio
     * and showMenu on the fragment.
     */
    public class CollectAudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class AudioViewHolder extends RecyclerView.ViewHolder {
            public TextView timeView;
            public TextView fromView;
            public TextView dateView;
            public ImageView voiceIcon;

            public AudioViewHolder(View itemView) {
                super(itemView);
                timeView = itemView.findViewById(R.id.tv_audio_time);
                fromView = itemView.findViewById(R.id.tv_audio_from);
                dateView = itemView.findViewById(R.id.tv_audio_date);
                voiceIcon = itemView.findViewById(R.id.img_voice);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            return new AudioViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.msg_collect_msg_audio_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            CollectItemBean item = items.get(position);
            AudioViewHolder audioHolder = (AudioViewHolder) holder;

            try {
                // The duration is the "time" field of the item's JSON text with the
                // collect_msg_second string appended, so {"time":"5"} shows "5" followed by that
                // string. If the field is missing, getString throws, the outer catch absorbs it,
                // and the sender, date and listeners for that row are left unset.
                if (!TextUtils.isEmpty(item.getContentJsonmsg())) {
                    JSONObject obj = new JSONObject(item.getContentJsonmsg());
                    audioHolder.timeView.setText(obj.getString("time") + context.getResources().getString(R.string.collect_msg_second));
                }
                // The item is stored as the tag so the asynchronous VCard result can check that
                // this recycled view still shows the same item.
                audioHolder.fromView.setTag(item);
                if (item.getFromJid().contains("conference")) {
                    if(nameResolver!=null){
                        audioHolder.fromView.setText(context.getResources().getString(R.string.collect_msg_from) + " " + nameResolver.transform(!item.getFromJid().contains("@") ? item.getFromJid() : item.getFromJid().substring(0, item.getFromJid().indexOf("@"))));
                    }

                } else {//会话
                    // The VCard lookup runs on the io scheduler and its result is handled on the
                    // main thread. When getVCard returns null, neither onNext nor onCompleted is
                    // emitted, so the sender text stays as it was.
                    rx.Observable.create(new rx.Observable.OnSubscribe<VCard>() {
                        @Override
                        public void call(rx.Subscriber<? super VCard> subscriber) {
                            VCard card = XmppManager.getInstance().getVCard(!item.getFromJid().contains("@") ? item.getFromJid() : item.getFromJid().substring(0, item.getFromJid().indexOf("@")));
                            if (card == null)
                                return;

                            subscriber.onNext(card);
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<VCard>() {
                        @Override
                        public void call(VCard card) {
                            // A mismatched tag means the view was rebound to another item while
                            // the lookup ran, so the late result is dropped.
                            if (card != null && audioHolder.fromView.getTag() == item) {
                                if (!TextUtils.isEmpty(SmackExt.getUsername(card))) {
                                    audioHolder.fromView.setText(context.getResources().getString(R.string.collect_msg_from) + " " + SmackExt.getUsername(card));
                                }

                            }
                        }
                    });
                }

                // addDt is a date string that DateUtils reformats with slashes.
                audioHolder.dateView.setText(DateUtils.formatSlashDateFromString(item.getAddDt()));

                audioHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        playAudio(audioHolder.voiceIcon, item,position);


                    }
                });
                // 记录按下的位置，长按菜单据此定位
                final int[] y = {0};

                audioHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() ==MotionEvent.ACTION_DOWN) {
                            y[0] = (int) event.getY();

                        }
                        // Returning false leaves the event unconsumed, so the click and long-click
                        // listeners still fire.
                        return false;
                    }
                });
                audioHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int location[] = new int[2];
                        // The row's screen position, combined with the stored press offset, places
                        // the popup where the finger went down.
                        v.getLocationOnScreen(location);
                        showMenu(v, location, item, y[0],position);
                        // Returning true consumes the long press, so the click listener does not
                        // also start playback.
                        return true;
                    }
                });
            } catch (Exception e) {

            }
        }

        public void setmOnItemClickListener(ItemClickListener listener) {
        }

    }

    /**
     * 显示菜单
     */
    public final void showMenu(View view, int[] location, CollectItemBean item, int y, int idx) {
        // The popup is anchored at the horizontal centre of the row and at the pressed height. For
        // example, a row at screen (0, 400) that is 1080 wide, pressed 30 pixels down, gives the
        // anchor (540, 430).
        float xOffset = location[0];
        float yOffset = location[1];


        List<ImageItem2> menuItems = new ArrayList<>();
        menuItems.add(new ImageItem2(context.getResources().getString(R.string.forward), BitmapFactory.decodeResource(context.getResources(), R.mipmap.forward_icon), context));
        menuItems.add(new ImageItem2(context.getResources().getString(R.string.delete), BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message), context));
        FunctionTipView.Builder builder = new FunctionTipView.Builder(context, parentLayout, (int) (xOffset + view.getWidth() / 2), (int) (yOffset + y));
        builder.setItems(menuItems);
        builder.setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
            @Override
            public void onItemClick(String tag, int idx) {
                // Menu tags are compared with the same localized strings used to build the items.
                // Choosing forward shows a toast saying collected voice messages cannot be
                // forwarded and nothing is sent.
                if (TextUtils.equals(tag, context.getResources().getString(R.string.forward))) {
                    Toast.makeText(context, "收藏的语音消息不能转发", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(tag, context.getResources().getString(R.string.delete))) {
                    // Deletion is keyed by the server-side collect id, not by the list position.
                    deleteCollect(item.getCollectId());
                }
            }

            @Override
            public void dismiss() {

            }
        });
        builder.show();
    }

    /**
     * 播放语音
     */
    public final void playAudio(ImageView voiceIcon, CollectItemBean item,int idx) {
        // A non-null player means something is playing, so any tap, on any row, only stops it.
        // Tapping row B while row A plays stops A, and a second tap on B is needed to start B.
        if (player == null) {
            // The animated drawable marks this row as playing until resetVoiceIcon or the stop
            // branch replaces it.
            Glide.with(context).load(R.drawable.collect_voice_gif).into(voiceIcon);
            playingIcon = voiceIcon;

            // A new player is built for each playback. Its completion listener releases it and
            // clears the field, so a finished clip leaves the fragment idle.
            player = new MediaPlayer();
            player.setOnCompletionListener(mp -> resetVoiceIcon(voiceIcon, mp));
            try {
                player.reset();
                // If this or the calls after it throw, the error is printed, the player is
                // released and the default icon restored.
                player.setDataSource(item.getContentUrl1());
                // Preparation is asynchronous, and playback starts only in onPrepared, not on this
                // thread.
                player.prepareAsync();
                player.setLooping(false);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        DebugLog.logInfo("setOnPreparedListener", "Prepared----完成");

                        mp.start();
                    }
                });

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                resetVoiceIcon(voiceIcon, player);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                resetVoiceIcon(voiceIcon, player);
            } catch (IOException e) {
                e.printStackTrace();
                resetVoiceIcon(voiceIcon, player);
            }
        } else {

            // Stops and releases the current player, then restores the icon saved when that
            // playback began.
            stopPlayback();
            if (playingIcon != null) {
                playingIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.collect_voice_default));
            }

        }
    }

    /**
     * 删除消息
     *
     */
    public final void deleteCollect(String collectId) {
        // Func names the server operation, EmpNo identifies the current user, and CollectId
        // selects the entry to remove.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "账号-Account-delCollectContent");
        params.put("EmpNo", AppSettings.getEmpNo());
        params.put("CollectId", collectId);
        RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(params);
        requestBuilder.setAppId("YOUR_APP_KEY");
        requestBuilder.setTag("YOUR_DELETE_API_ID");
        requestBuilder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String res) {
                try {
                    String value = AesCipher.decryptResponse(res);
                    JSONObject jsonObject = new JSONObject(value);
                    // IsOK "1" means the delete succeeded, and the list is reloaded. The server's
                    // Msg is shown as a toast whether or not it succeeded.
                    if ("1".equals(jsonObject.getString("IsOK"))) {

                        // loadCollectList clears the rows and fetches the whole list again rather
                        // than removing one row locally.
                        loadCollectList();//刷新列表


                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_SHORT).show();


                    } else {
                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        requestBuilder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int err, String msg) {

            }
        });
        requestBuilder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        requestBuilder.build().post();
    }

    /**
     * 获取收藏语音列表
     */
    public final void loadCollectList() {
        // Clearing first keeps a reload from duplicating rows. Notifying at once keeps the
        // RecyclerView from binding positions that no longer exist while the request is in flight.
        items.clear();
        adapter.notifyDataSetChanged();
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "账号-Account-getCollectList");
        params.put("EmpNo", AppSettings.getEmpNo());
        // Only voice entries (type "3") are requested, and the loop below checks each returned
        // item's type again before adding it.
        params.put("ContentType", "3");
        RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(params);
        requestBuilder.setAppId("YOUR_APP_KEY");
        requestBuilder.setTag("YOUR_LIST_API_ID");
        requestBuilder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String res) {
                try {
                    String value = AesCipher.decryptResponse(res);
                    CollectBean responseBean = JSON.parseObject(value, CollectBean.class);
                    if (responseBean != null) {
                        if (TextUtils.equals(responseBean.getIsOK(), "1")) {
                            // A missing or empty list, or a list with no type "3" items, hides the
                            // RecyclerView and shows the tips view instead.
                            if (responseBean.getList() != null && responseBean.getList().size() > 0) {
                                for (int i = 0; i < responseBean.getList().size(); i++) {
                                    if (TextUtils.equals(responseBean.getList().get(i).getContentType(), "3")) {
                                        items.add(responseBean.getList().get(i));
                                    }
                                }
                                if (items.size() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    tipsView.setVisibility(View.INVISIBLE);
                                    adapter.notifyDataSetChanged();

                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    tipsView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                tipsView.setVisibility(View.VISIBLE);
                            }

                        } else if (TextUtils.equals(responseBean.getIsOK(), "0")) {
                            Toast.makeText(context, responseBean.getMsg(), Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        // A null parse result shows a generic data-error toast.
                        Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        requestBuilder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int err, String msg) {

            }
        });
        requestBuilder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        requestBuilder.build().post();
    }

    public ItemClickListener<CollectItemBean> itemClickListener = new ItemClickListener<CollectItemBean>() {
        @Override
        public void onItemClick(View v, int position, CollectItemBean item) {

        }
    };

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        // context must be set before anything below, because the adapter and the request callbacks
        // read it.
        context = getContext();
        title = (TextView) findView(R.id.title);
        back = (Button) findView(R.id.btn_back);
        title.setText(getResources().getString(R.string.collect_msg_audio));
        recyclerView = (RecyclerView) findView(R.id.mrv_audio);
        parentLayout = (ConstraintLayout) findView(R.id.collect_audio_parent);
        tipsView = (TextView) findView(R.id.tv_tips);
        back.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(context, LinearLayoutManager.VERTICAL, false));
        // The adapter must exist before loadCollectList runs, since that method calls
        // adapter.notifyDataSetChanged right away.
        adapter = new CollectAudioAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setmOnItemClickListener(itemClickListener);

        loadCollectList();
    }

    @Override
    public Object setLayout() {
        // The fragment base class inflates this layout, and the findView lookups in onBindView
        // read from it.
        return R.layout.msg_collect_msg_audio_fragment;
    }

    /**
     * Group sender names are resolved only when a row binds, so a resolver set later affects only
     * rows bound after this call.
     */
    public void setNameResolver(TextTransformer nameResolver) {
        this.nameResolver = nameResolver;
    }
}
