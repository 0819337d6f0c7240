/*
 * Wraps a ListItem's underlying view as the RecyclerView row view.
 */
package platform.photo.adapter;

import androidx.recyclerview.widget.RecyclerView;

import platform.photo.widget.ListItem;

class ItemViewHolder<T> extends RecyclerView.ViewHolder {
	ItemViewHolder(ListItem<T> itemView) {
		super(itemView.getView());
	}
}
