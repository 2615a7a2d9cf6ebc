/*
 * Shows the detail of one clean-task waybill, received as the Serializable "CleanTaskEntity"
 * extra. initValue fills in the waybill number, the child count, the cleared and not-cleared
 * counts, weight and volume. sortList then puts scanned child items ahead of unscanned ones in the
 * list view. onResume publishes an MQ message for this screen.
 */
package com.pelvaro.pda.activity;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.adapter.ScanStaticAdapter;
import com.pelvaro.pda.entiy.CleanTaskEntity;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.Collections;
import java.util.Comparator;

public class ScanInfoActivuty extends BaseActivity
{
    private EditText  main_code_et ;
    private TextView tv_total_count,tv_already_scan,tv_not_scan,tv_weight,tv_volume;

    private ListView mListView;
    private ScanStaticAdapter  sortAdapter;

    private CleanTaskEntity cleanTaskEntity;
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unload_task_info_layout);
        initView();
        initValue();

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AneMqFactory.getInstance().publishMessage(this,"清仓扫描","子单信息");
    }

    @Override
    protected void onDest()
    {
        ReleaseResUtil.releaseView(mListView, main_code_et, tv_total_count, tv_already_scan, tv_not_scan, tv_weight, tv_volume);
        ReleaseResUtil.releaseAdapter(sortAdapter);
    }

    private void initView()
    {
        mListView = (ListView) findViewById(R.id.lv_data);
        main_code_et=(EditText)findViewById(R.id.et_main_code);
        tv_total_count=(TextView)findViewById(R.id.tv_total_count);
        tv_already_scan=(TextView)findViewById(R.id.tv_already_scan);
        tv_not_scan=(TextView)findViewById(R.id.tv_not_scan);
        tv_weight=(TextView)findViewById(R.id.tv_weight);
        tv_volume=(TextView)findViewById(R.id.tv_volume);

        sortAdapter = new ScanStaticAdapter(this);
        mListView.setAdapter(sortAdapter);
        // With TYPE_NULL the field opens no soft keyboard, so it only displays the waybill number.
        main_code_et.setInputType(InputType.TYPE_NULL);
    }

    private void initValue()
    {
        cleanTaskEntity=(CleanTaskEntity) getIntent().getSerializableExtra("CleanTaskEntity");
        // Without the extra, every field stays blank and the list stays empty.
        if(cleanTaskEntity!=null)
        {
            main_code_et.setText(cleanTaskEntity.getEwbNo());
            tv_total_count.setText(cleanTaskEntity.getHewbList().size()+"");
            tv_already_scan.setText(cleanTaskEntity.getClearPiece()+"");
            // Not scanned is the child count minus the cleared pieces, shown no lower than 0. For
            // example, 5 children and 7 cleared pieces display 0.
            int notScan=cleanTaskEntity.getHewbList().size()-cleanTaskEntity.getClearPiece();
            tv_not_scan.setText((notScan<0?0:notScan)+"");
            tv_weight.setText(cleanTaskEntity.getWeight()+"");
            tv_volume.setText(cleanTaskEntity.getVol()+"");
            sortList();
        }

    }

    /**
     * Gives scanned items level 1 and unscanned items level 2, then sorts the entity's own list in
     * place by level. The adapter is handed that same list. Collections.sort is stable, so each
     * group keeps its original order.
     */
    private void sortList(){
        for(HewbList hewb : cleanTaskEntity.getHewbList()){
            if(hewb.isbScan())
                hewb.setLevel(1);
            else
                hewb.setLevel(2);
        }
        Comparator<HewbList> comp = new Comparator<HewbList>() {
            public int compare(HewbList lhs, HewbList rhs) {
                // Levels are only 1 or 2 here, so the difference is always -1, 0 or 1.
                return (lhs.getLevel()-rhs.getLevel());
            }
        };
        Collections.sort(cleanTaskEntity.getHewbList(),comp);
        sortAdapter.setData(cleanTaskEntity.getHewbList());
    }

}
