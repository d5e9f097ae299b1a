/*
 * Checks KOAuth2Client's url builders and grant types, and the CommonAction wrappers around them,
 * against the platform server that StandIn starts. Authorization codes come from
 * DefaultKingDomClient.getCode with the configured client, and each exchange fetches a fresh one
 * because the server accepts a code once. Depending on the method, a refused grant either returns
 * a token whose access token is null and whose toString carries the error, or throws
 * KOAuthException. Session-bound calls need a request bound by the test, and it is cleared after
 * each test.
 */
package com.fennovik.kingdom.api.sdk;

import static com.fennovik.kingdom.StandIn.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.fennovik.kingdom.CommonOperation.CommonAction;
import com.fennovik.kingdom.StandIn;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.request.RequestContextHolder;

public class KOAuth2ClientTest {
	private final KOAuth2Client client = new KOAuth2Client();

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@After
	public void unbindRequest() {
		RequestContextHolder.resetRequestAttributes();
	}

	/**
	 * Each call asks the server for a new code.
	 */
	private static String code() throws Exception {
		return DefaultKingDomClient.getCode(config("clientId"), config("RedirectUri"));
	}

	private static Map<String, String> customer(String password) {
		Map<String, String> user = new HashMap<String, String>();
		user.put("username", "zhangsan");
		user.put("password", password);
		return user;
	}

	@Test
	public void authorizeUrlsCarryTheConfiguredClient() throws Exception {
		// The no-argument url carries the configured url, client id and response_type=code; one
		// overload adds a parameter map, and the String overload adds flag=1.
		String url = client.getAuthorizeUrl();
		assertTrue(url, url.startsWith(config("url") + "oauth/authorize?"));
		assertTrue(url, url.contains("client_id=" + config("clientId")) && url.contains("response_type=code"));
		assertTrue(client.getAuthorizeUrl(Collections.singletonMap("state", "s1")).contains("state=s1"));
		assertTrue(client.getAuthorizeUrl("another").contains("flag=1"));
		CommonAction action = CommonAction.getInstance();
		// The action variant returns json_message and leaves the same url in getJson.
		assertEquals("json_message", action.getAuthorizeUrl());
		assertEquals(url, action.getJson());
		assertEquals(client.getAuthorizeUrl("another"), action.getAuthorizeUrlForTest("another"));
	}

	@Test
	public void logoutUrlNeedsTokenAndNext() throws Exception {
		// replaceAll with [^?]*$ strips everything after the last ?, e.g. .../oauth/logout?a=1&b=2
		// becomes .../oauth/logout?, so only the prefix is compared.
		assertEquals(config("url") + "oauth/logout?",
				client.getLoginOutUrl("t1", "http://localhost/next").replaceAll("[^?]*$", ""));
		// The next url is sent URL-encoded.
		assertTrue(client.getLoginOutUrl("t1", "http://localhost/next").contains("next=http%3A%2F%2Flocalhost%2Fnext"));
		// A missing token or a missing next url gives null instead of a url.
		assertNull(client.getLoginOutUrl(null, "http://localhost/next"));
		assertNull(client.getLoginOutUrl("t1", null));
	}

	@Test
	public void eachFormTradesACodeForAToken() throws Exception {
		String id = config("clientId");
		// Each form gets its own code, since an exchange spends the code.
		String secret = config("clientSecret");
		assertEquals("read", client.getAccessTokenByAuthorizationCode(code()).getScope());
		assertNotNull(client.getAccessTokenByAuthorizationCode(id, secret, code()).getAccessToken());
		assertNotNull(client.getAccessTokenByAuthorization(code()).getAccessToken());
		assertNotNull(client.getAccessTokenByAuthorization(id, secret, code()).getAccessToken());
		assertNotNull(CommonAction.getAccessTokenByAuthorizationCodeForJava(code()).getAccessToken());
		assertNotNull(CommonAction.getAccessTokenByAuthorizationCodeForJava(id, secret, code()).getAccessToken());
		CommonAction action = CommonAction.getInstance();
		// The Ajax variant reads the code set on the action and writes the token as JSON with
		// camel-case keys, where expiresIn is 7200.
		action.setCode(code());
		assertEquals("json_message", action.getAccessTokenByAuthorizationCodeForAjax());
		JSONObject json = JSONObject.parseObject(action.getJson());
		assertNotNull(json.getString("accessToken"));
		assertEquals("7200", json.getString("expiresIn"));
	}

	@Test
	public void usedCodeAndWrongSecretCarryTheServersError() throws Exception {
		String code = code();
		// The first exchange succeeds; the same code again returns a token with no access token
		// and the error invalid_grant.
		assertNotNull(client.getAccessTokenByAuthorization(code).getAccessToken());
		KOAuthToken used = client.getAccessTokenByAuthorization(code);
		assertNull(used.getAccessToken());
		assertTrue(used.toString(), used.toString().contains("error=invalid_grant"));
		try {
			// The Code form with a wrong secret throws instead, carrying the server's error
			// invalid_client.
			client.getAccessTokenByAuthorizationCode(config("clientId"), "wrong-secret", code());
			fail("a wrong client secret must be refused");
		} catch (KOAuthException e) {
			assertEquals("invalid_client", e.getError());
		}
	}

