/*
 * Stand-in for the SPV web service (<base>/SPV/webservices/...), which can't be had here.
 * It answers the app's five form-encoded POSTs (logUser, getPointages, addPointage, newAbsence,
 * getAbsences) with JSON computed from the request and from the employees, clock-ins and absence
 * requests of stubs/spv-data.txt; new clock-ins and requests live in memory while it runs.
 * JDK only, on the loopback address:  java stubs/SpvStub.java <port> [data file]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Loads semicolon-separated records, sorted by their first field into three lists, then serves
 * each request by the last segment of its path, answering 404 with an empty body for any other
 * name. Requests are handled one at a time because handle is synchronized, so the lists are not
 * read and changed at once. Lookups match the employer and employee ids of the form. A new
 * clock-in is IN when that employee already has an even number of clock-ins dated today, and OUT
 * otherwise. A new absence request is refused as a conflict when it overlaps one of the same
 * employee whose status is not "2".
 */
public class SpvStub {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // the app sends hours as the time picker gives them, "9:5:00"
    static final DateTimeFormatter DATE_SENT = DateTimeFormatter.ofPattern("yyyy-MM-dd H:m:s");

    static final List<String[]> employes = new ArrayList<>();
    static final List<String[]> pointages = new ArrayList<>();
    static final List<String[]> absences = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/spv-data.txt"))) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(";", -1);
            String[] record = java.util.Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "employe": employes.add(record); break;
                case "pointage": pointages.add(record); break;
                case "absence": absences.add(record); break;
                default: throw new IllegalArgumentException("unknown record: " + line);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/SPV/webservices/", SpvStub::handle);
        server.start();
        System.out.println("SPV stand-in on http://127.0.0.1:" + port + "/SPV/webservices/");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = form(exchange);
        String answer;
        switch (call) {
            case "logUser": answer = logUser(p); break;
            case "getPointages": answer = "{\"lespointages\":" + pointagesOf(p) + "}"; break;
            case "addPointage": answer = addPointage(p); break;
            case "newAbsence": answer = newAbsence(p); break;
            case "getAbsences": answer = getAbsences(p); break;
            default: answer = null;
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        // UrlEncodedFormEntity names its charset (ISO-8859-1 unless told otherwise)
        Charset charset = type.contains("charset=")
                ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.UTF_8;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
        return params;
    }

    static String[] employe(Map<String, String> p) {
        for (String[] e : employes) {
            if (e[4].equals(p.get("paramIdEmployeur")) && e[5].equals(p.get("paramIdSalarie"))) return e;
        }
        return null;
    }

    /** The employee's records by the date at dateIndex, newest first; of two at the same second, the later added. */
    static List<String[]> newestFirst(List<String[]> records, Map<String, String> p, int dateIndex) {
        List<String[]> mine = records.stream()
                .filter(r -> r[0].equals(p.get("paramIdEmployeur")) && r[1].equals(p.get("paramIdSalarie")))
                .sorted(Comparator.comparing((String[] r) -> r[dateIndex]))
                .collect(Collectors.toList());
        Collections.reverse(mine);
        return mine;
    }

    /** The employee's clock-ins, newest first. */
    static String pointagesOf(Map<String, String> p) {
        return newestFirst(pointages, p, 3).stream()
                .map(t -> "{\"type_entree\":" + json(t[2]) + ",\"date_pointage\":" + json(t[3])
                        + ",\"longitude\":" + json(t[4]) + ",\"latitude\":" + json(t[5]) + "}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    static String logUser(Map<String, String> p) {
        for (String[] e : employes) {
            if (e[0].equals(p.get("paramUsername")) && e[1].equals(p.get("paramPassword"))) {
                Map<String, String> ids = new HashMap<>();
                ids.put("paramIdEmployeur", e[4]);
                ids.put("paramIdSalarie", e[5]);
                return "{\"code\":\"1\",\"nom\":" + json(e[2]) + ",\"prenom\":" + json(e[3])
                        + ",\"id_employeur\":" + json(e[4]) + ",\"cle_nuage\":" + json(e[5])
                        + ",\"id_responsable\":" + json(e[6])
                        + ",\"lespointages\":{\"lespointages\":" + pointagesOf(ids) + "}}";
            }
        }
        return "{\"code\":\"-1\"}";
    }

    static String addPointage(Map<String, String> p) {
        if (employe(p) == null) {
            return "{\"statut\":\"KO\",\"message\":" + json("Salari\u00e9 inconnu") + "}";
        }
        String now = LocalDateTime.now().format(DATE);
        long today = pointages.stream()
                .filter(t -> t[0].equals(p.get("paramIdEmployeur")) && t[1].equals(p.get("paramIdSalarie"))
                        && t[3].startsWith(now.substring(0, 10)))
                .count();
        pointages.add(new String[]{p.get("paramIdEmployeur"), p.get("paramIdSalarie"), today % 2 == 0 ? "IN" : "OUT",
                now, p.get("paramLongitude"), p.get("paramLatitude"), p.get("paramIPAdress"), p.get("paramMacAdress")});
        return "{\"statut\":\"OK\",\"message\":" + json("Pointage enregistr\u00e9") + ",\"lespointages\":{\"lespointages\":"
                + pointagesOf(p) + "}}";
    }

    static String newAbsence(Map<String, String> p) {
        String debut, fin;
        try {
            debut = LocalDateTime.parse(p.get("paramDateDebut").trim(), DATE_SENT).format(DATE);
            fin = LocalDateTime.parse(p.get("paramDateFin").trim(), DATE_SENT).format(DATE);
        } catch (RuntimeException e) {
            return "{\"message\":\"KO\"}";
        }
        if (employe(p) == null) {
            return "{\"message\":\"KO\"}";
        }
        for (String[] a : absences) {
            // an earlier request of the same employee, not rejected, whose period overlaps
            if (a[0].equals(p.get("paramIdEmployeur")) && a[1].equals(p.get("paramIdSalarie")) && !a[3].equals("2")
                    && debut.compareTo(a[7]) < 0 && a[6].compareTo(fin) < 0) {
                return "{\"validation\":\"conflict\",\"message\":\"conflict\"}";
            }
        }
        absences.add(new String[]{p.get("paramIdEmployeur"), p.get("paramIdSalarie"), LocalDateTime.now().format(DATE),
                "0", p.get("paramMotif"), "", debut, fin, p.get("paramCommentaire")});
        return "{\"validation\":\"OK\",\"message\":\"OK\"}";
    }

    static String getAbsences(Map<String, String> p) {
        return newestFirst(absences, p, 2).stream()
                .map(a -> "{\"date_soumission\":" + json(a[2]) + ",\"statut\":" + json(a[3])
                        + ",\"motif_absence\":" + json(a[4]) + ",\"motif_rejet\":" + json(a[5])
                        + ",\"date_debut\":" + json(a[6]) + ",\"date_fin\":" + json(a[7]) + "}")
                .collect(Collectors.joining(",", "{\"lesAbsences\":[", "]}"));
    }

    /** A JSON string, non-ASCII characters escaped so that any reader's charset reads it. */
    static String json(String value) {
        if (value == null) return "null";
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }
}
