package com.lorvavik.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorvavik.app.api.ApiClient;
import com.lorvavik.app.api.ApiURL;
import com.lorvavik.app.bean.Html5;
import com.lorvavik.app.bean.Result;
import com.lorvavik.app.common.CyptoUtils;
import com.lorvavik.app.common.DateUtil;
import com.lorvavik.app.common.ImageUtils;
import com.lorvavik.app.common.StringUtils;
import com.lorvavik.app.model.Comment;
import com.lorvavik.app.model.CommentModel;
import com.lorvavik.app.model.InfoModel;
import com.lorvavik.app.model.NewsList;
import com.lorvavik.app.model.UserModel;
import com.lorvavik.app.model.Weather;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orm.SugarContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局应用程序类：登录信息、设置与网络数据的入口
 */
public class AppContext extends Application {
    private static final String PWD_KEY = "jktUserApp";
    private static final int PAGE_SIZE = 20;

    private static final AsyncHttpClient asyncClient = new AsyncHttpClient();

    private boolean login = false;//登录状态
    private LocationClient locationClient;
    private Map<String, String> weatherDatas;

    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /**
     * 检测网络是否可用
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 是否启动检查更新（默认开启）
     */
    public boolean isCheckUp() {
        return prefs().getBoolean("check_up", true);
    }

    /**
     * 初始化用户登录信息
     */
    public void initLoginInfo() {
        UserModel user = getLoginInfo();
        login = user != null && user.getUid() > 0 && !StringUtils.isEmpty(user.getUsrno());
    }

    public boolean isLogin() {
        return login;
    }

    /**
     * 保存登录信息，密码加密保存
     */
    public void saveLoginInfo(UserModel user) {
        prefs().edit()
                .putLong("user.uid", user.getUid())
                .putString("user.usrno", user.getUsrno())
                .putString("user.acctid", user.getAcctid())
                .putString("user.pwd", CyptoUtils.encode(PWD_KEY, user.getPwd()))
                .putString("user.name", user.getName())
                .putString("user.face", user.getFace())
                .putString("user.picturelogo", user.getPicturelogo())
                .commit();
        login = true;
    }

    /**
     * 获取登录信息，从未保存过返回 null
     */
    public UserModel getLoginInfo() {
        SharedPreferences sp = prefs();
        if (!sp.contains("user.acctid")) {
            return null;
        }
        UserModel user = new UserModel();
        user.setUid(sp.getLong("user.uid", 0));
        user.setUsrno(sp.getString("user.usrno", null));
        user.setAcctid(sp.getString("user.acctid", null));
        user.setPwd(sp.getString("user.pwd", null));
        user.setName(sp.getString("user.name", null));
        user.setFace(sp.getString("user.face", null));
        user.setPicturelogo(sp.getString("user.picturelogo", null));
        return user;
    }

    /**
     * 清除登录信息（保留账号与加密的密码，供登录页填写）
     */
    public void cleanLoginInfo() {
        prefs().edit().remove("user.uid").remove("user.usrno").remove("user.name")
                .remove("user.face").remove("user.picturelogo").commit();
        login = false;
    }

    private String usrno() {
        UserModel user = getLoginInfo();
        return user == null ? null : user.getUsrno();
    }

    public String getRefreshTime(String key) {
        return prefs().getString("refresh." + key, "");
    }

    public void setRefreshTime(String key) {
        prefs().edit().putString("refresh." + key, DateUtil.dateToString("yyyy-MM-dd HH:mm", new Date()))
                .commit();
    }

    /**
     * 记录头像文件名
     */
    public void saveUserFaceKey(String fileName) {
        prefs().edit().putString("user.picturelogo", fileName).commit();
    }

