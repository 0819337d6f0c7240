/*
 * Album grid adapter that puts a capture tile at position 0 and shows the items shifted by one
 * after it, loading each thumbnail from its file path with Picasso. The selection is an
 * insertion-ordered set; selectPaths rebuilds it from paths and redraws, and binding marks each
 * row checked if the set contains its item. Single mode is read only when rows are created, so set
 * it before the list creates rows. imageLoader must be set before any photo row binds.
 */
package platform.photo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import platform.photo.AlbumConfig;
import platform.photo.model.PhotoItem;
import platform.photo.widget.CaptureItemView;
import platform.photo.widget.PhotoItemView;

public class PhotoAdapter extends BaseListAdapter<PhotoItem> {
	private static final int TYPE_CAPTURE = 0;
	private static final int TYPE_PHOTO = 1;

	private Picasso imageLoader;
	private Set<PhotoItem> selectedPhotos = new LinkedHashSet<PhotoItem>();
	private View.OnClickListener checkedClickListener = null;
	private boolean single;

	public PhotoAdapter(@NonNull Context context) {
		super(context, AlbumConfig.getInstance().getItemViewClass());
	}

	public Set<PhotoItem> getSelectedPhotos() {
		return selectedPhotos;
	}

	public View.OnClickListener getCheckedClickListener() {
		return checkedClickListener;
	}

	@Override
	public int getItemCount() {
		// One extra slot for the capture tile, so an empty list still gives a count of 1.
		return super.getItemCount() + 1;
	}

	public void setImageLoader(Picasso imageLoader) {
		this.imageLoader = imageLoader;
	}

	/**
	 * Paths that match no photo are dropped. The selection follows the order of the path list:
	 * paths [b, a] give selection order b, then a.
	 */
	public void selectPaths(List<String> path) {
		List<PhotoItem> selected = new ArrayList<PhotoItem>(items.size());
		for (String s : path) {
			PhotoItem photo = findPhotoByPath(s);
			if (photo != null) {
				selected.add(photo);
			}
		}

		selectedPhotos.clear();
		for (PhotoItem item : selected) {
			selectedPhotos.add(item);
		}

		notifyDataSetChanged();
	}

	@Override
	public ItemViewHolder<PhotoItem> onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_CAPTURE) {
			CaptureItemView view = new CaptureItemView(context);
			view.getView().setOnClickListener(itemClickHandler);
			return new ItemViewHolder<PhotoItem>(view);
		}
		ItemViewHolder<PhotoItem> holder = super.onCreateViewHolder(parent, viewType);
		PhotoItemView itemView = (PhotoItemView) holder.itemView;
		itemView.setSingle(single);
		// The wrapper reads checkedClickListener at click time, so replacing it later still
		// reaches rows that already exist.
		itemView.setOnCheckedClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkedClickListener != null) {
					checkedClickListener.onClick(v);
				}
			}
		});
		return holder;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	public void setCheckedClickListener(View.OnClickListener checkedClickListener) {
		this.checkedClickListener = checkedClickListener;
	}

	@Override
	public void onBindViewHolder(ItemViewHolder<PhotoItem> holder, int position) {
		if (getItemViewType(position) == TYPE_CAPTURE) {
			return;
		}

		// Shifted by the capture tile: position 1 shows items[0].
		PhotoItem item = items.get(position - 1);
		PhotoItemView itemView = (PhotoItemView) holder.itemView;
		itemView.set(item);
		imageLoader.load(new File(item.path)).into(itemView.getPhotoView());
		itemView.setIsChecked(selectedPhotos.contains(item));
	}

	@Nullable
	private PhotoItem findPhotoByPath(String path) {
		// Searching the selection first returns the objects already selected, even after items has
		// been replaced.
		for (PhotoItem p : selectedPhotos) {
			if (TextUtils.equals(p.path, path)) {
				return p;
			}
		}

		for (PhotoItem p : items) {
			if (TextUtils.equals(p.path, path)) {
				return p;
			}
		}

		return null;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_CAPTURE;
		} else {
			return TYPE_PHOTO;
		}
	}

}
