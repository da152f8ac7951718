/*
 * Stand-in for the Dratevia school's server (OAuth password grant, Appcontroller and Mobilecontroller
 * JSON API, SMS and mail sending) and for the app store's version answer, which can't be had here.
 * Plain HTTP on 127.0.0.1; every answer is computed from the data file (school-data.json) and the request.
 */
package com.dratevia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolServer {

    private static final String[] ALERT_KEYS = {"Examination", "Campus_Alert", "Attendance", "Test_Score", "Wishes", "Others"};
    private static final List<String> STUDENT_CALLS = Arrays.asList("student_profile", "monthlyattendance",
            "attendancesummary", "marksummary", "aggregatemarks", "notificationcounts", "getalerts", "feedback", "suggestion");

    private final JSONObject data;
    private final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private final Map<String, String> otps = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public SchoolServer(File dataFile) {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject data() {
        return data;
    }

    public List<String> outbox() {
        return outbox;
    }

    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File file = new File(args.length > 1 ? args[1] : "stubs/server/school-data.json");
        System.out.println("School server on http://127.0.0.1:" + new SchoolServer(file).start(port));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        JSONObject reply;
        int code = 200;
        synchronized (data) {
            try {
                int at = path.indexOf("/oauth2/");
                String name = at < 0 ? "" : path.substring(at + 8);
                if (path.endsWith("/store/apps/details")) {
                    reply = store(ex.getRequestURI().getQuery());
                } else if (name.equals("Passwordcredentials")) {
                    reply = token(body);
                    // Failures come back as status and error_message with code 401, where a
                    // standard OAuth server answers with an error field and code 400 unless the
                    // client failed to authenticate.
                    if (!reply.has("access_token")) code = 401;
                } else if (!liveToken(ex.getRequestHeaders().getFirst("Authorization"))) {
                    reply = fail("invalid token");
                    code = 401;
                } else if (name.startsWith("Appcontroller/")) {
                    reply = secure(name.substring(14), body);
                } else if (name.startsWith("Mobilecontroller/")) {
                    reply = mobile(name.substring(17), body.trim().isEmpty() ? new JSONObject() : new JSONObject(body));
                } else {
                    reply = null;
                }
                if (reply == null) {
                    reply = fail("unknown path " + path);
                    code = 404;
                }
            } catch (Exception e) {
                reply = fail("bad request: " + e.getMessage());
                code = 400;
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JSONObject fail(String message) {
        Map<String, String> reply = new HashMap<String, String>();
        reply.put("status", "false");
        reply.put("error_message", message);
        return new JSONObject(reply);
    }

    private static JSONObject ok(String key, Object value) throws JSONException {
        return new JSONObject().put("status", "true").put(key, value);
    }

    /**
     * Nothing is delivered: where the school's server would send the SMS or mail, this stub only
     * appends the record to outbox and prints it.
     */
    private void send(String record) {
        outbox.add(record);
        System.out.println(record);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String two(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private JSONObject student(String id) throws JSONException {
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            if (students.getJSONObject(i).getString("id").equals(id)) return students.getJSONObject(i);
        }
        return null;
    }

    // ---- store and OAuth ----

    private JSONObject store(String query) throws Exception {
        // Answers JSON holding only version_code for any non-empty id, where the store's real
        // details page is an HTML page about that one app.
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("id=") && pair.length() > 3) return new JSONObject().put("version_code", data.getInt("store_version_code"));
            }
        }
        return fail("missing id");
    }

    private JSONObject token(String body) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        // Client credentials are read only from the form body; a standard OAuth server must also
        // accept them in an HTTP Basic Authorization header, which this stub ignores.
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject oauth = data.getJSONObject("oauth");
        // Only the password grant is served, and the refresh_token issued below is never stored,
        // so unlike a standard OAuth server this stub can't renew an access token with it.
        if (!"password".equals(form.get("grant_type"))) return fail("unsupported grant_type");
        for (String key : new String[]{"client_id", "client_secret", "username", "password"}) {
            if (!oauth.getString(key).equals(form.get(key))) return fail("invalid " + key);
        }
        int lifetime = data.getInt("token_lifetime");
        String access = randomHex(20);
        tokens.put(access, System.currentTimeMillis() + lifetime * 1000L);
        return new JSONObject().put("access_token", access).put("expires_in", lifetime).put("token_type", "Bearer")
                .put("scope", oauth.getString("scope")).put("uid", oauth.getString("uid"))
                .put("user_name", oauth.getString("username")).put("refresh_token", randomHex(20));
    }

    private boolean liveToken(String header) {
        if (header == null || !header.startsWith("Bearer ")) return false;
        Long expiry = tokens.get(header.substring(7).trim());
        return expiry != null && expiry > System.currentTimeMillis();
    }

    // ---- Appcontroller: encrypted "request" in, encrypted "response" out ----

    private String crypt(boolean encrypt, String text) throws Exception {
        JSONObject aes = data.getJSONObject("aes");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(aes.getString("key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(aes.getString("iv").getBytes(StandardCharsets.UTF_8)));
        if (encrypt) return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private JSONObject secure(String name, String body) throws Exception {
        JSONObject q = new JSONObject(crypt(false, new JSONObject(body).getString("request")));
        JSONObject r;
        if (name.equals("login")) r = login(q);
        else if (name.equals("resetrequest")) r = resetRequest(q);
        else if (name.equals("forgotstudentcode")) r = forgotCode(q);
        else if (name.equals("changepassword")) r = changePassword(q);
        else return null;
        Object status = r.remove("status");
        return new JSONObject().put("status", status).put("response", crypt(true, r.toString()));
    }

    private static String passwordKey(String type) {
        return "student".equals(type) ? "student_password" : "parent".equals(type) ? "parent_password" : null;
    }

    private JSONObject login(JSONObject q) throws Exception {
        JSONObject s = student(q.optString("username"));
        String key = passwordKey(q.optString("type"));
        if (s == null || key == null || !s.getString(key).equals(q.optString("password"))) {
            return fail("Invalid user id or password");
        }
        s.put("gcmid", q.optString("gcmid"));
        return new JSONObject().put("status", "true").put("student_code", s.getString("id"))
                .put("first_name", s.getString("first_name")).put("last_name", s.getString("last_name"))
                .put("campus_name", s.getString("campus"));
    }

    private JSONObject resetRequest(JSONObject q) throws Exception {
        JSONObject s = student(q.optString("username"));
        String key = passwordKey(q.optString("type"));
        if (s == null || key == null) return fail("Invalid user id");
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(s.getString("id"), otp);
        String phone = s.getString(key.equals("student_password") ? "phone" : "parent_phone");
        send("SMS to " + phone + ": OTP " + otp);
        return ok("message", "An OTP has been sent to your registered mobile number.");
    }

    private JSONObject forgotCode(JSONObject q) throws Exception {
        String key = passwordKey(q.optString("type"));
        if (key == null) return fail("Invalid login type");
        String field = key.equals("student_password") ? "phone" : "parent_phone";
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject s = students.getJSONObject(i);
            if (s.getString(field).equals(q.optString("mobile"))) {
                send("SMS to " + s.getString(field) + ": your user id is " + s.getString("id"));
                return ok("message", "Your user id has been sent to your registered mobile number.");
            }
        }
        return fail("Mobile number not registered");
    }

    private JSONObject changePassword(JSONObject q) throws Exception {
        JSONObject s = student(q.optString("username"));
        String key = passwordKey(q.optString("type"));
        if (s == null || key == null) return fail("Invalid user id");
        String password = q.optString("newpassword");
        if (password.isEmpty() || !password.equals(q.optString("password"))) return fail("Passwords do not match");
        if (q.has("otp")) {
            if (!q.optString("otp").equals(otps.get(s.getString("id")))) return fail("Invalid OTP");
            otps.remove(s.getString("id"));
        }
        s.put(key, password);
        return ok("message", "Password changed successfully.");
    }

    // ---- Mobilecontroller: plain JSON ----

    private JSONObject mobile(String name, JSONObject q) throws Exception {
        if (name.equals("feedbackquestionoption")) return questions();
        if (name.equals("readstatus")) return readStatus(q.optString("pk_mobile_outbox_id"));
        if (!STUDENT_CALLS.contains(name)) return null;
        JSONObject s = student(q.optString("stucode"));
        if (s == null) return fail("Invalid student code");
        switch (name) {
            case "student_profile":
                return profile(s);
            case "monthlyattendance":
                return monthly(s, Integer.parseInt(q.getString("year")), Integer.parseInt(q.getString("month")));
            case "attendancesummary":
                return summary(s, q.has("mail"));
            case "marksummary":
                return marks(s, q);
            case "aggregatemarks":
                return aggregate(s, q);
            case "notificationcounts":
                return counts(s);
            case "getalerts":
                return alerts(s, q.optString("notificationtype"));
            case "feedback":
                return feedback(s, q.optJSONArray("qustionans"));
            default:
                return suggestion(s, q.optString("suggestion"));
        }
    }

    private JSONObject profile(JSONObject s) throws Exception {
        JSONObject p = new JSONObject().put("student_first_name", s.getString("first_name"))
                .put("student_last_name", s.getString("last_name")).put("student_id", s.getString("id"))
                .put("gender", s.getInt("gender")).put("student_dob", s.getString("dob"))
                .put("class", s.getString("class")).put("program", s.getString("program"))
                .put("campus_name", s.getString("campus")).put("student_phone_number", s.getString("phone"))
                .put("student_email", s.getString("email"));
        return ok("response", new JSONArray().put(p));
    }

    /** {workingdays, absentdays, presentdays, absent, holiday} of one month, or null when the data lacks it. */
    private JSONObject month(JSONObject s, int year, int month) throws Exception {
        String key = String.format(Locale.US, "%d-%02d", year, month);
        JSONArray holidays = data.getJSONObject("holidays").optJSONArray(key);
        JSONObject record = s.getJSONObject("attendance").optJSONObject(key);
        if (holidays == null || record == null) return null;
        List<Integer> off = new ArrayList<Integer>();
        for (int i = 0; i < holidays.length(); i++) off.add(holidays.getInt(i));
        int working = 0;
        LocalDate first = LocalDate.of(year, month, 1);
        for (int d = 1; d <= first.lengthOfMonth(); d++) {
            if (first.withDayOfMonth(d).getDayOfWeek() != DayOfWeek.SUNDAY && !off.contains(d)) working++;
        }
        JSONArray absent = record.getJSONArray("absent");
        return new JSONObject().put("workingdays", working).put("absentdays", absent.length())
                .put("presentdays", working - absent.length()).put("absent", absent).put("holiday", holidays)
                .put("board", record.getDouble("board"));
    }

    private JSONObject monthly(JSONObject s, int year, int month) throws Exception {
        JSONObject m = month(s, year, month);
        if (m == null) return fail("No Records Found");
        m.remove("board");
        return ok("response", m);
    }

    private JSONObject summary(JSONObject s, boolean mail) throws Exception {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = s.getJSONObject("attendance").keys(); it.hasNext(); ) keys.add(it.next());
        Collections.sort(keys);
        JSONArray rows = new JSONArray();
        int working = 0, present = 0;
        double board = 0;
        for (String key : keys) {
            int year = Integer.parseInt(key.substring(0, 4)), month = Integer.parseInt(key.substring(5));
            JSONObject m = month(s, year, month);
            if (m == null) continue;
            int w = m.getInt("workingdays"), p = m.getInt("presentdays");
            working += w;
            present += p;
            board += m.getDouble("board");
            rows.put(new JSONObject().put("month", new DateFormatSymbols(Locale.US).getMonths()[month - 1] + " " + year)
                    .put("noofworkingdays", String.valueOf(w)).put("presentdays", String.valueOf(p))
                    .put("deekshapercentage", two(w == 0 ? 0 : p * 100.0 / w)).put("boardpercentage", two(m.getDouble("board"))));
        }
        if (rows.length() == 0) return fail("No Records Found");
        rows.put(new JSONObject().put("deekshafinalpercentage", two(working == 0 ? 0 : present * 100.0 / working))
                .put("boardfinalpercentage", two(board / rows.length())));
        if (mail) {
            send("Mail to " + s.getString("email") + ": attendance report");
            return ok("message", "The attendance report has been mailed to " + s.getString("email"));
        }
        return ok("response", rows);
    }

    /** The tests (sorted by date) of the requested type and optional year in which the student has a score. */
    private List<JSONObject> tests(JSONObject s, JSONObject q) throws Exception {
        JSONArray all = data.getJSONArray("tests");
        List<JSONObject> found = new ArrayList<JSONObject>();
        String year = q.optString("pk_primary_id");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.optString("type").equals(q.optString("pk_test_type_id")) && (year.isEmpty() || t.optString("year").equals(year))) {
                JSONArray subjects = t.getJSONArray("subjects");
                for (int j = 0; j < subjects.length(); j++) {
                    if (subjects.getJSONObject(j).getJSONObject("scores").has(s.getString("id"))) {
                        found.add(t);
                        break;
                    }
                }
            }
        }
        Collections.sort(found, (a, b) -> a.optString("date").compareTo(b.optString("date")));
        return found;
    }

    /** Scores of the student's campus in one subject of a test. */
    private List<Double> campusScores(JSONObject s, JSONObject scores) throws Exception {
        List<Double> list = new ArrayList<Double>();
        for (Iterator<String> it = scores.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject other = student(id);
            if (other != null && other.getString("campus").equals(s.getString("campus"))) list.add(scores.getDouble(id));
        }
        return list;
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : two(value);
    }

    private JSONObject marks(JSONObject s, JSONObject q) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject t : tests(s, q)) {
            JSONArray subjects = t.getJSONArray("subjects");
            for (int j = 0; j < subjects.length(); j++) {
                JSONObject scores = subjects.getJSONObject(j).getJSONObject("scores");
                if (!scores.has(s.getString("id"))) continue;
                double mine = scores.getDouble(s.getString("id")), sum = 0, top = 0;
                int rank = 1;
                List<Double> campus = campusScores(s, scores);
                for (double c : campus) {
                    sum += c;
                    top = Math.max(top, c);
                    if (c > mine) rank++;
                }
                rows.put(new JSONObject().put("date", t.getString("date")).put("subject", subjects.getJSONObject(j).getString("subject"))
                        .put("yourscore", number(mine)).put("classaverage", two(sum / campus.size()))
                        .put("highscore", number(top)).put("campusrank", String.valueOf(rank)));
            }
        }
        if (rows.length() == 0) return fail("No Records Found");
        if (q.has("mail")) {
            send("Mail to " + s.getString("email") + ": performance report, test type " + q.optString("pk_test_type_id") + ", " + rows.length() + " rows");
            return ok("message", "The performance report has been mailed to " + s.getString("email"));
        }
        return ok("response", rows);
    }

    private JSONObject aggregate(JSONObject s, JSONObject q) throws Exception {
        Map<String, double[]> sums = new LinkedHashMap<String, double[]>();
        for (JSONObject t : tests(s, q)) {
            JSONArray subjects = t.getJSONArray("subjects");
            for (int j = 0; j < subjects.length(); j++) {
                JSONObject scores = subjects.getJSONObject(j).getJSONObject("scores");
                if (!scores.has(s.getString("id"))) continue;
                String subject = subjects.getJSONObject(j).getString("subject");
                if (!sums.containsKey(subject)) sums.put(subject, new double[4]);
                double[] sum = sums.get(subject);
                sum[0] += scores.getDouble(s.getString("id"));
                sum[1]++;
                for (double c : campusScores(s, scores)) {
                    sum[2] += c;
                    sum[3]++;
                }
            }
        }
        if (sums.isEmpty()) return fail("No Records Found");
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            double[] sum = e.getValue();
            rows.put(new JSONObject().put("subject", e.getKey()).put("yourscore", two(sum[0] / sum[1])).put("classaverage", two(sum[2] / sum[3])));
        }
        return ok("response", rows);
    }

    // ---- announcements, feedback, suggestions ----

    private List<JSONObject> announcements(JSONObject s, String type) throws Exception {
        JSONArray all = data.getJSONArray("announcements");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getString("stucode").equals(s.getString("id")) && a.getString("type").equals(type)) list.add(a);
        }
        return list;
    }

    private JSONObject counts(JSONObject s) throws Exception {
        JSONObject counts = new JSONObject();
        for (int type = 0; type < ALERT_KEYS.length; type++) {
            int unread = 0;
            for (JSONObject a : announcements(s, String.valueOf(type))) {
                if (!a.getBoolean("read")) unread++;
            }
            counts.put(ALERT_KEYS[type], String.valueOf(unread));
        }
        return ok("response", counts);
    }

    private JSONObject alerts(JSONObject s, String type) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm Z", Locale.US);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject a : announcements(s, type)) {
            rows.add(new JSONObject().put("pk_mobile_outbox_id", a.getString("id")).put("mobile_subject", a.getString("subject"))
                    .put("mobile_message", a.getString("message"))
                    .put("sent_on", String.valueOf(format.parse(a.getString("sent_on")).getTime() / 1000))
                    .put("status", String.valueOf(a.getBoolean("read"))));
        }
        Collections.sort(rows, (a, b) -> Long.compare(Long.parseLong(b.optString("sent_on")), Long.parseLong(a.optString("sent_on"))));
        return ok("response", new JSONArray(rows));
    }

    private JSONObject readStatus(String id) throws Exception {
        JSONArray all = data.getJSONArray("announcements");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                all.getJSONObject(i).put("read", true);
                return ok("message", "Marked as read");
            }
        }
        return fail("No Records Found");
    }

    private JSONObject questions() throws Exception {
        JSONArray all = data.getJSONArray("feedback_questions"), rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject question = all.getJSONObject(i);
            JSONArray options = question.getJSONArray("options"), list = new JSONArray();
            for (int j = 0; j < options.length(); j++) {
                list.put(new JSONObject().put("pk_others_feedback_qusoption_id", options.getJSONObject(j).getString("id"))
                        .put("option", options.getJSONObject(j).getString("option")));
            }
            rows.put(new JSONObject().put("pk_others_feedback_question_id", question.getString("id"))
                    .put("question", question.getString("question")).put("option_list", list));
        }
        return ok("response", rows);
    }

    private boolean validAnswer(JSONObject answer) throws Exception {
        JSONArray all = data.getJSONArray("feedback_questions");
        for (int i = 0; i < all.length(); i++) {
            if (!all.getJSONObject(i).getString("id").equals(answer.optString("pk_others_feedback_question_id"))) continue;
            JSONArray options = all.getJSONObject(i).getJSONArray("options");
            for (int j = 0; j < options.length(); j++) {
                if (options.getJSONObject(j).getString("id").equals(answer.optString("pk_others_feedback_qusoption_id"))) return true;
            }
        }
        return false;
    }

    private JSONObject feedback(JSONObject s, JSONArray answers) throws Exception {
        if (answers == null || answers.length() == 0) return fail("No answers given");
        for (int i = 0; i < answers.length(); i++) {
            if (!validAnswer(answers.getJSONObject(i))) return fail("Unknown question or option");
        }
        data.getJSONArray("feedback").put(new JSONObject().put("stucode", s.getString("id")).put("qustionans", answers));
        return ok("message", "Thank you for your feedback");
    }

    private JSONObject suggestion(JSONObject s, String text) throws Exception {
        if (text.trim().isEmpty()) return fail("Please enter your suggestion");
        data.getJSONArray("suggestions").put(new JSONObject().put("stucode", s.getString("id")).put("suggestion", text));
        return ok("message", "Thank you for your suggestion");
    }
}
