/*
 * Backend replacement: a small working stand-in for the servers that the app talks to, which
 * can't be had here. It is written from the app's callers and keeps its own state in memory,
 * seeded from stubs/backend/seed.json and the exercises of src/main/res/raw/myfit:
 * members, sessions (the CAKEPHP cookie), sedes, agendas and their slots, bookings,
 * subscriptions, the inbox, MyFit records, check-in and the blog.
 *
 * It listens on this machine's loopback address: HTTPS on 443 (R.string.url, the sedes'
 * https://<base>.weldanor.com/, https://notifications.example/, https://addons.reservas.example/api/).
 * stubs/backend/hosts points those names here, and the
 * self-signed certificate it makes in target/stub is what the app's JVM is told to trust.
 *
 * Run: java -cp <classes and gson> backend.Backend <project folder>
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Backend {

    static final char[] PASSWORD = "changeit".toCharArray();
    static final int DAYS = 14, DAYS_A_PAGE = 3;
    static final String NOT_CANCELLED = "0000-00-00 00:00:00";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ROOT);
    static final String[] WEEKDAYS = {"Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};

    static class Member {
        int id, role, credits;
        String email, password, nombre, apellido, abono;
        // the subscription's first and last day; seed.json gives them in days from the backend's start
        int abonoStart, abonoEnd;
        transient LocalDate from, until;
        String[] fit = new String[3];
        List<Map<String, String>> inbox = new ArrayList<>();
        Map<String, Map<String, String>> records = new LinkedHashMap<>();

        String fullname() {
            return nombre + " " + apellido;
        }
    }

    static class Agenda {
        String aid, actid, detalle, orden, base;
        List<Lesson> classes;
    }

    static class Lesson {
        List<Integer> days;
        String time, name;
        int places;
    }

    static class Booking {
        int id, member;
        String slot, token, cancelled;
        int ft;
    }

    static class Seed {
        List<Member> members;
        List<Map<String, String>> sedes, blog;
        List<Agenda> agendas;
        List<Map<String, String>> bookings;
        String newMemberAbono;
        int newMemberCredits;
    }

    /** An answer: status, content type and body, and the session cookie to set, if any. */
    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8", body, cookie;

        Reply(Object json) {
            body = GSON.toJson(json);
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final SecureRandom RANDOM = new SecureRandom();

    final Seed seed;
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final List<Booking> bookings = new ArrayList<>();
    final Map<String, String[]> exercises = new LinkedHashMap<>();

    Backend(Seed seed, File myfit) throws Exception {
        this.seed = seed;
        for (Member m : seed.members) {
            m.id = members.size() + 1;
            m.from = LocalDate.now().plusDays(m.abonoStart);
            m.until = LocalDate.now().plusDays(m.abonoEnd);
            members.put(m.email, m);
        }
        NodeList wods = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(myfit)
                .getElementsByTagName("wod");
        for (int i = 0; i < wods.getLength(); i++) {
            Element wod = (Element) wods.item(i);
            exercises.put(wod.getAttribute("id"), new String[]{wod.getAttribute("name"), wod.getAttribute("type")});
        }
        for (Map<String, String> b : seed.bookings) {
            book(members.get(b.get("email")), slotId(b.get("agenda"), LocalDate.now(), b.get("time")));
        }
    }

    public static void main(String[] args) throws Exception {
        File base = new File(args[0]), dir = new File(base, "target/stub");
        Seed seed;
        try (InputStreamReader in = new InputStreamReader(
                new FileInputStream(new File(base, "stubs/backend/seed.json")), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        }
        final Backend backend = new Backend(seed, new File(base, "src/main/res/raw/myfit"));
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(dir, new File(base, "stubs/backend/hosts")), PASSWORD);
        ssl.init(keys.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", backend::serve);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
        System.out.println("backend: listening on " + loopback.getHostAddress() + " port 443");
    }

    /** The server's key, made once with keytool; its certificate also goes alone into trust.p12. */
    static KeyStore keyStore(File dir, File hosts) throws Exception {
        File server = new File(dir, "server.p12");
        if (!server.exists()) {
            dir.mkdirs();
            // the certificate names every host that stubs/backend/hosts points here
            StringBuilder san = new StringBuilder("SAN=");
            for (String line : Files.readAllLines(hosts.toPath())) {
                String[] names = line.startsWith("#") ? new String[0] : line.trim().split("\\s+");
                for (int i = 1; i < names.length; i++) {
                    san.append(san.length() > 4 ? "," : "").append("dns:").append(names[i]);
                }
            }
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", server.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                    "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=backend", "-ext", san.toString()).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(server)) {
            store.load(in, PASSWORD);
        }
        Certificate cert = store.getCertificate("backend");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", cert);
        try (OutputStream out = new FileOutputStream(new File(dir, "trust.p12"))) {
            trust.store(out, PASSWORD);
        }
        return store;
    }

    void serve(HttpExchange ex) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            String text = body.toString("UTF-8");
            JsonObject json = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0];
            Reply reply;
            synchronized (this) {
                reply = answer(ex.getRequestURI().getPath(), host, json, query(ex.getRequestURI().getRawQuery()),
                        session(ex.getRequestHeaders().getFirst("Cookie")));
            }
            byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.cookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", "CAKEPHP=" + reply.cookie + "; path=/");
            }
            ex.sendResponseHeaders(reply.status, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return q;
    }

    /** The member whose CAKEPHP session the request carries, or null. */
    Member session(String cookies) {
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("CAKEPHP") && sessions.containsKey(kv[1])) {
                    return byId(sessions.get(kv[1]));
                }
            }
        }
        return null;
    }

    Member byId(int id) {
        for (Member m : members.values()) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String token() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    Reply answer(String path, String host, JsonObject in, Map<String, String> q, Member me) {
        // the sede whose host the request came to; "" for R.string.url's host
        String base = "";
        for (Map<String, String> sede : seed.sedes) {
            if (host.equals(sede.get("base") + ".weldanor.com")) {
                base = sede.get("base");
            }
        }
        switch (path) {
            case "/apiapp/islogin":
                return new Reply(map("ok", me != null));
            case "/apiapp/login":
                return login(str(in, "username"), str(in, "password"));
            case "/apiapp/logout":
                sessions.values().removeIf(id -> me != null && id == me.id);
                return new Reply(map("ok", true));
            case "/apiapp/newuser":
                return newUser(in);
            case "/apiapp/recoverypass":
                return members.containsKey(str(in, "username")) ? new Reply(map("ok", 1))
                        : new Reply(map("ok", 0, "err", "El email no está registrado"));
            case "/apiapp/sedes":
                Map<String, Object> sedes = new LinkedHashMap<>();
                for (Map<String, String> sede : seed.sedes) {
                    sedes.put(sede.get("id"), sede);
                }
                return new Reply(map("s", sedes));
            case "/blog":
                StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Blog</title></head><body>");
                for (Map<String, String> post : seed.blog) {
                    page.append("<h2>").append(post.get("title")).append("</h2><p>").append(post.get("body")).append("</p>");
                }
                Reply html = new Reply(null);
                html.type = "text/html; charset=utf-8";
                html.body = page.append("</body></html>").toString();
                return html;
            case "/api/getmywodapp":
            case "/api/savewodapp":
                return myFit(path.endsWith("savewodapp"), q);
            case "/inbox":
                return inbox(in);
            default:
                break;
        }
        if (me == null) {
            // member calls without a session: the app then shows its login
            return new Reply(map("ok", false, "err", map("0", "Sesión vencida, volver a ingresar")));
        }
        switch (path) {
            case "/apiapp/agendas":
                Map<String, Object> agendas = new LinkedHashMap<>();
                for (Agenda a : seed.agendas) {
                    if (a.base.equals(base)) {
                        agendas.put(a.aid, map("detalle", a.detalle, "aid", a.aid, "actid", a.actid, "orden", a.orden));
                    }
                }
                return new Reply(map("ok", true, "s", !seed.sedes.isEmpty(), "a", agendas));
            case "/apiapp/getturnos":
                return slots(me, str(in, "agenda_id"), str(in, "more"));
            case "/apiapp/reservar":
                return reserve(me, str(in, "id"));
            case "/apiapp/cancelar":
                return cancel(me, str(in, "id"), in.has("chkft") && in.get("chkft").getAsBoolean());
            case "/apiapp/turnos":
                return myBookings(me);
            case "/apiapp/abonos":
                return new Reply(map("ok", true, "lines", map("1", map("abono", me.abono,
                        "fechainicio", me.from.format(DATE), "fechamax", me.until.format(DATE),
                        "turnos", me.credits, "usados", used(me), "estado", active(me) ? "Activo" : "Vencido"))));
            case "/apiapp/checkinagendas":
            case "/apiapp/checkinhrs":
            case "/apiapp/checkinlst":
                return me.role > 0 ? checkIn(path, str(in, "agenda"), str(in, "hora"), base) : new Reply(map());
            default:
                Reply missing = new Reply(map("ok", false));
                missing.status = 404;
                return missing;
        }
    }

    Reply login(String email, String password) {
        Member m = members.get(email);
        if (m == null || !m.password.equals(password)) {
            return new Reply(map("ok", false, "err", "Usuario o contraseña incorrectos"));
        }
        for (int i = 0; i < 3; i++) {
            m.fit[i] = token();
        }
        Reply reply = new Reply(map("ok", true,
                "user", map("username", m.email, "role", m.role, "id", m.id, "fullname", m.fullname()),
                "myfit", map("0", m.fit[0], "1", m.fit[1], "2", m.fit[2])));
        reply.cookie = token();
        sessions.put(reply.cookie, m.id);
        return reply;
    }

    Reply newUser(JsonObject in) {
        String email = str(in, "username");
        String err = null;
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            err = "El email no es válido";
        } else if (members.containsKey(email)) {
            err = "El email ya está registrado";
        } else if (!str(in, "password").equals(str(in, "password2"))) {
            err = "Las contraseñas no coinciden";
        }
        if (err != null) {
            return new Reply(map("ok", 0, "err", err));
        }
        Member m = new Member();
        m.id = members.size() + 1;
        m.email = email;
        m.password = str(in, "password");
        m.nombre = str(in, "nombre");
        m.apellido = str(in, "apellido");
        m.abono = seed.newMemberAbono;
        m.credits = seed.newMemberCredits;
        m.from = LocalDate.now();
        m.until = m.from.plusMonths(1);
        members.put(email, m);
        return new Reply(map("ok", 1, "msg", "Bienvenido/a " + m.fullname() + ", ya puede ingresar con " + email));
    }

    // ---- agendas, slots and bookings

    static String slotId(String aid, LocalDate day, String time) {
        return aid + "-" + day.format(DAY) + "-" + time.replace(":", "");
    }

    Agenda agenda(String aid) {
        for (Agenda a : seed.agendas) {
            if (a.aid.equals(aid)) {
                return a;
            }
        }
        return null;
    }

    /** The lesson that slot id "aid-yyyyMMdd-HHmm" stands for, or null. */
    Lesson lesson(String slot) {
        String[] p = slot.split("-");
        Agenda a = p.length == 3 ? agenda(p[0]) : null;
        if (a != null) {
            LocalDate day = LocalDate.parse(p[1], DAY);
            for (Lesson l : a.classes) {
                if (l.days.contains(day.getDayOfWeek().getValue()) && l.time.replace(":", "").equals(p[2])) {
                    return l;
                }
            }
        }
        return null;
    }

    static LocalDateTime start(String slot) {
        String[] p = slot.split("-");
        return LocalDateTime.parse(p[1] + p[2], DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
    }

    Booking booking(Member m, String slot) {
        for (Booking b : bookings) {
            if (b.slot.equals(slot) && b.member == m.id && b.cancelled == null) {
                return b;
            }
        }
        return null;
    }

    int taken(String slot) {
        int n = 0;
        for (Booking b : bookings) {
            n += b.slot.equals(slot) && b.cancelled == null ? 1 : 0;
        }
        return n;
    }

    static boolean active(Member m) {
        LocalDate today = LocalDate.now();
        return !today.isBefore(m.from) && !today.isAfter(m.until);
    }

    int used(Member m) {
        int n = 0;
        for (Booking b : bookings) {
            n += b.member == m.id && b.cancelled == null ? 1 : 0;
        }
        return n;
    }

    Booking book(Member m, String slot) {
        Booking b = new Booking();
        b.id = bookings.size() + 1;
        b.member = m.id;
        b.slot = slot;
        b.token = token();
        bookings.add(b);
        return b;
    }

    Reply slots(Member me, String agendaId, String more) {
        Agenda a = agenda(agendaId.substring(agendaId.indexOf('_') + 1));
        if (a == null) {
            return new Reply(map());
        }
        int from = more.isEmpty() ? 0 : Integer.parseInt(more);
        Map<String, Object> lines = new LinkedHashMap<>();
        for (int d = from; d < Math.min(from + DAYS_A_PAGE, DAYS); d++) {
            LocalDate day = LocalDate.now().plusDays(d);
            Map<String, Object> data = new LinkedHashMap<>();
            for (Lesson l : a.classes) {
                String slot = slotId(a.aid, day, l.time);
                if (!l.days.contains(day.getDayOfWeek().getValue()) || start(slot).isBefore(LocalDateTime.now())) {
                    continue;
                }
                Booking mine = booking(me, slot);
                int left = l.places - taken(slot);
                data.put(slot, map("id", slot, "disp", left, "idt", mine == null ? "" : String.valueOf(mine.id),
                        "est", mine != null ? 2 : left > 0 ? 1 : 3, "estx", left + " lugares",
                        "time", l.time, "name", l.name));
            }
            lines.put(day.format(DAY), map("title", WEEKDAYS[day.getDayOfWeek().getValue() - 1] + " "
                    + day.format(DateTimeFormatter.ofPattern("dd/MM")), "idl", String.valueOf(d), "data", data));
        }
        int next = from + DAYS_A_PAGE;
        return new Reply(map("lines", lines, "more", next < DAYS ? String.valueOf(next) : "0"));
    }

    Reply reserve(Member me, String slot) {
        Lesson l = lesson(slot);
        String err = null;
        if (l == null || start(slot).isBefore(LocalDateTime.now())) {
            err = "La clase no está disponible";
        } else if (booking(me, slot) != null) {
            err = "Ya tiene reservada esta clase";
        } else if (taken(slot) >= l.places) {
            err = "Clase completa, no quedan lugares";
        } else if (!active(me)) {
            err = "Su abono está vencido";
        } else if (used(me) >= me.credits) {
            err = "No le quedan créditos en su abono";
        }
        if (err != null) {
            return new Reply(map("ok", 0, "err", map("0", err)));
        }
        book(me, slot);
        message(me, "Reserva confirmada", l.name + " el " + start(slot).format(SHOWN));
        return new Reply(map("ok", 1, "inf", map("0", " Le quedan " + (me.credits - used(me)) + " créditos.")));
    }

    Reply cancel(Member me, String slot, boolean lateCancel) {
        Booking b = booking(me, slot);
        if (b == null) {
            return new Reply(map("ok", 0, "err", map("0", "No tiene reservada esta clase")));
        }
        b.cancelled = LocalDateTime.now().format(SHOWN);
        b.ft = lateCancel ? 1 : 0;
        message(me, "Reserva cancelada", lesson(slot).name + " el " + start(slot).format(SHOWN));
        return new Reply(map("ok", 1, "inf", map()));
    }

    Reply myBookings(Member me) {
        Map<String, Object> lines = new LinkedHashMap<>();
        for (Booking b : bookings) {
            if (b.member != me.id) {
                continue;
            }
            Agenda a = agenda(b.slot.split("-")[0]);
            String sede = null;
            for (Map<String, String> s : seed.sedes) {
                sede = s.get("base").equals(a.base) ? s.get("detalle") : sede;
            }
            lines.put(String.valueOf(b.id), map("date", start(b.slot).format(SHOWN),
                    "cancelacion", b.cancelled == null ? NOT_CANCELLED : b.cancelled, "ft", b.ft,
                    "estado_name", b.cancelled == null ? "Reservado" : "Cancelado", "agenda", a.detalle,
                    "estado_id", b.cancelled == null ? 1 : 2, "abono_desc", me.abono, "sede", sede));
        }
        return new Reply(map("ok", true, "lines", lines));
    }

    Reply checkIn(String path, String aid, String hora, String base) {
        LocalDate today = LocalDate.now();
        if (path.endsWith("agendas")) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Agenda a : seed.agendas) {
                if (!a.base.equals(base)) {
                    continue;
                }
                int count = 0;
                for (Lesson l : a.classes) {
                    count += l.days.contains(today.getDayOfWeek().getValue()) ? taken(slotId(a.aid, today, l.time)) : 0;
                }
                out.put(a.aid, map("0", map("1", a.detalle, "2", count, "3", a.aid)));
            }
            return new Reply(out);
        }
        Agenda a = agenda(aid);
        if (path.endsWith("hrs")) {
            List<String> hours = new ArrayList<>();
            for (Lesson l : a == null ? new ArrayList<Lesson>() : a.classes) {
                if (l.days.contains(today.getDayOfWeek().getValue())) {
                    hours.add(l.time.replace(":", ""));
                }
            }
            return new Reply(map("h", hours));
        }
        List<Object> lines = new ArrayList<>();
        String slot = slotId(aid, today, hora);
        for (Booking b : bookings) {
            if (b.slot.equals(slot) && b.cancelled == null) {
                boolean first = true;
                for (Booking other : bookings) {
                    first &= other.member != b.member || other.id >= b.id;
                }
                lines.add(map("fullname", byId(b.member).fullname(), "tkn", b.token, "idt", String.valueOf(b.id),
                        "estado_id", "1", "new", first ? "1" : "0"));
            }
        }
        return new Reply(map("lines", lines));
    }

    // ---- inbox and MyFit: both ask for the tokens that login handed out

    void message(Member m, String title, String body) {
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("title", title);
        msg.put("body", body);
        msg.put("date", LocalDateTime.now().format(SHOWN));
        msg.put("read", "0");
        m.inbox.add(0, msg);
    }

    static Reply unauthorized() {
        Reply reply = new Reply(null);
        reply.status = 401;
        reply.type = "text/plain; charset=utf-8";
        reply.body = "Unauthorized";
        return reply;
    }

    Reply inbox(JsonObject in) {
        Member m = members.get(str(in, "username"));
        if (m == null || m.fit[0] == null || !m.fit[0].equals(str(in, "token")) || !m.fit[2].equals(str(in, "tokenu"))) {
            return unauthorized();
        }
        Map<String, Object> lines = new LinkedHashMap<>();
        for (Map<String, String> msg : m.inbox) {
            lines.put(String.valueOf(lines.size()), msg);
        }
        return new Reply(map("lines", lines));
    }

    Reply myFit(boolean save, Map<String, String> q) {
        Member m = members.get(q.getOrDefault("u", ""));
        if (m == null || m.fit[1] == null || !m.fit[1].equals(q.get("token")) || !m.fit[0].equals(q.get("tokentime"))) {
            return unauthorized();
        }
        if (!save) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, String>> r : m.records.entrySet()) {
                out.put(r.getKey(), map("r", r.getValue()));
            }
            return new Reply(out);
        }
        String[] wod = exercises.get(q.getOrDefault("wodsid", ""));
        String valor = q.getOrDefault("valor", ""), tiempo = q.getOrDefault("valortime", "");
        if (wod == null) {
            return new Reply(map("success", "false", "msg", "Ejercicio desconocido"));
        }
        boolean time = wod[1].equals("T");
        if (time ? !tiempo.matches("\\d{2}:\\d{2}:\\d{2}") || tiempo.equals("00:00:00") : !valor.matches("\\d+([.,]\\d+)?")) {
            return new Reply(map("success", "false", "msg", time ? "Ingresar un tiempo" : "Ingresar un valor numérico"));
        }
        Map<String, String> r = new LinkedHashMap<>();
        r.put("name", wod[0]);
        r.put("fecha", LocalDate.now().format(DATE));
        r.put("valor", time ? "" : valor);
        r.put("tiempo", time ? tiempo : "");
        r.put("t", wod[1]);
        r.put("idw", q.get("wodsid"));
        m.records.put(q.get("wodsid"), r);
        return new Reply(map("success", "true"));
    }
}
