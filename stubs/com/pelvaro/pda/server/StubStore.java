/*
 * Requests enter through the synchronized handle method, which first checks for an active employee
 * with a matching password or a session for that user and device (except for the NO_SESSION
 * types), then switches on the service type to a private handler. The handlers read and update the
 * shared maps that the constructor fills from the seed. Any RuntimeException thrown inside a
 * handler is turned into the BAD_DATA failure. Replies carry flag 1 for success and 0 for failure,
 * and a few handlers use 2 for a warning or a request to confirm.
 */
package com.pelvaro.pda.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvaro.pda.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the carrier's PDA server: the data and the work behind every service of
 * common/Api, held in memory. It starts from the seed (seed.json) and keeps what the app uploads
 * (scans, submits, seals, pallets, sorting, reports, photos), so later queries answer from it.
 * Replies are built as fastjson objects by the field names the app's callers read.
 */
public class StubStore {

    public static final String SEED_PROPERTY = "pda.server.seed";
    // 相对项目目录的种子文件（stubs/ 是源码目录，非 java 文件不进 classpath）
    static final String SEED_PATH = "stubs/com/pelvaro/pda/server/seed.json";
    static final String SESSION_EXPIRED = "用户会话过期,请重新登录";
    static final String BAD_DATA = "请求数据格式错误";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    // 不需要登录会话的接口（登录前可调用）；差错类型、内部差错、运单规则的下载要验证报文中的用户
    private static final Set<String> NO_SESSION = new HashSet<String>(Arrays.asList("pdaLoginService",
            "pdaLogoutService", "versionUpdateService", "siteSyncService", "employeeSyncService",
            "userBehaviorMonitorService"));
    private static final String[] RESULT_INFO = {"下载成功", "下载任务清单失败", "交接清单已卸车", "不允许未发车的清单号卸车"};

    public static class Reply {
        int flag;
        Object payload;
        String reason;
    }

    static Reply reply(int flag, Object payload, String reason) {
        Reply r = new Reply();
        r.flag = flag;
        r.payload = payload;
        r.reason = reason;
        return r;
    }

    static Reply ok(Object payload) {
        return reply(1, payload, null);
    }

    static Reply fail(String reason) {
        return reply(0, null, reason);
    }

