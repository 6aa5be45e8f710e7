/*
 * Checks, without a server, JSON mapping into model classes, Result.parse, the CyptoUtils round
 * trip, the ValidatorUtil rules and ApiClient.realUrl when portal.url is unset.
 */
package com.lorvavik.app;

import static org.junit.Assert.*;

import com.lorvavik.app.api.ApiClient;
import com.lorvavik.app.bean.Result;
import com.lorvavik.app.common.CyptoUtils;
import com.lorvavik.app.common.JSONUtils;
import com.lorvavik.app.common.ValidatorUtil;
import com.lorvavik.app.model.Comment;
import com.lorvavik.app.model.CommentListView;
import com.lorvavik.app.model.NewsList;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the data layer. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void jsonMappingAndResultParse() throws Exception {
        // Broken syntax, a top-level array, a string for a numeric field and a number for the list
        // must each throw JSONException.
        for (String bad : new String[]{"{bad", "[]", "{\"pageSize\":\"x\"}", "{\"data\":5}"}) {
            try {
                JSONUtils.parseObject(bad, NewsList.class);
                fail(bad);
            } catch (JSONException expected) {
            }
        }
        NewsList list = JSONUtils.parseObject(
                "{\"result\":\"0000\",\"pageSize\":1,\"data\":[{\"id\":7,\"title\":\"t\"}]}", NewsList.class);
        assertEquals("0000", list.getResult());
        assertEquals(7, list.getData().get(0).getId());
        // Nested objects and lists map into CommentListView rows: subject fields as long and Long,
        // replies as a list.
        CommentListView row = JSONUtils.parseObject("{\"data\":[{\"subject\":{\"jrnNo\":5,\"agreeNum\":2},"
                + "\"replyList\":[{\"content\":\"p\"}]}]}", Comment.class).getData().get(0);
        assertEquals(5L, row.getSubject().getJrnNo());
        assertEquals(Long.valueOf(2), row.getSubject().getAgreeNum());
        assertEquals("p", row.getReplyList().get(0).getContent());

        // Result keeps errmsg as given, jrnno as a Long and resultCount as a String.
        Result r = Result.parse("{\"result\":\"0014\",\"errmsg\":\"已存在\",\"jrnno\":12,\"resultCount\":3}");
        assertEquals("已存在", r.getErrmsg());
        assertEquals(Long.valueOf(12), r.getJrnno());
        assertEquals("3", r.getResultCount());
        // A body that is not JSON parses to result 9999 instead of throwing.
        assertEquals("9999", Result.parse("<html>").getResult());
    }

    @Test
    public void cryptoAndValidators() {
        // The encoded form differs from the input and decodes back only with the same key; input
        // that cannot be decoded gives an empty string.
        String enc = CyptoUtils.encode("jktUserApp", "abc123");
        assertNotEquals("abc123", enc);
        assertEquals("abc123", CyptoUtils.decode("jktUserApp", enc));
        assertNotEquals("abc123", CyptoUtils.decode("otherKey", enc));
        assertEquals("", CyptoUtils.decode("jktUserApp", "zz"));

        // Phones pass at 11 digits starting 139 and fail starting 129 or at 10 digits; the number
        // and password checks refuse empty input, letters among digits and spaces.
        assertTrue(ValidatorUtil.checkMobiles("13912345678"));
        assertFalse(ValidatorUtil.checkMobiles("12912345678"));
        assertFalse(ValidatorUtil.checkMobiles("1391234567"));
        assertTrue(ValidatorUtil.checkNumber("0123"));
        assertFalse(ValidatorUtil.checkNumber("12a"));
        assertFalse(ValidatorUtil.checkNumber(""));
        assertTrue(ValidatorUtil.checkPassword("abc123"));
        assertFalse(ValidatorUtil.checkPassword("abc 123"));
        assertFalse(ValidatorUtil.checkPassword(""));
    }

    @Test
    public void withoutPortalUrlRequestsGoToTheCodesOwnHost() {
        System.clearProperty("portal.url");
        assertEquals("http://news.example/x", ApiClient.realUrl("http://news.example/x"));
    }
}
