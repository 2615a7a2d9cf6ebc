/*
 * Wraps each backend call of the PDA app as a static method that fills a request envelope and
 * posts it as JSON. Each method builds a payload (a map of fields, a caller's entity or a list),
 * takes the RequestDecodeEntity returned by AppData.getInstance().getRequestEntity(), attaches the
 * payload with setData and serializes the whole envelope with fastjson. It then hands the JSON to
 * VolleyUntil.postJsonRequest, using one of three base addresses from Constants (common, download
 * or upload) plus an endpoint path. No method returns a value: the server reply reaches the
 * supplied Volley Listener or ErrorListener, and any exception raised while building or sending
 * the request propagates through the declared throws Exception. Many methods also read session
 * values such as site id, site name or version from AppData at call time, so what they send
 * depends on the state AppData holds then.
 */
package com.pelvaro.pda.common;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.pelvaro.pda.entiy.CommitSealInfo;
import com.pelvaro.pda.entiy.ExpressTransferEntity;
import com.pelvaro.pda.entiy.FocusTrayEntity;
import com.pelvaro.pda.entiy.HandelTaskentiy;
import com.pelvaro.pda.entiy.InnerExceptionReportEntity;
import com.pelvaro.pda.entiy.RequestDecodeEntity;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.ScanSubListDataEntity;
import com.pelvaro.pda.entiy.SlipMainEntity;
import com.pelvaro.pda.entiy.SortStaticsRequestBean;
import com.pelvaro.pda.entiy.SortingEntity;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.entiy.UploadErrorData;
import com.pelvaro.pda.mq.entity.PushBean;
import com.pelvaro.pda.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口
 */
public class Api {
    /**
     * User-facing text, in Chinese, saying the network connection failed and asking the user to
     * check the network.
     */
    public final static String SERVICE_ERROR = "网络连接异常，请检查网络！";

