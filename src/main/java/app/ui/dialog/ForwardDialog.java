/*
 * Confirmation dialog shown before forwarding or sharing. It shows the target conversation or
 * conversations, a preview of what is being sent and a remark field, and reports the user's choice
 * through a ForwardListener. onCreate loads the layout and the stored group list, then initViews
 * picks a recipient layout by mode and a preview from shareBean, then message, then a sender/count
 * summary. Both buttons act, and close the dialog, only after setListener has supplied a listener.
 * In the single-recipient case the display name is filled in later on the main thread, from a
 * vCard fetched on an io thread.
 */
package app.ui.dialog;

import com.zentaria.dallas_core.smack.SmackExt;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.ShareIportalBean;
import com.zentaria.dallas_mo.message.bean.ShareWebBean;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.chat.paging.FixedViewHolder;
import app.util.file.FileUtils2;
import app.log.DebugLog;
import app.common2.BitmapUtils;
import app.prefs.AppPrefs;
import app.chat.invite.XmppManager;
import app.chat.emoji2.EmojiHelper;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class ForwardDialog extends Dialog {

  public TextView sendNameText;

  public RecyclerView headList;

  public LinearLayout oneUserLayout;

  public ImageView avatarImage;

  public TextView nameText;

  public EditText inputEdit;

  public ImageView iconImage;

  public ImageView shareImage;

  public TextView titleText;

  public TextView contentText;

  public LinearLayout webLayout;

  public Button cancelButton;

  public Button confirmButton;

  public TextView msgContentText;

  /**
   * Receives cancel and send events; stays null until setListener, and while it is null the
   * buttons do nothing.
   */
  public ForwardListener listener;

  /**
   * 放大缩小图片的属性
   */
  public RequestOptions imageOptions = new RequestOptions().transforms(
      new CenterCrop(),
      new RoundedCorners(20));

  /**
   * Recipients drawn in the avatar grid when mode is "1"; not read in any other mode.
   */
  public List<ChatRecord> records;

  /**
   * Single recipient used when mode is not "1"; it must then be non-null, because initViews reads
   * it directly.
   */
  public ChatRecord record;
  /**
   * Message previewed when shareBean is null; when both are null a sender/count summary is shown
   * instead.
   */
  public ChatMessage message;

  /**
   * External share content; when non-null, its preview takes precedence over message.
   */
  public ShareIportalBean shareBean;

  /**
   * "1" 表示同时发送给多个会话
   */
  public String mode = "0";

  /**
   * Group entries parsed from preferences in onCreate and searched by localizeName; null when
   * nothing is stored.
   */
  public List<GroupBean> groups;

  public final Context context;

  /**
   * senderName and count only feed the summary line shown when both shareBean and message are
   * null.
   */
  public String senderName;

  public String count;

  public ForwardDialog(Context context, String mode, List<ChatRecord> records, ShareIportalBean shareBean, ChatRecord record, ChatMessage message, String count, String senderName) {
    super(context, R.style.dialog);

    this.context = context;
    this.mode = mode;
    this.records = records;
    this.shareBean = shareBean;
    this.record = record;
    this.message = message;
    this.count = count;
    this.senderName = senderName;
  }

  /**
   * Must run after setContentView, since every lookup below searches the inflated forward layout.
   */
  public final void initViews() {
    sendNameText = (TextView) findViewById(R.id.tv_send_name);
    oneUserLayout = (LinearLayout) findViewById(R.id.ly_one_user);
    inputEdit = (EditText) findViewById(R.id.edit_content);
    headList = (RecyclerView) findViewById(R.id.recycler_head_list);
    LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_view);
    nameText = (TextView) findViewById(R.id.tv_name);
    avatarImage = (ImageView) findViewById(R.id.img_avatar);
    iconImage = (ImageView) findViewById(R.id.img_icon);
    titleText = (TextView) findViewById(R.id.tv_content_title);
    contentText = (TextView) findViewById(R.id.tv_content_text);
    confirmButton = (Button) findViewById(R.id.btn_ok);
    cancelButton = (Button) findViewById(R.id.btn_cancel);
    shareImage = (ImageView) findViewById(R.id.img_share);
    webLayout = (LinearLayout) findViewById(R.id.ly_share_web);
    msgContentText = (TextView) findViewById(R.id.tv_msg_content);

    // Mode "1" shows a six-column grid of recipient avatars; any other mode shows one recipient's
    // avatar and name.
    if(TextUtils.equals(mode, "1")){
      sendNameText.setText("分别发送给:");

      headList.setVisibility(View.VISIBLE);
      oneUserLayout.setVisibility(View.GONE);

      // Spacing map read by BottomSpaceItemDecoration: only the bottom gap is non-zero, which
      // separates the grid rows.
      HashMap<String, Integer> space = new HashMap<String, Integer>();
      space.put("top_space", 0);
      space.put("bottom_space", 25);
      space.put("left_space", 0);
      space.put("right_space", 0);

      int spanCount = 6;
      GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);

      headList.setLayoutManager(layoutManager);
      headList.addItemDecoration(new BottomSpaceItemDecoration(spanCount, space, false));

      ForwardAdapter adapter = new ForwardAdapter(context, records);

      headList.setAdapter(adapter);
    } else{
      headList.setVisibility(View.GONE);
      oneUserLayout.setVisibility(View.VISIBLE);

      sendNameText.setText(context.getResources().getString(R.string.forward_send_to));

      // A blank username or a multi-user record is treated as a group: its name goes through
      // localizeName, and a missing cached avatar falls back to the bundled group icon.
      if(TextUtils.isEmpty(record.getFriendUsername()) || record.isMulti()) {
        nameText.setText(localizeName(record.getFriendUsername()));

        // Avatars are looked up as files named after the username in the avatar directory; here
        // the name is used as it is.
        Bitmap avatarBitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/"
            + record.getFriendUsername());
        if (avatarBitmap == null) {
          Glide.with(context).load(R.drawable.friends_group_list).into(avatarImage);
        } else {
          Glide.with(context).load(avatarBitmap).apply(imageOptions).into(avatarImage);
        }
      } else {
        // For a single user the file name is the lowercased username, e.g. "Alice" reads
        // <avatarDir>/alice; when that file cannot be decoded, BitmapUtils.loadImage fetches the
        // avatar instead.
        Bitmap avatarBitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/"
            + record.getFriendUsername().toLowerCase());
        if (avatarBitmap == null) {
          BitmapUtils.loadImage(record.getFriendUsername(), avatarImage, imageOptions, context);
        } else {
          Glide.with(context).load(avatarBitmap).apply(imageOptions).into(avatarImage);
        }

        // Fetches the contact's vCard on an io thread and updates nameText on the main thread;
        // when getVCard returns null no value is emitted, so nameText keeps its layout text.
        Observable.create(new Observable.OnSubscribe<VCard>() {
          @Override
          public void call(Subscriber<? super VCard> subscriber) {
            VCard vCard = XmppManager.getInstance().getVCard(
                record.getFriendUsername());

            if(vCard == null) {
              return;
            }

            subscriber.onNext(vCard);
            subscriber.onCompleted();
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<VCard>() {
              @Override
              public void call(VCard vCard) {
                // With a non-empty value from SmackExt.getEnname, the label becomes the nickname
                // followed by that value in parentheses, e.g. "Li (Lee)"; otherwise it is just the
                // nickname.
                if(vCard != null && !TextUtils.isEmpty(SmackExt.getEnname(vCard))){
                  nameText.setText(record.getFriendNickname() + " (" + SmackExt.getEnname(vCard) + ")");
                }
                else {
                  nameText.setText(record.getFriendNickname());
                }
              }
            });
      }
    }

    // The share type picks the preview: "img" loads a URI, "web" shows icon, title and content,
    // "file" shows a label plus the file name, and "wxImg" loads a file path; any other type
    // leaves the layout's default visibility.
    if(shareBean != null) {
      if(TextUtils.equals(shareBean.getShareType(), "img")) {
        DebugLog.logErrorDefault("smack========authorizeLogin==888888888888==" + shareBean.getImgStr());

        shareImage.setVisibility(View.VISIBLE);
        webLayout.setVisibility(View.GONE);

        final Uri uri = Uri.parse(shareBean.getImgStr());
        Glide.with(context).load(uri).into(shareImage);
      } else if(TextUtils.equals(shareBean.getShareType(), "web")) {
        shareImage.setVisibility(View.GONE);
        webLayout.setVisibility(View.VISIBLE);

        Glide.with(context).load(shareBean.getIcon()).into(iconImage);

        titleText.setText(shareBean.getTitle());
        contentText.setText(shareBean.getContent());
      } else if(TextUtils.equals(shareBean.getShareType(), "file")) {
        shareImage.setVisibility(View.GONE);
        webLayout.setVisibility(View.GONE);
        msgContentText.setVisibility(View.VISIBLE);

        msgContentText.setText(context.getString(R.string.chat_file) + FileUtils2.getFileName(shareBean.getFilePath()));
      }else if(TextUtils.equals(shareBean.getShareType(), "wxImg")) {
        shareImage.setVisibility(View.VISIBLE);
        webLayout.setVisibility(View.GONE);

        Glide.with(context).load(shareBean.getFilePath()).into(shareImage);
      }
    } else {
      if(message != null) {
        // Text and emotion messages render as text with emoji spans built by EmojiHelper; file
        // messages go through the same path on their content.
        if(message.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value() ||
            message.getMessageType() == MessageType.MESSAGE_TYPE_EMOTION.value()){
          shareImage.setVisibility(View.GONE);
          webLayout.setVisibility(View.GONE);
          msgContentText.setVisibility(View.VISIBLE);

          msgContentText.setText(EmojiHelper.buildEmojiText(context, message.getContent(), null));
        } else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FILE.value()){
          shareImage.setVisibility(View.GONE);
          webLayout.setVisibility(View.GONE);
          msgContentText.setVisibility(View.VISIBLE);

          msgContentText.setText(EmojiHelper.buildEmojiText(context, message.getContent(), null));
        } else if(message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()){
          shareImage.setVisibility(View.VISIBLE);
          webLayout.setVisibility(View.GONE);

          // Image messages preview the compressed picture with the same crop-and-round options as
          // the avatars.
          Glide.with(context).load(message.getPicCompress()).apply(imageOptions).into(shareImage);
        } else if(message.getMessageType() == MessageType.MESSAGE_TYPE_MORE.value()){
          shareImage.setVisibility(View.GONE);
          webLayout.setVisibility(View.GONE);
          msgContentText.setVisibility(View.VISIBLE);

          msgContentText.setText("[聊天记录]");
        } else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FORWARD_WEB.value()){
          shareImage.setVisibility(View.GONE);
          webLayout.setVisibility(View.VISIBLE);

          // Web messages store their card as JSON in the content; an empty content leaves the web
          // card views unfilled.
          if(!TextUtils.isEmpty(message.getContent())) {
            ShareWebBean shareWebBean = JSON.parseObject(message.getContent(), ShareWebBean.class);

            Glide.with(context).load(shareWebBean.getUrlIcon()).into(iconImage);

            titleText.setText(shareWebBean.getTitle());
            contentText.setText(shareWebBean.getDescription());
          }
        }
      } else if(message == null) {
        shareImage.setVisibility(View.GONE);
        webLayout.setVisibility(View.GONE);
        msgContentText.setVisibility(View.VISIBLE);

        msgContentText.setText("[" + senderName + "]共"+ count + "条消息");
      }
    }

    // Because dismiss sits inside the null check, cancel with no listener set neither notifies
    // anyone nor closes the dialog.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.cancel();
          dismiss();
        }
      }
    });

    confirmButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (listener != null) {
          // Disabling the button first keeps a quick second tap from calling onSend twice before
          // dismiss takes effect.
          confirmButton.setClickable(false);

          // The remark passed on is the input text with surrounding whitespace trimmed, so an
          // untouched field yields an empty string.
          listener.onSend(inputEdit.getText().toString()
              .trim());

          dismiss();
        }
      }
    });
  }

  public void setListener(
      ForwardListener listener) {
    this.listener = listener;
  }

  /**
   * 初始化界面的确定和取消监听器
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置内容区域为自定义布局
    this.setContentView(R.layout.forward_msg_dialog);
    // Not cancelable, so back presses and outside taps do not close it; only the two buttons do.
    this.setCancelable(false);

    // Groups must be loaded before initViews, whose group-name branch calls localizeName.
    String datas = AppPrefs.getGroupData();
    if(!TextUtils.isEmpty(datas)){
      groups = JSON.parseArray(datas, GroupBean.class);
      // Null entries in the parsed array are dropped so localizeName can call getName on every
      // element.
      groups.removeAll(Collections.singleton(null));
    }

    initViews();
  }

  /**
   * Returns the display name of the first stored group whose name equals the argument, chosen by
   * the language preference; with no groups or no match, the argument comes back unchanged.
   */
  public final String localizeName(String name){
    if(groups != null && groups.size() > 0){
      for(int i = 0; i < groups.size(); i++){
        if(groups.get(i).getName().equals(name)){
          if(AppPrefs.getLanguageType().equals("English")){
            return groups.get(i).getNaturalname();
          }
          else if(AppPrefs.getLanguageType().equals("TraditionalChinese")){
            return groups.get(i).getTraditionalName();
          }
          else if(AppPrefs.getLanguageType().equals("SimplifiedChinese")){
            return groups.get(i).getChineseName();
          }
          else if(AppPrefs.getLanguageType().equals("FollowSystem")){
            // FollowSystem joins the locale's language and country, e.g. zh and TW give "zhTW" and
            // so the traditional name; any unlisted locale falls back to the Chinese name.
            String lang = context.getResources().getConfiguration().locale.getLanguage()
                + context.getResources().getConfiguration().locale.getCountry();
            if(TextUtils.equals(lang, "zhCN")) {
              return groups.get(i).getChineseName();
            }else if(TextUtils.equals(lang, "zhTW")){
              return groups.get(i).getTraditionalName();
            }else if(TextUtils.equals(lang, "enUS")){
              return groups.get(i).getNaturalname();
            }

            return groups.get(i).getChineseName();
          }
          else{
            // An unrecognised preference value returns the group's own name.
            return groups.get(i).getName();
          }
        }
        else{
          // Reaching the last entry without a match returns the input, the same result as the
          // final return below.
          if(i == groups.size()-1){
            return name;
          }
        }
      }
    }

    return name;
  }

  @Override
  public void show() {
    super.show();
  }

  /**
   * Implemented by the caller; onSend receives the trimmed remark text.
   */
  public interface ForwardListener {
    public void cancel();

    public void onSend(String remark);
  }

  /**
   * Grid adapter for the recipient avatars in mode "1"; it reuses the dialog's image options and
   * the dialog's context for Glide.
   */
  public class ForwardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<ChatRecord> records;

    public Context context;

    public ForwardAdapter(Context context, List<ChatRecord> records) {
      this.context = context;
      this.records = records;
    }

    @Override
    public int getItemCount() {
      // A null list shows an empty grid rather than failing.
      return records != null ? records.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      View view = LayoutInflater.from(context).inflate(R.layout.forward_msg_item_dialog, viewGroup, false);

      return new ForwardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      ForwardViewHolder holder = (ForwardViewHolder)viewHolder;

      // Group-like records use the raw username as the avatar file name, and single users use the
      // lowercased one.
      if(TextUtils.isEmpty(records.get(i).getFriendUsername()) || records.get(i).isMulti()) {
        Bitmap avatarBitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + records.get(i).getFriendUsername());
        if(avatarBitmap != null) {
          Glide.with(ForwardDialog.this.context).load(avatarBitmap).apply(imageOptions).into(holder.avatar);
        } else {
          // Clearing the pending Glide load and the drawable keeps a recycled holder from showing
          // a previous recipient's avatar.
          Glide.with(ForwardDialog.this.context).clear(holder.avatar);
          holder.avatar.setImageDrawable(null);
        }
      } else {
        Bitmap avatarBitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/"
            + records.get(i).getFriendUsername().toLowerCase());
        if (avatarBitmap != null) {
          BitmapUtils.loadImage(records.get(i).getFriendUsername(), holder.avatar, imageOptions, ForwardDialog.this.context);
        } else {
          Glide.with(ForwardDialog.this.context).clear(holder.avatar);
          holder.avatar.setImageDrawable(null);
        }
      }
    }

    public class ForwardViewHolder extends FixedViewHolder {
      public ImageView avatar;

      public ForwardViewHolder(View view) {
        super(view);

        avatar = (ImageView)view.findViewById(R.id.iv_chat_avatar);
      }
    }
  }
}
