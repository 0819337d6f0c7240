/*
 * A grid adapter for one page of FaceItems, with the icon view cached in a ViewHolder stored as
 * the cell's tag. Each cell is drawn as one of three kinds: the delete key, a blank padding cell,
 * or an emoji.
 */
package platform.face;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public 

class FaceAdapter 

extends BaseAdapter{

	class ViewHolder{
		public ImageView icon;
	}
	
	/**
	 * The count is taken at construction, so later changes to the list's size are not reflected.
	 */
	private int count = 0;
	private List<FaceItem> items;
	private LayoutInflater inflater;
	
	public FaceAdapter(Context context,List<FaceItem> list){
		inflater = LayoutInflater.from(context);
		this.items = list;
		count = list.size();
	}
	
	@Override
	public int getCount(){
		return count;
	}
	
	@Override
	public Object getItem(int position){
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position){
		return position;
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		FaceItem item = items.get(position);
		
		ViewHolder holder = null;
		if(null == convertView){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_face, null);
			
			holder.icon = (ImageView)convertView.findViewById(R.id.item_iv_face);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The delete cell is recognised only by its resource id matching the delete drawable.
		if(item.getResId()==R.drawable.face_del_icon){
			convertView.setBackgroundDrawable(null);
			
			holder.icon.setImageResource(item.getResId());
			
		}else{
			// Blank padding cells clear the image because a recycled view may still show an
			// earlier emoji.
			if(TextUtils.isEmpty(item.getCode())){
				convertView.setBackgroundDrawable(null);
				holder.icon.setImageDrawable(null);
			}else{
				holder.icon.setTag(item);
				holder.icon.setImageResource(item.getResId());
			}
		}
		return convertView;
	}
}