    /**
     * 读取种子：系统属性 pda.server.seed 指定的文件，否则项目目录下的 stubs/.../seed.json，再否则 classpath
     */
    public static JSONObject loadSeed() throws IOException {
        String path = System.getProperty(SEED_PROPERTY);
        File f = new File(path != null && path.length() > 0 ? path : SEED_PATH);
        if (f.isFile()) {
            return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), UTF8));
        }
        InputStream in = StubStore.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new FileNotFoundException(f.getAbsolutePath());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return JSON.parseObject(new String(out.toByteArray(), UTF8));
    }

    private final JSONObject version;
    private final JSONArray errorTypes;
    private final JSONArray innerCategories;
    private final JSONArray innerTypes;
    private final JSONArray ewbRules;
    private final Map<String, JSONObject> sites = new LinkedHashMap<String, JSONObject>();       // siteCode
    private final Map<String, JSONObject> employees = new LinkedHashMap<String, JSONObject>();   // employeeNo
    private final Map<String, JSONObject> vehicles = new HashMap<String, JSONObject>();          // carNo
    private final Map<String, JSONObject> waybills = new LinkedHashMap<String, JSONObject>();    // ewbNo
    private final Map<String, String> subToEwb = new HashMap<String, String>();                  // 子单 -> 主单
    private final Map<String, String> stock = new HashMap<String, String>();                     // 子单 -> 所在站点
    private final Map<String, JSONObject> lists = new LinkedHashMap<String, JSONObject>();       // 交接清单
    private final Map<String, Map<String, Long>> loaded = new HashMap<String, Map<String, Long>>();
    private final Map<String, Map<String, Long>> unloaded = new HashMap<String, Map<String, Long>>();
    private final Map<String, JSONObject> cleanTasks = new LinkedHashMap<String, JSONObject>();  // 清仓任务
    private final Map<String, Map<String, Long>> cleared = new HashMap<String, Map<String, Long>>();
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();          // userCode|deviceNo
    private final Map<String, JSONObject> scans = new LinkedHashMap<String, JSONObject>();       // uuidKey
    private final Map<String, JSONObject> pallets = new LinkedHashMap<String, JSONObject>();     // palletCode
    private final Map<String, Map<String, JSONObject>> members = new HashMap<String, Map<String, JSONObject>>();
    private final Set<String> palletEvents = new HashSet<String>();
    private final Map<String, JSONObject> sorted = new LinkedHashMap<String, JSONObject>();      // 子单 -> 分拣记录
    private final List<JSONObject> seals = new ArrayList<JSONObject>();
    private final Set<String> sealKeys = new HashSet<String>();
    private final Map<String, List<JSONObject>> queues = new HashMap<String, List<JSONObject>>(); // 卸车排队
    private final Map<String, Integer> queueSeq = new HashMap<String, Integer>();
    // 其余上传（提交、首扫、快递转运、照片、异常上报、行为监控），按类型和自然键保存
    private final Map<String, Map<String, JSONObject>> kept = new HashMap<String, Map<String, JSONObject>>();

    public StubStore(JSONObject seed) {
        long now = System.currentTimeMillis();
        version = seed.getJSONObject("version");
        errorTypes = seed.getJSONArray("errorTypes");
        innerCategories = seed.getJSONArray("innerCategories");
        innerTypes = seed.getJSONArray("innerTypes");
        ewbRules = seed.getJSONArray("ewbRules");
        for (JSONObject s : objects(seed.getJSONArray("sites"))) {
            sites.put(s.getString("siteCode"), s);
        }
        for (JSONObject e : objects(seed.getJSONArray("employees"))) {
            employees.put(e.getString("employeeNo"), e);
        }
        for (JSONObject v : objects(seed.getJSONArray("vehicles"))) {
            vehicles.put(v.getString("carNo"), v);
        }
        for (JSONObject w : objects(seed.getJSONArray("waybills"))) {
            waybills.put(w.getString("ewbNo"), w);
            for (String sub : subsOf(w)) {
                subToEwb.put(sub, w.getString("ewbNo"));
                if (!isEmpty(w.getString("stockSite"))) {
                    stock.put(sub, w.getString("stockSite"));
                }
            }
        }
        for (JSONObject l : objects(seed.getJSONArray("lists"))) {
            if (isEmpty(l.getString("createdTime"))) {
                l.put("createdTime", fmt(now));
            }
            lists.put(l.getString("ewbsListNo"), l);
            loaded.put(l.getString("ewbsListNo"), new LinkedHashMap<String, Long>());
            unloaded.put(l.getString("ewbsListNo"), new LinkedHashMap<String, Long>());
        }
        for (JSONObject s : objects(seed.getJSONArray("seals"))) {
            s.put("creatTime", parseTime(s.get("seal_date")));
            seals.add(s);
            sealKeys.add(sealKey(s));
        }
        for (JSONObject t : objects(seed.getJSONArray("cleanTasks"))) {
            if (isEmpty(t.getString("createdTime"))) {
                t.put("createdTime", fmt(now));
            }
            cleanTasks.put(t.getString("taskNo"), t);
            cleared.put(t.getString("taskNo"), new LinkedHashMap<String, Long>());
        }
        for (JSONObject p : objects(seed.getJSONArray("pallets"))) {
            JSONObject user = employees.get(p.getString("palletUserCode"));
            p.put("palletUserName", user == null ? "" : user.getString("employeeName"));
            p.put("palletTime", now);
            pallets.put(p.getString("palletCode"), p);
            Map<String, JSONObject> m = new LinkedHashMap<String, JSONObject>();
            for (Object sub : p.getJSONArray("subBills")) {
                m.put((String) sub, trayRow((String) sub, p.getString("siteCode")));
            }
            members.put(p.getString("palletCode"), m);
            // 种子中已分拣的托：sortUserCode 为分拣人
            JSONObject sorter = employees.get(p.getString("sortUserCode"));
            for (String sub : sorter == null ? new HashSet<String>() : m.keySet()) {
                JSONObject s = new JSONObject();
                s.put("subBillCode", sub);
                s.put("billCode", subToEwb.get(sub));
                s.put("palletCode", p.getString("palletCode"));
                s.put("siteCode", p.getString("siteCode"));
                s.put("sortUserCode", sorter.getString("employeeNo"));
                s.put("sortUserName", sorter.getString("employeeName"));
                s.put("sortTime", now);
                sorted.put(sub, s);
            }
            p.remove("subBills");
            p.remove("sortUserCode");
        }
    }

    /**
     * 处理一次请求：req 为解密后的 {userCode, password, deviceNo, loginTime, data}
     */
    public synchronized Reply handle(String type, JSONObject req, String host) {
        JSONObject user = employees.get(req.getString("userCode"));
        if (!NO_SESSION.contains(type) && !signedIn(req, user)) {
            return fail(SESSION_EXPIRED);
        }
        Object data = req.get("data");
        JSONObject d = data instanceof JSONObject ? (JSONObject) data : null;
        JSONArray a = data instanceof JSONArray ? (JSONArray) data : null;
        String site = user == null ? "" : user.getString("parentSiteCode");
        try {
            switch (type) {
                case "pdaLoginService":
                    return login(req, user, d);
                case "pdaLogoutService":
                    return logout(req, user);
                case "pwdUpdateService":
                    return changePassword(user, d);
                case "versionUpdateService":
                    return checkVersion(d, host);
                case "siteSyncService":
                    return siteSync(d);
                case "employeeSyncService":
                    return employeeSync(d);
                case "slipSyncService":
                    return ok(changedAfter(errorTypes, "lastTime", d == null ? null : d.get("lastTime")));
                case "innerExceptionSyncService":
                    return innerSync(d);
                case "billRuleDownloadService":
                    JSONObject rules = new JSONObject();
                    rules.put("ruleArray", ewbRules);
                    return ok(rules);
                case "userBehaviorMonitorService":
                    return d == null ? fail(BAD_DATA) : keep("behavior", d.getString("loginName") + "|" + d.get("visitTime") + "|" + d.get("visitMenu"), d);
                case "taskValidateService":
                    return validateTask(d, site);
                case "pdaEwbsDownloadService":
                    return ewbsDownload(d, site);
                case "searchMainBillService":
                    return searchMainBill(d, site);
                case "cleanTaskService":
                    return cleanTask(d);
                case "scanDataService":
                    return scanUpload(a != null ? a : d != null ? single(d) : null, site);
                case "taskSubmitService":
                    return taskSubmit(d);
                case "scanSubListService":
                    return scanSubList(d);
                case "queryTaskList":
                    return queryTaskList(site);
                case "taskBackService":
                    return taskBack(d);
                case "unloadQueueService":
                    return unloadQueue(req, d, site);
                case "platformVerificationService":
                    return platformVerify(d);
                case "palletRatioQueryService":
                    JSONObject s1 = d == null ? null : sites.get(d.getString("siteCode"));
                    return s1 == null ? fail("站点不存在") : ok(String.valueOf(s1.getIntValue("palletRatio")));
                case "palletDirectionService":
                    JSONObject s2 = d == null ? null : siteByName(d.getString("siteName"));
                    return s2 == null ? fail("站点不存在") : ok(String.valueOf(s2.getIntValue("directionCount")));
                case "palletDownloadService":
                    return palletDownload(d, site);
                case "palletUploadService":
                    return palletUpload(a, user, site);
                case "areaDownloadService":
                    JSONObject s3 = d == null ? null : siteByName(d.getString("siteName"));
                    return s3 == null ? fail("站点不存在") : ok(s3.getJSONArray("areas"));
                case "sortingDataUploadService":
                    return sortingUpload(a, user, site);
                case "sortSumQueryService":
                    return sortSum(d);
                case "kdSortUploadService":
                    return keepAll("kdSort", a, "billNo", "moveScanTime");
                case "operationPhotoUploadService":
                    return keepAll("photo", a, "ewbsListNo", "operationTime", "photoUrl");
                case "exceptionReportService":
                    return exceptionReport(d);
                case "slipSubmitService":
                    return slipSubmit(d);
                case "innerExceptionRepService":
                    return innerReport(d);
                case "commitSealInfoListService":
                    return sealSubmit(a);
                case "commitSealInfoService":
                    return sealSubmit(d == null ? null : single(d));
                case "queryTaskNo4SealService":
                    return sealTasks(d, site);
                case "queryTaskNoAndCarNoService":
                    return sealCar(d);
                case "judgeSealStatusService":
                    return sealStatus(d);
                case "sealCodeEquServiceUrlService":
                    return sealCompare(d);
                default:
                    return fail("未知的接口类型：" + type);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return fail(BAD_DATA);
        }
    }

    // ---------------------------------------------------------------- 登录与基础数据

    private boolean active(JSONObject user) {
        return user != null && user.getIntValue("rdStatus") == 1 && user.getIntValue("blUse") == 1;
    }

    /**
     * 在用员工，且密码正确或本设备有登录会话（改密后报文里仍是旧密码）
     */
    private boolean signedIn(JSONObject req, JSONObject user) {
        return active(user) && (user.getString("password").equals(req.getString("password"))
                || sessions.containsKey(req.getString("userCode") + "|" + req.getString("deviceNo")));
    }

    private Reply login(JSONObject req, JSONObject user, JSONObject d) {
        if (!active(user) || !user.getString("password").equals(req.getString("password"))) {
            return fail("用户名或密码错误");
        }
        if (d == null) {
            return fail(BAD_DATA);
        }
        long now = System.currentTimeMillis();
        JSONObject s = new JSONObject();
        s.put("userCode", req.getString("userCode"));
        s.put("deviceNo", req.getString("deviceNo"));
        s.put("teamName", d.getString("teamName"));
        s.put("groupName", d.getString("groupName"));
        s.put("membersStr", d.getString("membersStr"));
        s.put("siteName", d.getString("siteName"));
        s.put("version", d.getString("version"));
        s.put("loginTime", now);
        sessions.put(req.getString("userCode") + "|" + req.getString("deviceNo"), s);
        JSONObject r = new JSONObject();
        r.put("loginTime", now);
        return ok(r);
    }

    private Reply logout(JSONObject req, JSONObject user) {
        if (user == null) {
            return fail("用户不存在");
        }
        sessions.remove(req.getString("userCode") + "|" + req.getString("deviceNo"));
        return ok("");
    }

    private Reply changePassword(JSONObject user, JSONObject d) {
        if (d == null || isEmpty(d.getString("newPassword"))) {
            return fail(BAD_DATA);
        }
        if (!user.getString("password").equals(d.getString("password"))) {
            return fail("原密码错误");
        }
        user.put("password", d.getString("newPassword"));
        user.put("lastTime", fmt(System.currentTimeMillis()));
        return ok("");
    }

    private Reply checkVersion(JSONObject d, String host) {
        String mine = d == null ? null : d.getString("version");
        String latest = version.getString("version");
        boolean newer = isEmpty(mine) || versionNumber(latest) > versionNumber(mine);
        File apk = apkFile();
        JSONObject info = new JSONObject();
        info.put("version", latest);
        info.put("content", newer ? version.getString("content") : "当前已是最新版本");
        info.put("url", "http://" + host + "/apk/ANDPDA.apk");
        info.put("appLength", apk != null && apk.isFile() ? (int) apk.length() : 0);
        info.put("isForce", newer ? version.getIntValue("isForce") : 0);
        return ok(info);
    }

    /**
     * 仅测试用：服务端发布新版本（改种子中的最新版本号）
     */
    synchronized void setVersion(String v) {
        version.put("version", v);
    }

    File apkFile() {
        String path = version.getString("apkFile");
        return isEmpty(path) ? null : new File(path);
    }

    private static long versionNumber(String v) {
        try {
            return Long.parseLong(v.replace(".", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    private Reply siteSync(JSONObject d) {
        JSONArray out = new JSONArray();
        for (Object o : changedAfter(new JSONArray(new ArrayList<Object>(sites.values())), "lastTime", d == null ? null : d.get("lastTime"))) {
            JSONObject s = (JSONObject) o;
            JSONObject r = new JSONObject();
            for (String k : new String[]{"siteId", "siteCode", "siteName", "sitePinyin", "siteType", "parentSiteCode", "rdStatus", "lastTime"}) {
                r.put(k, s.get(k));
            }
            out.add(r);
        }
        return ok(out);
    }

    /**
     * 站点下的员工；pdaPwd 为 MD5Util 的摘要，与本地登录的比对方式一致
     */
    private Reply employeeSync(JSONObject d) {
        if (d == null) {
            return fail(BAD_DATA);
        }
        String siteCode = d.getString("siteCode");
        long since = parseTime(d.get("lastTime"));
        JSONArray out = new JSONArray();
        for (JSONObject e : employees.values()) {
            if (!e.getString("parentSiteCode").equals(siteCode) || parseTime(e.get("lastTime")) <= since) {
                continue;
            }
            JSONObject r = new JSONObject();
            for (String k : new String[]{"userId", "employeeNo", "employeeName", "employeeCode", "employeePinyin", "parentSiteCode", "rdStatus", "blUse", "scanManType"}) {
                r.put(k, e.get(k));
            }
            r.put("parentSiteName", siteName(siteCode));
            r.put("pdaPwd", MD5Util.encryption(e.getString("password")));
            r.put("lastTime", parseTime(e.get("lastTime")));
            out.add(r);
        }
        return ok(out);
    }

    private Reply innerSync(JSONObject d) {
        Object since = d == null ? null : d.get("lastUpdateTime");
        JSONObject r = new JSONObject();
        r.put("errorCategory", changedAfter(innerCategories, "lastUpdateTime", since));
        r.put("errorType", changedAfter(innerTypes, "lastUpdateTime", since));
        return ok(r);
    }

    private JSONArray changedAfter(JSONArray rows, String key, Object since) {
        long t = parseTime(since);
        JSONArray out = new JSONArray();
        for (JSONObject r : objects(rows)) {
            if (parseTime(r.get(key)) > t) {
                out.add(r);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- 装卸车任务

    /**
     * "23"/"02" 装车，"22"/"03" 卸车
     */
    private static Boolean isLoad(String status) {
        if ("23".equals(status) || "02".equals(status)) {
            return Boolean.TRUE;
        }
        if ("22".equals(status) || "03".equals(status)) {
            return Boolean.FALSE;
        }
        return null;
    }

    private Reply validateTask(JSONObject d, String site) {
        if (d == null) {
            return fail(BAD_DATA);
        }
        JSONObject l = lists.get(d.getString("taskCode"));
        Boolean load = isLoad(d.getString("status"));
        if (load == null) {
            return fail("任务状态参数错误");
        }
        if (l == null) {
            return fail("任务不存在");
        }
        int status = l.getIntValue("ewbListStatus");
        if (load) {
            if (status == 1 || status == 3) {
                return fail("该车次已经发车，无法装车");
            }
            if (status == 2) {
                return fail("该任务已卸车完成");
            }
            if (!site.equals(l.getString("siteCode"))) {
                return reply(2, null, "该交接单不是本站发出（" + siteName(l.getString("siteCode")) + "），是否继续装车？");
            }
        } else {
            if (status == 0) {
                return fail("该交接单尚未发车，不允许卸车");
            }
            if (status == 2) {
                return fail("该交接单已卸车");
            }
            if (!site.equals(l.getString("nextSiteCode"))) {
                return reply(2, null, "该交接单的到达站为" + siteName(l.getString("nextSiteCode")) + "，是否继续卸车？");
            }
        }
        return ok("");
    }

    private Reply ewbsDownload(JSONObject d, String site) {
        if (d == null) {
            return fail(BAD_DATA);
        }
        Boolean load = isLoad(d.getString("status"));
        if (load == null) {
            return fail("任务状态参数错误");
        }
        JSONObject l = lists.get(d.getString("ewbsListNo"));
        int status = l == null ? 0 : l.getIntValue("ewbListStatus");
        int resultType = l == null ? 1 : load ? 0 : status == 0 ? 3 : status == 2 ? 2 : 0;
        JSONObject r = new JSONObject();
        r.put("resultType", resultType);
        r.put("resultInfo", RESULT_INFO[resultType]);
        JSONArray arr = new JSONArray();
        if (l != null) {
            arr.add(listEntity(l, load, site));
            r.put("platformCode", l.getString("platformCode"));
        }
        r.put("pdaEwbsInfoEntity", arr);
        return ok(r);
    }

    /**
     * PdaEwbListEntity：清单及其运单（hewbList 为清单上的子单，scanHewbList 为已装/已卸的子单）
     */
    private JSONObject listEntity(JSONObject l, boolean load, String site) {
        String no = l.getString("ewbsListNo");
        JSONObject e = new JSONObject();
        for (String k : new String[]{"ewbsListNo", "taskNo", "carNo", "siteCode", "nextSiteCode", "platformCode", "ewbListType", "ewbsType", "createdTime", "ewbListStatus"}) {
            e.put(k, l.get(k));
        }
        e.put("siteName", siteName(l.getString("siteCode")));
        e.put("nextSiteName", siteName(l.getString("nextSiteCode")));
        Map<String, Long> scanned = (load ? loaded : unloaded).get(no);
        JSONArray infos = new JSONArray();
        for (Object o : l.getJSONArray("ewbNos")) {
            JSONObject w = waybills.get(o);
            if (w == null) {
                continue;
            }
            List<String> subs = subsOf(w);
            JSONObject i = ewbInfo(w, site);
            i.put("mainWeight", w.getDoubleValue("weight"));
            i.put("mainVol", w.getDoubleValue("vol"));
            i.put("sonWeight", w.getDoubleValue("weight") / subs.size());
            i.put("sonVol", w.getDoubleValue("vol") / subs.size());
            i.put("outStockPiece", subs.size());
            i.put("preSiteName", e.getString("siteName"));
            // 卸车时的下一站为本站之后的路由站点（集托方向）
            i.put("nextSiteName", load ? e.getString("nextSiteName") : trayRow(subs.get(0), l.getString("nextSiteCode")).getString("nextSiteName"));
            i.put("areaCode", areaFor(site, i.getString("nextSiteName")));
            JSONArray h = new JSONArray();
            JSONArray sh = new JSONArray();
            for (String sub : subs) {
                h.add(hewb(sub, no, null));
                if (scanned.containsKey(sub)) {
                    sh.add(hewb(sub, no, scanned.get(sub)));
                }
            }
            i.put("hewbList", h);
            i.put("scanHewbList", sh);
            infos.add(i);
        }
        e.put("ewbInfoList", infos);
        e.put("ticketCount", infos.size());
        return e;
    }

    private JSONObject hewb(String sub, String taskNo, Long scanTime) {
        JSONObject h = new JSONObject();
        h.put("hewbNo", sub);
        h.put("ewbNo", subToEwb.get(sub));
        h.put("taskNo", taskNo);
        if (scanTime != null) {
            h.put("scanTime", scanTime);
        }
        return h;
    }

    /**
     * 运单公共字段；ewbstock 为 site 站点当前库存件数
     */
    private JSONObject ewbInfo(JSONObject w, String site) {
        JSONObject i = new JSONObject();
        for (String k : new String[]{"ewbNo", "piece", "weight", "vol", "calcWeight", "servicesType", "packageType", "ewbDate", "sendSiteCode", "dispatchSiteCode"}) {
            i.put(k, w.get(k));
        }
        i.put("sendSiteName", siteName(w.getString("sendSiteCode")));
        i.put("dispatchSiteName", siteName(w.getString("dispatchSiteCode")));
        String center = centerOf(w.getString("dispatchSiteCode"));
        i.put("disCenterSiteCode", center);
        i.put("disCenterSiteName", siteName(center));
        int inStock = 0;
        for (String sub : subsOf(w)) {
            if (site != null && site.equals(stock.get(sub))) {
                inStock++;
            }
        }
        i.put("ewbstock", inStock);
        i.put("isTurnEwb", w.getIntValue("isTurnEwb"));
        i.put("colorType", w.getIntValue("colorType"));
        return i;
    }

    private Reply searchMainBill(JSONObject d, String site) {
        if (d == null || d.getJSONArray("hewbNoList") == null) {
            return fail(BAD_DATA);
        }
        String at = isEmpty(d.getString("siteCode")) ? site : d.getString("siteCode");
        Set<String> found = new LinkedHashSet<String>();
        for (Object o : d.getJSONArray("hewbNoList")) {
            String code = String.valueOf(o);
            String ewb = subToEwb.containsKey(code) ? subToEwb.get(code) : waybills.containsKey(code) ? code : null;
            if (ewb != null) {
                found.add(ewb);
            }
        }
        if (found.isEmpty()) {
            return fail("未查询到运单");
        }
        JSONArray out = new JSONArray();
        for (String ewb : found) {
            JSONObject w = waybills.get(ewb);
            JSONObject i = ewbInfo(w, at);
            i.put("mainWeight", w.getDoubleValue("weight"));
            i.put("mainVol", w.getDoubleValue("vol"));
            String center = siteName(centerOf(w.getString("dispatchSiteCode")));
            i.put("dispatchParentSiteName", center);
            i.put("dispatchFirstBelongName", center);
            i.put("countRetrent", 0);
            i.put("isRepeatScan", w.getBooleanValue("signed") ? "Y" : "N");
            JSONArray h = new JSONArray();
            for (String sub : subsOf(w)) {
                h.add(hewb(sub, null, null));
            }
            i.put("hewbList", h);
            i.put("rtLine", route(w));
            out.add(i);
        }
        return ok(out);
    }

    /**
     * 路由 RtLine：viaType 1 始发、2 经停、3 目的
     */
    private JSONObject route(JSONObject w) {
        List<JSONObject> stops = objects(w.getJSONArray("route"));
        JSONArray via = new JSONArray();
        int stay = 0;
        for (int n = 0; n < stops.size(); n++) {
            JSONObject s = stops.get(n);
            JSONObject v = new JSONObject();
            v.put("viaType", n == 0 ? 1 : n == stops.size() - 1 ? 3 : 2);
            v.put("viaSiteName", siteName(s.getString("site")));
            v.put("arriveMileage", s.getDoubleValue("km"));
            v.put("arriveTime", s.getIntValue("hours"));
            v.put("stayTime", s.getIntValue("stay"));
            stay += s.getIntValue("stay");
            via.add(v);
        }
        JSONObject last = stops.isEmpty() ? new JSONObject() : stops.get(stops.size() - 1);
        JSONObject r = new JSONObject();
        r.put("viaCount", stops.size());
        r.put("totalMileage", last.getDoubleValue("km"));
        r.put("totalTime", last.getIntValue("hours"));
        r.put("stayTime", stay);
        r.put("viaArray", via);
        return r;
    }

    private Reply cleanTask(JSONObject d) {
        if (d == null) {
            return fail(BAD_DATA);
        }
        JSONObject t = cleanTasks.get(d.getString("taskNo"));
        if (t == null) {
            return fail("清仓任务不存在");
        }
        if (t.getBooleanValue("closed")) {
            return fail("该清仓任务已完成");
        }
        String at = t.getString("siteCode");
        Map<String, Long> done = cleared.get(t.getString("taskNo"));
        JSONArray out = new JSONArray();
        JSONArray only = t.getJSONArray("ewbNos");   // 任务限定的运单（种子可给），否则清本站全部库存
        for (JSONObject w : waybills.values()) {
            if (only != null && !only.contains(w.getString("ewbNo"))) {
                continue;
            }
            JSONArray subs = new JSONArray();
            int clear = 0;
            for (String sub : subsOf(w)) {
                if (at.equals(stock.get(sub))) {
                    subs.add(sub);
                    if (done.containsKey(sub)) {
                        clear++;
                    }
                }
            }
            if (subs.isEmpty()) {
                continue;
            }
            JSONObject e = new JSONObject();
            e.put("taskNo", t.getString("taskNo"));
            e.put("ewbNo", w.getString("ewbNo"));
            e.put("siteName", siteName(at));
            e.put("dispatchSiteCode", w.getString("dispatchSiteCode"));
            e.put("dispatchSiteName", siteName(w.getString("dispatchSiteCode")));
            e.put("stockPiece", subs.size());
            e.put("clearPiece", clear);
            e.put("clearStatus", clear >= subs.size() ? "1" : "0");
            e.put("errStatus", "0");
            e.put("clearEmployee", t.getString("clearEmployee"));
            e.put("createdTime", t.getString("createdTime"));
            e.put("serviceType", w.getString("servicesType"));
            e.put("weight", w.getDoubleValue("weight"));
            e.put("vol", w.getDoubleValue("vol"));
            e.put("packageType", w.getString("packageType"));
            e.put("goodsName", w.getString("goodsName"));
            e.put("hEwbNoArray", subs);
            out.add(e);
        }
        return ok(out);
    }

    /**
     * 扫描上传：按 uuidKey 去重；02 装车出库、03 卸车入库、30/31 撤销、28 清仓
     */
    private Reply scanUpload(JSONArray rows, String site) {
        if (rows == null) {
            return fail(BAD_DATA);
        }
        for (Object o : rows) {
            if (!(o instanceof JSONObject) || isEmpty(((JSONObject) o).getString("scanType"))) {
                return fail(BAD_DATA);
            }
        }
        int added = 0;
        for (JSONObject r : objects(rows)) {
            String key = r.getString("uuidKey");
            if (isEmpty(key)) {
                key = r.getString("scanType") + "|" + r.getString("subBillCode") + "|" + r.getString("taskCode") + "|" + r.get("scanTime");
            }
            if (scans.containsKey(key)) {
                continue;
            }
            scans.put(key, r);
            added++;
            String sub = r.getString("subBillCode");
            if (isEmpty(sub) || !subToEwb.containsKey(sub)) {
                continue;
            }
            String at = isEmpty(r.getString("scanSite")) ? site : r.getString("scanSite");
            String task = r.getString("taskCode");
            long time = r.get("scanTime") == null ? System.currentTimeMillis() : parseTime(r.get("scanTime"));
            Map<String, Long> load = loaded.get(task);
            Map<String, Long> unload = unloaded.get(task);
            String scanType = r.getString("scanType");
            if ("02".equals(scanType)) {
                stock.remove(sub);
                if (load != null) {
                    load.put(sub, time);
                }
            } else if ("30".equals(scanType)) {
                if (load == null || load.remove(sub) != null) {
                    stock.put(sub, at);
                }
            } else if ("03".equals(scanType)) {
                stock.put(sub, at);
                if (unload != null) {
                    unload.put(sub, time);
                }
            } else if ("31".equals(scanType)) {
                if (unload == null || unload.remove(sub) != null) {
                    stock.remove(sub);
                }
            } else if ("28".equals(scanType) && cleared.containsKey(task)) {
                cleared.get(task).put(sub, time);
                JSONObject man = employees.get(r.getString("scanMan"));
                cleanTasks.get(task).put("clearEmployee", man == null ? r.getString("scanMan") : man.getString("employeeName"));
            }
        }
        return ok(String.valueOf(added));
    }

    /**
     * 任务提交：submit 02 发车、03 卸车完成、28 清仓完成；revoke 放弃任务，已扫件退回
     */
    private Reply taskSubmit(JSONObject d) {
        if (d == null || isEmpty(d.getString("taskNo"))) {
            return fail(BAD_DATA);
        }
        String taskNo = d.getString("taskNo");
        String status = d.getString("status");
        String type = d.getString("type");
        if (!"submit".equals(type) && !"revoke".equals(type)) {
            return fail("提交类型错误");
        }
        JSONObject l = lists.get(taskNo);
        boolean submit = "submit".equals(type);
        if ("28".equals(status) && cleanTasks.containsKey(taskNo) && submit) {
            cleanTasks.get(taskNo).put("closed", true);
        } else if ("02".equals(status) && l != null && l.getIntValue("ewbListStatus") == 0) {
            if (submit) {
                l.put("ewbListStatus", 1);
                l.put("departTime", fmt(System.currentTimeMillis()));
            } else {
                for (String sub : loaded.get(taskNo).keySet()) {
                    stock.put(sub, l.getString("siteCode"));
                }
                loaded.get(taskNo).clear();
            }
        } else if ("03".equals(status) && l != null && l.getIntValue("ewbListStatus") != 2) {
            if (submit) {
                l.put("ewbListStatus", 2);
            } else {
                for (String sub : unloaded.get(taskNo).keySet()) {
                    stock.remove(sub);
                }
                unloaded.get(taskNo).clear();
            }
        }
        keep("submit", taskNo + "|" + status + "|" + type, d);
        return ok("");
    }

    /**
     * 首次扫描通知：记下执行人
     */
    private Reply scanSubList(JSONObject d) {
        if (d == null || isEmpty(d.getString("ewbsListNo"))) {
            return fail(BAD_DATA);
        }
        JSONObject l = lists.get(d.getString("ewbsListNo"));
        if (l != null && isEmpty(l.getString("executeUser"))) {
            l.put("executeUser", d.getString("userName"));
        }
        return keep("scanSubList", d.getString("ewbsListNo") + "|" + d.getString("type"), d);
    }

    /**
     * 本站待办：本站发出未发车的为装车，到达本站已发车未卸的为卸车；已退回的不列出
     */
    private Reply queryTaskList(String site) {
        JSONObject me = sites.get(site);
        JSONArray out = new JSONArray();
        for (JSONObject l : lists.values()) {
            int status = l.getIntValue("ewbListStatus");
            String taskType;
            if (!isEmpty(l.getString("backUser"))) {
                continue;
            } else if (site.equals(l.getString("siteCode")) && status == 0) {
                taskType = "装车";
            } else if (site.equals(l.getString("nextSiteCode")) && status == 1) {
                taskType = "卸车";
            } else {
                continue;
            }
            JSONObject from = sites.get(l.getString("siteCode"));
            JSONObject to = sites.get(l.getString("nextSiteCode"));
            JSONObject car = vehicles.get(l.getString("carNo"));
            JSONObject t = new JSONObject();
            t.put("id", l.getString("ewbsListNo"));
            t.put("ewbsListNo", l.getString("ewbsListNo"));
            t.put("taskNo", l.getString("taskNo"));
            t.put("carNo", l.getString("carNo"));
            t.put("platformCode", l.getString("platformCode"));
            t.put("taskType", taskType);
            t.put("taskStatus", status);
            t.put("siteId", from == null ? 0 : from.getIntValue("siteId"));
            t.put("siteName", siteName(l.getString("siteCode")));
            t.put("nextSiteId", to == null ? 0 : to.getIntValue("siteId"));
            t.put("nextSiteName", siteName(l.getString("nextSiteCode")));
            t.put("planLine", siteName(l.getString("siteCode")) + "-" + siteName(l.getString("nextSiteCode")));
            if (car != null) {
                t.put("carType", car.getString("carType"));
                t.put("carRatedVolume", car.getString("carRatedVolume"));
                t.put("carRatedWeight", car.getString("carRatedWeight"));
            }
            double weight = 0;
            double vol = 0;
            int hours = 0;
            for (Object o : l.getJSONArray("ewbNos")) {
                JSONObject w = waybills.get(o);
                if (w != null) {
                    weight += w.getDoubleValue("weight");
                    vol += w.getDoubleValue("vol");
                    for (JSONObject s : objects(w.getJSONArray("route"))) {
                        if (s.getString("site").equals(l.getString("nextSiteCode"))) {
                            hours = Math.max(hours, s.getIntValue("hours"));
                        }
                    }
                }
            }
            t.put("weight", String.valueOf(weight));
            t.put("volume", String.valueOf(vol));
            t.put("ewbsVotes", l.getJSONArray("ewbNos").size());
            t.put("executeUser", l.getString("executeUser"));
            t.put("createTime", parseTime(l.get("createdTime")));
            if (!isEmpty(l.getString("departTime"))) {
                long depart = parseTime(l.get("departTime"));
                t.put("taskStartTime", depart);
                t.put("arrivalTime", depart + hours * 3600000L);
            }
            if (me != null) {
                t.put("permissionsSiteId", me.getIntValue("siteId"));
                t.put("permissionsSiteName", me.getString("siteName"));
                t.put("permissionsSiteCode", site);
            }
            out.add(t);
        }
        return ok(out);
    }

    private Reply taskBack(JSONObject d) {
        if (d == null) {
            return fail(BAD_DATA);
        }
        JSONObject l = lists.get(d.getString("ewbsListNo"));
        if (l == null) {
            return fail("任务不存在");
        }
        if (isEmpty(l.getString("backUser"))) {
            l.put("backUser", isEmpty(d.getString("backUser")) ? "-" : d.getString("backUser"));
            l.put("backReason", d.getString("backReason"));
            l.put("backTime", d.getString("backTime"));
        }
        return ok("");
    }

    /**
     * 卸车排队：1 排队、2 退出、3 查询；queueCode 我的排队号，frontNum 前面的车辆数（未排队时为队列长度）
     */
    private Reply unloadQueue(JSONObject req, JSONObject d, String site) {
        if (d == null) {
            return fail(BAD_DATA);
        }
        String siteName = isEmpty(d.getString("siteName")) ? siteName(site) : d.getString("siteName");
        List<JSONObject> q = queues.get(siteName);
        if (q == null) {
            q = new ArrayList<JSONObject>();
            queues.put(siteName, q);
        }
        String me = (isEmpty(d.getString("userCode")) ? req.getString("userCode") : d.getString("userCode"))
                + "|" + (isEmpty(d.getString("deviceNo")) ? req.getString("deviceNo") : d.getString("deviceNo"));
        int idx = -1;
        for (int n = 0; n < q.size(); n++) {
            if (q.get(n).getString("key").equals(me)) {
                idx = n;
            }
        }
        String type = d.getString("type");
        if ("1".equals(type) && idx < 0) {
            int seq = queueSeq.containsKey(siteName) ? queueSeq.get(siteName) + 1 : 1;
            queueSeq.put(siteName, seq);
            JSONObject e = new JSONObject();
            e.put("key", me);
            e.put("queueCode", seq);
            q.add(e);
            idx = q.size() - 1;
        } else if ("2".equals(type) && idx >= 0) {
            q.remove(idx);
            idx = -1;
        } else if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
            return fail(BAD_DATA);
        }
        JSONObject info = new JSONObject();
        info.put("isQueueIn", idx >= 0 ? 1 : 0);
        info.put("queueCode", idx >= 0 ? q.get(idx).getIntValue("queueCode") : 0);
        info.put("frontNum", idx >= 0 ? idx : q.size());
        JSONObject r = new JSONObject();
        r.put("resultInfo", info);
        return ok(r);
    }

    private Reply platformVerify(JSONObject d) {
        JSONObject s = d == null ? null : siteByName(d.getString("permissionsSiteName"));
        if (s == null) {
            return fail("站点不存在");
        }
        String code = d.getString("plateformCode");
        boolean found = s.getJSONArray("docks").contains(code);
        JSONObject r = new JSONObject();
        r.put("success", found);
        r.put("msg", found ? "月台校验通过" : s.getString("siteName") + "没有" + code + "号月台");
        return ok(r);
    }

    // ---------------------------------------------------------------- 集托与分拣

    private Reply palletUpload(JSONArray rows, JSONObject user, String site) {
        if (rows == null) {
            return fail(BAD_DATA);
        }
        for (Object o : rows) {
            if (!(o instanceof JSONObject) || isEmpty(((JSONObject) o).getString("palletCode"))
                    || !Arrays.asList("1", "2", "3", "4", "5").contains(((JSONObject) o).getString("type"))) {
                return fail("托盘数据格式错误");
            }
        }
        int added = 0;
        for (JSONObject r : objects(rows)) {
            String type = r.getString("type");
            String sub = r.getString("subBillCode");
            if (!palletEvents.add(type + "|" + r.getString("palletCode") + "|" + sub + "|" + r.getString("taskCode") + "|" + r.get("palletTime"))) {
                continue;
            }
            added++;
            JSONObject p = pallet(r, user, site);
            if ("4".equals(type)) {
                p.put("closed", false);
            } else if ("5".equals(type)) {
                p.put("closed", true);
            } else if (!isEmpty(sub) && "3".equals(type)) {
                members.get(p.getString("palletCode")).remove(sub);
            } else if (!isEmpty(sub)) {
                putMember(p, sub, r);
            }
        }
        return ok(String.valueOf(added));
    }

    private JSONObject pallet(JSONObject r, JSONObject user, String site) {
        String code = r.getString("palletCode");
        JSONObject p = pallets.get(code);
        if (p == null) {
            p = new JSONObject();
            p.put("palletCode", code);
            p.put("siteCode", isEmpty(r.getString("siteCode")) ? site : r.getString("siteCode"));
            p.put("palletUserCode", isEmpty(r.getString("palletUserCode")) && user != null ? user.getString("employeeNo") : r.getString("palletUserCode"));
            p.put("palletUserName", isEmpty(r.getString("palletUserName")) && user != null ? user.getString("employeeName") : r.getString("palletUserName"));
            p.put("palletTime", r.get("palletTime") == null ? System.currentTimeMillis() : parseTime(r.get("palletTime")));
            p.put("closed", false);
            pallets.put(code, p);
            members.put(code, new LinkedHashMap<String, JSONObject>());
        }
        if (!isEmpty(r.getString("taskCode"))) {
            p.put("taskCode", r.getString("taskCode"));
        }
        return p;
    }

    /**
     * 子单只在一个托上：先从其他托移除
     */
    private void putMember(JSONObject p, String sub, JSONObject r) {
        for (Map<String, JSONObject> m : members.values()) {
            m.remove(sub);
        }
        JSONObject row = new JSONObject();
        row.putAll(r);
        row.remove("type");
        row.remove("uploadStatus");
        members.get(p.getString("palletCode")).put(sub, row);
    }

    private JSONObject palletOf(String sub, String siteCode) {
        for (JSONObject p : pallets.values()) {
            if (members.get(p.getString("palletCode")).containsKey(sub)
                    && (isEmpty(siteCode) || siteCode.equals(p.getString("siteCode")))) {
                return p;
            }
        }
        return null;
    }

    /**
     * 托上子单：上传的字段优先，缺的按运单与路由补齐，附上集托人与分拣人
     */
    private JSONArray memberRows(JSONObject p) {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONObject> e : members.get(p.getString("palletCode")).entrySet()) {
            JSONObject m = trayRow(e.getKey(), p.getString("siteCode"));
            for (String k : new String[]{"advantageGoods", "productType", "areaMaintainStatus"}) {
                m.put(k, p.get(k));
            }
            for (Map.Entry<String, Object> f : e.getValue().entrySet()) {
                if (f.getValue() != null && !"".equals(f.getValue())) {
                    m.put(f.getKey(), f.getValue());
                }
            }
            m.put("palletCode", p.getString("palletCode"));
            m.put("palletUserCode", p.getString("palletUserCode"));
            m.put("palletUserName", p.getString("palletUserName"));
            m.put("palletTime", p.getLongValue("palletTime"));
            m.put("siteCode", p.getString("siteCode"));
            if (isEmpty(m.getString("taskCode"))) {
                m.put("taskCode", p.getString("taskCode"));
            }
            JSONObject s = sortOf(p);
            if (s != null) {
                m.put("sortUserCode", s.getString("sortUserCode"));
                m.put("sortUserName", s.getString("sortUserName"));
                m.put("sortTime", s.getLongValue("sortTime"));
            }
            out.add(m);
        }
        return out;
    }

    /**
     * 托的分拣记录：托上任一子单已分拣即整托已分拣（分拣人按托显示）
     */
    private JSONObject sortOf(JSONObject p) {
        for (String sub : members.get(p.getString("palletCode")).keySet()) {
            if (sorted.containsKey(sub)) {
                return sorted.get(sub);
            }
        }
        return null;
    }

    private JSONObject trayRow(String sub, String siteCode) {
        JSONObject m = new JSONObject();
        m.put("subBillCode", sub);
        m.put("nextSiteName", "");
        JSONObject w = waybills.get(subToEwb.get(sub));
        if (w == null) {
            return m;
        }
        int piece = w.getIntValue("piece");
        String next = siteName(w.getString("dispatchSiteCode"));
        String pre = siteName(w.getString("sendSiteCode"));
        List<JSONObject> stops = objects(w.getJSONArray("route"));
        for (int n = 0; n < stops.size(); n++) {
            if (stops.get(n).getString("site").equals(siteCode)) {
                if (n + 1 < stops.size()) {
                    next = siteName(stops.get(n + 1).getString("site"));
                }
                if (n > 0) {
                    pre = siteName(stops.get(n - 1).getString("site"));
                }
            }
        }
        m.put("billCode", w.getString("ewbNo"));
        m.put("piece", piece);
        m.put("outPiece", piece);
        m.put("servicesType", w.getString("servicesType"));
        m.put("packageType", w.getString("packageType"));
        m.put("sonWeight", w.getDoubleValue("weight") / piece);
        m.put("sonVol", w.getDoubleValue("vol") / piece);
        m.put("calcWeight", w.getDoubleValue("calcWeight") / piece);
        m.put("nextSiteName", next);
        m.put("preSiteName", pre);
        m.put("areaCode", areaFor(siteCode, next));
        return m;
    }

    /**
     * type 2：子单所在托（分拣）；type 1：按托号/任务号或子单查托上明细
     */
    private Reply palletDownload(JSONObject d, String site) {
        if (d == null) {
            return fail(BAD_DATA);
        }
        String type = d.getString("type");
        String sub = d.getString("subBillCode");
        String siteCode = isEmpty(d.getString("siteCode")) ? site : d.getString("siteCode");
        JSONObject p = null;
        if ("1".equals(type) && !isEmpty(d.getString("palletCode"))) {
            p = pallets.get(d.getString("palletCode"));
        } else if ("1".equals(type) || "2".equals(type)) {
            if (isEmpty(sub)) {
                return fail(BAD_DATA);
            }
            p = palletOf(sub, siteCode);
        } else {
            return fail("查询类型错误");
        }
        if (p == null) {
            return ok(new JSONArray());
        }
        JSONArray rows = memberRows(p);
        if ("2".equals(type)) {
            if (!p.getBooleanValue("closed")) {
                return reply(1, rows, "集托未完成，请稍后分拣");
            }
            if (!sorted.containsKey(sub)) {
                for (String other : members.get(p.getString("palletCode")).keySet()) {
                    if (sorted.containsKey(other)) {
                        return reply(2, rows, "该子单所在托其他子单已被分拣");
                    }
                }
            }
        }
        return ok(rows);
    }

    /**
     * 分拣上传：1 分拣（记分拣人与时间）、2 插入托（分拣到该托）、3 移出托（不再算已分拣）
     */
    private Reply sortingUpload(JSONArray rows, JSONObject user, String site) {
        if (rows == null) {
            return fail(BAD_DATA);
        }
        for (Object o : rows) {
            if (!(o instanceof JSONObject) || isEmpty(((JSONObject) o).getString("subBillCode"))
                    || !Arrays.asList("1", "2", "3").contains(((JSONObject) o).getString("type"))
                    || !"1".equals(((JSONObject) o).getString("type")) && isEmpty(((JSONObject) o).getString("palletCode"))) {
                return fail("分拣数据格式错误");
            }
        }
        int added = 0;
        for (JSONObject r : objects(rows)) {
            String sub = r.getString("subBillCode");
            String type = r.getString("type");
            if ("1".equals(type)) {
                if (sorted.containsKey(sub)) {
                    continue;
                }
                sorted.put(sub, sortRow(r, user, site));
            } else if ("2".equals(type)) {
                JSONObject row = new JSONObject();
                row.put("subBillCode", sub);
                row.put("billCode", r.getString("billCode"));
                row.put("palletCode", r.getString("palletCode"));
                row.put("siteCode", r.getString("siteCode"));
                putMember(pallet(row, user, site), sub, row);
                sorted.put(sub, sortRow(r, user, site));
            } else if (members.containsKey(r.getString("palletCode"))) {
                members.get(r.getString("palletCode")).remove(sub);
                sorted.remove(sub);
            }
            added++;
        }
        return ok(String.valueOf(added));
    }

    /**
     * 分拣记录：子单分拣到所传的托上，分拣人缺省为上传人
     */
    private JSONObject sortRow(JSONObject r, JSONObject user, String site) {
        String sub = r.getString("subBillCode");
        JSONObject s = new JSONObject();
        s.put("subBillCode", sub);
        s.put("billCode", isEmpty(r.getString("billCode")) ? subToEwb.get(sub) : r.getString("billCode"));
        s.put("palletCode", r.getString("palletCode"));
        s.put("siteCode", isEmpty(r.getString("siteCode")) ? site : r.getString("siteCode"));
        s.put("sortUserCode", isEmpty(r.getString("sortUserCode")) ? user.getString("employeeNo") : r.getString("sortUserCode"));
        s.put("sortUserName", isEmpty(r.getString("sortUserName")) ? user.getString("employeeName") : r.getString("sortUserName"));
        s.put("sortTime", System.currentTimeMillis());
        return s;
    }

    /**
     * 某人某天在某站的分拣件数
     */
    private Reply sortSum(JSONObject d) {
        if (d == null) {
            return fail(BAD_DATA);
        }
        String day = d.getString("sortTime");
        int count = 0;
        for (JSONObject s : sorted.values()) {
            if (s.getString("sortUserCode").equals(d.getString("sortUserCode"))
                    && (isEmpty(d.getString("siteCode")) || d.getString("siteCode").equals(s.getString("siteCode")))
                    && (isEmpty(day) || fmt(s.getLongValue("sortTime")).startsWith(day))) {
                count++;
            }
        }
        return ok(String.valueOf(count));
    }

    // ---------------------------------------------------------------- 异常上报

    /**
     * 分拣异常上报（货区错放、绑托错误）：托上明细必有，至少一张照片，照片为 Base64 的 JPEG
     */
    private Reply exceptionReport(JSONObject d) {
        if (d == null || d.getJSONArray("palletList") == null || d.getJSONArray("palletList").isEmpty()) {
            return fail(BAD_DATA);
        }
        JSONArray photos = d.getJSONArray("attachList");
        if (photos == null || photos.isEmpty()) {
            return fail("请上传照片");
        }
        for (JSONObject a : objects(photos)) {
            byte[] jpg;
            try {
                jpg = java.util.Base64.getMimeDecoder().decode(String.valueOf(a.getString("attachFileStr")));
            } catch (IllegalArgumentException e) {
                jpg = new byte[0];
            }
            if (jpg.length < 2 || jpg[0] != (byte) 0xFF || jpg[1] != (byte) 0xD8) {
                return fail("照片数据错误：" + a.getString("attachName"));
            }
        }
        return keep("exceptionReport", d.getString("reportUserCode") + "|" + d.get("reportTime"), d);
    }

    private Reply slipSubmit(JSONObject d) {
        if (d == null) {
            return fail(BAD_DATA);
        }
        JSONObject type = null;
        for (JSONObject t : objects(errorTypes)) {
            if (t.getLongValue("slipTypeIdLB") == d.getLongValue("slipTypeId") && t.getLongValue("parentId") != 0) {
                type = t;
            }
        }
        if (type == null) {
            return fail("异常类型不存在");
        }
        if (type.getIntValue("isRequiredEwbno") == 1 && isEmpty(d.getString("ewbNo"))) {
            return fail("运单号不能为空");
        }
        JSONArray photos = d.getJSONArray("globalAttachmentList");
        if (type.getIntValue("isPicUp") == 1 && (photos == null || photos.isEmpty() || isEmpty(photos.getJSONObject(0).getString("attachFileStr")))) {
            return fail("请上传差错照片");
        }
        return keep("slip", d.getString("ewbNo") + "|" + d.get("slipTypeId") + "|" + d.getString("discovererCode") + "|" + d.get("createdTime"), d);
    }

    private Reply innerReport(JSONObject d) {
        if (d == null) {
            return fail(BAD_DATA);
        }
        JSONObject type = null;
        for (JSONObject t : objects(innerTypes)) {
            if (t.getString("typeCode").equals(d.getString("discrepancyTypeId"))) {
                type = t;
            }
        }
        if (type == null) {
            return fail("内部异常类型不存在");
        }
        if ("1".equals(type.getString("isRequired")) && isEmpty(d.getString("ewbNo"))) {
            return fail("运单号不能为空");
        }
        return keep("innerReport", d.getString("discrepancyCode") + "|" + d.getString("ewbNo") + "|" + d.getString("discrepancyTypeId") + "|" + d.get("reportTime"), d);
    }

    // ---------------------------------------------------------------- 封签

    private static String sealKey(JSONObject s) {
        return s.getString("taskno") + "|" + s.getString("seal_type") + "|" + s.getString("seal_date") + "|" + s.getJSONArray("seal_codes");
    }

    private Reply sealSubmit(JSONArray rows) {
        if (rows == null) {
            return fail(BAD_DATA);
        }
        for (Object o : rows) {
            if (!(o instanceof JSONObject) || isEmpty(((JSONObject) o).getString("taskno"))
                    || !Arrays.asList("seal", "unseal").contains(((JSONObject) o).getString("seal_type"))
                    || ((JSONObject) o).getJSONArray("seal_codes") == null) {
                return fail("封签数据格式错误");
            }
            if (!knownTask(((JSONObject) o).getString("taskno"))) {
                return fail("车线任务不存在：" + ((JSONObject) o).getString("taskno"));
            }
        }
        int added = 0;
        for (JSONObject r : objects(rows)) {
            if (!sealKeys.add(sealKey(r))) {
                continue;
            }
            JSONObject s = new JSONObject();
            for (String k : new String[]{"taskno", "seal_type", "seal_codes", "seal_date", "seal_location_name", "seal_user"}) {
                s.put(k, r.get(k));
            }
            s.put("creatTime", r.getLongValue("creatTime") == 0 ? System.currentTimeMillis() : r.getLongValue("creatTime"));
            seals.add(s);
            added++;
        }
        return ok(String.valueOf(added));
    }

    private boolean knownTask(String taskNo) {
        for (JSONObject l : lists.values()) {
            if (taskNo.equals(l.getString("taskNo"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 最近一条符合的封签记录；location 为空时不限地点，notLocation 为排除的地点
     */
    private JSONObject lastSeal(String taskno, String type, String location, String notLocation) {
        JSONObject last = null;
        for (JSONObject s : seals) {
            if (s.getString("taskno").equals(taskno) && s.getString("seal_type").equals(type)
                    && (location == null || location.equals(s.getString("seal_location_name")))
                    && (notLocation == null || !notLocation.equals(s.getString("seal_location_name")))
                    && (last == null || s.getLongValue("creatTime") >= last.getLongValue("creatTime"))) {
                last = s;
            }
        }
        return last;
    }

    /**
     * seal：本站发出、尚未在本站施封的车线任务；unseal：到达本站、已施封未在本站解封的车线任务
     */
    private Reply sealTasks(JSONObject d, String site) {
        if (d == null || isEmpty(d.getString("carno"))) {
            return fail(BAD_DATA);
        }
        String type = d.getString("seal_type");
        if (!"seal".equals(type) && !"unseal".equals(type)) {
            return fail("封签类型错误");
        }
        String here = siteName(site);
        Set<String> nos = new LinkedHashSet<String>();
        for (JSONObject l : lists.values()) {
            String taskNo = l.getString("taskNo");
            if (!d.getString("carno").equals(l.getString("carNo")) || isEmpty(taskNo)) {
                continue;
            }
            if ("seal".equals(type) && site.equals(l.getString("siteCode")) && l.getIntValue("ewbListStatus") != 2
                    && lastSeal(taskNo, "seal", here, null) == null) {
                nos.add(taskNo);
            } else if ("unseal".equals(type) && site.equals(l.getString("nextSiteCode"))
                    && lastSeal(taskNo, "seal", null, null) != null && lastSeal(taskNo, "unseal", here, null) == null) {
                nos.add(taskNo);
            }
        }
        return reply(1, new JSONArray(new ArrayList<Object>(nos)), nos.isEmpty() ? "未查询到该车辆的车线任务" : null);
    }

    private Reply sealCar(JSONObject d) {
        if (d == null || isEmpty(d.getString("unseal_code"))) {
            return fail(BAD_DATA);
        }
        JSONObject last = null;
        for (JSONObject s : seals) {
            if ("seal".equals(s.getString("seal_type")) && s.getJSONArray("seal_codes").contains(d.getString("unseal_code"))
                    && (last == null || s.getLongValue("creatTime") >= last.getLongValue("creatTime"))) {
                last = s;
            }
        }
        if (last == null) {
            return fail("未查询到该封签号的施封记录");
        }
        String carNo = "";
        for (JSONObject l : lists.values()) {
            if (last.getString("taskno").equals(l.getString("taskNo"))) {
                carNo = l.getString("carNo");
            }
        }
        JSONObject r = new JSONObject();
        r.put("taskNo", last.getString("taskno"));
        r.put("carNo", carNo);
        return ok(r);
    }

    private Reply sealStatus(JSONObject d) {
        if (d == null || isEmpty(d.getString("taskno"))) {
            return fail(BAD_DATA);
        }
        String taskno = d.getString("taskno");
        String here = d.getString("location_name");
        JSONObject r = new JSONObject();
        r.put("locUnSeal", lastSeal(taskno, "unseal", here, null) != null);
        r.put("preLocSeal", lastSeal(taskno, "seal", null, here) != null);
        return ok(r);
    }

    /**
     * 解封码与最近一次施封码比对：一致为“全部匹配”，否则说明缺少/多出的封签号
     */
    private Reply sealCompare(JSONObject d) {
        if (d == null || isEmpty(d.getString("taskno")) || d.getJSONArray("unseal_codes") == null) {
            return fail(BAD_DATA);
        }
        JSONObject seal = lastSeal(d.getString("taskno"), "seal", null, null);
        if (seal == null) {
            return fail("未查询到该任务的施封记录");
        }
        Set<String> sealed = new LinkedHashSet<String>();
        for (Object o : seal.getJSONArray("seal_codes")) {
            sealed.add(String.valueOf(o));
        }
        Set<String> given = new LinkedHashSet<String>();
        for (Object o : d.getJSONArray("unseal_codes")) {
            given.add(String.valueOf(o));
        }
        if (sealed.equals(given)) {
            return ok("全部匹配");
        }
        Set<String> missing = new LinkedHashSet<String>(sealed);
        missing.removeAll(given);
        Set<String> extra = new LinkedHashSet<String>(given);
        extra.removeAll(sealed);
        StringBuilder sb = new StringBuilder("封签号不一致");
        if (!missing.isEmpty()) {
            sb.append("，缺少").append(missing);
        }
        if (!extra.isEmpty()) {
            sb.append("，多出").append(extra);
        }
        return ok(sb.toString());
    }

    // ---------------------------------------------------------------- 测试查看

    /**
     * 邮件替身（StubMail）收到的一封信：发件人、收件人、信的原文
     */
    synchronized void mail(String from, List<String> to, String message) {
        JSONObject m = new JSONObject();
        m.put("from", from);
        m.put("to", to);
        m.put("message", message);
        m.put("time", System.currentTimeMillis());
        keep("mail", String.valueOf(kept("mail").size()), m);
    }

    /**
     * 按类型保存下来的上传（behavior、photo、kdSort、mail 等），按收到的先后
     */
    public synchronized JSONArray kept(String kind) {
        JSONArray a = new JSONArray();
        if (kept.containsKey(kind)) {
            a.addAll(kept.get(kind).values());
        }
        return a;
    }

    // ---------------------------------------------------------------- 工具

    private Reply keep(String kind, String key, JSONObject row) {
        Map<String, JSONObject> m = kept.get(kind);
        if (m == null) {
            m = new LinkedHashMap<String, JSONObject>();
            kept.put(kind, m);
        }
        boolean added = !m.containsKey(key);
        m.put(key, row);
        return ok(added ? "1" : "0");
    }

    private Reply keepAll(String kind, JSONArray rows, String... keys) {
        if (rows == null) {
            return fail(BAD_DATA);
        }
        for (Object o : rows) {
            if (!(o instanceof JSONObject)) {
                return fail(BAD_DATA);
            }
        }
        int added = 0;
        for (JSONObject r : objects(rows)) {
            StringBuilder key = new StringBuilder();
            for (String k : keys) {
                key.append(r.get(k)).append('|');
            }
            added += Integer.parseInt((String) keep(kind, key.toString(), r).payload);
        }
        return ok(String.valueOf(added));
    }

    private static JSONArray single(JSONObject d) {
        JSONArray a = new JSONArray();
        a.add(d);
        return a;
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        if (a != null) {
            for (Object o : a) {
                if (o instanceof JSONObject) {
                    out.add((JSONObject) o);
                }
            }
        }
        return out;
    }

    /**
     * 子单号 = 主单号 + 4 位件序号（0001 起）
     */
    private static List<String> subsOf(JSONObject w) {
        List<String> subs = new ArrayList<String>();
        for (int n = 1; n <= w.getIntValue("piece"); n++) {
            subs.add(w.getString("ewbNo") + String.format("%04d", n));
        }
        return subs;
    }

    private String siteName(String code) {
        JSONObject s = code == null ? null : sites.get(code);
        return s == null ? "" : s.getString("siteName");
    }

    private JSONObject siteByName(String name) {
        for (JSONObject s : sites.values()) {
            if (s.getString("siteName").equals(name)) {
                return s;
            }
        }
        return null;
    }

    /**
     * 派送站所属分拨中心（无上级时为自身）
     */
    private String centerOf(String code) {
        JSONObject s = code == null ? null : sites.get(code);
        return s == null || isEmpty(s.getString("parentSiteCode")) ? code : s.getString("parentSiteCode");
    }

    /**
     * 站点 siteCode 上线路含 dest 的库区
     */
    private String areaFor(String siteCode, String dest) {
        JSONObject s = siteCode == null ? null : sites.get(siteCode);
        if (s != null && !isEmpty(dest)) {
            for (JSONObject area : objects(s.getJSONArray("areas"))) {
                if (Arrays.asList(area.getString("lineName").split(",")).contains(dest)) {
                    return area.getString("areaCode");
                }
            }
        }
        return "";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String fmt(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * 毫秒数、"yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd" 或 "yyyyMMddHHmmss"；无法识别为 0（即全部）
     */
    static long parseTime(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        String s = v.toString().trim();
        if (s.matches("\\d{10,13}")) {
            return Long.parseLong(s);
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss"}) {
            try {
                return new SimpleDateFormat(f).parse(s).getTime();
            } catch (Exception e) {
                // 试下一种格式
            }
        }
        return 0;
    }
}