    /**
     * 头像以 JPEG 保存到应用私有目录
     */
    public void saveUserFace(String fileName, Bitmap bitmap) {
        try {
            ImageUtils.saveImage(this, fileName, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 头像：先读本地文件，没有则按登录用户的头像地址下载并保存
     */
    public Bitmap getUserFace(String fileName) throws AppException {
        Bitmap bitmap = ImageUtils.getBitmap(this, fileName);
        if (bitmap != null) {
            return bitmap;
        }
        UserModel user = getLoginInfo();
        if (user == null || StringUtils.isEmpty(user.getFace())) {
            return null;
        }
        bitmap = ApiClient.getNetBitmap(user.getFace());
        if (bitmap != null && !StringUtils.isEmpty(fileName)) {
            saveUserFace(fileName, bitmap);
        }
        return bitmap;
    }

    /**
     * 开始定位，结果交给 listener
     */
    public synchronized void startGps(BDLocationListener listener) {
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(listener);
        locationClient.start();
    }

    public synchronized void stopGps() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * 城市名（不含“市”）到天气编码，读自 res/raw/citycode.txt
     */
    public synchronized Map<String, String> getWeatherDatas() {
        if (weatherDatas == null) {
            Map<String, String> map = new HashMap<String, String>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        getResources().openRawResource(R.raw.citycode), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    int i = line.indexOf('=');
                    if (line.startsWith("#") || i < 0) {
                        continue;
                    }
                    map.put(line.substring(0, i).trim().replace("市", ""), line.substring(i + 1).trim());
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            weatherDatas = map;
        }
        return weatherDatas;
    }

    /**
     * 按城市编码取天气，失败返回 null
     */
    public Weather getWeather(String code, String other) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        return ApiClient.getWeather(code);
    }

    /**
     * 上传图片（异步，multipart）
     */
    public void uploadPhoto(RequestParams params, AsyncHttpResponseHandler handler) {
        // The reply is handled with more network work (the portrait update), so it runs on the
        // pool thread rather than the main thread.
        handler.setUsePoolThread(true);
        asyncClient.post(ApiClient.realUrl(ApiURL.PHOTO_UPLOAD), params, handler);
    }

    public UserModel loginVerify(String account, String pwd) throws AppException {
        return ApiClient.login(account, pwd);
    }

    public UserModel register(String phone, String pwd, String verifyCode, String messageno)
            throws AppException {
        return ApiClient.register(phone, pwd, verifyCode, messageno);
    }

    public Result forget(String phone, String pwd, String verifyCode, String messageno) throws AppException {
        return ApiClient.forget(phone, pwd, verifyCode, messageno);
    }

    /**
     * 获取短信验证码：type 0 注册（已注册返回 0014），1 找回密码（未注册返回 0016）
     */
    public Result phoneVerify(String phone, String messageType, boolean isRefresh, int type)
            throws AppException {
        return ApiClient.phoneVerify(phone, messageType, type);
    }

    public Result feedback(String message, String versionInfo) throws AppException {
        return ApiClient.feedback(usrno(), message, versionInfo);
    }

    public InfoModel getInfo() throws AppException {
        return ApiClient.getInfo(usrno());
    }

    public Result updateInfo(InfoModel info) throws AppException {
        Result res = ApiClient.updateInfo(usrno(), info);
        if ("0000".equals(res.getResult()) && info.getCusnm() != null) {
            prefs().edit().putString("user.name", info.getCusnm()).commit();
        }
        return res;
    }

    /**
     * 修改密码，成功后更新保存的密码
     */
    public Result modifyPwd(String oldPwd, String newPwd) throws AppException {
        Result res = ApiClient.modifyPwd(usrno(), oldPwd, newPwd);
        if ("0000".equals(res.getResult())) {
            prefs().edit().putString("user.pwd", CyptoUtils.encode(PWD_KEY, newPwd)).commit();
        }
        return res;
    }

    /**
     * 更新服务端的头像地址，成功后记下新地址
     */
    public Result updatePortrait(UserModel user, String path) throws AppException {
        Result res = ApiClient.updatePortrait(user.getUsrno(), path);
        if ("0000".equals(res.getResult())) {
            prefs().edit().putString("user.face", path).commit();
        }
        return res;
    }

    /**
     * 新闻列表（pageIndex 从 1 开始，每页 20 条）；getPageSize() 为本页条数
     */
    public NewsList getNewsList(String url, int catalog, int pageIndex, boolean isRefresh)
            throws AppException {
        return ApiClient.getNewsList(url, catalog, pageIndex, PAGE_SIZE);
    }

    public NewsList getBannerList(String url, Integer category) throws AppException {
        return ApiClient.getBannerList(url, category);
    }

    /**
     * 文章页面，文章不存在返回 null
     */
    public Html5 getNewHtml5(String url, int id) throws AppException {
        return ApiClient.getNewHtml5(url);
    }

    /**
     * 文章的全部评论（分页由调用方截取）
     */
    public Comment getCommentList(int articleId, int pageIndex, boolean isRefresh) throws AppException {
        return ApiClient.getCommentList(articleId);
    }

    public Result sendCommentReply(String articleId, CommentModel comment) throws AppException {
        return ApiClient.sendCommentReply(articleId, comment);
    }

    public Result getCommentReplyCountById(String articleId, boolean isRefresh) throws AppException {
        return ApiClient.getCommentReplyCountById(articleId);
    }

    public Result sendCommentApproval(Long jrnno, String approval) throws AppException {
        return ApiClient.sendCommentApproval(usrno(), jrnno, approval);
    }

    public Result sendCommnetReport(Long informerId, Long commentId) throws AppException {
        return ApiClient.sendCommentReport(usrno(), informerId, commentId);
    }
}
