/*
 * Unit checks for the utility classes: the comma parameter parser, JsonUtil conversions, Session's
 * single JSON text holding user and token, CommonMethod's daily log file, and GetSessionUtil's
 * lookup of the thread-bound session. Only the last test binds a request, and any bound request is
 * cleared after each test.
 */
package com.fennovik.kingdom.api.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.fennovik.kingdom.CommonOperation.CommonAction;
import com.fennovik.kingdom.CommonOperation.CommonMethod;
import com.fennovik.kingdom.StandIn;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.springframework.web.context.request.RequestContextHolder;

public class UtilsTest {

	@After
	public void unbindRequest() {
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	public void paramsArePlainPairsOrBracketChunks() {
		// Pairs split on commas, and a name without = maps to an empty string.
		Map plain = getParamUtils.getParam("a=1,b");
		assertEquals("1", plain.get("a"));
		assertEquals("", plain.get("b"));
		// Commas inside [] or {} do not split, even when brackets nest; blank input gives an empty
		// map.
		Map chunks = getParamUtils.getParam("q=[1,2],p={\"x\":1}");
		assertEquals("{\"x\":1}", chunks.get("p"));
		assertEquals("[1,2]", chunks.get("q"));
		Map mixed = getParamUtils.getParam("p={\"x\":{\"y\":1}},q=[1,2],c=2");
		assertEquals("{\"x\":{\"y\":1}}", mixed.get("p"));
		assertEquals("[1,2]", mixed.get("q"));
		assertEquals("2", mixed.get("c"));
		assertTrue(getParamUtils.getParam(" ").isEmpty());
	}

	@Test
	public void jsonUtilConvertsBothWays() {
		// Blank text gives null, and a null map gives an empty string.
		assertNull(JsonUtil.toJson("  "));
		assertEquals(1, JsonUtil.toJson("{\"a\":1}").getIntValue("a"));
		assertEquals("{\"a\":\"1\"}", JsonUtil.toJson(Collections.singletonMap("a", "1")));
		assertEquals("", JsonUtil.toJson((Map) null));
		List<Map> list = Collections.<Map>singletonList(Collections.singletonMap("a", "1"));
		assertEquals("[{\"a\":\"1\"}]", JsonUtil.toJson(list));
	}

	@Test
	public void sessionReadsAndWritesOneJsonText() {
		Session session = new Session("{\"username\":\"zhangsan\",\"access_token\":\"t1\",\"refresh_token\":\"r1\","
				+ "\"expires_in\":60,\"scope\":\"read\"}");
		assertEquals("t1", session.getToken().getAccessToken());
		JSONObject written = JSONObject.parseObject(session.toJSONString());
		assertEquals("zhangsan", written.getString("username"));
		assertEquals("r1", written.getString("refresh_token"));
		assertEquals(60, written.getIntValue("expires_in"));
	}

	@Test
	public void commonOutputWritesTodaysLogBeforeAnyGetInstance() throws Exception {
		// Clears the singleton field and CommonAction.p by reflection, so commonOutput runs as if
		// getInstance had never been called.
		Field instance = CommonAction.class.getDeclaredField("commonAction");
		instance.setAccessible(true);
		instance.set(null, null);
		CommonAction.p = null;
		String marker = UUID.randomUUID().toString();
		CommonMethod.commonOutput(marker);
		// The log path is logs/ plus today's date as yyyy-MM-dd plus .log, relative to the working
		// directory.
		String log = new String(Files.readAllBytes(Paths.get("logs",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log")), StandardCharsets.UTF_8);
		assertTrue(log.contains(marker));
	}

	@Test
	public void sessionIsTheBoundRequestsOrNull() {
		// Null while no request is bound; once a request is bound, the same session object as that
		// request's.
		assertNull(GetSessionUtil.getSession());
		assertSame(StandIn.bindRequest().getSession(), GetSessionUtil.getSession());
	}
}
