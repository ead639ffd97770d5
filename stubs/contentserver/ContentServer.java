/*
 * Every request rescans the issues folder and rereads each issue.json, so changes to the content
 * folder show in the next answer. handle dispatches on the path, builds a map and writes it as
 * JSON through Moshi, turning SecurityException into 403 and IllegalArgumentException, including
 * number parse failures, into 400. The granted set is the only state that changes between
 * requests, and it is a concurrent set so a test can grant while requests run.
 */
package contentserver;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stand-in for the publisher's content server, on 127.0.0.1. It serves a content folder that holds
 * one folder per issue, issues/CUSTOMER/CATALOG, with an issue.json (title "publisher/publication",
 * publicationDate yyyy-MM-dd, spreadVersion, pageCount, sections of name and page, the issues it
 * replaces as CUSTOMER/CATALOG) and its images,
 * and computes each answer from those files:
 * /provisional?titles=A,B&date=D&count=N (per title the N newest issues on or before D, where D is
 * yyyy-MM-dd, today, tomorrow or yesterday), /provisional?customer=C&catalog=N,
 * /related?titles=A&payloads=C/N&sort=asc|desc&count=N (other issues of the titles),
 * /dates?titles=A,B (earliest and latest date), /teasers?titles=A&years=1,5&deviation=D (the issue
 * nearest to each number of years ago), /search?query=Q&titles=A&from=D&to=D&offset=N&limit=N (the
 * articles of an issue's articles.json that hold the query), and the files themselves. It is the publisher's
 * access check too: /authenticate.php answers no access unless a test's own call to grant allowed
 * the issue, and /download?customer=C&catalog=N&secret=S lists the pages of an issue only for the
 * secret that the granted check handed out, with its articles and the article engine's page.
 * /share/token and /share/email answer the token and the mail text for sharing an article. It is the ad server too (/ad answers the ad stored for
 * the targeted issue) and the web-widget service (/widget/MODE answers the widget page).
 */
public final class ContentServer {
    private static final DateTimeFormatter FORMATTED = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter DETAILED = DateTimeFormatter.ofPattern("EEEE, d. MMMM yyyy", java.util.Locale.GERMAN);

    private final Set<String> granted = ConcurrentHashMap.newKeySet();
    private final File folder;
    private final HttpServer server;
    private final Moshi moshi = new Moshi.Builder().build();
    private final JsonAdapter<Map<String, Object>> mapAdapter =
            moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class));

    public ContentServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Gives access to an issue; only a test calls this. */
    public void grant(String customer, int catalog) {
        granted.add(customer + "/" + catalog);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            switch (path) {
                case "/provisional":
                    send(exchange, 200, "application/json", json(provisional(query, base)));
                    break;
                case "/related":
                    send(exchange, 200, "application/json", json(related(query, base)));
                    break;
                case "/authenticate.php":
                    send(exchange, 200, "application/json", json(authenticate(query)));
                    break;
                case "/download":
                    send(exchange, 200, "application/json", json(download(query, base)));
                    break;
                case "/dates":
                    send(exchange, 200, "application/json", json(dates(query)));
                    break;
                case "/share/token":
                    send(exchange, 200, "text/plain", token(query).getBytes(StandardCharsets.UTF_8));
                    break;
                case "/share/email":
                    send(exchange, 200, "application/json", json(Map.of("content", sharedText(query))));
                    break;
                case "/search":
                    send(exchange, 200, "application/json", json(search(query)));
                    break;
                case "/teasers":
                    send(exchange, 200, "application/json", json(teasers(query, base)));
                    break;
                case "/ad":
                    Map<String, Object> ad = ad(query, base);
                    if (ad == null) {
                        exchange.sendResponseHeaders(204, -1);
                        exchange.close();
                    } else {
                        send(exchange, 200, "application/json", json(ad));
                    }
                    break;
                default:
                    if (path.startsWith("/widget/")) {
                        send(exchange, 200, "text/html", widget(path.substring(8), query));
                        break;
                    }
                    File file = new File(folder, path).getCanonicalFile();
                    // A canonical path that leaves the content folder, as through .. segments, and
                    // anything that is not a plain file both answer 404.
                    if (!file.toPath().startsWith(folder.getCanonicalFile().toPath()) || !file.isFile()) {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html" : "application/octet-stream";
                        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
                    }
            }
        } catch (SecurityException e) {
            send(exchange, 403, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> provisional(Map<String, String> query, String base) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        String date;
        if (query.containsKey("customer")) {
            date = null;
            for (Map<String, Object> issue : issues()) {
                if (issue.get("customer").equals(query.get("customer")) && issue.get("catalog").equals(query.get("catalog"))) {
                    items.add(item(issue, base));
                }
            }
        } else {
            LocalDate until = day(required(query, "date"));
            date = until.toString();
            int count = Integer.parseInt(query.getOrDefault("count", "1"));
            for (String title : titles(query)) {
                issues().stream()
                        .filter(issue -> issue.get("title").equals(title))
                        .filter(issue -> !LocalDate.parse((String) issue.get("publicationDate")).isAfter(until))
                        .sorted(newestFirst())
                        .limit(count)
                        .forEach(issue -> items.add(item(issue, base)));
            }
            // Each title adds its own newest issues, so the merged list is sorted again, newest
            // first; yyyy-MM-dd strings sort like dates, so 2024-03-02 comes before 2024-02-28.
            items.sort(Comparator.comparing((Map<String, Object> item) -> (String) item.get("publicationDate")).reversed());
        }
        return answer(date, items);
    }

    private Map<String, Object> related(Map<String, String> query, String base) throws IOException {
        List<String> titles = titles(query);
        // With no payloads the split gives one empty string, which matches no CUSTOMER/CATALOG, so
        // nothing is excluded.
        List<String> payloads = Arrays.asList(query.getOrDefault("payloads", "").split(","));
        Comparator<Map<String, Object>> order = "asc".equals(query.get("sort")) ? newestFirst().reversed() : newestFirst();
        List<Map<String, Object>> items = issues().stream()
                .filter(issue -> titles.contains(issue.get("title")))
                .filter(issue -> !payloads.contains(issue.get("customer") + "/" + issue.get("catalog")))
                .sorted(order)
                .limit(Integer.parseInt(query.getOrDefault("count", "10")))
                .map(issue -> item(issue, base))
                .collect(Collectors.toList());
        return answer(null, items);
    }

    private static String secret(String payload) {
        return "secret-" + payload.replace('/', '-');
    }

    private Map<String, Object> authenticate(Map<String, String> query) {
        String payload = required(query, "customer") + "/" + required(query, "catalog");
        boolean access = granted.contains(payload);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access", access);
        answer.put("secret", access ? secret(payload) : "");
        return answer;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> download(Map<String, String> query, String base) throws IOException {
        String payload = required(query, "customer") + "/" + required(query, "catalog");
        // Both the grant and the secret from authenticate are needed; for WAZ/123 the secret is
        // secret-WAZ-123.
        if (!granted.contains(payload) || !secret(payload).equals(query.get("secret"))) {
            throw new SecurityException("no access to " + payload);
        }
        for (Map<String, Object> issue : issues()) {
            if (payload.equals(issue.get("customer") + "/" + issue.get("catalog"))) {
                List<Map<String, Object>> pages = new ArrayList<>();
                for (int number = 1; number <= ((Number) issue.get("pageCount")).intValue(); number++) {
                    Map<String, Object> page = new LinkedHashMap<>();
                    page.put("number", number);
                    page.put("image", base + "/issues/" + payload + "/cover.png");
                    pages.add(page);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("pages", pages);
                answer.put("template", base + "/templates/article-engine.html");
                // File.lastModified gives milliseconds, or 0 when the template file is absent.
                answer.put("template_version", String.valueOf(new File(folder, "templates/article-engine.html").lastModified()));
                List<Map<String, Object>> articles = new ArrayList<>();
                for (Map<String, Object> article : articles(issue)) {
                    Map<String, Object> stored = new LinkedHashMap<>(article);
                    List<Map<String, Object>> narrations = new ArrayList<>();
                    for (Object narration : (List<?>) article.getOrDefault("narratedArticles", List.of())) {
                        Map<String, Object> resolved = new LinkedHashMap<>((Map<String, Object>) narration);
                        resolved.put("url", base + "/issues/" + payload + "/" + resolved.get("url"));
                        narrations.add(resolved);
                    }
                    stored.put("narratedArticles", narrations);
                    articles.add(stored);
                }
                answer.put("articles", articles);
                return answer;
            }
        }
        throw new IllegalArgumentException("no issue " + payload);
    }

    private Map<String, Object> dates(Map<String, String> query) throws IOException {
        List<String> titles = titles(query);
        List<String> dates = issues().stream().filter(issue -> titles.contains(issue.get("title")))
                .map(issue -> (String) issue.get("publicationDate")).sorted().collect(Collectors.toList());
        if (dates.isEmpty()) {
            throw new IllegalArgumentException("no issues of " + titles);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("earliest", dates.get(0));
        answer.put("latest", dates.get(dates.size() - 1));
        return answer;
    }

    /**
     * The ad for the issue that a request targets (its customer and folderid), from the issue's
     * ad.json, with image names turned into the images' URLs; null for no fill.
     */
    private Map<String, Object> ad(Map<String, String> query, String base) throws IOException {
        String issue = "issues/" + query.get("customer") + "/" + query.get("folderid") + "/";
        File file = new File(folder, issue + "ad.json");
        // No customer or no ad.json gives null, which handle answers with 204 and no body.
        if (!query.containsKey("customer") || !file.isFile()) {
            return null;
        }
        Map<String, Object> ad = new HashMap<>(mapAdapter.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        Map<String, Object> images = new LinkedHashMap<>();
        ((Map<?, ?>) ad.getOrDefault("images", Map.of())).forEach((name, image) -> images.put((String) name, base + "/" + issue + image));
        ad.put("images", images);
        return ad;
    }

    /** A widget page of the web-widget service for its mode, slot, key and region. */
    private static byte[] widget(String mode, Map<String, String> query) {
        String page = "<html><body data-mode=\"" + mode + "\" data-slot=\"" + query.getOrDefault("slot", "") + "\" data-key=\""
                + query.getOrDefault("key", "") + "\"><h1>Angebote " + query.getOrDefault("region", "") + "</h1></body></html>";
        return page.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The articles of the titles' issues within the date range whose title or text holds the
     * query, newest issue first, a page of them from the offset, each with a snippet around the
     * first match.
     */
    private Map<String, Object> search(Map<String, String> query) throws IOException {
        String text = required(query, "query").toLowerCase(java.util.Locale.ROOT);
        List<String> titles = titles(query);
        String from = query.getOrDefault("from", "");
        String to = query.getOrDefault("to", "");
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "60"));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> issue : issues().stream().sorted(newestFirst()).collect(Collectors.toList())) {
            String date = (String) issue.get("publicationDate");
            // from and to compare as date strings and are inclusive; an empty bound is not
            // applied.
            if (!titles.contains(issue.get("title")) || (!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)) {
                continue;
            }
            for (Map<String, Object> article : articles(issue)) {
                String plain = (article.get("title") + " " + article.get("content")).replaceAll("<[^>]*>", "");
                int at = plain.toLowerCase(java.util.Locale.ROOT).indexOf(text);
                if (at >= 0) {
                    int end = at + text.length();
                    Map<String, Object> hit = new LinkedHashMap<>();
                    hit.put("customer", issue.get("customer"));
                    hit.put("catalog_id", Integer.parseInt((String) issue.get("catalog")));
                    hit.put("title", article.get("title"));
                    // Up to 40 characters before the match, the match in bold, then up to 60
                    // after; a 4-character match at 100 in a 300-character text gives characters
                    // 60–99, <b>100–103</b>, then 104–163.
                    hit.put("snippets", List.of(plain.substring(Math.max(0, at - 40), at) + "<b>" + plain.substring(at, end) + "</b>"
                            + plain.substring(end, Math.min(plain.length(), end + 60))));
                    hit.put("date", date);
                    hits.add(hit);
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("offset", offset);
        answer.put("limit", limit);
        answer.put("max_snippets", 1);
        answer.put("text_snippet_length", 100);
        answer.put("max_results", hits.size());
        // With offset 0 and limit 60, 75 hits give next_offset 60, while exactly 60 hits give
        // null.
        answer.put("next_offset", offset + limit < hits.size() ? offset + limit : null);
        // An offset past the end clamps to an empty page instead of failing.
        answer.put("results", hits.subList(Math.min(offset, hits.size()), Math.min(offset + limit, hits.size())));
        return answer;
    }

    /** The token that a shared link of an article carries. */
    private static String token(Map<String, String> query) {
        return "t" + Integer.toHexString((required(query, "customer") + "/" + required(query, "ref")).hashCode());
    }

    /** An article as a mail shares it: its title and its text without markup. */
    private String sharedText(Map<String, String> query) throws IOException {
        String ref = required(query, "ref");
        for (Map<String, Object> issue : issues()) {
            if (issue.get("customer").equals(query.get("customer")) && issue.get("catalog").equals(query.get("catalog"))) {
                for (Map<String, Object> article : articles(issue)) {
                    if (ref.equals(article.get("refID"))) {
                        return article.get("title") + "\n\n" + String.valueOf(article.get("content")).replaceAll("<[^>]*>", "");
                    }
                }
            }
        }
        throw new IllegalArgumentException("no article " + ref);
    }

    /** The articles of an issue, from its articles.json; none without one. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> articles(Map<String, Object> issue) throws IOException {
        File file = new File(folder, "issues/" + issue.get("customer") + "/" + issue.get("catalog") + "/articles.json");
        if (!file.isFile()) {
            return List.of();
        }
        return (List<Map<String, Object>>) moshi.adapter(List.class).fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * For each number of years ago the issue of the titles nearest to that day, within the
     * deviation in days.
     */
    private Map<String, Object> teasers(Map<String, String> query, String base) throws IOException {
        List<String> titles = titles(query);
        int deviation = Integer.parseInt(query.getOrDefault("deviation", "0"));
        List<Map<String, Object>> teasers = new ArrayList<>();
        for (String years : required(query, "years").split(",")) {
            LocalDate day = LocalDate.now().minusYears(Integer.parseInt(years.trim()));
            issues().stream().filter(issue -> titles.contains(issue.get("title")))
                    .min(Comparator.comparing(issue -> Math.abs(LocalDate.parse((String) issue.get("publicationDate")).toEpochDay() - day.toEpochDay())))
                    .filter(issue -> Math.abs(LocalDate.parse((String) issue.get("publicationDate")).toEpochDay() - day.toEpochDay()) <= deviation)
                    .ifPresent(issue -> {
                        Map<String, Object> teaser = new LinkedHashMap<>();
                        teaser.put("customer", issue.get("customer"));
                        teaser.put("catalog", Integer.parseInt((String) issue.get("catalog")));
                        teaser.put("years", years.trim());
                        teaser.put("images", List.of(image(base, issue.get("customer") + "/" + issue.get("catalog") + "/cover.png")));
                        teasers.add(teaser);
                    });
        }
        return Map.of("teasers", teasers);
    }

    private Map<String, Object> answer(String date, List<Map<String, Object>> items) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("generated", java.time.Instant.now().toString());
        answer.put("date", date);
        answer.put("dateOffset", 0);
        answer.put("dateDirection", "older");
        answer.put("count", items.size());
        answer.put("provisionalItems", items);
        return answer;
    }

    private Map<String, Object> item(Map<String, Object> issue, String base) {
        String customer = (String) issue.get("customer");
        String catalog = (String) issue.get("catalog");
        Map<String, Object> cover = image(base, customer + "/" + catalog + "/cover.png");
        List<Map<String, Object>> frontPages = new ArrayList<>();
        for (Object section : (List<?>) issue.get("sections")) {
            Map<?, ?> values = (Map<?, ?>) section;
            Map<String, Object> frontPage = new LinkedHashMap<>();
            frontPage.put("pageNumber", ((Number) values.get("page")).intValue());
            frontPage.put("sectionName", values.get("name"));
            frontPage.put("images", List.of(cover));
            frontPages.add(frontPage);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("customer", customer);
        item.put("catalog", Integer.parseInt(catalog));
        item.put("folderId", Long.parseLong(catalog));
        item.put("spreadVersion", ((Number) issue.get("spreadVersion")).intValue());
        item.put("pageCount", ((Number) issue.get("pageCount")).intValue());
        item.put("publicationDate", issue.get("publicationDate"));
        item.put("coverImageUrl", cover.get("url"));
        item.put("largestFrontPage", cover);
        item.put("payload", customer + "/" + catalog);
        item.put("smallestFrontPage", cover);
        List<Map<String, Object>> replaces = new ArrayList<>();
        for (Object replaced : (List<?>) issue.getOrDefault("replaces", List.of())) {
            String[] parts = ((String) replaced).split("/");
            replaces.add(Map.of("customerName", parts[0], "catalogNumber", Integer.parseInt(parts[1])));
        }
        item.put("replaceList", replaces);
        item.put("newBadgeDays", 0);
        item.put("canThisReplaceAnExistingCatalog", !replaces.isEmpty());
        item.put("formattedPublicationDate", LocalDate.parse((String) issue.get("publicationDate")).format(FORMATTED));
        item.put("formattedPublicationDateDetailed", LocalDate.parse((String) issue.get("publicationDate")).format(DETAILED));
        item.put("title", issue.get("title"));
        item.put("frontPages", frontPages);
        return item;
    }

    /** An issue's image (a PNG) with the width and height its file gives. */
    private Map<String, Object> image(String base, String path) {
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("url", base + "/issues/" + path);
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(new File(folder, "issues/" + path)))) {
            // Skips the 8-byte PNG signature and the IHDR chunk's length and type, then reads
            // width and height as big-endian ints.
            in.skipBytes(16);
            image.put("width", in.readInt());
            image.put("height", in.readInt());
        } catch (IOException e) {
            throw new IllegalArgumentException("no image " + path);
        }
        return image;
    }

    private List<Map<String, Object>> issues() throws IOException {
        List<Map<String, Object>> issues = new ArrayList<>();
        File[] customers = new File(folder, "issues").listFiles(File::isDirectory);
        for (File customer : customers == null ? new File[0] : customers) {
            File[] catalogs = customer.listFiles(File::isDirectory);
            for (File catalog : catalogs == null ? new File[0] : catalogs) {
                Map<String, Object> issue = new HashMap<>(mapAdapter.fromJson(
                        new String(Files.readAllBytes(new File(catalog, "issue.json").toPath()), StandardCharsets.UTF_8)));
                issue.put("customer", customer.getName());
                issue.put("catalog", catalog.getName());
                issues.add(issue);
            }
        }
        return issues;
    }

    private static Comparator<Map<String, Object>> newestFirst() {
        return Comparator.comparing((Map<String, Object> issue) -> (String) issue.get("publicationDate")).reversed();
    }

    private static LocalDate day(String value) {
        switch (value) {
            case "today":
                return LocalDate.now();
            case "tomorrow":
                return LocalDate.now().plusDays(1);
            case "yesterday":
                return LocalDate.now().minusDays(1);
            default:
                return LocalDate.parse(value);
        }
    }

    private static List<String> titles(Map<String, String> query) {
        return Arrays.asList(required(query, "titles").split(","));
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " missing");
        }
        return value;
    }

    /** The parameters of a query string or a form body. */
    public static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                // Pairs without '=' or with an empty name are dropped, and a repeated name keeps
                // its last value.
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private byte[] json(Map<String, Object> value) {
        return mapAdapter.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
