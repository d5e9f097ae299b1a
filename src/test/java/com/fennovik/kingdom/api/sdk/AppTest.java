/*
 * Loads the web application's Spring MVC context and calls the /sdkSend endpoint through MockMvc,
 * with the platform server started once for the class. The first request must answer 200 with a
 * JSON body whose flag is 1 and which lists bank 103. The second request is made with the platform
 * url pointed at an unreachable port, and must still answer 200 with an empty JSON object.
 */
package com.fennovik.kingdom.api.sdk;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fennovik.kingdom.CommonOperation.CommonAction;
import com.fennovik.kingdom.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/spring-mvc.xml")
public class AppTest {
	@Autowired
	private WebApplicationContext context;

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@Test
	public void sdkSendAnswersTheBanksAsJson() throws Exception {
		MockMvcBuilders.webAppContextSetup(context).build().perform(get("/sdkSend"))
				.andExpect(status().isOk())
				.andExpect(content().contentTypeCompatibleWith(MediaType.APPLICATION_JSON))
				.andExpect(content().string(startsWith("{\"kdjson\":{")))
				.andExpect(content().string(containsString("\"flag\":\"1\"")))
				.andExpect(content().string(containsString("{\"bankname\":\"Farmers' Bank\",\"bankcode\":\"103\"}")));
		// CommonAction.p is static and shared with other tests, so the original url is saved and
		// restored in finally even when an assertion fails.
		String url = CommonAction.p.getProperty("url");
		CommonAction.p.setProperty("url", "http://localhost:1/");
		try {
			// A new MockMvc is built for each request; both use the same application context.
			MockMvcBuilders.webAppContextSetup(context).build().perform(get("/sdkSend"))
					.andExpect(status().isOk()).andExpect(content().string("{}"));
		} finally {
			CommonAction.p.setProperty("url", url);
		}
	}
}
