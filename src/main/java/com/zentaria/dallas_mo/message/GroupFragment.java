/*
 * Shows the user's contacts split by group name in an expandable list whose group headers stay
 * pinned at the top while scrolling. onBindView sets up the RecyclerView, the popup and the header
 * listeners. The first onSupportVisible groups the contacts on a background thread, and
 * updateGroupList then turns the groups into collapsed entries for GroupAdapter on the UI thread;
 * later setContacts calls repeat this. Tapping a contact looks up its roster entry on an io thread
 * and opens a chat. Long-pressing a header shows a bottom popup that can open the group settings
 * screen. The groups and groupNames lists are rebuilt in place under a lock on the fragment.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.ExpandGroupIndexEntity;
import com.zentaria.dallas_mo.message.bean.ExpandGroupItemEntity;
import com.zentaria.dallas_mo.message.bean.PatrolItem;
import com.zentaria.dallas_mo.message.view.pinnedheader.PinnedHeaderRecyclerView;
import app.config.HorizontalAnimFragment;
import app.common2.PinyinUtils;
import app.util.file.FileUtils2;
import app.image.cache.ImageMemoryCache;
import app.prefs.AppPrefs;
import app.chat.invite.XmppManager;
import app.chat.ui.ChatLauncher;
import app.chat.ui.ContactsFragment;
import app.chat.ui.GroupSettingFragment2;
import app.contact.model.ContactModel;
import com.zentaria.dallas_mo.message.view.pinnedheader.PinnedHeaderAdapter;
import com.zentaria.dallas_mo.message.view.pinnedheader.PinnedHeaderItemDecoration;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.roster.RosterEntry;

// Overview: 群组列表聊天页面
@SuppressLint("ValidFragment")
public class GroupFragment extends HorizontalAnimFragment implements View.OnClickListener
{

	// region 属性
	public static String DEFAULT_GROUP_NAME = "Friends";
	public Context context;
	public Activity activity;
	public PinnedHeaderRecyclerView recyclerView;
	public CustomLLM layoutManager;
	public PopupWindow popupWindow;
	public FrameLayout rootLayout;
	public GroupAdapter adapter;
	/**
	 * Rebuilt by every groupContacts call; each entry holds one group name and the contacts in it.
	 */
	public List<ContactModel> groups = new ArrayList<>();
	public List<String> groupNames = new ArrayList<>();
	/**
	 * Avatars are center-cropped and then given 20-pixel rounded corners.
	 */
	public RequestOptions requestOptions = new RequestOptions()
			.transform(new CenterCrop(), new RoundedCorners(20));
	/**
	 * While true, setContacts only stores the list, because the first grouping happens when the
	 * fragment becomes visible.
	 */
	public boolean firstLoad = true;
	/**
	 * groupContacts edits this list in place: it fills in blank group names and sorts it.
	 */
	public List<ContactEntityAddress> contacts;
	public ContactsFragment presenter;


	// endregion

	@SuppressLint("ValidFragment")
	public GroupFragment(List<ContactEntityAddress> contacts, ContactsFragment fragment)
	{
		// Keeps the caller's list itself, so the sorting and group-name edits done later are
		// visible to the caller too.
		this.contacts = contacts;
		this.presenter = fragment;
	}

	// region UI相关
	// Overview: 根据群组分组情况更新群组列表
	public final void updateGroupList(final List<ContactModel> list)
	{
		// Before onBindView has run there is no view to update, so the call is silently dropped.
		if (recyclerView != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Locks on the fragment, the same lock the background grouping thread and
					// setContacts hold, so the list is not converted while groupContacts is
					// clearing or refilling it.
					synchronized (GroupFragment.this)
					{
						// Only the first call creates and attaches the adapter; later calls swap
						// in the new data, which also clears the adapter's position map.
						if (adapter == null)
						{
							adapter = new GroupAdapter();
							adapter.setGroups(buildExpandList(list));
							recyclerView.setAdapter(adapter);
						}
						else
						{
							adapter.setGroups(buildExpandList(list));
						}
					}
				}
			});
		}
	}


	// Overview: 设置群组列表Pin的点击监听
	public final void setPinnedHeaderListeners()
	{
		// A header tap flips the expanded state of the group at that position and then scrolls
		// that header to the top.
		recyclerView.setOnPinnedHeaderClickListener(new PinnedHeaderRecyclerView.OnPinnedHeaderClickListener()
		{
			@Override
			public void onHeaderClick(final int position)
			{
				// 切换群组展开/折叠状态
				adapter.toggleGroup(position);
				// CustomLLM refuses vertical scrolling while its flag is false, so the flag is set
				// before the programmatic scroll.
				layoutManager.setScrollEnabled(true);
				layoutManager.scrollToPositionWithOffset(position, 0);
			}
		});
		recyclerView.setOnPinnedHeaderLongClickListenr(new PinnedHeaderRecyclerView.OnPinnedHeaderLongClickListener()
		{
			@Override
			public void onHeaderLongClick(final int position)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						displayPopup();
						layoutManager.setScrollEnabled(true);
					}
				});
			}

		});
	}


	// Overview: 初始化群组列表长按弹窗
	public final void initPopup()
	{
		// The popup is inflated without a parent and spans the full screen width with content
		// height; dismissing it by any means restores the window alpha.
		View v = LayoutInflater.from(activity).inflate(R.layout.popup_layout, null,false);
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.MyPopWindowAnim);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				setWindowAlpha(activity,1f);
			}
		});
		// Both buttons are routed to this fragment's onClick.
		TextView cancel = v.findViewById(R.id.cancel);
		TextView openFromGroup = v.findViewById(R.id.open_from_group);
		cancel.setOnClickListener(this);
		openFromGroup.setOnClickListener(this);
	}


	// Overview: 初始化群组列表的 RecyclerView
	public final void initRecyclerView()
	{
		// A CustomLLM is used so scrolling can be switched on and off; the same instance is also
		// handed to the recycler view through setLM.
		layoutManager = new CustomLLM(context);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new PinnedHeaderItemDecoration());
		recyclerView.setLM(layoutManager);
	}


	// Overview: 构建群组列表的数据结构
	public final List<ExpandGroupItemEntity<String, PatrolItem>> buildExpandList(List<ContactModel> contactList)
	{

		// region 设置群组展开折叠等数据
		List<ExpandGroupItemEntity<String, PatrolItem>> testData = new ArrayList<>();
		List<PatrolItem> groupItems;
		// Each ContactModel becomes one group entry named after the group, with one PatrolItem per
		// address. For example, models with 3 and 0 addresses give two entries with 3 and 0
		// children. Every entry starts collapsed, so each rebuild collapses any group that was
		// open.
		for (int i = 0; i < contactList.size(); i++)
		{
			ExpandGroupItemEntity<String, PatrolItem> item;
			item = new ExpandGroupItemEntity<>();
			item.setExpand(false);
			item.setParent(contactList.get(i).getName());
			groupItems = new ArrayList<>();
			for (int j = 0; j < contactList.get(i).getAddresses().size(); j++)
			{
				PatrolItem childItem = new PatrolItem();
				childItem.setContactEntityAddress(contactList.get(i).getAddresses().get(j));
				groupItems.add(childItem);
			}

			item.setChildList(groupItems);
			testData.add(item);
		}

		return testData;
		// endregion
	}
	// endregion

	// Overview: 打开聊天界面，加载好友信息
	public final void loadRoster(final ContactEntityAddress contactEntityAddress)
	{


		// region 获得指定联系人的好友节点
		Observable.create(new Observable.OnSubscribe<RosterEntry>()
		{
			@Override
			public void call(Subscriber<? super RosterEntry> subscriber)
			{
				try
				{
					// Runs on the io thread. If there is no roster entry, the subscriber receives
					// neither onNext nor onCompleted, so nothing opens.
					RosterEntry temp = XmppManager.getInstance().getRosterEntry(contactEntityAddress.getUser());
					if (temp == null)
						return;

					subscriber.onNext(temp);
					subscriber.onCompleted();
				}
				catch (Exception e)
				{
					// On any lookup failure, an empty ChatFragment is started instead of the
					// roster-based chat.
					ChatFragment fragment = new ChatFragment();
					presenter.getParentDelegate().start(fragment);
				}


			}
		}).subscribeOn(Schedulers.io()).
				observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<RosterEntry>()
		{
			@Override
			public void call(RosterEntry entity)
			{
				if (entity == null)
					return;
				// Runs on the main thread and opens the chat with the contact's display name as
				// the title.
				ChatLauncher.openChatFromRoster(presenter, entity, contactEntityAddress.getName());
			}
		});
		// endregion

	}

	// Overview: 群组联系人数据处理方法
	// 根据分组信息处理联系人数据，将联系人分组
	public final void groupContacts()
	{
		// A contact whose name is "aa" followed by this value is left out of every group.
		String empNo = AppPrefs.getEmpName();
		groupNames.clear();
		groups.clear();
		// Gives every contact with a null or empty group name the default group, so each contact
		// belongs to exactly one named group.
		for (int i = 0; i < contacts.size(); i++)
		{
			if (contacts.get(i).getGroupName() == null || "".equals(contacts.get(i).getGroupName()))
			{
				contacts.get(i).setGroupName(DEFAULT_GROUP_NAME);
			}

		}
		if (contacts != null && contacts.size() != 0)
		{
			// Sorts by the pinyin of the group name so that contacts of the same group sit next to
			// each other. If the conversion throws, the pair compares as equal.
			Collections.sort(contacts, new Comparator<ContactEntityAddress>()
			{
				@Override
				public int compare(ContactEntityAddress lhs, ContactEntityAddress rhs)
				{
					int compare = 0;
					try
					{
						String lhsPinyin = PinyinUtils.toPinyin(lhs.getGroupName());
						String rhsPinyin = PinyinUtils.toPinyin(rhs.getGroupName());
						compare = lhsPinyin.compareTo(rhsPinyin);
					}
					catch (Exception ex)
					{

					}
					return compare;
				}
			});

		}
		// count is the index in groups of the group created most recently. The walk relies on the
		// sort: a contact whose name is already known is added to groups[count]. For group names
		// A, A, B: i=0 creates A (count 0) and the step back makes it process i=0 again, adding it
		// to A; i=1 joins A; i=2 creates B (count 1), and on the repeat pass it joins B.
		int count = -1;
		for (int i = 0; i < contacts.size(); i++)
		{
			if (!groupNames.contains(contacts.get(i).getGroupName()))
			{
				count++;
				groupNames.add(contacts.get(i).getGroupName());
				ContactModel model = new ContactModel();
				model.setName(contacts.get(i).getGroupName());
				model.setAddresses(new ArrayList<ContactEntityAddress>());
				groups.add(model);
				// 新建分组后重新处理当前联系人
				i--;
			}
			else
			{
				if (!TextUtils.equals(contacts.get(i).getName(), "aa" + empNo))
				{
					groups.get(count).getAddresses().add(contacts.get(i));
				}

			}
		}
		// 将默认分组置顶
		for (int i = 0; i < groups.size(); i++)
		{
			// Moves the first group named DEFAULT_GROUP_NAME to the front, shifting the groups
			// before it down by one. groupNames keeps the sorted order.
			if (groups.get(i).getName().equals(DEFAULT_GROUP_NAME))
			{
				ContactModel model = groups.get(i);
				groups.remove(i);
				groups.add(0, model);
				break;
			}
		}
	}


	@Override
	public Object setLayout()
	{
		return R.layout.group_fragment;
	}

	@Override
	public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView)
	{
		// The order matters: the recycler view must be looked up before initRecyclerView, and the
		// header listeners use the layoutManager and popup created just before them.
		context = getContext();
		activity = getActivity();
		recyclerView = (PinnedHeaderRecyclerView) findView(R.id.rl_group);
		rootLayout = (FrameLayout) findView(R.id.fl_group_fragment);
		initRecyclerView();
		initPopup();
		setPinnedHeaderListeners();

	}

	// Overview: 更新联系人数据，非首次加载时重新分组并刷新列表
	public synchronized void setContacts(List<ContactEntityAddress> contacts)
	{
		try
		{
			// After the first load, the list is regrouped and the list view refreshed right away
			// under the fragment lock. Any exception is only printed.
			this.contacts = contacts;
			if (!firstLoad)
			{
				groupContacts();


				updateGroupList(groups);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void refreshAddressBook(List<ContactEntityAddress> contacts)
	{
		// Saving is left to the presenter; this fragment's own list is not changed here.
		this.presenter.saveContacts(contacts);
	}

	// region UI 行为
	// Overview: 显示弹窗
	public final void displayPopup()
	{
		// The popup background is transparent while the activity is dimmed to half alpha. The
		// popup is laid out over the whole screen and anchored to the bottom of rootLayout.
		ColorDrawable drawable = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(drawable);
		setWindowAlpha(activity, 0.5f);
		setLayoutInScreen(true);
		popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);

	}

	// endregion

	@Override
	public boolean onBackPressedSupport()
	{
		// Back sends the user to the home screen instead of popping this fragment, and returns
		// true so nothing else handles the press.
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		return true;
	}

	@Override
	public void onClick(View v)
	{
		final int id = v.getId();
		// Both buttons restore the alpha and close the popup. Only open_from_group then opens the
		// group settings screen with the current contacts.
		if (id == R.id.cancel || id == R.id.open_from_group)
		{
			setWindowAlpha(activity, 1f);
			dismissPopup();
			if (id == R.id.open_from_group)
			{
				GroupSettingFragment2 fragment2 = new GroupSettingFragment2(this.contacts, this);
				presenter.getParentDelegate().start(fragment2);
			}
		}

	}


	// 设置窗口透明度
	public void setWindowAlpha(Activity activity, float alpha)
	{
		// Sets the alpha of the whole activity window and enables dimming behind it.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}

	public final void dismissPopup()
	{
		if (popupWindow.isShowing())
		{
			if (popupWindow != null)
			{
				popupWindow.dismiss();
			}

		}
	}


	@Override
	public void onSupportVisible()
	{
		super.onSupportVisible();
		// firstLoad is cleared before the thread starts, so a setContacts call arriving meanwhile
		// regroups at once; the shared lock keeps the two runs from overlapping.
		if (firstLoad)
		{
			firstLoad = false;
			// 初次进入群组列表，渲染列表
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					synchronized (GroupFragment.this)
					{
						groupContacts();
						updateGroupList(groups);
					}
				}
			}).start();
		}
	}

	// 通过反射设置弹窗的 mLayoutInScreen，使其可覆盖整个屏幕
	public void setLayoutInScreen(boolean layoutInScreen)
	{
		// Writes PopupWindow's private mLayoutInScreen field through reflection. If the field is
		// missing or not accessible, the error is printed and the popup is shown normally.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			try
			{
				Field declaredField = PopupWindow.class.getDeclaredField("mLayoutInScreen");
				declaredField.setAccessible(true);
				declaredField.set(popupWindow, layoutInScreen);
			}
			catch (NoSuchFieldException | IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
	}

	// 可展开/收起的群组列表适配器
	public class GroupAdapter extends ExpandableAdapter<String, PatrolItem, RecyclerView.ViewHolder>
	{

		public void toggleGroup(int pos)
		{
			// indexMap is filled by getItemCount, which maps each adapter position to its group;
			// toggling then changes the item count, so the whole list is refreshed.
			int groupIndex = indexMap.get(pos).getGroupIndex();
			ExpandGroupItemEntity<String, PatrolItem> item = groupItems.get(groupIndex);
			item.setExpand(!item.isExpand());
			notifyDataSetChanged();
		}

		@Override
		@SuppressLint("SetTextI18n")
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			// The header's view is tagged with its group entry so that the click listener made in
			// onCreateViewHolder knows which group to toggle. The arrow shows down when the group
			// is expanded.
			int viewType = getItemViewType(position);
			if (viewType == 0)
			{
				int groupIndex = indexMap.get(position).getGroupIndex();

				GroupViewHolder vHolder = (GroupViewHolder) holder;
				vHolder.itemView.setTag(groupItems.get(groupIndex));
				vHolder.expandFlagView.setBackgroundResource(groupItems.get(groupIndex).isExpand() ?
						R.drawable.down : R.drawable.up);
				vHolder.groupNameView.setText(groupItems.get(groupIndex).getParent());
			}
			else
			{
				ChildViewHolder vHolder = (ChildViewHolder) holder;
				int groupIndex = indexMap.get(position).getGroupIndex();
				int childIndex = indexMap.get(position).getChildIndex();
				// 获取群组分类内的联系人数据
				final PatrolItem childItem = groupItems.get(groupIndex).getChildList().get(childIndex);
				vHolder.itemView.setTag(childItem);
				// Shows the name alone when it matches the English name, otherwise "Name
				// (EnName)". For example, "李明" and "Ming Li" show as "李明 (Ming Li)".
				if (TextUtils.equals(childItem.getContactEntityAddress().getName(), childItem.getContactEntityAddress().getEnName()))
				{
					vHolder.nameView.setText(childItem.getContactEntityAddress().getName());
				}
				else
				{
					vHolder.nameView.setText(childItem.getContactEntityAddress().getName()
							+ " (" + childItem.getContactEntityAddress().getEnName() + ")");
				}

				String name;
				// The avatar key is the user id before any "@", in lower case. For example,
				// "Alice@host" becomes "alice", loaded from the avatar directory path plus
				// "/alice".
				if (!childItem.getContactEntityAddress().getUser().contains("@"))
				{
					name = childItem.getContactEntityAddress().getUser();
				}
				else
				{
					name = childItem.getContactEntityAddress().getUser()
							.substring(0, childItem.getContactEntityAddress().getUser().indexOf("@"));
				}
				ImageMemoryCache.getInstance(context.getApplicationContext())
						.displayWithLowercasePath(FileUtils2.getAvatarPath()+"/" + name.toLowerCase(), vHolder.avatarView, requestOptions,name.toLowerCase());
				// The listener is set again on every bind so that a recycled row opens the contact
				// it now shows.
				vHolder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						loadRoster(childItem.getContactEntityAddress());
					}
				});
			}
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			if (viewType == 0)
			{
				GroupViewHolder holder =
						new GroupViewHolder(LayoutInflater.from(parent.getContext())
								.inflate(R.layout.item_expand_order_title, parent, false));
				// Works for every position because the group entry comes from the tag set at bind
				// time. After the flip, notifyDataSetChanged recounts the positions.
				holder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						ExpandGroupItemEntity<String, PatrolItem> groupItem =
								(ExpandGroupItemEntity<String, PatrolItem>) v.getTag();
						groupItem.setExpand(!groupItem.isExpand());
						notifyDataSetChanged();
					}
				});

				// A long press on any header opens the same popup, whatever group it belongs to.
				holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View view)
					{
						displayPopup();
						return true;
					}
				});
				return holder;
			}
			else
			{
				ChildViewHolder holder =
						new ChildViewHolder(LayoutInflater.from(parent.getContext())
								.inflate(R.layout.item_expand_order_sub, parent, false));

				return holder;
			}
		}

		public class GroupViewHolder extends RecyclerView.ViewHolder
		{
			public ImageView expandFlagView;

			public TextView groupNameView;

			public GroupViewHolder(View v)
			{
				super(v);
				expandFlagView = v.findViewById(R.id.image_expand_flag);
				groupNameView = v.findViewById(R.id.tv_group_name);
			}
		}

		public class ChildViewHolder extends RecyclerView.ViewHolder
		{
			public TextView nameView;
			public ImageView avatarView;

			public ChildViewHolder(View v)
			{
				super(v);
				nameView = v.findViewById(R.id.tv_name);
				avatarView = v.findViewById(R.id.img_avatar);
			}
		}
	}


	// region 数据结构相关

	public static class CustomLLM extends LinearLayoutManager
	{

		public boolean scrollEnabled = true;


		public CustomLLM(Context context)
		{
			super(context);
		}

		public void setScrollEnabled(boolean flag)
		{
			scrollEnabled = flag;
		}

		@Override
		public boolean canScrollVertically()
		{
			// Vertical scrolling needs both the flag and the base manager's own permission.
			return scrollEnabled && super.canScrollVertically();
		}
	}

	public abstract static class ExpandableAdapter<G, C, VH extends RecyclerView.ViewHolder> extends PinnedHeaderAdapter<VH>
	{
		public List<ExpandGroupItemEntity<G, C>> groupItems;
		public SparseArray<ExpandGroupIndexEntity> indexMap;

		/**
		 * indexMap starts empty and is filled as a side effect of getItemCount.
		 */
		public ExpandableAdapter(List<ExpandGroupItemEntity<G, C>> groupItemEntities)
		{
			this.groupItems = groupItemEntities;
			this.indexMap = new SparseArray<>();
		}

		public ExpandableAdapter()
		{
			this(null);
		}

		public void setGroups(List<ExpandGroupItemEntity<G, C>> groupItems)
		{
			// Clears the position map because positions from the old data would point at the wrong
			// groups.
			this.groupItems = groupItems;
			this.indexMap.clear();
			notifyDataSetChanged();
		}


		@Override
		public boolean isPinnedHeader(int pos)
		{
			// Every group header position is pinned; child rows never are.
			int viewType = getItemViewType(pos);
			return viewType == 0;
		}

		// 统计列表项数量，同时记录每个位置对应的群组与子项索引
		@Override
		public int getItemCount()
		{
			// Each group takes one header position, followed by its children only when it is
			// expanded. For example, groups with 2 expanded children and 3 collapsed children
			// give: header 0 at position 0, children at 1 and 2 (child indexes 0 and 1), header 1
			// at position 3, and a total of 4. The last argument is always the group's full child
			// count.
			if (groupItems == null || groupItems.isEmpty()) return 0;
			int g = 0;
			int position = 0;
			while (g < groupItems.size())
			{
				final ExpandGroupItemEntity<G, C> groupItem = groupItems.get(g);
				position++;
				indexMap.put(position - 1, new ExpandGroupIndexEntity(g, -1, groupItem.getChildList() ==
						null ? 0 : groupItem.getChildList().size()));
				int end;
				if (groupItem.getChildList() != null && groupItem.isExpand())
				{
					end = groupItem.getChildList().size() + position;
				}
				else
				{
					end = position;
				}
				for (int c = position; c < end; c++)
				{
					indexMap.put(c, new ExpandGroupIndexEntity(g, c - position, groupItem.getChildList() ==
							null ? 0 : groupItem.getChildList().size()));
				}
				g++;
				position = end;
			}
			return position;
		}

		@Override
		public int getItemViewType(int pos)
		{
			// Repeats the same layout walk without using indexMap. For the example above, pos 3
			// gets count 3 after the first group and count 4 at the second group's header, so it
			// returns 0. A position past the end throws.
			int count = 0;
			for (ExpandGroupItemEntity<G, C> groupItem : groupItems)
			{
				count++;
				if (pos == count - 1) return 0;
				if (groupItem.getChildList() != null && groupItem.isExpand())
				{
					count += groupItem.getChildList().size();
				}
				if (pos < count) return 1;
			}
			throw new IllegalArgumentException("getItemViewType exception");
		}
	}
	// endregion
}
