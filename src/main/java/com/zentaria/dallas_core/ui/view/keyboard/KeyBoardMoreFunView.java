/*
 * Builds the grid of extra chat-keyboard functions from two parallel resource arrays, one of icons
 * and one of labels, and reports which function the user taps. Each label's resolved text is
 * compared with known strings to attach a function-type code, and any entry that matches none is
 * dropped. The resulting FunItem list feeds FunAdapter, which binds icon and text into each cell.
 * A tap goes through onItemClick, which turns the stored code back into a KeyBoardMoreFunType and
 * hands it to the registered listener.
 */
package com.zentaria.dallas_core.ui.view.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.common.BooleanConstants;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for item clicks on its own grid, so no outside wiring is needed beyond
 * setOnMoreFunItemClickListener.
 */
public class KeyBoardMoreFunView extends FrameLayout implements MsgRecyclerView.OnItemClickListener {

  /**
   * Static, so one value is shared by every panel; it is read only while the item list is built,
   * so it must be set before construction or before loadFunTypes to have an effect.
   */
  public static boolean hideFileItem;
  public MsgRecyclerView recyclerView;
  /**
   * Null until set; while null, taps are ignored.
   */
  public OnFunTypeSelectedListener listener;
  /**
   * Replaced by a new instance each time the list is rebuilt; clicks and clearItems always act on
   * the current one.
   */
  public FunAdapter adapter;

  public KeyBoardMoreFunView(Context context) {
    this(context, null);
  }

