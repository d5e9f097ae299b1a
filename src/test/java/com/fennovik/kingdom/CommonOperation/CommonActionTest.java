/*
 * Drives CommonAction's entry points against the platform server that StandIn starts, and checks
 * the JSON each one returns. Before every test a customer token is obtained by password and the
 * JSONP callback is cleared, since the same CommonAction instance serves all tests. Any request a
 * test binds to the thread is removed after it. Results are read through items, which reaches
 * kdjson.items of the response.
 */
package com.fennovik.kingdom.CommonOperation;

import static com.fennovik.kingdom.StandIn.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fennovik.kingdom.StandIn;
import com.fennovik.kingdom.api.sdk.DefaultKingDomClient;
import com.fennovik.kingdom.api.sdk.KOAuth2Client;
import com.fennovik.kingdom.api.sdk.KOAuthToken;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.request.RequestContextHolder;

public class CommonActionTest {
	/**
	 * Each constant is an api name and a version joined by a comma, the form that
	 * setApinameAndVersion and commonCopeMethodForJava take.
	 */
	private static final String BANKS = "kingdom.kifp.get_bank_info,v1.0";
	private static final String BRANCH = "kingdom.kifp.get_cust_branchcode,v1.0";

	private final CommonAction action = CommonAction.getInstance();
	private KOAuthToken customerToken;

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@Before
	public void logIn() {
		customerToken = CommonAction.getAccessTokenByUserForJava("username=zhangsan,password=zs123456");
		// Clears a callback left by an earlier test, which would otherwise wrap this test's
		// output.
		action.setCallback(null);
	}

	@After
	public void unbindRequest() {
		RequestContextHolder.resetRequestAttributes();
	}

	private static JSONArray items(String json) {
		return JSONObject.parseObject(json).getJSONObject("kdjson").getJSONArray("items");
	}

	private static Map<String, Object> bankcode(String code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("bankcode", code);
		return map;
	}

	@Test
	public void requestCodeIsOneTheServerIssued() throws Exception {
		action.setAppKey(config("clientId"));
		action.setRedirectUrl(config("RedirectUri"));
		// The code itself is left in getJson and is traded for a token on the next line.
		assertEquals("json_message", action.getRequestCode());
		assertNotNull(new KOAuth2Client().getAccessTokenByAuthorizationCode(action.getJson()).getAccessToken());
		// A client the server does not know gets a redirect without a code, so getCode returns
		// null.
		assertNull(DefaultKingDomClient.getCode("unknown-client", config("RedirectUri")));
	}

	@Test
	public void actionCallsWithTheSessionTokenAndWrapsJsonp() {
		// commonCopeMethod takes its token from the session attribute named token.
		StandIn.bindRequest().getSession().setAttribute("token", customerToken);
		action.setUserInputParams("");
		action.setApinameAndVersion(BRANCH);
		assertEquals("json_message", action.commonCopeMethod());
		assertEquals("0101", items(action.getJson()).getJSONObject(0).getString("branchcode"));
		action.setUserInputParams("bankcode=103,swich=4");
		action.setApinameAndVersion(BANKS);
		// A plain callback name wraps the JSON, giving cb({...}).
		action.setCallback("cb");
		action.commonCopeMethod();
		assertTrue(action.getJson(), action.getJson().startsWith("cb({"));
		assertTrue(action.getJson(), action.getJson().contains("\"bankcode\":\"103\""));
		// A callback that is not a plain name, such as show(result), leaves the JSON unwrapped.
		action.setCallback("show(result)");
		action.commonCopeMethod();
		assertTrue(action.getJson(), action.getJson().startsWith("{"));
		// An empty api name and version yields an invalid_params error JSON instead of a call.
		action.setApinameAndVersion("");
		action.commonCopeMethod();
		assertEquals("invalid_params", JSONObject.parseObject(action.getJson()).getString("error"));
	}

	@Test
	public void actionTakesJsonParamsAndRefusesBadJson() {
		action.setApinameAndVersion(BANKS);
		// This entry point takes the parameters as JSON text; the comma form further down is
		// refused with an error_description.
		action.setUserInputParams("{\"bankcode\":\"105\"}");
		action.commonCopeMethodForInputJsonParams();
		assertEquals("105", items(action.getJson()).getJSONObject(0).getString("bankcode"));
		action.setCallback("show(result)");
		action.commonCopeMethodForInputJsonParams();
		assertTrue(action.getJson(), action.getJson().startsWith("{"));
		action.setUserInputParams("bankcode=105");
		action.commonCopeMethodForInputJsonParams();
		assertEquals("format of input param is invalid",
				JSONObject.parseObject(action.getJson()).getString("error_description"));
	}

	@Test
	public void javaCallsWithTextParams() {
		// Values may be JSON objects or arrays in either position; the commas inside them do not
		// split the parameters.
		assertEquals(1, items(action.commonCopeMethodForJava("bankcode=102", BANKS).toJSONString()).size());
		assertEquals(1, items(action.commonCopeMethodForJava("bankcode=103,swich={\"x\":1}", BANKS).toJSONString()).size());
		assertEquals(1, items(action.commonCopeMethodForJava("swich=[4],bankcode=103", BANKS).toJSONString()).size());
		// The branch api needs the customer's token, passed here explicitly.
		JSONObject branch = action.commonCopeMethodForJava("", BRANCH, customerToken);
		assertEquals("0101", items(branch.toJSONString()).getJSONObject(0).getString("branchcode"));
		assertEquals("invalid_params", action.commonCopeMethodForJava("bankcode=102", "").getString("error"));
	}

