// Stand-in for the content server, which can't be had here: a small working replacement in plain
// JDK that answers the app's requests (search, rss, resource, ad) from the files in stubs/server/data.
// Run: java stubs/server/com/calvetro/stub/ContentServer.java [port]   (from the project folder)
package com.calvetro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

public class ContentServer {

    private final HttpServer server;
    private final Path dataDir;
    private final List<String[]> articles = new ArrayList<>();   // bookmark, id, pubDate, title, author, text, has image
    private final Map<String, String> prices = new LinkedHashMap<>();
    private final List<String[]> ads = new ArrayList<>();        // tab ("*" for any), text, click path
    private final AtomicInteger nextAd = new AtomicInteger();
    public final AtomicInteger views = new AtomicInteger();
    public final AtomicInteger clicks = new AtomicInteger();
    public final AtomicInteger audits = new AtomicInteger();

    public ContentServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String line : Files.readAllLines(dataDir.resolve("articles.tsv"))) {
            if (!line.isEmpty() && !line.startsWith("#")) articles.add(line.split("\t", -1));
        }
        for (String line : Files.readAllLines(dataDir.resolve("symbols.tsv"))) {
            String[] cols = line.split("\t");
            if (cols.length == 2) prices.put(cols[0], cols[1]);
        }
        for (String line : Files.readAllLines(dataDir.resolve("ads.tsv"))) {
            if (!line.isEmpty() && !line.startsWith("#")) ads.add(line.split("\t", -1));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mpp/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/mpp/".length());
            Map<String, List<String>> params = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/mpp/";
            switch (path) {
                case "search": send(ex, 200, gzip(search(params, base))); break;
                case "rss": send(ex, 200, gzip(rss(params, base))); break;
                case "resource": resource(ex, first(params, "name")); break;
                case "ad": send(ex, 200, ad(params, base).getBytes(StandardCharsets.UTF_8)); break;
                case "image": send(ex, 200, Files.readAllBytes(dataDir.resolve("image.png"))); break;
                case "audit": audits.incrementAndGet(); send(ex, 200, new byte[] {'o', 'k'}); break;
                default: send(ex, 404, new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        }
    }

    /** Articles whose title or text holds every key (quotes dropped), case ignored, as channel SEARCH. */
    private String search(Map<String, List<String>> params, String base) {
        int max = Integer.parseInt(first(params, "maxitems").isEmpty() ? "200" : first(params, "maxitems"));
        StringBuilder xml = new StringBuilder("<rss><channel id=\"SEARCH\" label=\"Search\">");
        int count = 0;
        for (String[] a : articles) {
            String hay = (a[3] + " " + a[5]).toLowerCase();
            boolean all = params.containsKey("key");
            for (String key : params.getOrDefault("key", List.of())) {
                all &= hay.contains(key.replaceAll("[\"']", "").toLowerCase());
            }
            if (all && count++ < max) item(xml, a, base);
        }
        return xml.append("</channel></rss>").toString();
    }

    /** A bookmark's articles; for a stock request one quote per symbol, unknown symbols flagged invalid. */
    private String rss(Map<String, List<String>> params, String base) {
        String id = first(params, "id");
        StringBuilder xml = new StringBuilder("<rss><channel id=\"").append(esc(id)).append("\">");
        String stocks = params.containsKey("typeadd") ? first(params, "typeadd")
                : params.containsKey("typerepl") ? first(params, "typerepl") : null;
        if (stocks != null) {
            String[] fields = stocks.split("\r");
            for (String symbol : fields[fields.length - 1].split(",")) {
                String price = prices.get(symbol);
                xml.append("<item id=\"STK_").append(esc(symbol)).append("\"><title>").append(esc(symbol))
                   .append(price != null ? " " + price : " unknown symbol").append("</title><pubDate>0</pubDate>")
                   .append("<stock symbol=\"").append(esc(symbol)).append("\" valid=\"").append(price != null ? 1 : 0)
                   .append("\"/></item>");
            }
        } else if (!params.containsKey("typerm")) {
            for (String[] a : articles) {
                if (a[0].equals(id)) item(xml, a, base);
            }
        }
        return xml.append("</channel></rss>").toString();
    }

    private void item(StringBuilder xml, String[] a, String base) {
        xml.append("<item id=\"").append(esc(a[1])).append("\"><title>").append(esc(a[3])).append("</title><author>")
           .append(esc(a[4])).append("</author><link>").append(esc("article/" + a[1])).append("</link><description>")
           .append(esc(a[5])).append("</description><pubDate>").append(a[2]).append("</pubDate>");
        if (a.length > 6 && a[6].equals("1")) {
            xml.append("<enclosure type=\"image/png\" url=\"").append(esc(base + "image?article=" + a[1])).append("\" caption=\"")
               .append(esc(a[3])).append("\"/>");
        }
        xml.append("</item>");
    }

    /** The resource's themes, gzipped, with a token that changes when the data file does. */
    private void resource(HttpExchange ex, String name) throws IOException {
        Path file = dataDir.resolve("resources").resolve(name + ".xml");
        if (name.isEmpty() || name.contains("/") || !Files.exists(file)) {
            send(ex, 404, new byte[0]);
            return;
        }
        byte[] body = Files.readAllBytes(file);
        ex.getResponseHeaders().add("X-Token", Integer.toHexString(java.util.Arrays.hashCode(body)));
        send(ex, 200, gzip(new String(body, StandardCharsets.UTF_8)));
    }

    /** Counts a view (type 0) or click (type 1) report, or hands out the next ad for the tab. */
    private String ad(Map<String, List<String>> params, String base) {
        if (params.containsKey("report")) {
            (first(params, "type").equals("1") ? clicks : views).incrementAndGet();
            return "ok";
        }
        String tab = first(params, "tab");
        List<Integer> fit = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            if (ads.get(i)[0].equals("*") || ads.get(i)[0].equals(tab)) fit.add(i);
        }
        if (fit.isEmpty()) return "";
        int n = fit.get(nextAd.getAndIncrement() % fit.size());
        String[] ad = ads.get(n);
        return "image=" + base + "image?ad=" + n + "\nlink=" + base.replace("http://", "wap://") + ad[2] + "\ntext=" + ad[1] + "\nalttext=" + ad[1]
                + "\naudit=" + base + "audit?id=" + n + "\nreport=ad:" + n + "\nttl=60000\n";
    }

    private static Map<String, List<String>> parse(String body) {
        Map<String, List<String>> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.computeIfAbsent(pair.substring(0, eq), k -> new ArrayList<>())
                      .add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? "" : values.get(0);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        ContentServer server = new ContentServer(port, Paths.get("stubs/server/data"));
        System.out.println("content server on http://localhost:" + server.port() + "/mpp/");
    }
}
