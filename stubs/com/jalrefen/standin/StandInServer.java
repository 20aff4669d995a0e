// Stand-in for the translation servers (Google web, Yandex API, SDL, Microsoft, custom servers) and the dictionary server, on loopback.
package com.jalrefen.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Translates word by word from a small table (unknown words pass through), in each protocol that
 * the app's clients send; serves the dictionary list and StarDict zips made from the same table.
 * A request it can't read gets a 400 reply, an unknown path a 404.
 */
public class StandInServer {
    private static final List<String> LANGUAGES = Arrays.asList("en", "ru");
    private static final List<String> LANGUAGE_NAMES = Arrays.asList("English", "Russian");
    /**
     * In this stub, only these nine English-Russian pairs are known, and every other word is
     * returned unchanged. The real services translate whole sentences between many languages.
     */
    private static final String[][] WORDS = {
            {"hello", "привет"}, {"world", "мир"}, {"good", "хороший"}, {"morning", "утро"},
            {"cat", "кошка"}, {"dog", "собака"}, {"book", "книга"}, {"yes", "да"}, {"no", "нет"}};
    private static final Pattern ZIP_PATH = Pattern.compile("/dictionaries/([a-z]{2})([a-z]{2})\\.zip");
    private static final Gson GSON = new Gson();
    private final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Port 0 takes a free port. */
    public static StandInServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        return new StandInServer(server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs until killed; the port is args[0], 8080 by default. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            Matcher zip = ZIP_PATH.matcher(path);
            switch (path) {
                case "/translate_a/single": { // Google web: GET ?sl&tl&q (sl "auto" = detect)
                    String text = need(query, "q");
                    String from = detect(text, orAuto(query.get("sl")));
                    Object segment = Arrays.asList(translate(text, from, need(query, "tl")), text, null, null, 1);
                    reply(exchange, 200, "application/json", GSON.toJson(Arrays.asList(Collections.singletonList(segment), null, from)));
                    break;
                }
                // This stub reads no API key here, unlike the real Yandex endpoint, which refuses
                // requests without one.
                case "/api/v1.5/tr.json/translate": { // Yandex: form text, lang "to" or "from-to"
                    Map<String, String> form = params(body);
                    String text = need(form, "text");
                    String[] lang = need(form, "lang").split("-");
                    String from = detect(text, lang.length > 1 ? lang[0] : null);
                    String to = lang[lang.length - 1];
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("code", 200);
                    result.put("lang", from + "-" + to);
                    result.put("text", Collections.singletonList(translate(text, from, to)));
                    reply(exchange, 200, "application/json", GSON.toJson(result));
                    break;
                }
                case "/freetranslation/translations/text": { // SDL: JSON text, source ("auto" = detect), target
                    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                    String text = need(request, "text");
                    String translation = translate(text, detect(text, orAuto(need(request, "source"))), need(request, "target"));
                    reply(exchange, 200, "application/json", GSON.toJson(Collections.singletonMap("translation", translation)));
                    break;
                }
                // This stub checks no subscription key header and no api-version parameter, both
                // of which the real Microsoft Translator service requires.
                case "/translate": { // Microsoft: ?from&to (no from = detect), JSON [{"Text"}]
                    String text = need(JsonParser.parseString(body).getAsJsonArray().get(0).getAsJsonObject(), "Text");
                    String to = need(query, "to");
                    Map<String, String> translation = new LinkedHashMap<>();
                    translation.put("text", translate(text, detect(text, query.get("from")), to));
                    translation.put("to", to);
                    reply(exchange, 200, "application/json", GSON.toJson(Collections.singletonList(
                            Collections.singletonMap("translations", Collections.singletonList(translation)))));
                    break;
                }
                case "/custom": { // a custom server: GET ?text&from ("auto" = detect)&to, plain text back
                    String text = need(query, "text");
                    reply(exchange, 200, "text/plain", translate(text, detect(text, orAuto(query.get("from"))), need(query, "to")));
                    break;
                }
                case "/dictionaries": { // the dictionary server's list, with header token
                    need(exchange, "token");
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/dictionaries/";
                    List<Map<String, String>> list = new ArrayList<>();
                    for (String from : LANGUAGES) {
                        for (String to : LANGUAGES) {
                            if (!from.equals(to)) {
                                Map<String, String> entity = new LinkedHashMap<>();
                                entity.put("id", from + to);
                                entity.put("title", name(from) + "-" + name(to));
                                entity.put("description", WORDS.length + " words, offline");
                                entity.put("file", base + from + to + ".zip");
                                list.add(entity);
                            }
                        }
                    }
                    reply(exchange, 200, "application/json", GSON.toJson(list));
                    break;
                }
                default:
                    if (zip.matches() && LANGUAGES.contains(zip.group(1)) && LANGUAGES.contains(zip.group(2))) {
                        need(exchange, "token");
                        reply(exchange, 200, "application/zip", dictionaryZip(zip.group(1), zip.group(2)));
                    } else {
                        reply(exchange, 404, "text/plain", "No such endpoint: " + path);
                    }
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
        }
    }

