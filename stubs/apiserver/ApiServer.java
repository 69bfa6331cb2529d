/*
 * Stand-in for the app's REST server, which can not be had here: a small working HTTP server on
 * 127.0.0.1 that serves what the app's API classes send and parse, from the seed data in
 * seed.json beside it. Tests start it in-process; the start command starts it next to the app.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ApiServer {

    private final HttpServer server;
    /** The seed data, changed in place by the requests. */
    public final JsonObject data;
    /** Uploaded and seeded files by name, served under /files/. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Each request as "METHOD path", for tests to check what the app sent. */
    public final List<String> requests = new ArrayList<>();
    public volatile boolean maintenance;
    /** Told whenever the maintenance switch changes, with its new state. */
    public final List<java.util.function.Consumer<Boolean>> maintenanceListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        maintenance = data.getAsJsonObject("settings").get("maintenance").getAsBoolean();
        for (String name : new String[]{"intro.mp4", "outro.mp4", "question.mp4", "answer-3-1.mp4", "answer-3-2.mp4"})
            files.put(name, ("stand-in video " + name + "\n").getBytes(StandardCharsets.UTF_8));
        files.put("logo-acme.png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMQTT2AFTEMLQkAgcpOgbqvsccAAAAASUVORK5CYII="));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** The maintenance switch: while on, the unauthenticated interviews call answers 503. */
    public void setMaintenance(boolean on) {
        maintenance = on;
        for (java.util.function.Consumer<Boolean> listener : maintenanceListeners)
            listener.accept(on);
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app's DEV_APIURL preference takes, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }



    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(method + " " + path);
        }
        try {
            Response response = route(exchange, method, path.replaceFirst("^/", ""));
            send(exchange, response.code, response.type, response.body);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", error(500, "server_error").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Response route(HttpExchange ex, String method, String path) throws IOException {
        String[] p = path.split("/");
        if (p[0].equals("files") && p.length == 2) {
            byte[] file = files.get(p[1]);
            return file == null ? json(404, error(404, "not_found"))
                    : new Response(200, p[1].endsWith(".png") ? "image/png" : "video/mp4", file);
        }
        if (p[0].equals("mobile-react-applets"))
            return questionnaire(ex, method);
        if (p.length < 2 || !(p[0].equals("v1.0") || p[0].equals("v2.0")))
            return json(404, error(404, "not_found"));
        String resource = p[1];
        if (resource.equals("authenticate") && method.equals("POST"))
            return authenticate(form(body(ex)));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            if (maintenance)
                return json(503, error(503, "maintenance"));
            return json(401, error(401, "unauthorized"));
        }
        JsonObject user = userForAuthorization(auth);
        if (user == null)
            return json(401, error(401, "key_not_found"));
        switch (resource) {
            case "profiles":
                return p.length == 3 ? profile(p[2]) : notFound();
            case "interviews":
                return interviews(ex, method, user, p);
            case "companies":
                return p.length == 3 ? company(p[2]) : notFound();
            case "jobs":
                return jobs(user);
            case "preferences":
                return preferences(ex, method, user);
            case "queue_live":
                return queueLive(ex, p);
            case "upload":
                if (p.length == 3 && p[2].equals("resumable"))
                    return resumable(query(ex));
                return upload(ex, "question");
            case "profile":
                return upload(ex, "profile");
            default:
                return notFound();
        }
    }

    // ---------------------------------------------------------------- accounts

    private Response authenticate(Map<String, String> form) {
        JsonObject settings = data.getAsJsonObject("settings");
        JsonObject answer = new JsonObject();
        if (!settings.get("message").isJsonNull()) {
            answer.add("message", settings.get("message"));
            return json(200, answer);
        }
        if (!settings.get("minimum_android").isJsonNull())
            answer.add("minimum_android", settings.get("minimum_android"));
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "email").equalsIgnoreCase(form.getOrDefault("email", ""))) {
                if (!str(user, "password").equals(form.getOrDefault("password", "")))
                    break;
                answer.addProperty("key", str(user, "key"));
                answer.addProperty("key_v2", str(user, "key_v2"));
                answer.addProperty("type", str(user, "type"));
                answer.addProperty("profile", "/v1.0/profiles/" + str(user, "uuid"));
                return json(200, answer);
            }
        }
        answer.addProperty("code", "401");
        answer.addProperty("reason", "The email or password you entered is incorrect.");
        return json(401, answer);
    }

    private JsonObject userForAuthorization(String header) {
        String key;
        boolean bearer = header.startsWith("Bearer ");
        if (bearer) {
            key = header.substring(7).trim();
        } else if (header.startsWith("Basic ")) {
            String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            key = decoded.contains(":") ? decoded.substring(0, decoded.indexOf(':')) : decoded;
        } else {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, bearer ? "key_v2" : "key").equals(key))
                return user;
        }
        return null;
    }

    private Response profile(String uuid) {
        JsonObject user = find("users", uuid);
        if (user == null)
            return notFound();
        JsonObject profile = person(user);
        if (str(user, "type").equals("job_seeker")) {
            JsonObject none = new JsonObject();
            none.add("uuid", JsonNull.INSTANCE);
            none.add("mp4", JsonNull.INSTANCE);
            profile.add("video", user.has("video") ? user.get("video") : none);
        } else {
            profile.add("company", companyJson(find("companies", str(user, "company"))));
        }
        return json(200, profile);
    }

    private JsonObject person(JsonObject user) {
        JsonObject person = new JsonObject();
        person.addProperty("uuid", str(user, "uuid"));
        person.addProperty("name", str(user, "name"));
        person.addProperty("email", str(user, "email"));
        person.addProperty("avatar", url() + "files/user-" + str(user, "uuid") + ".png");
        return person;
    }

    // ---------------------------------------------------------------- interviews

    private Response interviews(HttpExchange ex, String method, JsonObject user, String[] p) throws IOException {
        if (p.length == 2) {
            boolean v2 = p[0].equals("v2.0");
            return interviewList(ex, user, v2);
        }
        JsonObject interview = find("interviews", p[2]);
        if (interview == null || !visible(user, interview))
            return json(404, error(404, "interview_not_found"));
        if (p.length == 3) {
            switch (method) {
                case "GET":
                    return json(200, p[0].equals("v2.0") ? interviewJsonV2(interview) : interviewJson(interview));
                case "PUT":
                    JsonObject change = JsonParser.parseString(body(ex)).getAsJsonObject();
                    if (change.has("status")) {
                        interview.addProperty("status", change.get("status").getAsString());
                        interview.addProperty("updated_at", now());
                    }
                    return json(200, interviewJson(interview));
                case "DELETE":
                    data.getAsJsonArray("interviews").remove(interview);
                    return json(200, new JsonObject());
                default:
                    return notFound();
            }
        }
        if (p[3].equals("ratings"))
            return ratings(ex, method, user, interview, null);
        if (!p[3].equals("questions"))
            return notFound();
        if (p.length == 4)
            return json(200, questionList(interview));
        JsonObject question = null;
        for (JsonElement e : interview.getAsJsonArray("questions"))
            if (str(e.getAsJsonObject(), "uuid").equals(p[4]))
                question = e.getAsJsonObject();
        if (question == null)
            return json(404, error(404, "question_not_found"));
        if (p.length == 5) {
            if (method.equals("PUT"))
                updateQuestion(interview, question, JsonParser.parseString(body(ex)).getAsJsonObject());
            return json(200, questionJson(question));
        }
        if (p[5].equals("comments"))
            return comments(ex, method, user, interview, question);
        if (p[5].equals("ratings"))
            return ratings(ex, method, user, interview, question);
        return notFound();
    }

    private boolean visible(JsonObject user, JsonObject interview) {
        if (str(user, "type").equals("job_seeker"))
            return str(interview, "assigned_to").equals(str(user, "uuid"));
        JsonObject job = find("jobs", str(interview, "job"));
        return job != null && str(job, "company").equals(str(user, "company"));
    }

    /** Honours the Type, Status, Order-by and Range headers and the search parameter. */
    private Response interviewList(HttpExchange ex, JsonObject user, boolean v2) {
        String type = header(ex, "Type"), status = header(ex, "Status"), range = header(ex, "Range");
        String search = query(ex).getOrDefault("search", "").toLowerCase(Locale.US);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("interviews")) {
            JsonObject interview = e.getAsJsonObject();
            if (!visible(user, interview))
                continue;
            if (!type.isEmpty() && !type.equals(str(interview, "type")))
                continue;
            if (!status.isEmpty() && !status.equals(str(interview, "status")))
                continue;
            JsonObject json = v2 ? interviewJsonV2(interview) : interviewJson(interview);
            String text = (json.getAsJsonObject("company").get("name").getAsString() + " "
                    + json.getAsJsonObject("job_post").get("title").getAsString() + " "
                    + json.getAsJsonObject("assigned_to").get("name").getAsString()).toLowerCase(Locale.US);
            if (!search.isEmpty() && !text.contains(search))
                continue;
            matches.add(json);
        }
        if ("scheduled_desc".equals(header(ex, "Order-by")))
            matches.sort((a, b) -> str(b, "scheduled_at").compareTo(str(a, "scheduled_at")));
        int from = 0, to = matches.size();
        if (range.matches("\\d+-\\d+")) {
            from = Math.min(Integer.parseInt(range.split("-")[0]), matches.size());
            to = Math.max(from, Math.min(Integer.parseInt(range.split("-")[1]), matches.size()));
        }
        JsonArray page = new JsonArray();
        for (JsonObject json : matches.subList(from, to))
            page.add(json);
        return json(200, page);
    }

    private JsonObject interviewJson(JsonObject interview) {
        JsonObject job = find("jobs", str(interview, "job"));
        JsonObject json = new JsonObject();
        json.addProperty("uuid", str(interview, "uuid"));
        json.addProperty("type", str(interview, "type"));
        json.addProperty("status", str(interview, "status"));
        json.add("company", companyJson(find("companies", str(job, "company"))));
        JsonObject jobPost = new JsonObject();
        jobPost.addProperty("uuid", str(job, "uuid"));
        jobPost.addProperty("title", str(job, "title"));
        jobPost.addProperty("status", str(job, "status"));
        for (String video : new String[]{"intro_video", "outro_video", "welcome_video"}) {
            if (job.has(video))
                jobPost.add(video, sources(job.get(video).getAsString(), null));
        }
        json.add("job_post", jobPost);
        json.add("assigned_to", person(find("users", str(interview, "assigned_to"))));
        for (String date : new String[]{"completed_at", "scheduled_at", "updated_at"})
            json.add(date, interview.has(date) ? interview.get(date) : JsonNull.INSTANCE);
        json.add("rating", interviewRating(interview));
        return json;
    }

    private JsonObject interviewJsonV2(JsonObject interview) {
        JsonObject json = interviewJson(interview);
        JsonObject completion = new JsonObject();
        completion.addProperty("uuid", str(interview, "uuid"));
        completion.addProperty("complete", flag(interview, "questionnaire_complete"));
        completion.addProperty("stale", flag(interview, "questionnaire_stale"));
        json.add("questionnaire_completion", completion);
        return json;
    }

    /** The average of every rating given to the interview's questions, or null. */
    private JsonElement interviewRating(JsonObject interview) {
        float sum = 0;
        int count = 0;
        for (JsonElement e : data.getAsJsonArray("ratings")) {
            JsonObject rating = e.getAsJsonObject();
            if (str(rating, "interview").equals(str(interview, "uuid"))) {
                sum += Float.parseFloat(str(rating, "rating"));
                count++;
            }
        }
        return count == 0 ? JsonNull.INSTANCE : new Gson().toJsonTree(String.format(Locale.US, "%.1f", sum / count));
    }

    // ---------------------------------------------------------------- questions

    private JsonObject questionList(JsonObject interview) {
        JsonObject json = new JsonObject();
        json.add("terms", interview.has("terms") ? interview.get("terms") : JsonNull.INSTANCE);
        json.add("rating", interviewRating(interview));
        JsonArray questions = new JsonArray();
        for (JsonElement e : interview.getAsJsonArray("questions"))
            questions.add(questionJson(e.getAsJsonObject()));
        json.add("questions", questions);
        return json;
    }

    private JsonObject questionJson(JsonObject question) {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", str(question, "uuid"));
        json.addProperty("text", str(question, "text"));
        json.addProperty("think_time", str(question, "think_time"));
        json.addProperty("time_limit", str(question, "time_limit"));
        int allowed = question.get("takes").getAsInt(), used = question.has("takes_used") ? question.get("takes_used").getAsInt() : 0;
        JsonObject takes = new JsonObject();
        takes.addProperty("completed", used);
        takes.addProperty("remaining", allowed < 0 ? -1 : Math.max(0, allowed - used));
        json.add("takes", takes);
        json.add("started_at", question.has("started_at") ? question.get("started_at") : JsonNull.INSTANCE);
        // A skipped question is done too: the app moves on only past completed questions.
        json.addProperty("completed", done(question));
        json.addProperty("skipped", flag(question, "skipped"));
        if (question.has("video_question"))
            json.add("video_question", sources(question.get("video_question").getAsString(), null));
        if (question.has("answer") || question.has("answer_thumbnail"))
            json.add("video_answer", sources(question.has("answer") ? question.get("answer").getAsString() : null,
                    question.has("answer_thumbnail") ? question.get("answer_thumbnail").getAsString() : null));
        return json;
    }

    private void updateQuestion(JsonObject interview, JsonObject question, JsonObject change) {
        if (change.has("new_take"))
            question.addProperty("takes_used", (question.has("takes_used") ? question.get("takes_used").getAsInt() : 0) + 1);
        if (change.has("started") && !question.has("started_at"))
            question.addProperty("started_at", now());
        if (change.has("completed"))
            question.addProperty("completed", true);
        if (change.has("skipped"))
            question.addProperty("skipped", true);
        boolean allDone = true;
        for (JsonElement e : interview.getAsJsonArray("questions"))
            allDone &= done(e.getAsJsonObject());
        if (allDone && !str(interview, "status").equals("completed")) {
            interview.addProperty("status", "completed");
            interview.addProperty("completed_at", now());
        }
        interview.addProperty("updated_at", now());
    }

    // ---------------------------------------------------------------- comments and ratings

    private Response comments(HttpExchange ex, String method, JsonObject user, JsonObject interview, JsonObject question) throws IOException {
        JsonArray all = data.getAsJsonArray("comments");
        if (method.equals("POST")) {
            JsonObject comment = new JsonObject();
            comment.addProperty("uuid", UUID.randomUUID().toString());
            comment.addProperty("interview", str(interview, "uuid"));
            comment.addProperty("question", str(question, "uuid"));
            comment.addProperty("user", str(user, "uuid"));
            comment.addProperty("text", JsonParser.parseString(body(ex)).getAsJsonObject().get("text").getAsString());
            comment.addProperty("created_at", now());
            all.add(comment);
            return json(201, feedbackJson(comment, "text"));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : all)
            if (str(e.getAsJsonObject(), "question").equals(str(question, "uuid")))
                list.add(feedbackJson(e.getAsJsonObject(), "text"));
        return json(200, list);
    }

    private Response ratings(HttpExchange ex, String method, JsonObject user, JsonObject interview, JsonObject question) throws IOException {
        JsonArray all = data.getAsJsonArray("ratings");
        String questionUuid = question == null ? "" : str(question, "uuid");
        if (method.equals("POST")) {
            String value = JsonParser.parseString(body(ex)).getAsJsonObject().get("rating").getAsString();
            JsonObject rating = null;
            for (JsonElement e : all) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "user").equals(str(user, "uuid")) && str(r, "question").equals(questionUuid)
                        && str(r, "interview").equals(str(interview, "uuid")))
                    rating = r;
            }
            if (rating == null) {
                rating = new JsonObject();
                rating.addProperty("uuid", UUID.randomUUID().toString());
                rating.addProperty("interview", str(interview, "uuid"));
                rating.addProperty("question", questionUuid);
                rating.addProperty("user", str(user, "uuid"));
                rating.addProperty("created_at", now());
                all.add(rating);
            }
            rating.addProperty("rating", value);
            rating.addProperty("updated_at", now());
            return json(201, feedbackJson(rating, "rating"));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : all) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "interview").equals(str(interview, "uuid")) && (question == null || str(r, "question").equals(questionUuid)))
                list.add(feedbackJson(r, "rating"));
        }
        return json(200, list);
    }

    private JsonObject feedbackJson(JsonObject stored, String field) {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", stored.has("uuid") ? str(stored, "uuid") : str(stored, "user") + "-" + str(stored, "question"));
        json.add("created_by", person(find("users", str(stored, "user"))));
        json.addProperty(field, str(stored, field));
        json.addProperty("question_uuid", str(stored, "question"));
        json.addProperty("created_at", str(stored, "created_at"));
        json.addProperty("updated_at", stored.has("updated_at") ? str(stored, "updated_at") : str(stored, "created_at"));
        return json;
    }

    // ---------------------------------------------------------------- companies, jobs, preferences

    private Response company(String uuid) {
        JsonObject company = find("companies", uuid);
        return company == null ? json(404, error(404, "company_not_found")) : json(200, companyJson(company));
    }

    private JsonObject companyJson(JsonObject company) {
        JsonObject json = new JsonObject();
        for (String field : new String[]{"uuid", "name", "website", "summary"})
            json.add(field, company.has(field) ? company.get(field) : JsonNull.INSTANCE);
        String logo = company.get("logo").isJsonNull() ? null : url() + company.get("logo").getAsString();
        json.addProperty("logo", logo);
        json.addProperty("horizontal_logo", logo);
        json.addProperty("avatar", url() + "files/company-" + str(company, "uuid") + ".png");
        return json;
    }

    private Response jobs(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("jobs")) {
            JsonObject job = e.getAsJsonObject();
            if (str(user, "type").equals("job_seeker") || str(job, "company").equals(str(user, "company"))) {
                JsonObject json = new JsonObject();
                for (String field : new String[]{"uuid", "title", "status", "description"})
                    json.addProperty(field, str(job, field));
                json.add("company", companyJson(find("companies", str(job, "company"))));
                list.add(json);
            }
        }
        return json(200, list);
    }

    private Response preferences(HttpExchange ex, String method, JsonObject user) throws IOException {
        if (!user.has("preferences")) {
            JsonObject defaults = new JsonObject();
            for (String key : new String[]{"completes_one_way_interview", "hd_mobile_videos", "one_day_before_job_post_expires",
                    "hd_web_videos", "wifi_only_uploads", "accepts_one_way_interview", "accepts_live_interview",
                    "user_publishes_job_post", "accepts_open_interview_interview", "i_publish_job_post"})
                defaults.addProperty(key, false);
            user.add("preferences", defaults);
        }
        JsonObject preferences = user.getAsJsonObject("preferences");
        if (method.equals("PUT")) {
            for (Map.Entry<String, JsonElement> change : JsonParser.parseString(body(ex)).getAsJsonObject().entrySet())
                preferences.add(change.getKey(), change.getValue());
        }
        return json(200, preferences);
    }

    private Response queueLive(HttpExchange ex, String[] p) throws IOException {
        JsonObject interview = p.length == 3 ? find("interviews", p[2]) : null;
        if (interview == null)
            return json(404, error(404, "interview_not_found"));
        interview.add("queued_server", JsonParser.parseString(body(ex)).getAsJsonObject().get("server"));
        JsonObject json = new JsonObject();
        json.addProperty("queued", true);
        json.add("server", interview.get("queued_server"));
        return json(200, json);
    }

    // ---------------------------------------------------------------- uploads

    private Response resumable(Map<String, String> query) {
        String parent = query.getOrDefault("parent_uuid", "");
        JsonObject json = new JsonObject();
        boolean uploaded = files.containsKey(parent + ".mp4");
        json.addProperty("code", uploaded ? "200" : "404");
        json.addProperty("reason", uploaded ? "upload_complete" : "chunk_not_found");
        return json(uploaded ? 200 : 404, json);
    }

    /** Takes the multipart POST of the upload service and makes the file the answer (or profile) video. */
    private Response upload(HttpExchange ex, String kind) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.contains("boundary="))
            return json(400, error(400, "multipart_expected"));
        Map<String, byte[]> parts = multipart(readAll(ex.getRequestBody()), contentType.substring(contentType.indexOf("boundary=") + 9));
        String parent = parts.containsKey("parent_uuid") ? new String(parts.get("parent_uuid"), StandardCharsets.UTF_8) : "";
        if (!parts.containsKey("file") || !"video_answer".equals(new String(parts.getOrDefault("type", new byte[0]), StandardCharsets.UTF_8)))
            return json(400, error(400, "file_missing"));
        String name = parent + ".mp4";
        if (kind.equals("profile")) {
            JsonObject user = find("users", parent);
            if (user == null)
                return json(404, error(404, "profile_not_found"));
            files.put(name, parts.get("file"));
            JsonObject video = new JsonObject();
            video.addProperty("uuid", parent);
            video.addProperty("mp4", url() + "files/" + name);
            user.add("video", video);
            return json(201, video);
        }
        for (JsonElement e : data.getAsJsonArray("interviews")) {
            for (JsonElement q : e.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                if (str(question, "uuid").equals(parent)) {
                    files.put(name, parts.get("file"));
                    question.addProperty("answer", "files/" + name);
                    question.addProperty("device", new String(parts.getOrDefault("device", new byte[0]), StandardCharsets.UTF_8));
                    JsonObject json = new JsonObject();
                    json.addProperty("uuid", parent);
                    json.addProperty("status", "uploaded");
                    return json(201, json);
                }
            }
        }
        return json(404, error(404, "question_not_found"));
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (split < 0 || nameAt < 0 || nameAt > split)
                continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ---------------------------------------------------------------- V2 questionnaire page

    private Response questionnaire(HttpExchange ex, String method) throws IOException {
        String interviewUuid = method.equals("POST") ? form(body(ex)).get("interviewUuid") : query(ex).get("interviewUuid");
        JsonObject interview = interviewUuid == null ? null : find("interviews", interviewUuid);
        if (interview == null)
            return new Response(404, "text/html", "<html><body>Unknown interview</body></html>".getBytes(StandardCharsets.UTF_8));
        if (method.equals("POST")) {
            interview.addProperty("questionnaire_complete", true);
            interview.addProperty("questionnaire_stale", false);
            return new Response(200, "text/html", ("<html><body><script>androidDevice.postMessage("
                    + "JSON.stringify({event:'complete'}), location.origin);</script>Thank you.</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        String page = "<html><body onload=\"androidDevice.postMessage(JSON.stringify({event:'ready'}), location.origin)\">"
                + "<h1>Before your interview</h1><form method=\"post\" action=\"/mobile-react-applets/questionnaire\">"
                + "<input type=\"hidden\" name=\"interviewUuid\" value=\"" + str(interview, "uuid") + "\">"
                + "<label>How did you hear about us? <input name=\"answer\"></label>"
                + "<button type=\"submit\">Submit</button></form></body></html>";
        return new Response(200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private static class Response {
        final int code;
        final String type;
        final byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Response json(int code, JsonElement body) {
        return new Response(code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Response notFound() {
        return json(404, error(404, "not_found"));
    }

    private static JsonObject error(int code, String reason) {
        JsonObject json = new JsonObject();
        json.addProperty("code", String.valueOf(code));
        json.addProperty("reason", reason);
        return json;
    }

    private JsonObject sources(String mp4, String thumbnail) {
        JsonObject sources = new JsonObject();
        sources.addProperty("mp4", mp4 == null ? null : url() + mp4);
        sources.addProperty("thumbnail", thumbnail == null ? null : url() + thumbnail);
        JsonObject video = new JsonObject();
        video.add("sources", sources);
        return video;
    }

    private JsonObject find(String collection, String uuid) {
        for (JsonElement e : data.getAsJsonArray(collection))
            if (str(e.getAsJsonObject(), "uuid").equals(uuid))
                return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object == null ? null : object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean flag(JsonObject object, String field) {
        return object.has(field) && object.get(field).getAsBoolean();
    }

    /** A question is done once it is completed or skipped. */
    private static boolean done(JsonObject question) {
        return flag(question, "completed") || flag(question, "skipped");
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null || value.equals("null") ? "" : value;
    }

    private static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null)
            return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
        return values;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("video") || type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
