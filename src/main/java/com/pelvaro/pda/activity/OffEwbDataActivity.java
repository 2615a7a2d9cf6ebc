/*
 * Shows one waybill passed in the Intent as pei, read-only, together with the scanned sub-bills
 * passed as zdList. It fills the waybill number, the total, scanned and unscanned counts, and the
 * weight and volume. The sub-bills are listed through OffEwbDataAdapter, which receives both the
 * waybill and the scanned list.
 */
package com.pelvaro.pda.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.adapter.OffEwbDataAdapter;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.List;

public class OffEwbDataActivity extends BaseActivity {

	private ListView mListView;
	private EditText main_code_et;
	private TextView tv_total_count, tv_already_scan, tv_not_scan, tv_weight,tv_volume;

	private OffEwbDataAdapter adapter;
	private PdaEwbInfo pei;
	private List<HewbList> zdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.unload_task_info_layout);
		init();
		setData();
	}

	@Override
	protected void onDest() {

		// Views and the adapter are released when the screen is destroyed.
		ReleaseResUtil.releaseView(mListView, main_code_et, tv_total_count,
				tv_already_scan, tv_not_scan, tv_weight,tv_volume);
		ReleaseResUtil.releaseAdapter(adapter);

	}

	private void setData() {
		main_code_et.setText(pei.getEwbNo());
		tv_total_count.setText("" + pei.getHewbList().size());
		tv_already_scan.setText("" + zdList.size());
		// The unscanned count is the total minus the scanned count. For example, 5 sub-bills with
		// 2 in zdList shows 3.
		tv_not_scan.setText("" + (pei.getHewbList().size() - zdList.size()));
		tv_weight.setText("" + pei.getCalcWeight());
		tv_volume.setText(""+pei.getMainVol());
		adapter = new OffEwbDataAdapter(this, pei, zdList);
		mListView.setAdapter(adapter);
	}

	private void init() {
		mListView = (ListView) this.findViewById(R.id.lv_data);
		main_code_et = (EditText) this.findViewById(R.id.et_main_code);
		tv_total_count = (TextView) this.findViewById(R.id.tv_total_count);
		tv_already_scan = (TextView) this.findViewById(R.id.tv_already_scan);
		tv_not_scan = (TextView) this.findViewById(R.id.tv_not_scan);
		tv_weight = (TextView) this.findViewById(R.id.tv_weight);
		tv_volume = (TextView) this.findViewById(R.id.tv_volume);
		
		// Both extras are used in setData without null checks, so the caller must supply them.
		pei = (PdaEwbInfo) getIntent().getSerializableExtra("pei");
		zdList = (List<HewbList>) getIntent().getSerializableExtra("zdList");

		// TYPE_NULL keeps the keyboard closed; the field only displays the waybill number.
		main_code_et.setInputType(InputType.TYPE_NULL);
	}

	@Override
	public void back(View v) {
		this.finish();
	}

}
