// Stand-in for the device-management server: not the real server. It answers the app's XML endpoints on
// 127.0.0.1:8089 from its own state and delivers pushes the way the push service does.
package no.talrimex.mobilkontroll.samsung.stub;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML Status 0 means OK; 1 unknown device, registration id, code or application; 2 wrong long PIN;
 * 3 device count reached. Raw endpoints (reports) answer HTTP 200, or 403 for an unknown device.
 */
public class DmServerStub {

    public static final String BASE_URL = "http://127.0.0.1:8089";
    private static final Pattern SESSION_KEY = Pattern.compile("<SessionKey>(.*?)</SessionKey>");

    /** One request as received: its path, its Action and its body. */
    public static class Req {
        public final String path, action, body;
        final Element root;

        Req(String path, String body) throws Exception {
            this.path = path;
            this.body = body;
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            action = value("Action");
        }

        /** The first element with this name anywhere in the body, or null. */
        public Element element(String tag) {
            NodeList list = root.getElementsByTagName(tag);
            return list.getLength() == 0 ? null : (Element) list.item(0);
        }

        /** Text of the first element with this name, or null. */
        public String value(String tag) {
            Element e = element(tag);
            return e == null ? null : e.getTextContent();
        }
    }

    // Settings a test may change before the app asks.
    public boolean requireOtp = true;
    public int maxAllowedDevices = 5;
    public Integer locationEulaStatus = 0;
    public String companyName = "Stand-in company", userName = "Stand-in user", longPin;
    public String appStoreHeader = "Applications", appStoreIngress = "", appStoreFooter = "";
    public long pushDelayMs = 500;
    /** Receives every push message; see {@link #c2dm(Context)}. */
    public volatile Consumer<String> pushSender;

    // State the server keeps; lists may be read and filled by tests.
    public final List<Req> requests = new CopyOnWriteArrayList<>();
    public final List<String> pushes = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> devices = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> sims = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> applications = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<Map<String, String>>> locations = new HashMap<>();
    private final ArrayDeque<String> tasks = new ArrayDeque<>();
    private final List<String> monaTokens = new ArrayList<>(), monaCodes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private String imei, clientVersion, deviceId, deviceKey, serverKey, otp, globalSecurityCode, securityKey, secureEmail;
    private boolean otpValidated;
    private int pushId, locationId;
    private HttpServer http;
    private ScheduledExecutorService timer;

