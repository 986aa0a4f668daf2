/*
 * Stand-in for the app's number service (https://samplehost.example/script25/numbers/v1/<name>.php
 * and https://api.example/script25/...), which cannot be had here: a small HTTPS server on
 * 127.0.0.1:443 built on the JDK's com.sun.net.httpserver. The JVM points both names at it
 * (-Djdk.net.hosts.file=stubs/hosts) and trusts its key pair (-Dstub.keystore, made by keytool at
 * build time). It keeps each user's (hashed device id's) credits, numbers, forwarding, pending
 * codes and call/SMS log, starts from data.properties beside this file, and computes each reply
 * from the request and that state: one line of JSON as the callers parse it, or plain text.
 */
package numberservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NumberServiceStub implements HttpHandler {

  /** A virtual number a user holds; forward and forwardName are empty while forwarding is off. */
  public static class VirtualNumber {
    public String number, name = "", forward = "", forwardName = "";
    public long expires = System.currentTimeMillis() + 30 * DAY;
  }

  /** One call or SMS of a user's log: scenario voipcall or sms, direction incoming or outgoing,
   * status active (answered) or inactive (missed). */
  public static class Event {
    public String target = "", service = "", real = "", scenario = "voipcall", direction = "incoming", status = "active", text = "";
    public long when = System.currentTimeMillis();
  }

  /** What the service keeps for one user. */
  public static class User {
    public int credits = Integer.parseInt(DATA.getProperty("start.credits"));
    public final List<VirtualNumber> numbers = new ArrayList<VirtualNumber>();
    public final List<Event> log = new ArrayList<Event>();
    /** Pending verification codes by the real number they were sent to (+digits). */
    public final Map<String, String> codes = new HashMap<String, String>();
    /** Real numbers this user has verified; forwarding to them needs no new code. */
    public final Set<String> verified = new HashSet<String>();
    public final List<String> feedback = new ArrayList<String>();
  }

  static final Properties DATA = load();
  static final String BASE = "https://samplehost.example/script25/numbers/v1";
  static final long DAY = 24L * 3600 * 1000;
  static final Map<String, User> USERS = new HashMap<String, User>();
  /** Purchase tokens already credited by inapp. */
  static final Set<String> ORDERS = new HashSet<String>();
  static final Random RANDOM = new Random();
  /** While set, the service is down: it answers every request 503 (Service Unavailable). */
  public static volatile boolean down;
  private static final NumberServiceStub INSTANCE = new NumberServiceStub();
  private static final String HANDLER = "numberservice.handler", SERVER = "numberservice.server";

  /**
   * Starts the server once per JVM and makes this copy (class loader) the one that answers, so
   * the state the static methods below show is the state requests change. The server and the
   * answering handler live in the system properties, which every class loader shares.
   */
  public static synchronized void ensureStarted() {
    Properties sys = System.getProperties();
    synchronized (sys) {
      sys.put(HANDLER, INSTANCE);
      if (sys.get(SERVER) != null) {
        return;
      }
      try {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", new Dispatcher());
        server.start();
        sys.put(SERVER, server);
      } catch (BindException e) {
        throw new IllegalStateException("127.0.0.1:443 is held by another process", e);
      } catch (Exception e) {
        throw new IllegalStateException("number service stand-in did not start", e);
      }
    }
  }

  /** Hands each request to the copy that called ensureStarted last. */
  static class Dispatcher implements HttpHandler {
    public void handle(HttpExchange ex) throws IOException {
      ((HttpHandler) System.getProperties().get(HANDLER)).handle(ex);
    }
  }

  /** The state of one user (hashed device id), made with the starting credits on first use. */
  public static synchronized User user(String id) {
    User u = USERS.get(id);
    if (u == null) {
      u = new User();
      USERS.put(id, u);
    }
    return u;
  }

  public static synchronized int credits(String id) {
    return user(id).credits;
  }

  public static synchronized void setCredits(String id, int credits) {
    user(id).credits = credits;
  }

  /** The code pn_send_code last sent to the real number for this user, or null. */
  public static synchronized String pendingCode(String id, String real) {
    return user(id).codes.get(phone(real));
  }

  /** Forgets every user and every credited purchase. */
  public static synchronized void reset() {
    USERS.clear();
    ORDERS.clear();
    down = false;
  }

  static Properties load() {
    Properties p = new Properties();
    try {
      InputStream in = NumberServiceStub.class.getResourceAsStream("data.properties");
      if (in == null) {
        in = new FileInputStream("stubs/server/numberservice/data.properties");
      }
      p.load(new InputStreamReader(in, "UTF-8"));
      in.close();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return p;
  }

  static SSLContext sslContext() throws Exception {
    char[] pass = "changeit".toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"));
    ks.load(in, pass);
    in.close();
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, pass);
    // the first provider's TLS: under Robolectric that is Conscrypt, the same the app's side uses
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    return ctx;
  }

  public void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    InputStream in = ex.getRequestBody();
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] chunk = new byte[4096];
    for (int n; (n = in.read(chunk)) > 0; ) {
      buf.write(chunk, 0, n);
    }
    Map<String, String> p = form(ex.getRequestURI().getRawQuery());
    p.putAll(form(buf.toString("UTF-8")));
    String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
    int status = 200;
    byte[] body;
    if (path.contains("/images/")) {
      ex.getResponseHeaders().set("Content-Type", "image/png");
      body = png(name);
    } else if (down) {
      status = 503;
      body = new byte[0];
    } else {
      String reply;
      synchronized (NumberServiceStub.class) {
        reply = name.equals("inapp") ? (inapp(p) ? "" : null) : answer(name, p);
      }
      if (reply == null) {
        status = name.equals("inapp") ? 403 : 404;
        reply = "";
      }
      ex.getResponseHeaders().set("Content-Type", (reply.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
      body = reply.getBytes("UTF-8");
    }
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = ex.getResponseBody();
    out.write(body);
    out.close();
  }

  /** The reply to one request, or null for no such endpoint. */
  static String answer(String name, Map<String, String> p) {
    if (name.equals("pn_get_coverage")) {
      List<String> items = new ArrayList<String>();
      for (String iso : DATA.getProperty("countries").split(",")) {
        String[] c = country(iso);
        items.add(obj("country", c[0], "code", iso, "abilities", c[2], "icon", BASE + "/images/" + iso.toLowerCase(Locale.US) + ".png"));
      }
      return items(items);
    } else if (name.equals("pn_search_numbers")) {
      List<String> items = new ArrayList<String>();
      String[] c = country(p.get("code"));
      for (int d = 0; c != null && d < 10; d++) {
        String number = "+" + c[3] + d;
        if (owner(number) == null && (p.get("contains") == null || number.contains(p.get("contains")))) {
          items.add(obj("number", number));
        }
      }
      return items(items);
    } else if (name.equals("discount")) {
      return DATA.getProperty("discount");
    } else if (name.equals("get_fullscreen_ad")) {
      List<String> items = new ArrayList<String>();
      for (String key : DATA.getProperty("promotions").split(",")) {
        String[] a = DATA.getProperty("promotion." + key).split("\\|");
        items.add(obj("image", a[0], "link", a[1], "title", a[2], "description", a[3]));
      }
      return items(items);
    }
    String id = p.containsKey("user") ? p.get("user") : p.containsKey("username") ? p.get("username") : p.get("id");
    User u = user(id == null ? "" : id);
    long now = System.currentTimeMillis();
    if (name.equals("getusercredits")) {
      return String.valueOf(u.credits);
    } else if (name.equals("pn_get_numbers")) {
      List<String> items = new ArrayList<String>();
      for (VirtualNumber n : u.numbers) {
        items.add(obj("number", n.number, "name", n.name, "expire", time("yyyy-MM-dd", n.expires), "forward", n.forward, "forwardname", n.forwardName));
      }
      return items(items);
    } else if (name.equals("pn_get_logs")) {
      List<String> items = new ArrayList<String>();
      for (int i = u.log.size() - 1; i >= 0; i--) {
        Event e = u.log.get(i);
        items.add(obj("target", e.target, "service", e.service, "real", e.real, "when", time("yyyy-MM-dd HH:mm:ss", e.when),
            "scenario", e.scenario, "direction", e.direction, "status", e.status, "text", e.text));
      }
      return items(items);
    } else if (name.equals("pn_get_notifications")) {
      List<String> items = new ArrayList<String>();
      int cheapest = Integer.parseInt(plan("0")[1]);
      for (VirtualNumber n : u.numbers) {
        boolean missed = false, missedNoCredit = false;
        for (Event e : u.log) {
          if (e.direction.equals("incoming") && digits(e.service).equals(digits(n.number))) {
            missed |= n.forward.isEmpty();
            missedNoCredit |= e.status.equals("inactive") && u.credits < Integer.parseInt(rate(e.target, e.scenario));
          }
        }
        items.add(obj("number_expire", flag(n.expires > now && n.expires - now < 3 * DAY),
            "credits_low", flag(u.credits < Integer.parseInt(DATA.getProperty("low.credits"))),
            "n_badfwrd", flag(missed), "n_delnocr", flag(n.expires <= now && u.credits < cheapest), "n_missnocr", flag(missedNoCredit)));
      }
      return "{\"result\":[" + String.join(",", items) + "]}";
    } else if (name.equals("pn_purchase_number")) {
      String number = "+" + digits(p.get("number"));
      String[] plan = plan(p.get("plan"));
      if (countryOf(number) == null || owner(number) != null) {
        return result("This number is not available any more. Please, choose another one.", "not_available");
      } else if (plan == null) {
        return result("Please, choose a plan.", "no_plan");
      } else if (!spend(u, Integer.parseInt(plan[1]))) {
        return noCredits(u, Integer.parseInt(plan[1]));
      }
      VirtualNumber n = new VirtualNumber();
      n.number = number;
      n.name = p.containsKey("friendlyname") ? p.get("friendlyname") : "";
      n.expires = now + Integer.parseInt(plan[0]) * DAY;
      u.numbers.add(n);
      return result("number_purchased", "number_purchased");
    }
    VirtualNumber n = null;
    String service = p.containsKey("servicenumber") ? p.get("servicenumber") : p.containsKey("servicePhoneName") ? p.get("servicePhoneName") : p.get("number");
    for (VirtualNumber own : u.numbers) {
      n = digits(own.number).equals(digits(service)) ? own : n;
    }
    String to = phone(p.get("to"));
    if (name.equals("pn_price")) {
      if (to == null) {
        return result("Please, enter a valid phone number.", "bad_number");
      }
      boolean sms = "sms".equals(p.get("usecase"));
      return result((sms ? "An SMS to " + to + " costs " + rate(to, "sms") + " credits." : "A call to " + to + " costs "
          + rate(to, "voipcall") + " credits per minute.") + " Your balance is " + u.credits + " credits.", "price");
    } else if (name.equals("pn_feedback")) {
      if (p.get("body") == null || p.get("body").trim().isEmpty()) {
        return result("Please, write your feedback first.", "no_feedback");
      }
      u.feedback.add(p.get("email") + ": " + p.get("body"));
      return result("Thank you for your feedback!", "feedback_ok");
    } else if (!name.matches("pn_(extend_number|send_code|verify|stop_forwarding|voip|send_sms)")) {
      return null;
    } else if (n == null) {
      return result("The number " + service + " does not belong to your account.", "not_yours");
    } else if (name.equals("pn_extend_number")) {
      String[] plan = plan(p.get("plan"));
      if (plan == null) {
        return result("Please, choose a plan.", "no_plan");
      } else if (!spend(u, Integer.parseInt(plan[1]))) {
        return noCredits(u, Integer.parseInt(plan[1]));
      }
      n.expires = Math.max(n.expires, now) + Integer.parseInt(plan[0]) * DAY;
      return result("number_extended", "number_extended");
    } else if (name.equals("pn_stop_forwarding")) {
      if (n.forward.isEmpty()) {
        return result("Call forwarding is not configured for this number.", "stop_none");
      }
      n.forward = "";
      n.forwardName = "";
      return result("Call forwarding of " + n.number + " was stopped.", "stop_ok");
    } else if (to == null && !name.equals("pn_send_sms")) {
      return result("Please, enter a valid phone number.", "bad_number");
    } else if (name.equals("pn_send_code")) {
      if (u.verified.contains(to)) {
        n.forward = to;
        n.forwardName = p.containsKey("name") ? p.get("name") : "";
        return result("connected", "connected");
      }
      String code = String.valueOf(100000 + RANDOM.nextInt(900000));
      u.codes.put(to, code);
      return result("verify_ok", "A verification code was sent to " + to + ("1".equals(p.get("method")) ? " by a call." : " by SMS."));
    } else if (name.equals("pn_verify")) {
      String code = u.codes.get(to);
      if (code == null || !code.equals(p.get("code"))) {
        return result("The verification code is not valid. Please, check it or send a new one.", "code_wrong");
      }
      u.codes.remove(to);
      u.verified.add(to);
      n.forward = to;
      n.forwardName = p.containsKey("name") ? p.get("name") : "";
      return result("code_ok", "code_ok");
    } else if (n.expires <= now) {
      return result("Your number " + n.number + " has expired. Please, extend it.", "expired");
    }
    // pn_voip (a call from the virtual number: the service rings the real phone and joins the
    // target) and pn_send_sms (to one or more comma-separated recipients)
    boolean sms = name.equals("pn_send_sms");
    String[] c = country(countryOf(n.number));
    List<String> targets = new ArrayList<String>();
    int cost = 0;
    for (String r : (sms ? String.valueOf(p.get("recipients")) : to).split(",")) {
      String t = phone(r);
      if (t == null) {
        return result("Please, enter a valid phone number.", "bad_number");
      } else if (c != null && (sms ? c[2].contains("NO SMS") || c[2].contains("Domestic SMS") && !digits(t).startsWith(c[1])
          : c[2].startsWith("Domestic Voice") && !digits(t).startsWith(c[1]))) {
        return result("Your number " + n.number + " cannot " + (sms ? "text " : "call ") + t + " (" + c[2] + ").", "not_able");
      }
      targets.add(t);
      cost += Integer.parseInt(rate(t, sms ? "sms" : "voipcall"));
    }
    String real = phone(p.get("real"));
    if (sms && (p.get("message") == null || p.get("message").isEmpty())) {
      return result("Please, enter a message.", "no_message");
    } else if (!sms && real == null) {
      return result("Please, enter your real phone number.", "bad_real");
    } else if (!spend(u, cost)) {
      return noCredits(u, cost);
    }
    for (String t : targets) {
      Event e = new Event();
      e.target = t;
      e.service = n.number;
      e.real = sms ? n.forward : real;
      e.scenario = sms ? "sms" : "voipcall";
      e.direction = "outgoing";
      e.status = "active";
      e.text = sms ? p.get("message") : "";
      u.log.add(e);
    }
    String done = sms ? "Your message was sent to " + String.join(", ", targets) + ". " + cost + " credits were charged."
        : "Your call to " + to + " is being connected: we are calling you at " + real + " now. " + cost + " credits per minute were charged.";
    return result(done + " Your balance is " + u.credits + " credits.", sms ? "sms_sent" : "call_started");
  }

  /**
   * A new valid purchase of a store product: purchasedata holds productId and purchaseToken, and
   * developerpayload (or purchasedata's developerPayload) names the user to credit.
   */
  static boolean inapp(Map<String, String> p) {
    String json = String.valueOf(p.get("purchasedata"));
    String id = p.get("developerpayload");
    id = id == null || id.isEmpty() ? field(json, "developerPayload") : id;
    String credits = DATA.getProperty("sku." + field(json, "productId"));
    String token = field(json, "purchaseToken");
    if (id == null || id.isEmpty() || credits == null || token == null || !ORDERS.add(token)) {
      return false;
    }
    user(id).credits += Integer.parseInt(credits);
    return true;
  }

  static String field(String json, String key) {
    Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
    return m.find() ? m.group(1) : null;
  }

  static boolean spend(User u, int cost) {
    if (u.credits < cost) {
      return false;
    }
    u.credits -= cost;
    return true;
  }

  static String noCredits(User u, int cost) {
    return result("Not enough credits: this costs " + cost + " credits and your balance is " + u.credits
        + " credits. Please, buy credits first.", "no_credits");
  }

  static String owner(String number) {
    for (Map.Entry<String, User> e : USERS.entrySet()) {
      for (VirtualNumber n : e.getValue().numbers) {
        if (digits(n.number).equals(digits(number))) {
          return e.getKey();
        }
      }
    }
    return null;
  }

  /** The covered country whose pool holds this number, or null. */
  static String countryOf(String number) {
    for (String iso : DATA.getProperty("countries").split(",")) {
      String pool = country(iso)[3];
      if (digits(number).startsWith(pool) && digits(number).length() == pool.length() + 1) {
        return iso;
      }
    }
    return null;
  }

  /** name|dial code|abilities|pool|call rate|SMS rate of a covered country, or null. */
  static String[] country(String iso) {
    String c = iso == null ? null : DATA.getProperty("country." + iso.toUpperCase(Locale.US));
    return c == null ? null : c.split("\\|");
  }

  /** days|credits of the plan at this index, or null. */
  static String[] plan(String index) {
    String[] plans = DATA.getProperty("plans").split(",");
    try {
      return plans[Integer.parseInt(index)].split("\\|");
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** Credits a call minute (voipcall) or an SMS to this number costs, by its country's dial code. */
  static String rate(String number, String scenario) {
    String[] r = DATA.getProperty("rate.default").split("\\|");
    int best = 0;
    for (String iso : DATA.getProperty("countries").split(",")) {
      String[] c = country(iso);
      if (digits(number).startsWith(c[1]) && c[1].length() > best) {
        best = c[1].length();
        r = new String[] {c[4], c[5]};
      }
    }
    return scenario.equals("sms") ? r[1] : r[0];
  }

  static String digits(String s) {
    return s == null ? "" : s.replaceAll("[^0-9]", "");
  }

  /**
   * The number as +digits (a leading 00 dropped), or null when it is no phone number in
   * international form (a leading + or 00): the service cannot know the caller's country.
   */
  static String phone(String s) {
    String d = digits(s).replaceFirst("^00", "");
    return d.length() < 7 || d.length() > 15 || s.replaceAll("[0-9+()\\-/. ]", "").length() > 0
        || !s.trim().matches("(\\+|00).*") ? null : "+" + d;
  }

  static String time(String pattern, long when) {
    SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("EST"));
    return f.format(new Date(when));
  }

  static String flag(boolean b) {
    return b ? "1" : "0";
  }

  static Map<String, String> form(String s) throws IOException {
    Map<String, String> m = new HashMap<String, String>();
    for (String pair : s == null ? new String[0] : s.split("&")) {
      int i = pair.indexOf('=');
      if (i > 0) {
        m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
      }
    }
    return m;
  }

  static String q(String s) {
    StringBuilder b = new StringBuilder("\"");
    for (char ch : String.valueOf(s == null ? "" : s).toCharArray()) {
      b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
    }
    return b.append('"').toString();
  }

  /** A JSON object of string values from key, value pairs. */
  static String obj(String... kv) {
    StringBuilder b = new StringBuilder("{");
    for (int i = 0; i < kv.length; i += 2) {
      b.append(i == 0 ? "" : ",").append(q(kv[i])).append(':').append(q(kv[i + 1]));
    }
    return b.append('}').toString();
  }

  static String items(List<String> objects) {
    return "{\"items\":[" + String.join(",", objects) + "]}";
  }

  static String result(String message, String info) {
    return "{\"result\":[" + obj("message", message, "info", info) + "]}";
  }

  /** A plain placeholder image in one colour taken from the name. */
  static byte[] png(String name) throws IOException {
    BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
    for (int i = 0; i < 64 * 64; i++) {
      img.setRGB(i % 64, i / 64, rgb);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }
}
