/*
 * Stand-in for the app's REST backend (/yiserver/), which cannot be had: a small working
 * replacement on the JDK's HTTP server, with all data held in memory. It serves the paths the
 * app calls (versions v2, v3, v3.1, v3.2 and the older unversioned ones under /yiserver/) for
 * every placeholder host the app names: stubs/hosts maps those names to 127.0.0.1 for the JVM
 * (-Djdk.net.hosts.file=stubs/hosts), and this server listens on port 80 (http) and 443 (https).
 * SMS codes and captcha images are made here and kept in an outbox that tests read.
 *
 * The https side uses the self-signed key stubs/server.jks, which the test JVM trusts
 * (-Djavax.net.ssl.trustStore=stubs/server.jks -Djavax.net.ssl.trustStorePassword=changeit).
 * It was made, from /work/main, with (the SAN list is every name in stubs/hosts):
 *
 *   rm -f stubs/server.jks
 *   keytool -genkeypair -alias yiserver -keyalg RSA -keysize 2048 -startdate -1d -validity 7300 \
 *     -dname "CN=yiserver stand-in, O=galrevo yizhen tests" \
 *     -ext "SAN=dns:acra.reports.example,dns:api.app-server.example,dns:api.app.example,dns:api.chat.example,dns:api.clinic.example,dns:api.company.example,dns:api.counsel.example,dns:api.example,dns:api.health.example,dns:api.healthapp.example,dns:api.host.example,dns:api.medapp.example,dns:api.medrecord.example,dns:api.profile-service.example,dns:api.push-host.example,dns:api.reports.example,dns:api.server.example,dns:api.service.example,dns:api.topicapp.example,dns:api.vendor.example,dns:h.example,dns:h.product.example,dns:images.vendor.example,dns:img.chat.example,dns:img.clinic.example,dns:img.counsel.example,dns:img.example,dns:img.medapp.example,dns:img.profile-service.example,dns:img.server.example,dns:img.service.example,dns:img.topicapp.example,dns:img.vendor.example,dns:localhost,dns:mail.example,dns:pages.app-site.example,dns:www.product.example,ip:127.0.0.1" \
 *     -keystore stubs/server.jks -storetype JKS -storepass changeit -keypass changeit
 *
 * (the same SAN list: "SAN=$(grep -v '^#' stubs/hosts | awk '{print "dns:" $2}' | paste -sd, -),ip:127.0.0.1").
 *
 * Start: YiServer.start() in a test (once per JVM), or
 *   java -Djava.awt.headless=true -cp <classes>:gson-2.10.1.jar com.galrevo.yizhen.stub.YiServer
 * System properties: yiserver.http.port (80), yiserver.https.port (443), yiserver.keystore
 * (stubs/server.jks, else javax.net.ssl.trustStore), yiserver.log=true prints each request.
 */
