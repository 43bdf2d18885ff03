// Stand-in for the mobile operator's servers, which can't be had here: a small HTTP server on
// 127.0.0.1 that answers the app's calls from the data in stubs/server/data.json. It serves the
// config, the operator calls (LOGIN, SERVICIOS, ...) of the ids that the config lists, the news
// feed by the path of the app's fixed feed address, a plain chart image in place of the gone chart
// renderer, and the widgets' REST API under /api/.
package stub.operator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stub.operator.OperatorData.Cliente;
import stub.operator.OperatorData.Factura;
import stub.operator.OperatorData.Linea;
import stub.operator.OperatorData.Llamada;
import stub.operator.OperatorData.Uso;

public final class OperatorServer {

    /** Path of the app's fixed news feed address (CommManager's RSS_FEED). */
    static final String RSS_PATH = "/index.php/feed/";
    static final String CALLS_PATH = "/ppm_appmobile/";
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter DMY_HMS = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    private final HttpServer http;
    private final ExecutorService executor;
    private final OperatorData data;
    private final boolean estadoOn;
    private final Map<String, String> apis;
    private final Map<String, Cliente> sesiones = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] clave = new byte[32];
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private OperatorServer(int port, boolean estadoOn, OperatorData data) throws IOException {
        this.estadoOn = estadoOn;
        this.data = data;
        this.apis = new ConcurrentHashMap<>(data.apis);
        random.nextBytes(clave);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "operator-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 takes a free one) with the data file named by the
     * system property operator.data, or else stubs/server/data.json under the project base dir.
     * With estadoOn false the config says estado OFF, so the app shows its closure message.
     */
    public static OperatorServer start(int port, boolean estadoOn) throws IOException {
        String file = System.getProperty("operator.data");
        Path path = file != null ? Paths.get(file)
                : Paths.get(System.getProperty("basedir", "."), "stubs", "server", "data.json");
        return new OperatorServer(port, estadoOn, OperatorData.load(path, LocalDate.now()));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the root that every address below starts with. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The value for ApiStatusRequest.API_STATUS_URL. */
    public String configUrl() {
        return baseUrl() + CALLS_PATH + "config";
    }

    /** The value for GraficasUtils.GOOGLE_CHARTS_BASE_URL and ResumenBase.GOOGLE_CHARTS_BASE_URL. */
    public String chartUrl() {
        return baseUrl() + "/chart";
    }

    /** The widgets' REST base URL (ends in "/"). */
    public String restUrl() {
        return baseUrl() + "/api/";
    }

    /** Switches one api of the config ON or OFF, e.g. to see a section's closure message. */
    public void setApi(String id, boolean on) {
        apis.put(id, on ? "ON" : "OFF");
    }

    /** Gives a customer another password. */
    public void setPassword(String email, String password) {
        for (Cliente c : data.clientes) {
            if (c.email.equalsIgnoreCase(email)) {
                c.password = password;
            }
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server alone: [port] [OFF]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        OperatorServer s = start(port, !(args.length > 1 && "OFF".equalsIgnoreCase(args[1])));
        System.out.println("Operator stand-in at " + s.baseUrl() + " (config " + s.configUrl() + ")");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch
    // ---------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> p = form(body.length > 0 ? new String(body, StandardCharsets.UTF_8) : query);
            if (path.equals(CALLS_PATH + "config")) {
                send(ex, 200, "text/xml; charset=UTF-8", config());
            } else if (path.startsWith(CALLS_PATH)) {
                operatorCall(ex, path.substring(CALLS_PATH.length()), p);
            } else if (path.equals(RSS_PATH)) {
                send(ex, 200, "application/rss+xml; charset=UTF-8", rss());
            } else if (path.equals("/chart")) {
                send(ex, 200, "image/png", chart(p));
            } else if (path.startsWith("/api/")) {
                rest(ex, path.substring(5), p);
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** k=v&k=v with URL-encoded values, as a form is posted. */
    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                m.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    // ---------------------------------------------------------------------------------------
    // Config and operator calls (XML)
    // ---------------------------------------------------------------------------------------

    private String config() {
        StringBuilder x = new StringBuilder(xmlHeader()).append("<app>");
        el(x, "widget_interval", String.valueOf(data.widgetInterval));
        el(x, "estado", estadoOn ? "ON" : "OFF");
        el(x, "mensaje_cierre", data.mensajeCierre);
        x.append("<mensaje_noticia>");
        el(x, "texto", data.noticia.get("texto"));
        el(x, "hash", data.noticia.get("hash"));
        x.append("</mensaje_noticia><apis>");
        for (String id : data.apis.keySet()) {
            x.append("<api>");
            el(x, "id", id);
            el(x, "url", baseUrl() + CALLS_PATH + id);
            el(x, "estado", apis.get(id));
            x.append("</api>");
        }
        return x.append("</apis></app>").toString();
    }

    private void operatorCall(HttpExchange ex, String name, Map<String, String> p) throws IOException {
        int dot = name.indexOf('.');
        String id = (dot < 0 ? name : name.substring(0, dot)).toUpperCase(Locale.ROOT);
        String ses = p.get("key");
        if (!"ON".equalsIgnoreCase(apis.get(id))) {
            send(ex, 404, "text/xml; charset=UTF-8", error(ses, "404", data.mensajeCierre));
            return;
        }
        if (id.equals("LOGIN")) {
            Cliente c = data.cliente(p.getOrDefault("p_email", ""), p.getOrDefault("p_pwd", ""));
            send(ex, 200, "text/xml; charset=UTF-8", c == null
                    ? error(null, "1", "El usuario o la contraseña no son correctos.")
                    : login(c));
            return;
        }
        Cliente c = ses == null ? null : sesiones.get(ses);
        if (c == null) {
            send(ex, id.equals("DETALLE_FACTURA") ? 401 : 200, "text/xml; charset=UTF-8",
                    error(ses, "2", "Tu sesión ha caducado. Vuelve a entrar."));
            return;
        }
        Linea l = OperatorData.linea(c, p.getOrDefault("p_msisdn", ""));
        String xml;
        switch (id) {
            case "SERVICIOS": xml = servicios(c); break;
            case "LOGOUT":
                sesiones.remove(ses);
                xml = "<sesion ses=\"" + esc(ses) + "\" idi=\"" + esc(c.idi) + "\" idecli=\"" + esc(c.idecli) + "\"/>";
                break;
            case "DETALLE_FACTURA":
                Factura f = factura(c, p.get("p_numfac"));
                if (f == null) {
                    send(ex, 404, "text/xml; charset=UTF-8", error(ses, "3", "La factura no existe."));
                } else {
                    send(ex, 200, "application/pdf", pdf(c, f));
                }
                return;
            default:
                if (l == null) {
                    xml = error(ses, "3", "La línea no pertenece a este cliente.");
                } else {
                    xml = lineCall(id, ses, c, l, p);
                }
        }
        send(ex, 200, "text/xml; charset=UTF-8", xml.startsWith("<?xml") ? xml : xmlHeader() + xml);
    }

    private String lineCall(String id, String ses, Cliente c, Linea l, Map<String, String> p) {
        try {
            switch (id) {
                case "LIMITES": return limites(l);
                case "GRAFICAS_CONSUMO":
                    return graficas(l, YearMonth.of(Integer.parseInt(p.get("p_ano").trim()),
                            Integer.parseInt(p.get("p_mes").trim())), p.get("p_agru"));
                case "DETALLE_LLAMADAS":
                    return l.soloDatos() ? error(ses, "770", "El detalle de llamadas no está disponible para esta línea.")
                            : llamadas(ses, c, l, p);
                case "ALTA_ALIAS":
                    l.alias = p.getOrDefault("p_alias", "");
                    return "<alta_alias>" + tag("alias", l.alias) + tag("msisdn", l.msisdn) + "</alta_alias>";
                case "LISTA_FACTURAS": return facturas(l, Integer.parseInt(p.get("p_ano").trim()));
                default: return error(ses, "404", "Operación no disponible.");
            }
        } catch (RuntimeException e) {
            return error(ses, "4", "Petición no válida: " + e.getMessage());
        }
    }

    private String login(Cliente c) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder ses = new StringBuilder();
        for (byte x : b) {
            ses.append(String.format("%02X", x));
        }
        sesiones.put(ses.toString(), c);
        return xmlHeader() + "<cliente ses=\"" + ses + "\" codidi=\"" + esc(c.codidi) + "\" idecli=\"" + esc(c.idecli)
                + "\" idi=\"" + esc(c.idi) + "\" titcli=\"" + esc(c.titcli) + "\">"
                + tag("nomcli", c.nombre) + tag("ape1cli", c.apellido1) + tag("ape2cli", c.apellido2) + "</cliente>";
    }

    private String servicios(Cliente c) {
        Map<String, List<Linea>> porTipo = new LinkedHashMap<>();
        for (Linea l : c.lineas) {
            porTipo.computeIfAbsent(l.tipo, k -> new ArrayList<>()).add(l);
        }
        YearMonth mes = YearMonth.from(data.hoy);
        String am = "\" ano=\"" + mes.getYear() + "\" mes=\"" + mes.getMonthValue() + "\">";
        StringBuilder x = new StringBuilder("<servicios>");
        for (Map.Entry<String, List<Linea>> e : porTipo.entrySet()) {
            x.append("<tipo_linea tipo=\"").append(esc(e.getKey())).append("\">");
            for (Linea l : e.getValue()) {
                OperatorData.Tarifa t = l.t;
                Uso u = OperatorData.uso(l, mes);
                long extra = OperatorData.extraDatosCents(t, u);
                long plana = Math.round(t.precioPlana * 100);
                x.append("<servicio estado=\"A\" subestado=\"0\" tippro=\"").append(esc(l.tippro))
                        .append("\" tplana=\"").append(t.mb != 0 ? "S" : "N")
                        .append("\" maxpla=\"").append(t.mb < 0 ? "" : String.valueOf((long) t.mb))
                        .append("\" swisda=\"N\" msisdn=\"").append(l.msisdn)
                        .append("\" puk=\"").append(esc(l.puk)).append("\" iccact=\"").append(esc(l.cuenta))
                        .append("\" ptoacu=\"0\">");
                x.append(tag("alias", l.alias)).append(tag("taract", t.nombre)).append(tag("tarint", t.internet))
                        .append(tag("prmact", t.promo));
                x.append("<consumo_datos_actual msisdn=\"").append(l.msisdn).append(am);
                el(x, "maximo_plana", t.mb < 0 ? "" : coma(Math.round(t.mb * 100)));
                el(x, "precio_plana", coma(OperatorData.conImpuesto(t, plana)));
                el(x, "precio_plana_ini", coma(plana));
                el(x, "mb_consumidos", coma(Math.round(u.mbNac * 100)));
                el(x, "precio_mb_adi", coma(OperatorData.conImpuesto(t, extra)));
                el(x, "precio_mb_adi_ini", coma(extra));
                el(x, "porc_consumido", t.mb > 0 ? String.valueOf((int) u.mbNac * 100 / (int) t.mb) : "0");
                el(x, "precio_total_consumido", coma(OperatorData.conImpuesto(t, plana + extra)));
                x.append("</consumo_datos_actual>");
                if (!l.soloDatos()) {
                    x.append("<consumo_voz_actual msisdn=\"").append(l.msisdn).append(am);
                    el(x, "duracion", String.valueOf(u.segundos));
                    el(x, "precio_total_consumido", coma(u.vozCents()));
                    el(x, "precio_total_consumido_ii", coma(u.vozConImpuesto(t)));
                    x.append("</consumo_voz_actual>");
                }
                x.append("<ptoacu>0</ptoacu></servicio>");
            }
            x.append("</tipo_linea>");
        }
        return x.append("</servicios>").toString();
    }

    private String limites(Linea l) {
        StringBuilder x = new StringBuilder("<limites_consumo msisdn=\"" + l.msisdn + "\">");
        int cod = 1;
        for (OperatorData.Limite lim : l.limites) {
            x.append("<limite_consumo msisdn=\"").append(l.msisdn).append("\">");
            el(x, "codalr", String.valueOf(cod++));
            el(x, "impalr", lim.importe);
            el(x, "tiplim", lim.tiplim);
            el(x, "tipavi", lim.aviso);
            el(x, "estado", lim.estado);
            el(x, "ambito", lim.ambito);
            x.append("</limite_consumo>");
        }
        el(x, "maxpla", l.t.mb < 0 ? "" : String.valueOf((long) l.t.mb));
        el(x, "swisda", "N");
        return x.append("</limites_consumo>").toString();
    }

    private String graficas(Linea l, YearMonth mes, String agru) {
        Uso u = OperatorData.uso(l, mes);
        OperatorData.Tarifa t = l.t;
        String rango = "<grafica anoini=\"" + mes.getYear() + "\" mesini=\"" + mes.getMonthValue() + "\" anofin=\""
                + mes.getYear() + "\" mesfin=\"" + mes.getMonthValue() + "\">";
        StringBuilder x = new StringBuilder("<graficas_consumo agru=\"" + esc(agru) + "\" msisdn=\"" + l.msisdn + "\">");
        x.append("<grafica_consumo tipo=\"DAT\">").append(rango);
        dias(x, u, mes, 2, 1);
        long nac = Math.round(u.mbNac * 100), roa = Math.round(u.mbRoa * 100);
        totales(x, nac, roa, nac, roa);
        x.append("<resumen>");
        for (String r : new String[] {"nacionales", "internacionales", "roaming", "sms"}) {
            el(x, r, "0");
            el(x, r + "_ii", "0");
        }
        x.append("</resumen></grafica>");
        long extra = OperatorData.extraDatosCents(t, u);
        x.append("<grafica_consumo_actual ano=\"").append(mes.getYear()).append("\" mes=\"")
                .append(mes.getMonthValue()).append("\">");
        el(x, "maximo_plana", t.mb < 0 ? "" : coma(Math.round(t.mb * 100)));
        el(x, "precio_plana", coma(OperatorData.conImpuesto(t, Math.round(t.precioPlana * 100))));
        el(x, "mb_consumidos", coma(nac));
        el(x, "precio_mb_adi", coma(OperatorData.conImpuesto(t, extra)));
        el(x, "precio_mb_adi_INI", coma(extra));
        x.append("</grafica_consumo_actual></grafica_consumo>");
        if (!l.soloDatos()) {
            x.append("<grafica_consumo tipo=\"VOZ\">").append(rango);
            dias(x, u, mes, 0, 100);
            totales(x, u.vozCents(), u.roa, u.vozConImpuesto(t), OperatorData.conImpuesto(t, u.roa));
            x.append("<resumen>");
            long[] partes = {u.nac, u.inter, u.roa, u.sms};
            String[] nombres = {"nacionales", "internacionales", "roaming", "sms"};
            for (int i = 0; i < 4; i++) {
                el(x, nombres[i], punto(partes[i]));
                el(x, nombres[i] + "_ii", punto(OperatorData.conImpuesto(t, partes[i])));
            }
            x.append("</resumen></grafica></grafica_consumo>");
        }
        return x.append("</graficas_consumo>").toString();
    }

    private static void dias(StringBuilder x, Uso u, YearMonth mes, int col, double div) {
        for (int d = 1; d <= mes.lengthOfMonth(); d++) {
            x.append("<dia>");
            el(x, "consumo", String.format(Locale.ROOT, "%.2f", u.dias[d][col] / div));
            el(x, "consumo_roaming", String.format(Locale.ROOT, "%.2f", u.dias[d][col + 1] / div));
            x.append("</dia>");
        }
    }

    private static void totales(StringBuilder x, long total, long roaming, long totalII, long roamingII) {
        el(x, "total_consumo", punto(total));
        el(x, "total_consumo_roaming", punto(roaming));
        el(x, "total_consumo_ii", punto(totalII));
        el(x, "total_consumo_roaming_ii", punto(roamingII));
    }

    /** The line's calls from the first date up to, not including, the second (the app sends the 1st of the next month), in the asked order, one page. */
    private String llamadas(String ses, Cliente c, Linea l, Map<String, String> p) {
        LocalDate ini = LocalDate.parse(p.get("p_fecini").trim(), DMY);
        LocalDate fin = LocalDate.parse(p.get("p_fecfin").trim(), DMY);
        String orden = p.getOrDefault("p_orden", "DES");
        int pag = Integer.parseInt(p.getOrDefault("p_numpag", "1").trim());
        int numreg = Integer.parseInt(p.getOrDefault("p_numreg", "50").trim());
        List<Llamada> todas = new ArrayList<>();
        long voz = 0, otros = 0;
        int segundos = 0, nVoz = 0;
        for (Llamada ll : l.calls) {
            LocalDate d = ll.fecha.toLocalDate();
            if (!d.isBefore(ini) && d.isBefore(fin)) {
                todas.add(ll);
                if ("SMS".equals(ll.tipo)) {
                    otros += ll.cents;
                } else {
                    voz += ll.cents;
                    segundos += ll.segundos;
                    nVoz++;
                }
            }
        }
        Comparator<Llamada> porFecha = Comparator.comparing(ll -> ll.fecha);
        todas.sort("DES".equalsIgnoreCase(orden) ? porFecha.reversed() : porFecha);
        int desde = Math.max(0, (pag - 1) * numreg);
        List<Llamada> pagina = todas.subList(Math.min(desde, todas.size()), Math.min(desde + numreg, todas.size()));
        StringBuilder x = new StringBuilder("<detalle_llamadas ses=\"" + esc(ses) + "\" idi=\"" + esc(c.idi)
                + "\" idecli=\"" + esc(c.idecli) + "\">");
        for (Llamada ll : pagina) {
            boolean sms = "SMS".equals(ll.tipo);
            x.append("<llamada msisdn=\"").append(esc(ll.numero)).append("\" fecha=\"").append(ll.fecha.format(DMY_HMS))
                    .append("\" minlla=\"").append(sms ? 0 : ll.segundos / 60)
                    .append("\" seglla=\"").append(String.format("%02d", sms ? 0 : ll.segundos % 60))
                    .append("\" tiplla=\"").append(sms ? "SMS" : "VOZ")
                    .append("\" implla=\"").append(punto(ll.cents))
                    .append("\" implla_ii=\"").append(punto(OperatorData.conImpuesto(l.t, ll.cents)))
                    .append("\" pais=\"").append(esc(ll.pais)).append("\" provincia=\"\" observaciones=\"")
                    .append(observacion(ll.tipo)).append("\" opedst=\"\"/>");
        }
        x.append("<resumen>");
        el(x, "total_llamadas", punto(voz));
        el(x, "total_tiempo_llamadas", String.valueOf(segundos));
        el(x, "total_otros", punto(otros));
        el(x, "total", punto(voz + otros));
        el(x, "contador_llamadas", String.valueOf(nVoz));
        el(x, "contador_otros", String.valueOf(todas.size() - nVoz));
        el(x, "contador_total", String.valueOf(todas.size()));
        x.append("</resumen><rowset ant=\"").append(pag > 1 ? "S" : "N")
                .append("\" sig=\"").append(desde + numreg < todas.size() ? "S" : "N")
                .append("\" numreg=\"").append(pagina.size()).append("\" pag=\"").append(esc(p.get("p_numpag")))
                .append("\"/><control msisdn=\"").append(esc(p.get("p_msisdn"))).append("\" fecini=\"")
                .append(esc(p.get("p_fecini"))).append("\" fecfin=\"").append(esc(p.get("p_fecfin")))
                .append("\" orden=\"").append(esc(orden)).append("\"/>");
        return x.append("</detalle_llamadas>").toString();
    }

    private static String observacion(String tipo) {
        switch (tipo) {
            case "SMS": return "SMS";
            case "INT": return "Internacional";
            case "ROA": return "Roaming";
            default: return "Nacional";
        }
    }

    private String facturas(Linea l, int ano) {
        StringBuilder x = new StringBuilder("<facturas>");
        for (Factura f : data.facturas(l)) {
            if (f.mes.getYear() == ano) {
                x.append("<factura>");
                el(x, "numfac", f.numero);
                el(x, "fecfac", f.mes.atEndOfMonth().format(DMY));
                el(x, "impfac", punto(f.total));
                el(x, "tipfac", "N");
                x.append("</factura>");
            }
        }
        return x.append("</facturas>").toString();
    }

    private Factura factura(Cliente c, String numero) {
        for (Linea l : c.lineas) {
            for (Factura f : data.facturas(l)) {
                if (f.numero.equals(numero)) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String error(String ses, String code, String message) {
        return xmlHeader() + "<error" + (ses == null ? "" : " ses=\"" + esc(ses) + "\"") + ">" + tag("code", code)
                + tag("message", message) + "</error>";
    }

    // ---------------------------------------------------------------------------------------
    // Widgets' REST API (JSON)
    // ---------------------------------------------------------------------------------------

    private void rest(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? "" : auth.replaceFirst("(?i)^Bearer\\s+", "").trim();
        Cliente c = null;
        if (path.equals("auth/widget")) {
            c = sesiones.get(token);
        } else {
            Map<?, ?> claims = claims(token);
            if (claims != null && (!path.equals("auth/refresh") || "refresh".equals(claims.get("typ")))) {
                c = data.clientePorId(String.valueOf(claims.get("sub")));
            }
        }
        if (c == null) {
            send(ex, 401, "application/json", gson.toJson(Map.of("error", "invalid or expired token")));
            return;
        }
        Object body;
        if (path.equals("auth/widget") || path.equals("auth/refresh")) {
            Map<String, String> pair = new LinkedHashMap<>();
            pair.put("accessToken", jwt(c.idecli, "access", data.accesoSegundos));
            pair.put("refreshToken", jwt(c.idecli, "refresh", data.refrescoSegundos));
            body = pair;
        } else if (path.equals("services")) {
            List<Map<String, Object>> mobile = new ArrayList<>();
            for (Linea l : c.lineas) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("msisdn", l.msisdn);
                m.put("status", "A");
                m.put("productType", "MOVIL");
                m.put("alias", l.alias);
                mobile.add(m);
            }
            body = Map.of("mobile", mobile, "broadband", List.of(), "errors", List.of());
        } else if (path.startsWith("widget")) {
            String msisdn = path.startsWith("widget/") ? path.substring(7) : p.get("msisdn");
            Linea l = msisdn == null ? null : OperatorData.linea(c, msisdn);
            if (l == null) {
                send(ex, 404, "application/json", gson.toJson(Map.of("error", "unknown line")));
                return;
            }
            body = widget(l);
        } else {
            send(ex, 404, "application/json", gson.toJson(Map.of("error", "not found")));
            return;
        }
        send(ex, 200, "application/json", gson.toJson(body));
    }

    /** A line's figures of this month: data left of the flat in MB, and minutes called. */
    private Map<String, Object> widget(Linea l) {
        Uso u = OperatorData.uso(l, YearMonth.from(data.hoy));
        OperatorData.Tarifa t = l.t;
        Map<String, Object> datos = new LinkedHashMap<>();
        if (t.mb < 0) {
            datos.put("percentage", 100);
            datos.put("value", -1);
            datos.put("total", -1);
        } else {
            double queda = Math.max(0, t.mb - u.mbNac);
            datos.put("percentage", t.mb == 0 ? -1 : Math.round(queda * 100 / t.mb));
            datos.put("value", Math.round(queda * 100) / 100.0);
            datos.put("total", t.mb);
        }
        int minutos = (u.segundos + 59) / 60;
        Map<String, Object> voz = new LinkedHashMap<>();
        voz.put("percentage", 0);
        voz.put("value", t.vozIlimitada ? -1 : minutos);
        voz.put("total", minutos);
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("alias", l.alias);
        w.put("tariff", t.nombre);
        w.put("data", datos);
        w.put("voice", voz);
        return w;
    }

    /** A three-part token, its parts in base64url as JWTs carry them, whose payload has "exp" in seconds. */
    private String jwt(String sub, String typ, long seconds) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("sub", sub);
        claims.put("typ", typ);
        claims.put("exp", System.currentTimeMillis() / 1000 + seconds);
        claims.put("jti", Long.toHexString(random.nextLong()));
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(gson.toJson(claims).getBytes(StandardCharsets.UTF_8));
        return head + "." + b64.encodeToString(sign(head));
    }

    /** The claims of a token this server signed and that has not expired, else null. */
    private Map<?, ?> claims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] sig = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(sig, sign(parts[0] + "." + parts[1]))) {
                return null;
            }
            Map<?, ?> claims = gson.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), Map.class);
            return ((Number) claims.get("exp")).longValue() > System.currentTimeMillis() / 1000 ? claims : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private byte[] sign(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(clave, "HmacSHA256"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // News feed, invoice PDF and chart image
    // ---------------------------------------------------------------------------------------

    private String rss() {
        StringBuilder x = new StringBuilder(xmlHeader()).append("<rss version=\"2.0\"><channel>");
        el(x, "title", "Noticias");
        el(x, "link", "http://blog.mobile-operator.example/");
        el(x, "description", "Noticias del operador");
        List<OperatorData.Noticia> items = new ArrayList<>(data.noticias);
        items.sort(Comparator.comparingInt(n -> -n.dias));
        for (OperatorData.Noticia n : items) {
            LocalDateTime when = data.hoy.plusDays(n.dias).atTime(java.time.LocalTime.parse(n.hora));
            x.append("<item>");
            el(x, "title", n.titulo);
            el(x, "link", n.enlace);
            el(x, "pubDate", DateTimeFormatter.RFC_1123_DATE_TIME.withLocale(Locale.ENGLISH)
                    .format(when.atZone(ZoneId.of("Europe/Madrid"))));
            x.append("</item>");
        }
        return x.append("</channel></rss>").toString();
    }

    /** A one-page PDF naming the invoice: number, date, line, holder and amounts. */
    static byte[] pdf(Cliente c, Factura f) {
        String[] lines = {
            "Factura " + f.numero,
            "Fecha: " + f.mes.atEndOfMonth().format(DMY),
            "Titular: " + c.nombre + " " + c.apellido1 + " " + c.apellido2,
            "Linea: " + f.linea.msisdn,
            "Periodo: " + f.mes.atDay(1).format(DMY) + " - " + f.mes.atEndOfMonth().format(DMY),
            "Cuota: " + punto(f.cuota) + " EUR",
            "Llamadas y SMS: " + punto(f.voz) + " EUR",
            "Datos adicionales: " + punto(f.extraDatos) + " EUR",
            "Base imponible: " + punto(f.base) + " EUR",
            "IVA " + f.linea.t.impuesto + "%: " + punto(f.impuesto) + " EUR",
            "Total: " + punto(f.total) + " EUR",
        };
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 60 780 Td");
        for (String s : lines) {
            text.append(" (").append(s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Stand-in for the gone chart renderer: a plain PNG of the size chs asks for, with the first
     * chd series (percentages) drawn as bars in the first chco colour on a light grey ground.
     */
    static byte[] chart(Map<String, String> p) throws IOException {
        // The cht chart type is never read, so every chart comes out as bars, and no axis, label,
        // legend or title parameter is drawn, while the Google Image Charts service rendered all
        // of these. Sizes are clamped here to 1..1000 on each side. The service instead answered
        // with an error for a side over 1000 pixels or an area over 300,000 pixels, so a 1000x1000
        // request it refused still gives an image here.
        String[] size = p.getOrDefault("chs", "300x200").split("x");
        int w = Math.max(1, Math.min(1000, Integer.parseInt(size[0].trim())));
        int h = Math.max(1, Math.min(1000, Integer.parseInt(size[1].trim())));
        String chd = p.getOrDefault("chd", "t:");
        // Only the text encoding is read: everything after the colon is split as decimal numbers.
        // Simple (s:) or extended (e:) data, which the service accepted, therefore throws
        // NumberFormatException, and handle answers 500. Series after the first are dropped, and
        // chds scaling is ignored. Each value is taken as a percentage of the height, as with the
        // service's default text range of 0 to 100.
        String[] values = chd.substring(chd.indexOf(':') + 1).split("\\|")[0].split(",");
        // Only the first six hex digits of the first colour are used. Per-series or per-bar
        // colours and the alpha pair of an RRGGBBAA colour are ignored, where the service applied
        // them.
        String colour = p.getOrDefault("chco", "cc0000").split(",")[0];
        int bar = Integer.parseInt(colour.length() >= 6 ? colour.substring(0, 6) : "cc0000", 16);
        int[] heights = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            heights[i] = values[i].isEmpty() ? 0 : (int) Math.min(h, Double.parseDouble(values[i]) * h / 100);
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                // Each value has an equal slot of the width; its bar fills the first four fifths.
                int slot = x * heights.length / w;
                boolean inBar = (x * heights.length % w) * 5 < w * 4 && h - y <= heights[slot];
                int rgb = inBar ? bar : 0xEFEFEF;
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(t);
        out.write(content);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------------------------------
    // Formats
    // ---------------------------------------------------------------------------------------

    private static String xmlHeader() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    }

    /** Markup characters escaped, and any non-ASCII one as a character reference, which the app's
     *  config reader keeps intact whatever the platform charset. */
    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        (s == null ? "" : s).codePoints().forEach(c -> {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default: if (c < 128) b.append((char) c); else b.append("&#").append(c).append(';');
            }
        });
        return b.toString();
    }

    static String tag(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    static void el(StringBuilder x, String name, String value) {
        x.append(tag(name, value));
    }

    /** Cents as euros with a decimal point, e.g. 920 as "9.20". */
    static String punto(long cents) {
        return String.format(Locale.ROOT, "%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
    }

    /** Cents as euros with a decimal comma, e.g. 920 as "9,20". */
    static String coma(long cents) {
        return punto(cents).replace('.', ',');
    }
}