	@Test
	public void passwordGrantChecksTheCustomer() throws Exception {
		// Both forms accept a username and password map, and CommonAction accepts the same pair as
		// comma text.
		assertNotNull(client.getAccessTokenByAuthorizationCode(customer("zs123456")).getAccessToken());
		assertNotNull(client.getAccessTokenByAuthorization(customer("zs123456")).getAccessToken());
		assertNotNull(CommonAction.getAccessTokenByUserForJava("username=zhangsan,password=zs123456").getAccessToken());
		// A wrong password returns an error token rather than throwing.
		KOAuthToken refused = client.getAccessTokenByAuthorization(customer("wrong"));
		assertNull(refused.getAccessToken());
		assertTrue(refused.toString(), refused.toString().contains("error=invalid_grant"));
	}

	@Test
	public void clientCredentialsTakeTheGivenScope() throws Exception {
		// The scope argument comes back as the token's scope; null still yields a token.
		assertEquals("write", client.getAccessTokenByClientCredentials("write").getScope());
		assertNotNull(client.getAccessTokenByClientCredentials(null).getAccessToken());
	}

	@Test
	public void refreshIssuesANewToken() throws Exception {
		KOAuthToken token = client.getAccessTokenByAuthorization(customer("zs123456"));
		// A refresh gives a different access token, and getFreshTocken with the same refresh token
		// returns yet another one as text.
		KOAuthToken refreshed = client.getAccessTokenByRefreshToken(token.getRefreshToken(), null);
		assertNotEquals(token.getAccessToken(), refreshed.getAccessToken());
		String fresh = KOAuth2Client.getFreshTocken(token.getRefreshToken());
		assertNotNull(fresh);
		assertNotEquals(refreshed.getAccessToken(), fresh);
		// An unknown refresh token gives null.
		assertNull(KOAuth2Client.getFreshTocken("unknown-refresh-token"));
	}

	@Test
	public void publicTokenIsKeptInTheSession() throws Exception {
		javax.servlet.http.HttpSession session = StandIn.bindRequest().getSession();
		// getPulicAtoken stores the very token object it returns in the session attribute token.
		KOAuthToken token = KOAuth2Client.getPulicAtoken();
		assertNotNull(token.getAccessToken());
		assertSame(token, session.getAttribute("token"));
		assertNotNull(CommonAction.getKOAuthToken().getAccessToken());
		assertNotNull(CommonAction.getKOAuthToken(config("clientId"), config("RedirectUri"), config("clientSecret"))
				.getAccessToken());
		// A wrong secret yields a token whose error is invalid_return_code.
		KOAuthToken refused = KOAuth2Client.getPulicAtoken(config("clientId"), config("RedirectUri"), "wrong-secret");
		assertNull(refused.getAccessToken());
		assertTrue(refused.toString(), refused.toString().contains("error=invalid_return_code"));
	}

	@Test
	public void secretTokenIsTheAccessTokenText() throws Exception {
		String code = code();
		// getSecretAtoken spends the code, so a second call with the same code gives null.
		String secret = KOAuth2Client.getSecretAtoken(code);
		assertNotNull(secret);
		assertNull(KOAuth2Client.getSecretAtoken(code));
	}

	@Test
	public void initReplacesTheConfiguration() throws Exception {
		// config() returns a fresh copy read from disk, so editing it changes neither the file nor
		// the loaded settings.
		Properties other = config();
		other.setProperty("clientId", "another-client");
		try {
			KOAuth2Client.init(other);
			assertTrue(client.getAuthorizeUrl().contains("client_id=another-client"));
			other.remove("scope");
			// fail throws AssertionError, which the catch of Exception does not take, so a missing
			// rejection still fails the test.
			KOAuth2Client.init(other);
			fail("a configuration without scope must be refused");
		} catch (Exception e) {
			assertEquals("The request is missing a required parameter", e.getMessage());
		} finally {
			// Reloading the file's properties restores the client for later tests, whether or not
			// init threw.
			KOAuth2Client.init(config());
		}
		assertTrue(client.getAuthorizeUrl().contains("client_id=" + config("clientId")));
		// getInstance is called before CommonAction.p is read; p must hold the same file's url and
		// its log4j keys.
		CommonAction.getInstance();
		assertEquals(config("url"), CommonAction.p.getProperty("url"));
		assertEquals("org.apache.log4j.FileAppender", CommonAction.p.getProperty("log4j.appender.A1"));
	}
}
