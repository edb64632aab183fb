/*
 * A drop-down popup menu that lists SelectOption entries, each row showing an icon and a label.
 * The constructor inflates the list, gives the items to the inner adapter and sizes the popup.
 * Callers attach a row listener with setOnItemClickListener and open or close the menu against an
 * anchor view with toggleDropDown.
 */
package com.norvonor.firefox.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.trade.SelectOption;

import java.util.List;

public class MenuPopwindow extends PopupWindow {

	private View contentView;
	private ListView listView;

	public MenuPopwindow(Activity context, List<SelectOption> items) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.menu_popup_window, null);
		listView = (ListView) contentView.findViewById(R.id.lv_toptitle_menu);
		listView.setAdapter(new MyAdapter(context,items ));
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		
		this.setContentView(contentView);
		// The width is a third of the display width, for example 360 px on a 1080 px wide screen;
		// the height follows the rows.
		this.setWidth(w/3);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Setting both focusable and outside-touchable lets the popup take input and respond to
		// taps outside it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// The background colour is fully transparent, so only the inflated layout draws anything.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		//设置动画
		this.setAnimationStyle(R.style.AnimationPreview);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);

	}
	/**
	 * 显示或隐藏popupWindow
	 */
	public void toggleDropDown(View anchor) {
		// Calling this twice with the same anchor opens the menu and then closes it.
		if (!isShowing()) {
			this.showAsDropDown(anchor);
		} else {
			this.dismiss();
		}
	}
	
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<SelectOption> items;
		
		public MyAdapter(Context context , List<SelectOption> items ){
			inflater = LayoutInflater.from(context);
			this.items = items;
		}
		
		@Override
		public int getCount() {
			// A null list gives an empty menu instead of throwing.
			return items==null?0:items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null ;// 数据结果映射
			// Rows are recycled. A new row inflates its layout and stores its views in a Holder
			// tag, and a reused row reads that Holder back.
			if(convertView==null){ //加载视图
				convertView =inflater.inflate(R.layout.menu_popup_window_item , null );
				holder = new Holder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_menu_item);
				holder.label = (TextView) convertView.findViewById(R.id.tv_menu_item);
				holder.divider = convertView.findViewById(R.id.view);
	
				convertView.setTag(holder);
			}else{
				holder =(Holder) convertView.getTag();
			}
			// getCode is used as a drawable resource id, and setBackground needs API 16, hence the
			// annotation.
			holder.icon.setBackground(OtcApplication.getInstance().getResources().getDrawable(items.get(position).getCode()));
			holder.label.setText(items.get(position).getLabel());
			// Only the last row hides its divider, for example position 3 of 4 items. The other
			// rows set it back to VISIBLE, because a recycled row may have been the last row
			// before.
			if( position == items.size() - 1){ //最后一个
				holder.divider.setVisibility(View.INVISIBLE);
			}else{
				holder.divider.setVisibility(View.VISIBLE);

			}
			
			return convertView;
		}
		
		class Holder{
			ImageView icon ; 
			TextView label ;
			View divider;
		}
		
	}
}
