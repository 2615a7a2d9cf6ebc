/*
 * Shows a dialog with a two-tab keypad, province characters and letters/digits, for typing a
 * vehicle plate number into an editor prefilled from a caller's EditText. createCarNoInpitDialog
 * builds the dialog and its views once and keeps them in fields, and later calls and show() reuse
 * them. Grid taps append the tapped string, while the delete button and the hardware DEL key drop
 * the last character. On confirm, the text is posted as a String on the default EventBus; the
 * caller's EditText is never written directly.
 */
package com.pelvaro.pda.utils.carnoinput;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class CarNoInputUtil implements DialogInterface.OnKeyListener{

	private Button btn_input_carno_sure, btn_input_carno_del;
	private  EditText et_input_car_no,et_from_outside;
	private GridView gv_chinese, gv_english;
	private String [] chinese, english;
	private TabHost tabhost_car;
	private Context context;
	private static CarNoInputUtil instance;
	private Dialog dialog;

	public CarNoInputUtil(){}	

	/**
	 * The context is cast to Activity here and in later calls, so it must be an Activity.
	 */
	public CarNoInputUtil(Context context,EditText ed){
		Utils.hideSoftInputMethod((Activity) context, ed);
		this.context = context;
		this.et_from_outside=ed;
		if (instance == null) {
			instance = new CarNoInputUtil();
		}
	}

	/**
	 * 获取对话框
	 * 
	 * @return
	 */
	public  Dialog createCarNoInpitDialog() {
		Utils.hideSoftInputMethod((Activity) context, et_from_outside);
		// The dialog is built once. builder.show() runs before the content exists, and the
		// window's content is then replaced with the inflated layout.
		if(dialog==null){
			AlertDialog.Builder builder = dialogBuilder(context, null, null);
			dialog = builder.show();
			LayoutInflater factory = LayoutInflater.from(context);
			View conetentView = factory.inflate(R.layout.dialog_car_no_input,
					null);
			tabhost_car = (TabHost) conetentView.findViewById(R.id.tabhost_car);
			// setup() must run before addTab, and both tab layouts are inflated into the tab
			// content view so the setContent ids resolve.
			tabhost_car.setup();
			factory.inflate(R.layout.tab1_layout, tabhost_car.getTabContentView());
			factory.inflate(R.layout.tab2_layout, tabhost_car.getTabContentView());
			tabhost_car.addTab(tabhost_car.newTabSpec("tab1")
					.setIndicator("省份").setContent(R.id.gv_chinese));
			tabhost_car.addTab(tabhost_car.newTabSpec("tab2")
					.setIndicator("字母数字").setContent(R.id.gv_english));
			gv_chinese = (GridView) conetentView.findViewById(R.id.gv_chinese);
			gv_english = (GridView) conetentView.findViewById(R.id.gv_english);
			et_input_car_no = (EditText) conetentView
					.findViewById(R.id.et_input_car_no);
			btn_input_carno_del = (Button) conetentView
					.findViewById(R.id.btn_input_carno_del);
			btn_input_carno_sure = (Button) conetentView
					.findViewById(R.id.btn_input_carno_sure);
			String textContent=et_from_outside.getText().toString().trim();
			et_input_car_no.setText(textContent);
			setTabWidgetStyle();
			tabhost_car.setCurrentTab(0);
			setGvDatas();
			setListener();
			dialog.setCancelable(true);
			dialog.getWindow().setContentView(conetentView);
			// The width is 90% of the screen; for example, a 720 px screen gives 648.
			dialog.getWindow().setLayout(DeviceUtil.getScreenW(context)*9/10, LayoutParams.WRAP_CONTENT);
		}else{
			// On reuse, the dialog keeps its current text and is not refreshed from the outside
			// field, unlike show().
			if(!dialog.isShowing()){
				dialog.show();
			}
		}
		return dialog;
	
	}
	
	public boolean isShowing(){
		// This returns false until createCarNoInpitDialog has built the dialog.
		return dialog==null?false:dialog.isShowing();
	}
	
	public void show(){
		Utils.hideSoftInputMethod((Activity) context, et_from_outside);
		// This does nothing until the dialog exists. When it does run, it reloads the caller's
		// trimmed text before showing.
		if(dialog!=null&&!dialog.isShowing()){
			String textContent=et_from_outside.getText().toString().trim();
			et_input_car_no.setText(textContent);
			dialog.show();	
		}
	}
	public void dissMiss(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();	
		}
	}
	/**
	 * 获取制定样式的对话框
	 * 
	 * @param context
	 *            ：上下文对象
	 * @param title
	 *            ：标题
	 * @param msg
	 *            ：对话框的内容
	 * @return
	 */
	public static AlertDialog.Builder dialogBuilder(Context context, String title, String msg) {

		// 创建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!StringUtils.isEmpty(msg)) {
			builder.setMessage(msg);// 设置对话框的内容
		}
		if (!StringUtils.isEmpty(title)) {
			builder.setTitle(title);// 设置对话框的标题
		}

		return builder;
	}

	private void setGvDatas() {
		// Grid positions index straight into these arrays, so each adapter must use the same array
		// the click listener reads.
		chinese = context.getResources().getStringArray(R.array.car_chinses);
		english = context.getResources().getStringArray(R.array.car_english);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context,
				R.layout.layout_simple_text_car, chinese);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context,
				R.layout.layout_simple_text_car, english);
		gv_chinese.setAdapter(adapter1);
		gv_english.setAdapter(adapter2);
	}

	private void setListener() {
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The text is trimmed before appending, so a trailing space is lost.
				String inputContent = et_input_car_no.getText().toString().trim();
					// Both grids share this listener, and the current tab tag decides which array
					// the position indexes.
					switch (tabhost_car.getCurrentTabTag()) {
					case "tab1":
						// 追加省份
						inputContent += chinese[position];
						break;
					case "tab2":
						// 追加字母数字
						inputContent += english[position];
						break;
					default:
						break;
					}
					et_input_car_no.setText(inputContent);
				
			}
		};
		gv_chinese.setOnItemClickListener(onItemClickListener);
		gv_english.setOnItemClickListener(onItemClickListener);

		btn_input_carno_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputContent = et_input_car_no.getText().toString().trim();
				if (!StringUtils.isEmpty(inputContent)){
					// This trims, then drops the last character, so "AB12" becomes "AB1". Empty
					// text is left unchanged.
					et_input_car_no.setText(inputContent.substring(0,
							inputContent.length() - 1));
				}
			}
		});

		btn_input_carno_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before posting. The plain String goes to every
				// subscriber of String events on the default bus.
				dialog.dismiss();
				String inputContent = et_input_car_no.getText().toString().trim();
				EventBus.getDefault().post(inputContent);
			}
		});
		// Key events from the dialog are routed to onKey below.
		dialog.setOnKeyListener(this);
		tabhost_car.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Focus moves into the newly shown tab's grid so key navigation works there.
				if ("tab1".equals(tabId)) {
					gv_chinese.requestFocus();
				} else {
					gv_english.requestFocus();
				}
			}
		});
	}

	/**
	 * 设置标签页布局样式
	 */
	private void setTabWidgetStyle() {
		// 遍历标签页
		for (int i = 0; i < tabhost_car.getTabWidget().getChildCount(); i++) {
			// 获取标签页标题控件
			TextView textView = (TextView) tabhost_car.getTabWidget()
					.getChildAt(i).findViewById(android.R.id.title);
			// 设置标题的文本样式(字体颜色)
			textView.setTextColor(context.getResources().getColor(R.color.black));
			// 设置标题的样式（标签背景）
			tabhost_car.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.tab_selector);
			// 设置标题控件的字体大小
			textView.setTextSize(16);
			// 设置控件里面的居中
			textView.setGravity(Gravity.CENTER);
			// 设置控件的高度
			textView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			// 设置控件的宽度
			textView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int KeyCode, KeyEvent event) {
		// The DEL key acts like the delete button. Returning false lets the event continue to
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyCode == KeyEvent.KEYCODE_DEL) {
			String inputContent = et_input_car_no.getText().toString().trim();
			if (!StringUtils.isEmpty(inputContent)){
				et_input_car_no.setText(inputContent.substring(0,
						inputContent.length() - 1));
			}
		}
		return false;
	}
	
	
	
}
