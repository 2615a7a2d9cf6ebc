/*
 * Holds the app-wide configuration as static fields: service addresses, storage paths, preference
 * keys, scan and save type codes, and pairs that couple a service name with its relative request
 * path. The address fields can be changed and start from built-in defaults. init() replaces them
 * according to the AppData debug flag and debug environment, derives the mail host from the common
 * address, and finally lets the pda.server system property point every address at one host. Code
 * that reads the addresses before init() sees the defaults, and mail_host is still null at that
 * point.
 */
package com.pelvaro.pda.common;

import android.net.Uri;
import android.os.Environment;

public class Constants {

    /**
     * DB_NAME is only the file name; the folder comes from DB_PATH below.
     */
    public static final String DB_NAME = "PDA.db";

    /**
     * The Java compiler inlines a final boolean constant initialized with a literal into classes
     * that read it, so changing it requires recompiling those classes as well.
     */
    public static final boolean B_PDA = true;

    /**
     * LOADDATA_TYPE1 has the same text as SCANTYPE22, so comparing a string value alone cannot
     * tell these two codes apart.
     */
    public static final String LOADDATA_TYPE1 = "22";
    public static final String LOADDATA_TYPE2 = "23";

    /**
     * Scan types are two-digit strings with gaps in the sequence (no 09 to 11, 14, 23 to 27 or
     * 29), so a value such as "9" or "09" matches none of these constants.
     */
    public static final String SCANTYPE01 = "01";
    public static final String SCANTYPE02 = "02";
    public static final String SCANTYPE03 = "03";
    public static final String SCANTYPE04 = "04";
    public static final String SCANTYPE05 = "05";
    public static final String SCANTYPE06 = "06";
    public static final String SCANTYPE07 = "07";
    public static final String SCANTYPE08 = "08";
    public static final String SCANTYPE12 = "12";
    public static final String SCANTYPE13 = "13";
    public static final String SCANTYPE15 = "15";
    public static final String SCANTYPE16 = "16";
    public static final String SCANTYPE17 = "17";
    public static final String SCANTYPE18 = "18";
    public static final String SCANTYPE19 = "19";
    public static final String SCANTYPE20 = "20";
    public static final String SCANTYPE21 = "21";
    public static final String SCANTYPE22 = "22";
    public static final String SCANTYPE28 = "28";
    public static final String SCANTYPE30 = "30";
    public static final String SCANTYPE31 = "31";

    public static final String PROJECTTYPE1 = "定时达";
    public static final String PROJECTTYPE2 = "MiNi电商小包";
    public static final String PROJECTTYPE3 = "精准零担快运";

    /**
     * Static fields initialize in textual order, so log and log1 are read only once, when BASE_URL
     * and BASE_URL1 are built below; assigning them later does not change those URLs.
     */
    public static String log = "http://203.0.113.1";
    public static String log1 = "http://203.0.113.2";

    /**
     * The two URLs differ only in host; useServer() overwrites both with the same address built
     * from pda.server.
     */
    public static String BASE_URL = log + "/pda-server/webservice/pdaServerRest/operate";
    public static String BASE_URL1 = log1 + "/pda-server/webservice/pdaServerRest/operate";

    // 通用服务地址
    public static String url_common = "http://203.0.113.3:20007/";
    // 上传服务地址
    public static String url_upload = "http://203.0.113.3:20005/";
    // 下载服务地址
    public static String url_download = "http://203.0.113.3:20006/";
    // FTP图片上传服务器
    public static String ftp_host = "203.0.113.10";
    /**
     * Neither init() nor useServer() touches ftp_port, so a pda.server override moves the FTP host
     * but keeps this port.
     */
    public static int ftp_port = 40233;
    // 异常日志邮件服务器（SMTP），与通用服务同机
    public static String mail_host;
    /**
     * Stays 25 unless useServer() applies an override, which sets it to the override's port plus
     * 1000.
     */
    public static int mail_port = 25;

