/*
 * Abstract RecyclerView adapter that lays out header views first, then the data list, then footer
 * views, shifting data positions by the header count. Headers and footers sit in SparseArrays
 * keyed by view type and count only while hasHeader or hasFooter is set. A header or footer row
 * reports its key as its view type, and onCreateViewHolder maps that type back to the stored view.
 * Data rows are created and bound by subclasses through createItemViewHolder and bindItem. Grid
 * and staggered-grid layouts give header and footer rows the full span, and the chat helpers cast
 * items to ChatMessage.
 */
package app.chat.paging;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.util.msgutil.MessageType;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<FixedViewHolder> {

    /**
     * May be null. The helpers treat null as empty, and the add methods create a list lazily.
     */
    public List<T> items;

    /**
     * Keys are view types and values are the views. Header keys are checked first in
     * onCreateViewHolder, so a data view type equal to a key would get that header view.
     */
    public SparseArray<View> headerViews = new SparseArray<>(0);
    public SparseArray<View> footerViews = new SparseArray<>(0);

    /**
     * While a flag is false, the views stored in the matching array are ignored by every count and
     * position test.
     */
    public boolean hasHeader = false;
    public boolean hasFooter = false;

    public HeaderFooterAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return getDataCount() + getHeaderCount() + getFooterCount();
    }

    @Override
    public final int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // A header row's view type is the key at its index, and SparseArray orders keys
            // ascending, so headers appear in key order.
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // Footer index is the position minus headers and data. With 2 headers and 10 items,
            // position 13 maps to footer index 1.
            return footerViews.keyAt(position - getHeaderCount() - getDataCount());
        } else {
            return getBaseViewType(position);
        }
    }

    @Override
    public final void onBindViewHolder(FixedViewHolder holder, int position) {
        if (!isFooterPosition(position) && !isHeaderPosition(position)) {
            // For the first data row, the previous index would be -1, so it falls back to the row
            // itself. With 1 header, position 1 gets item 0 as both currItem and itemBefore.
            T currItem = getItem(position - getHeaderCount());
            int itemBeforeIndex = position - getHeaderCount() - 1;
            if (itemBeforeIndex < 0) {
                itemBeforeIndex = position - getHeaderCount();
            }
            T itemBefore = getItem(itemBeforeIndex);
            bindItem(holder, position, currItem, itemBefore);
        }
    }

    @Override
    final public FixedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Handle header or footer view by viewType
        if (isHeaderEnabled() && headerViews.get(viewType) != null) {
            // The stored view itself becomes the holder's itemView, so each header or footer type
            // yields the same View instance every time.
            View headerView = headerViews.get(viewType);
            return new FixedViewHolder(headerView);
        } else if (isFooterEnabled() && footerViews.get(viewType) != null) {
            View footerView = footerViews.get(viewType);
            return new FixedViewHolder(footerView);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    public void addItem(T item) {
        if (items == null) {
            items = new ArrayList<>(1);
        }
        getDataCount();
        items.add(item);
        // Notifies the new item's adapter position. With 2 headers and 5 items after the add, that
        // is 2 + 5 - 1 = 6.
        notifyItemInserted(getHeaderCount() + items.size() - 1);
    }

    /**
     * position is an index into items. It goes to notifyItemInserted shifted by the header
     * offset.
     */
    public void insertItem(T item, int position) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(position, item);
        notifyItemInserted(getHeaderCount() + position);
    }

    /**
     * Same list change as insertItem, but the caller must notify the adapter afterwards.
     */
    public void insertItemWithoutNotify(T item, int position) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(position, item);
    }

    public List<T> getItems() {
        return items;
    }

    public int getFooterCount() {
        return isFooterEnabled() ? footerViews.size() : 0;
    }

    public int getHeaderCount() {
        return isHeaderEnabled() ? headerViews.size() : 0;
    }

    public T getItem(int position) {
        // Returns null when there is no list. Otherwise an out-of-range index throws, as List.get
        // does.
        return items == null ? null : items.get(position);
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public int getBaseViewType(int position) {
        return super.getItemViewType(position);
    }

    // Header and footer rows take the whole span in a grid
    public final int getSpanSizeForPosition(int spanCount, int position) {
        // Data rows take one span, and header and footer rows take spanCount.
        return !isHeaderPosition(position) && !isFooterPosition(position) ? 1 : spanCount;
    }

    public boolean isFooterPosition(int position) {
        return isFooterEnabled() && isInFooterRange(position);
    }

    public boolean isFooterEnabled() {
        return hasFooter;
    }

    public boolean isInFooterRange(int position) {
        // Every position at or past headers plus data counts as footer range, including positions
        // beyond the end.
        return position >= getDataCount() + getHeaderCount();
    }

    public boolean isHeaderPosition(int position) {
        return isHeaderEnabled() && isInHeaderRange(position);
    }

    public boolean isHeaderEnabled() {
        return hasHeader;
    }

    public boolean isInHeaderRange(int position) {
        return position < getHeaderCount();
    }

    @Override
    public void onViewAttachedToWindow(FixedViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int layoutPosition = holder.getLayoutPosition();
        // Staggered grids have no span lookup, so header and footer rows are made full-span
        // through their layout params when attached.
        if (isHeaderPosition(layoutPosition) || isFooterPosition(layoutPosition)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addOrUpdateItem(T item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Matching relies on T's equals. A new item is appended through addItem, and a match is
        // replaced in place.
        int indexOf = items.indexOf(item);
        if (indexOf < 0) {
            addItem(item);
        } else {
            items.set(indexOf, item);
            notifyItemChanged(indexOf);
        }
    }

    // Copies the state of the message with the same datetime into the list item
    public void updateMessage(T item) {
        // Scans for the first list item whose datetime equals the given message's datetime and
        // copies its content, status, media and text fields into that list item. Every element of
        // items, and item itself, must be a ChatMessage, or the casts throw.
        if (items != null) {
            int index = -1;
            int i = 0;
            while (i < items.size()) {
                String datetime = ((ChatMessage) items.get(i)).getDatetime();
                ChatMessage message = (ChatMessage) item;
                if (!datetime.equals(message.getDatetime())) {
                    i++;
                    continue;
                }
                ((ChatMessage) items.get(i)).setContent(message.getContent());
                ((ChatMessage) items.get(i)).setSendOk(message.isSendOk());
                ((ChatMessage) items.get(i)).setMsgStatus(message.getMsgStatus());
                ((ChatMessage) items.get(i)).setMessageType(message.getMessageType());
                ((ChatMessage) items.get(i)).setPicCompressBase(message.getPicCompressBase());
                ((ChatMessage) items.get(i)).setPicBase(message.getPicBase());
                ((ChatMessage) items.get(i)).setPicCompress(message.getPicCompress());
                ((ChatMessage) items.get(i)).setFilePath(message.getFilePath());
                ((ChatMessage) items.get(i)).setJsonMsg(message.getJsonMsg());
                ((ChatMessage) items.get(i)).setIsSummarySelect(message.getIsSummarySelect());
                ((ChatMessage) items.get(i)).setTransResult(message.getTransResult());
                ((ChatMessage) items.get(i)).setVoiceToTextSummary(message.getVoiceToTextSummary());
                // A message whose type is MESSAGE_TYPE_BACK also gets a full rebind, in addition
                // to the payload notify below.
                if (message.getMessageType() == MessageType.MESSAGE_TYPE_BACK.value()) {
                    notifyItemChanged(getHeaderCount() + i);
                }
                index = i;
                break;
            }
            if (index >= 0) {
                // Notifies the matched row with the pb_temp_loading view id as payload. When no
                // datetime matched, index stays -1 and nothing is notified.
                notifyItemChanged(getHeaderCount() + index, R.id.pb_temp_loading);
            }
        }
    }

    public void refreshChatTime(T item, int position) {
        if (items != null) {
            // position is passed on as given, with no header offset, and item is not used. Only a
            // null list skips the notify.
            notifyItemChanged(position, R.id.chat_time);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is installed only if a GridLayoutManager is already set when the adapter is
        // attached, and it replaces any earlier lookup.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getSpanSizeForPosition(((GridLayoutManager) layoutManager).getSpanCount(), position);
                }
            });
        }
    }

    /**
     * itemBefore is the previous data item, or the item itself for the first one. position is the
     * adapter position, including headers.
     */
    public abstract void bindItem(FixedViewHolder holder, int position, T item, T itemBefore);

    public abstract FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType);
}
