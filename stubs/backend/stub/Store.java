// Stand-in for the app's PHP backend, which is not available: the records it keeps in memory,
// loaded from the seed file, and the values it derives from them (counts, quiet days, scores).
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Holds every table as a list of JSON records in memory, filled once by load. The other methods
 * filter those lists and build the JSON rows that replies carry. Changes made through insert or
 * sell last only as long as the process.
 */
final class Store {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final String[] CRITERIA = {"type", "price", "location", "rooms", "size", "parking",
            "security", "amenity", "readiness", "payment"};

    final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    /** Served files by URL path: seed placeholders and uploads. */
    final Map<String, byte[]> files = new HashMap<>();

    /** Reads the seed; a value written "-Nd" becomes the time N days before now. */
    static Store load(Path seed) throws Exception {
        Store s = new Store();
        JSONObject root = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        LocalDateTime now = LocalDateTime.now();
        for (Iterator<String> it = root.keys(); it.hasNext(); ) {
            String table = it.next();
            if (!(root.get(table) instanceof JSONArray)) continue;
            JSONArray rows = root.getJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                for (Iterator<String> k = row.keys(); k.hasNext(); ) {
                    String key = k.next();
                    Object v = row.get(key);
                    if (v instanceof String && ((String) v).matches("-\\d+d")) {
                        int days = Integer.parseInt(((String) v).substring(1, ((String) v).length() - 1));
                        row.put(key, now.minusDays(days).format(STAMP));
                    }
                }
                if (table.equals("files")) {
                    s.files.put(row.getString("path"), row.has("png")
                            ? png(row.getString("png")) : row.optString("text").getBytes(StandardCharsets.UTF_8));
                } else {
                    s.t(table).add(row);
                }
            }
        }
        return s;
    }

    // ---- table access ----

    List<JSONObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    List<JSONObject> where(String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : t(table)) if (p.test(o)) out.add(o);
        return out;
    }

    List<JSONObject> where(String table, String key, String value) {
        return where(table, o -> o.optString(key).equals(value));
    }

    JSONObject find(String table, String key, String value) {
        for (JSONObject o : t(table)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    /** Adds a record under the next free numeric id. */
    JSONObject insert(String table, String idKey, JSONObject rec) throws JSONException {
        long max = 0;
        for (JSONObject o : t(table)) {
            try { max = Math.max(max, Long.parseLong(o.optString(idKey))); } catch (NumberFormatException ignored) { }
        }
        rec.put(idKey, String.valueOf(max + 1));
        t(table).add(rec);
        return rec;
    }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    // ---- derived rows ----

    JSONObject listingRow(JSONObject li) throws JSONException {
        List<JSONObject> units = where("units", "listing_id", li.getString("listing_id"));
        int av = 0, bo = 0, so = 0, bl = 0, pe = 0;
        TreeSet<String> types = new TreeSet<>();
        for (JSONObject u : units) {
            String st = u.optString("hs_state");
            if (st.equals("1")) av++;
            else if (st.equals("2") || st.equals("3")) so++;
            else if (st.equals("4")) bo++;
            else if (st.equals("5") || st.equals("8")) bl++;
            else if (st.equals("6")) pe++;
            types.add(u.optString("hs_type"));
        }
        JSONObject r = new JSONObject();
        for (String k : new String[]{"li_title", "li_type", "li_category", "listing_id", "li_for"}) r.put(k, li.optString(k));
        r.put("li_units", units.isEmpty() ? li.optString("li_units") : String.valueOf(types.size()));
        r.put("li_total", units.isEmpty() ? li.optString("li_total") : String.valueOf(units.size()));
        for (String k : new String[]{"li_countrycode", "li_town", "li_county", "li_latitude", "li_longtude"}) r.put(k, li.optString(k));
        r.put("total_available", String.valueOf(av));
        r.put("total_bookings", String.valueOf(bo));
        r.put("total_sold", String.valueOf(so));
        r.put("total_blocked", String.valueOf(bl));
        r.put("total_pending", String.valueOf(pe));
        r.put("name", typeName(li.optString("li_type")));
        r.put("lizone", li.optString("lizone"));
        return r;
    }

    /** The listing type's name for a type id; a value that is no id is taken as the name. */
    String typeName(String liType) {
        JSONObject t = find("listing_types", "type_id", liType);
        return t != null ? t.optString("type_name") : liType;
    }

    JSONObject projects() throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject li : t("listings")) rows.put(listingRow(li));
        return obj("project_name", rows);
    }

    JSONObject campaignRow(JSONObject c, String agentId) throws JSONException {
        int n = where("leads", l -> l.optString("in_type").equals(c.optString("camp_id"))
                && l.optString("agent_id").equals(agentId)).size();
        return obj("camp_name", c.optString("camp_name"), "camp_state", c.optString("camp_state"),
                "camp_id", c.optString("camp_id"), "leads_no", String.valueOf(n), "camp_type", c.optString("camp_type"));
    }

    JSONObject campaigns(String agentId) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject c : t("campaigns")) rows.put(campaignRow(c, agentId));
        return obj("agent_campaigns", rows);
    }

    /** Whole days since the lead's last follow-up, or since it was created. */
    String quietDays(JSONObject lead) {
        String last = lead.optString("created");
        for (JSONObject f : where("followups", "lead_id", lead.optString("in_id"))) {
            if (f.optString("fp_date").compareTo(last) > 0) last = f.optString("fp_date");
        }
        try {
            return String.valueOf(Math.max(0, ChronoUnit.DAYS.between(LocalDateTime.parse(last, STAMP), LocalDateTime.now())));
        } catch (RuntimeException e) {
            return "0";
        }
    }

    JSONObject leadRow(JSONObject l) throws JSONException {
        JSONObject c = find("campaigns", "camp_id", l.optString("in_type"));
        return obj("in_type", l.optString("in_type"), "in_id", l.optString("in_id"), "in_lookfor", l.optString("in_lookfor"),
                "in_fname", l.optString("in_fname"), "in_state", l.optString("in_state"), "in_listing", l.optString("in_listing"),
                "in_phone", l.optString("in_phone"), "in_email", l.optString("in_email"),
                "camp_name", c == null ? "" : c.optString("camp_name"), "location", l.optString("location"),
                "budget", l.optString("budget"), "type", l.optString("type"), "quiet days", quietDays(l),
                "in_message", l.optString("in_message"));
    }

    JSONObject leads(List<JSONObject> leads) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject l : leads) rows.put(leadRow(l));
        return obj("leads", obj("agent_leads", rows));
    }

    /** An agent's follow-ups: written by the agent or on the agent's leads, newest first. */
    List<JSONObject> agentFollowUps(String agentId) {
        List<JSONObject> out = where("followups", f -> {
            if (f.optString("staff_id").equals(agentId)) return true;
            JSONObject l = find("leads", "in_id", f.optString("lead_id"));
            return l != null && l.optString("agent_id").equals(agentId);
        });
        return newestFirst(out);
    }

    static List<JSONObject> newestFirst(List<JSONObject> list) {
        list.sort((a, b) -> {
            int c = b.optString("fp_date").compareTo(a.optString("fp_date"));
            return c != 0 ? c : Long.compare(num(b.optString("fp_id")), num(a.optString("fp_id")));
        });
        return list;
    }

    /** {followup:{agent_followups:[...]}} holding the first limit rows; has_more when rows were left out. */
    JSONObject followUps(List<JSONObject> all, int limit) throws JSONException {
        boolean more = all.size() > limit;
        JSONArray rows = new JSONArray();
        for (int i = 0; i < all.size() && i < limit; i++) {
            JSONObject f = all.get(i);
            JSONObject lead = find("leads", "in_id", f.optString("lead_id"));
            JSONObject agent = find("agents", "agent_id", f.optString("staff_id"));
            String name = f.optString("client_name");
            if (name.isEmpty() && lead != null) name = lead.optString("in_fname");
            rows.put(obj("fp_state", f.optString("fp_state"), "fp_type", f.optString("fp_type"),
                    "fp_date", f.optString("fp_date"), "fp_message", f.optString("fp_message"), "lead_name", name,
                    "lead_id", f.optString("lead_id"), "quiet days", lead == null ? "0" : quietDays(lead),
                    "agent_name", agent == null ? "" : agent.optString("name"), "has_more", more,
                    "file_name", f.optString("file_name"), "listing_id", f.optString("listing_id")));
        }
        return obj("followup", obj("agent_followups", rows));
    }

    JSONObject unitRow(JSONObject u) throws JSONException {
        List<String> names = new ArrayList<>();
        for (JSONObject c : clientsOf(u.optString("hs_id"))) names.add(c.optString("client_name"));
        return obj("hs_state", u.optString("hs_state"), "hs_name", u.optString("hs_name"),
                "image_url", u.optString("image_url"), "hs_id", u.optString("hs_id"), "hs_value", u.optString("hs_value"),
                "client_name", String.join(", ", names), "hs_type", u.optString("hs_type"), "level", u.optString("level"));
    }

    List<JSONObject> clientsOf(String unitId) {
        return where("clients", c -> {
            JSONArray us = c.optJSONArray("units");
            for (int i = 0; us != null && i < us.length(); i++) if (us.optString(i).equals(unitId)) return true;
            return false;
        });
    }

    /** Links the client to the unit and marks the unit sold by the agent. */
    void sell(JSONObject client, JSONObject unit, String agentId) throws JSONException {
        JSONArray us = client.optJSONArray("units");
        if (us == null) client.put("units", us = new JSONArray());
        boolean linked = false;
        for (int i = 0; i < us.length(); i++) linked |= us.optString(i).equals(unit.optString("hs_id"));
        if (!linked) us.put(unit.optString("hs_id"));
        unit.put("hs_state", "2");
        unit.put("agent_id", agentId);
    }

    // ---- lead analysis ----

    /** Ten scores 0-100 (order of CRITERIA) for how the listing suits the lead. */
    int[] scores(JSONObject lead, JSONObject li) {
        String id = li.optString("listing_id");
        List<JSONObject> specs = where("specs", "listing_id", id);
        List<JSONObject> units = where("units", "listing_id", id);
        String lt = lead.optString("type").trim().toLowerCase(Locale.ROOT);
        String want = (lead.optString("in_lookfor") + " " + lead.optString("in_message") + " " + lead.optString("type")).toLowerCase(Locale.ROOT);
        int[] s = new int[10];

        String tn = typeName(li.optString("li_type")).toLowerCase(Locale.ROOT);
        String cat = li.optString("li_category").toLowerCase(Locale.ROOT);
        s[0] = lt.isEmpty() ? 50 : (!tn.isEmpty() && (tn.contains(lt) || lt.contains(tn))) ? 100
                : (!cat.isEmpty() && (cat.contains(lt) || lt.contains(cat))) ? 60 : 10;

        long budget = money(lead.optString("budget"));
        long cheapest = Long.MAX_VALUE, cheapestFree = Long.MAX_VALUE;
        for (JSONObject u : units) {
            long v = num(u.optString("hs_value"));
            if (v <= 0) continue;
            cheapest = Math.min(cheapest, v);
            if (u.optString("hs_state").equals("1")) cheapestFree = Math.min(cheapestFree, v);
        }
        JSONObject priceSpec = spec(specs, "price");
        if (cheapestFree == Long.MAX_VALUE) cheapestFree = cheapest;
        if (cheapestFree == Long.MAX_VALUE && priceSpec != null) cheapestFree = num(priceSpec.optString("specs_number"));
        s[1] = budget <= 0 || cheapestFree <= 0 || cheapestFree == Long.MAX_VALUE ? 50
                : budget >= cheapestFree ? 100 : (int) Math.round(100.0 * budget / cheapestFree);

        String loc = lead.optString("location").trim().toLowerCase(Locale.ROOT);
        JSONObject locSpec = spec(specs, "location");
        String specLoc = locSpec == null ? "" : (locSpec.optString("specs_name") + " " + locSpec.optString("specs_detail")).toLowerCase(Locale.ROOT);
        s[2] = loc.isEmpty() ? 50
                : loc.equals(li.optString("li_town").toLowerCase(Locale.ROOT)) || loc.equals(li.optString("lizone").toLowerCase(Locale.ROOT)) ? 100
                : specLoc.contains(loc) ? 80
                : loc.equals(li.optString("li_county").toLowerCase(Locale.ROOT)) ? 70 : 20;

        int rooms = firstNumberBefore(want, "bed");
        TreeSet<Integer> offered = new TreeSet<>();
        for (JSONObject u : units) { int r = firstNumberBefore(u.optString("hs_type").toLowerCase(Locale.ROOT), "bed"); if (r > 0) offered.add(r); }
        JSONObject bedSpec = spec(specs, "bedrooms");
        if (bedSpec != null && num(bedSpec.optString("specs_number")) > 0) offered.add((int) num(bedSpec.optString("specs_number")));
        if (rooms <= 0) s[3] = offered.isEmpty() ? 40 : 60;
        else if (offered.contains(rooms)) s[3] = 100;
        else if (offered.contains(rooms - 1) || offered.contains(rooms + 1)) s[3] = 60;
        else s[3] = offered.isEmpty() ? 30 : 20;

        s[4] = spec(specs, "size") != null ? 80 : 40;
        JSONObject park = spec(specs, "parking");
        s[5] = park == null ? 30 : (int) Math.min(100, 40 + 20 * Math.max(1, num(park.optString("specs_number"))));
        s[6] = spec(specs, "security") != null ? 90 : 30;
        int amenities = 0;
        for (JSONObject sp : specs) if (sp.optString("specs_type").equalsIgnoreCase("amenity")) amenities++;
        s[7] = amenities == 0 ? 30 : Math.min(100, 40 + 20 * amenities);
        JSONObject ready = spec(specs, "readiness");
        s[8] = ready == null ? 40 : (ready.optString("specs_name") + " " + ready.optString("specs_detail")).toLowerCase(Locale.ROOT).contains("ready") ? 100 : 60;
        boolean anyFree = false;
        for (JSONObject u : units) anyFree |= u.optString("hs_state").equals("1");
        if (!anyFree) s[8] /= 2;
        boolean plans = false;
        for (JSONObject u : units) plans |= !where("payplans", "unit_id", u.optString("hs_id")).isEmpty();
        s[9] = spec(specs, "paymentplan") != null ? 90 : plans ? 70 : 40;
        return s;
    }

    static int total(int[] s) {
        int sum = 0;
        for (int v : s) sum += v;
        return Math.round(sum / (float) s.length);
    }

    /** The last spec of that type (case ignored). */
    static JSONObject spec(List<JSONObject> specs, String type) {
        JSONObject out = null;
        for (JSONObject sp : specs) if (sp.optString("specs_type").equalsIgnoreCase(type)) out = sp;
        return out;
    }

    static int firstNumberBefore(String text, String word) {
        Matcher m = Pattern.compile("(\\d+)\\s*-?\\s*" + word).matcher(text);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    // ---- numbers and dates ----

    static long num(String s) {
        try { return new BigDecimal(s.trim().replace(",", "")).longValue(); } catch (RuntimeException e) { return 0; }
    }

    /** Budget text such as "7000000", "7,000,000", "7M" or "750k" in whole units. */
    static long money(String s) {
        String t = s.trim().toLowerCase(Locale.ROOT).replace(",", "").replace(" ", "");
        long mult = 1;
        if (t.endsWith("m")) { mult = 1_000_000; t = t.substring(0, t.length() - 1); }
        else if (t.endsWith("k")) { mult = 1_000; t = t.substring(0, t.length() - 1); }
        try { return new BigDecimal(t).multiply(BigDecimal.valueOf(mult)).longValue(); } catch (RuntimeException e) { return 0; }
    }

    /** A number's text without exponent or trailing zeros: "1.2E7" gives "12000000". */
    static String plain(String s) {
        try { return new BigDecimal(s.trim().replace(",", "")).stripTrailingZeros().toPlainString(); } catch (RuntimeException e) { return s; }
    }

    static String percentOf(long total, String rate) {
        try {
            return new BigDecimal(total).multiply(new BigDecimal(rate.trim())).divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) { return "0"; }
    }

    static LocalDate day(String s) {
        try { return LocalDate.parse(s.trim(), DAY); } catch (RuntimeException e) { return null; }
    }

    // ---- placeholder image ----

    /** A 64x40 PNG of one colour ("rrggbb"). */
    static byte[] png(String hex) {
        int rgb = Integer.parseInt(hex, 16), w = 64, h = 40;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89); out.write('P'); out.write('N'); out.write('G');
        out.write(13); out.write(10); out.write(26); out.write(10);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.write(n >>> 24); out.write(n >>> 16 & 255); out.write(n >>> 8 & 255); out.write(n & 255);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write((int) (c >>> 24)); out.write((int) (c >>> 16 & 255)); out.write((int) (c >>> 8 & 255)); out.write((int) (c & 255));
    }
}
