/*
 * Reports an internal exception: the user picks a category and a type from local tables, may type
 * or scan a waybill number and name a responsible employee, attaches photos, and sends everything
 * through Api. onCreate binds the views, then wires the listeners, grid and photo popup, then
 * loads the categories. Text watchers and dropdown clicks re-query the local tables and keep
 * errorKindId, errorTypeId, isRequired and responseCode in step with the fields. Photos returned
 * by GalleryFinal go into mPhotoList and are rebuilt into attachList, which is sent with the
 * report. The report button runs the waybill rule check, the network check, isUpload's field
 * checks and then uploadSlip, and results are shown through handler messages.
 */
package com.pelvaro.pda.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.AddressApadter;
import com.pelvaro.pda.adapter.GridAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.AddressEntity;
import com.pelvaro.pda.entiy.ErrorCategory;
import com.pelvaro.pda.entiy.ErrorTypeInner;
import com.pelvaro.pda.entiy.InnerExceptionAttachEntity;
import com.pelvaro.pda.entiy.InnerExceptionReportEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.ErrorCategoryLogic;
import com.pelvaro.pda.logic.ErrorTypeInnerLogic;
import com.pelvaro.pda.logic.LocalImgLogic;
import com.pelvaro.pda.logic.SiteLogic;
import com.pelvaro.pda.logic.UserLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.Base64;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.NetWorkTools;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.RegularUtil;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.img.Bimp;
import com.pelvaro.pda.utils.img.FileUtil;
import com.pelvaro.pda.utils.img.ImageUtils;
import com.pelvaro.pda.view.DropEditText;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * ScanActivity's scanData callback feeds scanned codes into the waybill field; this class also
 * handles clicks for the title, the help link, the report button and the confirm dialog's buttons.
 */
public class InnerErrorReportActivity extends ScanActivity implements View.OnClickListener {

    /**
     * initView binds both fields to the same view, R.id.inner_odd_numbers, so they read and write
     * the same waybill text.
     */
    private EditText odd_numbers, inner_odd_numbers;
    private EditText people_master;
    private GridView gridView;
    private TextView newspapers, tv_ask, title, tv_askdetail;
    private GridAdapter adapter;
    /**
     * Dialog1 shows a type's description and okDialog asks whether to leave with unsaved input;
     * each getter builds its dialog on first use and reuses it after that.
     */
    private AlertDialog Dialog1, okDialog;
    private TextView message_tv;

    private DropEditText error_kind, error_type;
    /**
     * Codes posted to handler, which matches them by value, so code 0 opens the leave-confirmation
     * dialog whichever constant or caller posts it.
     */
    private final static int EMPTY_CAR_NO = 0;//车牌不允许为空
    private final static int EMPTY_BILL_CODE = 1;//运单号不允许为空
    private final static int ILLEGAL_CAR_NO = 2;//车牌与系统的登陆用户上报的车牌是否一致
    private final static int FTP_CONNECT_FAILED = 3;//ftp服务器连接失败
    private final static int FTP_UPLOAD_FAILED = 4;//ftp图片上传失败
    private final static int NO_PICTURE = 5;//图片为空
    private final static int EMPTY_SLIP_TYPE_ID_LB = 6;// 异常类别为空
    private final static int SLIP_UPLOAD_SUCCESS = 7;
    private final static int SLIP_UPLOAD_FAILED = 8;
    private final static int EMPTY_SITE_CODE = 9;

    /**
     * Posted from initData when no active category exists locally; the toast tells the user to
     * download the base data again.
     */
    private final static int EMPTY_ERROR_DATA = 16;
    /**
     * Grid position of the last tapped cell, where 0 is the add cell.
     */
    private int addImg;

    /**
     * 获取图片用
     */
    private List<PhotoInfo> mPhotoList;
    /**
     * Photo-source popup built in InitListener; ll_popup is its content layout, whose animation is
     * cleared on each dismiss.
     */
    private LinearLayout ll_popup;
    /**
     * Path of the latest compressed copy written by saveImgInfo.
     */
    private String localImgPath;
    private PopupWindow pop = null;
    /**
     * Source path of the photo saveImgInfo handles next; the gallery callback sets it before each
     * call.
     */
    private String tempName;
    private View parentView;


    /**
     * Request codes handed to GalleryFinal when opening the camera or the multi-select gallery.
     */
    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;

    /**
     * Rebuilt by initConfig just before each camera or gallery open, so the selection cap follows
     * the current photo count.
     */
    private FunctionConfig config;

    /**
     * Logged-in user taken in initData; uploadSlip does nothing while it is null.
     */
    private User user;

    private InnerExceptionReportEntity innerExceptionReportEntity;
    /**
     * Last attachment built by saveImgInfo; attachList holds one attachment per photo read without
     * error and is sent with the report.
     */
    private InnerExceptionAttachEntity innerUploadPhontoEntity;
    private List<InnerExceptionAttachEntity> attachList;

