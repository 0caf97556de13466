// A stand-in for the app's own web API, for running and testing the app here: its endpoints and their state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stands in for the app's web API: the constructor loads users, courses, exercises, report bands,
 * survey and page texts from JSON files in the given directory, maps each user's token to their
 * id, and gathers every course's books into one list, tagging each book with its course id and a
 * page count taken by counting "/Type /Page" entries in its PDF. call picks the endpoint by name
 * and answers from the submitted form fields, with either a map for Gson to serialize or a bare
 * status string such as "704", "705", "done" or "ERROR". Writes such as syncs, answers, surveys,
 * purchases, flags, mail and reset requests are kept only in memory, as timestamped records
 * grouped by kind, and later calls read them back for progress, history, ownership and survey
 * locks. Each call sets base, which file URLs are built from. call, page, userByName and records
 * are synchronized; userByName and records hand back copies. A request with both a token and an id
 * field resolves to no user when the two disagree.
 */
final class Api {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] EXER_FIELDS = {"id", "book_id", "page_number", "name", "order", "row_name",
            "column_name", "type", "is_check", "is_details", "row", "column", "user_inputs", "user_selections",
            "question", "choices", "note", "limit", "status", "best_result", "course_id", "answer_id",
            "number_of_check", "istrue", "exer_id", "report_pdf"};
    private static final String[] ANSWER_FIELDS = {"id", "course_id", "answer_id", "name", "order",
            "number_of_check", "istrue", "details", "exer_book_id", "total", "is_group", "group_no"};
    private static final String[][] SETTINGS = {{"EmailNoti", "email_noti"}, {"ShareResult", "share_result"},
            {"login", "login"}, {"3GSync", "_3g_sync"}, {"ExerNoti", "exer_noti"}, {"AppNoti", "app_noti"}};
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Path dir;
    private final List<Map<String, Object>> users, courses, books = new ArrayList<>(), exercises, bands;
    private final Map<String, Object> survey, pages;
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();
    private String base = "";

    @SuppressWarnings("unchecked")
    Api(Path dir) throws IOException {
        this.dir = dir;
        users = (List<Map<String, Object>>) read("users.json");
        courses = (List<Map<String, Object>>) read("courses.json");
        exercises = (List<Map<String, Object>>) read("exercises.json");
        bands = (List<Map<String, Object>>) read("report.json");
        survey = (Map<String, Object>) read("survey.json");
        pages = (Map<String, Object>) read("pages.json");
        for (Map<String, Object> u : users) {
            tokens.put(s(u, "token"), s(u, "id"));
            if (s(u, "photo").endsWith(".png")) u.put("photo", b64(s(u, "photo")));
        }
        for (Map<String, Object> c : courses)
            for (Map<String, Object> b : maps(c.get("books"))) {
                b.put("course_id", s(c, "id"));
                byte[] pdf = file(s(b, "pdf"));
                b.put("page_count", pdf == null ? "0" : String.valueOf(PAGE.matcher(new String(pdf, StandardCharsets.ISO_8859_1)).results().count()));
                books.add(b);
            }
    }

    synchronized Object call(String name, Map<String, String> f, String base) {
        this.base = base;
        switch (name) {
            case "sign-in.php": return signIn(f);
            case "SignUp.php": return signUp(f);
            case "EditProfile.php": return editProfile(f);
            case "ForgetPassword.php": return forgetPassword(f);
            case "SendMail.php": return sendMail(f);
            case "UserSettings.php": return userSettings(f);
            case "GetBooks.php": return Map.of("exercises", books.stream().map(b -> bookEntry(b, user(f, "user_id"))).collect(Collectors.toList()));
            case "GetCourses.php": return Map.of("courses", courseList(user(f, "user_id"), false));
            case "GetMyCourses.php": return Map.of("MyCourses", courseList(user(f, "user_id"), true));
            case "GetCoursesBooks.php": return coursesBooks(f);
            case "downloadBooks.php": return downloadBooks(f);
            case "sync_book.php": return syncBook(f);
            case "SetAnswersTrainers.php": return setAnswers(f);
            case "GetSurvey.php": return getSurvey(v(f, "course_id"));
            case "SetSurveyResult.php": return setSurveyResult(f);
            case "CheckSurvey.php": return Map.of("survey", Map.of("lock", surveyDone(user(f, "user_id"), v(f, "course_id")) ? "1" : "0"));
            case "SetFlagForExerCourses.php": return setFlag(f);
            case "BuyCourses.php": case "BuyExcercise.php": return buy(f, "1".equals(f.get("all_exer")));
            case "GetAppReport.php": return appReport(user(f, "user_id"));
            default: return null;
        }
    }

    private Object signIn(Map<String, String> f) {
        String un = v(f, "username").trim(), pw = v(f, "password"), fb = v(f, "facebook_token");
        Map<String, Object> u = null;
        if (un.isEmpty() && pw.isEmpty()) u = fb.isEmpty() ? null : find("facebook_token", fb);
        else if (byName(un) != null && s(byName(un), "password").equals(pw)) u = byName(un);
        return u == null ? "704" : Map.of("user_info", info(u, issueToken(u)));
    }

    private Object signUp(Map<String, String> f) {
        String un = v(f, "username").trim(), fb = v(f, "facebook_token");
        if (un.isEmpty() || v(f, "password").isEmpty()) return "704";
        if (byName(un) != null || (!fb.isEmpty() && find("facebook_token", fb) != null)) return "705";
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", String.valueOf(users.stream().mapToInt(x -> Integer.parseInt(s(x, "id"))).max().orElse(0) + 1));
        u.put("user_name", un);
        u.put("password", v(f, "password"));
        u.put("full_name", v(f, "name"));
        for (String k : new String[]{"birth_date", "gender", "mobile", "email", "photo", "facebook_token"}) u.put(k, v(f, k));
        u.put("owned", new ArrayList<>());
        users.add(u);
        return Map.of("user_info", info(u, issueToken(u)));
    }

    private Object editProfile(Map<String, String> f) {
        Map<String, Object> u = user(f, "id");
        if (u == null) return "704";
        String un = v(f, "username").trim();
        if (!un.isEmpty() && byName(un) != null && byName(un) != u) return "705";
        String[][] fields = {{"username", "user_name"}, {"password", "password"}, {"email", "email"}, {"name", "full_name"},
                {"birth_date", "birth_date"}, {"gender", "gender"}, {"mobile", "mobile"}, {"photo", "photo"}};
        for (String[] k : fields) if (!v(f, k[0]).trim().isEmpty()) u.put(k[1], k[0].equals("username") ? un : v(f, k[0]));
        return "done";
    }

    private Object forgetPassword(Map<String, String> f) {
        boolean known = !v(f, "email").isEmpty() && users.stream().anyMatch(u -> s(u, "email").equalsIgnoreCase(v(f, "email")));
        record("forgot", null, "email", v(f, "email"), "known", known ? "1" : "0");
        return Map.of("status", known ? "1" : "0");
    }

    private Object sendMail(Map<String, String> f) {
        record("mail", user(f), "reson", v(f, "reson"), "message_title", v(f, "message_title"),
                "message", v(f, "message"), "AppName", v(f, "AppName"));
        return "done";
    }

    @SuppressWarnings("unchecked")
    private Object userSettings(Map<String, String> f) {
        Map<String, Object> u = user(f, "UserID");
        if (u == null) return "704";
        Map<String, Object> st = (Map<String, Object>) u.computeIfAbsent("settings", k -> new LinkedHashMap<>());
        if (st.isEmpty()) put(st, "email_noti", "1", "share_result", "1", "login", "0", "_3g_sync", "1", "exer_noti", "1", "app_noti", "1");
        if ("SetSettings".equals(f.get("page")))
            for (String[] k : SETTINGS) if (f.containsKey(k[0])) st.put(k[1], "1".equals(f.get(k[0])) ? "1" : "0");
        return Map.of("UserSettings", new LinkedHashMap<>(st));
    }

    private List<Map<String, Object>> courseList(Map<String, Object> u, boolean mine) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : courses) {
            if (mine && !owns(u, c)) continue;
            List<Map<String, Object>> ex = exercisesOf(booksOf(s(c, "id")));
            List<Map<String, String>> hist = history(u, ex);
            String done = String.valueOf(finished(u, ex)), total = String.valueOf(ex.size());
            Map<String, Object> m = new LinkedHashMap<>();
            put(m, "id", s(c, "id"), "name", s(c, "name"), "price", s(c, "price"), "num", s(c, "num"),
                    "overview", s(c, "overview"), "open", "1".equals(s(c, "is_free")) || owns(u, c) ? "1" : "0",
                    "tries", String.valueOf(hist.size()), "times", String.valueOf(hist.size()), "max", total, "min", "0",
                    "reports", reports(hist), "product_id", s(c, "product_id"), "exer_result", done,
                    "photo_link", url(s(c, "photo_link")), "pdf", "", "code", "", "type", "1", "options", total,
                    "exer_count_finish", done, "exer_num", s(c, "id"), "last_update", s(c, "last_update"),
                    "book_count", String.valueOf(booksOf(s(c, "id")).size()), "exer_count", total, "is_free", s(c, "is_free"));
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> bookEntry(Map<String, Object> b, Map<String, Object> u) {
        Map<String, Object> c = course(s(b, "course_id"));
        List<Map<String, Object>> ex = exercisesOf(List.of(b));
        List<Map<String, String>> hist = history(u, ex);
        int done = finished(u, ex);
        Map<String, Object> m = new LinkedHashMap<>();
        put(m, "id", s(b, "id"), "app_name", s(b, "app_name"), "price", s(c, "price"), "num", s(b, "id"), "cover", "",
                "open", "1".equals(s(c, "is_free")) || owns(u, c) ? "1" : "0", "tries", String.valueOf(hist.size()),
                "times", String.valueOf(hist.size()), "max", "100", "min", "0", "reports", reports(hist),
                "product_id", s(c, "product_id"), "exer_result", String.valueOf(percent(done, ex.size())),
                "photo", b64(s(b, "photo")), "pdf", url(s(b, "pdf")), "book_code", s(b, "book_code"), "type", s(b, "type").isEmpty() ? "1" : s(b, "type"),
                "exer_count", String.valueOf(ex.size()), "exer_count_finish", String.valueOf(done), "exer_num", s(b, "id"));
        return m;
    }

    private Object coursesBooks(Map<String, String> f) {
        Map<String, Object> c = course(v(f, "course_id")), u = user(f);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : booksOf(v(f, "course_id"))) {
            List<Map<String, Object>> ex = exercisesOf(List.of(b));
            Map<String, Object> m = new LinkedHashMap<>();
            put(m, "id", s(b, "id"), "course_id", s(b, "course_id"), "app_name", s(b, "app_name"), "exer_num", s(b, "id"),
                    "pdf", url(s(b, "pdf")), "exer_count", String.valueOf(ex.size()), "price", s(c, "price"), "icon", "",
                    "num", s(b, "id"), "cover", "", "max", String.valueOf(ex.size()), "min", "0", "app_num", "-1",
                    "photo", b64(s(b, "photo")), "book_code", s(b, "book_code"), "type", "1", "product_id", s(c, "product_id"),
                    "status", "0", "landscape", "0", "reports", reports(history(u, ex)), "page_count", s(b, "page_count"),
                    "secure", s(b, "secure"));
            out.add(m);
        }
        List<Map<String, Object>> attach = new ArrayList<>();
        for (Map<String, Object> a : c == null ? List.<Map<String, Object>>of() : maps(c.get("attach"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            put(m, "name", s(a, "name"), "type", s(a, "type"), "file", url(s(a, "file")));
            attach.add(m);
        }
        return Map.of("books", out, "attach", attach);
    }

    private Object downloadBooks(Map<String, String> f) {
        String bookId = !v(f, "BookID").isEmpty() ? v(f, "BookID") : !v(f, "ExerID").isEmpty() ? v(f, "ExerID") : v(f, "num");
        Map<String, Object> u = user(f, "user_id"), b = books.stream().filter(x -> s(x, "id").equals(bookId)).findFirst().orElse(null);
        List<Map<String, Object>> ex = b == null || (!v(f, "course_id").isEmpty() && !v(f, "course_id").equals(s(b, "course_id")))
                ? List.of() : exercisesOf(List.of(b));
        List<Map<String, Object>> question = new ArrayList<>(), results = new ArrayList<>(), results8 = new ArrayList<>();
        for (Map<String, Object> e : ex) {
            question.add(exerciseView(e, b));
            if ("8".equals(s(e, "type"))) {
                Map<String, Map<String, String>> last = new LinkedHashMap<>();
                for (Map<String, String> r : mine("answers", u)) if (s(e, "id").equals(r.get("exer_book_id"))) last.put(r.get("answer_id"), r);
                List<Map<String, String>> an = last.values().stream().map(r -> Map.of("answer_id", r.get("answer_id"),
                        "course_id", r.get("course_id"), "questions", r.get("questions"))).collect(Collectors.toList());
                results8.add(Map.of("exer_id", s(e, "id"), "An_results", an));
            } else {
                Map<String, String> r = lastSync(u, s(e, "id"));
                if (r != null) results.add(Map.of("exer_result", r.get("exer_result"), "book_id", s(b, "id"), "exer_id", s(e, "id")));
            }
        }
        return Map.of("question", question, "result_exer", results, "result_exer_8", results8);
    }

    private Map<String, Object> exerciseView(Map<String, Object> e, Map<String, Object> b) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : EXER_FIELDS) m.put(k, s(e, k));
        put(m, "course_id", s(b, "course_id"), "exer_id", s(b, "id"), "report_pdf", url(s(e, "report_pdf")));
        if (s(e, "status").isEmpty()) m.put("status", "0");
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Map<String, Object> a : maps(e.get("answers"))) {
            Map<String, Object> am = new LinkedHashMap<>();
            for (String k : ANSWER_FIELDS) am.put(k, a.get(k) instanceof Map ? GSON.toJson(a.get(k)) : s(a, k));
            put(am, "course_id", s(b, "course_id"), "exer_book_id", s(e, "id"));
            if (s(a, "answer_id").isEmpty()) am.put("answer_id", s(a, "id"));
            answers.add(am);
        }
        m.put("answers", answers);
        m.put("photos", e.get("photos") == null ? List.of()
                : ((List<?>) e.get("photos")).stream().map(p -> b64(p.toString())).collect(Collectors.toList()));
        return m;
    }

    private Object syncBook(Map<String, String> f) {
        Map<String, Object> u = user(f, "UserID"), e = exercise(v(f, "ExerID"));
        if (u == null || e == null) return "ERROR";
        record("sync", u, "exer_id", s(e, "id"), "book_id", v(f, "BookID").isEmpty() ? s(e, "book_id") : v(f, "BookID"),
                "type", v(f, "ExerType").isEmpty() ? s(e, "type") : v(f, "ExerType"), "exer_result", v(f, "ExerResult"));
        return "DONE";
    }

    private Object setAnswers(Map<String, String> f) {
        Map<String, Object> u = user(f, "user_id"), owner = null;
        for (Map<String, Object> e : exercises)
            for (Map<String, Object> a : maps(e.get("answers")))
                if (v(f, "answer_id").equals(s(a, "answer_id").isEmpty() ? s(a, "id") : s(a, "answer_id"))) owner = e;
        if (u == null || owner == null) return "ERROR";
        String bookId = s(owner, "book_id");
        Map<String, Object> b = books.stream().filter(x -> s(x, "id").equals(bookId)).findFirst().orElseThrow();
        record("answers", u, "answer_id", v(f, "answer_id"), "course_id", s(b, "course_id"), "book_id", s(b, "id"),
                "exer_book_id", s(owner, "id"), "questions", v(f, "questions"), "result", v(f, "result"),
                "from", v(f, "from"), "total", v(f, "total"), "total_result", v(f, "total_result"), "type", v(f, "type"),
                "last_questions", v(f, "last_questions"));
        return "DONE";
    }

    @SuppressWarnings("unchecked")
    private Object getSurvey(String courseId) {
        for (Map<String, Object> sv : maps(survey.get("surveys")))
            if (((List<Object>) sv.get("course_ids")).contains(courseId)) {
                List<Map<String, Object>> qs = new ArrayList<>();
                for (Map<String, Object> q : maps(sv.get("survey"))) {
                    Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) survey.get("defaults"));
                    m.putAll(q);
                    qs.add(m);
                }
                return Map.of("settings", sv.get("settings"), "survey", qs, "result_exer", sv.get("result_exer"));
            }
        return Map.of("settings", List.of(), "survey", List.of(), "result_exer", List.of());
    }

    private Object setSurveyResult(Map<String, String> f) {
        Map<String, Object> u = user(f, "user_id");
        if (u == null || course(v(f, "course_id")) == null) return "ERROR";
        record("survey", u, "course_id", v(f, "course_id"), "result", v(f, "result"));
        return "DONE";
    }

    private Object setFlag(Map<String, String> f) {
        Map<String, Object> u = user(f, "user_id");
        if (u == null) return "704";
        record("flags", u, "course_id", v(f, "course_id"));
        return "done";
    }

    @SuppressWarnings("unchecked")
    private Object buy(Map<String, String> f, boolean all) {
        Map<String, Object> u = user(f, "user_id");
        List<Map<String, Object>> paid = courses.stream().filter(c -> !"1".equals(s(c, "is_free"))
                && (all || (!v(f, "product_id").isEmpty() && s(c, "product_id").equals(v(f, "product_id"))))).collect(Collectors.toList());
        if (u == null || paid.isEmpty()) return Map.of("status", "0", "courses", List.of());
        List<Object> owned = (List<Object>) u.computeIfAbsent("owned", k -> new ArrayList<>());
        for (Map<String, Object> c : paid) {
            if (!owned.contains(s(c, "id"))) owned.add(s(c, "id"));
            record("purchases", u, "course_id", s(c, "id"), "product_id", s(c, "product_id"), "orderId", v(f, "orderId"),
                    "receipt", v(f, "receipt"), "signature", v(f, "signature"), "is_recovered", v(f, "is_recovered"));
        }
        return Map.of("status", "1", "courses", paid.stream().map(c -> s(c, "id")).collect(Collectors.toList()));
    }

    private Object appReport(Map<String, Object> u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        int done = 0, total = 0;
        for (Map<String, Object> b : books) {
            List<Map<String, Object>> ex = exercisesOf(List.of(b));
            int d = finished(u, ex), p = percent(d, ex.size());
            done += d;
            total += ex.size();
            Map<String, Object> m = new LinkedHashMap<>(band(p));
            put(m, "id", s(b, "id"), "exer_num", s(b, "id"), "user_result", String.valueOf(p));
            rows.add(m);
        }
        Map<String, Object> all = band(percent(done, total));
        return Map.of("result_exer_all", List.of(Map.of("evaluation", all.get("evaluation"), "advice", all.get("advice"))), "result_exer", rows);
    }

    @SuppressWarnings("unchecked")
    synchronized String page(String name, Map<String, String> f) {
        Map<String, Object> p = (Map<String, Object>) pages.getOrDefault(name, pages.get("*"));
        StringBuilder body = new StringBuilder(s(p, "body"));
        if (name.equals("app-take-course.php")) {
            Map<String, Object> u = user(f, "id");
            body.append("<ul>");
            for (Map<String, Object> b : books) {
                List<Map<String, Object>> ex = exercisesOf(List.of(b));
                body.append("<li>").append(s(b, "app_name")).append(": ").append(finished(u, ex)).append(" / ").append(ex.size()).append("</li>");
            }
            body.append("</ul>");
        }
        return "<!DOCTYPE html><html dir=\"rtl\" lang=\"ar\"><head><meta charset=\"utf-8\"><title>" + s(p, "title")
                + "</title></head><body><h1>" + s(p, "title") + "</h1>" + body + "</body></html>";
    }

    synchronized Map<String, Object> userByName(String username) {
        Map<String, Object> u = byName(username);
        return u == null ? null : copy(u);
    }

    synchronized List<Map<String, String>> records(String kind) {
        return records.getOrDefault(kind, List.of()).stream().map(LinkedHashMap::new).collect(Collectors.toList());
    }

    byte[] file(String name) {
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) return null;
        try {
            return Files.readAllBytes(dir.resolve("files").resolve(name));
        } catch (IOException e) {
            return null;
        }
    }

    private Map<String, Object> band(int percent) {
        for (Map<String, Object> b : bands)
            if (percent >= Integer.parseInt(s(b, "mark1")) && percent <= Integer.parseInt(s(b, "mark2"))) return new LinkedHashMap<>(b);
        return new LinkedHashMap<>(bands.get(0));
    }

    private int finished(Map<String, Object> u, List<Map<String, Object>> ex) {
        int n = 0;
        for (Map<String, Object> e : ex)
            if (lastSync(u, s(e, "id")) != null || mine("answers", u).stream().anyMatch(r -> s(e, "id").equals(r.get("exer_book_id")))) n++;
        return n;
    }

    private List<Map<String, String>> history(Map<String, Object> u, List<Map<String, Object>> ex) {
        List<String> ids = ex.stream().map(e -> s(e, "id")).collect(Collectors.toList());
        return mine("sync", u).stream().filter(r -> ids.contains(r.get("exer_id"))).collect(Collectors.toList());
    }

    private String reports(List<Map<String, String>> hist) {
        List<Map<String, String>> rs = new ArrayList<>();
        for (Map<String, String> r : hist)
            rs.add(Map.of("time", String.valueOf(rs.size() + 1), "date", r.get("at").substring(0, 10), "exer_result", r.get("exer_result")));
        return GSON.toJson(Map.of("reports", rs));
    }

    private Map<String, String> lastSync(Map<String, Object> u, String exerId) {
        Map<String, String> last = null;
        for (Map<String, String> r : mine("sync", u)) if (exerId.equals(r.get("exer_id"))) last = r;
        return last;
    }

    private List<Map<String, String>> mine(String kind, Map<String, Object> u) {
        if (u == null) return List.of();
        return records.getOrDefault(kind, List.of()).stream().filter(r -> s(u, "id").equals(r.get("user_id"))).collect(Collectors.toList());
    }

    private boolean surveyDone(Map<String, Object> u, String courseId) {
        return mine("survey", u).stream().anyMatch(r -> courseId.equals(r.get("course_id")));
    }

    private boolean owns(Map<String, Object> u, Map<String, Object> c) {
        return u != null && c != null && u.get("owned") instanceof List && ((List<?>) u.get("owned")).contains(s(c, "id"));
    }

    private void record(String kind, Map<String, Object> u, String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("user_id", u == null ? "" : s(u, "id"));
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        r.put("at", LocalDateTime.now().toString());
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(r);
    }

    private String issueToken(Map<String, Object> u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, s(u, "id"));
        u.put("token", t);
        return t;
    }

    private Map<String, Object> info(Map<String, Object> u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        put(m, "id", s(u, "id"), "user_name", s(u, "user_name"), "token", token, "full_name", s(u, "full_name"),
                "birth_date", s(u, "birth_date"), "gender", s(u, "gender"), "mobile", s(u, "mobile"),
                "email", s(u, "email"), "photo", s(u, "photo"));
        return m;
    }

    private Map<String, Object> user(Map<String, String> f, String... idKeys) {
        Map<String, Object> byToken = find("id", tokens.get(v(f, "token")));
        for (String k : idKeys)
            if (find("id", f.get(k)) != null) return byToken == null || byToken == find("id", f.get(k)) ? find("id", f.get(k)) : null;
        return byToken;
    }

    private Map<String, Object> find(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        return users.stream().filter(u -> value.equals(s(u, key))).findFirst().orElse(null);
    }

    private Map<String, Object> byName(String name) {
        return users.stream().filter(u -> s(u, "user_name").equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private Map<String, Object> course(String id) {
        return courses.stream().filter(c -> s(c, "id").equals(id)).findFirst().orElse(null);
    }

    private Map<String, Object> exercise(String id) {
        return exercises.stream().filter(e -> s(e, "id").equals(id)).findFirst().orElse(null);
    }

    private List<Map<String, Object>> booksOf(String courseId) {
        return books.stream().filter(b -> s(b, "course_id").equals(courseId)).collect(Collectors.toList());
    }

    private List<Map<String, Object>> exercisesOf(List<Map<String, Object>> bs) {
        List<String> ids = bs.stream().map(b -> s(b, "id")).collect(Collectors.toList());
        return exercises.stream().filter(e -> ids.contains(s(e, "book_id"))).collect(Collectors.toList());
    }

    private String url(String name) {
        return name.isEmpty() ? "" : base + "/files/" + name;
    }

    private String b64(String name) {
        byte[] b = file(name);
        return b == null ? "" : Base64.getEncoder().encodeToString(b);
    }

    private static int percent(int part, int whole) {
        return whole == 0 ? 0 : part * 100 / whole;
    }

    private static void put(Map<String, Object> m, String... kv) {
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object list) {
        return list == null ? List.of() : (List<Map<String, Object>>) list;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> m) {
        return GSON.fromJson(GSON.toJson(m), Map.class);
    }

    private static String s(Map<String, ?> m, String k) {
        Object o = m == null ? null : m.get(k);
        return o == null ? "" : o.toString();
    }

    private static String v(Map<String, String> f, String k) {
        return f.getOrDefault(k, "");
    }

    private Object read(String name) throws IOException {
        return GSON.fromJson(Files.readString(dir.resolve(name)), Object.class);
    }
}