	@Test
	public void javaCallsWithMapParams() {
		// An empty bankcode returns the server's full list of three banks.
		assertEquals(3, items(action.commonCopeMethodForJava(bankcode(""), BANKS).toJSONString()).size());
		JSONObject branch = action.commonCopeMethodForJava(new HashMap(), BRANCH, customerToken);
		assertEquals("0101", items(branch.toJSONString()).getJSONObject(0).getString("branchcode"));
		// A client token from getKOAuthToken is refused by the branch api with invalid_token.
		KOAuthToken clientToken = CommonAction.getKOAuthToken();
		assertEquals("invalid_token",
				action.commonCopeMethodForJava(new HashMap(), BRANCH, clientToken).getString("error"));
	}

	@Test
	public void thirdPaymentCallGivesTheItems() {
		Map<String, Object> map = bankcode("103");
		// apiMethod and version in the map select the api; without them, as on the last line, the
		// result is null.
		map.put("apiMethod", "kingdom.kifp.get_bank_info");
		map.put("version", "v1.0");
		// This overload returns the items array as JSON text rather than the whole response.
		JSONArray items = JSONArray.parseArray(action.commonCopeMethodForJava(map));
		assertEquals("103", items.getJSONObject(0).getString("bankcode"));
		assertNull(action.commonCopeMethodForJava(bankcode("103")));
	}

	@Test
	public void requestCodeAndResultWithTheAppsClient() throws Exception {
		String result = action.commonCopeMethodForGetRequestCodeAndResult("bankcode=105", BANKS,
				config("clientId"), config("RedirectUri"), config("clientSecret"));
		// The result is the request code and the response joined by *; a limit of 2 keeps any *
		// inside the JSON in the second part.
		String[] codeAndResult = result.split("\\*", 2);
		assertTrue(result, codeAndResult[0].length() > 0 && !"null".equals(codeAndResult[0]));
		assertEquals("105", items(codeAndResult[1]).getJSONObject(0).getString("bankcode"));
	}

	@Test
	public void requestCodeAndResultWithTheTestToken() {
		String result = action.commonCopeMethodForGetRequestCodeAndResult("bankcode=102", BANKS, customerToken);
		// With a token given, no code is requested, so the result starts with null*.
		assertEquals("102", items(result.substring("null*".length())).getJSONObject(0).getString("bankcode"));
		// With no token argument, the token is taken from the session attribute testToken.
		StandIn.bindRequest().getSession().setAttribute("testToken", customerToken);
		result = action.commonCopeMethodForGetRequestCodeAndResult("", BRANCH);
		assertEquals("0101", items(result.substring("null*".length())).getJSONObject(0).getString("branchcode"));
	}

	@Test
	public void loginKeepsTheCustomerInTheSession() {
		MockHttpServletRequest request = StandIn.bindRequest();
		// copeLogin reports success as flag 1 with the customer's branch, and stores the user name
		// and access token in the session.
		Map<String, Object> result = action.copeLogin("zhangsan", "zs123456");
		assertEquals("1", result.get("flag"));
		assertEquals("0101", result.get("branchcode"));
		assertEquals("Futian Branch", result.get("branchname"));
		assertEquals("zhangsan", request.getSession().getAttribute("username"));
		assertEquals(((KOAuthToken) result.get("token")).getAccessToken(), request.getSession().getAttribute("accessToken"));
		// A wrong password gives flag 0 and a message.
		Map<String, Object> refused = action.copeLogin("zhangsan", "wrong");
		assertEquals("0", refused.get("flag"));
		assertEquals("wrong customer name or password", refused.get("msg"));
		// CommonAction.p is shared static state, so the url points at an unreachable port only
		// inside try and is restored in finally for later tests.
		String url = CommonAction.p.getProperty("url");
		CommonAction.p.setProperty("url", "http://localhost:1/");
		try {
			// A failed connection also gives flag 0 instead of an exception.
			assertEquals("0", action.copeLogin("zhangsan", "zs123456").get("flag"));
		} finally {
			CommonAction.p.setProperty("url", url);
		}
	}

	@Test
	public void branchNeedsACustomersToken() {
		assertEquals("Futian Branch", action.getBranch(customerToken).get("branchname"));
		// A client token gets an empty map instead of a branch.
		assertTrue(action.getBranch(CommonAction.getKOAuthToken()).isEmpty());
	}

	@Test
	public void ticketsNameTheCustomerUntilLogout() {
		Map<String, String> map = new HashMap<String, String>();
		// A ticket issued for the customer's access token names the customer through both
		// checkTicket and checkTicketNSDK.
		map.put("access_token", customerToken.getAccessToken());
		String ticket = items(CommonAction.getTicket(map)).getJSONObject(0).getString("ticket");
		Map<String, String> byTicket = new HashMap<String, String>();
		byTicket.put("ticket", ticket);
		assertEquals("zhangsan", items(CommonAction.checkTicket(byTicket)).getJSONObject(0).getString("username"));
		assertEquals("zhangsan", items(CommonAction.checkTicketNSDK(byTicket)).getJSONObject(0).getString("username"));

		// Logout with the ticket invalidates the bound session, and later checks of that ticket
		// give flag 0.
		MockHttpSession session = (MockHttpSession) StandIn.bindRequest().getSession();
		assertEquals("1", CommonAction.logOutSSo(byTicket).get("flag"));
		assertTrue(session.isInvalid());
		assertEquals("0", JSONObject.parseObject(CommonAction.checkTicket(byTicket)).getJSONObject("kdjson").getString("flag"));
	}
}
