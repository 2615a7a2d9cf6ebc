package com.pelvaro.pda.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvaro.pda.utils.DES3;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the carrier's PDA server (the three services behind Constants.url_common,
 * url_upload and url_download, plus the legacy BASE_URL operate path). It serves every path of
 * common/Api on one port with the app's envelope: request {requestStr: DES3(inner JSON), type},
 * reply {resultFlag, responseStr: DES3(payload), failureReason}. The work is done by StubStore
 * over the seed data (seed.json) and what the app uploads.
 * <p>
 * 替代服务器：启动 java com.pelvaro.pda.server.StubServer PORT [seed.json]，
 * 应用端设置系统属性 pda.server=127.0.0.1:PORT 即指向本服务。
 */
public class StubServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    // 旧版单一入口（按报文 type 分发）
    private static final String OPERATE_PATH = "/pda-server/webservice/pdaServerRest/operate";
    // 测试用：发布新版本（见 StubStore.setVersion）
    public static final String VERSION_PATH = "/stub/version";
    // 测试用：查看保存下来的上传，GET /stub/kept?kind=behavior（见 StubStore.kept）
    public static final String KEPT_PATH = "/stub/kept";
    // 邮件替身的端口 = 本服务端口 + MAIL_PORT_OFFSET（与 Constants.useServer 一致）
    public static final int MAIL_PORT_OFFSET = 1000;
    // 路径 -> 接口类型（与 common/Api 中一致）
    private static final Map<String, String> PATHS = new HashMap<String, String>();

    static {
        String[] p = {
                "common/pdaLoginCase.do", "pdaLoginService",
                "common/PdaLogout.do", "pdaLogoutService",
                "common/PdaPwdUpdate.do", "pwdUpdateService",
                "common/doVersionUpdate.do", "versionUpdateService",
                "download/siteSync", "siteSyncService",
                "download/employeeSync", "employeeSyncService",
                "common/PdaSlipSync.do", "slipSyncService",
                "common/innerExceptionSync.do", "innerExceptionSyncService",
                "download/billRuleDownload.do", "billRuleDownloadService",
                "common/userBehaviorMonitor.do", "userBehaviorMonitorService",
                "common/TaskValidate.do", "taskValidateService",
                "download/pdaEwbsDownload", "pdaEwbsDownloadService",
                "common/searchMainBill.do", "searchMainBillService",
                "download/cleanTaskDownload", "cleanTaskService",
                "upload/scanDataServiceupload.do", "scanDataService",
                "upload/taskSubmit.do", "taskSubmitService",
                "common/doScanDataSubList.do", "scanSubListService",
                "common/doQueryTaskList.do", "queryTaskList",
                "common/taskBackSevice.do", "taskBackService",
                "common/iUnloadQueue.do", "unloadQueueService",
                "common/platformVerify", "platformVerificationService",
                "common/palletRatioQuery.do", "palletRatioQueryService",
                "common/palletDirectionQuery", "palletDirectionService",
                "download/palletDownload.do", "palletDownloadService",
                "upload/palletDatarepport.do", "palletUploadService",
                "download/areaInfoDownload", "areaDownloadService",
                "upload/sortingDataUp.do", "sortingDataUploadService",
                "common/sortSumQuery", "sortSumQueryService",
                "upload/kdSortUpload", "kdSortUploadService",
                "upload/iOperationPhotoUpload.do", "operationPhotoUploadService",
                "upload/exceptionReportToFDM.do", "exceptionReportService",
                "upload/slipSubmit.do", "slipSubmitService",
                "upload/innerExceptionRep.do", "innerExceptionRepService",
                "common/commitSealInfoList.do", "commitSealInfoListService",
                "common/commitSealInfo.do", "commitSealInfoService",
                "common/findTaskNoforCarNo.do", "queryTaskNo4SealService",
                "common/findCarNumber.do", "queryTaskNoAndCarNoService",
                "common/findSealInfo.do", "judgeSealStatusService",
                "common/findUndoOrSeal.do", "sealCodeEquServiceUrlService"};
        for (int i = 0; i < p.length; i += 2) {
            PATHS.put("/" + p[i], p[i + 1]);
        }
    }

    private HttpServer server;
    private ExecutorService executor;
    private StubStore store;
    private StubMail mail;

    /**
     * 在 127.0.0.1 的 port 端口启动（0 = 任选空闲端口），种子数据见 StubStore.loadSeed
     */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.store = new StubStore(StubStore.loadSeed());
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.executor);
        final StubServer self = s;
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                self.handle(ex);
            }
        });
        s.server.start();
        // With port 0, the mail receiver also picks its own free port, so its port is not the HTTP
        // port plus MAIL_PORT_OFFSET.
        s.mail = StubMail.start(port == 0 ? 0 : port + MAIL_PORT_OFFSET, s.store);
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * 供系统属性 pda.server 使用的地址，如 127.0.0.1:8082
     */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        mail.stop();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StubServer PORT [seed.json]");
            System.exit(2);
        }
        if (args.length > 1) {
            System.setProperty(StubStore.SEED_PROPERTY, args[1]);
        }
        StubServer s = start(Integer.parseInt(args[0]));
        System.out.println("PDA stub server on http://" + s.getAddress() + "/ (set -Dpda.server=" + s.getAddress() + "), mail on port " + s.mail.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/apk/") && "GET".equals(ex.getRequestMethod())) {
                serveApk(ex);
                return;
            }
            if (VERSION_PATH.equals(path) && "POST".equals(ex.getRequestMethod())) {
                // 仅测试用：改最新版本号（请求体为版本号，如 1.1），模拟服务端发布新版本
                store.setVersion(read(ex.getRequestBody()).trim());
                send(ex, 200, "text/plain; charset=utf-8", "ok".getBytes(UTF8));
                return;
            }
            if (KEPT_PATH.equals(path) && "GET".equals(ex.getRequestMethod())) {
                String q = ex.getRequestURI().getQuery();
                String kind = q != null && q.startsWith("kind=") ? URLDecoder.decode(q.substring(5), "UTF-8") : "";
                send(ex, 200, "application/json; charset=utf-8", store.kept(kind).toJSONString().getBytes(UTF8));
                return;
            }
            if (!PATHS.containsKey(path) && !OPERATE_PATH.equals(path)) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such service: " + path).getBytes(UTF8));
                return;
            }
            StubStore.Reply reply;
            if (!"POST".equals(ex.getRequestMethod())) {
                reply = StubStore.fail("只接受POST请求");
            } else {
                reply = dispatch(path, read(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Host"));
            }
            send(ex, 200, "application/json; charset=utf-8", envelope(reply).toJSONString().getBytes(UTF8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
        }
    }

    /**
     * 解开请求信封 {requestStr, type}（JSON 报文；旧版表单报文也接受），解密后交给 StubStore
     */
    private StubStore.Reply dispatch(String path, String body, String host) {
        String requestStr;
        String type;
        try {
            if (body.trim().startsWith("{")) {
                JSONObject outer = JSON.parseObject(body);
                requestStr = outer.getString("requestStr");
                type = outer.getString("type");
            } else {
                Map<String, String> form = new HashMap<String, String>();
                for (String kv : body.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) {
                        form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                    }
                }
                requestStr = form.get("requestStr");
                type = form.get("type");
            }
        } catch (Exception e) {
            return StubStore.fail("请求报文格式错误");
        }
        String pathType = PATHS.get(path);
        if (pathType != null) {
            // For /common/PdaLogout.do, a body type of "pdaLoginService" fails, while a missing
            // type takes "pdaLogoutService" from the path. OPERATE_PATH has no entry, so there the
            // body type alone decides and must be one of the PATHS values.
            if (type != null && !type.equals(pathType)) {
                return StubStore.fail("接口类型不符：" + type);
            }
            type = pathType;
        }
        if (type == null || !PATHS.containsValue(type)) {
            return StubStore.fail("未知的接口类型：" + type);
        }
        if (requestStr == null || requestStr.length() == 0) {
            return StubStore.fail("请求报文为空");
        }
        JSONObject request;
        try {
            request = JSON.parseObject(DES3.decode(requestStr));
        } catch (Exception e) {
            return StubStore.fail("请求报文解密失败");
        }
        if (request == null) {
            return StubStore.fail("请求报文为空");
        }
        return store.handle(type, request, host);
    }

    /**
     * 应答信封：resultFlag、DES3 加密的 responseStr、failureReason（失败时必有）
     */
    private static JSONObject envelope(StubStore.Reply reply) throws Exception {
        JSONObject o = new JSONObject();
        o.put("resultFlag", reply.flag);
        if (reply.payload != null) {
            String text = reply.payload instanceof String ? (String) reply.payload : JSON.toJSONString(reply.payload);
            o.put("responseStr", DES3.encode(text));
        }
        String reason = reply.reason;
        // A failure with no reason gets "操作失败", so failureReason is present whenever resultFlag is
        // not 1. A success with no reason leaves the key out.
        if (reply.flag != 1 && (reason == null || reason.length() == 0)) {
            reason = "操作失败";
        }
        if (reason != null) {
            o.put("failureReason", reason);
        }
        return o;
    }

    /**
     * 版本更新的安装包（种子 version.apkFile 指向的文件，没有则 404）
     */
    private void serveApk(HttpExchange ex) throws IOException {
        File apk = store.apkFile();
        if (apk == null || !apk.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "no package".getBytes(UTF8));
            return;
        }
        send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