    /**
     * Logs the crew in. The caller's team, group, site, scanner type and member string go out as
     * string fields, together with the app version and customer type taken from AppData. The list
     * parameter is already a single String and is sent as-is under membersStr, so the caller
     * decides how members are joined.
     */
    public static void pdaLoginService(String teamName, String groupName, String type, String list, String siteName,
                                       Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        // Declared as Map<String, String>, so every value in this payload is serialized as a JSON
        // string.
        Map<String, String> map = new HashMap<String, String>();
        // Login sends type as the string 1; pdaLogoutService sends the string 2 under the same key
        // to its own endpoint.
        map.put("type", "1");
        map.put("teamName", teamName);
        map.put("groupName", groupName);
        map.put("siteName", siteName);
        map.put("scanManType", type);
        map.put("membersStr", list);
        // Version and customer type are read from AppData when the method runs rather than passed
        // in by the caller.
        map.put("version", AppData.getInstance().getVersionName());
        map.put("customerType", AppData.getInstance().getCustomerType());

        // Every method in this class gets its envelope this way. Most then replace only the data
        // part; pdaLogoutService also sets the user code. All other envelope fields are serialized
        // as AppData supplies them.
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        // setData takes any object. This map becomes a JSON object whose keys are the map keys.
        requestEntity.setData(map);
        // Plain string concatenation: the base address must already end where the path can follow,
        // because no separator is inserted.
        String url = Constants.url_common + "common/pdaLoginCase.do";
        // Every call in this class passes the same per-endpoint name twice after the URL. The body
        // is the fastjson string of the whole envelope, not just the data map.
        VolleyUntil.postJsonRequest(url,
                "pdaLoginService",
                "pdaLoginService",
                JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * This is the first of three overloads posting to searchMainBill.do. It fixes type at 1 and
     * takes the site code from getUser_2().getParentSiteCode(). The other two let the caller
     * choose the type or the site code instead.
     */
    public static void searchMainBillService(List<String> hawbCodes, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        // Put as an Integer, so the JSON carries the number 1, not the string "1" that
        // pdaLoginService sends.
        map.put("type", 1);
        // The list is serialized as a JSON array. An empty list goes out as [] because nothing
        // checks its size here.
        map.put("hewbNoList", hawbCodes);
        // The site code is looked up through two getter calls at send time, so it follows
        // whichever user AppData holds at that moment.
        map.put("siteCode", AppData.getInstance().getUser_2().getParentSiteCode());

        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_common + "common/searchMainBill.do";
        VolleyUntil.postJsonRequest(url,
                "searchMainBillService",
                "searchMainBillService",
                JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Same request as the first overload, but with a type chosen by the caller. For example, type
     * 2 with codes A and B gives data {"type":2,"hewbNoList":["A","B"],"siteCode":<parent site
     * code>}.
     */
    public static void searchMainBillService(int type, List<String> hawbCodes, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", type);
        map.put("hewbNoList", hawbCodes);
        map.put("siteCode", AppData.getInstance().getUser_2().getParentSiteCode());
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_common + "common/searchMainBill.do";
        VolleyUntil.postJsonRequest(url,
                "searchMainBillService",
                "searchMainBillService",
                JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Variant for a site chosen by the caller. type stays 1, and siteCode comes from the argument
     * instead of getUser_2().
     */
    public static void searchMainBillService(List<String> hawbCodes, String siteCode, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", 1);
        map.put("hewbNoList", hawbCodes);
        map.put("siteCode", siteCode);

        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_common + "common/searchMainBill.do";
        VolleyUntil.postJsonRequest(url,
                "searchMainBillService",
                "searchMainBillService",
                JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Requests the waybill list download for one task on the download base, sending status and the
     * site id held in AppData.
     */
    public static void pdaEwbsDownloadService(String taskCode, String status,
                                              Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // The task code is sent under the key ewbsListNo, not taskCode, so the key and the
        // parameter name differ.
        map.put("ewbsListNo", taskCode);
        map.put("status", status);
        map.put("siteId", AppData.getInstance().getSiteId());
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_download + "download/pdaEwbsDownload";
        VolleyUntil.postJsonRequest(url, "pdaEwbsDownloadService",
                "pdaEwbsDownloadService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Sends taskCode and status to TaskValidate.do on the common base. The outcome is decided by
     * the server and arrives only through the listeners.
     */
    public static void pdaEwbsJudge(String taskCode, String status,
                                    Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("taskCode", taskCode);
        map.put("status", status);
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_common + "common/TaskValidate.do";
        VolleyUntil.postJsonRequest(url, "taskValidateService",
                "taskValidateService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Sends only taskNo to cleanTaskDownload on the download base; no site id or status is added.
     */
    public static void cleanTaskService(String taskNo,
                                        Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("taskNo", taskNo);
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_download + "download/cleanTaskDownload";
        VolleyUntil.postJsonRequest(url, "cleanTaskService",
                "cleanTaskService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Submits a task from a SubmitBean. Each of the four values is read through its getter and
     * sent as a string, so a null bean fails with a NullPointerException before any request is
     * made.
     */
    public static void taskSubmitService(SubmitBean submitBean,
                                         Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("taskNo", submitBean.getTaskNo());
        // The server key is status, but the value comes from getScanType. Renaming either side
        // must keep this pairing.
        map.put("status", submitBean.getScanType());
        map.put("type", submitBean.getType());
        map.put("siteId", submitBean.getSiteId());
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        // Submission goes to the upload base, unlike task validation and task listing, which use
        // the common base.
        String url = Constants.url_upload + "upload/taskSubmit.do";
        VolleyUntil.postJsonRequest(url, "taskSubmitService",
                "taskSubmitService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Uploads one scan record. The entity itself becomes the data, so the JSON keys follow
     * fastjson's serialization of ScanDataEntity's properties.
     */
    public static void scanDataService(ScanDataEntity scanDataEntity,
                                       Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {

        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(scanDataEntity);
        String url = Constants.url_upload + "upload/scanDataServiceupload.do";
        VolleyUntil.postJsonRequest(url, "scanDataService",
                "scanDataService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * This list overload posts to the same scanDataServiceupload.do endpoint. Here the data is a
     * JSON array of records rather than a single object, so the server receives two shapes at one
     * address.
     */
    public static void scanDataService(List<ScanDataEntity> list,
                                       Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {

        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(list);
        String url = Constants.url_upload + "upload/scanDataServiceupload.do";
        VolleyUntil.postJsonRequest(url, "scanDataService",
                "scanDataService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Fetches the task list without calling setData. The envelope is serialized with whatever data
     * field it holds when AppData returns it.
     */
    public static void queryTaskList(Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        String url = Constants.url_common + "common/doQueryTaskList.do";
        VolleyUntil.postJsonRequest(url, "queryTaskList",
                "queryTaskList", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Sends a task-return request on the common base.
     */
    public static void taskBackService(HandelTaskentiy handelTaskentiy,
                                       Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        // The caller's HandelTaskentiy is changed in place: its site id is overwritten with
        // AppData's before serialization, and the caller still sees the new value after the call.
        handelTaskentiy.setSiteId(AppData.getInstance().getSiteId());
        requestEntity.setData(handelTaskentiy);
        String url = Constants.url_common + "common/taskBackSevice.do";
        VolleyUntil.postJsonRequest(url, "taskBackService",
                "taskBackService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Password change. The old password goes under password and the new one under newPassword,
     * both placed in the JSON body exactly as given.
     */
    public static void pwdUpdateService(String oldPwd, String newPwd,
                                        Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        Map<String, String> map = new HashMap<String, String>();
        map.put("password", oldPwd);
        map.put("newPassword", newPwd);
        requestEntity.setData(map);
        String url = Constants.url_common + "common/PdaPwdUpdate.do";
        VolleyUntil.postJsonRequest(url, "pwdUpdateService",
                "pwdUpdateService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Site sync with a map built by the caller. The map is sent unchanged and this method adds no
     * fields, so the caller supplies every parameter.
     */
    public static void siteSyncService(Map<String, String> map,
                                       Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_download + "download/siteSync";
        VolleyUntil.postJsonRequest(url, "siteSyncService",
                "siteSyncService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /*
     * 人员信息同步
     */
    public static void employeeSyncService(Map<String, String> map, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        // Like siteSyncService, the caller's map is the whole payload; only the endpoint,
        // employeeSync on the download base, differs.
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_download + "download/employeeSync";
        VolleyUntil.postJsonRequest(url, "employeeSyncService",
                "employeeSyncService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Slip sync posts the caller's map to PdaSlipSync.do on the common base, while the site and
     * employee sync calls use the download base.
     */
    public static void slipSyncService(Map<String, String> map, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_common + "common/PdaSlipSync.do";
        VolleyUntil.postJsonRequest(url, "slipSyncService",
                "slipSyncService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Posts the caller's map to innerExceptionSync.do. The names passed to VolleyUntil are
     * innerExceptionSyncService, not the method's own name.
     */
    public static void slipInnerSyncService(Map<String, String> map, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_common + "common/innerExceptionSync.do";
        VolleyUntil.postJsonRequest(url, "innerExceptionSyncService",
                "innerExceptionSyncService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }


    /**
     * Uploads one InnerExceptionReportEntity as the data object to innerExceptionRep.do on the
     * upload base.
     */
    public static void slipInnerUploadService(InnerExceptionReportEntity map, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_upload + "upload/innerExceptionRep.do";
        VolleyUntil.postJsonRequest(url, "innerExceptionRepService",
                "innerExceptionRepService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Submits a slip as a whole SlipMainEntity object to slipSubmit.do on the upload base.
     */
    public static void slipUploadService(SlipMainEntity slipMain,
                                         Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(slipMain);
        String url = Constants.url_upload + "upload/slipSubmit.do";
        VolleyUntil.postJsonRequest(url, "slipSubmitService",
                "slipSubmitService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Logout is the only method here that sets the envelope's user code. It replaces whatever user
     * code AppData's envelope held with the given userCode before serialization.
     */
    public static void pdaLogoutService(String userCode, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setUserCode(userCode);
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", "2");
        requestEntity.setData(data);
        String url = Constants.url_common + "common/PdaLogout.do";
        VolleyUntil.postJsonRequest(url, "pdaLogoutService",
                "pdaLogoutService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Requests scan sub-list data. Like taskBackService, it writes AppData's site id into the
     * caller's entity in place before sending.
     */
    public static void scanSubListService(ScanSubListDataEntity data,
                                          Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        data.setSiteId(AppData.getInstance().getSiteId());
        requestEntity.setData(data);
        String url = Constants.url_common + "common/doScanDataSubList.do";
        VolleyUntil.postJsonRequest(url, "scanSubListService",
                "scanSubListService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Version check: sends the installed version name from AppData plus a fixed application name,
     * and adds no other fields.
     */
    public static void versionUpdateService(
            Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("version", AppData.getInstance().getVersionName());
        // A fixed literal, not read from AppData, so every device sends the same appName.
        params.put("appName", "android PDA");
        requestEntity.setData(params);
        String url = Constants.url_common + "common/doVersionUpdate.do";
        VolleyUntil.postJsonRequest(url, "versionUpdateService",
                "versionUpdateService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Uploads a list of tray records as a JSON array to palletDatarepport.do on the upload base.
     */
    public static void palletUploadService(List<FocusTrayEntity> list,
                                           Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(list);
        String url = Constants.url_upload + "upload/palletDatarepport.do";
        VolleyUntil.postJsonRequest(url, "palletUploadService",
                "palletUploadService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * 托盘数据下载
     *
     * @param entity
     * @param listener
     * @param errorListener
     */
    public static void palletPullService(FocusTrayEntity entity, Listener<JSONObject> listener,
                                         ErrorListener errorListener) throws Exception {
        // A null entity makes the method return without posting anything. Neither listener is
        // called, so a caller waiting on a callback gets none.
        if (entity != null) {
            RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
            // Only non-empty fields become keys: each getter is tested with StringUtils.isEmpty
            // and skipped when empty, so the server sees an absent key rather than an empty value.
            // For example, type "1", billCode "B1" and everything else empty gives data
            // {"type":"1","billCode":"B1"}.
            Map<String, String> data = new HashMap<String, String>();
            // 操作类型
            if (!StringUtils.isEmpty(entity.getType()))
                data.put("type", entity.getType());
            // 子单号
            if (!StringUtils.isEmpty(entity.getSubBillCode()))
                data.put("subBillCode", entity.getSubBillCode());
            if (!StringUtils.isEmpty(entity.getBillCode()))
                data.put("billCode", entity.getBillCode());
            if (!StringUtils.isEmpty(entity.getPalletCode()))
                data.put("palletCode", entity.getPalletCode());
            if (!StringUtils.isEmpty(entity.getTaskCode()))
                data.put("taskCode", entity.getTaskCode());
            if (!StringUtils.isEmpty(entity.getSiteCode()))
                data.put("siteCode", entity.getSiteCode());
            // If every field is empty, the data is an empty map and is still posted as {}.
            requestEntity.setData(data);
            // The upload goes to palletDatarepport.do on the upload base, while this download goes
            // to palletDownload.do on the download base.
            String url = Constants.url_download + "download/palletDownload.do";
            VolleyUntil.postJsonRequest(url, "palletDownloadService",
                    "palletDownloadService", JSONObject.toJSONString(requestEntity),
                    listener, errorListener);
        }
    }

    /**
     * 库区下载
     *
     * @param siteName
     * @param listener
     * @param errorListener
     * @throws Exception
     */
    public static void getAreaCodeService(String siteName,
                                          Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        // Sends only siteName; every other envelope field comes from AppData.
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        Map<String, String> data = new HashMap<String, String>();
        data.put("siteName", siteName);
        requestEntity.setData(data);
        String url = Constants.url_download + "download/areaInfoDownload";
        VolleyUntil.postJsonRequest(url, "areaDownloadService",
                "areaDownloadService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Sorting records are posted as a JSON array to sortingDataUp.do on the upload base.
     */
    public static void SortingUploadService(List<SortingEntity> items, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(items);
        String url = Constants.url_upload + "upload/sortingDataUp.do";
        VolleyUntil.postJsonRequest(url, "sortingDataUploadService",
                "sortingDataUploadService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Uploads one UploadErrorData object to exceptionReportToFDM.do, with exceptionReportService
     * as the names passed to VolleyUntil.
     */
    public static void errorUploadService(UploadErrorData slipMain,
                                          Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(slipMain);
        String url = Constants.url_upload + "upload/exceptionReportToFDM.do";
        VolleyUntil.postJsonRequest(url, "exceptionReportService",
                "exceptionReportService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * 快递转单分拣后数据上传
     *
     * @param list
     * @param listener
     * @param errorListener
     * @throws Exception
     */
    public static void KDTransferUploadService(List<ExpressTransferEntity> list,
                                          Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        // The list of transfer entities goes out as a JSON array. The kdSortUpload path has no .do
        // suffix, so endpoint paths in this class must be copied exactly as written.
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(list);
        String url = Constants.url_upload + "upload/kdSortUpload";
        VolleyUntil.postJsonRequest(url, "kdSortUploadService",
                "kdSortUploadService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Sorting statistics query. The request bean is serialized as the data object, and the
     * sortSumQuery endpoint also has no .do suffix.
     */
    public static void SortStaticsticsService(SortStaticsRequestBean data, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(data);
        String url = Constants.url_common + "common/sortSumQuery";
        VolleyUntil.postJsonRequest(url, "sortSumQueryService",
                "sortSumQueryService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Takes no input from the caller. The only field is siteCode read from AppData, so the result
     * depends on the site stored there when the call is made.
     */
    public static void PalletRatioQueryService(Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("siteCode", AppData.getInstance().getSiteCode());
        requestEntity.setData(data);
        String url = Constants.url_common + "common/palletRatioQuery.do";
        VolleyUntil.postJsonRequest(url, "palletRatioQueryService",
                "palletRatioQueryService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Platform check. The given code goes under the key plateformCode, spelled exactly as written,
     * and AppData's site name goes under permissionsSiteName.
     */
    public static void PlatformVerificationService(String taskCode, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        map.put("permissionsSiteName", AppData.getInstance().getSiteName());
        map.put("plateformCode", taskCode);
        requestEntity.setData(map);
        String url = Constants.url_common + "common/platformVerify";
        VolleyUntil.postJsonRequest(url, "platformVerificationService",
                "platformVerificationService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Pallet direction counts: the caller's map is sent unchanged to palletDirectionQuery on the
     * common base.
     */
    public static void getPalletDirectionCount(Map<String, String> map, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_common + "common/palletDirectionQuery";
        VolleyUntil.postJsonRequest(url, "palletDirectionService",
                "palletDirectionService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * Posts the caller's map to iUnloadQueue.do on the common base, with unloadQueueService as the
     * names passed to VolleyUntil.
     */
    public static void quaryWaitState(Map<String, String> map, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_common + "common/iUnloadQueue.do";
        VolleyUntil.postJsonRequest(url, "unloadQueueService",
                "unloadQueueService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * 上传用户行为监控信息
     *
     * @param pushBean
     * @param listener
     * @param errorListener
     * @throws Exception
     */
    public static void userBehaviorMonitorUpload(PushBean pushBean, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        // Behavior data travels as a serialized PushBean inside the envelope's data field, sent to
        // the common base.
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(pushBean);
        String url = Constants.url_common + "common/userBehaviorMonitor.do";
        VolleyUntil.postJsonRequest(url, "userBehaviorMonitorService",
                "userBehaviorMonitorService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * 作业拍照上传
     *
     * @param map
     * @param listener
     * @param errorListener
     * @throws Exception
     */
    public static void operationPhotoUpload(List<UpPictureEntity> map, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        // The whole list is posted as one JSON array in a single request to
        // iOperationPhotoUpload.do on the upload base.
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_upload + "upload/iOperationPhotoUpload.do";
        VolleyUntil.postJsonRequest(url, "operationPhotoUploadService",
                "operationPhotoUploadService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * 提交封签信息
     *
     * @param map
     * @param listener
     * @param errorListener
     * @throws Exception
     */
    public static void closeOrOpenLableSubmit(CommitSealInfo map, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        // Single-record form: one CommitSealInfo object goes to commitSealInfo.do. The List
        // overload below posts an array to commitSealInfoList.do, so the argument's static type
        // picks the endpoint.
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_common + "common/commitSealInfo.do";
        VolleyUntil.postJsonRequest(url, "commitSealInfoService",
                "commitSealInfoService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * 批量提交封签信息
     *
     * @param map
     * @param listener
     * @param errorListener
     * @throws Exception
     */
    public static void closeOrOpenLableSubmit(List<CommitSealInfo> map, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        // Batch form: the list is serialized as a JSON array. Passing a one-element list still
        // uses this endpoint, not the single-record one.
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        requestEntity.setData(map);
        String url = Constants.url_common + "common/commitSealInfoList.do";
        VolleyUntil.postJsonRequest(url, "commitSealInfoListService",
                "commitSealInfoListService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }


    /**
     * 查询网单号
     *
     * @param carno
     * @param seal_type
     * @param listener
     * @param errorListener
     * @throws Exception
     */
    public static void pdaQueryTaskNoForSeal(String carno, String seal_type, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        HashMap<String, String> map = new HashMap<>();
        // The keys carno and seal_type are sent exactly as written, with the underscore naming
        // used by the seal endpoints.
        map.put("carno", carno);
        map.put("seal_type", seal_type);
        requestEntity.setData(map);
        String url = Constants.url_common + "common/findTaskNoforCarNo.do";
        VolleyUntil.postJsonRequest(url, "queryTaskNo4SealService",
                "queryTaskNo4SealService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * 通过解封码查询车牌号和网单号
     *
     * @param unseal_code
     * @param listener
     * @param errorListener
     * @throws Exception
     */
    public static void pdaQueryTaskNoAndCarNo(String unseal_code, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        // Sends only unseal_code to findCarNumber.do. Unlike judgeSealStatus and sealCodeEqu, no
        // location_name is added.
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        HashMap<String, String> map = new HashMap<>();
        map.put("unseal_code", unseal_code);
        requestEntity.setData(map);
        String url = Constants.url_common + "common/findCarNumber.do";
        VolleyUntil.postJsonRequest(url, "queryTaskNoAndCarNoService",
                "queryTaskNoAndCarNoService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * 获取运单规则
     *
     * @param listener
     * @param errorListener
     * @throws Exception
     */
    public static void getEwbRule(Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        // Like queryTaskList, no data is set, so the rule download sends the envelope exactly as
        // AppData returns it.
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        String url = Constants.url_download + "download/billRuleDownload.do";
        VolleyUntil.postJsonRequest(url, "billRuleDownloadService",
                "billRuleDownloadService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * 查询网单号下的封车状态
     *
     * @param taskno
     * @param listener
     * @param errorListener
     * @throws Exception
     */
    public static void judgeSealStatus(String taskno, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        // Sends taskno together with location_name taken from AppData's site name, so the query is
        // tied to the site held at call time.
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        HashMap<String, String> map = new HashMap<>();
        map.put("taskno", taskno);
        map.put("location_name", AppData.getInstance().getSiteName());
        requestEntity.setData(map);
        String url = Constants.url_common + "common/findSealInfo.do";
        VolleyUntil.postJsonRequest(url, "judgeSealStatusService",
                "judgeSealStatusService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

    /**
     * 确认解封
     *
     * @param taskno
     * @param unseal_codes
     * @param listener
     * @param errorListener
     * @throws Exception
     */
    public static void sealCodeEqu(String taskno, List<String> unseal_codes, Listener<JSONObject> listener, ErrorListener errorListener) throws Exception {
        // Sends the same taskno and location_name as judgeSealStatus plus the list of codes. That
        // list is why the map holds Object values; it is serialized as a JSON array under
        // unseal_codes.
        RequestDecodeEntity requestEntity = AppData.getInstance().getRequestEntity();
        HashMap<String, Object> map = new HashMap<>();
        map.put("taskno", taskno);
        map.put("location_name", AppData.getInstance().getSiteName());
        map.put("unseal_codes", unseal_codes);
        requestEntity.setData(map);
        String url = Constants.url_common + "common/findUndoOrSeal.do";
        VolleyUntil.postJsonRequest(url, "sealCodeEquServiceUrlService",
                "sealCodeEquServiceUrlService", JSONObject.toJSONString(requestEntity),
                listener, errorListener);
    }

}
