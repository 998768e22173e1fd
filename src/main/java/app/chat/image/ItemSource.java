/*
 * Supplies a list of typed items and its count, and binds a given position into an ItemHolder.
 */
package app.chat.image;

import java.util.List;

public abstract class ItemSource<T> {

    public abstract int getItemCount();

    public abstract void bindItem(int pos, ItemHolder holder);

    public abstract List<T> getItems();
}