    /**
     * 异常类型的参数，上传用
     */
    private String errorTypeId;//异常类型ID

    /**
     * 存放错误的类型和错误代码的list
     */
    private List<ErrorTypeInner> errorTypeInners;
    /**
     * Current category matches; setData turns them into the category dropdown, and the watchers
     * and item clicks replace them with narrower queries.
     */
    private List<ErrorCategory> errorCategories;
    /**
     * Code of the first category matching the picked name, sent as the category id; it keeps its
     * old value when a pick matches nothing.
     */
    private String errorKindId;
    /**
     * Dropdown rows for categories and types, each carrying only a name and the id 0.
     */
    private List<AddressEntity> kindData, kindDatatype;
    /**
     * Read from the picked type: "1" makes the waybill number mandatory in isUpload, and clearing
     * the category field sets it to "0".
     */
    public String isRequired;
    /**
     * Employee number of the responsible person, cleared on every edit of that field and set only
     * when the entry matches an active user.
     */
    private String responseCode;
    /**
     * Report number built in uploadSlip; it also names the text file that saveToFile writes and
     * deleteFile removes.
     */
    private String errorCode;
    /**
     * Last scan that passed the waybill rule check.
     */
    private String scanData;
    private AddressEntity selectProvince;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_error_report);
        title("返回");
        initView();
        InitListener();
        // initView must run first because InitListener and initData use the bound views;
        // InitListener also creates mPhotoList and the grid adapter that later steps rely on.
        initData();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Publishes a message through AneMqFactory with the two given labels each time the screen
        // comes to the front.
        AneMqFactory.getInstance().publishMessage(this, "信息查询", "内部上报");
    }

    // 转义 SQL 字符串中的单引号
    private static String escapeSql(Object value) {
        // Doubling each single quote keeps a value containing an apostrophe inside the SQL string
        // literal, e.g. a'b becomes a''b; String.valueOf lets Editable and CharSequence values be
        // passed straight in.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * The type named exactly as the type field, the one in the chosen category first; null if none.
     */
    private ErrorTypeInner exactType(List<ErrorTypeInner> types) {
        // Example: with category field A and name matches in categories B, A and C in that order,
        // the B match is taken first, the A match replaces it, and the C match is skipped, so the
        // A match is returned; with no match in A the first name match stays.
        ErrorTypeInner picked = null;
        for (ErrorTypeInner t : types) {
            if (error_type.getText().toString().equals(t.getTypeName())
                    && (picked == null || error_kind.getText().toString().equals(t.getCategoryName()))) {
                picked = t;
            }
        }
        return picked;
    }

    private void initData() {

        // Fresh lists for attachments and dropdowns; the category list is then replaced by the
        // query result.
        attachList = new ArrayList<>();
        user = AppData.getInstance().getUser_2();
        errorCategories = new ArrayList<>();
        errorTypeInners = new ArrayList<>();
        kindData = new ArrayList<>();
        kindDatatype = new ArrayList<>();
        // Loads every category with isused = 1; when there are none, the two item listeners are
        // never attached and only the base-data toast appears.
        errorCategories = ErrorCategoryLogic.Query("isused = 1");
        if (errorCategories.size() <= 0) {
            handler.sendEmptyMessage(EMPTY_ERROR_DATA);
        } else {
            setData();
            // Picking a category re-queries it by code or name, takes the first match's code as
            // errorKindId, and reloads the type dropdown with types whose category name contains
            // the picked text.
            error_kind.setOnItemOnclick(new DropEditText.OnItemOnclick() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String name = escapeSql(error_kind.getText().toString());
                    // A type chosen under the previous category is cleared and the waybill hint
                    // returns to optional before the new lists load.
                    error_type.setText("");
                    inner_odd_numbers.setHint("非必填,请手输或扫描");
                    errorCategories = ErrorCategoryLogic.Query("isused = 1 and (" +
                            " numberCode LIKE '%" + name + "%'" +
                            " or categoryName like '%" + name + "%')");
                    if (errorCategories.size() > 0) {
                        ErrorCategory errorCategory = errorCategories.get(0);
                        errorKindId = errorCategory.getCategoryCode();
                    } else {
                        ToastTools.show(InnerErrorReportActivity.this, "没有查询到相关数据");
                    }
                    // changeType runs even with no results, so the type dropdown is emptied
                    // instead of keeping the previous category's types.
                    errorTypeInners = ErrorTypeInnerLogic.Query("isused = 1 and categoryName like '%" + name + "%'");
                    if (errorTypeInners.size() > 0) {
                        changeType(errorTypeInners);
                    } else {
                        ToastTools.show(InnerErrorReportActivity.this, "没有查询到该类别下的类型数据");
                        changeType(errorTypeInners);
                    }
                }
            });
            // Picking a type fetches types whose name contains it and lets exactType choose the
            // one record that sets isRequired and errorTypeId; with no exact name match both keep
            // their previous values.
            error_type.setOnItemOnclick(new DropEditText.OnItemOnclick() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String sub_name = escapeSql(error_type.getText().toString());//子类名称
                    errorTypeInners = ErrorTypeInnerLogic.Query("isused = 1 and typeName like '%" + sub_name + "%'");
                    ErrorTypeInner picked = exactType(errorTypeInners);
                    if (picked != null) {
                        // The type with this exact name, in the chosen category first, decides
                        // whether a waybill number is required ("1") and gives the uploaded type id.
                        isRequired = picked.getIsRequired();
                        if (isRequired != null && isRequired.equals("1")) {
                            inner_odd_numbers.setHint("必填,请手输或扫描");
                        } else {
                            inner_odd_numbers.setHint("非必填,请手输或扫描");
                        }
                        errorTypeId = picked.getTypeCode();
                    } else {
                        ToastTools.show(InnerErrorReportActivity.this, "没有查询到相关数据");
                    }
                }
            });
        }
    }

    private void setData() {

        // The list is emptied before refilling so the dropdown holds only the current categories.
        if (null != kindData || kindData.size() > 0) {
            kindData.clear();
        }
        for (ErrorCategory errorCategory : errorCategories) {
            AddressEntity addressEntity = new AddressEntity();
            addressEntity.setAddressId(0);
            String name = errorCategory.getCategoryName();
            addressEntity.setAddressName(name);
            kindData.add(addressEntity);
        }
        // A new adapter and the matching name list are set together, so the drop list and the
        // autocomplete offer the same names in the same order.
        error_kind.setAdapter(new AddressApadter(this, kindData));
        error_kind.setAutoList(getAutoList(kindData));
    }

    @Override
    public void scanData(String scanData) {

        super.scanData(scanData);
        // checkRules returning 0 rejects the scan; an accepted scan is remembered and copied into
        // the waybill field, where uploadSlip later compares it with the field text.
        if (EwbRuleUtil.checkRules(scanData, "3") == 0) {
            ToastTools.show(this, "不符合运单规则");
        } else {
            this.scanData = scanData;
            SoundAndVibratorUtil.playScanAbnormal();
            if (!StringUtils.isEmpty(scanData)) {
                inner_odd_numbers.setText(scanData);
            }
        }
    }

    /**
     * Type counterpart of setData: rebuilds kindDatatype from the given list, so an empty list
     * leaves the type dropdown empty.
     */
    private void changeType(List<ErrorTypeInner> errorTypeInners) {

        if (null != kindDatatype || kindData.size() > 0) {
            kindDatatype.clear();
        }
        for (ErrorTypeInner errorCategory : errorTypeInners) {
            AddressEntity addressEntity = new AddressEntity();
            addressEntity.setAddressId(0);
            String name = errorCategory.getTypeName();
            addressEntity.setAddressName(name);
            kindDatatype.add(addressEntity);
        }
        error_type.setAdapter(new AddressApadter(this, kindDatatype));
        error_type.setAutoList(getAutoList(kindDatatype));
    }

    /**
     * Returns the row names in list order, matching the adapter rows.
     */
    private List getAutoList(List<AddressEntity> addressList) {

        List<String> list = new ArrayList<String>();
        for (AddressEntity areaBean : addressList) {
            list.add(areaBean.getAddressName());
        }
        return list;
    }

    private void initView() {

        // parentView anchors the photo popup at the bottom of the screen.
        parentView = findViewById(R.id.root);
        tv_ask = (TextView) findViewById(R.id.tv_ask);
        people_master = (EditText) findViewById(R.id.inner_people_master);
        error_kind = (DropEditText) findViewById(R.id.inner_et_error_kind);
        error_type = (DropEditText) findViewById(R.id.inner_et_error_type);
        odd_numbers = (EditText) findViewById(R.id.inner_odd_numbers);
        gridView = (GridView) findViewById(R.id.inner_gridView1);
        newspapers = (TextView) findViewById(R.id.newspapers);
        inner_odd_numbers = (EditText) findViewById(R.id.inner_odd_numbers);
        // newspapers is the report button; its label is set here.
        newspapers.setText("上报");
        title = (TextView) findViewById(R.id.title);
    }

    @Override
    protected void onDest() {

        // Deletes GalleryFinal's cached files, releases the views, the confirm dialog and the
        // handler, and resets the shared static Bimp.max to 0 before dropping the popup reference.
        GalleryFinal.cleanCacheFile();
        ReleaseResUtil.releaseView(tv_ask,
                people_master,
                people_master,
                error_kind,
                error_type,
                odd_numbers,
                gridView,
                newspapers,
                inner_odd_numbers,
                title);
        ReleaseResUtil.releaseDialog(okDialog);
        ReleaseResUtil.releaseHandler(handler);
        Bimp.max = 0;
        pop = null;
    }

    public void InitListener() {

        // These three views route to onClick; the confirm dialog's buttons are hooked up later in
        // getOkDialog.
        tv_ask.setOnClickListener(this);
        newspapers.setOnClickListener(this);
        title.setOnClickListener(this);

        // Typing in the category field filters categories: empty text resets the type side, all
        // digits match numberCode, and other text matches categoryName.
        error_kind.mAutoText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() == 0) {
                    // Clearing the category empties the type field and type dropdown, sets
                    // isRequired to "0" and reloads every active category.
                    if (errorTypeInners != null || errorTypeInners.size() > 0) {
                        error_type.setText("");
                        isRequired = "0";
                        errorTypeInners.clear();
                        changeType(errorTypeInners);
                        errorCategories = ErrorCategoryLogic.Query("isused = 1");
                        setData();
                    }
                } else {
                    boolean isNumber = RegularUtil.isNumber(editable.toString());
                    if (isNumber) {
                        // All-digit text is treated as a code and refreshes the dropdown with
                        // categories whose numberCode contains it, e.g. typing 12 matches codes 12
                        // and 312.
                        errorCategories = ErrorCategoryLogic.Query("isused = 1 and " +
                                "numberCode LIKE '%" + escapeSql(editable) + "%'");
                        setData();
                    } else {
                        // Other text filters by name; when nothing matches, the field is cleared,
                        // which re-enters this watcher with empty text and runs the reset branch
                        // above.
                        errorCategories = ErrorCategoryLogic.Query("isused = 1 and " +
                                "categoryName LIKE '%" + escapeSql(editable) + "%'");
                        if (errorCategories == null || errorCategories.size() == 0) {
                            ToastTools.show(InnerErrorReportActivity.this, "没有查询到该类别的数据");
                            if (!StringUtils.isEmpty(error_kind.mAutoText.getText().toString())) {
                                error_kind.setText(null);
                            }
                        }
                    }
                }
            }
        });

        error_type.mAutoText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Type filtering needs a category: queries only cover types whose categoryName
                // equals the category field exactly, by numberCode for digits and by typeName
                // otherwise; with an empty category field nothing happens.
                if (!StringUtils.isEmpty(error_kind.getText())) {
                    boolean isNumber = RegularUtil.isNumber(editable.toString());
                    if (isNumber) {
                        errorTypeInners = ErrorTypeInnerLogic.Query("isused = 1 and categoryName = '"
                                + escapeSql(error_kind.getText()) + "' and numberCode like '%" + escapeSql(editable) + "%'");
                        if (errorTypeInners.size() > 0) {
                            changeType(errorTypeInners);
                        } else {
                            ToastTools.show(InnerErrorReportActivity.this, "没有查询到该类别下的类型数据");
                            changeType(errorTypeInners);
                        }
                    } else {
                        errorTypeInners = ErrorTypeInnerLogic.Query("isused = 1 and categoryName = '"
                                + escapeSql(error_kind.getText()) + "' and typeName like '%" + escapeSql(editable) + "%'");
                        // An unmatched name is cleared from the type field after the toast.
                        if (errorTypeInners == null || errorTypeInners.size() == 0) {
                            ToastTools.show(InnerErrorReportActivity.this, "没有查询到该类别的数据");
                            if (!StringUtils.isEmpty(error_type.mAutoText.getText().toString())) {
                                error_type.setText(null);
                            }
                        }
                    }
                }
            }
        });

        people_master.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Every edit drops the resolved code first, so text that no longer matches leaves
                // responseCode null and uploadSlip rejects the report.
                responseCode = null;
                // Lookups start at two characters; a single character never resolves a person.
                if (editable.length() >= 2) {
                    String input = escapeSql(editable);
                    // Matches an active user by exact employee number or pinyin and replaces the
                    // entry with the employee's name; that setText re-enters this watcher and
                    // clears responseCode, so the next line, which runs afterwards, restores the
                    // matched number.
                    List<User> userList = UserLogic.Query("(employeeNo ='" + input + "'"
                            + " or employeePinyin='" + input + "') and rdStatus = 1 and blUse = 1");
                    if (userList != null && userList.size() > 0) {
                        people_master.setText(userList.get(0).getEmployeeName());
                        responseCode = userList.get(0).getEmployeeNo();
                    }
                    // Also runs after the first lookup; a full employee name typed directly
                    // resolves here, and a match replaces any number set above.
                    List<User> list = UserLogic.Query("employeeName='" +
                            input + "' and rdStatus = 1 and blUse = 1");
                    if (null != list && list.size() > 0) {
                        responseCode = list.get(0).getEmployeeNo();
                    }
                }
            }
        });

        // mPhotoList and the grid adapter are created here, so initConfig, isUpload and the
        // gallery callback depend on InitListener having run.
        mPhotoList = new ArrayList<>();
        adapter = new GridAdapter(this, mPhotoList);

        // Focusable and outside-touchable with a background drawable set, so a touch outside the
        // popup closes it.
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Camera and gallery rebuild config right before opening so the selection cap counts
        // photos already attached; every button then dismisses the popup.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initConfig();
                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, config, galleryBack);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initConfig();
                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, config, galleryBack);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        // adapter.update runs before the adapter is attached; onRestart calls it again when the
        // screen comes back.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter.update();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // Cell 0 is the add cell and opens the photo-source popup; photo cells only log.
                addImg = arg2;
                if (arg2 == 0) {
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                } else {
                    Log.i("CCCCCCC", "----------");
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The delete dialog is offered only when the pressed cell is not the add cell.
                if (position != 0) {
                    dialog(position);
                }
                return false;
            }
        });
    }

    public void initConfig() {

        // Caps the total at 20 photos: with 5 already chosen, up to 15 more can be picked in one
        // gallery session.
        int maxNum = 20 - mPhotoList.size();
        config = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(maxNum)
                .setEnablePreview(true)
                .build();
    }

    private void saveImgInfo(int i) {

        try {
            // Reads tempName, which the caller must set to photo i's path first; the resized
            // bitmap is compressed into INNER_PHOTO_PATH and described by a new attachment.
            Bitmap bmp = ImageUtils.ChangeBitmapSize(tempName);
            final String time = TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
            // The attachment name comes from the current time; the remote path is a date folder
            // plus a random UUID file name, with every hyphen removed from the whole path, the
            // date part included.
            final String realName = "img_" + time;
            String ftpPath = TimeUtils.DATE_FORMAT_NORMAL_YMD.format(new Date());
            ftpPath += "/";
            ftpPath += UUID.randomUUID().toString() + ".jpg";
            ftpPath = ftpPath.replaceAll("-", "");
            localImgPath = FileHandle.INNER_PHOTO_PATH + realName + ".jpg";
            long imgSize = ImageUtils.saveCompressBitmap(bmp, localImgPath);
            innerUploadPhontoEntity = new InnerExceptionAttachEntity();
            innerUploadPhontoEntity.setAttachName(realName);
            innerUploadPhontoEntity.setAttachUrl(ftpPath);
            innerUploadPhontoEntity.setAttachSuffix("jpg");
            // photoId and realName, the source path, tie the attachment to its photo; the delete
            // dialog finds it again by realName.
            innerUploadPhontoEntity.setPhotoId(mPhotoList.get(i).getPhotoId());
            innerUploadPhontoEntity.setRealName(tempName);
            // Only a non-empty saved image has its bytes Base64-encoded into attachFileStr and
            // stored through LocalImgLogic, but the attachment is added to attachList either way.
            if (imgSize != 0) {
                byte[] bytes = FileUtil.getBytes(localImgPath);
                String encode = Base64.encode(bytes);
                innerUploadPhontoEntity.setAttachFileStr(encode);
                LocalImgLogic.insertOrUpdateImg(innerUploadPhontoEntity);
            }
            attachList.add(innerUploadPhontoEntity);
        } catch (Exception e) {
            // Any failure skips this photo's attachment, and the toast asks the user to delete the
            // photo and pick it again.
            e.printStackTrace();
            ToastTools.show(this, "图片读取失败，请删除后重新选择");
        }
    }

    @Override
    protected void onRestart() {

        // Refreshes the grid and clears GalleryFinal's cache before the base class handles the
        // restart.
        adapter.update();
        GalleryFinal.cleanCacheFile();
        super.onRestart();
    }

    /**
     * Grid position i maps to photo i - 1 because cell 0 is the add cell, e.g. a long press on
     * cell 3 deletes the third photo.
     */
    public void dialog(int i) {

        new AlertDialog.Builder(this)
                .setTitle("系统提示")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("是否删除选择图片！！！")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // mPhotoList is pointed at the adapter's list so that later size
                                // checks and initConfig see the deletion.
                                mPhotoList = adapter.mList;
                                mPhotoList.get(i - 1).getPhotoId();
                                String realName = mPhotoList.get(i - 1).getPhotoPath();
                                adapter.deletInfo(i - 1);
                                // Removes only the first attachment whose realName equals the
                                // deleted photo's path, which saveImgInfo copied from tempName.
                                Iterator<InnerExceptionAttachEntity> iterator = attachList.iterator();
                                InnerExceptionAttachEntity after = null;
                                while (iterator.hasNext()) {
                                    InnerExceptionAttachEntity next = iterator.next();
                                    String realName1 = next.getRealName();
                                    if (realName.equals(realName1)) {
                                        after = next;
                                        break;
                                    }
                                }
                                if (null != after) {
                                    attachList.remove(after);
                                }
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).show();
    }

    private AlertDialog getOkDialog() {

        if (okDialog == null) {
            // show() runs before the custom view is set so that the dialog window exists; the
            // window is then sized to three quarters of the screen width, e.g. 540 px on a 720 px
            // display, with the dialog_width dimension as its height.
            okDialog = new AlertDialog.Builder(this).show();
            okDialog.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.ok_dialog, null);
            int width = this.getWindowManager().getDefaultDisplay().getWidth();
            okDialog.getWindow().setContentView(view);
            okDialog.getWindow().setLayout(width * 3 / 4, (int) getResources().getDimension(R.dimen.dialog_width));
            // message_tv is bound only here, on first creation.
            message_tv = (TextView) view.findViewById(R.id.message_tv);
            Button btn_ok = (Button) view.findViewById(R.id.ok_btn);
            Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);
            message_tv.setTextColor(Color.BLACK);
            // Both buttons go to this activity's onClick: ok_btn closes the screen, cancel_btn
            // only the dialog.
            btn_ok.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
        }
        return okDialog;
    }

    private AlertDialog getDetailDialog() {

        if (Dialog1 == null) {
            // Built like okDialog; tv_askdetail exists only after the first call, so onClick calls
            // getDetailDialog before writing the description.
            Dialog1 = new AlertDialog.Builder(this).show();
            Dialog1.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.detail_error, null);
            int width = this.getWindowManager().getDefaultDisplay().getWidth();
            Dialog1.getWindow().setContentView(view);
            Dialog1.getWindow().setLayout(width * 3 / 4, (int) getResources().getDimension(R.dimen.dialog_width));
            tv_askdetail = (TextView) view.findViewById(R.id.tv_content);
        }
        return Dialog1;
    }

    private void uploadSlip() {

        // isUpload has already checked the waybill, photos, category and type; a null user ends
        // the upload here without any message.
        if (user != null) {

            innerExceptionReportEntity = new InnerExceptionReportEntity();
            innerExceptionReportEntity.setCreateTime(new Date());
            innerExceptionReportEntity.setDiscrepancyCategoryId(errorKindId);//异常类别 id
            innerExceptionReportEntity.setDiscrepancyTypeId(errorTypeId);
            // The parent site's pinyin goes into the report number; when that site is not found
            // locally, errorCode keeps its previous value, which is null on first use.
            List<Site> siteList = SiteLogic.Query("siteCode='" + user.getParentSiteCode() + "'");
            if (null != siteList && siteList.size() > 0) {
                //生成异常编号
                String siteCode_user = TimeUtils.DATE_FORMAT_NORMAL_YMDHMS.format(new Date());
                String siteName = siteList.get(0).getSitePinyin();
                // Pinyin containing FBZX loses its last four characters, e.g. ABCFBZX gives ABC;
                // other pinyin is cut to its first four, e.g. ABCDEFG gives ABCD.
                if (siteName.contains("FBZX")) {
                    siteName = siteName.substring(0, siteName.length() - 4);
                } else {
                    if (siteName.length() > 4) {
                        siteName = siteName.substring(0, 4);
                    }
                }
                // For example YC, then ABCD, then the formatted current time, then the reporter's
                // employee number.
                errorCode = "YC" + siteName + siteCode_user + user.getEmployeeNo();
            }
            innerExceptionReportEntity.setDiscrepancyCode(errorCode);
            // A scanned number is used only while the field still holds it. scanData is set only
            // by an accepted scan and is never cleared here.
            if (StringUtils.isEmpty(scanData) || !scanData.equals(inner_odd_numbers.getText().toString())) {
                inner_odd_numbers.getText().toString();
                innerExceptionReportEntity.setEwbNo(inner_odd_numbers.getText().toString());
            } else {
                innerExceptionReportEntity.setEwbNo(scanData);
            }
            // A typed responsible name that did not resolve to an employee number stops the
            // upload; an empty name is allowed and sends a null code.
            if (!StringUtils.isEmpty(people_master.getText().toString().trim()) && StringUtils.isEmpty(responseCode)) {
                ToastTools.show(InnerErrorReportActivity.this, "责任人非本分拨，请正确填写");
            } else {
                innerExceptionReportEntity.setResponsibleManCode(responseCode);
                innerExceptionReportEntity.setResponsibleManName(people_master.getText().toString());
                innerExceptionReportEntity.setReportManCode(user.getEmployeeNo());
                innerExceptionReportEntity.setReportTime(new Date());
                //上报对象
                innerExceptionReportEntity.setReportManName(user.getEmployeeName());
                //上报分拨
                innerExceptionReportEntity.setReportSiteName(user.getParentSiteName());
                // isUpload only calls uploadSlip when at least one photo exists, so a call through
                // it always enters this branch.
                if (mPhotoList.size() > 0) {
                    // The report is written as JSON, named by the report number plus ErrorInner,
                    // before the attachment list is set on it; each failure path removes that file
                    // through deleteFile, while success leaves it.
                    saveToFile(innerExceptionReportEntity);
                    if (null != attachList && attachList.size() > 0) {
                        innerExceptionReportEntity.setAttachList(attachList);
                        try {
                            // GalleryFinal's DCIM folder is emptied once the attachments exist,
                            // since each attachment was built from its own compressed copy under
                            // INNER_PHOTO_PATH.
                            FileHandle.deleteAllFiles(new File(Environment.getExternalStorageDirectory() + "/DCIM/GalleryFinal/"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // The progress indicator is dismissed on every outcome: success, server
                        // rejection, transport error, or an exception thrown while sending.
                        Progress.showProgress(this, "");
                        Api.slipInnerUploadService(innerExceptionReportEntity, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                Log.e(TAG, "jsonObject:" + jsonObject.toJSONString());
                                ResultBean resultBean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                                // resultFlag 1 means success: the success message updates the
                                // local image records and the screen closes.
                                if (resultBean.getResultFlag() == 1) {
                                    Progress.dismissProgress();
                                    handler.sendEmptyMessage(SLIP_UPLOAD_SUCCESS);
                                    finish();
                                } else {
                                    Progress.dismissProgress();
                                    deleteFile();
                                    // The server's failure reason is shown when present; otherwise
                                    // the generic failure message is posted.
                                    if (null != resultBean && !StringUtils.isEmpty(resultBean.getFailureReason())) {
                                        ToastTools.show(getApplicationContext(), resultBean.getFailureReason());
                                        Log.e("KJ", "volleyError:" + resultBean.getFailureReason());
                                    } else {
                                        handler.sendEmptyMessage(SLIP_UPLOAD_FAILED);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                                Progress.dismissProgress();
                                deleteFile();
                                // Volley's error text is shown when present; otherwise the generic
                                // failure message is posted.
                                if (null != volleyError && !StringUtils.isEmpty(volleyError.getMessage())) {
                                    ToastTools.show(getApplicationContext(), volleyError.getMessage());
                                } else {
                                    handler.sendEmptyMessage(SLIP_UPLOAD_FAILED);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        deleteFile();
                        Progress.dismissProgress();
                        handler.sendEmptyMessage(SLIP_UPLOAD_FAILED);
                    }
                }
            }
        }
    }

    private void deleteFile() {
        try {
            // The name must match the one saveToFile used, so the report number must not change
            // between the two calls.
            FileHandle.deleteSaveTxt(innerExceptionReportEntity.getDiscrepancyCode() + "ErrorInner");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将内部异常实体信息保存到txt文件
     *
     * @param innerExceptionReportEntity
     */
    private void saveToFile(InnerExceptionReportEntity innerExceptionReportEntity) {
        Gson gson = new Gson();
        String reportString = gson.toJson(innerExceptionReportEntity);
        try {
            FileHandle.exportSaveTxt(innerExceptionReportEntity.getDiscrepancyCode() + "ErrorInner", reportString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 判断数据上传的条件是否满足
    private void isUpload() {
        // Checks run in this order and stop at the first failure: waybill when required, at least
        // one photo, category, then type; the responsible person is checked later in uploadSlip.
        if (isRequired != null && isRequired.equals("1") && StringUtils.isEmpty(inner_odd_numbers.getText().toString())) {
            inner_odd_numbers.setHint("必填,请手输或扫描");
            handler.sendEmptyMessage(EMPTY_BILL_CODE);
        } else if (mPhotoList.size() <= 0) {
            handler.sendEmptyMessage(NO_PICTURE);
        } else if (StringUtils.isEmpty(error_kind.getText().toString())) {
            handler.sendEmptyMessage(EMPTY_SLIP_TYPE_ID_LB);
        } else if (StringUtils.isEmpty(error_type.getText().toString())) {
            ToastTools.show(getApplicationContext(), "异常类型不允许为空");
        } else {
            uploadSlip();
        }
    }

    /**
     * 判断当前界面是否有内容为编辑
     *
     * @return 有编辑的内容返回false 否则返回true
     */
    private boolean isEmpty() {
        boolean isExit = false;
        // Photos alone do not count as unsaved input; the first filled text field posts message 0,
        // which opens the leave-confirmation dialog, and the method returns false.
        if (!StringUtils.isEmpty(inner_odd_numbers.getText().toString())) {
            handler.sendEmptyMessage(0);
        } else if (!StringUtils.isEmpty(people_master.getText().toString().trim())) {
            handler.sendEmptyMessage(0);
        } else if (!StringUtils.isEmpty(error_kind.getText().toString())) {
            handler.sendEmptyMessage(0);
        } else if (!StringUtils.isEmpty(error_type.getText().toString())) {
            handler.sendEmptyMessage(0);
        } else {
            isExit = true;
        }
        return isExit;
    }

    GalleryFinal.OnHanlderResultCallback galleryBack = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {

            // New picks are appended and attachList is rebuilt for every photo, old and new, with
            // tempName set to each photo's path right before its saveImgInfo call.
            if (resultList != null) {
                mPhotoList.addAll(resultList);
                adapter.notifyDataSetChanged();
                attachList.clear();
                for (int i = 0; i < mPhotoList.size(); i++) {
                    if (StringUtils.isEmpty(tempName)) {
                        tempName = mPhotoList.get(i).getPhotoPath();
                    } else {
                        tempName = mPhotoList.get(i).getPhotoPath();
                    }
                    saveImgInfo(i);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {

        }
    };

    /**
     * Turns each posted code into a toast, except code 0, which opens the leave-confirmation
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            super.dispatchMessage(msg);

            switch (msg.what) {
                case EMPTY_BILL_CODE:
                    ToastTools.show(getApplicationContext(), "请先填写单号");
                    break;
                case FTP_CONNECT_FAILED:
                    ToastTools.show(getApplicationContext(), "FTP服务器连接失败，图片上传失败，请重试");
                    break;
                case FTP_UPLOAD_FAILED:
                    ToastTools.show(getApplicationContext(), "图片上传失败，请重试");
                    break;
                case NO_PICTURE:
                    ToastTools.show(getApplicationContext(), "请先拍照，至少上传一张照片");
                    break;
                case EMPTY_SLIP_TYPE_ID_LB:
                    ToastTools.show(getApplicationContext(), "异常类别不允许为空");
                    break;
                case SLIP_UPLOAD_SUCCESS:
                    ToastTools.show(getApplicationContext(), "异常申报成功");
                    //标记已上传的图片并删除本地记录
                    inner_odd_numbers.setHint("非必填");
                    // Marking runs before deletion because delUploadImgs selects rows by the
                    // status 1 that insertOrUpdateInnerImgs writes.
                    LocalImgLogic.insertOrUpdateInnerImgs(attachList, 1);
                    LocalImgLogic.delUploadImgs("rdStatus = 1");
                    break;
                case SLIP_UPLOAD_FAILED:
                    ToastTools.show(getApplicationContext(), "异常申报失败");
                    break;
                case EMPTY_SITE_CODE:
                    ToastTools.show(getApplicationContext(), "责任人不允许为空");
                    break;
                case EMPTY_ERROR_DATA:
                    ToastTools.show(getApplicationContext(), "请到 系统设置 → 数据下载 更新内部差错类型基础资料");
                    break;
                case 0:
                    // getOkDialog runs first so that message_tv is bound before its text is set.
                    getOkDialog().show();
                    message_tv.setText("有记录未保存，是否返回？");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title:
                // The title closes the screen only when isEmpty finds no typed input; otherwise
                // the confirm dialog decides.
                if (isEmpty()) {
                    finish();
                }
                break;
            case R.id.tv_ask:
                if (!StringUtils.isEmpty(error_type.getText())) {
                    List<ErrorTypeInner> innerList = new ArrayList<>();
                    innerList = ErrorTypeInnerLogic.Query("isused = 1 and " +
                            "typeName like '%" + escapeSql(error_type.getText()) + "%'");
                    // Only the type with exactly this name is used, and the dialog opens only when
                    // that type has a description.
                    ErrorTypeInner picked = exactType(innerList);
                    if (picked != null && !StringUtils.isEmpty(picked.getDescription())) {
                        // getDetailDialog runs before tv_askdetail is written, binding it on first
                        // use; a touch outside closes the dialog.
                        getDetailDialog().setCanceledOnTouchOutside(true);
                        getDetailDialog().show();
                        tv_askdetail.setText(picked.getDescription());
                    }
                }
                break;
            case R.id.ok_btn:
                // Confirms leaving with unsaved input.
                okDialog.dismiss();
                finish();
                break;
            case R.id.cancel_btn:
                okDialog.dismiss();
                break;
            case R.id.newspapers:
                // A non-empty waybill must pass the same rule check as scans before anything else;
                // an empty one is left to isUpload, which requires it only when isRequired is "1".
                if (!StringUtils.isEmpty(inner_odd_numbers.getText().toString())) {
                    if (EwbRuleUtil.checkRules(inner_odd_numbers.getText().toString(), "3") == 0) {
                        ToastTools.show(this, "不符合运单规则");
                        return;
                    }
                }

                // Without a network connection no upload is attempted, and a message from string
                // resources is shown.
                if (NetWorkTools.isNetAvailable(this)) {
                    isUpload();
                } else {
                    ToastTools.show(this, getResources().getString(R.string.download_error));
                }
                break;
        }
    }
}
