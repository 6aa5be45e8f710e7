/*
 * Maps four-digit status code strings from the server to Chinese messages for display. The codes
 * are exposed as N_ constants, and a static block fills one shared map when the class initialises;
 * getErrMsg then only reads it. Result.parse uses this lookup to build its default 9999 failure
 * message. The constants and the map keys are separate literals, so adding a code means updating
 * both places.
 */
package com.lorvavik.app.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpStateHelp {


    /**
     * A LinkedHashMap keeps insertion order, so iterating it yields 9999 first and then 0000 to
     * 0026. The shown code writes to it only in the static block.
     */
    private static Map<String, String> errStaMap = new LinkedHashMap<String, String>();

    public static final String N_0000 = "0000";
    public static final String N_0001 = "0001";
    public static final String N_0002 = "0002";
    public static final String N_0003 = "0003";
    public static final String N_0004 = "0004";
    public static final String N_0005 = "0005";
    public static final String N_0006 = "0006";
    public static final String N_0007 = "0007";
    public static final String N_0008 = "0008";
    public static final String N_0009 = "0009";
    public static final String N_0010 = "0010";
    public static final String N_0011 = "0011";
    public static final String N_0012 = "0012";
    public static final String N_0013 = "0013";
    public static final String N_0014 = "0014";
    public static final String N_0015 = "0015";
    public static final String N_0016 = "0016";
    public static final String N_0017 = "0017";
    public static final String N_0018 = "0018";
    public static final String N_0019 = "0019";
    public static final String N_0020 = "0020";
    public static final String N_0021 = "0021";
    public static final String N_0022 = "0022";
    public static final String N_0026 = "0026";
    public static final String N_9999 = "9999";

    static {
        errStaMap.put("9999", "操作失败");
        errStaMap.put("0000", "成功");
        errStaMap.put("0001", "数据完整性校验出错");
        errStaMap.put("0002", "该终端编号已经注销");
        errStaMap.put("0003", "该终端编号不存在");
        errStaMap.put("0004", "数据域强制性限制与接口定义不符");
        errStaMap.put("0005", "数据域数量与接口定义不符");
        errStaMap.put("0006", "数据域格式与接口定义不符");
        errStaMap.put("0007", "数据域长度与接口定义不符");
        errStaMap.put("0008", "该记录重复提交");
        errStaMap.put("0009", "未能找到原交易");
        errStaMap.put("0010", "无效交易");
        errStaMap.put("0011", "无效的批次号");
        errStaMap.put("0012", "MAC认证失败 ");
        errStaMap.put("0013", "传递的参数错误");
        errStaMap.put("0014", "已存在");
        errStaMap.put("0015", "原密码不正确");
        errStaMap.put("0016", "记录不存在");
        errStaMap.put("0017", "短信验证码不存在");
        errStaMap.put("0018", "短信超时");
        errStaMap.put("0019", "手机号格式不正确");
        errStaMap.put("0020", "密码不正确");
        errStaMap.put("0021", "短信验证码失效");
        errStaMap.put("0022", "记录数越界");
        errStaMap.put("0026", "超过上限");
    }

    /**
     * Returns null when StringUtils.isEmpty accepts the key, and also for any code that is not in
     * the map, such as 0023, because Map.get returns null for missing keys; callers must handle a
     * null message.
     */
    public static String getErrMsg(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        return errStaMap.get(key);
    }


}