    /** Word by word from the table; a language it doesn't hold passes the words through. */
    private static String translate(String text, String from, String to) {
        int source = LANGUAGES.indexOf(from);
        int target = LANGUAGES.indexOf(to);
        Matcher word = Pattern.compile("\\p{L}+").matcher(text);
        StringBuffer result = new StringBuffer();
        while (word.find()) {
            word.appendReplacement(result, Matcher.quoteReplacement(translateWord(word.group(), source, target)));
        }
        return word.appendTail(result).toString();
    }

    private static String translateWord(String word, int source, int target) {
        for (String[] row : WORDS) {
            if (source >= 0 && target >= 0 && row[source].equalsIgnoreCase(word)) {
                String translation = row[target];
                return Character.isUpperCase(word.charAt(0))
                        ? Character.toUpperCase(translation.charAt(0)) + translation.substring(1) : translation;
            }
        }
        return word;
    }

    /** The given language, or when none is given the first language whose table knows a word of the text ("en" if none). */
    private static String detect(String text, String from) {
        if (from != null && !from.isEmpty()) {
            return from;
        }
        for (String word : text.toLowerCase().split("\\P{L}+")) {
            for (String[] row : WORDS) {
                int language = Arrays.asList(row).indexOf(word);
                if (language >= 0) {
                    return LANGUAGES.get(language);
                }
            }
        }
        // With no source given, detection in this stub only looks up the text's words in the table
        // and falls back to "en". Real service detection works on any text.
        return "en";
    }

    /** Google, SDL and custom servers take "auto" for a language to detect. */
    private static String orAuto(String from) {
        return "auto".equals(from) ? null : from;
    }

    private static String name(String language) {
        return LANGUAGE_NAMES.get(LANGUAGES.indexOf(language));
    }

    /** A StarDict dictionary from the table: data.ifo, data.idx (word, 0, big-endian offset and length, sorted) and data.dict. */
    private static byte[] dictionaryZip(String from, String to) throws IOException {
        TreeMap<String, String> words = new TreeMap<>();
        for (String[] row : WORDS) {
            words.put(row[LANGUAGES.indexOf(from)], row[LANGUAGES.indexOf(to)]);
        }
        ByteArrayOutputStream idx = new ByteArrayOutputStream();
        ByteArrayOutputStream dict = new ByteArrayOutputStream();
        DataOutputStream idxOut = new DataOutputStream(idx);
        for (Map.Entry<String, String> entry : words.entrySet()) {
            byte[] definition = entry.getValue().getBytes(StandardCharsets.UTF_8);
            idxOut.write(entry.getKey().getBytes(StandardCharsets.UTF_8));
            idxOut.writeByte(0);
            idxOut.writeInt(dict.size());
            idxOut.writeInt(definition.length);
            dict.write(definition);
        }
        String ifo = "StarDict's dict ifo file\nversion=2.4.2\nbookname=" + name(from) + "-" + name(to)
                + "\nwordcount=" + words.size() + "\nidxfilesize=" + idx.size() + "\nsametypesequence=m\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("data.ifo"));
            zip.write(ifo.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("data.idx"));
            zip.write(idx.toByteArray());
            zip.putNextEntry(new ZipEntry("data.dict"));
            zip.write(dict.toByteArray());
        }
        return out.toByteArray();
    }

    private static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("no " + name);
        }
        return value;
    }

    private static String need(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return need(Collections.singletonMap(name, value == null ? null : value.getAsString()), name);
    }

    private static void need(HttpExchange exchange, String header) {
        need(Collections.singletonMap(header, exchange.getRequestHeaders().getFirst(header)), header);
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        reply(exchange, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
