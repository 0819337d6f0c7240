/*
 * RecyclerView adapter that creates each row by reflectively calling the item view class's public
 * constructor taking a Context, and binds each row by passing its item to ListItem.set. The
 * constructor is resolved once, when the adapter is built. Every row created here shares one click
 * handler that forwards to the current OnItemClickListener. replaceItems and addItems change the
 * list without notifying, so callers must call a notify method afterwards.
 */
package platform.photo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import platform.photo.widget.BaseListItemView;
import platform.photo.widget.ListItem;

public class BaseListAdapter<T> extends RecyclerView.Adapter<ItemViewHolder<T>> {
	@NonNull
	protected Context context;
	@Nullable
	protected Class<?> itemViewClass;
	protected Constructor<?> itemViewConstructor;
	@NonNull
	protected List<T> items = new ArrayList<T>();
	OnItemClickListener<T> onItemClickListener;
	/**
	 * The listener is read at click time, so setting it after rows exist still takes effect.
	 * Clicks on views that are not a BaseListItemView are ignored.
	 */
	protected View.OnClickListener itemClickHandler = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View view) {
			OnItemClickListener<T> onItemClickListener = BaseListAdapter.this.onItemClickListener;
			if (onItemClickListener != null && view instanceof BaseListItemView<?>) {
				BaseListItemView<T> bllItem = (BaseListItemView<T>) view;
				onItemClickListener.onItemClick(bllItem);
			}
		}
	};

	public BaseListAdapter(@NonNull Context context, @Nullable Class<?> itemViewClass) {
		this.context = context;
		this.itemViewClass = itemViewClass;
		resolveConstructor(itemViewClass);
	}

	public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Copies the elements into the adapter's own list, so later changes to data do not affect the
	 * adapter.
	 */
	public void replaceItems(@NonNull List<T> data) {
		items.clear();
		items.addAll(data);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public OnItemClickListener<T> getOnItemClickListener() {
		return onItemClickListener;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(ItemViewHolder<T> holder, int position) {
		T item = items.get(position);
		ListItem<T> listItem = (ListItem<T>) holder.itemView;
		listItem.set(item);
	}

	@Override
	public ItemViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemViewHolder<T> holder;
		ListItem<T> itemView = createItemView();
		itemView.getView().setOnClickListener(itemClickHandler);
		holder = new ItemViewHolder<T>(itemView);
		return holder;
	}

	@SuppressWarnings("unchecked")
	private ListItem<T> createItemView() {
		try {
			// Needs a non-null item view class from the constructor; with a null class no
			// constructor was resolved. Reflection failures are rethrown unchecked.
			return (ListItem<T>) itemViewConstructor.newInstance(context);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	@NonNull
	public List<T> getItems() {
		return items;
	}

	public void addItems(@NonNull List<T> items) {
		this.items.addAll(items);
	}

	/**
	 * A null class is accepted here. A class without a public constructor taking a Context fails
	 * immediately with a RuntimeException.
	 */
	private void resolveConstructor(@Nullable Class<?> itemViewClass) {
		if (itemViewClass == null) {
			return;
		}
		try {
			itemViewConstructor = itemViewClass.getConstructor(Context.class);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(itemViewClass.getName() + "has no constructor with param Context");
		}
	}

	public interface OnItemClickListener<T> {
		void onItemClick(BaseListItemView<T> item);
	}
}
