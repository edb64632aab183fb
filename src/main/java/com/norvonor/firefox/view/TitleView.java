/*
 * Builds a title bar by inflating view_title, adding it as the single child, and configuring it
 * from styled attributes that are read by index. Index 5 switches between two modes: a two-tab
 * RadioGroup labelled from indexes 6 and 7, or centered text from index 9. Indexes 0 to 4 and 8
 * supply colors, icons and the right-hand text. After inflation, the getters and setters reach the
 * child views directly. Several getters also make their view visible as they return it.
 */
package com.norvonor.firefox.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.StyleableAttrs;

/**
 *
 * @description 标题
 *
 */
public class TitleView extends RelativeLayout {

	private ImageView leftImage;	//左侧返回图标
	private TextView titleText;		//居中显示的标题
	private ImageView rightImage;	//右侧操作图标

	private RadioGroup tabGroup;	//带导航的标题
	private RadioButton leftRadio;
	private RadioButton rightRadio;

	private TextView leftText;
	private ImageView userHeadImage;

	private TextView rightText;
	private View titleLine;

	/**
	 * Read once from the attributes; setTextCenter can switch the bar to text mode later without
	 * updating this field.
	 */
	private boolean useTabs;	//是否使用中间的Tabs

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context, attrs);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		this.initView(context, attrs);
	}

	/**
	 * Used only as the namespace for the raw attribute lookup in getResourceString.
	 */
	String namespace = "http://schemas.android.com/apk/res/com.norvonor.firefox.view";

	private void initView(Context context, AttributeSet attrs) {

		View titleView = View.inflate(context, R.layout.view_title, null);

		//左侧返回
		leftImage = (ImageView) titleView.findViewById(R.id.img_tile_left);

		userHeadImage = (ImageView) titleView.findViewById(R.id.img_userHead);

		//正中间标题
		titleText = (TextView) titleView.findViewById(R.id.txt_title);

		//右侧的文字
		rightText = (TextView) titleView.findViewById(R.id.title_right_txt);

		//右侧图标
		rightImage = (ImageView) titleView.findViewById(R.id.img_tile_right);

		//左侧的文字
		leftText = (TextView) titleView.findViewById(R.id.textViewLeft);

		//两个tab
		tabGroup = (RadioGroup) titleView.findViewById(R.id.rg_title);
		leftRadio = (RadioButton) titleView.findViewById(R.id.rb_title_left);
		rightRadio = (RadioButton) titleView.findViewById(R.id.rb_title_right);

		titleLine = titleView.findViewById(R.id.title_line);

		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.TitleViewStyleable.TitleView);

		//是否使用中间的tab
		useTabs = ta.getBoolean(5, false);
		// In tab mode the center title is hidden; otherwise the tab group and both radio buttons
		// are hidden.
		if (useTabs) {
			titleText.setVisibility(GONE);

			String leftTab = getStringAttr(ta, 6);
			leftRadio.setText(leftTab);

			String rightTab = getStringAttr(ta, 7);
			rightRadio.setText(rightTab);

		} else {
			tabGroup.setVisibility(GONE);
			leftRadio.setVisibility(GONE);
			rightRadio.setVisibility(GONE);

			String centerText = getStringAttr(ta, 9);
			titleText.setText(centerText);
		}

		//右侧文字
		String right = getStringAttr(ta, 8);
		// The right-hand text appears only when the attribute is non-empty; otherwise it keeps its
		// visibility from the layout.
		if (!TextUtils.isEmpty(right)) {
			rightText.setVisibility(VISIBLE);
			rightText.setText(right);
		}

		//左侧图标
		leftImage.setImageResource(ta.getResourceId(1, R.mipmap.arrow_left));

		//右侧图标
		rightImage.setImageResource(ta.getResourceId(2, 0));//默认设置为空白

		//背景
		titleView.setBackgroundColor(getResources().getColor(ta.getResourceId(0, R.color.title_bg)));
		titleLine.setBackgroundColor(getResources().getColor(ta.getResourceId(4, R.color.title_bg)));

		// The title color is fixed here, whatever attributes were given.
		titleText.setTextColor(getResources().getColor(R.color.C66A1FF));
		addView(titleView);

		//用完后需要关闭
		ta.recycle();
	}

	/**
	 * Turns a missing attribute into an empty string, so setText never receives null.
	 */
	private String getStringAttr(TypedArray ta, int attrId) {
		String str = ta.getString(attrId);
		return str == null ? "" : str;
	}

	/**
	 * Uses app_name as a sentinel default. If the lookup returns it, the attribute is taken to be
	 * literal text and read raw; otherwise the id is resolved as a string resource. An attribute
	 * that really points at app_name is therefore read as literal text.
	 */
	private String getResourceString(AttributeSet attrs, String attr) {
		int id = attrs.getAttributeResourceValue(this.namespace, attr, R.string.app_name);
		String s = "";
		if (id == R.string.app_name) {
			s = attrs.getAttributeValue(this.namespace, attr);
		} else {
			s = getResources().getString(id);
		}
		return s;
	}

	public void setTextCenter(String text){
		// Empty text is ignored. Non-empty text switches the bar to text mode by showing the title
		// and hiding the tab group and both radio buttons.
		if(!TextUtils.isEmpty(text)){
			titleText.setText(text);
			titleText.setVisibility(VISIBLE);
			tabGroup.setVisibility(GONE);
			leftRadio.setVisibility(GONE);
			rightRadio.setVisibility(GONE);
		}
	}

	/**
	 * Calling the getter also makes the left text visible, even if the caller only wants to read
	 * it.
	 */
	public TextView getTxt_left(){
		leftText.setVisibility(VISIBLE);
		return leftText;
	}

	public ImageView getImg_userHead() {
		userHeadImage.setVisibility(VISIBLE);
		return userHeadImage;
	}

	/**
	 * 返回按钮
	 */
	public void setBack(final Activity activity){
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void setBackButton(OnClickListener onClickListener) {
		leftImage.setOnClickListener(onClickListener);
	}


	public void setTabTexts(String leftText, String rightText) {
		leftRadio.setText(leftText);
		rightRadio.setText(rightText);
	}

	public void setListeners(OnClickListener lvClickListener, OnClickListener rvClickListener, RadioGroup.OnCheckedChangeListener checkedChangeListener) {
		// A null argument leaves the listener that is already on that view unchanged.
		if (lvClickListener != null) leftImage.setOnClickListener(lvClickListener);
		if (rvClickListener != null) rightImage.setOnClickListener(rvClickListener);
		if (checkedChangeListener != null) tabGroup.setOnCheckedChangeListener(checkedChangeListener);
	}

	public TextView getTitle_right_txt(){
		rightText.setVisibility(VISIBLE);
		return rightText;
	}
	public ImageView getImg_tile_left() {
		return leftImage;
	}
	public TextView getTxt_title() {
		return titleText;
	}
	public ImageView getImg_tile_right() {
		rightImage.setVisibility(VISIBLE);
		return rightImage;
	}
	public RadioGroup getRg_title(){
		return tabGroup;
	}
	public RadioButton getRb_title_left(){
		return  leftRadio;
	}
	public RadioButton getRb_title_right(){
		return rightRadio;
	}
}
