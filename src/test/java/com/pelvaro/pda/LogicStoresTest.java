/*
 * Round-trips every logic class through the database that MainActivity puts in place: store
 * entities, store a changed copy to see whether it replaces or adds a row, read rows back with raw
 * SQL where-clauses, then delete them. Each test calls start first, so the database exists before
 * any logic call. Small static helpers build the entities with fixed fields, so each test sets
 * only what it checks. The database is shared across tests, so every key carries a System.nanoTime
 * suffix and each test removes its own rows. Within a test the steps must run in order, because
 * later assertions count rows left by earlier stores.
 */
package com.pelvaro.pda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.pelvaro.pda.activity.MainActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.*;
import com.pelvaro.pda.logic.*;
import com.pelvaro.pda.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The logic classes' stores and queries on the shipped database (one test a table family). The
 * database lives for the whole run, so every test works on keys of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LogicStoresTest {

    /** Starts the app as EwbRuleTest does (MainActivity copies the shipped PDA.db) and gives a fresh key. */
    private static String start(String prefix) {
        // setup drives the activity through its start-up, so it must come before any
        // AppData.getDBInstance or logic call in the test.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The nanoTime digits make the key differ on every call. Tests later cut the last nine or
        // ten characters from it, so it must be at least that long.
        return prefix + System.nanoTime();
    }

    /**
     * uuidKey joins task, sub and version, so two scans of one sub-bill with versions 0 and 1 get
     * two keys. For example, sub "80000000010001" at version 1 ends in "800000000100011".
     */
    private static ScanDataEntity scan(String task, String sub, int loadStatic, int version) {
        ScanDataEntity e = new ScanDataEntity();
        e.setUuidKey(task + sub + version);
        e.setTaskCode(task);
        e.setScanType("02");
        e.setSubBillCode(sub);
        // billCode is the first ten characters of sub, so sub must be at least ten characters long
        // or substring throws.
        e.setBillCode(sub.substring(0, 10));
        // Adding the version in milliseconds gives each version its own time, and leaves version 0
        // at exactly the base value that the test reads back.
        e.setScanTime(new Date(1717200000000L + version));
        e.setLoadStatic(loadStatic);
        e.setScanVersion(version);
        e.setLocalStatus("1");
        e.setMembersStr("100001,100002");
        return e;
    }

    /**
     * Scans are stored as pending and then stored again as sent under the same keys. The test
     * checks that they drop out of the pending count and are deleted by task. A submit row then
     * goes through the same pending-to-sent replacement.
     */
    @Test
    public void scansAndSubmitsLeaveTheUploadQueueWhenStoredAgainAsSent() {
        String task = start("JJD");
        // Rows with loadStatic 0 or 4 count as not yet sent. The three scans carry 0, 4 and 0, so
        // all three match.
        String pending = "taskCode='" + task + "' and (loadStatic = 0 or loadStatic=4)";
        List<ScanDataEntity> scans = Arrays.asList(scan(task, "80000000010001", 0, 0),
                scan(task, "80000000010002", 4, 0), scan(task, "80000000010001", 0, 1));
        // The three scans have three distinct uuidKeys (two sub-bills, plus a second version of
        // the first), so three rows are stored.
        assertEquals(3, ScanDataLogic.insertSite(scans));
        assertEquals(3, ScanDataLogic.QueryCount(pending));
        // The key is rebuilt as the helper builds it: task, then sub, then version "0".
        ScanDataEntity back = ScanDataLogic.Query("uuidKey='" + task + "80000000010002" + "0'").get(0);
        assertEquals("1", back.getLocalStatus());   // written under the key "localStatus "
        assertEquals(1717200000000L, back.getScanTime().getTime());
        assertArrayEquals(new String[]{"100001", "100002"}, back.getMembers());
        // Sub-bill 0001 was scanned at versions 0 and 1 with type 02, and the test expects 1. Type
        // 03 has no rows, so the result is -1.
        assertEquals(1, ScanDataLogic.QueryScanVersion("02", "80000000010001", task));
        assertEquals(-1, ScanDataLogic.QueryScanVersion("03", "80000000010001", task));

        assertEquals(3, ScanDataLogic.insertSanSite(scans));   // sent: same uuidKey, loadStatic 1
        assertEquals(0, ScanDataLogic.QueryCount(pending));
        // The count stays three rather than six, so the second store replaced the rows instead of
        // adding copies.
        assertEquals(3, ScanDataLogic.QueryCount("taskCode='" + task + "' and loadStatic=1"));
        assertTrue(ScanDataLogic.Delete("taskCode in ('" + task + "')"));
        assertEquals(0, ScanDataLogic.QueryCount("taskCode='" + task + "'"));

        SubmitBean submit = new SubmitBean();
        submit.setUuid(task);
        submit.setTaskNo(task);
        submit.setScanType("02");
        submit.setType("submit");
        submit.setSiteId("101");
        // The submit is stored without a loadStatic, and the stored row then matches loadStatic=0
        // as pending.
        assertEquals(1, SubmitLogic.insert(Arrays.asList(submit)));
        assertEquals(1, SubmitLogic.Query("loadStatic=0 and taskNo='" + task + "'").size());
        submit.setLoadStatic(1);
        submit.setScanUploadCount(2);
        // The same bean is stored again, now marked sent with an upload count of 2. One row
        // remains, and it carries the new values while keeping the site id.
        SubmitLogic.insert(Arrays.asList(submit));
        assertEquals(0, SubmitLogic.Query("loadStatic=0 and taskNo='" + task + "'").size());
        List<SubmitBean> rows = SubmitLogic.Query("taskNo='" + task + "'");
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getScanUploadCount());
        assertEquals("101", rows.get(0).getSiteId());
        assertTrue(SubmitLogic.Delete("taskNo in ('" + task + "')"));
    }

    /**
     * employeeNo and employeeCode are passed separately so a test can vary one and keep the other.
     * UserLogic replaces by code, UserLoginLogic by number. blUse may be null to build a user who
     * may not log in.
     */
    private static User user(String no, String code, Integer blUse) {
        User u = new User();
        u.setUserId(7);
        u.setEmployeeNo(no);
        u.setEmployeeCode(code);
        u.setEmployeeName("赵六");
        u.setParentSiteCode("SH001");
        u.setPdaPwd("md5-old");
        u.setRdStatus(1);
        u.setLastTime(1L);
        u.setBlUse(blUse);
        u.setbLogin(true);
        return u;
    }

    /**
     * Sites and users are stored twice to show replacement by code. The login-style where clauses
     * then find only active, permitted rows. Sites have no logic delete, so they are removed
     * through the raw table delete.
     */
    @Test
    public void sitesAndUsersAreReplacedByTheirCodesAndFoundByTheLoginQueries() {
        String k = start("S");
        Site site = new Site();
        site.setSiteId(901);
        site.setSiteCode(k);
        site.setSiteName("旧名");
        site.setRdStatus(1);
        // The second site has only a code and rdStatus 0. Its code still contains k, so only the
        // rdStatus = 1 filter keeps it out of the result.
        Site closed = new Site();
        closed.setSiteCode(k + "X");
        closed.setRdStatus(0);
        // Two codes give two rows. Storing the first site again with a new name replaces its row:
        // the query sees one active site with the new name and the same id 901.
        assertEquals(2, SiteLogic.insertSite(Arrays.asList(site, closed)));
        site.setSiteName("新名");
        SiteLogic.insertSite(Arrays.asList(site));
        List<Site> sites = SiteLogic.Query("siteCode like '%" + k + "%' and rdStatus = 1");
        assertEquals(1, sites.size());
        assertEquals("新名", sites.get(0).getSiteName());
        assertEquals(901, sites.get(0).getSiteId());
        // lastTime is never set by the test, yet the stored row has one, so the store fills it in.
        assertFalse(sites.get(0).getLastTime().isEmpty());
        // SiteLogic deletes nothing; remove them, as the site sync at start asks for what is newer than they are
        assertTrue(AppData.getDBInstance().deleteTitle("siteCode like '" + k + "%'", "com_pelvaro_pda_entiy_Site"));

        // The clause combines the checks a login needs: employee number, password hash, rdStatus 1
        // and blUse 1.
        String login = "employeeNo='" + k + "' and pdaPwd='md5-new' and rdStatus = 1 and blUse = 1";
        assertEquals(2, UserLogic.insertUser(Arrays.asList(user(k, k, 1), user(k + "N", k + "N", null))));
        UserLogic.insertUser(Arrays.asList(user(k, k, 1)));   // same employeeCode: replaced
        // QueryUser returns a count. It is 1 because the store with the same employeeCode replaced
        // the row.
        assertEquals(1, UserLogic.QueryUser("employeeNo='" + k + "'"));
        User changed = user(k, k, 1);
        changed.setPdaPwd("md5-new");
        // After UpdatePwd the stored hash is the new one, which is why the login clause built with
        // the new hash finds the row.
        assertTrue(UserLogic.UpdatePwd(changed));
        User found = UserLogic.Query(login).get(0);
        assertEquals("2", found.getScanManType());   // empty type stored as "2"
        assertTrue(found.isbLogin());
        // k appears once in the clause, so replace swaps in the second user's number. The old hash
        // matches that user's stored password, leaving blUse as the only failing condition.
        assertEquals("no blUse: not allowed to log in", 0,
                UserLogic.Query(login.replace(k, k + "N").replace("md5-new", "md5-old")).size());
        // like 'k%' covers both k and k+"N".
        assertTrue(UserLogic.Delete("employeeNo like '" + k + "%'"));

        UserLoginLogic.insertUser(Arrays.asList(user(k, k, 1)));
        // The employeeNo is unchanged but the code differs. The one remaining row carrying code
        // k+"B" shows this table replaces by number.
        UserLoginLogic.insertUser(Arrays.asList(user(k, k + "B", 1)));   // same employeeNo: replaced
        List<User> logins = UserLoginLogic.Query("employeeNo='" + k + "'");
        assertEquals(1, logins.size());
        assertEquals(k + "B", logins.get(0).getEmployeeCode());
        assertTrue(UserLoginLogic.Delete("employeeNo='" + k + "'"));
    }

    /**
     * Level 50 marks an uploaded waybill, which is why the queries filter with level!=50.
     */
    private static PdaEwbInfoEntity info(String list, String ewb, int level, boolean add) {
        PdaEwbInfoEntity e = new PdaEwbInfoEntity();
        e.setEwbsListNo(list);
        e.setEwbNo(ewb);
        e.setPiece(2);
        e.setLevel(level);
        e.setbAdd(add);
        e.setAreaCode("A01");
        return e;
    }

    /**
     * Piece numbers are the waybill number plus a suffix, for example ewb+"0002".
     */
    private static HewbList piece(String ewb, String no, boolean scanned) {
        HewbList h = new HewbList();
        h.setEwbNo(ewb);
        h.setHewbNo(ewb + no);
        h.setbScan(scanned);
        return h;
    }

    @Test
    public void waybillListsInfosAndPiecesKeepOneRowPerNumber() {
        String list = start("JJD");
        // ewb is "8" plus the key's last nine characters, and done swaps that leading 8 for 9. For
        // a key ending "456789012" this gives "8456789012" and "9456789012": distinct from each
        // other and unique to this run.
        String ewb = "8" + list.substring(list.length() - 9), done = "9" + ewb.substring(1);
        PdaEwbListEntity entity = new PdaEwbListEntity();
        entity.setEwbsListNo(list);
        entity.setTaskNo("XL" + list);
        entity.setEwbListStatus(0);
        entity.setTicketCount(2);
        entity.setCreatedTime(TimeUtils.getCurrentTimeInString());
        // The list is stored, then stored again with status 1. The query then finds one row with
        // status 1, so a second store replaces by list number.
        assertEquals(1, PdaEwbListLogic.insertSite(Arrays.asList(entity)));
        entity.setEwbListStatus(1);
        PdaEwbListLogic.insertSite(Arrays.asList(entity));
        List<PdaEwbListEntity> lists = PdaEwbListLogic.Query("ewbsListNo='" + list + "'");
        assertEquals(1, lists.size());
        assertEquals(1, (int) lists.get(0).getEwbListStatus());
        assertEquals("XL" + list, lists.get(0).getTaskNo());

        // The two infos have different waybill numbers, so two rows. The second is at level 50, so
        // the open query returns only the first.
        assertEquals(2, PdaEwbInfoLogic.insertInfo(Arrays.asList(info(list, ewb, 0, true), info(list, done, 50, false))));
        PdaEwbInfoLogic.insertInfo(Arrays.asList(info(list, ewb, 0, true)));
        List<PdaEwbInfoEntity> open = PdaEwbInfoLogic.Query("ewbsListNo='" + list + "' and level!=50");
        assertEquals(1, open.size());
        assertTrue(open.get(0).isbAdd());
        assertEquals("A01", open.get(0).getAreaCode());
        assertFalse(PdaEwbInfoLogic.Query("ewbNo='" + done + "'").get(0).isbAdd());

        // Pieces are kept one row per piece number. Storing 0002 again as scanned leaves two rows,
        // and only 0002 matches bScan=1.
        assertEquals(2, HewbListLogic.insertHewblist(Arrays.asList(piece(ewb, "0001", false), piece(ewb, "0002", false))));
        HewbListLogic.insertHewblist(Arrays.asList(piece(ewb, "0002", true)));
        assertEquals(2, HewbListLogic.Query("ewbNo='" + ewb + "' and level!=50").size());
        assertEquals(ewb + "0002", HewbListLogic.Query("ewbNo='" + ewb + "' and level!=50 and bScan=1").get(0).getHewbNo());

        // After updatePdaEwbList no info of the list is left below level 50. deletePdaEwbList then
        // removes both the list row and its info rows.
        AppData.getDBInstance().updatePdaEwbList(list);   // uploaded: level 50
        assertEquals(0, PdaEwbInfoLogic.Query("ewbsListNo='" + list + "' and level!=50").size());
        AppData.getDBInstance().deletePdaEwbList(list);
        assertEquals(0, PdaEwbListLogic.Query("ewbsListNo='" + list + "'").size());
        assertEquals(0, PdaEwbInfoLogic.Query("ewbsListNo='" + list + "'").size());
        // The pieces need their own delete, because deletePdaEwbList left them in place.
        assertTrue(HewbListLogic.Delete("ewbNo in ('" + ewb + "')"));
    }

    /**
     * totalPiece is twice totalNum, so a save with 3 reads back 6 pieces.
     */
    private static PauseDataBean pause(String task, int type, int num) {
        PauseDataBean p = new PauseDataBean();
        p.setTaskNo(task);
        p.setSaveType(type);
        p.setTotalNum(num);
        p.setTotalPiece(num * 2);
        return p;
    }

    @Test
    public void pausedTasksKeepTheLatestSaveAndOldSavedDataIsPurged() {
        String task = start("JJD");
        // The two task numbers share a prefix and carry save types 1 and 2. Both are caught by the
        // like-prefix queries below.
        assertEquals(2, PauseDataLogic.insertSite(Arrays.asList(pause(task, 1, 1), pause(task + "U", 2, 1))));
        PauseDataLogic.insertSite(Arrays.asList(pause(task, 1, 3)));   // saved again: replaced
        List<PauseDataBean> saved = PauseDataLogic.Query("taskNo = '" + task + "' ");
        assertEquals(1, saved.size());
        assertEquals(3, (int) saved.get(0).getTotalNum());
        assertEquals(6, (int) saved.get(0).getTotalPiece());
        // saveTime is filled on store as a numeric string.
        assertTrue(Long.parseLong(saved.get(0).getSaveTime()) > 0);
        // The order clause is appended to the where text. Both saves match types 1 or 2 and the
        // prefix.
        assertEquals(2, PauseDataLogic.Query("(saveType = 1 or saveType = 2) and taskNo like '" + task + "%' order by saveTime desc").size());
        assertTrue(PauseDataLogic.Delete("taskNo like '" + task + "%'"));
        assertEquals(0, PauseDataLogic.Query("taskNo = '" + task + "'").size());

        // no code stores these two tables; MainActivity purges rows saved over seven days ago
        String old = "2000-01-01 00:00:00", now = TimeUtils.getCurrentTimeInString();
        // One row is written with a fixed old time and one with the current time, directly into
        // each table through ContentValues.
        for (String[] row : new String[][]{{task, old}, {task + "N", now}}) {
            ContentValues ewb = new ContentValues(), clean = new ContentValues();
            ewb.put("ewbsListNo", row[0]);
            ewb.put("jsonData", "{}");
            ewb.put("saveTime", row[1]);
            clean.put("taskNo", row[0]);
            clean.put("saveTime", row[1]);
            AppData.getDBInstance().insertTitle(ewb, "com_pelvaro_pda_entiy_SaveEwbInfoBean");
            AppData.getDBInstance().insertTitle(clean, "com_pelvaro_pda_entiy_SaveCleanInfoBean");
        }
        // The cutoff is compared as text in SQL, so the check relies on TimeUtils producing the
        // same layout as the fixed old value. The clause ends in " and " so a second condition can
        // follow.
        String before = "saveTime<'" + TimeUtils.getTimeBeforeDays(7) + "' and ";
        // Only the row with the old time falls before the seven-day cutoff.
        assertEquals(task, SaveCleanInfoLogic.Query(before + "taskNo like '" + task + "%'").get(0).getTaskNo());
        assertTrue(SaveCleanInfoLogic.Delete(before + "taskNo like '" + task + "%'"));
        // After the purge, only the row saved now is left.
        assertEquals(task + "N", SaveCleanInfoLogic.Query("taskNo like '" + task + "%'").get(0).getTaskNo());
        assertEquals("{}", SaveEwbInfoLogic.Query(before + "ewbsListNo like '" + task + "%'").get(0).getJsonData());
        assertTrue(SaveEwbInfoLogic.Delete("ewbsListNo like '" + task + "%'"));
        // Nothing matches any more, and the test expects Delete to report false.
        assertFalse(SaveEwbInfoLogic.Delete("ewbsListNo like '" + task + "%'"));
        assertTrue(SaveCleanInfoLogic.Delete("taskNo like '" + task + "%'"));
    }

    /**
     * bScan follows cleared > 0, so clearing 2 pieces marks the waybill scanned and clearing 0
     * does not.
     */
    private static CleanTaskEntity clean(String task, String ewb, int level, int cleared) {
        CleanTaskEntity c = new CleanTaskEntity();
        c.setTaskNo(task);
        c.setEwbNo(ewb);
        c.setLevel(level);
        c.setStockPiece(3);
        c.setClearPiece(cleared);
        c.setbScan(cleared > 0);
        c.setWeight(1.5);
        return c;
    }

    @Test
    public void cleanTasksKeepOneRowPerWaybillAndAreDeletedByTask() {
        String task = start("QC");
        String ewb = task.substring(task.length() - 10);
        // The second waybill is at level 50, so it is left out of the open query below.
        assertEquals(2, CleanTaskLogic.insertSite(Arrays.asList(clean(task, ewb, 0, 0), clean(task, ewb + "9", 50, 3))));
        // Storing the first waybill again with 2 cleared replaces its row. The open query shows
        // one row with 2 pieces cleared and bScan true.
        CleanTaskLogic.insertSite(Arrays.asList(clean(task, ewb, 0, 2)));
        List<CleanTaskEntity> open = CleanTaskLogic.Query("taskNo='" + task + "' and level!=50");
        assertEquals(1, open.size());
        assertEquals(2, (int) open.get(0).getClearPiece());
        assertTrue(open.get(0).isbScan());
        assertEquals(1.5, open.get(0).getWeight(), 0);
        assertTrue(CleanTaskLogic.Delete("taskNo='" + task + "'"));
        assertEquals(0, CleanTaskLogic.Query("taskNo='" + task + "'").size());
    }

    private static ErrorType errorType(long id, long parent, int status) {
        ErrorType t = new ErrorType();
        t.setSlipTypeIdLB(id);
        t.setSlipTypeName("类型" + id);
        t.setParentId(parent);
        t.setStatus(status);
        t.setIsSyncPda(1);
        return t;
    }

    @Test
    public void errorTypesAreReplacedByTheirIdsAndListedByParentAndUse() {
        String k = start("E");
        // Taking the remainder by a billion keeps the id below a billion. The test uses id, id+1
        // and id+2.
        long id = System.nanoTime() % 1000000000L;
        // id is a top-level type with parent 0. id+1 and id+2 are its children, and id+2 has
        // status 0, so the child query returns only id+1.
        assertEquals(3, ErrorTypeLogic.insertSite(Arrays.asList(errorType(id, 0, 1),
                errorType(id + 1, id, 1), errorType(id + 2, id, 0))));
        ErrorType renamed = errorType(id + 1, id, 1);
        renamed.setSlipTypeName("改名");
        // Storing id+1 again under a new name replaces it; the query finds the new name.
        ErrorTypeLogic.insertSite(Arrays.asList(renamed));
        List<ErrorType> children = ErrorTypeLogic.Query("status = 1 and isSyncPda = 1 and parentId = '" + id + "'");
        assertEquals(1, children.size());
        assertEquals("改名", children.get(0).getSlipTypeName());
        // lastTime is filled on store, as for sites.
        assertFalse(children.get(0).getLastTime().isEmpty());
        assertEquals(1, ErrorTypeLogic.Query("parentId = 0 and isSyncPda = 1 and status = 1 and slipTypeIdLB = " + id).size());

        ErrorCategory used = new ErrorCategory(), unused = new ErrorCategory();
        used.setCategoryCode(k);
        used.setCategoryName(k + "分类");
        used.setIsused("1");
        unused.setCategoryCode(k + "0");
        unused.setCategoryName(k + "停用");
        unused.setIsused("0");
        // Categories are kept by code: storing used again leaves one row. unused fails isused = 1
        // even though its name contains k.
        assertEquals(2, ErrorCategoryLogic.insertSite(Arrays.asList(used, unused)));
        ErrorCategoryLogic.insertSite(Arrays.asList(used));
        List<ErrorCategory> cats = ErrorCategoryLogic.Query("isused = 1 and categoryName like '%" + k + "%'");
        assertEquals(1, cats.size());
        assertEquals(k, cats.get(0).getCategoryCode());

        ErrorTypeInner inner = new ErrorTypeInner();
        inner.setTypeCode(k);
        inner.setTypeName("野蛮装卸");
        inner.setCategoryName(k + "分类");
        inner.setIsused("1");
        inner.setPunishMoney("50");
        assertEquals(1, ErrorTypeInnerLogic.insertSite(Arrays.asList(inner)));
        // Storing the same inner type twice still leaves one row.
        ErrorTypeInnerLogic.insertSite(Arrays.asList(inner));
        List<ErrorTypeInner> inners = ErrorTypeInnerLogic.Query("isused = 1 and categoryName = '" + k + "分类'");
        assertEquals(1, inners.size());
        assertEquals("50", inners.get(0).getPunishMoney());
        // the logic classes delete nothing here; leave the screens' lists as the server gave them
        AppData.getDBInstance().deleteTitle("slipTypeIdLB between " + id + " and " + (id + 2), "com_pelvaro_pda_entiy_SaveErrorData");
        // like 'k%' removes both the used code k and the unused code k+"0".
        AppData.getDBInstance().deleteTitle("categoryCode like '" + k + "%'", "com_pelvaro_pda_entiy_Inner_SaveErrorCategory");
        AppData.getDBInstance().deleteTitle("typeCode = '" + k + "'", "com_pelvaro_pda_entiy_Inner_SaveErrorType");
    }

    /**
     * palletTime is passed as text and may be null. billCode is the first ten characters of sub,
     * so sub must be that long.
     */
    private static FocusTrayEntity tray(String task, String sub, String time) {
        FocusTrayEntity t = new FocusTrayEntity();
        t.setType("1");
        t.setTaskCode(task);
        t.setPalletCode("JT" + task);
        t.setBillCode(sub.substring(0, 10));
        t.setSubBillCode(sub);
        t.setSiteCode("SH001");
        t.setPalletUserCode("100001");
        t.setPalletTime(time);
        return t;
    }

    @Test
    public void palletSortingAndTransferRowsAreMarkedUploadedOnce() {
        String task = start("JJD");
        long now = System.currentTimeMillis();
        FocusTrayLogic.insert(Arrays.asList(tray(task, "80000000030001", "" + now), tray(task, "80000000030002", "" + now)));
        assertTrue(FocusTrayLogic.insert(tray(task, "80000000030003", null)));   // stamped now + 1 s
        // All three trays share the pallet code "JT"+task, so whichever row is nearest, the code
        // is the same.
        assertEquals("JT" + task, FocusTrayLogic.queryNearestOne());
        String pending = "taskCode = '" + task + "' and uploadStatus != 1";
        List<FocusTrayEntity> trays = FocusTrayLogic.queryAll(pending);
        assertEquals(3, trays.size());
        // update marks the two given rows uploaded, leaving one pending.
        FocusTrayLogic.update(trays.subList(0, 2));
        assertEquals(1, FocusTrayLogic.queryAll(pending).size());
        // The row becomes pending again with type 3, so the pending count goes back up to two.
        FocusTrayLogic.updateTypeAndStatus(trays.subList(0, 1));   // moved to type 3, to send again
        assertEquals(2, FocusTrayLogic.queryAll(pending).size());
        assertTrue(FocusTrayLogic.query(pending + " and type = '3'"));
        // A tray stored with a null site code is still matched by updateTypeAndStatus.
        FocusTrayEntity noSite = tray(task, "80000000030004", "" + now);
        noSite.setSiteCode(null);
        FocusTrayLogic.insert(noSite);
        FocusTrayLogic.updateTypeAndStatus(Arrays.asList(noSite));   // a field left empty matches too
        assertTrue(FocusTrayLogic.query("subBillCode = '80000000030004' and type = '3'"));
        FocusTrayLogic.delete("taskCode = '" + task + "'");
        assertEquals(0, FocusTrayLogic.queryAll("taskCode = '" + task + "'").size());

        SortingEntity sort = new SortingEntity();
        sort.setType("1");
        sort.setPalletCode("FJ" + task);
        sort.setSubBillCode("80000000030001");   // no site code: stored and matched as null
        sort.setBillCode("8000000003");
        sort.setSortUserCode("100001");
        assertTrue(SortingOperatingLogic.insert(sort));
        String sorted = "palletCode = 'FJ" + task + "'";
        assertTrue(SortingOperatingLogic.query(sorted + " and uploadStatus != 1"));
        // update takes an ArrayList, hence the copy of the fixed-size Arrays.asList list.
        SortingOperatingLogic.update(new ArrayList<>(Arrays.asList(sort)));
        assertFalse(SortingOperatingLogic.query(sorted + " and uploadStatus != 1"));
        SortingOperatingLogic.updateTypeAndStatus(Arrays.asList(sort));   // moved to type 3, to send again
        SortingEntity moved = SortingOperatingLogic.queryAll(sorted).get(0);
        // The moved row has type "3" and uploadStatus 0, so the next upload will pick it up.
        assertEquals("3", moved.getType());
        assertEquals(0, moved.getUploadStatus());
        SortingOperatingLogic.delete(sorted);
        assertEquals(0, SortingOperatingLogic.queryAll(sorted).size());

        ExpressTransferEntity move = new ExpressTransferEntity();
        move.setBillNo(task);
        move.setType(1);
        move.setMoveScanTime(now);
        move.setTransferTime4Display(TimeUtils.getTime(now));
        move.setMoveScanEmpNo("100001");
        move.setMoveScanEmp("张三");
        move.setMoveTrayCenter("上海分拨中心");
        move.setMoveTrayCenterNo("SH001");
        assertTrue(ExpressTransferLogic.insert(move));
        // The limit is appended to the where text.
        ArrayList<ExpressTransferEntity> moves = ExpressTransferLogic.queryAll("billNo = '" + task + "' and uploadStatus != 1  limit 500");
        assertEquals(now, (long) moves.get(0).getMoveScanTime());
        ExpressTransferLogic.update(moves);
        assertFalse(ExpressTransferLogic.query("billNo = '" + task + "' and uploadStatus != 1"));
        ExpressTransferLogic.delete("billNo = '" + task + "'");
        assertEquals(0, ExpressTransferLogic.queryAll("billNo = '" + task + "'").size());

        // The sub-bill list is kept per taskCode. The second insert replaces the first, so two
        // sub-bills are read back, not three.
        TaryBean bean = new TaryBean();
        bean.setTaskCode(task);
        bean.setSubBills(new ArrayList<>(Arrays.asList("80000000030001")));
        assertTrue(TaryBeanDataLogic.insert(bean));
        bean.setSubBills(new ArrayList<>(Arrays.asList("80000000030001", "80000000030002")));
        assertTrue(TaryBeanDataLogic.insert(bean));   // same task: replaced
        assertEquals(2, TaryBeanDataLogic.Query(task).getSubBills().size());
        TaryBeanDataLogic.delete(task);
        // After delete, Query returns an object with a null taskCode rather than null itself.
        assertNull(TaryBeanDataLogic.Query(task).getTaskCode());
    }

    @Test
    public void photoRecordsAndSealsAreReadBackForUploadAndThenCleared() throws Exception {
        String list = start("JJD");
        File photo = new File(AppData.mContext.getCacheDir(), list + ".jpg");
        // 2,500 identical bytes. The test expects attSize 2 for them, and the Base64 content to
        // decode back to exactly these bytes.
        byte[] bytes = new byte[2500];
        Arrays.fill(bytes, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        AttachmentEntity attach = new AttachmentEntity();
        attach.setAttachUrl(photo.getPath());
        UpPictureEntity record = new UpPictureEntity();
        record.setEwbsListNo(list);
        record.setTaskNo("XL" + list);
        record.setOperationType("装车");
        record.setResidualVolume(12.5f);
        record.setOperationAttachList(new ArrayList<>(Arrays.asList(attach)));
        assertEquals(1, LoadAndUnloadUploadImageLogic.insertImg(record));
        // Records with rdStatus 0 are read for upload. The attachment file is read from attachUrl
        // into attachFileStr and named after the file without its extension.
        List<UpPictureEntity> toSend = LoadAndUnloadUploadImageLogic.queryImgs("rdStatus = 0 and ewbsListNo = '" + list + "' limit 2");
        assertEquals(1, toSend.size());
        UpPictureEntity sent = toSend.get(0);
        assertEquals(12.5f, sent.getResidualVolume(), 0);
        AttachmentEntity file = sent.getOperationAttachList().get(0);
        assertEquals(list, file.getAttachName());
        assertEquals(2L, (long) file.getAttSize());
        // The MIME decoder also accepts Base64 text split into lines.
        assertArrayEquals(bytes, java.util.Base64.getMimeDecoder().decode(file.getAttachFileStr()));
        // operationTime was filled on store; together with the list number it picks out this
        // record.
        LoadAndUnloadUploadImageLogic.delUploadImgs("operationTime = '" + sent.getOperationTime() + "' and ewbsListNo = '" + list + "'");
        // With nothing left, queryImgs returns null, not an empty list.
        assertNull(LoadAndUnloadUploadImageLogic.queryImgs("ewbsListNo = '" + list + "'"));

        GlobalAttachmentEntity local = new GlobalAttachmentEntity();
        local.setDataType(1);
        local.setLocalPath(photo.getPath());
        local.setRdStatus(0);
        // The first store of a path returns true, and a second store of the same path returns
        // false.
        assertTrue(LocalImgLogic.insertOrUpdateImg(local));
        assertFalse("a path is stored once", LocalImgLogic.insertOrUpdateImg(local));
        // The batch store with status 1 replaces the row, so the path still has one row, now with
        // rdStatus 1.
        assertEquals(1, LocalImgLogic.insertOrUpdateImgs(Arrays.asList(local), 1));   // uploaded: replaced
        String path = "localPath = '" + photo.getPath() + "'";
        assertEquals(1, LocalImgLogic.queryImgs(path).size());
        assertEquals(1, LocalImgLogic.queryImgs("rdStatus = 1 and " + path).size());
        LocalImgLogic.delUploadImgs(path);
        assertEquals(0, LocalImgLogic.queryImgs(path).size());

        CommitSealInfo seal = new CommitSealInfo();
        seal.setTaskno("XL" + list);
        seal.setSeal_type("seal");
        seal.setSeal_codes(Arrays.asList("10000001", "10000002"));
        seal.setSeal_date(list);
        seal.setSeal_location_name("上海分拨中心");
        seal.setSeal_user("张三");
        assertTrue(SealSubmitLogic.insert(seal));
        String pending = "taskNo = 'XL" + list + "' and uploadStatus != 1";
        ArrayList<CommitSealInfo> seals = SealSubmitLogic.queryAll(pending + " order by createTime limit 50");
        // The seal codes come back as the same two-element list.
        assertEquals(Arrays.asList("10000001", "10000002"), seals.get(0).getSeal_codes());
        // update marks the read seals uploaded, so the pending query then finds none.
        SealSubmitLogic.update(seals);
        assertFalse(SealSubmitLogic.query(pending));
        assertTrue(SealSubmitLogic.query("sealTime = '" + list + "' and uploadStatus = 1"));
        SealSubmitLogic.delete("taskNo = 'XL" + list + "'");
        assertEquals(0, SealSubmitLogic.queryAll("taskNo = 'XL" + list + "'").size());
        // The photo lives in the cache directory, so it is removed here by hand.
        photo.delete();
    }
}
