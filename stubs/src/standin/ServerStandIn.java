// A stand-in for the app's server, which is not part of this project (see the README).
package standin;

import com.albeto.lexifone.utils.AEScrypto;
import com.albeto.lexifone.utils.EncodeDecodeApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the app's server, which is not part of this project and cannot be had. It answers
 * every action the app sends, in the app's own wire form, from its own state held in memory:
 * accounts, their phones, SMS codes, balances and registered calls. SMS and mail are lines it
 * prints; payment is a billing service, so its payment page never takes a payment.
 */
public class ServerStandIn {

	static final String COUNTRIES = "src/main/res/raw/countrycode_org_csv.csv";
	static final String REGISTRATION_DATA = "src/main/assets/3rtts7rgdat.txt";
	static final int PAGE = 20;
	static final int MAX_PHONES = 5;
	static final int MAX_SMS = 3;

	/** Access numbers: city, number (digits), type, locale, language, ISO. */
	static final String[][] ACCESS_NUMBERS = {
			{ "New York", "12125550100", "TRANSLATE", "en-us", "English-US", "US" },
			{ "London", "442075550100", "TRANSLATE", "en-gb", "English-UK", "GB" },
			{ "New York", "12125550199", "DIRECT", "en-us", "English-US", "US" },
			{ "Tel Aviv", "97235550100", "DIRECT", "he-il", "Hebrew", "IL" } };

	/** Minutes a dollar buys, by zone id; every zone sells the same three amounts. */
	static final Map<String, Integer> MINUTES_PER_DOLLAR = new HashMap<String, Integer>();
	static final int[] PRICES = { 5, 10, 20 };

	static {
		MINUTES_PER_DOLLAR.put("1", 10);
		MINUTES_PER_DOLLAR.put("2", 8);
		MINUTES_PER_DOLLAR.put("3", 8);
		MINUTES_PER_DOLLAR.put("4", 8);
		MINUTES_PER_DOLLAR.put("5", 12);
	}

	static class Phone {
		int id;
		String phone_code, phone, code, firstname = "", lastname = "", native_language, foreign_language;

		String telephone() {
			return phone_code + phone;
		}
	}

	static class Call {
		String start, end, callType, number, accessNumber;
		int id, seconds;
	}

	static class Account {
		String email, password, user, name = "", phone;
		boolean confirmed;
		String smsCode;
		int smsSent;
		double balance;
		List<Phone> phones = new ArrayList<Phone>();
		List<Call> calls = new ArrayList<Call>();
	}

	private static HttpServer server;
	private static String baseUrl;
	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Random random = new Random();
	private static int nextId = 1;
	private static float dataVersion = 1.0f;
	private static String minAppVersion = "1.0";
	private static final Map<String, String> carts = new HashMap<String, String>();

