// Stand-in for the app's PHP backend, which is not available. One HTTPS server answers every host
// the app names (paths are unique, so it routes on the path alone). Answers are computed from the
// records in Store: what the app writes, it reads back. Errors are HTTP 200 with JSON.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Backend {
    interface Handler {
        Object answer(Multipart r) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static HttpsServer server;
    private static Store store;

    private Backend() { }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            if (store == null) reset();
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(hostAddress()), 443), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            ThreadPoolExecutor pool = new ThreadPoolExecutor(8, 8, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.createContext("/", Backend::serve);
            // The dispatcher thread takes its daemon flag from the thread that starts it: a daemon
            // starter lets a JVM that uses the stand-in exit when its own work is done.
            Thread starter = new Thread(s::start, "stub-backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    /** Reloads every record from the seed file (stub.seed, default stubs/backend/seed.json). */
    public static void reset() {
        try {
            Store fresh = Store.load(Paths.get(System.getProperty("stub.seed", "stubs/backend/seed.json")));
            synchronized (Backend.class) { store = fresh; }
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not read its seed", e);
        }
    }

    /** Copies of the stored records of a table (e.g. "leads", "followups", "units", "clients", "payplans"). */
    public static synchronized List<JSONObject> records(String table) {
        if (store == null) reset();
        List<JSONObject> out = new ArrayList<>();
        try {
            for (JSONObject o : store.t(table)) out.add(new JSONObject(o.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** The bytes served at a URL path (e.g. "/lead_files/x.png"), null when none. */
    public static synchronized byte[] file(String path) {
        if (store == null) reset();
        return store.files.get(path);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in listening on https://" + hostAddress() + ":443");
        Thread.currentThread().join();
    }

    /** The address of the first entry in the hosts file (jdk.net.hosts.file), else 127.0.0.1. */
    static String hostAddress() {
        String f = System.getProperty("jdk.net.hosts.file");
        if (f != null) {
            try {
                for (String line : Files.readAllLines(Path.of(f))) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) return line.split("\\s+")[0];
                }
            } catch (IOException ignored) { }
        }
        return "127.0.0.1";
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equalsIgnoreCase("GET") || ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
                byte[] data = file(path);
                if (data == null) send(ex, 404, "application/json; charset=utf-8", "{\"success\":false,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), data);
                return;
            }
            Multipart req = Multipart.read(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
            Handler h = ROUTES.get(path.substring(path.lastIndexOf('/') + 1));
            Object answer;
            synchronized (Backend.class) {
                answer = h == null ? Store.obj("success", false, "message", "Unknown call " + path) : h.answer(req);
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    ("{\"success\":false,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- handlers

    private static JSONObject ok() throws JSONException {
        return Store.obj("success", true);
    }

    private static JSONObject fail(String message) throws JSONException {
        return Store.obj("success", false, "message", message);
    }

    /** Keeps an uploaded file under dir (a URL path ending in "/") and returns the name it is served by. */
    private static String keep(String dir, Multipart.Part part) {
        String name = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) name = "file";
        String base = name;
        for (int i = 1; store.files.containsKey(dir + name); i++) name = i + "_" + base;
        store.files.put(dir + name, part.data);
        return name;
    }

    private static JSONArray arr(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject o : rows) a.put(o);
        return a;
    }

    static {
        Map<String, Handler> r = ROUTES;

        // ---- sign-in and account
        r.put("_updated_login.php", q -> {
            JSONObject a = store.find("agents", "email", q.p("email").trim());
            if (q.p("email").trim().isEmpty() || a == null || !a.optString("password").equals(q.p("password")))
                return fail("Wrong email or password");
            JSONArray media = new JSONArray();
            for (JSONObject m : store.t("media")) media.put(Store.obj("media_link", m.optString("media_link")));
            return Store.obj("username", a.optString("username"), "media", Store.obj("media_links", media),
                    "campaigns", store.campaigns(a.optString("agent_id")), "agent_id", a.optString("agent_id"),
                    "access_level", a.optString("access_level"), "success", true,
                    "change_password", a.optString("must_change").equals("yes") ? "yes" : "no");
        });
        r.put("change_password.php", q -> {
            JSONObject a = store.find("agents", "email", q.p("email").trim());
            if (a == null || !a.optString("password").equals(q.p("password"))) return fail("Wrong current password");
            if (q.p("new_password").isEmpty()) return fail("The new password is empty");
            a.put("password", q.p("new_password"));
            a.put("must_change", "no");
            return Store.obj("success", true, "message", "Password changed");
        });
        r.put("get_commission.php", q -> {
            JSONObject a = store.find("agents", "agent_id", q.p("agent_id"));
            long total = 0;
            int n = 0;
            for (JSONObject u : store.where("units", "agent_id", q.p("agent_id"))) {
                String st = u.optString("hs_state");
                if (st.equals("2") || st.equals("3")) { n++; total += Store.num(u.optString("hs_value")); }
            }
            String rate = a == null ? "0" : a.optString("commission_rate", "0");
            return Store.obj("units_sold", String.valueOf(n), "total_sales", String.valueOf(total), "rate", rate,
                    "commission", Store.percentOf(total, rate));
        });

        // ---- listings, zones, specs
        r.put("get_zones.php", q -> {
            JSONArray zones = new JSONArray();
            List<String> names = new ArrayList<>();
            for (JSONObject z : store.t("zones")) names.add(z.optString("li_zonename"));
            for (JSONObject li : store.t("listings")) if (!names.contains(li.optString("lizone"))) names.add(li.optString("lizone"));
            for (String zone : names) {
                int projects = 0;
                long units = 0;
                for (JSONObject li : store.where("listings", "lizone", zone)) {
                    projects++;
                    units += Store.num(store.listingRow(li).optString("li_total"));
                }
                zones.put(Store.obj("li_zonename", zone, "project_no", String.valueOf(projects), "total_units", String.valueOf(units)));
            }
            return Store.obj("zones", zones, "projects", store.projects());
        });
        r.put("add_listing.php", q -> {
            JSONObject li = new JSONObject();
            listingFields(q, li);
            store.insert("listings", "listing_id", li);
            // the backend keeps one "type" spec per listing, which the specs list hands on
            store.insert("specs", "specs_id", Store.obj("listing_id", li.getString("listing_id"), "specs_type", "type",
                    "specs_name", store.typeName(li.optString("li_type")), "specs_detail", "", "specs_number", li.optString("li_total"),
                    "agent_id", li.optString("agent_id")));
            return Store.obj("success", true, "listing_id", li.getString("listing_id"), "projects", store.projects());
        });
        r.put("update_listing.php", q -> {
            JSONObject li = store.find("listings", "listing_id", q.p("listing_id"));
            if (li == null) return fail("No such listing");
            listingFields(q, li);
            return Store.obj("success", true, "projects", store.projects());
        });
        r.put("getListingType.php", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : store.t("listing_types")) a.put(Store.obj("type_name", t.optString("type_name"), "type_id", t.optString("type_id")));
            return Store.obj("type", a);
        });
        r.put("getListingSpecs.php", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject s : store.where("specs", "listing_id", q.p("listing_id")))
                a.put(Store.obj("specs_type", s.optString("specs_type"), "specs_number", s.optString("specs_number"),
                        "specs_name", s.optString("specs_name"), "specs_detail", s.optString("specs_detail"), "specs_id", s.optString("specs_id")));
            return Store.obj("specs", a);
        });
        r.put("newSpecs.php", q -> {
            JSONObject s = Store.obj("listing_id", q.p("listing_id"), "specs_type", q.p("specs_type"), "specs_name", q.p("specs_name"),
                    "specs_detail", q.p("specs_detail"), "specs_number", q.p("specs_number"), "agent_id", q.p("agent_id"));
            store.insert("specs", "specs_id", s);
            return Store.obj("success", true, "specs_id", s.getString("specs_id"));
        });
        r.put("update_spec.php", q -> {
            JSONObject s = store.find("specs", "specs_id", q.p("specs_id"));
            if (s == null) return fail("No such spec");
            for (String k : new String[]{"specs_type", "specs_name", "specs_detail", "specs_number", "listing_id", "agent_id"})
                if (q.fields.containsKey(k)) s.put(k, q.p(k));
            return ok();
        });
        r.put("checkClientView.php", q -> Store.obj("right", store.find("agents", "agent_id", q.p("agent_id")) != null ? "1" : "0"));

        // ---- units and sales
        r.put("project_sales.php", q -> {
            List<JSONObject> units = store.where("units", "listing_id", q.p("project_id"));
            TreeSet<String> floors = new TreeSet<>();
            JSONArray rows = new JSONArray();
            for (JSONObject u : units) { floors.add(u.optString("level")); rows.put(store.unitRow(u)); }
            return Store.obj("message", units.isEmpty() ? "Not mapped" : "Exists", "floor names", new JSONArray(floors),
                    "Floors", Store.obj("Units", rows));
        });
        r.put("unit_bookable.php", q -> {
            String agent = q.p("user_id");
            JSONObject u = store.find("units", "hs_id", q.p("unit_id"));
            boolean log = !store.where("booking_logs", b -> b.optString("agent_id").equals(agent)
                    && b.optString("unit_id").equals(q.p("unit_id"))).isEmpty();
            boolean pending = store.where("units", x -> x.optString("agent_id").equals(agent)
                    && x.optString("hs_state").equals("6")).size() >= 3;
            boolean free = u != null && u.optString("hs_state").equals("1");
            return Store.obj("success", free && !log && !pending, "log", log, "pending", pending);
        });
        r.put("check_agent_booking.php", q -> {
            JSONObject u = store.find("units", "hs_id", q.p("unit_id"));
            String st = u == null ? "" : u.optString("hs_state");
            return Store.obj("success", u != null && u.optString("agent_id").equals(q.p("user_id"))
                    && (st.equals("2") || st.equals("3") || st.equals("4")));
        });
        r.put("get_lead_names.php", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject l : store.where("leads", "agent_id", q.p("agent_id")))
                a.put(Store.obj("in_fname", l.optString("in_fname"), "in_phone", l.optString("in_phone"), "in_id", l.optString("in_id")));
            return Store.obj("agent_leads", a);
        });
        r.put("get_spinner_info.php", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject l : store.t("leads")) a.put(Store.obj("in_fname", l.optString("in_fname")));
            return Store.obj("pick", "Select lead", "leads", Store.obj("myleads", a));
        });
        r.put("set_client_info.php", Backend::newClient);
        r.put("uploadID.php", Backend::newClient);
        r.put("set_client_info_existing.php", q -> {
            JSONObject u = store.find("units", "hs_id", q.p("unit_id"));
            if (u == null) return fail("No such unit");
            List<String> ids = new ArrayList<>();
            try {
                JSONArray a = new JSONArray(q.p("client_id"));
                for (int i = 0; i < a.length(); i++) ids.add(a.optString(i));
            } catch (JSONException e) {
                for (String s : q.p("client_id").replaceAll("[\\[\\]\"]", "").split(",")) ids.add(s.trim());
            }
            JSONArray names = new JSONArray();
            for (String id : ids) {
                JSONObject c = store.find("clients", "client_id", id);
                if (c == null) continue;
                store.sell(c, u, q.p("user_id"));
                names.put(c.optString("client_name"));
            }
            return Store.obj("success", names.length() > 0, "clients", names);
        });
        r.put("get_agent_clients.php", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : store.where("clients", "agent_id", q.p("agent_id")))
                a.put(Store.obj("client_name", c.optString("client_name"), "client_phone", c.optString("client_phone"), "client_id", c.optString("client_id")));
            return Store.obj("agent_clients", a);
        });
        r.put("get_listing_clients.php", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject u : store.where("units", "listing_id", q.p("listing_id")))
                for (JSONObject c : store.clientsOf(u.optString("hs_id")))
                    a.put(Store.obj("client_id", c.optString("client_id"), "client_name", c.optString("client_name"),
                            "client_phone", c.optString("client_phone"), "client_email", c.optString("client_email"),
                            "unit_name", u.optString("hs_name")));
            return Store.obj("clients", a);
        });

        // ---- payment plans
        r.put("get_payment_plan.php", q -> Store.obj("payplan", planRows("payplans", q.p("unit_id"))));
        r.put("add_payment_plan.php", q -> { store.insert("payplans", "payplan_id", planRow(q)); return ok(); });
        r.put("update_payplan.php", q -> { store.insert("payplans", "payplan_id", planRow(q)); return ok(); });
        r.put("delete_payplan.php", q -> {
            store.t("payplans").removeIf(p -> p.optString("unit_id").equals(q.p("unit_id")));
            return ok();
        });
        r.put("verify_paydates.php", q -> {
            JSONObject row = planRow(q);
            store.insert("payplan_verify", "payplan_id", row);
            JSONArray dates = new JSONArray();
            long months = Math.max(1, Store.num(row.optString("total_months")));
            long amount = Store.num(row.optString("a_topay")), each = Math.round(amount / (double) months);
            LocalDate first = Store.day(row.optString("pay_date"));
            for (int i = 0; i < months; i++) {
                long pay = i == months - 1 ? amount - each * (months - 1) : each;
                dates.put(Store.obj("pay_month", first == null ? row.optString("pay_date") : first.plusMonths(i).format(Store.DAY),
                        "pay_amount", String.valueOf(pay)));
            }
            return Store.obj("paydates", dates, "payplan", planRows("payplan_verify", q.p("unit_id")));
        });
        r.put("delete_verify_paydates.php", q -> {
            store.t("payplan_verify").removeIf(p -> p.optString("unit_id").equals(q.p("unit_id")));
            return ok();
        });

        // ---- campaigns and leads
        r.put("getAgentCampaigns.php", q -> Store.obj("campaigns", store.campaigns(q.p("agent_id"))));
        r.put("getNewLeads.php", q -> store.leads(store.where("leads", l -> l.optString("agent_id").equals(q.p("agent_id"))
                && (q.p("in_type").isEmpty() || l.optString("in_type").equals(q.p("in_type")))
                && (q.p("listing_id").isEmpty() || l.optString("in_type").equals(q.p("listing_id"))))));
        r.put("filterLeadsCampaign.php", q -> {
            String[] words = q.p("words").trim().toLowerCase(Locale.ROOT).split("\\s+");
            return store.leads(store.where("leads", l -> {
                if (!l.optString("agent_id").equals(q.p("agent_id"))) return false;
                JSONObject c = store.find("campaigns", "camp_id", l.optString("in_type"));
                String text = String.join(" ", l.optString("in_fname"), l.optString("in_phone"), l.optString("in_email"),
                        l.optString("in_message"), l.optString("in_lookfor"), l.optString("in_state"), l.optString("location"),
                        l.optString("budget"), l.optString("type"), c == null ? "" : c.optString("camp_name")).toLowerCase(Locale.ROOT);
                for (String w : words) if (!text.contains(w)) return false;
                return true;
            }));
        });
        r.put("add_lead.php", q -> {
            JSONObject c = store.find("campaigns", "camp_id", q.p("camp_id"));
            if (c == null) return fail("No such campaign");
            JSONObject l = Store.obj("in_type", q.p("camp_id"), "agent_id", q.p("agent_id"), "in_fname", q.p("client_name"),
                    "in_phone", q.p("phone"), "in_email", q.p("email"), "in_message", q.p("message"), "in_state", "Open",
                    "in_listing", c.optString("listing_id"), "in_lookfor", q.p("type"), "location", q.p("location_spec"),
                    "budget", q.p("budget_spec"), "type", q.p("type"), "created", LocalDateTime.now().format(Store.STAMP));
            store.insert("leads", "in_id", l);
            return Store.obj("success", true, "lead_id", l.getString("in_id"));
        });
        r.put("updateLead.php", q -> {
            JSONObject l = store.find("leads", "in_id", q.p("lead_id"));
            if (l == null) return fail("No such lead");
            if (q.fields.containsKey("camp_id")) {
                JSONObject c = store.find("campaigns", "camp_id", q.p("camp_id"));
                if (c == null) return fail("No such campaign");
                l.put("in_type", c.getString("camp_id"));
                l.put("in_listing", c.optString("listing_id"));
            }
            l.put("in_fname", q.p("client_name"));
            l.put("in_email", q.p("email"));
            l.put("in_phone", q.p("phone"));
            l.put("in_message", q.p("message"));
            l.put("location", q.p("location_spec"));
            l.put("budget", q.p("budget_spec"));
            if (q.fields.containsKey("type")) l.put("type", q.p("type"));
            return ok();
        });
        r.put("add_leads_contacts.php", q -> {
            List<String> dup = new ArrayList<>();
            for (JSONObject c : store.where("contacts", "lead_id", q.p("lead_id"))) {
                if (!q.p("email").trim().isEmpty() && c.optString("contact_email").equalsIgnoreCase(q.p("email").trim())) dup.add(q.p("email").trim());
                if (!q.p("mobile").trim().isEmpty() && c.optString("contact_phone").equals(q.p("mobile").trim())) dup.add(q.p("mobile").trim());
            }
            if (!dup.isEmpty()) return Store.obj("success", false, "values", " " + String.join(", ", dup));
            store.insert("contacts", "contact_id", Store.obj("lead_id", q.p("lead_id"), "user_id", q.p("user_id"),
                    "contact_name", q.p("name"), "contact_email", q.p("email").trim(), "contact_phone", q.p("mobile").trim(),
                    "contact_title", q.p("title")));
            return ok();
        });
        r.put("get_contacts.php", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : store.where("contacts", "lead_id", q.p("lead_id")))
                a.put(Store.obj("contact_name", c.optString("contact_name"), "contact_phone", c.optString("contact_phone"),
                        "contact_email", c.optString("contact_email"), "contact_id", c.optString("contact_id"),
                        "contact_title", c.optString("contact_title")));
            return Store.obj("contacts", Store.obj("Mycontacts", a));
        });
        r.put("getLifecycle.php", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : store.t("lifecycle")) a.put(Store.obj("cycle_name", c.optString("cycle_name")));
            return Store.obj("cycle", a);
        });
        r.put("lead_forward_names.php", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject ag : store.t("agents"))
                if (!ag.optString("agent_id").equals(q.p("agent_id")))
                    a.put(Store.obj("user_fname", ag.optString("name"), "user_id", ag.optString("agent_id"), "user_mobile", ag.optString("mobile")));
            return Store.obj("users_names", a);
        });
        r.put("forward_lead.php", q -> {
            JSONObject l = store.find("leads", "in_id", q.p("lead_id"));
            if (l == null) return fail("No such lead");
            if (!q.p("state").trim().isEmpty()) l.put("in_state", q.p("state").trim());
            String to = q.p("forward_id");
            boolean moved = !to.isEmpty() && !to.equals("0") && store.find("agents", "agent_id", to) != null;
            if (moved) l.put("agent_id", to);
            return Store.obj("success", true, "forwarded", moved);
        });

        // ---- follow-ups
        r.put("newfollowup.php", Backend::newFollowUp);
        r.put("apitwo.php", Backend::newFollowUp);
        r.put("getFollowUp.php", q -> store.followUps(q.p("lead_id").isEmpty() ? store.agentFollowUps(q.p("staff_id"))
                : Store.newestFirst(store.where("followups", "lead_id", q.p("lead_id"))), Integer.MAX_VALUE));
        r.put("get_followUps.php", q -> store.followUps(store.agentFollowUps(q.p("agent_id")), 100));
        r.put("getnextFollowUps.php", q -> {
            long limit = Store.num(q.p("limit"));
            return store.followUps(store.agentFollowUps(q.p("staff_id")), (int) Math.max(1, Math.min(Integer.MAX_VALUE, limit)));
        });

        // ---- lead analysis
        r.put("leadDetailsAnalytics.php", q -> {
            JSONObject l = store.find("leads", "in_id", q.p("lead_id"));
            JSONObject li = store.find("listings", "listing_id", q.p("listing_id"));
            int[] s = l == null || li == null ? new int[10] : store.scores(l, li);
            JSONArray a = new JSONArray();
            for (int i = 0; i < s.length; i++) a.put(Store.obj("score_type", Store.CRITERIA[i], "current_score", String.valueOf(s[i])));
            return Store.obj("analytics", Store.obj("analysis", a));
        });
        r.put("lead_analysis.php", q -> {
            JSONObject l = store.find("leads", "in_id", q.p("lead_id"));
            if (l == null) return Store.obj("success", false, "message", "No such lead", "lead_name", "", "analysis", new JSONArray());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject li : store.t("listings"))
                rows.add(Store.obj("listing_id", li.optString("listing_id"), "project_name", li.optString("li_title"),
                        "score", String.valueOf(Store.total(store.scores(l, li)))));
            rows.sort(Comparator.comparingLong((JSONObject o) -> -Store.num(o.optString("score"))));
            return Store.obj("lead_name", l.optString("in_fname"), "analysis", arr(rows));
        });

        // ---- approvals
        r.put("get_approvals.php", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject m : store.where("approval_members", "agent_id", q.p("agent_id"))) {
                JSONObject ap = store.find("approvals", "approval_id", m.optString("approval_id"));
                if (ap == null) continue;
                boolean all = true, rejected = false;
                for (JSONObject x : store.where("approval_members", "approval_id", ap.optString("approval_id"))) {
                    all &= x.optString("state").equals("approved");
                    rejected |= x.optString("state").equals("rejected");
                }
                a.put(Store.obj("approval_id", ap.optString("approval_id"), "title", ap.optString("title"),
                        "budget", Store.plain(ap.optString("budget")), "type", ap.optString("type"),
                        "role", m.optString("responsibility"), "state", all ? "APPROVED" : rejected ? "REJECTED" : "PENDING"));
            }
            return Store.obj("approvals", a);
        });
        r.put("get_approval_logs.php", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject g : store.where("approval_logs", "approval_id", q.p("approval_id")))
                a.put(Store.obj("author", g.optString("author"), "date", g.optString("date"), "state", g.optString("state"),
                        "message", g.optString("message"), "file", g.optString("file")));
            return Store.obj("logs", a);
        });
        r.put("get_approval_members.php", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject m : store.where("approval_members", "approval_id", q.p("approval_id"))) {
                JSONObject ag = store.find("agents", "agent_id", m.optString("agent_id"));
                a.put(Store.obj("responsibility", m.optString("responsibility"),
                        "name", ag == null ? m.optString("name") : ag.optString("name"), "state", m.optString("state")));
            }
            return Store.obj("members", a);
        });
    }

    private static void listingFields(Multipart q, JSONObject li) throws JSONException {
        for (String k : new String[]{"li_title", "li_type", "li_category", "li_for", "li_units", "li_total", "li_countrycode",
                "li_town", "li_county", "li_latitude", "li_longtude", "lizone", "agent_id"})
            if (q.fields.containsKey(k) || !li.has(k)) li.put(k, q.p(k));
    }

    /** set_client_info.php and uploadID.php: stores the client (and its ID/PIN files) and sells the unit. */
    private static Object newClient(Multipart q) throws JSONException {
        JSONObject c = new JSONObject();
        for (String k : new String[]{"client_name", "client_type", "client_email", "client_phone", "client_idno", "client_home",
                "client_pin", "lead", "client_unitid"}) c.put(k, q.p(k));
        c.put("agent_id", q.p("user_id"));
        c.put("project_id", q.p("project_id"));
        JSONArray docs = new JSONArray();
        for (Multipart.Part part : q.files) docs.put(keep("/apps/sales/client_files/", part));
        c.put("files", docs);
        c.put("units", new JSONArray());
        store.insert("clients", "client_id", c);
        JSONObject u = store.find("units", "hs_id", q.p("client_unitid"));
        if (u != null) store.sell(c, u, q.p("user_id"));
        JSONObject out = new JSONObject(c.toString());
        out.put("success", true);
        return out;
    }

    /** newfollowup.php and apitwo.php?apicall=uploadpic: stores the follow-up, sets the lead's state. */
    private static Object newFollowUp(Multipart q) throws JSONException {
        String file = "";
        for (Multipart.Part part : q.files) if (part.field.startsWith("pic")) { file = keep("/lead_files/", part); break; }
        String reminder = q.p("reminder").isEmpty() ? "Empty" : q.p("reminder");
        JSONObject f = Store.obj("lead_id", q.p("lead_id"), "staff_id", q.p("staff_id"), "listing_id", q.p("listing_id"),
                "fp_message", q.p("message"), "fp_state", q.p("state"), "fp_type", reminder.equals("Empty") ? "Follow Up" : "Reminder",
                "fp_date", LocalDateTime.now().format(Store.STAMP), "attention", q.p("attention"), "reminder", reminder,
                "success", q.p("success"), "client_name", q.p("clientName"), "phone", q.p("phone"), "file_name", file);
        store.insert("followups", "fp_id", f);
        JSONObject l = store.find("leads", "in_id", q.p("lead_id"));
        if (l != null && !q.p("state").trim().isEmpty()) l.put("in_state", q.p("state").trim());
        return store.followUps(store.agentFollowUps(q.p("staff_id")), 100);
    }

    private static JSONObject planRow(Multipart q) throws JSONException {
        return Store.obj("project_id", q.p("project_id"), "unit_id", q.p("unit_id"), "user_id", q.p("user_id"),
                "pay_date", q.p("pay_date").trim(), "total_months", Store.plain(q.p("months")), "a_topay", Store.plain(q.p("amount")));
    }

    /** A unit's plan rows by date (the initial payment first), then by arrival. */
    private static JSONArray planRows(String table, String unitId) throws JSONException {
        List<JSONObject> rows = store.where(table, "unit_id", unitId);
        rows.sort(Comparator.comparing((JSONObject p) -> {
            LocalDate d = Store.day(p.optString("pay_date"));
            return d == null ? LocalDate.MAX : d;
        }).thenComparingLong(p -> Store.num(p.optString("payplan_id"))));
        JSONArray a = new JSONArray();
        for (JSONObject p : rows)
            a.put(Store.obj("pay_date", p.optString("pay_date"), "a_topay", p.optString("a_topay"), "total_months", p.optString("total_months")));
        return a;
    }
}
