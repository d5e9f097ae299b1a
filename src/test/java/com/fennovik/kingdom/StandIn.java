/*
 * Test support whose config methods read the properties file from disk on each call. Its start and
 * bindRequest prepare the server and the thread-bound request that the tests rely on.
 */
package com.fennovik.kingdom;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Starts the platform server's stand-in (stubs/PlatformServer.java) once for the test JVM, unless
 * one already answers on the configured port, and binds requests for session-bound jobs.
 */
public final class StandIn {
	private static boolean started;

	private StandIn() {
	}

	public static Properties config() throws IOException {
		Properties config = new Properties();
		// The path is relative, so tests must run with the project root as working directory; each
		// call rereads the file.
		try (InputStream in = new FileInputStream("src/main/resources/ws.koauth2.properties")) {
			config.load(in);
		}
		return config;
	}

	public static String config(String name) throws IOException {
		return config().getProperty(name);
	}

	/**
	 * synchronized together with the started flag, so concurrent or repeated calls launch the
	 * server at most once.
	 */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		URL url = new URL(config("url"));
		if (!answers(url)) {
			// Runs the server source file with the current JVM's java launcher, which must be able
			// to run a .java file directly; its output goes to the test console.
			final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/PlatformServer.java").inheritIO().start();
			// The hook stops the process when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			// Polls up to 150 times at 200 ms, about 30 seconds in all; if the port still does not
			// answer, start returns anyway.
			for (int i = 0; i < 150 && !answers(url); i++) {
				Thread.sleep(200);
			}
		}
		// Set even after a failed wait, so later calls never retry.
		started = true;
	}

	private static boolean answers(URL url) {
		// A successful TCP connect, closed at once, is taken to mean the server is up.
		try (Socket socket = new Socket(url.getHost(), url.getPort())) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static MockHttpServletRequest bindRequest() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The request stays bound to this thread until a test calls
		// RequestContextHolder.resetRequestAttributes.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		return request;
	}
}