  public KeyBoardMoreFunView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Both shorter constructors chain here, so initView runs exactly once per instance.
   */
  public KeyBoardMoreFunView(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  /**
   * Fills the grid with the function set recognized here, which includes word chain but not
   * complaint, landline or short-number entries.
   */
  public final void initView(Context context) {
    inflate(context, R.layout.chat_keyboard_more_layout, this);
    recyclerView = findViewById(R.id.moreFunGridView);
    // Four cells per row; eight matched items make two rows.
    GridLayoutManager manager = new GridLayoutManager(context, 4);
    recyclerView.setLayoutManager(manager);
    recyclerView.setOnItemClickListener(this);
    TypedArray iconRes = context.getResources().obtainTypedArray(R.array.keyboard_more_icons);
    TypedArray nameRes = context.getResources().obtainTypedArray(R.array.keyboard_more_names);
    // Icons and labels are paired by index, so unequal lengths would misalign them; the build
    // fails fast instead.
    if (iconRes.length() != nameRes.length()) {
      throw new IllegalArgumentException(
          "array keyboard_more_icons's length must be equals to array keyboard_more_names");
    }
    int[] icons = new int[iconRes.length()];
    int[] names = new int[nameRes.length()];
    for (int i = 0; i < icons.length; i++) {
      // A slot that is not a resource reference yields 0, and the later getString on 0 throws
      // Resources.NotFoundException.
      int iconTid = iconRes.getResourceId(i, 0);
      int nameTid = nameRes.getResourceId(i, 0);
      icons[i] = iconTid;
      names[i] = nameTid;
    }
    // Ids are copied out first because a TypedArray must not be read after recycle.
    iconRes.recycle();
    nameRes.recycle();

    List<FunItem> items = new ArrayList<>();
    // Matching is by displayed text, not by id, so entry order in the arrays sets grid order, and
    // an entry whose text equals none of these strings never appears.
    for (int i = 0; i < icons.length; ++i) {
      if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_more_take_photo))) {//相册
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_IMAGE.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_more_image))) {//拍摄
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_TAKE_PHOTO.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_fast_replay))) {//快捷回复
        items.add(
            new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_FAST_REPLAY.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_more_voice))) {//语音
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_VOICE.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_more_record))) {//录像
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_RECORD.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_file))) {//文件
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_FILE.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_word_chain))) {//字词接龙
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_WORD_CHAIN.value()));
      }
    }
    // Only the first item whose text equals the file label is removed, and only when hideFileItem
    // is false; with it true, the file item stays in the list.
    for (int i = 0; i < items.size(); i++) {
      if (!hideFileItem && getResources().getString(items.get(i).nameRes)
          .equals(getResources().getString(R.string.keyboard_file))) {
        items.remove(i);
        break;
      }
    }
    // Attaching a fresh adapter discards whatever list the grid showed before.
    adapter = new FunAdapter(items);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Rebuilds the grid the same way as initView but with a wider set: complaint, landline and
   * short-number entries are matched here, while word chain is not. It relies on recyclerView
   * having been found, which the constructor already did.
   */
  public void loadFunTypes(Context context) {
    TypedArray iconRes = context.getResources().obtainTypedArray(R.array.keyboard_more_icons);
    TypedArray nameRes = context.getResources().obtainTypedArray(R.array.keyboard_more_names);
    if (iconRes.length() != nameRes.length()) {
      throw new IllegalArgumentException(
          "array keyboard_more_icons's length must be equals to array keyboard_more_names");
    }
    int[] icons = new int[iconRes.length()];
    int[] names = new int[nameRes.length()];
    for (int i = 0; i < icons.length; i++) {
      int iconTid = iconRes.getResourceId(i, 0);
      int nameTid = nameRes.getResourceId(i, 0);
      icons[i] = iconTid;
      names[i] = nameTid;
    }
    iconRes.recycle();
    nameRes.recycle();
    List<FunItem> items = new ArrayList<>();
    for (int i = 0; i < icons.length; ++i) {
      if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_more_take_photo))) {//相册
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_IMAGE.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_more_image))) {//拍摄
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_TAKE_PHOTO.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_fast_replay))) {//快捷回复
        items.add(
            new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_FAST_REPLAY.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_more_voice))) {//语音
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_VOICE.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_more_record))) {//录像
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_RECORD.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_complaint))) {//投诉
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_COMPLAINT.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_file))) {//文件
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_FILE.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_more_landline))) {//固定电话
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_LANDLINE.value()));
      } else if (TextUtils.equals(getResources().getString(names[i]),
          context.getResources().getString(R.string.keyboard_more_shorttelno))) {//短号电话
        items.add(new FunItem(icons[i], names[i], KeyBoardMoreFunType.FUN_TYPE_SHORTTELNO.value()));
      }
    }

    for (int i = 0; i < items.size(); i++) {
      if (!hideFileItem && getResources().getString(items.get(i).nameRes)
          .equals(getResources().getString(R.string.keyboard_file))) {
        items.remove(i);
        break;
      }
    }
    // Any items removed earlier by clearItems are restored, since this is a new list.
    adapter = new FunAdapter(items);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Reads from the adapter field, not the parameter of the same name, so the item comes from the
   * list set by the latest rebuild.
   */
  @Override
  public void onItemClick(HeaderFooterAdapter adapter, int position, View view) {
    if (listener != null) {
      FunItem item = this.adapter.getItem(position);
      // Converts the int stored in FunItem back to the enum value the listener expects.
      KeyBoardMoreFunType type = KeyBoardMoreFunType.getFunType(item.funType);
      listener.onFunTypeSelected(type);
    }
  }

  /**
   * Removes items from the end toward the front so that the indices still to be removed do not
   * shift, and notifies each removal so the grid animates it.
   */
  public void clearItems() {
    int size = adapter.getItems().size();
    if (BooleanConstants.TRUE_BOXED) {//只保留前两个功能按钮
      // With five items, indices 4, 3 and 2 are removed and indices 0 and 1 remain.
      for (int i = size - 1; i > 1; i--) {
        if (i > 1) {//前两个保留
          adapter.getItems().remove(i);
          adapter.notifyItemRemoved(i);
        }
      }
    } else {
      // In this branch every item goes; with three items, indices 2, 1 and 0 are removed in that
      // order.
      for (int i = size - 1; i >= 0; i--) {

        adapter.getItems().remove(i);
        adapter.notifyItemRemoved(i);
      }
    }
  }


  /** Hides this panel. */
  public void hide() {
    setVisibility(GONE);
  }

  /**
   * Holds a single listener; a second call replaces the first.
   */
  public void setOnMoreFunItemClickListener(OnFunTypeSelectedListener listener) {
    this.listener = listener;
  }

  public interface OnFunTypeSelectedListener {

    void onFunTypeSelected(KeyBoardMoreFunType type);
  }


  /**
   * Inner class because it sits inside the view; it keeps the two child views of one cell so
   * binding does not search for them again.
   */
  public class FunViewHolder extends FixedViewHolder {

    public ImageView icon;
    public TextView name;

    public FunViewHolder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.more_fun_icon);
      name = itemView.findViewById(R.id.more_fun_name);
    }
  }

  /**
   * Inflates and binds cells with the enclosing view's context and resources.
   */
  public class FunAdapter extends HeaderFooterAdapter<FunItem> {

    public FunAdapter(List<FunItem> items) {
      super(items);
    }

    @Override
    public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(getContext())
          .inflate(R.layout.chat_keyboard_more_item_layout, parent, false);
      return new FunViewHolder(view);
    }

    @Override
    public void bindItem(FixedViewHolder holder, int position, FunItem item, FunItem empty) {
      FunViewHolder funHolder = ((FunViewHolder) holder);
      funHolder.icon.setImageResource(item.iconRes);
      // nameRes is resolved at bind time, so the text follows the current resource configuration.
      funHolder.name.setText(getResources().getString(item.nameRes));
    }
  }

  /**
   * One grid cell: iconRes is a drawable id, nameRes a string id, and funType the int from
   * KeyBoardMoreFunType.value() that onItemClick converts back.
   */
  public static class FunItem {

    public int iconRes;
    public int nameRes;
    public int funType;

    public FunItem(int iconRes, int nameRes, int funType) {
      this.iconRes = iconRes;
      this.nameRes = nameRes;
      this.funType = funType;
    }
  }
}