    public DmServerStub start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        http.createContext("/", this::handle);
        http.start();
        timer = Executors.newSingleThreadScheduledExecutor();
        return this;
    }

    public void stop() {
        http.stop(0);
        timer.shutdownNow();
    }

    /** Push sender that broadcasts the message to the app on its main looper, as the push service does. */
    public static Consumer<String> c2dm(final Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        return message -> main.post(() -> context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(context.getPackageName()).putExtra("message", message)));
    }

    public synchronized String getOtp() { return otp; }
    public synchronized String getDeviceKey() { return deviceKey; }
    public synchronized String getServerKey() { return serverKey; }
    public synchronized String getDeviceId() { return deviceId; }
    /** The user's global security code, decoded from what the app sent. */
    public synchronized String getGlobalSecurityCode() { return globalSecurityCode; }
    public synchronized String getSecurityKey() { return securityKey; }
    public synchronized String getSecureEmail() { return secureEmail; }

    /** A code and security key the user registered earlier, e.g. from another device. */
    public synchronized void securityCode(String code, String key) {
        globalSecurityCode = code;
        securityKey = key;
    }

    /** The requests received with this Action (e.g. "Report", "GetTask") or path, oldest first. */
    public List<Req> requests(String actionOrPath) {
        List<Req> found = new ArrayList<>();
        for (Req r : requests) {
            if (actionOrPath.equals(r.action) || actionOrPath.equals(r.path)) found.add(r);
        }
        return found;
    }

    /**
     * Queues a task for the next GetTask: a whole GetTaskResponse document or the content of its Response
     * element (e.g. "&lt;Action&gt;Lock&lt;/Action&gt;&lt;Lock&gt;&lt;Pin&gt;1234&lt;/Pin&gt;&lt;/Lock&gt;").
     * Returns the task's session key, made here when the task has none.
     */
    public synchronized String queueTask(String xml) {
        if (!xml.startsWith("<TMK")) xml = "<TMK><Response>" + xml + "</Response></TMK>";
        Matcher m = SESSION_KEY.matcher(xml);
        String session = m.find() ? m.group(1) : key();
        if (!xml.contains("<SessionKey>")) {
            xml = xml.replaceFirst("<Response>", "<Response><SessionKey>" + session + "</SessionKey>");
        }
        tasks.add(xml);
        return session;
    }

    /** Sends a command push ("SC", "LC-session-pin", "LR-session", ...) to the enrolled device. */
    public synchronized void pushTask(String task) {
        push("tmk-mc:" + imei + ";" + (++pushId) + ";" + clientVersion + ";" + serverKey + ":" + task);
    }

    public void push(String message) {
        pushes.add(message);
        Consumer<String> sender = pushSender;
        if (sender != null) sender.accept(message);
    }

    /** Adds a row (element name, text, ...) to a list such as devices, sims or applications. */
    public static Map<String, String> row(List<Map<String, String>> list, String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) row.put(pairs[i], pairs[i + 1]);
        }
        list.add(row);
        return row;
    }

    /** Adds a location (Source "network", say) that getLocation returns for this session. */
    public synchronized void addLocation(String sessionId, String... pairs) {
        Map<String, String> location = row(sessionLocations(sessionId), pairs);
        location.put("Id", String.valueOf(++locationId));
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int code = 200;
        String path = ex.getRequestURI().getPath();
        synchronized (this) {
            try {
                if ("GET".equals(ex.getRequestMethod())) {
                    out = get(ex, path);
                } else {
                    Req r = new Req(path, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                    requests.add(r);
                    if ("DownloadFile".equals(r.action) && known(r)) {
                        out = files.get(path.substring(1));
                        if (out == null) throw new IllegalArgumentException(path);
                        ex.getResponseHeaders().add("status", "0");
                        ex.getResponseHeaders().add("tmk_md5", md5(out));
                    } else {
                        String xml = answer(r);
                        out = xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
                        ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
                    }
                    if (out == null) code = 403;
                }
            } catch (Exception e) {
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                code = e instanceof IllegalArgumentException ? 404 : 400;
            }
        }
        if (out == null) out = new byte[0];
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The location EULA page, and the network sign-in that hands out a MONA code once per token. */
    private byte[] get(HttpExchange ex, String path) {
        String text;
        if (path.equals("/eula")) {
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            text = "<html><body><p>" + companyName + " may locate this device when you ask it to.</p></body></html>";
        } else if (path.startsWith("/mona/") && monaTokens.remove(path.substring(6))) {
            String code = key();
            monaCodes.add(code);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            text = "{\"code\":\"" + code + "\"}";
        } else {
            throw new IllegalArgumentException(path);
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The XML answer; "" for an empty HTTP 200, null for HTTP 403. */
    private String answer(Req r) {
        String action = String.valueOf(r.action);
        switch (r.path + " " + action) {
            case "/android/enroll_v3.aspx AndroidEnroll": return enroll(r);
            case "/android/enroll_v3.aspx AndroidValidateOtp": return validateOtp(r);
            case "/android/enroll_v3.aspx AndroidEnrollFinalize": return finalizeEnroll(r);
            case "/android/enroll_v3.aspx AndroidMonaAuthentication":
                String token = key();
                monaTokens.add(token);
                return tmk("Status", 0, "StatusDescription", "Authenticated by the network", "Url", BASE_URL + "/mona/" + token);
            case "/Report.aspx Report":
                if (!known(r)) return null;
                Element unbootstrap = r.element("Unbootstrap");
                if (unbootstrap != null && "0".equals(unbootstrap.getTextContent().trim())) unenroll();
                return "";
            case "/appreport_v1.ashx WebRootAPKChangeReport":
            case "/API/v2/ReportWebRoot.ashx ReportWebrootResult":
                return known(r) ? "" : null;
        }
        if (r.path.equals("/android/enroll_v3.aspx") || r.path.equals("/appreport_v1.ashx")) {
            throw new IllegalArgumentException(r.path + " " + action);
        }
        if (!known(r) && !"LocationReport".equals(action)) { // the location report carries only its session id
            return r.path.equals("/Report.aspx") && "GetTask".equals(action)
                    ? tmk("Action", "Error", "Error", "1", "ErrorDescription", "Unknown device") : status(1, "Unknown device");
        }
        switch (r.path + " " + action) {
            case "/Report.aspx GetTask":
                own().put("LastMDMContact", String.valueOf(System.currentTimeMillis()));
                return tasks.isEmpty() ? tmk("Action", "None") : tasks.poll();
            case "/Report.aspx GetELMLicense": return status(1, "No licence is available for this device");
            case "/SelfServiceAPI_v3.ashx GetStatus":
                return tmk("Status", 0, "Devices", rows("Device", devices), "SIMs", rows("SIM", sims),
                        "CompanyName", companyName, "UserName", userName, "MaxAllowedDevice", maxAllowedDevices,
                        "HasSecureEmail", secureEmail != null ? 1 : 0, "HasGlobalSecurityCode", globalSecurityCode != null ? 1 : 0,
                        "LocationEULAStatus", locationEulaStatus, "LocationEULAUrl", BASE_URL + "/eula");
            case "/SelfServiceAPI_v3.ashx PerformAction": return performAction(r);
            case "/SelfServiceAPI_v3.ashx RequestLongPIN":
                if (devices.size() >= maxAllowedDevices) return status(3, null);
                longPin = digits(12);
                return tmk("Status", 0, "WelcomeSubject", "Your enrolment code", "WelcomeBody",
                        "Enter this code on the new device.", "LongPIN", longPin);
            case "/SelfServiceAPI_v3.ashx SendLongpin":
                return status(r.value("LongPIN") != null && r.value("LongPIN").equals(longPin) ? 0 : 2, null);
            case "/SelfServiceAPI_v3.ashx EulaReport":
                locationEulaStatus = Integer.valueOf(r.value("LocationEULAStatus"));
                return status(0, null);
            case "/SelfServiceAPI_v2.ashx RegisterSecureEmail":
                secureEmail = r.value("SecureEmail");
                return status(0, null);
            case "/SelfServiceAPI_v2.ashx RegisterGlobalSecuritycode":
                // A new code replaces a registered one only with the old code; a new key alone keeps the code.
                if (globalSecurityCode != null && r.value("GlobalSecurityCode") != null
                        && !globalSecurityCode.equals(decode(r.value("OldGlobalSecurityCode")))) return status(1, "Wrong security code");
                if (r.value("SecurityKey") != null) securityKey = r.value("SecurityKey");
                if (r.value("GlobalSecurityCode") != null) globalSecurityCode = decode(r.value("GlobalSecurityCode"));
                return status(0, null);
            case "/SelfServiceAPI_v2.ashx ResetMail":
                return secureEmail != null ? status(0, null) : status(1, "No secure e-mail address is registered");
            case "/enterpriseAppStore_v1.ashx GetApplications":
                return tmk("Status", 0, "Header", appStoreHeader, "Ingress", appStoreIngress, "Footer", appStoreFooter,
                        "Elements", rows("Element", applications));
            case "/enterpriseAppStore_v1.ashx InstallApp":
                for (Map<String, String> app : applications) {
                    if (app.get("SoftwareId") != null && app.get("SoftwareId").equals(r.value("SoftwareId"))
                            || app.get("PackageName") != null && app.get("PackageName").equals(r.value("PackageName"))) {
                        // The app opens the market for a store app itself; any other app's file (from files, under
                        // <SoftwareId>.apk) is placed by a DownloadFile task, then installed by an Install task.
                        if (!"GOOGLEPLAY".equalsIgnoreCase(app.get("Source"))) {
                            String apk = app.get("SoftwareId") + ".apk";
                            byte[] file = files.get(apk);
                            queueTask("<Action>DownloadFile</Action><DownloadFile><FileName>" + esc(apk) + "</FileName><DownloadPage>" + esc(apk)
                                    + "</DownloadPage><Location>external</Location><FileSize>" + (file == null ? 0 : (file.length + 1023) / 1024)
                                    + "</FileSize></DownloadFile>");
                            queueTask("<Action>Install</Action><Install><FileLocation>external</FileLocation><FileName>"
                                    + esc(apk) + "</FileName><DisplayName>" + esc(String.valueOf(app.get("AppName")))
                                    + "</DisplayName></Install>");
                            pushTask("SC");
                        }
                        return status(0, null);
                    }
                }
                return status(1, null);
            case "/locationreport_V1.ashx LocationReport":
                if (!locations.containsKey(r.value("SessionId"))) return status(1, "Unknown session");
                Map<String, String> location = row(sessionLocations(r.value("SessionId")));
                Element fix = r.element("Location");
                NodeList fields = fix == null ? null : fix.getChildNodes();
                for (int i = 0; fields != null && i < fields.getLength(); i++) {
                    if (fields.item(i) instanceof Element) location.put(fields.item(i).getNodeName(), fields.item(i).getTextContent());
                }
                location.put("Id", String.valueOf(++locationId));
                location.put("Status", r.value("Status"));
                location.put("Source", "device");
                return status(0, null);
            case "/getLocation_v1.ashx null":
                List<Map<String, String>> found = locations.get(r.value("SessionId"));
                if (found == null) return status(1, "Unknown session");
                boolean located = false;
                for (Map<String, String> l : found) located |= "device".equals(l.get("Source"));
                return tmk("Status", 0, "NextPoll", located ? -1 : 2000, "Locations", rows("Location", found));
            case "/updateLocation_v1.ashx null":
                String session = r.value("SessionId");
                if (!locations.containsKey(session)) return status(1, "Unknown session");
                if (deviceId.equals(r.value("TargetDevice"))) pushTask("LR-" + session);
                return tmk("Status", 0, "NextPoll", 2000, "SessionId", session);
        }
        throw new IllegalArgumentException(r.path + " " + action);
    }

    private String enroll(Req r) {
        String type = String.valueOf(r.value("RegistrationType")), id = r.value(type);
        boolean byAddress = type.equals("PhoneNumber") || type.equals("Email");
        boolean ok = id != null && !id.isEmpty() && (byAddress || type.equals("Longpin") && id.equals(longPin)
                || type.equals("MONACode") && monaCodes.remove(id));
        if (!ok) return status(1, "Unknown registration id");
        if (type.equals("Longpin")) longPin = null;
        unenroll();
        imei = r.value("IMEI");
        clientVersion = r.value("ClientVersion");
        deviceId = key();
        deviceKey = key();
        serverKey = key();
        otp = requireOtp && byAddress ? digits(6) : null;
        otpValidated = false;
        row(devices, "TargetDeviceId", deviceId, "IsDeviceEnrolled", "1", "IMEI", imei, "IMSI", r.value("IMSI"),
                "IsLockEnabled", "0", "Alias", id, "LastMDMContact", String.valueOf(System.currentTimeMillis()),
                "PhoneNumber", type.equals("PhoneNumber") ? id : null, "OSType", "Android", "LocationPossible", "1", "AppReputations", "",
                "SecurityNotifications", "");
        if (otp == null) initPushLater();
        return tmk("Status", 0, "RequireOTP", otp != null ? 1 : 0, "HasSecureEmail", secureEmail != null ? 1 : 0,
                "HasGlobalSecurityCode", globalSecurityCode != null ? 1 : 0, "SecurityKey", securityKey,
                "LocationEULAStatus", locationEulaStatus, "LocationEULAUrl", BASE_URL + "/eula");
    }

    /** Enrols a device the way a finished enrolment leaves it, for a test that starts from a registered device. */
    public synchronized void enrolled(String deviceImei) {
        unenroll();
        imei = deviceImei;
        deviceId = key();
        deviceKey = key();
        serverKey = key();
        row(devices, "TargetDeviceId", deviceId, "IsDeviceEnrolled", "1", "IMEI", imei, "IsLockEnabled", "0",
                "Alias", "This device", "LastMDMContact", String.valueOf(System.currentTimeMillis()), "OSType", "Android",
                "LocationPossible", "1", "AppReputations", "", "SecurityNotifications", "");
    }

    private String validateOtp(Req r) {
        if (otp == null || otpValidated || !imei.equals(r.value("IMEI"))) return status(1, "No enrolment is waiting for a code");
        if (!otp.equals(r.value("OTPin"))) return status(1, "Wrong code");
        otpValidated = true;
        initPushLater();
        return status(0, null);
    }

    private String finalizeEnroll(Req r) {
        String sentOtp = r.value("OTP");
        if (!known(r) || otp != null && (!otpValidated || sentOtp != null && !sentOtp.equals(otp))) {
            return tmk("Status", 1, "StatusDescription", "Unknown device");
        }
        String code = r.value("GlobalSecurityCode");
        if (code != null && globalSecurityCode != null && !globalSecurityCode.equals(decode(code))) {
            return tmk("Status", 1, "StatusDescription", "Wrong security code");
        }
        if (code != null) globalSecurityCode = decode(code);
        if (r.value("LocationEULAStatus") != null) locationEulaStatus = Integer.valueOf(r.value("LocationEULAStatus"));
        return tmk("Status", 0, "StatusDescription", "Enrolled");
    }

    /** Commands the enrolled device when it is the target; other devices' actions are only recorded. */
    private String performAction(Req r) {
        String target = r.value("TargetDevice"), msisdn = r.value("TargetMSISDN"), action = String.valueOf(r.value("PerformAction"));
        boolean exists = false;
        for (Map<String, String> d : devices) exists |= target != null && target.equals(d.get("TargetDeviceId"));
        for (Map<String, String> s : sims) exists |= msisdn != null && msisdn.equals(s.get("PhoneNumber"));
        if (!exists) return status(1, null);
        if (globalSecurityCode == null || !globalSecurityCode.equals(decode(r.value("GlobalSecurityCode")))) {
            return status(1, "Wrong security code");
        }
        String session = key();
        boolean self = deviceId.equals(target);
        if (action.equals("Locate")) {
            sessionLocations(session);
            if (self) pushTask("LR-" + session);
            return tmk("Status", 0, "SessionId", session, "NextPoll", 2000);
        }
        if (self && action.equals("Lock")) {
            queueTask("<SessionKey>" + session + "</SessionKey><Action>Lock</Action><Lock>"
                    + ("2".equals(r.value("LockMode")) ? "<Pin>" + esc(r.value("DefinedCode")) + "</Pin>" : "") + "</Lock>");
        } else if (self && action.equals("Wipe")) {
            queueTask("<SessionKey>" + session + "</SessionKey><Action>Wipeint</Action>");
        } else if (self && action.equals("Unenroll")) {
            queueTask("<SessionKey>" + session + "</SessionKey><Action>Unbootstrap</Action>");
        }
        if (self && !tasks.isEmpty()) pushTask("SC");
        return tmk("Status", 0, "SessionId", session);
    }

    /**
     * A security code as the app sends it: "code:time" in AES/CBC with a zero IV, under the security key
     * (its UTF-8 bytes, zero-padded to 16), in Base64. Null when it can't be read with the registered key.
     */
    private String decode(String sent) {
        try {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(securityKey.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                    new IvParameterSpec(new byte[16]));
            String plain = new String(aes.doFinal(Base64.getMimeDecoder().decode(sent)), StandardCharsets.UTF_8);
            return plain.substring(0, plain.lastIndexOf(':'));
        } catch (Exception e) {
            return null;
        }
    }

    private void initPushLater() {
        final String message = "tmk-mc:init;" + imei + ";" + deviceKey + ";" + serverKey;
        timer.schedule(() -> push(message), pushDelayMs, TimeUnit.MILLISECONDS);
    }

    private void unenroll() {
        devices.remove(own());
        deviceKey = serverKey = deviceId = otp = null;
        tasks.clear();
    }

    private Map<String, String> own() {
        for (Map<String, String> d : devices) {
            if (deviceId != null && deviceId.equals(d.get("TargetDeviceId"))) return d;
        }
        return new HashMap<>();
    }

    private boolean known(Req r) {
        return deviceKey != null && deviceKey.equals(r.value("DeviceKey"));
    }

    private List<Map<String, String>> sessionLocations(String sessionId) {
        List<Map<String, String>> list = locations.get(sessionId);
        if (list == null) locations.put(sessionId, list = new CopyOnWriteArrayList<>());
        return list;
    }

    private String key() {
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE).toUpperCase();
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        while (s.length() < n) s.append(random.nextInt(10));
        return s.toString();
    }

    private static String status(int status, String description) {
        return tmk("Status", status, "StatusDescription", description);
    }

    /** A response document: name/value pairs; null values are left out, values made by rows() are kept as XML. */
    private static String tmk(Object... pairs) {
        StringBuilder s = new StringBuilder("<TMK><Response>");
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v == null) continue;
            s.append('<').append(pairs[i]).append('>').append(v instanceof StringBuilder ? v : esc(v.toString()))
                    .append("</").append(pairs[i]).append('>');
        }
        return s.append("</Response></TMK>").toString();
    }

    private static StringBuilder rows(String tag, List<Map<String, String>> rows) {
        StringBuilder s = new StringBuilder();
        for (Map<String, String> row : rows) {
            s.append('<').append(tag).append('>');
            for (Map.Entry<String, String> e : row.entrySet()) {
                String v = e.getValue().startsWith("<") ? e.getValue() : esc(e.getValue());
                s.append('<').append(e.getKey()).append('>').append(v).append("</").append(e.getKey()).append('>');
            }
            s.append("</").append(tag).append('>');
        }
        return s;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
