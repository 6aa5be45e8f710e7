package com.lorvavik.app;

import static org.junit.Assert.*;

import com.lorvavik.app.api.ApiClient;
import com.lorvavik.app.bean.Result;
import com.lorvavik.app.common.CyptoUtils;
import com.lorvavik.app.constants.Constants;
import com.lorvavik.app.model.NewsList;
import com.lorvavik.app.model.UserModel;

import org.junit.Test;

/** Issue 3: AppContext against the in-process portal stand-in. */
public class DataLayerTest extends PortalTestCase {

    @Test
    public void loginRightAndWrong() throws Exception {
        AppContext ac = app();
        UserModel wrong = ac.loginVerify("13800138000", "bad");
        assertEquals("0020", wrong.getResult());
        assertEquals("密码不正确", wrong.getErrmsg());
        assertEquals("0016", ac.loginVerify("13700000000", "x").getResult());

        UserModel user = ac.loginVerify("13800138000", "abc123");
        assertEquals("张三", user.getName());
        user.setAcctid("13800138000");
        user.setPwd("abc123");
        user.setUid(1L);
        ac.saveLoginInfo(user);
        assertTrue(ac.isLogin());
        String saved = ac.getLoginInfo().getPwd();
        assertNotEquals("abc123", saved);
        assertEquals("abc123", CyptoUtils.decode("jktUserApp", saved));
        // the saved login's identity goes with the profile request
        assertEquals("13800138000", ac.getInfo().getCttmbl());

        ac.cleanLoginInfo();
        assertFalse(ac.isLogin());
        assertEquals(saved, ac.getLoginInfo().getPwd());
    }

    @Test
    public void registerAndReset() throws Exception {
        AppContext ac = app();
        String phone = "13700137000";
        assertEquals("0014", ac.phoneVerify("13800138000", "01", true, 0).getResult());
        assertEquals("0016", ac.phoneVerify(phone, "03", true, 1).getResult());

        Result sms = ac.phoneVerify(phone, "01", true, 0);
        String code = server.smsCode(phone);
        assertEquals("0021", ac.register(phone, "pw1", code + "1", sms.getMessageno()).getResult());
        UserModel user = ac.register(phone, "pw1", code, sms.getMessageno());
        assertEquals("0000", user.getResult());
        assertNotNull(user.getUsrno());
        assertEquals("0014", ac.phoneVerify(phone, "01", true, 0).getResult());

        sms = ac.phoneVerify(phone, "03", true, 1);
        assertEquals("0000", ac.forget(phone, "pw2", server.smsCode(phone), sms.getMessageno()).getResult());
        assertEquals("0020", ac.loginVerify(phone, "pw1").getResult());
        assertEquals("0000", ac.loginVerify(phone, "pw2").getResult());
    }

    @Test
    public void newsPagesArticleAndWeather() throws Exception {
        AppContext ac = app();
        String home = "http://www.newsportal.example/remoting/cms/listhome.do";
        NewsList first = ac.getNewsList(home, Constants.HOT_ID, 1, true);
        assertEquals(20, first.getPageSize());
        assertEquals(20, first.getData().size());
        NewsList last = ac.getNewsList(home, Constants.HOT_ID, 3, true);
        assertEquals(5, last.getPageSize());
        assertEquals("热点新闻41", last.getData().get(0).getTitle());
        // another host of the code, the same server
        assertEquals(20, ac.getNewsList("http://news.example/remoting/cms/listcol.do",
                Constants.WARNING_ID, 1, true).getPageSize());

        assertTrue(ac.getNewHtml5(first.getData().get(0).getAppDeployUrl(), 1).getResponseBody()
                .contains("热点新闻1"));
        assertNull(ac.getNewHtml5("http://www.newsportal.example/remoting/cms/article/9999.html", 9999));

        assertEquals("26℃", ac.getWeather(ac.getWeatherDatas().get("北京"), "").getTemp1());
        assertNull(ac.getWeather("000", ""));

        assertEquals("http://127.0.0.1:" + server.port() + "/adat/cityinfo/1.html?a=b",
                ApiClient.realUrl("http://www.weather.com.cn/adat/cityinfo/1.html?a=b"));
        System.clearProperty("portal.url");
        assertEquals("http://news.example/x", ApiClient.realUrl("http://news.example/x"));
    }
}