	/** Starts listening on the host and port of the app's server address, once. */
	public static synchronized void start(String url) throws Exception {
		if (server != null) {
			return;
		}
		URI uri = URI.create(url);
		baseUrl = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), ServerStandIn::api);
		server.createContext("/pay", ServerStandIn::paymentPage);
		server.start();
		System.out.println("Server stand-in listening at " + url);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws Exception {
		String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("name=\"server_url\">([^<]+)<").matcher(strings);
		m.find();
		start(m.group(1));
	}

	// ---- what tests and runs may set or read

	/** The code of the last SMS sent to a phone, or null. */
	public static synchronized String smsCode(String phone) {
		for (Account a : accounts.values()) {
			if (a.phone.equals(phone)) {
				return a.smsCode;
			}
		}
		return null;
	}

	public static synchronized void setDataVersion(float version) {
		dataVersion = version;
	}

	public static synchronized void setMinAppVersion(String version) {
		minAppVersion = version;
	}

	/** An account as registration makes it, with its phone confirmed or not. */
	public static synchronized void createAccount(String email, String password, String phone_code, String phone,
			boolean confirmed) throws Exception {
		Account a = register(email, password, phone_code, phone, "en");
		a.confirmed = confirmed;
	}

	/** An account's balance, in dollars. */
	public static synchronized void setBalance(String email, double balance) {
		accounts.get(email).balance = balance;
	}

	/** A call as set_call_settings registers it, started now and lasting the given seconds. */
	public static synchronized void registerCall(String email, String callType, String number, String accessNumber,
			int seconds) {
		Call c = new Call();
		c.id = nextId++;
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long now = System.currentTimeMillis();
		c.start = format.format(new java.util.Date(now));
		c.end = format.format(new java.util.Date(now + seconds * 1000L));
		c.seconds = seconds;
		c.callType = callType;
		c.number = number;
		c.accessNumber = accessNumber;
		accounts.get(email).calls.add(0, c);
	}

	// ---- HTTP

	private static void api(HttpExchange exchange) {
		String reply;
		try {
			Map<String, String> fields = form(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				fields.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			reply = answer(fields);
		} catch (Exception e) {
			e.printStackTrace();
			reply = error("0errlx3otr");
		}
		send(exchange, "application/json", reply);
	}

	private static void paymentPage(HttpExchange exchange) {
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String cart;
		synchronized (ServerStandIn.class) {
			cart = carts.get(query.get("cart"));
		}
		String page = "<html><body><h1>Payment not made</h1><p>"
				+ (cart == null ? "There is no such purchase." : "The purchase of " + cart + " was not paid.")
				+ " This page stands in for the payment service: it takes no payment and adds no credit.</p></body></html>";
		send(exchange, "text/html", page);
	}

	private static void send(HttpExchange exchange, String type, String body) {
		try {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
			exchange.getResponseHeaders().set("Connection", "close");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded != null && encoded.length() > 0) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	// ---- the actions

	static synchronized String answer(Map<String, String> fields) throws Exception {
		JSONObject request;
		if (fields.containsKey("data_lx")) {
			String coded = URLDecoder.decode(fields.get("data_lx"), StandardCharsets.UTF_8);
			request = new JSONObject(AEScrypto.decrypt(EncodeDecodeApi.password, coded));
		} else if (fields.containsKey("data_ne_lx")) {
			request = new JSONObject(fields.get("data_ne_lx").trim());
		} else {
			request = new JSONObject(fields);
		}
		String action = request.optString("rtts_lx");
		switch (action) {
		case "3rtts7code":
			return countries().toString();
		case "sys1rtts1gvc":
			return apiVersion(request.optString("app_version"));
		case "3rtts7rgdat":
			return new String(Files.readAllBytes(Paths.get(REGISTRATION_DATA)), StandardCharsets.UTF_8);
		case "3rtts7accn":
			return accessNumbers().toString();
		case "3rtts7ctn":
			return check(request);
		case "3rtts1rgs":
			return quickRegistration(request);
		case "3rtts7lg":
			return login(request);
		case "3rtts9rtel":
			return sendSms(request);
		case "3rtts9ats":
			return confirmSms(request);
		case "3rtts7fp":
			return forgotPassword(request);
		case "3rtts2bslx":
			return balance(request);
		case "set_call_settings":
			return registerPhoneCall(request);
		case "3rtts3prof":
			return profile(request);
		case "3rtts3gchl":
			return callHistory(request);
		case "3rtts8prdat":
			return priceList(request);
		case "3rtts3bcredlx":
			return buyCredit(request);
		default:
			return error("0errlx3otr");
		}
	}

	static String error(String code) {
		return "{\"err_lx\":\"" + code + "\"}";
	}

	static String encoded(JSONObject reply) throws Exception {
		return URLEncoder.encode(AEScrypto.encrypt(EncodeDecodeApi.password, reply.toString()), "UTF-8");
	}

	static String digits(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}

	/** The number as the server keeps it: the country code, then the national number without its leading zeros. */
	static String normalize(String phone_code, String phone) {
		return digits(phone_code) + digits(phone).replaceFirst("^0+", "");
	}

	static Account owner(String telephone) {
		for (Account a : accounts.values()) {
			for (Phone p : a.phones) {
				if (p.telephone().equals(telephone)) {
					return a;
				}
			}
		}
		return null;
	}

	/** The account of the request's e-mail and password, or null. */
	static Account signedIn(JSONObject request) {
		Account a = accounts.get(request.optString("email").toLowerCase(Locale.US));
		return a != null && a.password.equals(request.optString("password")) ? a : null;
	}

	static JSONArray countries() throws Exception {
		JSONArray list = new JSONArray();
		for (String line : Files.readAllLines(Paths.get(COUNTRIES), StandardCharsets.UTF_8)) {
			String[] f = line.split(",");
			if (f.length == 3) {
				list.put(new JSONObject().put("tel_cod_name", f[0]).put("tel_code_value", digits(f[2])));
			}
		}
		return list;
	}

	static JSONArray languages() throws Exception {
		JSONArray data = new JSONArray(new String(Files.readAllBytes(Paths.get(REGISTRATION_DATA)), StandardCharsets.UTF_8));
		JSONArray list = new JSONArray();
		for (int i = 0; i < data.length(); i++) {
			if (data.getJSONObject(i).has("language")) {
				list.put(data.getJSONObject(i).getJSONObject("language"));
			}
		}
		return list;
	}

	static JSONObject language(String code) throws Exception {
		JSONArray list = languages();
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("language_code").equals(code)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(digits(x[i]).isEmpty() ? "0" : digits(x[i])) : 0;
			int q = i < y.length ? Integer.parseInt(digits(y[i]).isEmpty() ? "0" : digits(y[i])) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	static String apiVersion(String appVersion) throws JSONException {
		boolean tooOld = compareVersions(appVersion, minAppVersion) < 0;
		return new JSONObject().put("version", dataVersion).put("status", tooOld ? "1" : "0")
				.put("message", tooOld ? "This version of the app is no longer supported: please install version "
						+ minAppVersion + " or newer." : "")
				.toString();
	}

	static JSONArray accessNumbers() throws JSONException {
		JSONArray list = new JSONArray();
		for (String[] n : ACCESS_NUMBERS) {
			list.put(new JSONObject().put("city_code", n[0]).put("number", n[1]).put("type", n[2]).put("locale", n[3])
					.put("language", n[4]).put("iso", n[5]));
		}
		return list;
	}

	static String check(JSONObject request) throws JSONException {
		boolean emailFree = !accounts.containsKey(request.optString("email").toLowerCase(Locale.US));
		boolean phoneFree = owner(normalize(request.optString("code"), request.optString("phone"))) == null;
		return new JSONObject().put("email", emailFree ? "yes" : "no").put("phone", phoneFree ? "yes" : "no").toString();
	}

	static Account register(String email, String password, String phone_code, String phone, String lang) throws Exception {
		Account a = new Account();
		a.email = email.toLowerCase(Locale.US);
		a.password = password;
		a.user = a.email.substring(0, a.email.indexOf('@'));
		a.phone = normalize(phone_code, phone);

		// the registration phone: the device's language, and one of another group
		JSONArray langs = languages();
		JSONObject nativeLang = language("en-us");
		for (int i = 0; i < langs.length(); i++) {
			if (langs.getJSONObject(i).getString("language_code").startsWith(lang + "-")) {
				nativeLang = langs.getJSONObject(i);
				break;
			}
		}
		JSONObject foreignLang = null;
		for (int i = 0; i < langs.length() && foreignLang == null; i++) {
			if (langs.getJSONObject(i).getInt("check_status") != nativeLang.getInt("check_status")) {
				foreignLang = langs.getJSONObject(i);
			}
		}
		Phone p = new Phone();
		p.id = nextId++;
		p.phone_code = digits(phone_code);
		p.phone = a.phone.substring(p.phone_code.length());
		p.code = a.phone.substring(Math.max(0, a.phone.length() - 4));
		p.native_language = nativeLang.getString("language_code");
		p.foreign_language = foreignLang.getString("language_code");
		a.phones.add(p);
		accounts.put(a.email, a);
		return a;
	}

	static String quickRegistration(JSONObject request) throws Exception {
		String email = request.optString("email");
		String password = request.optString("password");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.length() < 6 || password.length() > 20) {
			return error("0errlx3otr");
		}
		if (accounts.containsKey(email.toLowerCase(Locale.US))) {
			return error("0errlx0usml");
		}
		String phone = normalize(request.optString("telephone_code"), request.optString("telephone"));
		if (digits(request.optString("telephone")).isEmpty() || owner(phone) != null) {
			return error("0errlx2tl");
		}
		register(email, password, request.optString("telephone_code"), request.optString("telephone"),
				request.optString("lang", "en"));
		return error("0errlx4sf");
	}

	static String login(JSONObject request) throws JSONException {
		Account a = signedIn(request);
		if (a == null || !a.phone.equals(digits(request.optString("phone_number")))) {
			return error("1errlx0noup");
		}
		if (!a.confirmed) {
			return new JSONObject().put("lg_lx", "2").toString();
		}
		return new JSONObject().put("lg_lx", "1").put("user", a.user).toString();
	}

	static String sendSms(JSONObject request) {
		Account a = signedIn(request);
		if (a == null) {
			return error("1errlx0noup");
		}
		if (!a.phone.equals(digits(request.optString("phone_number")))) {
			return error("0errlx5nsmf");
		}
		if (a.smsSent >= MAX_SMS) {
			return error("0errlx3dae");
		}
		a.smsSent++;
		a.smsCode = String.format(Locale.US, "%05d", random.nextInt(100000));
		System.out.println("SMS to +" + a.phone + ": your confirmation code: " + a.smsCode + ".");
		return error("0errlx5srs");
	}

	static String confirmSms(JSONObject request) {
		Account a = signedIn(request);
		if (a == null) {
			return error("1errlx0noup");
		}
		if (a.smsCode == null || !a.smsCode.equals(request.optString("sms_code").trim())) {
			return error("0errlx5nsmf_id");
		}
		a.confirmed = true;
		a.smsCode = null;
		return error("0errlx6srs");
	}

	static String forgotPassword(JSONObject request) throws JSONException {
		Account a = accounts.get(request.optString("email").toLowerCase(Locale.US));
		if (a == null) {
			return error("1errlx0noup");
		}
		System.out.println("Mail to " + a.email + ": a link to choose a new password.");
		return new JSONObject().put("fp_lx", "1").toString();
	}

	static String balance(JSONObject request) throws Exception {
		Account a = signedIn(request);
		if (a == null) {
			return error("1errlx0noup");
		}
		return encoded(new JSONObject().put("balance_lx", String.format(Locale.US, "%.2f", a.balance)).put("subscr", 1));
	}

	static String registerPhoneCall(JSONObject request) throws JSONException {
		Account a = signedIn(request);
		JSONObject reply = new JSONObject();
		String type = request.optString("callType");
		String number = digits(request.optString("calloutNumber"));
		boolean known = false;
		for (String[] n : ACCESS_NUMBERS) {
			known |= n[1].equals(digits(request.optString("accessNumber")));
		}
		if (a == null) {
			return reply.put("err_lx", 1).put("message", "Wrong e-mail or password.").toString();
		}
		if (!type.equals("DIRECT") && !type.equals("CALLOUT") && !type.equals("F2F")) {
			return reply.put("err_lx", 2).put("message", "Unknown call type.").toString();
		}
		if (!known) {
			return reply.put("err_lx", 3).put("message", "Unknown access number.").toString();
		}
		if (!type.equals("F2F") && number.length() < 7) {
			return reply.put("err_lx", 5).put("message", "The number " + number + " looks too short. Call anyway?").toString();
		}
		registerCall(a.email, type.equals("F2F") ? "F2F" : type.equals("CALLOUT") ? "CALL_RATE_1" : "CALL_RATE_1_NON_TRANSLATED",
				number, digits(request.optString("accessNumber")), 0);
		return reply.put("err_lx", 0).put("message", "The call is registered.").toString();
	}

	static Phone phone(Account a, String id) {
		for (Phone p : a.phones) {
			if (String.valueOf(p.id).equals(id)) {
				return p;
			}
		}
		return null;
	}

	static String profile(JSONObject request) throws Exception {
		Account a = signedIn(request);
		if (a == null) {
			return error("1errlx0noup");
		}
		switch (request.optString("type")) {
		case "1": {
			JSONArray telephones = new JSONArray();
			for (Phone p : a.phones) {
				telephones.put(new JSONObject().put("phone_code", p.phone_code).put("phone", p.phone)
						.put("firstname", p.firstname).put("lastname", p.lastname).put("telephone", p.telephone())
						.put("code", p.code).put("native_language", p.native_language)
						.put("foreign_language", p.foreign_language).put("phone_id", String.valueOf(p.id)));
			}
			return encoded(new JSONObject().put("user", a.user).put("email", a.email).put("name", a.name)
					.put("telephone", telephones));
		}
		case "2": {
			String email = request.optString("email_new").toLowerCase(Locale.US);
			if (!email.equals(a.email) && accounts.containsKey(email)) {
				return error("0errlx0usml");
			}
			accounts.remove(a.email);
			a.email = email;
			a.password = request.optString("pass_new");
			a.user = request.optString("user");
			a.name = request.optString("name");
			accounts.put(a.email, a);
			return new JSONObject().put("prof_lx", "1").toString();
		}
		case "3":
		case "5": {
			boolean adding = request.optString("type").equals("5");
			Phone p = adding ? new Phone() : phone(a, request.optString("phone_id"));
			String telephone = normalize(request.optString("phone_code"), request.optString("phone"));
			if (p == null || !request.optString("code").matches("[0-9]{4,6}")
					|| language(request.optString("native_language")) == null
					|| language(request.optString("foreign_language")) == null) {
				return error("0errlx3otr");
			}
			if (owner(telephone) != null && (adding || !p.telephone().equals(telephone))) {
				return error("0errlx2tl");
			}
			if (adding) {
				if (a.phones.size() >= MAX_PHONES) {
					return error("0errlx3max");
				}
				p.id = nextId++;
				a.phones.add(p);
			} else if (p.telephone().equals(a.phone)) {
				a.phone = telephone;
			}
			p.phone_code = digits(request.optString("phone_code"));
			p.phone = telephone.substring(p.phone_code.length());
			p.code = request.optString("code");
			p.firstname = request.optString("firstname");
			p.lastname = request.optString("lastname");
			p.native_language = request.optString("native_language");
			p.foreign_language = request.optString("foreign_language");
			return new JSONObject().put("phone_number", telephone).toString();
		}
		case "4": {
			Phone p = phone(a, request.optString("phone_id"));
			if (p == null) {
				return error("0errlx3otr");
			}
			if (p.telephone().equals(a.phone)) {
				return error("0errlx3ot4");
			}
			a.phones.remove(p);
			return new JSONObject().put("prof_lx", "1").toString();
		}
		default:
			return error("0errlx3otr");
		}
	}

	static String callHistory(JSONObject request) throws JSONException {
		Account a = signedIn(request);
		if (a == null) {
			return error("1errlx0noup");
		}
		int page = Integer.parseInt(request.optString("page", "1"));
		// "0" the ten newest calls, "1" those that started within from_date..to_date
		String dateLast = request.optString("date_last");
		List<Call> calls = new ArrayList<Call>();
		for (Call c : a.calls) {
			if (!dateLast.equals("1") || (c.start.compareTo(request.optString("from_date")) >= 0
					&& c.start.compareTo(request.optString("to_date")) <= 0)) {
				calls.add(c);
			}
		}
		if (dateLast.equals("0")) {
			calls = calls.subList(0, Math.min(10, calls.size()));
		}
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(calls.size(), page * PAGE); i++) {
			Call c = calls.get(i);
			data.put(new JSONObject().put("call_start", c.start).put("call_end", c.end).put("call_num", c.number)
					.put("durtion_lx", String.valueOf(c.seconds)).put("charge_lx", "0.00").put("call_id_lx", String.valueOf(c.id))
					.put("call_type", c.callType).put("call_through", c.accessNumber));
		}
		// a page with no calls is the history error
		return data.length() == 0 ? error("1") : new JSONObject().put("data", data).toString();
	}

	static String priceList(JSONObject request) throws JSONException {
		Integer rate = MINUTES_PER_DOLLAR.get(request.optString("telephone_country"));
		if (rate == null) {
			return error("0errlx3otr");
		}
		JSONObject prices = new JSONObject();
		for (int i = 0; i < PRICES.length; i++) {
			prices.put(String.valueOf(i), new JSONObject().put("price_product_id", request.optString("telephone_country") + "0" + i)
					.put("price_value", String.valueOf(PRICES[i])).put("minute", String.valueOf(PRICES[i] * rate)));
		}
		return prices.put("tax_rate", "0").toString();
	}

	static String buyCredit(JSONObject request) throws Exception {
		Account a = signedIn(request);
		if (a == null) {
			return error("1errlx0noup");
		}
		JSONObject prices = new JSONObject(priceList(new JSONObject().put("telephone_country", request.optString("telephone_country"))));
		for (int i = 0; prices.has(String.valueOf(i)); i++) {
			JSONObject price = prices.getJSONObject(String.valueOf(i));
			if (price.getString("price_product_id").equals(request.optString("price_product_id"))) {
				String cart = String.valueOf(nextId++);
				carts.put(cart, price.getString("minute") + " minutes for $" + price.getString("price_value"));
				return encoded(new JSONObject().put("link", baseUrl + "/pay?cart=" + cart)
						.put("price_value", Double.parseDouble(price.getString("price_value")))
						.put("minute", Integer.parseInt(price.getString("minute"))).put("currency", "USD"));
			}
		}
		return error("0errlx3otr");
	}
}
