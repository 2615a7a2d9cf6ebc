/*
 * Validates typed or scanned codes with precompiled regular expressions: ordinary and new-energy
 * vehicle plates, digit-only strings, bill numbers and package numbers. It also builds pallet
 * codes from an employee number and a timestamp. The validators keep no state. madeFocusCode
 * shares the static lastFocusSecond across calls and is synchronized, so within one process no two
 * calls get the same second.
 */
package com.pelvaro.pda.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 正则校验工具类：车牌号、数字、快递单号/包号，以及生成集托号
 */
public class RegularUtil {

    // 省份简称
    private static final String PROVINCE = "[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼]";
    // 普通车牌：省份+字母+5位（字母不含I、O），末位可为挂、学、警、港、澳
    private static final Pattern CAR_NO = Pattern.compile("^" + PROVINCE + "[A-Z][A-HJ-NP-Z0-9]{4}[A-HJ-NP-Z0-9挂学警港澳]$");
    // 新能源车牌：省份+字母+6位
    private static final Pattern CAR_NO_NEW_ENERGY = Pattern.compile("^" + PROVINCE + "[A-Z][A-HJ-NP-Z0-9]{6}$");
    // 纯数字
    private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");
    // 快递单号：10到15位数字
    private static final Pattern BILL_CODE = Pattern.compile("^[0-9]{10,15}$");
    // 快递包号：1到3位字母开头，后跟6到15位数字
    private static final Pattern PACKAGE_CODE = Pattern.compile("^[A-Za-z]{1,3}[0-9]{6,15}$");

    // 上一个生成集托号的时间（秒），同一秒内不重复
    private static long lastFocusSecond = 0;

    /**
     * 车牌号码格式校验（普通车牌、新能源车牌）
     */
    public static boolean isCarNO(String carNo) {
        if (StringUtils.isEmpty(carNo)) {
            return false;
        }
        // Both patterns match the whole string. An ordinary plate is a province, a letter and 5
        // characters, 7 in all; a new-energy plate is a province, a letter and 6 characters, 8 in
        // all. Any other length fails.
        return CAR_NO.matcher(carNo).matches() || CAR_NO_NEW_ENERGY.matcher(carNo).matches();
    }

    /**
     * 输入的是否为完整的车牌号码（封签/解签界面输入完整车牌后才查询车线任务）
     */
    public static boolean isCarnumberNO(String carNo) {
        return isCarNO(carNo);
    }

    /**
     * 是否为纯数字
     */
    public static boolean isNumber(String str) {
        return !StringUtils.isEmpty(str) && NUMBER.matcher(str).matches();
    }

    /**
     * 快递移库编号类型
     *
     * @return -2：为空；-1：不是快递单号或包号；0：快递单号；1：快递包号
     */
    public static int regularCodeType(String code) {
        // Whitespace-only input counts as empty and returns -2; otherwise the trimmed value is
        // tested, bill number first.
        if (StringUtils.isEmpty(code) || StringUtils.isEmpty(code.trim())) {
            return -2;
        }
        code = code.trim();
        // A 12-digit value matches here and returns 0. "AB12345678" fails this digit-only test,
        // matches the package pattern below and returns 1. "A123" matches neither and gives -1.
        if (BILL_CODE.matcher(code).matches()) {
            return 0;
        }
        if (PACKAGE_CODE.matcher(code).matches()) {
            return 1;
        }
        return -1;
    }

    /**
     * 生成新的集托号：工号+yyyyMMddHHmmss，同一秒内再次生成时顺延一秒
     *
     * @param employeeNo 集托人工号
     * @return 集托号，工号为空时返回""（不生成）
     */
    public static synchronized String madeFocusCode(String employeeNo, Context context) {
        if (StringUtils.isEmpty(employeeNo)) {
            return "";
        }
        // The time is taken in seconds since the epoch. If this second or a later one was already
        // handed out, the next unused second is used, so three calls within one second yield t,
        // t+1 and t+2.
        long second = System.currentTimeMillis() / 1000;
        if (second <= lastFocusSecond) {
            second = lastFocusSecond + 1;
        }
        lastFocusSecond = second;
        // The result is the employee number followed by 14 digits, formatted in the device's
        // default time zone.
        return employeeNo + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(second * 1000));
    }
}