    /**
     * 系统属性 pda.server（host:port，如 127.0.0.1:8082）指定时，所有服务地址都指向该服务器
     */
    private static void useServer() {
        // The property is read each time init() calls this method, so it only takes effect if it
        // is set before init(); a null or empty value leaves every address as init() chose it.
        String server = System.getProperty("pda.server");
        if (server != null && server.length() > 0) {
            url_common = url_upload = url_download = "http://" + server + "/";
            BASE_URL = BASE_URL1 = "http://" + server + "/pda-server/webservice/pdaServerRest/operate";
            // The host is everything before the last colon, so "server:8082" gives "server"; a
            // value without a colon makes lastIndexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException out of init(), after the service addresses and
            // BASE_URL have already been rewritten.
            ftp_host = server.substring(0, server.lastIndexOf(':'));
            // 邮件服务端口为服务端口+1000（替代服务器在此收信）
            mail_host = ftp_host;
            // The port is the text after the last colon plus 1000, so "server:8082" gives 9082; a
            // non-numeric port throws NumberFormatException after ftp_host and mail_host are
            // already set.
            mail_port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)) + 1000;
        }
    }

    /**
     * Each call starts from the current field values, so calling it again re-applies the same
     * environment choice and override; it rereads only AppData and the system property.
     */
    public static void init() {
        // Without an AppData instance the environment choice is skipped and the current addresses
        // remain, but the mail host and the pda.server override below are still applied.
        if (AppData.getInstance() != null) {
            if (AppData.getInstance().isDebug()) {
                // debug环境
                if (AppData.getInstance().getDebugEnvironment() == 0) {
                    // Debug environment 0 sets the same three addresses as the field defaults, and
                    // environment 1 uses the same host on other ports; any other value leaves the
                    // addresses unchanged.
                    url_common = "http://203.0.113.3:20007/";
                    url_upload = "http://203.0.113.3:20005/";
                    url_download = "http://203.0.113.3:20006/";
                } else if (AppData.getInstance().getDebugEnvironment() == 1) {
                    url_common = "http://203.0.113.3:50094/";
                    url_upload = "http://203.0.113.3:50092/";
                    url_download = "http://203.0.113.3:50093/";
                }
            } else {
                // release环境
                url_common = "http://203.0.113.1:8082/";
                url_upload = "http://203.0.113.1:8080/";
                url_download = "http://203.0.113.1:8081/";
            }
        }
        // Deriving mail_host after the environment choice makes the mail server follow
        // url_common's host; Uri.getHost() returns the host alone, without scheme or port, so the
        // mail port stays separate.
        mail_host = Uri.parse(url_common).getHost();
        // Runs last so that a pda.server property overrides both the environment addresses and the
        // mail host derived just above.
        useServer();
    }

    /**
     * Resolved once, when Constants is first loaded, from the external storage directory at that
     * moment; the old and new roots differ only in the final folder name.
     */
    public static final String ROOT_PATH_OLD = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/ane/";
    public static final String ROOT_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/aneKY/";
    /**
     * DB_PATH ends with a slash, like ROOT_PATH, so a file name such as DB_NAME can be appended
     * directly.
     */
    public static final String DB_PATH = ROOT_PATH + "database/";

    /**
     * Unlike the keys below, these two are not final, so any class can reassign them while the app
     * runs.
     */
    public static String HAS_DEPT = "FIRST_INSTALL";
    public static String HAS_UPDATE = "HAS_UPDATE";

    // 登录时间
    public static final String LOGIN_TIME = "loginTime";
    // 用户名
    public static final String USER_NAME = "userName";
    // 用户编码
    public static final String USER_CODE = "userCode";
    // 选中的部门
    public static final String USER_spinner = "spinner";
    // 小组
    public static final String TEAM = "team";
    public static final String TEAN_ITEM = "zy";
    public static final String GROUP = "group";

    /*****************************************************************************************************************************************************************
     * 版本更新接口
     *****************************************************************************************************************************************************************/
    public static final String VersionUpdateService = "versionUpdateService";
    /**
     * Each interface is described by a service name and a relative path with no scheme or host;
     * the paths start with common/, upload/ or download/, and only some end in .do, so the exact
     * text must be kept when editing.
     */
    public static final String VersionUpdateUrl = "common/doVersionUpdate.do";

    /*****************************************************************************************************************************************************************
     * 封签管理任务及货号扫描查询接口
     *****************************************************************************************************************************************************************/
    // 封签扫描车牌信息查询接口
    public static final String queryTaskNo4SealService = "queryTaskNo4SealService";// 封签管理--任务单号获取校验service
    public static final String queryTaskNo4SealServiceUrl = "common/findTaskNoforCarNo.do";

    // 封签扫描车牌的关联任务
    public static final String queryTaskNoAndCarNoService = "queryTaskNoAndCarNoService";// 封签管理--车牌所关联任务查询serivce
    public static final String queryTaskNoAndCarNoServiceUrl = "common/findCarNumber.do";

    // 封签切换详情页
    public static final String sealCodeEquServiceUrlService = "sealCodeEquServiceUrlService";// 封签管理--封签切换详情页service
    public static final String sealCodeEquServiceUrl = "common/findUndoOrSeal.do";

    /*****************************************************************************************************************************************************************
     * 封签管理数据上传接口
     *****************************************************************************************************************************************************************/
    public static final String commitSealInfoService = "commitSealInfoService";// 封签管理--提交封签数据service
    public static final String commitSealInfoServiceUrl = "common/commitSealInfo.do";

    public static final String commitSealInfoListService = "commitSealInfoListService";// 封签管理--封签数据列表提交Service
    public static final String commitSealInfoListServiceUrl = "common/commitSealInfoList.do";

    public static final String judgeSealStatusService = "judgeSealStatusService";// 封签状态查询
    public static final String judgeSealStatusServiceUrl = "common/findSealInfo.do";

    /*****************************************************************************************************************************************************************
     * EWBS获取接口
     *****************************************************************************************************************************************************************/
    // 下载服务
    public static final String PdaEwbsDownloadService = "pdaEwbsDownloadService";
    public static final String PdaEwbsDownloadUrl = "download/pdaEwbsDownload";
    // pda端任务清理接口
    public static final String CleanTaskService = "cleanTaskService";// 任务清理接口
    public static final String CleanTaskUrl = "download/cleanTaskDownload";
    // 站点同步接口
    public static final String SiteSyncService = "siteSyncService";// 站点同步接口
    public static final String SiteSyncUrl = "download/siteSync";
    // 区域信息下载接口
    public static final String GetAreaInfo = "areaDownloadService";
    public static final String GetAreaInfoUrl = "download/areaInfoDownload";
    // 用户讯息下载service
    public static final String EmployeeSyncService = "employeeSyncService";// 用户讯息下载service
    public static final String EmployeeSyncUrl = "download/employeeSync";
    // 异常上报服务
    public static final String ErrorUpload = "exceptionReportService";// 异常上报
    public static final String ErrorUploadUrl = "upload/exceptionReportToFDM.do";
    // 内部异常上报
    public static final String InnerErrorUpload = "innerExceptionRepService";// 内部异常上报
    public static final String InnerErrorUploadUrl = "upload/innerExceptionRep.do";
    // 快递转运
    public static final String KDTransferUpload = "kdSortUploadService";// 快递转运
    public static final String KDTransferUploadUrl = "upload/kdSortUpload";
    // PDA端签收接口
    public static final String TaskSubmitService = "taskSubmitService";// 签收提交
    public static final String TaskSubmitUrl = "upload/taskSubmit.do";
    // 异常类型下载接口
    public static final String ErrorType = "slipSyncService";// 反馈异常类型下载
    /**
     * The error type download uses the service name slipSyncService, the same name as the Api
     * method that DataSilentDownLoad.slipSync() calls to refresh error types.
     */
    public static final String ErrorTypeUrl = "common/PdaSlipSync.do";

    // 内部异常类型下载接口
    public static final String InnerErrorType = "innerExceptionSyncService";// 内设异常类型下载
    public static final String InnerErrorUrl = "common/innerExceptionSync.do";
    // 获取周转箱数量和方向接口
    public static final String getPalletDirectionCount = "palletDirectionService";// 周转箱方向查询
    public static final String getPalletDirectionCountUrl = "common/palletDirectionQuery";

    // 等待数量查询接口
    public static final String getQuaryWaitState = "unloadQueueService";// 等待数量查询
    public static final String getQuaryWaitStateUrl = "common/iUnloadQueue.do";
    // 分拣统计查询
    public static final String SortStatisticsUpload = "sortSumQueryService";
    public static final String SortStatisticsUploadUrl = "common/sortSumQuery";

    // PDA端掉线保存接口
    public static final String SlipUpload = "slipSubmitService";// PDA端掉线保存接口
    public static final String SlipUploadUrl = "upload/slipSubmit.do";

    // PDA端保存扫描数据接口
    public static final String ScanDataService = "scanDataService";// 扫描数据上传接口
    public static final String ScanDataUrl = "upload/scanDataServiceupload.do";

    // PDA端返回扫描单信息列表
    public static final String ScanSubListService = "scanSubListService";// 扫描单信息列表接口
    public static final String ScanSubListUrl = "common/doScanDataSubList.do";

    // PDA端返回主单单信息
    public static final String SearchMainBillService = "searchMainBillService";// 由子母单号返回主单单信息
    public static final String SearchMainBillUrl = "common/searchMainBill.do";

    // PDA端上传分拣数据接口
    public static final String SortingUpload = "sortingDataUploadService";// PDA端上传分拣数据接口
    public static final String SortingUploadUrl = "upload/sortingDataUp.do";

    // PDA端运作照片上传接口
    public static final String operationPhotoUpload = "operationPhotoUploadService";// 运作照片上传接口
    public static final String operationPhotoUploadUrl = "upload/iOperationPhotoUpload.do";

    // PDA端用户登陆接口
    public static final String PdaLoginService = "pdaLoginService";// 登陆接口
    public static final String PdaLoginUrl = "common/pdaLoginCase.do";

    // PDA端用户登出接口
    public static final String PdaLogoutService = "pdaLogoutService";// 登出接口
    public static final String PdaLogoutUrl = "common/PdaLogout.do";

    // PDA端任务校验接口
    public static final String PdaEwbsJudgeService = "taskValidateService";// 任务 目的ewbs校验
    public static final String PdaEwbsJudgeUrl = "common/TaskValidate.do";

    // PDA端密码更新接口
    public static final String PwdUpdateService = "pwdUpdateService";// 密码更新
    public static final String PwdUpdateUrl = "common/PdaPwdUpdate.do";
    // PDA端查询任务单接口
    public static final String QueryTaskList = "queryTaskList";// 查询任务单
    public static final String QueryTaskUrl = "common/doQueryTaskList.do";

    // PDA端打板比例的查询接口
    public static final String PalletRatioQueryService = "palletRatioQueryService";// 打板比例查询
    public static final String PalletRatioQueryUrl = "common/palletRatioQuery.do";

    // PDA端上传打板信息接口
    public static final String PalletUpload = "palletUploadService";// 打板信息上传
    public static final String PalletUploadUrl = "upload/palletDatarepport.do";

    // PDA端下载板号接口
    public static final String PalletDownload = "palletDownloadService";// 板号下载
    public static final String PalletDownloadUrl = "download/palletDownload.do";

    // PDA端平台校验接口
    public static final String PlatformVerificationService = "platformVerificationService";// 平台校验
    public static final String PlatformVerificationUrl = "common/platformVerify";

    // 运单规则下载接口
    public static final String queryBillRuleDownloadService = "billRuleDownloadService";// 运单规则下载接口
    public static final String queryBillRuleDownloadServiceUrl = "download/billRuleDownload.do";

    // 用户行为监控接口
    public static final String userBehaviorMonitorService = "userBehaviorMonitorService";// 发送用户的错误操作的接口
    public static final String userBehaviorMonitorServiceUrl = "common/userBehaviorMonitor.do";

    public static final int SAVETPYE0 = 0;
    public static final int SAVETPYE1 = 1;
    public static final int SAVETPYE2 = 2;
    public static final int SAVETPYE3 = 3;
    public static final int SAVETPYE4 = 4;
    public static final int SAVETPYE5 = 5;
    public static final int SAVETPYE6 = 6;
    public static final int SAVETPYE7 = 7;
    public static final int SAVETPYE8 = 8;
    public static final int SAVETPYE9 = 9;

    public static final String SUBMIT_TYPE_REVOKE = "revoke";// 上传作业数据可撤单
    public static final String SUBMIT_TYPE_SUBMIT = "submit";// 上传作业数据不可撤单

    public static final int HEWB_LEVEL = 100;
    public static final int LEVEL_SUBMIT = 50;

    /*****************************************************************************************************************************************************************
     * PDA类型
     *****************************************************************************************************************************************************************/
    public static final String ACTIVITY_TYPE1 = "逐件清仓"; // 逐件清仓
    public static final String ACTIVITY_TYPE2 = "逐票清仓"; // 逐票清仓
    public static final String ACTIVITY_TYPE3 = "装车扫描"; // 装车扫描
    public static final String ACTIVITY_TYPE4 = "卸车扫描"; // 卸车扫描

    /*****************************************************************************************************************************************************************
     * WebService失败原因
     *****************************************************************************************************************************************************************/
    public static final String FAILURE_REASON1 = "用户会话过期,请重新登录"; // 用户会话过期,请重新登录

}
