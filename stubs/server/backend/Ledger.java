// Stand-in for the app's backend: bills, chat bookkeeping, reports and budgets of BackendServer, computed from the stored bills.
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.BackendServer.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.m;
import static backend.BackendServer.str;

class Ledger {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final String[] WEEK = {"一", "二", "三", "四", "五", "六", "日"};
    static final int PAGE = 5;

    static class Cat { int id, parent, type; String name; }

    static class Bill {
        int id, cat;
        String uid, kind, group, note, keyword;
        double amount;
        LocalDateTime time;
        boolean matched = true, reported;
        List<Integer> tags = new ArrayList<>();
    }

    static class Chat { long t; String uid, group; Map<String, Object> body; int bill; }

    static class Item { double amount; String keyword, note; Integer cat; }

    static class CatBudget { int id, month; String uid, name; double amount; List<Integer> cids = new ArrayList<>(); }

    final BackendServer s;
    final Map<Integer, Cat> cats = new LinkedHashMap<>();
    final List<Bill> bills = new ArrayList<>();
    final Map<String, List<Chat>> chats = new HashMap<>();
    final Map<String, Map<Integer, String>> tags = new HashMap<>();   // user -> tag id -> name
    final Map<String, String> pending = new HashMap<>();               // ref_id -> user id + text
    final List<CatBudget> budgets = new ArrayList<>();
    int seq = 0;
    long lastTime = 0;

    Ledger(BackendServer s) {
        this.s = s;
        for (JsonElement e : s.data.getAsJsonArray("categories")) {
            JsonObject o = e.getAsJsonObject();
            Cat p = cat(o.get("id").getAsInt(), 0, o.get("accounting_type").getAsInt(), str(o, "name"));
            for (JsonElement c : o.getAsJsonArray("children"))
                cat(c.getAsJsonArray().get(0).getAsInt(), p.id, p.type, c.getAsJsonArray().get(1).getAsString());
        }
    }

    Cat cat(int id, int parent, int type, String name) {
        Cat c = new Cat();
        c.id = id; c.parent = parent; c.type = type; c.name = name;
        cats.put(id, c);
        return c;
    }

    Object route(String path, Req r, User u) {
        switch (path) {
            case "v2/accounting/add":
                return "auto".equals(r.p("type")) ? addFromChat(u, r.p("data"), r.arr("category_id"), r.p("ref_id")) : addManual(u, r);
            case "v2/accounting/edit": {
                Bill b = bill(u, r.p("id"));
                b.amount = amount(r.p("amount"));
                b.cat = child(r.p("category_id")).id;
                b.time = time(r.p("date"), b.time);
                b.note = r.p("note");
                b.tags = tagIds(u, r.arr("tags_names"));
                return null;
            }
            case "v1/accounting/remove": bills.remove(bill(u, r.p("id"))); return null;
            case "v1/accounting/report": bill(u, r.p("id")).reported = true; return null;
            case "v2/accounting/add-tags": {
                Bill b = bill(u, r.p("id"));
                b.tags = new ArrayList<>();
                for (String t : r.arr("tags")) if (userTags(u).containsKey(num(t))) b.tags.add(num(t));
                return null;
            }
            case "v2/accounting":
                return r.p("id").isEmpty() ? monthList(u, month(r.p("month"))) : account(bill(u, r.p("id")));
            case "v3/accounting": return monthList(u, month(r.p("month")));
            case "v1/accounting": return multi(u.id, r.p("group_id"));
            case "v1/accounting/history": return history(u, r.p("date"));
            case "v1/categories": return categories(0);
            case "v2/user/get-category": return categories(-1);
            case "v1/tags": return tags(u);
            case "v1/tags/add": {
                List<Object> added = new ArrayList<>();
                for (int id : tagIds(u, r.arr("name"))) added.add(m("id", id, "name", userTags(u).get(id)));
                return m("added_tags", added, "tags", tags(u));
            }
            case "v2/chat": return chatLog(u, r.p("create_time"), r.p("per_page").isEmpty() ? 10 : Integer.parseInt(r.p("per_page")));
            case "v2/chat/top-words": return topWords(u);
            case "v2/report/childs": return reportChilds(u, r.p("tag"));
            case "v2/accounting/diagram": return diagram(u, sign(r.p("type")), month(r.p("month")), "new-pie-chart".equals(r.p("diagram")));
            case "v2/accounting/category-accounting-list": case "v2/accounting/category-accounting-list-loadmore": {
                int cid = num(r.p("category_id"));
                return typeList(u, r, path.endsWith("more"), b -> b.cat == cid || cats.get(b.cat).parent == cid);
            }
            case "v2/accounting/tag-accounting-list": case "v2/accounting/tag-accounting-list-loadmore": {
                boolean more = path.endsWith("more");
                return typeList(u, r, more, b -> b.tags.contains(num(r.p("tag_id"))) && (!more || b.cat == num(r.p("category_id"))));
            }
            case "v2/user/budget-page": return budgetPage(u, month(r.p("month")));
            case "v2/user/budget-add": {
                CatBudget b = new CatBudget();
                b.id = ++seq;
                b.month = monthIndex(month(r.p("month")));
                b.uid = u.id;
                setBudget(b, r);
                budgets.add(b);
                return null;
            }
            case "v2/user/budget-update": setBudget(budget(u, r.p("id")), r); return null;
            case "v2/user/get-budget-for-update": {
                CatBudget b = budget(u, r.p("id"));
                List<Object> cs = new ArrayList<>();
                for (int c : b.cids) cs.add(detail(cats.get(c)));
                return m("budget", m("id", String.valueOf(b.id), "name", b.name, "month", (b.month / 12) + "-" + (b.month % 12 + 1), "amount", fmt(b.amount), "category", cs), "category", categories(-1));
            }
            default: throw new Fail(404, "NOT_FOUND");
        }
    }

