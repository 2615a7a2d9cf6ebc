/*
 * Lists the paused tasks of one screen group and resumes the one the user selects. initValue reads
 * saveType from the intent and maps it to stored save types: 7 gives 1 and 2, 8 gives 3 and 5, 9
 * gives 4 and 6, and any other nonzero value gives that exact type. The rows go to the adapter
 * newest first. The submit button passes the selected row to submitData, which rebuilds the task
 * from a save text file or the offline JSON table, hands shared data over through AppData, deletes
 * the pause row, opens the matching scan screen and finishes this one.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.adapter.PauseDataAdapter;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.CleanTaskEntity;
import com.pelvaro.pda.entiy.OffJsonDB;
import com.pelvaro.pda.entiy.OffTaskData;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.TaryBean;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.logic.OffJsonDBLogic;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.logic.TaryBeanDataLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.RevokeMapUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PauseSaveActivity extends BaseActivity
{

    private ListView mListView;
    private PauseDataAdapter mAdapter;
    private TextView table_tv;
    /**
     * Picture data parsed by getImageData and handed to AppData for types 3 to 6. For types 3 and
     * 4 it is written from a pool thread, so it holds whatever the most recent call parsed.
     */
    private UpPictureEntity attachList;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_temp_data_list);
        initView();
        initValue();
        initListener();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // Only the group codes 7, 8 and 9 publish a message. Once submitData has replaced
            // saveType with a row's own type, nothing is published. Exceptions are swallowed so a
            // messaging failure does not stop the screen from resuming.
            switch (saveType)
            {
                case 7:
                    AneMqFactory.getInstance().publishMessage(this, "仓库管理", "任务暂存集");
                    break;
                case 8:
                    AneMqFactory.getInstance().publishMessage(this, "出发装车", "任务暂存集");
                    break;
                case 9:
                    AneMqFactory.getInstance().publishMessage(this, "到达卸车", "任务暂存集");
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onDest()
    {
        // Called from the base class teardown; releases the list, button and label views and the
        // adapter built in initView.
        ReleaseResUtil.releaseView(mListView, submit_btn, table_tv);
        ReleaseResUtil.releaseAdapter(mAdapter);
    }

    private Button submit_btn;

    private void initView()
    {
        mListView = (ListView) findViewById(R.id.list_tmp_task);
        submit_btn = (Button) findViewById(R.id.submit);
        table_tv = (TextView) findViewById(R.id.table_tv);
        mAdapter = new PauseDataAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Rows in adapter order; the adapter's selected index is used directly as an index into this
     * list.
     */
    private List<PauseDataBean> pauseList;
    /**
     * Starts as the group code from the intent. submitData later overwrites it with the selected
     * row's own type, and back() and the worker runnables read that value.
     */
    private Integer saveType;

    private void initValue()
    {
        title("任务暂存集");

        // Defaults to 0 when the extra is missing. With 0 nothing is queried, pauseList stays null
        // and the adapter gets no data.
        saveType = getIntent().getIntExtra("saveType", 0);
        String table_name = getIntent().getStringExtra("tableName");
        if(saveType == 0)
        {

        }
        else
        {
            if (table_name != null)
            {
                table_tv.setText(table_name);
            }

            try
            {
                switch (saveType)
                {
                    case 7:
                        // The argument is a where clause with the ordering appended. For example,
                        // code 7 returns the rows whose saveType is 1 or 2, newest saveTime first.
                        pauseList = PauseDataLogic.Query("saveType = " + 1 + " or saveType = " + 2 + " order by saveTime desc");
                        break;
                    case 8:
                        pauseList = PauseDataLogic.Query("saveType = " + 3 + " or saveType = " + 5 + " order by saveTime desc");
                        break;
                    case 9:
                        pauseList = PauseDataLogic.Query("saveType = " + 4 + " or saveType = " + 6 + " order by saveTime desc");
                        break;
                    default:
                        pauseList = PauseDataLogic.Query("saveType = " + saveType + " order by saveTime desc");
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // A failed or null query falls back to an empty list, so setData and the size check
            // below still work.
            if (pauseList == null)
                pauseList = new ArrayList<PauseDataBean>();
            mAdapter.setData(pauseList);

            if (pauseList.size() > 0)
            {
                // Writes a trace line with the newest row's piece count and task number through
                // FileHandle.exportTxt.
                FileHandle.exportTxt("暂存数据" + pauseList.get(0).getTotalPiece() + "  taskNo " + pauseList.get(0).getTaskNo());
            }
        }

    }

    /**
     * Reopens the unload screen for types 4 and 6 and the loading screen for types 3 and 5.
     * Because saveType holds a group code of 7 to 9 until submitData runs, these branches match
     * only after a row's type has replaced it, or when the screen was opened directly with 3 to 6.
     */
    @Override
    public void back(View view)
    {
        super.back(view);
        if (saveType == 4
                || saveType == 6)
        {
            startActivity(new Intent(this, UnloadActivity.class));
        }
        else if (saveType == 3
                || saveType == 5)
        {
            startActivity(new Intent(this, LoadingActivity.class));
        }
    }


    private void initListener()
    {
        submit_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // An index of -1 means no row is selected, and the click does nothing. The size
                // check below guards only the trace line.
                int index = mAdapter.getSelectIndex();
                if (index != -1)
                {

                    if (pauseList.size() > 0)
                    {
                        FileHandle.exportTxt("执行" + pauseList.get(index).getTotalPiece() + "  taskNo " + pauseList.get(index).getTaskNo());
                    }

                    submitData(pauseList.get(index));
                }

            }
        });

    }

    /**
     * Resumes one paused task according to its own saveType. Types 1 to 4 do their work on the
     * shared cache pool, while types 5 and 6 run inline.
     */
    protected void submitData(PauseDataBean bean)
    {

        // Types 1 to 6 dismiss this dialog on success, on an empty save text and in their catch
        // blocks.
        Progress.showProgress(this, "正在查询数据...");
        // The runnables below read the field at run time rather than a captured copy, so this
        // assignment decides which label or screen they choose.
        saveType = bean.getSaveType();
        final String taskNo = bean.getTaskNo();
        try
        {
            // The pause row is deleted only when its scan screen is opened. If a step before that
            // throws or finds no save text, the progress is closed and the row stays.
            List<OffJsonDB> ojdbList;
            OffTaskData list;
            switch (saveType)
            {

                case 1://清仓
                case 2:
                    // File reading and JSON parsing happen on a pool thread. startActivity and
                    // finishActivity are then called from that thread as well.
                    AppData.getCachePool().execute(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            try
                            {
                                String cleanData = FileHandle.importSaveTxt(taskNo);
                                if (StringUtils.isEmpty(cleanData))
                                {
                                    Progress.dismissProgress();
                                    return;
                                }
                                else
                                {
                                    // The save text holds two JSON parts joined by a "℉"
                                    // character: a list of CleanTaskEntity, then a list of site
                                    // names. If the second part is missing, datas[1] throws and
                                    // the catch below closes the progress.
                                    String[] datas = cleanData.split("℉");
                                    Type type = new TypeToken<List<CleanTaskEntity>>()
                                    {
                                    }.getType();
                                    Gson gson = new Gson();
                                    List<CleanTaskEntity> list5 = gson.fromJson(datas[0], type);

                                    type = new TypeToken<List<String>>()
                                    {
                                    }.getType();
                                    ArrayList<String> siteNameList = gson.fromJson(datas[1], type);

                                    Intent intent = new Intent(PauseSaveActivity.this, StockScaningActivity.class);
                                    intent.putExtra("cleanList", (Serializable) list5);


                                    intent.putExtra("taskNo", taskNo);
                                    // Type 1 and type 2 differ only in the activity type label
                                    // passed to the stock scanning screen.
                                    intent.putExtra("activityTpye", saveType == 1 ? "逐件清仓" : "逐票清仓");
                                    intent.putExtra("siteNameList", siteNameList);
                                    intent.putExtra("bSave", true);
                                    // Only the pause row is deleted in this branch. The save text
                                    // file is left in place, unlike in types 3 and 4.
                                    PauseDataLogic.Delete("taskNo='" + taskNo + "'");
                                    startActivity(intent);
                                    Progress.dismissProgress();
                                    AppManagerTools.getAppManager().finishActivity(PauseSaveActivity.this);
                                }
                            }
                            catch (Exception e)
                            {
                                Progress.dismissProgress();
                                e.printStackTrace();
                            }

                        }
                    });


                    break;

                case 3:
                case 4:
                    AppData.getCachePool().execute(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            try
                            {
                                String cleanData = FileHandle.importSaveTxt(taskNo);
                                if (StringUtils.isEmpty(cleanData))
                                {
                                    Progress.dismissProgress();
                                    return;
                                }
                                else
                                {
                                    List<PdaEwbInfoEntity> offInfo = new ArrayList<PdaEwbInfoEntity>();
                                    String[] datas = cleanData.split("℉");
                                    Gson gson = new Gson();
                                    // Loads the task's saved pictures into attachList before the
                                    // waybill part is parsed, so they are ready for AppData below.
                                    getImageData(taskNo, gson);
                                    PdaEwbListEntity listEntity = gson.fromJson(datas[0], PdaEwbListEntity.class);

                                    // The second part is optional here. With only one part,
                                    // offInfo stays an empty list rather than null.
                                    if (datas.length > 1)
                                    {
                                        Type type = new TypeToken<List<PdaEwbInfoEntity>>()
                                        {
                                        }.getType();
                                        offInfo = gson.fromJson(datas[1], type);
                                    }

                                    Intent intent;
                                    // Type 3 resumes the loading scan screen and type 4 the
                                    // unloading scan screen.
                                    if (saveType == 3)
                                        intent = new Intent(PauseSaveActivity.this, LoadinghastaskscanActivity.class);
                                    else
                                        intent = new Intent(PauseSaveActivity.this, UnLoadinghastaskscanActivity.class);
                                    // Restores the per-task revoke map and the scan and revoke
                                    // upload counts kept by RevokeMapUtil, so the scan screen can
                                    // continue from them.
                                    HashMap<String, Integer> revokeMap = RevokeMapUtil.recoveryRevokeMap(new HashMap<String, Integer>(), taskNo);

                                    int scanUploadCount = RevokeMapUtil.getScanUploadCount(taskNo);

                                    int revokeUploadCount = RevokeMapUtil.getRevokeUploadCount(taskNo);//获取撤销

                                    intent.putExtra("revokeMap", revokeMap);
                                    intent.putExtra("scanUploadCount", scanUploadCount);
                                    intent.putExtra("revokeUploadCount", revokeUploadCount);

                                    // The waybill list and pictures travel through the AppData
                                    // singleton instead of intent extras.
                                    AppData.getInstance().setPdaEwbListEntity(listEntity);
                                    AppData.getInstance().setUpPictureEntity(attachList);

                                    intent.putExtra("offInfo", (Serializable) offInfo);
                                    intent.putExtra("taskid", taskNo);
                                    intent.putExtra("bSave", true);

                                    // Tray information is attached only when TaryBeanDataLogic has
                                    // a stored record for this task.
                                    TaryBean taryBean = TaryBeanDataLogic.Query(taskNo);
                                    if (taryBean != null)
                                        intent.putExtra("taryInfo", taryBean);
                                    // The row is deleted just before the launch. If this throws,
                                    // the catch keeps the screen open, and the deletion may or may
                                    // not have happened.
                                    PauseDataLogic.Delete("taskNo='" + taskNo + "'");
                                    startActivity(intent);
                                    Progress.dismissProgress();
                                    AppManagerTools.getAppManager().finishActivity(PauseSaveActivity.this);


                                    //删除暂存
                                    FileHandle.deleteSaveTxt(taskNo);
                                    //删除图片
                                    FileHandle.deleteSaveTxt("ZXPZ_P_" + taskNo);
                                    FileHandle.deleteSaveTxt("ZXPZ_" + taskNo);


                                }
                            }
                            catch (Exception e)
                            {
                                Progress.dismissProgress();
                                e.printStackTrace();
                                // Also writes the exception message to the trace file, in addition
                                // to the stack trace.
                                FileHandle.exportTxt("PauseSaveActivity" + e.getMessage());
                            }

                        }
                    });


                    break;
                // Types 5 and 6 run on the calling thread and read the offline JSON table instead
                // of a save file. The first row for the task with statu 0 must exist, or get(0)
                // throws and the outer catch closes the progress.
                case 5://线下装车
                    //拿到任务并删除数据
                    ojdbList = OffJsonDBLogic.Query("taskNo='" + taskNo + "' and statu=0");
                    // Parses the first matching row with fastjson, then deletes that row by its
                    // own task number and status. The offline record is consumed before the screen
                    // opens.
                    list = JSON.parseObject(ojdbList.get(0).getJson(), OffTaskData.class);
                    OffJsonDBLogic.Delete("taskNo='" + ojdbList.get(0).getTaskNo() + "' and statu='" + ojdbList.get(0).getStatu() + "'");
                    //数量补齐
                    if (AppData.unLoadCount < list.getHewbList().size())
                    {
                        AppData.unLoadCount += list.getHewbList().size();
                    }
                    //拿到图片
                    Gson gson = new Gson();
                    // Pictures are read on the calling thread here, then published through AppData
                    // for the offline loading screen.
                    getImageData(taskNo, gson);
                    AppData.getInstance().setUpPictureEntity(attachList);

                    Intent intent = new Intent(this, OfflineloadingActivity.class);
                    intent.putExtra("OffTaskData", list);
                    // The pause row is deleted before the launch, and the picture files are
                    // deleted after it.
                    PauseDataLogic.Delete("taskNo='" + taskNo + "'");
                    startActivity(intent);

                    //删除图片暂存
                    Progress.dismissProgress();
                    FileHandle.deleteSaveTxt("ZXPZ_P_" + taskNo);
                    FileHandle.deleteSaveTxt("ZXPZ_" + taskNo);
                    AppManagerTools.getAppManager().finishActivity(this);
                    break;
                case 6://线下卸车
                    //拿到任务并删除数据
                    ojdbList = OffJsonDBLogic.Query("taskNo='" + taskNo + "' and statu=0");
                    list = JSON.parseObject(ojdbList.get(0).getJson(), OffTaskData.class);
                    OffJsonDBLogic.Delete("taskNo='" + ojdbList.get(0).getTaskNo() + "' and statu='" + ojdbList.get(0).getStatu() + "'");
                    //拿到图片
                    Gson gson2 = new Gson();
                    // Same sequence as type 5, except that the pictures are read before the count
                    // is adjusted and the offline unloading screen is opened.
                    getImageData(taskNo, gson2);
                    AppData.getInstance().setUpPictureEntity(attachList);
                    //数量补齐
                    if (AppData.unLoadCount < list.getHewbList().size())
                    {
                        AppData.unLoadCount += list.getHewbList().size();
                    }
                    intent = new Intent(this, UnOfflinetruckActivity.class);
                    intent.putExtra("OffTaskData", list);

                    PauseDataLogic.Delete("taskNo='" + taskNo + "'");
                    startActivity(intent);

                    //删除图片暂存
                    Progress.dismissProgress();
                    FileHandle.deleteSaveTxt("ZXPZ_P_" + taskNo);
                    FileHandle.deleteSaveTxt("ZXPZ_" + taskNo);
                    AppManagerTools.getAppManager().finishActivity(this);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // Catches failures from types 5 and 6, such as an empty offline query making get(0)
            // throw, and from handing the runnables to the pool.
            Progress.dismissProgress();
            e.printStackTrace();
        }

    }

    /**
     * Reads the picture save text stored under the "ZXPZ_P_" prefix and parses it into
     * UpPictureEntity. The result is stored in attachList instead of being returned, so callers
     * read the field afterwards. The "ZXPZ_" file is deleted by callers but never read here.
     */
    private void getImageData(String taskNo, Gson gson) throws Exception
    {
        String imgData = FileHandle.importSaveTxt("ZXPZ_P_" + taskNo);
        attachList = gson.fromJson(imgData, UpPictureEntity.class);
    }

}
