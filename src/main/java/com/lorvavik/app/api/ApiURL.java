/*
 * Holds the addresses of the remote service as string constants, plus integer codes for kinds of
 * screen objects. Most endpoints are built once, at class load, by appending a relative path to
 * URL_API_HOST, so editing HOST moves all of them together. PROTOCOL_URL and WEATHER_URL are
 * absolute and do not depend on HOST. The class has no methods and no mutable state.
 */
package com.lorvavik.app.api;

import java.io.Serializable;

public class ApiURL implements Serializable {
    /**
     * HOST already includes the remoting path segment, so every endpoint built from it sits under
     * that segment rather than at the site root.
     */
    public static final String HOST = "www.newsportal.example/remoting";
    private static final String URL_HOST = "portal.example";

    /**
     * Ends with a slash, so the paths appended below must not start with one; for example
     * LOGIN_VALIDATE_HTTP ends in remoting/login/login.do with a single separator. It writes its
     * own https scheme literal instead of using HTTPS below.
     */
    private static final String URL_API_HOST = "https://" + HOST + "/";

    //请求host地址
    public static final String HTTPS = "https://";
    public static final String HTTP = "http://";
    //公有参数
    public static final String PHOTO_UPLOAD = URL_API_HOST + "servlet/photoUpload?hn=photoHandler";
    public static final String UPDATE_VERSION = URL_API_HOST + "servlet/newAppVer";

    /*****
     * 新闻action
     ******/
    public static final String NEWS_DETAIL = URL_API_HOST + "action/api/news_detail";

    /*****
     *   接口
     ****/
    public static final String LOGIN_VALIDATE_HTTP = URL_API_HOST + "login/login.do";//登录验证
    /**
     * Absolute address that is unaffected by HOST.
     */
    public static final String PROTOCOL_URL = "https://www.baidu.com";//协议问题
    /**
     * Absolute address ending in a slash, ready for a further path segment to be appended.
     */
    public static final String WEATHER_URL = "http://www.weather.com.cn/adat/cityinfo/";//天气
    public static final String REGISTER_URL = URL_API_HOST + "user/register.do";//注册
    public static final String PORTRAIT_UPDATE = URL_API_HOST + "user/modifyicon";//图像更新
    public static final String PHONE_GET_VERITY = URL_API_HOST + "sms/retrievesms.do";//取回密码验证信息
    public static final String VAILD_PHONE_GET_VERITY = URL_API_HOST + "sms/randcode.do";//注册验证信息
    public static final String FORGET_URL = URL_API_HOST + "user/settrievepwd.do";//忘记密码
    public static final String INFO_URL = URL_API_HOST + "user/qryuserinfo.do";//个人信息
    public static final String UPDATE_INFO_URL = URL_API_HOST + "user/modifyuserinfo.do";//修改个人信息
    public static final String UPDATE_PWD_URL = URL_API_HOST + "user/modifypwd.do";//修改密码
    public static final String FEEDBACK_URL = URL_API_HOST + "feedback/problem.do";//提交问题反馈

    public static final String NEWS_COL_LIST = URL_API_HOST + "cms/listcol.do";//新闻栏目列表
    public static final String NEWS_HOME_lIST = URL_API_HOST + "cms/listhome.do";//首页新闻列表
    public static final String HOTCOL = URL_API_HOST + "cms/hotcol.do";//栏目排序
    public static final String HOTHOME = URL_API_HOST + "cms/hothome.do";//新闻列表排序
    public static final String COMMENT_REPLY_LIST_URL = URL_API_HOST + "cms/listcmt.do";//评论列表
    public static final String COMMENT_REPLY_URL = URL_API_HOST + "cms/issuecmt.do";//评论回复与发布
    public static final String COMMENT_REPORT = URL_API_HOST + "cms/reportcmt.do";//评论举报
    public static final String COMMENT_TOTAL_COUNT = URL_API_HOST + "cms/amountcmt.do";//评论总数
    public static final String COMMENT_APPROVAL = URL_API_HOST + "cms/approvalcmt.do";//评论点赞


    /**
     * The values are hexadecimal: they run 0 to 9, and then CAP and DETAIL are 16 and 17, not 10
     * and 11, so decimal 10 to 15 match none of these codes.
     */
    public static final int URL_OBJ_TYPE_NEWS = 0x00;//新闻
    public static final int URL_OBJ_TYPE_FEEDBACK = 0x01;//反馈
    public static final int URL_OBJ_TYPE_ABOUT = 0x02;//关于
    public static final int URL_OBJ_TYPE_INFO = 0x03;//用户信息
    public static final int URL_OBJ_TYPE_FAVORITES = 0x04;//收藏信息
    public static final int URL_OBJ_TYPE_SHARE = 0x05;//分享信息
    public static final int URL_OBJ_TYPE_NOTICE = 0x06;//通知信息
    public static final int URL_OBJ_TYPE_LOGIN_SUCCESS = 0x07;//登陆成功
    public static final int URL_OBJ_TYPE_SETTING = 0x08;//设置
    public static final int URL_OBJ_TYPE_UPDATEPWD = 0x09;//修改密码
    public static final int URL_OBJ_TYPE_CAP = 0x10;//分类
    public static final int URL_OBJ_TYPE_DETAIL = 0x11;//详情


    private static final String URL_SPLITTER = "/";
    private static final String URL_UNDERLINE = "_";

}