    // ---- helpers ----

    static double amount(String v) {
        try {
            double d = Double.parseDouble(v.trim());
            if (d > 0) return d;
        } catch (NumberFormatException ignored) {
        }
        throw new Fail(400, "金额不正确");
    }

    static int num(String v) {
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return -1; }
    }

    static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }

    /** "Y-M", "Y-MM" or "0-0" (this month). */
    static YearMonth month(String v) {
        Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)").matcher(v);
        if (!m.find() || Integer.parseInt(m.group(1)) == 0) return YearMonth.now();
        return YearMonth.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
    }

    static int monthIndex(YearMonth ym) { return ym.getYear() * 12 + ym.getMonthValue() - 1; }

    /** Lenient "Y-M-D[ H:M[:S]]"; missing parts keep the fallback's. */
    static LocalDateTime time(String v, LocalDateTime fallback) {
        Matcher m = Pattern.compile("\\d+").matcher(v);
        List<Integer> n = new ArrayList<>();
        while (m.find()) n.add(Integer.parseInt(m.group()));
        if (n.size() < 3) return fallback;
        return LocalDateTime.of(n.get(0), n.get(1), n.get(2), n.size() > 3 ? n.get(3) : fallback.getHour(), n.size() > 4 ? n.get(4) : fallback.getMinute());
    }

    static int sign(String type) { return "revenue".equals(type) ? 1 : -1; }

    int type(Bill b) { return cats.get(b.cat).type; }

    Cat child(String id) {
        Cat c = cats.get(num(id));
        if (c == null || c.parent == 0) throw new Fail(400, "请选择分类");
        return c;
    }

    String image(Cat c) { return s.url("categories/" + c.id + ".png"); }

    List<Bill> bills(User u) {
        List<Bill> out = new ArrayList<>();
        for (Bill b : bills) if (b.uid.equals(u.id)) out.add(b);
        return out;
    }

    int billDays(User u) {
        Set<LocalDate> days = new HashSet<>();
        for (Bill b : bills(u)) days.add(b.time.toLocalDate());
        return days.size();
    }

    List<Bill> monthBills(User u, YearMonth ym, int sign) {
        List<Bill> out = new ArrayList<>();
        for (Bill b : bills(u)) if (YearMonth.from(b.time).equals(ym) && (sign == 0 || type(b) == sign)) out.add(b);
        out.sort(Comparator.comparing((Bill b) -> b.time).reversed());
        return out;
    }

    static double sum(List<Bill> list) { double t = 0; for (Bill b : list) t += b.amount; return t; }

    Bill bill(User u, String id) {
        for (Bill b : bills) if (b.id == num(id) && b.uid.equals(u.id)) return b;
        throw new Fail(400, "账单不存在");
    }

    Map<Integer, String> userTags(User u) { return tags.computeIfAbsent(u.id, k -> new LinkedHashMap<>()); }

    List<Object> tags(User u) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, String> t : userTags(u).entrySet()) out.add(m("id", t.getKey(), "name", t.getValue()));
        return out;
    }

    /** Tag ids for names, adding the names the user has not used yet. */
    List<Integer> tagIds(User u, List<String> names) {
        List<Integer> ids = new ArrayList<>();
        Map<Integer, String> mine = userTags(u);
        for (String n : names) {
            if ((n = n.trim()).isEmpty()) continue;
            Integer id = null;
            for (Map.Entry<Integer, String> t : mine.entrySet()) if (t.getValue().equals(n)) id = t.getKey();
            if (id == null) mine.put(id = ++seq, n);
            if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    Bill record(User u, double amount, int cat, LocalDateTime time, String note, String kind) {
        Bill b = new Bill();
        b.id = ++seq; b.uid = u.id; b.amount = amount; b.cat = cat; b.time = time; b.note = note; b.kind = kind;
        bills.add(b);
        return b;
    }

    // ---- bill shapes ----

    Map<String, Object> category(Cat c) {
        Cat p = cats.get(c.parent);
        return m("id", c.id, "name", c.name, "accounting_type", c.type, "parent_id", c.parent, "image_x2", image(c),
                "parent", p == null ? null : m("id", p.id, "name", p.name, "accounting_type", p.type));
    }

    Map<String, Object> account(Bill b) {
        List<Object> tg = new ArrayList<>();
        Map<Integer, String> mine = tags.getOrDefault(b.uid, Collections.<Integer, String>emptyMap());
        for (int t : b.tags) if (mine.containsKey(t)) tg.add(m("id", t, "name", mine.get(t)));
        return m("id", b.id, "amount", fmt(b.amount), "mathematical_amount", signed(b), "category", category(cats.get(b.cat)),
                "log_time", b.time.format(TIME), "note", b.note, "type", type(b) < 0 ? "支出" : "收入", "tags", tg);
    }

    String signed(Bill b) { return (type(b) < 0 ? "-" : "+") + fmt(b.amount); }

    Map<String, Object> record(Bill b) {
        Cat c = cats.get(b.cat);
        return m("id", String.valueOf(b.id), "log_time", b.time.format(TIME), "category_id", String.valueOf(c.id), "note", b.note,
                "amount", fmt(b.amount), "accounting_type", String.valueOf(c.type), "mathematical_amount", signed(b),
                "category", m("id", String.valueOf(c.id), "name", c.name, "image_x2", image(c)));
    }

    Map<String, Object> detail(Cat c) { return m("id", c.id, "name", c.name, "image_x2", image(c), "parent_id", c.parent); }

    /** Parents with their children; kind 0 = all, -1 = expense only. */
    List<Object> categories(int kind) {
        List<Object> out = new ArrayList<>();
        for (Cat p : cats.values()) {
            if (p.parent != 0 || (kind != 0 && p.type != kind)) continue;
            List<Object> kids = new ArrayList<>();
            for (Cat c : cats.values()) if (c.parent == p.id) kids.add(detail(c));
            out.add(m("id", p.id, "name", p.name, "accounting_type", p.type, "image_x2", image(p), "children", kids, "childs", kids));
        }
        return out;
    }

    static String ratio(double budget, double expense) {
        return budget <= 0 ? "0%" : Math.round((budget - expense) * 100 / budget) + "%";
    }

    double totalBudget(User u, int month) {
        Map.Entry<Integer, Double> b = u.budgets.floorEntry(month);
        return b == null ? 0 : b.getValue();
    }

    /** Every day of the month, newest first, with the day's totals and records. */
    Object monthList(User u, YearMonth ym) {
        List<Object> days = new ArrayList<>();
        List<Bill> all = monthBills(u, ym, 0);
        for (int d = ym.lengthOfMonth(); d >= 1; d--) {
            LocalDate day = ym.atDay(d);
            List<Object> recs = new ArrayList<>();
            double in = 0, out = 0;
            for (Bill b : all) {
                if (!b.time.toLocalDate().equals(day)) continue;
                recs.add(record(b));
                if (type(b) < 0) out += b.amount; else in += b.amount;
            }
            days.add(m("day", ym.getMonthValue() + "月" + d + "日 周" + WEEK[day.getDayOfWeek().getValue() - 1],
                    "revenue", fmt(in), "expense", fmt(out), "records", recs));
        }
        double budget = totalBudget(u, monthIndex(ym)), exp = sum(monthBills(u, ym, -1));
        return m("month", ym.getYear() + "-" + ym.getMonthValue(), "budget", budget, "revenue", fmt(sum(monthBills(u, ym, 1))),
                "expense", fmt(exp), "ratio", ratio(budget, exp), "list", days);
    }

    Object multi(String uid, String group) {
        List<Object> ex = new ArrayList<>(), rev = new ArrayList<>();
        double exSum = 0, revSum = 0;
        for (Bill b : bills) {
            if (!group.equals(b.group) || !b.uid.equals(uid)) continue;
            if (type(b) < 0) { ex.add(account(b)); exSum += b.amount; } else { rev.add(account(b)); revSum += b.amount; }
        }
        return m("group_id", group, "expense_sum", fmt(exSum), "revenue_sum", fmt(revSum), "expense", ex, "revenue", rev);
    }

    /** A day's bills: those whose keyword was known (succeeded) and those the user classified (failed). */
    Object history(User u, String date) {
        List<Object> ok = new ArrayList<>(), asked = new ArrayList<>();
        LocalDate day = time(date, LocalDateTime.now()).toLocalDate();
        for (Bill b : bills(u)) {
            if (!b.time.toLocalDate().equals(day) || !"auto".equals(b.kind)) continue;
            Map<String, Object> cat = category(cats.get(b.cat));
            (b.matched ? ok : asked).add(m("id", b.id, "category_id", String.valueOf(b.cat), "note", b.note,
                    "log_time", b.time.format(TIME), "category", cat));
        }
        return m("title", m("page", "记账详情", "succeeded", "已识别", "failed", "未识别"), "succeeded", ok, "failed", asked);
    }

    // ---- chat ----

    long now() { return lastTime = Math.max(System.currentTimeMillis(), lastTime + 1); }

    Chat chat(User u, String from, String type, Map<String, Object> body) {
        Chat c = new Chat();
        c.t = now();
        c.uid = u.id;
        c.body = body;
        body.put("from", from);
        body.put("type", type);
        body.put("insert_time", LocalDateTime.now().format(TIME));
        body.put("changeColor", false);
        chats.computeIfAbsent(u.id, k -> new ArrayList<>()).add(c);
        return c;
    }

    Chat petSays(User u, String type, String text, Map<String, Object> extra) {
        Map<String, Object> msg = msg(text);
        msg.put("day", LocalDate.now().toString());
        Map<String, Object> body = m("avatar", s.petIcon(u), "pet_message", msg);
        if (extra != null) msg.putAll(extra);
        return chat(u, "pet", type, body);
    }

    /** MsgEntity: every field given (Gson leaves Kotlin defaults unset). */
    static Map<String, Object> msg(String text) { return m("content", text, "day", "", "matched_count", 0, "unmatched_count", 0, "type", "remark"); }

    Map<String, Object> render(Chat c) {
        Map<String, Object> out = new LinkedHashMap<>(c.body);
        out.put("create_time", String.valueOf(c.t));
        for (Bill b : bills) if (b.id == c.bill) out.put("accounting", account(b));
        if (c.group != null) out.put("multiple_accounting", multi(c.uid, c.group));
        return out;
    }

    /** Entries older than create_time ("" = newest), at most per_page, oldest first. */
    Object chatLog(User u, String before, int perPage) {
        List<Chat> mine = chats.getOrDefault(u.id, Collections.<Chat>emptyList());
        long limit = before.isEmpty() ? Long.MAX_VALUE : Long.parseLong(before.trim());
        int end = 0;
        while (end < mine.size() && mine.get(end).t < limit) end++;
        List<Object> out = new ArrayList<>();
        for (Chat c : mine.subList(Math.max(0, end - perPage), end)) out.add(render(c));
        return out;
    }

    Object topWords(User u) {
        Map<String, Integer> used = new HashMap<>();
        for (Bill b : bills(u)) if (b.keyword != null && !b.keyword.isEmpty()) used.merge(b.keyword, 1, Integer::sum);
        List<String> words = new ArrayList<>(used.keySet());
        words.sort((a, b) -> used.get(b) - used.get(a));
        if (words.size() > 3) words = new ArrayList<>(words.subList(0, 3));
        for (JsonElement e : s.data.getAsJsonArray("top_words")) if (!words.contains(e.getAsString())) words.add(e.getAsString());
        return m("top_words", words.size() > 8 ? words.subList(0, 8) : words);
    }

    /** Amounts are the numbers in the text; each one's keyword is the text before it (or after it, for the first). */
    List<Item> parse(User u, String text) {
        List<Item> items = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
        int from = 0;
        while (m.find()) {
            Item it = new Item();
            it.amount = Double.parseDouble(m.group());
            it.note = text.substring(from, m.start()).replaceAll("[\\s,，。;；、元块+]+", " ").trim();
            from = m.end();
            items.add(it);
        }
        if (items.size() == 1 && items.get(0).note.isEmpty()) items.get(0).note = text.substring(from).replaceAll("[\\s,，。;；、元块]+", " ").trim();
        List<Item> out = new ArrayList<>();
        for (Item it : items) {
            if (it.amount <= 0) continue;
            it.keyword = it.note;
            int best = 0;
            for (Map.Entry<String, Integer> k : keywords(u).entrySet())
                if (it.note.contains(k.getKey()) && k.getKey().length() > best) { best = k.getKey().length(); it.keyword = k.getKey(); it.cat = k.getValue(); }
            out.add(it);
        }
        return out;
    }

    Map<String, Integer> keywords(User u) {
        Map<String, Integer> k = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("keywords").entrySet()) k.put(e.getKey(), e.getValue().getAsInt());
        k.putAll(u.learned);
        return k;
    }

    Object addFromChat(User u, String text, List<String> chosen, String ref) {
        List<Item> items = parse(u, text);
        List<Item> unknown = new ArrayList<>();
        for (Item it : items) if (it.cat == null) unknown.add(it);
        boolean settling = !unknown.isEmpty() && (u.id + "\n" + text).equals(pending.get(ref)) && !chosen.isEmpty();
        if (!unknown.isEmpty() && !settling) {
            String id = "ref" + (++seq);
            pending.put(id, u.id + "\n" + text);
            JsonObject choice = s.data.getAsJsonObject("unknown_choice");
            List<Object> data = new ArrayList<>();
            for (Item it : unknown)
                data.add(m("revenue", str(choice, "revenue"), "expense", str(choice, "expense"), "keywords", it.keyword));
            return m("logged", false, "pending", true, "ref_id", id, "pending_data", data,
                    "chatting_history", new ArrayList<>(), "medals", new ArrayList<>());
        }
        pending.remove(ref);
        List<Chat> replies = new ArrayList<>();
        chat(u, "user", "text", m("avatar", u.avatar, "user_message", msg(text)));
        int skipped = 0;
        for (int i = 0; i < unknown.size(); i++) {
            Cat c = i < chosen.size() ? cats.get(num(chosen.get(i))) : null;
            if (c == null || c.parent == 0) { skipped++; items.remove(unknown.get(i)); continue; }
            unknown.get(i).cat = c.id;
            u.learned.put(unknown.get(i).keyword, c.id);
        }
        if (items.isEmpty() && skipped == 0) replies.add(petSays(u, "text", s.text("no_amount"), null));
        List<Bill> made = new ArrayList<>();
        for (Item it : items) {
            Bill b = record(u, it.amount, it.cat, LocalDateTime.now(), it.note, "auto");
            b.matched = !unknown.contains(it);
            b.keyword = it.keyword;
            made.add(b);
        }
        if (made.size() == 1) {
            Chat c = petSays(u, "accounting", "", null);
            c.bill = made.get(0).id;
            c.body.put("accounting", account(made.get(0)));
            replies.add(c);
        } else if (made.size() > 1) {
            String group = "g" + (++seq);
            for (Bill b : made) b.group = group;
            Chat c = petSays(u, "multiple_accounting", "", null);
            c.group = group;
            replies.add(c);
        }
        if (settling) {
            int matched = 0, asked = 0;
            for (Bill b : bills(u)) if ("auto".equals(b.kind) && b.time.toLocalDate().equals(LocalDate.now())) { if (b.matched) matched++; else asked++; }
            replies.add(petSays(u, "matched_category", String.format(s.text("rematch"), matched, asked),
                    m("type", "rematch", "matched_count", matched, "unmatched_count", asked)));
            if (skipped > 0) replies.add(petSays(u, "unmatched_category", String.format(s.text("skipped"), skipped), m("unmatched_count", skipped)));
        }
        List<Map<String, Object>> medals = s.award(u, made.size());
        for (Map<String, Object> md : medals) {
            if ("daily".equals(md.get("type"))) continue;
            replies.add(petSays(u, "text", String.format(s.text("medal"), md.get("name"), md.get("value")), null));
            Chat st = petSays(u, "sticker", "", null);
            st.body.put("pet_sticker", msg(s.url(str(s.data, "sticker"))));
            replies.add(st);
        }
        List<Object> history = new ArrayList<>();
        for (Chat c : replies) history.add(render(c));
        return m("logged", !made.isEmpty(), "pending", false, "chatting_history", history, "medals", medals, "ref_id", ref);
    }

    Object addManual(User u, Req r) {
        double amount = amount(r.p("amount"));
        Bill b = record(u, amount, child(r.p("category_id")).id, time(r.p("log_time"), LocalDateTime.now()), r.p("note"), "manual");
        b.tags = tagIds(u, r.arr("tags_names"));
        s.award(u, 1);
        return null;
    }

    // ---- reports ----

    Object reportChilds(User u, String tag) {
        JsonElement parent = s.data.getAsJsonObject("report_childs").get(tag);
        List<Object> out = new ArrayList<>();
        if (parent == null) return out;
        for (Cat c : cats.values()) {
            if (c.parent != parent.getAsInt()) continue;
            List<Bill> list = new ArrayList<>();
            for (Bill b : bills(u)) if (b.cat == c.id) list.add(b);
            if (!list.isEmpty())
                out.add(m("icon", image(c), "title", c.name, "sub_title", list.size() + "次" + c.name + "，共" + fmt(sum(list)) + "元", "url", s.url("page/report")));
        }
        return out;
    }

    String color(int i) {
        return s.data.getAsJsonArray("colors").get(i % s.data.getAsJsonArray("colors").size()).getAsString();
    }

    /** Groups bills by key, largest sum first: {id, name, count, sum, color, records}. */
    List<Map<String, Object>> groups(List<Bill> list, Function<Bill, List<Integer>> keys, Function<Integer, String> name, boolean children) {
        Map<Integer, List<Bill>> by = new LinkedHashMap<>();
        for (Bill b : list) for (int k : keys.apply(b)) by.computeIfAbsent(k, x -> new ArrayList<>()).add(b);
        List<Map.Entry<Integer, List<Bill>>> sorted = new ArrayList<>(by.entrySet());
        sorted.sort((a, b) -> Double.compare(sum(b.getValue()), sum(a.getValue())));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Integer, List<Bill>> e : sorted) {
            List<Object> kids = new ArrayList<>();
            if (children)
                for (Map<String, Object> k : groups(e.getValue(), b -> Collections.singletonList(b.cat), id -> cats.get(id).name, false))
                    kids.add(m("name", k.get("name"), "icon", image(cats.get(Integer.parseInt((String) k.get("id")))), "count", k.get("count"), "sum", k.get("sum")));
            out.add(m("id", String.valueOf(e.getKey()), "name", name.apply(e.getKey()), "count", String.valueOf(e.getValue().size()),
                    "sum", fmt(sum(e.getValue())), "color", color(out.size()), "records", kids));
        }
        return out;
    }

    List<Object> pie(List<Map<String, Object>> groups, double total) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : groups)
            out.add(m("category_name", g.get("name"), "name", g.get("name"), "color", g.get("color"),
                    "value", Math.round(Double.parseDouble((String) g.get("sum")) * 1000 / total) / 10f));
        return out;
    }

    Object diagram(User u, int sign, YearMonth ym, boolean split) {
        List<Bill> list = monthBills(u, ym, sign);
        double total = sum(list);
        List<Map<String, Object>> parents = groups(list, b -> Collections.singletonList(cats.get(b.cat).parent), id -> cats.get(id).name, true);
        List<Map<String, Object>> tagGroups = groups(list, b -> b.tags, id -> userTags(u).get(id), false);
        String title = sign < 0 ? "总支出" : "总收入";
        if (!split) return m("summary", fmt(total), "type", title, "chart", m("type", "pie", "data", pie(parents, total)), "records", parents, "tags", tagGroups);
        List<Map<String, Object>> kids = groups(list, b -> Collections.singletonList(b.cat), id -> cats.get(id).name, false);
        return m("summary", fmt(total), "type", title, "chart", m("type", "pie", "parent", pie(parents, total), "child", pie(kids, total)),
                "records", m("parent", parents, "child", kids), "tags", tagGroups);
    }

    List<Object> page(List<Bill> list, int page) {
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i >= 0 && i < list.size() && i < page * PAGE; i++) {
            Bill b = list.get(i);
            out.add(m("id", String.valueOf(b.id), "note", b.note, "amount", fmt(b.amount), "log_time", b.time.format(TIME)));
        }
        return out;
    }

    /** One row per category of the matching bills with page 1 of its bills (newest first); "-loadmore": page page_no of one category. */
    Object typeList(User u, Req r, boolean more, Predicate<Bill> match) {
        List<Bill> list = new ArrayList<>();
        for (Bill b : monthBills(u, month(r.p("month")), sign(r.p("type")))) if (match.test(b)) list.add(b);
        int n = Math.max(1, num(r.p("page_no")));
        if (more) return m("page_end", n * PAGE >= list.size(), "accountings", page(list, n));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : groups(list, b -> Collections.singletonList(b.cat), id -> cats.get(id).name, false)) {
            int id = Integer.parseInt((String) g.get("id"));
            List<Bill> mine = new ArrayList<>();
            for (Bill b : list) if (b.cat == id) mine.add(b);
            out.add(m("id", id, "name", g.get("name"), "image_x2", image(cats.get(id)), "count", mine.size(), "amount", g.get("sum"), "accountings", page(mine, 1)));
        }
        return out;
    }

    // ---- budgets ----

    CatBudget budget(User u, String id) {
        for (CatBudget b : budgets) if (b.id == num(id) && u.id.equals(b.uid)) return b;
        throw new Fail(400, "预算不存在");
    }

    void setBudget(CatBudget b, Req r) {
        b.amount = amount(r.p("amount"));
        b.cids = new ArrayList<>();
        for (String c : r.p("cids").split(",")) if (!c.trim().isEmpty()) b.cids.add(child(c).id);
        if (b.cids.isEmpty()) throw new Fail(400, "请选择分类");
        b.name = r.p("name").trim();
        if (b.name.isEmpty()) for (int c : b.cids) b.name += (b.name.isEmpty() ? "" : "、") + cats.get(c).name;
    }

    Object budgetPage(User u, YearMonth ym) {
        double total = totalBudget(u, monthIndex(ym));
        List<Bill> spent = monthBills(u, ym, -1);
        LocalDate today = LocalDate.now();
        int left = ym.isBefore(YearMonth.from(today)) ? 0 : ym.equals(YearMonth.from(today)) ? ym.lengthOfMonth() - today.getDayOfMonth() + 1 : ym.lengthOfMonth();
        List<Object> items = new ArrayList<>();
        for (CatBudget b : budgets) {
            if (!u.id.equals(b.uid) || b.month != monthIndex(ym)) continue;
            double used = 0;
            for (Bill x : spent) if (b.cids.contains(x.cat)) used += x.amount;
            items.add(m("id", String.valueOf(b.id), "name", b.name, "budget", fmt(b.amount), "budget_expense", fmt(used),
                    "budget_remaining", fmt(b.amount - used), "detailUrl", s.url("page/budget")));
        }
        return m("budget", fmt(total), "expense", fmt(sum(spent)), "surplus", fmt(total - sum(spent)), "days_remaining", String.valueOf(left), "list", items);
    }
}
