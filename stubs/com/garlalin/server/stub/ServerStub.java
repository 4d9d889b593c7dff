// Stand-in for the app's backend server (test and start use only): start, stop and the area handlers.
package com.garlalin.server.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend, replaced: one HTTP server on 127.0.0.1 that keeps what the app posts and
 * answers from it and from the seed file (stubs/seed.json). The app reaches it through the system
 * property "garlalin.server" (see pointApp()), which HttpsUtils puts in place of each URL's scheme
 * and host.
 *
 * Usage: new ServerStub().start(0).pointApp(); ... stop(). Manual run:
 * java ... com.garlalin.server.stub.ServerStub [port] [seed file].
 */
public class ServerStub {

	/** One area's endpoints. */
	public interface Api {
		void register(Router router, Store store);
	}

	/** The areas served; each area adds its handler here. */
	static Api[] apis() {
		return new Api[] { new AccountApi(), new DoctorApi(), new DietApi(), new MedicationApi(), new HealthApi(), new MallApi(), new CommunityApi(), new SleepApi(), new MonitorApi(), new GlucoseApi(), new ShareApi() };
	}

	public static final String DEFAULT_SEED = "stubs/seed.json";
	/** The system property that points the app at a server. */
	public static final String PROPERTY = "garlalin.server";

	private final Store store;
	private final Router router;
	private HttpServer server;
	private ExecutorService executor;

	/** Reads stubs/seed.json relative to the working directory (the project root). */
	public ServerStub() throws IOException {
		this(DEFAULT_SEED);
	}

	public ServerStub(String seedPath) throws IOException {
		store = new Store(seedPath);
		router = new Router(store);
		for (Api api : apis()) {
			api.register(router, store);
		}
	}

	/** Starts on 127.0.0.1 at the port (0: a free one). */
	public synchronized ServerStub start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", router);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:port" */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** Points the app (this JVM) at this server through the system property. */
	public ServerStub pointApp() {
		System.setProperty(PROPERTY, getUrl());
		return this;
	}

	/** Stops the server; clears the property when it points here. */
	public synchronized void stop() {
		if (server != null) {
			awaitAppRequests();
			if (getUrl().equals(System.getProperty(PROPERTY))) {
				System.clearProperty(PROPERTY);
			}
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/**
	 * Lets the app's requests still under way (its HttpTask and HttpMultiUploadFileTask threads) finish
	 * against this server, at most 5 s, so that none of them answers after the server is gone.
	 */
	private static void awaitAppRequests() {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			boolean busy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.isAlive() && ("HttpTask".equals(thread.getName()) || "HttpMultiUploadFileTask".equals(thread.getName()))) {
					busy = true;
				}
			}
			if (!busy) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Prints each request and its status to stdout. */
	public ServerStub log(boolean on) {
		router.log = on;
		return this;
	}

	public Store store() {
		return store;
	}

	/** The last SMS or voice code made for the phone and not yet used (nothing is sent). */
	public String lastSmsCode(String phone) {
		return store.lastCode(phone);
	}

	/** Makes a WeChat authorisation code valid once, for the WeChat account openid. */
	public void registerWeixinCode(String code, String openid, String nickname) {
		store.registerWeixinCode(code, openid, nickname);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		ServerStub stub = new ServerStub(args.length > 1 ? args[1] : DEFAULT_SEED).start(port).log(true);
		System.out.println("server stand-in at " + stub.getUrl() + " (run the app with -D" + PROPERTY + "="
				+ stub.getUrl() + ")");
		Thread.currentThread().join();
	}
}
