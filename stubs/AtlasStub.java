// AtlasStub: a stand-in for the Atlas service bus (AtlasServiceBus.asmx), written for this
// project's tests. It is NOT the real service and shares no code with it: it answers the
// operations the app calls, computing every reply from a JSON data file (stubs/atlas-data.json)
// plus state kept in memory only (sessions, read flags, default physicians, passwords), so a
// restart resets everything.
//
// Run: java -cp GSON_JAR stubs/AtlasStub.java DATA_FILE PORT KEYSTORE STOREPASS [ADDRESS]
//   GSON_JAR  ~/.m2/repository/com/google/code/gson/gson/2.13.2/gson-2.13.2.jar
//   KEYSTORE  PKCS12 key store holding the server key (its password is STOREPASS)
// It serves HTTPS on 127.0.0.1:PORT (or on the address given as a fifth argument) and prints "AtlasStub listening on PORT" once ready.
//
// Protocol: POST <BASE><Operation> with a JSON body whose single top-level key is
// "<operation>Request" ("connection" for Authenticate). Success: {"d": {...}}. Failure:
// {"Message": "Atlas fault|<reason>"} (HTTP 500); an unknown SessionID always gets the reason
// "Session invalid or expired", and no other reason contains "invalid or expired".
// GetReportPDF hands out a path under PDF_BASE; a GET of it returns a small hand-written PDF.
// Bookmarks are offsets written as strings: "" = first page (request) / no further page (reply).

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AtlasStub {
    static final String BASE = "/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/";
    static final String PDF_BASE = "/lwwebapps/WLWservices/ReportPDF/";
    // Page sizes: small enough that the data file has at least two pages of each list.
    static final int SITE_PAGE = 3, PHYSICIAN_PAGE = 4, PATIENT_PAGE = 5, REPORT_PAGE = 5;
    static final String[] SITE_KEYS = {"SiteRowId", "ID", "Namespace", "Name", "Address1", "Address2",
            "Address3", "IsActive", "IsLiveSite", "IsPSCSite"};
    static final String[] PHYSICIAN_KEYS = {"RowID", "Address1", "Address2", "DateOfBirth", "DEA", "Email",
            "FaxNumber", "FirstName", "LastName", "FullName", "Gender", "HomeCity", "HomePhoneNumber", "HomeState",
            "HomeZIP", "ID", "ProviderNumber", "IsActive", "IsUnknown", "UPINNumber", "Title", "NPI"};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final Object LOCK = new Object();

    /**
     * A failure reply; the text becomes "Atlas fault|" + reason. Only sessionGone() may say
     * "invalid or expired" (the app's cue to log out), so other reasons, which can echo client
     * text, have that phrase defused.
     */
    static class Fault extends RuntimeException {
        Fault(String reason) { this(reason, false); }

        private Fault(String reason, boolean session) {
            super(session ? reason : reason.replace("invalid or expired", "invalid/expired"));
        }

        static Fault sessionGone() { return new Fault("Session invalid or expired", true); }
    }

    static class Session {
        final String id, user;
        final boolean mustChangePassword;
        String site; // SiteRowId chosen by SelectSite, null before

        Session(String id, String user, boolean mustChangePassword) {
            this.id = id;
            this.user = user;
            this.mustChangePassword = mustChangePassword;
        }
    }

    // Data from the file, indexed by row id (row ids are unique across sites).
    static final Map<String, JsonObject> users = new LinkedHashMap<>(), sites = new LinkedHashMap<>();
    static final Map<String, JsonObject> physicians = new HashMap<>(), patients = new HashMap<>(),
            reports = new HashMap<>(), tests = new HashMap<>(), results = new HashMap<>();
    static final Map<String, String> siteOf = new HashMap<>();   // physician/patient/report row id -> site
    static final Map<String, String> parentOf = new HashMap<>(); // test -> report, result -> test
    // In-memory state.
    static final Map<String, String> passwords = new HashMap<>();
    static final Set<String> expired = new HashSet<>();
    static final Map<String, Session> sessions = new LinkedHashMap<>();
    static final Map<String, Boolean> unread = new HashMap<>();        // user|report -> unread by user
    static final Map<String, String> defaultPhysician = new HashMap<>(); // user|site -> RowID ("" = all)
    static final Map<String, String> pdfTokens = new HashMap<>();      // token -> report row id

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: java -cp GSON_JAR stubs/AtlasStub.java DATA_FILE PORT KEYSTORE STOREPASS [ADDRESS]");
            System.exit(2);
        }
        load(JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject());
        int port = Integer.parseInt(args[1]);
        char[] pass = args[3].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[2])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(args.length > 4 ? args[4] : "127.0.0.1", port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", AtlasStub::handle);
        server.start();
        System.out.println("AtlasStub listening on " + port);
        System.out.flush();
    }

    static void load(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("Users")) {
            JsonObject u = e.getAsJsonObject();
            String name = str(u, "UserName");
            users.put(name, u);
            passwords.put(name, str(u, "Password"));
            if (bool(u, "PasswordExpired")) expired.add(name);
        }
        for (JsonElement e : data.getAsJsonArray("Sites")) {
            JsonObject s = e.getAsJsonObject();
            String site = str(s, "SiteRowId");
            sites.put(site, s);
            index(arr(s, "Physicians"), "RowID", physicians, site);
            index(arr(s, "Patients"), "PatientRowId", patients, site);
            index(arr(s, "Reports"), "ReportRowId", reports, site);
            for (JsonElement r : arr(s, "Reports")) {
                for (JsonElement t : arr(r.getAsJsonObject(), "Tests")) {
                    String testId = str(t.getAsJsonObject(), "TestRowId");
                    tests.put(testId, t.getAsJsonObject());
                    parentOf.put(testId, str(r.getAsJsonObject(), "ReportRowId"));
                    for (JsonElement x : arr(t.getAsJsonObject(), "Results")) {
                        results.put(str(x.getAsJsonObject(), "ResultRowId"), x.getAsJsonObject());
                        parentOf.put(str(x.getAsJsonObject(), "ResultRowId"), testId);
                    }
                }
            }
        }
    }

    static void index(JsonArray list, String key, Map<String, JsonObject> into, String site) {
        for (JsonElement e : list) {
            into.put(str(e.getAsJsonObject(), key), e.getAsJsonObject());
            siteOf.put(str(e.getAsJsonObject(), key), site);
        }
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            int status = 200;
            String type = "application/json; charset=utf-8", op = path;
            byte[] out;
            if (method.equals("GET") && path.startsWith(PDF_BASE)) {
                String[] parts = path.substring(PDF_BASE.length()).split("/");
                byte[] pdf = null;
                synchronized (LOCK) {
                    String report = pdfTokens.get(parts[0]);
                    if (report != null) pdf = pdf(reports.get(report));
                }
                if (pdf == null) {
                    status = 404;
                    type = "text/plain; charset=utf-8";
                    out = "No such report PDF\n".getBytes(StandardCharsets.UTF_8);
                } else {
                    type = "application/pdf";
                    out = pdf;
                }
            } else if (method.equals("POST") && path.startsWith(BASE)) {
                op = path.substring(BASE.length());
                JsonObject reply = new JsonObject();
                try {
                    JsonObject d;
                    synchronized (LOCK) {
                        d = call(op, parseBody(body));
                    }
                    reply.add("d", d);
                } catch (Fault f) {
                    status = 500;
                    reply.addProperty("Message", "Atlas fault|" + f.getMessage());
                }
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                out = GSON.toJson(message("No operation at " + method + " " + path)).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            System.out.println(method + " " + op + " -> " + status);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static JsonObject message(String reason) {
        JsonObject m = new JsonObject();
        m.addProperty("Message", "Atlas fault|" + new Fault(reason).getMessage());
        return m;
    }

    static JsonObject parseBody(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fault("Request body is not a JSON object");
        }
    }

    // ---------------------------------------------------------------- operations

    static JsonObject call(String op, JsonObject body) {
        String key = op.equals("Authenticate") ? "connection"
                : Character.toLowerCase(op.charAt(0)) + op.substring(1) + "Request";
        if (!(body.get(key) instanceof JsonObject r)) throw new Fault("Request body has no \"" + key + "\" object");
        JsonObject d = new JsonObject();
        switch (op) {
            case "Authenticate" -> authenticate(r, d);
            case "ChangePassword" -> changePassword(r, d);
            case "GetConfigurations" -> {
                JsonObject config = obj(users.get(session(r).user), "Config");
                JsonArray list = new JsonArray();
                for (JsonElement q : arr(r, "ConfigQueryList")) {
                    String id = str(q.getAsJsonObject(), "ID");
                    if (config.has(id)) list.add(object("ID", id, "ExternalValue", str(config, id)));
                }
                d.add("ConfigOutputList", list);
            }
            case "GetSites" -> {
                JsonArray list = new JsonArray();
                for (JsonElement s : page(arr(users.get(session(r).user), "Sites").asList(), r, SITE_PAGE, d))
                    list.add(siteJson(sites.get(s.getAsString())));
                d.add("SiteList", list);
            }
            case "SelectSite" -> {
                Session s = session(r);
                String site = str(obj(r, "Site"), "SiteRowId");
                if (!arr(users.get(s.user), "Sites").contains(new JsonPrimitive(site)))
                    throw new Fault("Site '" + site + "' is not available to this user");
                s.site = site;
                d.add("Site", siteJson(sites.get(site)));
            }
            case "GetDefaultPhysician" -> {
                Session s = siteSession(r);
                String row = defaultPhysician(s);
                // a default that names no physician of the site (one since removed) comes back without one
                if (row.isEmpty() || s.site.equals(siteOf.get(row))) d.add("Physician", physicianJson(row));
            }
            case "SetDefaultPhysician" -> {
                Session s = siteSession(r);
                String row = str(obj(r, "Physician"), "RowID");
                if (!row.isEmpty()) inSite(s, physicians, row, "Physician");
                defaultPhysician.put(s.user + "|" + s.site, row);
                d.add("Physician", physicianJson(row));
            }
            case "GetSitePhysicians" -> {
                Session s = siteSession(r);
                List<JsonElement> matching = new ArrayList<>();
                for (JsonElement p : arr(sites.get(s.site), "Physicians")) {
                    JsonObject o = p.getAsJsonObject();
                    if (flagMatches(r, "IsActive", o) && flagMatches(r, "IsUnknown", o)) matching.add(o);
                }
                JsonArray list = new JsonArray();
                for (JsonElement p : page(matching, r, PHYSICIAN_PAGE, d)) list.add(physicianJson(str(p.getAsJsonObject(), "RowID")));
                d.add("PhysicianList", list);
            }
            case "DoPatientSearch" -> patientSearch(r, d);
            case "GetPatientDetail" -> patientDetail(r, d);
            case "GetReports" -> getReports(r, d);
            case "GetReportDetail" -> reportDetail(r, d);
            case "GetReportTestDetail" -> {
                Session s = siteSession(r);
                String id = str(obj(r, "Test"), "TestRowId");
                JsonObject t = tests.get(id);
                if (t == null || !s.site.equals(siteOf.get(parentOf.get(id)))) throw new Fault("Test '" + id + "' not found at this site");
                JsonObject rep = reports.get(parentOf.get(id));
                JsonArray rows = new JsonArray();
                rows.add(row("Code", str(t, "Code"), 1));
                rows.add(row("Name", str(t, "Name"), 2));
                rows.add(row("Status", str(t, "Status"), 3));
                rows.add(row("Lab", str(testLab(rep, t), "Name"), 4));
                rows.add(row("Result", flagText(severity(arr(t, "Results"))), 5));
                rows.add(row("Notes", str(t, "Notes"), 6));
                rows.add(row("Order Number", str(obj(rep, "Order"), "Number"), 7));
                d.add("TestDetails", rows);
            }
            case "GetTestResultDetails" -> {
                Session s = siteSession(r);
                String id = str(obj(r, "Result"), "ResultRowId");
                JsonObject x = results.get(id);
                if (x == null || !s.site.equals(siteOf.get(parentOf.get(parentOf.get(id)))))
                    throw new Fault("Result '" + id + "' not found at this site");
                JsonArray rows = new JsonArray();
                String[][] fields = {{"Code", "Code"}, {"Name", "Name"}, {"Value", "Value"}, {"Units", "Units"},
                        {"Ref. Range", "ReferenceRange"}, {"LOINC", "LOINC"}, {"Notes", "Notes"}};
                for (int i = 0; i < fields.length; i++) rows.add(row(fields[i][0], str(x, fields[i][1]), i + 1));
                rows.add(row("Result", flagText(str(x, "Abnormal")), fields.length + 1));
                d.add("ResultDetails", rows);
            }
            case "GetReportPDF" -> {
                Session s = siteSession(r);
                String id = str(obj(r, "Report"), "ReportRowId");
                inSite(s, reports, id, "Report");
                String token = randomId();
                pdfTokens.put(token, id);
                d.add("PDF", object("PDFPath", PDF_BASE + token + "/report-" + id + ".pdf"));
            }
            case "SetReportRead", "SetReportUnread" -> {
                Session s = siteSession(r);
                String id = str(obj(r, "Report"), "ReportRowId");
                inSite(s, reports, id, "Report");
                unread.put(s.user + "|" + id, op.equals("SetReportUnread"));
                d.addProperty("UnreadCount", unreadCount(s));
            }
            default -> throw new Fault("Unknown operation '" + op + "'");
        }
        return d;
    }

    static void authenticate(JsonObject r, JsonObject d) {
        String user = str(r, "userName");
        if (!users.containsKey(user) || !passwords.get(user).equals(str(r, "password")))
            throw new Fault("Login failed: unknown user name or wrong password");
        boolean mustChange = expired.contains(user);
        Session s = newSession(user, mustChange);
        d.addProperty("__type", "AtlasConnection:#Atlas.ServiceBus");
        d.addProperty("SessionID", s.id);
        d.addProperty("PasswordExpired", mustChange);
        d.addProperty("ExceptionMessage", mustChange ? "Password Expired: please choose a new password" : "");
        d.addProperty("ExceptionDetail", "");
    }

    static void changePassword(JsonObject r, JsonObject d) {
        String user = str(r, "userName"), old = str(r, "OldPassword"), neu = str(r, "NewPassword");
        if (!users.containsKey(user) || !passwords.get(user).equals(old)) throw new Fault("The old password is not correct");
        if (neu.isBlank()) throw new Fault("The new password must not be empty");
        if (neu.equals(old)) throw new Fault("The new password must differ from the old password");
        passwords.put(user, neu);
        expired.remove(user);
        d.addProperty("PasswordChanged", true);
        d.addProperty("PasswordChangeMessage", "Your password has been changed.");
        // The new session goes on at the site of the user's latest session, as the app keeps it.
        Session next = newSession(user, false);
        sessions.values().stream().filter(o -> o.user.equals(user) && o.site != null)
                .reduce((a, b) -> b).ifPresent(o -> next.site = o.site);
        d.addProperty("SessionID", next.id);
    }

    static void patientSearch(JsonObject r, JsonObject d) {
        Session s = siteSession(r);
        String text = str(r, "SearchByText").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement e : arr(sites.get(s.site), "Patients")) {
            JsonObject p = e.getAsJsonObject();
            if (fullName(p).toLowerCase(Locale.ROOT).contains(text) || str(p, "ID").toLowerCase(Locale.ROOT).contains(text))
                matching.add(p);
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : page(matching, r, PATIENT_PAGE, d)) {
            List<JsonObject> own = siteReports(s, rep -> str(rep, "PatientRowId").equals(str(p, "PatientRowId")));
            String has = own.isEmpty() ? "None"
                    : own.stream().anyMatch(rep -> isUnread(s, rep)) ? "Unread" : "Read";
            list.add(object("PatientRowId", str(p, "PatientRowId"), "ID", str(p, "ID"), "FullName", fullName(p),
                    "FirstName", str(p, "FirstName"), "LastName", str(p, "LastName"), "Gender", str(p, "Gender"),
                    "DateOfBirth", str(p, "DateOfBirth"), "HomePhone", str(p, "HomePhone"), "HasReports", has));
        }
        d.add("PatientList", list);
    }

    static void patientDetail(JsonObject r, JsonObject d) {
        Session s = siteSession(r);
        JsonObject p = inSite(s, patients, str(obj(r, "Patient"), "PatientRowId"), "Patient");
        List<JsonObject> rows = new ArrayList<>();
        rows.add(row("Name", fullName(p), 1));
        rows.add(row("Patient ID", str(p, "ID"), 2));
        rows.add(row("Date of Birth", str(p, "DateOfBirth"), 3));
        rows.add(row("Phone", str(p, "HomePhone"), 4)); // the app's call button reads the fourth row
        for (JsonElement e : arr(p, "Details")) {
            JsonObject x = e.getAsJsonObject();
            rows.add(row(str(x, "Caption"), str(x, "Value"), x.get("Order").getAsInt()));
        }
        rows.sort(Comparator.comparingInt(x -> x.get("ElementOrder").getAsInt()));
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        d.add("PatientDetails", list);
    }

    static void getReports(JsonObject r, JsonObject d) {
        Session s = siteSession(r);
        String report = str(obj(r, "Report"), "ReportRowId"), patient = str(obj(r, "Patient"), "PatientRowId");
        String physician = str(obj(r, "Physician"), "RowID");
        boolean abnormalOnly = bool(r, "AbnormalOnly"), unreadOnly = bool(r, "UnreadOnly");
        boolean concise = str(r, "ConciseResponse").equalsIgnoreCase("True");
        List<JsonObject> matching = siteReports(s, rep -> (report.isEmpty() || report.equals(str(rep, "ReportRowId")))
                && (patient.isEmpty() || patient.equals(str(rep, "PatientRowId")))
                && (physician.isEmpty() || physician.equals(str(rep, "PhysicianRowId")))
                && (!abnormalOnly || !reportSeverity(rep).isEmpty())
                && (!unreadOnly || isUnread(s, rep)));
        d.addProperty("UnreadCount", unreadCount(s));
        JsonArray list = new JsonArray();
        for (JsonObject rep : page(matching, r, REPORT_PAGE, d)) list.add(reportJson(s, rep, concise));
        d.add("ReportList", list);
    }

    static void reportDetail(JsonObject r, JsonObject d) {
        Session s = siteSession(r);
        JsonObject rep = inSite(s, reports, str(obj(r, "Report"), "ReportRowId"), "Report");
        JsonObject p = patients.get(str(rep, "PatientRowId")), order = obj(rep, "Order");
        String[][] rows = {
                {"Patient", fullName(p)}, {"Patient ID", str(p, "ID")}, {"Date of Birth", str(p, "DateOfBirth")},
                {"Gender", str(p, "Gender")}, {"Ordering Physician", str(physicians.get(str(rep, "PhysicianRowId")), "FullName")},
                {"Order Number", str(order, "Number")}, {"EOS Order Number", str(order, "EOSOrderNumber")},
                {"Accession", str(order, "Accession")}, {"Lab", str(obj(rep, "Lab"), "Name")},
                {"Received", str(rep, "ReceivedDateTime")}, {"Collected", str(rep, "CollectedDateTime")},
                {"Resulted", str(rep, "ResultedDateTime")}, {"Status", str(rep, "Status")},
                {"Result", flagText(reportSeverity(rep))}, {"Notes", str(rep, "Notes")}};
        JsonArray list = new JsonArray();
        for (int i = 0; i < rows.length; i++) list.add(row(rows[i][0], rows[i][1], i + 1));
        d.add("ReportDetails", list);
    }

    // ---------------------------------------------------------------- JSON built from the data

    static JsonObject siteJson(JsonObject site) {
        JsonObject o = object("__type", "Site:#Atlas.ServiceBus");
        for (String k : SITE_KEYS) o.add(k, site.has(k) ? site.get(k) : new JsonPrimitive(""));
        return o;
    }

    /** A physician by RowID; "" (or an id no longer known) stands for "all physicians". */
    static JsonObject physicianJson(String rowId) {
        JsonObject src = physicians.get(rowId);
        if (src == null) src = object("RowID", "", "FullName", "All Physicians", "IsActive", true, "IsUnknown", false);
        JsonObject o = object("__type", "Physician:#Atlas.ServiceBus");
        for (String k : PHYSICIAN_KEYS) {
            if (src.has(k)) o.add(k, src.get(k));
            else if (k.startsWith("Is")) o.addProperty(k, false);
            else o.addProperty(k, "");
        }
        return o;
    }

    static JsonObject reportJson(Session s, JsonObject rep, boolean concise) {
        JsonObject p = patients.get(str(rep, "PatientRowId"));
        JsonObject o = object("__type", "Report:#Atlas.ServiceBus", "ReportRowId", str(rep, "ReportRowId"),
                "ReportPatientID", str(p, "ID"), "ReportPatientRowId", str(p, "PatientRowId"),
                "ReportPatientName", fullName(p), "ReportPatientDOB", str(p, "DateOfBirth"),
                "ReportPatientGender", str(p, "Gender"), "ReceivedDateTime", str(rep, "ReceivedDateTime"),
                "CollectedDateTime", str(rep, "CollectedDateTime"), "ResultedDateTime", str(rep, "ResultedDateTime"),
                "Abnormal", reportSeverity(rep), "HasNotes", hasNotes(rep), "Status", str(rep, "Status"),
                "UnreadByMe", isUnread(s, rep), "Notes", str(rep, "Notes"), "Jpg", "", "Token", "");
        o.add("Order", obj(rep, "Order").deepCopy());
        o.add("Lab", obj(rep, "Lab").deepCopy());
        JsonObject doctor = physicians.get(str(rep, "PhysicianRowId"));
        o.add("Physician", object("RowID", str(doctor, "RowID"), "FullName", str(doctor, "FullName")));
        if (concise) return o;
        JsonArray testList = new JsonArray();
        for (JsonElement e : arr(rep, "Tests")) {
            JsonObject t = e.getAsJsonObject(), lab = testLab(rep, t);
            JsonArray resultList = new JsonArray();
            for (JsonElement y : arr(t, "Results")) {
                JsonObject x = y.getAsJsonObject();
                resultList.add(object("ResultRowId", str(x, "ResultRowId"), "Name", str(x, "Name"), "Code", str(x, "Code"),
                        "Notes", str(x, "Notes"), "HasNote", !str(x, "Notes").isEmpty(), "IsAbnormal", str(x, "Abnormal"),
                        "ReferenceRange", str(x, "ReferenceRange"), "Value", str(x, "Value"), "Units", str(x, "Units"),
                        "ValueAndUnits", (str(x, "Value") + " " + str(x, "Units")).trim(), "LOINCValue", str(x, "LOINC")));
            }
            JsonObject test = object("TestRowId", str(t, "TestRowId"), "Name", str(t, "Name"), "Code", str(t, "Code"),
                    "Status", str(t, "Status"), "HasNote", !str(t, "Notes").isEmpty(),
                    "HasAbnormal", severity(arr(t, "Results")), "OrderTestNotes", str(t, "Notes"),
                    "Lab", object("ID", str(lab, "ID"), "Number", str(lab, "Number"), "Name", str(lab, "Name")));
            test.add("ResultList", resultList);
            testList.add(test);
        }
        o.add("TestList", testList);
        return o;
    }

    // ---------------------------------------------------------------- state helpers

    static Session newSession(String user, boolean mustChangePassword) {
        Session s = new Session(randomId(), user, mustChangePassword);
        sessions.put(s.id, s);
        return s;
    }

    static String randomId() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static Session session(JsonObject r) {
        JsonObject so = obj(r, "Session");
        if (!so.has("SessionID")) throw new Fault("Request has no Session.SessionID");
        Session s = sessions.get(str(so, "SessionID"));
        if (s == null) throw Fault.sessionGone();
        if (s.mustChangePassword) throw new Fault("The password must be changed before using the service");
        return s;
    }

    static Session siteSession(JsonObject r) {
        Session s = session(r);
        if (s.site == null) throw new Fault("No site selected; call SelectSite first");
        return s;
    }

    /** The object with this id if it belongs to the session's site, else a fault. */
    static JsonObject inSite(Session s, Map<String, JsonObject> map, String id, String what) {
        JsonObject o = map.get(id);
        if (o == null || !s.site.equals(siteOf.get(id))) throw new Fault(what + " '" + id + "' not found at this site");
        return o;
    }

    static String defaultPhysician(Session s) {
        String key = s.user + "|" + s.site;
        if (!defaultPhysician.containsKey(key)) // a user may name initial defaults: "DefaultPhysicians": {site: RowID}
            defaultPhysician.put(key, str(obj(users.get(s.user), "DefaultPhysicians"), s.site));
        return defaultPhysician.get(key);
    }

    static List<JsonObject> siteReports(Session s, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(sites.get(s.site), "Reports"))
            if (filter.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    static boolean isUnread(Session s, JsonObject rep) {
        Boolean state = unread.get(s.user + "|" + str(rep, "ReportRowId"));
        return state != null ? state : bool(rep, "Unread");
    }

    /** Unread reports of the user over the whole current site, whatever the filters. */
    static int unreadCount(Session s) {
        return siteReports(s, rep -> isUnread(s, rep)).size();
    }

    static boolean flagMatches(JsonObject request, String flag, JsonObject physician) {
        return !request.has(flag) || bool(request, flag) == bool(physician, flag);
    }

    /** One page of a list; writes BookmarkInfo (always present) into the reply. */
    static <T> List<T> page(List<T> all, JsonObject r, int size, JsonObject d) {
        String mark = str(obj(r, "BookmarkInfo"), "Bookmark");
        int from;
        try {
            from = mark.isEmpty() ? 0 : Integer.parseInt(mark);
        } catch (NumberFormatException e) {
            from = -1;
        }
        if (from < 0 || from > all.size()) throw new Fault("Unknown bookmark '" + mark + "'");
        int to = Math.min(all.size(), from + size);
        d.add("BookmarkInfo", object("Bookmark", to < all.size() ? String.valueOf(to) : ""));
        return new ArrayList<>(all.subList(from, to));
    }

    static String severity(JsonArray resultList) {
        String worst = "";
        for (JsonElement e : resultList) {
            String f = str(e.getAsJsonObject(), "Abnormal");
            if (f.equals("Critical")) return f;
            if (f.equals("Abnormal")) worst = f;
        }
        return worst;
    }

    static String reportSeverity(JsonObject rep) {
        JsonArray all = new JsonArray();
        for (JsonElement t : arr(rep, "Tests")) all.addAll(arr(t.getAsJsonObject(), "Results"));
        return severity(all);
    }

    static boolean hasNotes(JsonObject rep) {
        if (!str(rep, "Notes").isEmpty()) return true;
        for (JsonElement t : arr(rep, "Tests")) {
            if (!str(t.getAsJsonObject(), "Notes").isEmpty()) return true;
            for (JsonElement x : arr(t.getAsJsonObject(), "Results"))
                if (!str(x.getAsJsonObject(), "Notes").isEmpty()) return true;
        }
        return false;
    }

    static String flagText(String severity) {
        return severity.isEmpty() ? "Normal" : severity;
    }

    static JsonObject testLab(JsonObject rep, JsonObject test) {
        return test.has("Lab") ? obj(test, "Lab") : obj(rep, "Lab");
    }

    static String fullName(JsonObject p) {
        return str(p, "LastName") + ", " + str(p, "FirstName");
    }

    // ---------------------------------------------------------------- PDF

    /** A minimal PDF 1.4 document, written by hand: Helvetica text lines, 50 lines a page. */
    static byte[] pdf(JsonObject rep) {
        List<String> lines = pdfLines(rep);
        int perPage = 50, pages = (lines.size() + perPage - 1) / perPage;
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(i == 0 ? "" : " ").append(4 + 2 * i).append(" 0 R");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages; i++) {
            StringBuilder text = new StringBuilder("BT\n/F1 10 Tf\n14 TL\n50 750 Td\n");
            for (String line : lines.subList(i * perPage, Math.min(lines.size(), (i + 1) * perPage)))
                text.append('(').append(pdfEscape(line)).append(") Tj T*\n");
            text.append("ET\n");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "endstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length()); // one byte per char: the text is written as ISO-8859-1
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static List<String> pdfLines(JsonObject rep) {
        JsonObject p = patients.get(str(rep, "PatientRowId")), order = obj(rep, "Order");
        List<String> l = new ArrayList<>();
        l.add("LABORATORY REPORT - " + str(obj(rep, "Lab"), "Name"));
        l.add("");
        l.add("Patient: " + fullName(p) + "    Patient ID: " + str(p, "ID"));
        l.add("Date of birth: " + str(p, "DateOfBirth") + "    Gender: " + str(p, "Gender"));
        l.add("Ordering physician: " + str(physicians.get(str(rep, "PhysicianRowId")), "FullName"));
        l.add("Order: " + str(order, "Number") + "    Accession: " + str(order, "Accession") + "    Report: " + str(rep, "ReportRowId"));
        l.add("Collected: " + str(rep, "CollectedDateTime") + "    Received: " + str(rep, "ReceivedDateTime"));
        l.add("Resulted: " + str(rep, "ResultedDateTime") + "    Status: " + str(rep, "Status"));
        if (!str(rep, "Notes").isEmpty()) l.add("Report notes: " + str(rep, "Notes"));
        for (JsonElement e : arr(rep, "Tests")) {
            JsonObject t = e.getAsJsonObject();
            l.add("");
            l.add("Test " + str(t, "Code") + " - " + str(t, "Name") + "  (" + str(t, "Status") + ", " + str(testLab(rep, t), "Name") + ")");
            if (!str(t, "Notes").isEmpty()) l.add("    Note: " + str(t, "Notes"));
            for (JsonElement y : arr(t, "Results")) {
                JsonObject x = y.getAsJsonObject();
                String flag = str(x, "Abnormal").isEmpty() ? "" : "   ** " + str(x, "Abnormal").toUpperCase(Locale.ROOT) + " **";
                l.add("    " + str(x, "Code") + "  " + str(x, "Name") + ": " + str(x, "Value") + " " + str(x, "Units")
                        + "   (ref. " + str(x, "ReferenceRange") + ")" + flag);
                if (!str(x, "Notes").isEmpty()) l.add("        Note: " + str(x, "Notes"));
            }
        }
        l.add("");
        l.add("Produced by AtlasStub, the test stand-in for the Atlas service bus. Not a medical record.");
        return l;
    }

    static String pdfEscape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') b.append('\\');
            b.append(c >= 32 && c < 127 ? c : '?');
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- JSON helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        return str(o, key).equalsIgnoreCase("true");
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e instanceof JsonObject x ? x : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e instanceof JsonArray x ? x : new JsonArray();
    }

    /** An object from alternating keys and values (strings, booleans or numbers). */
    static JsonObject object(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject row(String caption, String value, int order) {
        return object("ElementCaption", caption, "ElementValue", value, "ElementOrder", order);
    }
}