package com.galrevo.yizhen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in backend. Endpoints live in one class per path prefix (CommonApi v3/common/*,
 * PersonalApi v3/personal/*, TopicApi v3/topic/*, TaskApi v3/task/*, ImageApi uploads,
 * PushApi v3/common/push/*); each
 * registers its patterns on the Router and works on the data kept here. Requests are handled one
 * at a time (under this object's lock), so endpoints need no locking of their own, and the
 * accessors for tests take the same lock.
 */
public class YiServer {

	private static YiServer running;

	/** An uploaded file, served back under /images/{name}. */
	public static class Image {
		public final String name;
		public final String contentType;
		public final byte[] data;

		Image(String name, String contentType, byte[] data) {
			this.name = name;
			this.contentType = contentType;
			this.data = data;
		}
	}

	private final Router router = new Router();
	private final Captcha captcha = new Captcha();
	private final SecureRandom secure = new SecureRandom();
	private final Random random = new Random();
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService executor;

	// ---- data (cleared by reset) ----
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** token → uid; tokens stay valid until logout or a password change. */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** captcha seed → code shown in that seed's image. */
	private final Map<String, String> captchas = new HashMap<String, String>();
	/** phone → code of the last SMS sent by v3/common/validate (sign-up, new phone). */
	private final Map<String, String> validateCodes = new HashMap<String, String>();
	/** phone → code of the last SMS sent by v3/common/forgetValidate. */
	private final Map<String, String> forgetCodes = new HashMap<String, String>();
	/** reset key (answer of v3/common/forget) → uid. */
	private final Map<String, String> resetKeys = new HashMap<String, String>();
	private final List<SmsMessage> outbox = new ArrayList<SmsMessage>();
	private final List<Topic> topics = new ArrayList<Topic>();
	/** The chat (XMPP) accounts of the users created here. */
	private final XmppAccounts xmpp = new XmppAccounts();
	private final Map<String, Image> images = new HashMap<String, Image>();
	/** Health profile items, medicines, the doctor chat and news (ProfileApi, MedicineApi, ChatApi, NewsApi). */
	private final HealthData health = new HealthData(this);
	/** Lab reports, indicators, hospitals, shared tables (ReportApi). */
	private final ReportStore reportStore = new ReportStore(this);
	/** The older lab-report screens' medication history, pinned indicators, diagnoses, articles, doctors (OldLabApi). */
	private final OldLabData oldLab = new OldLabData(this);
	/** The older forum, related cases, questions and the assistant chat (OldForumApi). */
	private final OldForumData oldForum = new OldForumData(this);
	/** The discover part's articles and collects (DiscoverApi). */
	private final DiscoverData discover = new DiscoverData(this);
	private int nextUid;
	private int nextId;

	private YiServer() {
		clear();
		CommonApi.register(router, this);
		PersonalApi.register(router, this);
		TopicApi.register(router, this);
		TaskApi.register(router, this);
		ImageApi.register(router, this);
		ImApi.register(router, this);
		ProfileApi.register(router, this);
		MedicineApi.register(router, this);
		ChatApi.register(router, this);
		NewsApi.register(router, this);
		ReportApi.register(router, this);
		PushApi.register(router, this);
		MineApi.register(router, this);
		OldUserApi.register(router, this);
		OldLabApi.register(router, this);
		OldForumApi.register(router, this);
		DiscoverApi.register(router, this);
	}

	/**
	 * Starts the server (http on yiserver.http.port, default 80; https on yiserver.https.port,
	 * default 443) the first time; later calls return the running one.
	 */
	public static synchronized YiServer start() {
		if (running != null) {
			return running;
		}
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		YiServer s = new YiServer();
		try {
			s.listen(Integer.getInteger("yiserver.http.port", 80).intValue(),
					Integer.getInteger("yiserver.https.port", 443).intValue());
		} catch (Exception e) {
			s.stopServers();
			throw new IllegalStateException("YiServer could not start: " + e, e);
		}
		running = s;
		return s;
	}

	/** Starts the server and blocks (the program's start command runs this). */
	public static void main(String[] args) throws InterruptedException {
		YiServer s = start();
		System.out.println("YiServer: http on port " + s.httpPort() + ", https on port " + s.httpsPort());
		Object forever = new Object();
		synchronized (forever) {
			while (true) {
				forever.wait();
			}
		}
	}

	private void listen(int httpPort, int httpsPort) throws Exception {
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			private int n;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread t = new Thread(r, "yiserver-" + (++n));
				t.setDaemon(true);
				return t;
			}
		});
		HttpHandler plain = handler("http");
		http = HttpServer.create(new InetSocketAddress(httpPort), 50);
		http.createContext("/", plain);
		http.setExecutor(executor);

		https = HttpsServer.create(new InetSocketAddress(httpsPort), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", handler("https"));
		https.setExecutor(executor);

		http.start();
		https.start();
	}

	private void stopServers() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("yiserver.keystore");
		if (path == null) {
			path = "stubs/server.jks";
			if (!new File(path).isFile() && System.getProperty("javax.net.ssl.trustStore") != null) {
				path = System.getProperty("javax.net.ssl.trustStore");
			}
		}
		char[] pass = System.getProperty("yiserver.keystore.password", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(path);
		try {
			ks.load(in, pass);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private HttpHandler handler(final String scheme) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Answer answer;
				String path = ex.getRequestURI().toString();
				try {
					Request req = new Request(ex, scheme);
					synchronized (YiServer.this) {
						answer = router.dispatch(req);
					}
				} catch (ApiError e) {
					answer = Answer.error(e.res, e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					answer = Answer.json(500, Answer.envelope("500", String.valueOf(e)));
				}
				if (Boolean.getBoolean("yiserver.log")) {
					System.err.println("YiServer " + ex.getRequestMethod() + " " + scheme + "://"
							+ ex.getRequestHeaders().getFirst("Host") + path + " -> " + answer.status);
				}
				ex.getResponseHeaders().set("Content-Type", answer.contentType);
				boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
				ex.sendResponseHeaders(answer.status, head ? -1 : answer.body.length);
				OutputStream out = ex.getResponseBody();
				if (!head) {
					out.write(answer.body);
				}
				out.close();
			}
		};
	}

	// ===================== for tests =====================

	/** The http port listened on. */
	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** The https port listened on. */
	public int httpsPort() {
		return https.getAddress().getPort();
	}

	/** Clears all data: accounts, tokens, codes, outbox, topics, images. */
	public synchronized void reset() {
		clear();
	}

	private void clear() {
		xmpp.deleteAll();
		lastSessionId = null;
		accounts.clear();
		tokens.clear();
		captchas.clear();
		validateCodes.clear();
		forgetCodes.clear();
		resetKeys.clear();
		outbox.clear();
		topics.clear();
		images.clear();
		health.clear();
		reportStore.clear();
		oldLab.clear();
		oldForum.clear();
		discover.clear();
		nextUid = 10001;
		nextId = 1;
	}

	/** The code of the last SMS sent to phone, or null if none was sent. */
	public synchronized String lastSmsCode(String phone) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i).phone.equals(phone)) {
				return outbox.get(i).code;
			}
		}
		return null;
	}

	/** Every SMS sent since the last reset, oldest first. */
	public synchronized List<SmsMessage> outbox() {
		return new ArrayList<SmsMessage>(outbox);
	}

	/**
	 * The code shown in the captcha image of this seed, or null while no image was asked for it
	 * (or after it was used by v3/common/validate).
	 */
	public synchronized String captchaText(String seed) {
		return captchas.get(seed);
	}

	/** The sessionid of the last captcha made by the older jcaptchaandroid, or null. */
	public synchronized String lastCaptchaSessionId() {
		return lastSessionId;
	}

	/** Set by jcaptchaandroid (OldUserApi). */
	private String lastSessionId;

	void setLastCaptchaSessionId(String sessionid) {
		lastSessionId = sessionid;
	}

	/** All accounts, in sign-up order. */
	public synchronized List<Account> accounts() {
		return new ArrayList<Account>(accounts.values());
	}

	/** The account registered with this phone number, or null. */
	public synchronized Account account(String phone) {
		for (Account a : accounts.values()) {
			if (phone != null && phone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	/** The account with this uid, or null. */
	public synchronized Account accountByUid(String uid) {
		return uid == null ? null : accounts.get(uid);
	}

	/** Registers an account as v3/common/regist does (for tests that start logged out). */
	public synchronized Account createAccount(String phone, String password) {
		Account a = new Account(String.valueOf(nextUid++), phone, password);
		accounts.put(a.uid, a);
		xmpp.register(a);
		return a;
	}

	/** A new token for the account, as v3/common/login gives (for tests that start logged in). */
	public synchronized String issueToken(Account a) {
		String t = randomHex(16);
		tokens.put(t, a.uid);
		return t;
	}

	/** Whether the token is known (not logged out). */
	public synchronized boolean isTokenValid(String token) {
		return token != null && tokens.containsKey(token);
	}

	/** The stored topics, in creation order. */
	public synchronized List<Topic> topics() {
		return new ArrayList<Topic>(topics);
	}

	/**
	 * Stores a new topic of this user, with pictures (attachments of type 0), as v3/topic/post
	 * does; tests use it to start with topics.
	 */
	public synchronized Topic putTopic(Account creator, String content, String... pictureUrls) {
		Topic t = new Topic(nextId(), creator.uid, content, System.currentTimeMillis());
		for (String url : pictureUrls) {
			t.attachments.add(new Topic.Attachment(nextId(), 0, url));
		}
		topics.add(t);
		return t;
	}

	/** The lab reports and what goes with them (ReportStore). */
	public ReportStore reports() {
		return reportStore;
	}

	/** The older lab-report screens' data (OldLabData). */
	public OldLabData oldLab() {
		return oldLab;
	}

	/** The older forum, related cases, questions and assistant chat data (OldForumData). */
	public OldForumData oldForum() {
		return oldForum;
	}

	/** The discover part's articles and collects (DiscoverData). */
	public DiscoverData discover() {
		return discover;
	}

	/** Health profile items, medicines, the doctor chat and news; tests read and put data there. */
	public HealthData health() {
		return health;
	}

	/** The uploaded file of this name (the last path part of its URL), or null. */
	public synchronized Image image(String name) {
		return images.get(name);
	}

	// ===================== for the endpoints =====================

	/**
	 * The account of the request's token, checking that the uid parameter (when sent) is its owner:
	 * ApiError 102 otherwise, which the app answers by sending the user to log in again.
	 */
	Account authorize(Request req) throws ApiError {
		String token = req.param("token");
		String uid = token == null ? null : tokens.get(token.trim());
		Account a = uid == null ? null : accounts.get(uid);
		if (a == null) {
			throw new ApiError("102", "登录已过期，请重新登录");
		}
		String claimed = req.param("uid");
		if (claimed != null && claimed.trim().length() > 0 && !claimed.trim().equals(a.uid)) {
			throw new ApiError("102", "登录已过期，请重新登录");
		}
		return a;
	}

	/** Logs in: a match by phone or email (email ignoring case) and password, else null. */
	Account findLogin(String loginName, String password) {
		for (Account a : accounts.values()) {
			boolean name = loginName.equals(a.phone)
					|| (a.email != null && loginName.equalsIgnoreCase(a.email));
			if (name && a.password != null && a.password.equals(password)) {
				return a;
			}
		}
		return null;
	}

	void dropTokens(String uid) {
		List<String> gone = new ArrayList<String>();
		for (Map.Entry<String, String> e : tokens.entrySet()) {
			if (e.getValue().equals(uid)) {
				gone.add(e.getKey());
			}
		}
		for (String t : gone) {
			tokens.remove(t);
		}
	}

	void dropToken(String token) {
		tokens.remove(token);
	}

	/** The code for this captcha seed, made up the first time the seed is asked for. */
	String captchaCodeFor(String seed) {
		String code = captchas.get(seed);
		if (code == null) {
			code = captcha.newCode();
			captchas.put(seed, code);
		}
		return code;
	}

	byte[] captchaPng(String code) throws IOException {
		return captcha.png(code);
	}

	/** Checks and uses up a seed's captcha: true when code matches what its image showed. */
	boolean useCaptcha(String seed, String code) {
		String expected = captchas.remove(seed);
		return expected != null && code != null && expected.equalsIgnoreCase(code.trim());
	}

	Map<String, String> validateCodes() {
		return validateCodes;
	}

	Map<String, String> forgetCodes() {
		return forgetCodes;
	}

	Map<String, String> resetKeys() {
		return resetKeys;
	}

	/** Sends a six-digit SMS code to phone (into the outbox) and returns it. */
	String sendSmsCode(String phone, String purpose) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		String code = sb.toString();
		outbox.add(new SmsMessage(phone, code, "【易诊】您的" + purpose + "验证码是" + code
				+ "，请勿告诉他人。"));
		return code;
	}

	List<Topic> topicList() {
		return topics;
	}

	Topic topic(int id) {
		for (Topic t : topics) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** A new id for topics, replies, attachments and the like. */
	int nextId() {
		return nextId++;
	}

	Image storeImage(String originalName, String contentType, byte[] data) {
		String ext = "jpg";
		if (originalName != null && originalName.lastIndexOf('.') >= 0) {
			String e = originalName.substring(originalName.lastIndexOf('.') + 1).toLowerCase();
			if (e.matches("[a-z0-9]{1,5}")) {
				ext = e;
			}
		}
		if (contentType == null || contentType.length() == 0) {
			contentType = "png".equals(ext) ? "image/png" : "gif".equals(ext) ? "image/gif" : "image/jpeg";
		}
		Image img = new Image(randomHex(8) + "." + ext, contentType, data);
		images.put(img.name, img);
		return img;
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		secure.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}
}
