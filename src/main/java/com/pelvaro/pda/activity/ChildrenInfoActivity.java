/*
 * Shows the child parcels of one waybill passed in the intent as "PdaEwbInfoEntity". The header
 * shows the waybill number, the child count, the scanned and unscanned counts, and weight and
 * volume totals. sortList marks every child also found in the scanned list. It then orders the
 * waybill's own child list with unscanned ones first and gives that list to ScanStaticAdapter.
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
import com.pelvaro.pda.adapter.ScanStaticAdapter;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *     desc   : 子单信息
 * </pre>
 */

public class ChildrenInfoActivity extends BaseActivity {
    private ListView mListView;
    private EditText main_code_et;
    private TextView tv_total_count, tv_already_scan, tv_not_scan, tv_weight, tv_volume, tv_main_weight, tv_textview;
    private ScanStaticAdapter mAdapter;
    private PdaEwbInfoEntity infoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unload_task_info_layout);
        initView();
        initValue();
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(mListView,main_code_et,tv_total_count,tv_already_scan,tv_not_scan,tv_weight,tv_volume,tv_main_weight,tv_textview);
        ReleaseResUtil.releaseAdapter(mAdapter);
    }

    private void initView() {
        mListView = ((ListView) findViewById(R.id.lv_data));
        main_code_et = ((EditText) findViewById(R.id.et_main_code));
        tv_total_count = ((TextView) findViewById(R.id.tv_total_count));
        tv_already_scan = ((TextView) findViewById(R.id.tv_already_scan));
        tv_not_scan = ((TextView) findViewById(R.id.tv_not_scan));
        tv_weight = ((TextView) findViewById(R.id.tv_weight));
        tv_volume = ((TextView) findViewById(R.id.tv_volume));
        tv_main_weight = ((TextView) findViewById(R.id.tv__main_weight));
        tv_textview = ((TextView) findViewById(R.id.tv_textview));
        tv_main_weight.setVisibility(View.VISIBLE);
        tv_textview.setVisibility(View.VISIBLE);
        mAdapter = new ScanStaticAdapter(this);
        mListView.setAdapter(mAdapter);
        main_code_et.setInputType(InputType.TYPE_NULL);
    }

    private void initValue() {
        title("子单信息");
        // The entity arrives as a Serializable extra; if it is missing, the fields and list stay
        // empty.
        infoEntity = (PdaEwbInfoEntity) getIntent().getSerializableExtra("PdaEwbInfoEntity");
        getIntent().getDoubleExtra("dWeight", 0.0);
        getIntent().getDoubleExtra("dVol", 0.0);
        getIntent().getDoubleExtra("dPayW", 0.0);
        if (infoEntity != null) {
            main_code_et.setText(infoEntity.getEwbNo());
            tv_total_count.setText(infoEntity.getHewbList().size() + "");
            tv_already_scan.setText(infoEntity.getOutPiece() + "");
            // Unscanned count is children minus scanned pieces, clamped at 0: 5 children with 7
            // scanned pieces would give -2, so 0 is shown.
            int num = infoEntity.getHewbList().size() - infoEntity.getOutPiece();
            if (num < 0) {
                num = 0;
            }
            tv_not_scan.setText(num + "");
            // Each total is a per-piece value times the piece count, with two decimals;
            // Locale.ENGLISH keeps a period as separator, so 1.5 × 3 shows "4.50".
            tv_main_weight.setText(String.format(Locale.ENGLISH, "%.2f", infoEntity.getSonWeight() * infoEntity.getPiece()));
            tv_weight.setText(String.format(Locale.ENGLISH, "%.2f", infoEntity.getCalcWeight() * infoEntity.getPiece()));
            tv_volume.setText(String.format(Locale.ENGLISH, "%.2f", infoEntity.getSonVol() * infoEntity.getPiece()));
            sortList();
        }
    }

    /**
     * Marks scanned children, ranks them, and sorts the entity's child list in place before
     * showing it.
     */
    private void sortList() {
        List<HewbList> hewbLists = new ArrayList<>();
        // The copy holds the same HewbList objects, so the scan flags and levels set below also
        // apply to the entity's own list that is sorted later.
        hewbLists.addAll(infoEntity.getHewbList());
        if (infoEntity.getScanHewbList() != null && infoEntity.getScanHewbList().size() > 0) {
            for (HewbList hewb : infoEntity.getScanHewbList()) {
                for (HewbList hewbList : hewbLists) {
                    // Matching is by child number; a scanned entry with no matching child changes
                    // nothing.
                    if (hewbList.getHewbNo().equals(hewb.getHewbNo()))
                        hewbList.setbScan(true);
                }
            }
        }

        // Level 1 means not scanned and level 2 means scanned, so an ascending sort puts unscanned
        // children first.
        for (HewbList hewb : hewbLists) {
            if (hewb.isbScan()) {
                hewb.setLevel(2);
            } else {
                hewb.setLevel(1);
            }
        }

        Comparator<HewbList> comp = new Comparator<HewbList>() {
            @Override
            public int compare(HewbList lhs, HewbList rhs) {
                return lhs.getLevel() - rhs.getLevel();
            }
        };// 排序
        // Collections.sort is stable, so children at the same level keep their original relative
        // order.
        Collections.sort(infoEntity.getHewbList(), comp);
        mAdapter.setData(infoEntity.getHewbList());
    }
}
