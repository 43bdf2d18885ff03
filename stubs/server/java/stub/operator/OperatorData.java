// Stand-in for the mobile operator's servers, which can't be had here: the customers, lines,
// tariffs and usage records of stubs/server/data.json, and the sums the operator's answers are
// computed from. Record dates are relative to the day the server starts.
package stub.operator;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OperatorData {

    int widgetInterval;
    String mensajeCierre;
    Map<String, String> noticia;
    LinkedHashMap<String, String> apis;
    long accesoSegundos;
    long refrescoSegundos;
    Map<String, Tarifa> tarifas;
    List<Cliente> clientes;
    List<Noticia> noticias;

    /** The day the dates of the records are relative to. */
    transient LocalDate hoy;

    static class Tarifa {
        String nombre, internet, promo;
        /** Data flat in MB: -1 unlimited, 0 none. */
        double mb;
        double precioPlana, precioMb, establecimiento, minuto, minutoInternacional, minutoRoaming, sms;
        boolean vozIlimitada;
        int impuesto;
    }

    static class Cliente {
        String email, password, idecli, idi, codidi, titcli, nombre, apellido1, apellido2;
        List<Linea> lineas;
    }

    static class Limite {
        String ambito, tiplim, importe, aviso, estado;
    }

    static class Noticia {
        String titulo, enlace, hora;
        int dias;
    }

    static class Linea {
        String msisdn, tipo, tippro, tarifa, puk, cuenta;
        volatile String alias;
        int mesesFacturados;
        List<Limite> limites;
        /** [month offset, day, "HH:mm:ss", number, seconds, NAC|INT|ROA|SMS, country?] */
        List<JsonArray> llamadas;
        /** [month offset, day, MB, 1 if roaming] */
        List<JsonArray> datos;
        transient List<Llamada> calls = new ArrayList<>();
        transient List<Sesion> sessions = new ArrayList<>();
        transient Tarifa t;

        boolean soloDatos() {
            return "DATOS".equalsIgnoreCase(tipo);
        }
    }

    static class Llamada {
        LocalDateTime fecha;
        String numero, tipo, pais;
        int segundos;
        /** Price without tax, in cents. */
        long cents;
    }

    static class Sesion {
        LocalDate fecha;
        double mb;
        boolean roaming;
    }

    /** One month of a line's usage, summed from its records. */
    static class Uso {
        long nac, inter, roa, sms;
        int segundos;
        double mbNac, mbRoa;
        final double[][] dias = new double[32][4]; // per day: voice cents, roaming cents, MB, roaming MB

        long vozCents() {
            return nac + inter + roa + sms;
        }

        /** Tax is added to each kind of use, and the total is their sum. */
        long vozConImpuesto(Tarifa t) {
            return conImpuesto(t, nac) + conImpuesto(t, inter) + conImpuesto(t, roa) + conImpuesto(t, sms);
        }
    }

    static OperatorData load(Path file, LocalDate hoy) throws IOException {
        OperatorData d;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            d = new Gson().fromJson(r, OperatorData.class);
        }
        d.hoy = hoy;
        for (Cliente c : d.clientes) {
            for (Linea l : c.lineas) {
                l.t = d.tarifas.get(l.tarifa);
                l.calls = new ArrayList<>();
                l.sessions = new ArrayList<>();
                if (l.llamadas != null) {
                    for (JsonArray a : l.llamadas) {
                        Llamada ll = new Llamada();
                        ll.fecha = d.dia(a.get(0).getAsInt(), a.get(1).getAsInt())
                                .atTime(LocalTime.parse(a.get(2).getAsString()));
                        ll.numero = a.get(3).getAsString();
                        ll.segundos = a.get(4).getAsInt();
                        ll.tipo = a.get(5).getAsString();
                        ll.pais = a.size() > 6 ? a.get(6).getAsString() : "ES";
                        ll.cents = precio(l.t, ll);
                        l.calls.add(ll);
                    }
                }
                if (l.datos != null) {
                    for (JsonArray a : l.datos) {
                        Sesion s = new Sesion();
                        s.fecha = d.dia(a.get(0).getAsInt(), a.get(1).getAsInt());
                        s.mb = a.get(2).getAsDouble();
                        s.roaming = a.size() > 3 && a.get(3).getAsInt() == 1;
                        l.sessions.add(s);
                    }
                }
            }
        }
        return d;
    }

    /** The day of a record: a month offset from the start day's month, and a day in it, never after the start day. */
    LocalDate dia(int mes, int dia) {
        YearMonth ym = YearMonth.from(hoy).plusMonths(mes);
        LocalDate f = ym.atDay(Math.min(dia, ym.lengthOfMonth()));
        return f.isAfter(hoy) ? hoy : f;
    }

    static long precio(Tarifa t, Llamada l) {
        double euros;
        double minutos = l.segundos / 60.0;
        switch (l.tipo) {
            case "SMS": euros = t.sms; break;
            case "INT": euros = t.establecimiento + minutos * t.minutoInternacional; break;
            case "ROA": euros = t.establecimiento + minutos * t.minutoRoaming; break;
            default: euros = t.vozIlimitada ? 0 : t.establecimiento + minutos * t.minuto;
        }
        return Math.round(euros * 100);
    }

    Cliente cliente(String email, String password) {
        for (Cliente c : clientes) {
            if (c.email.equalsIgnoreCase(email) && c.password.equals(password)) {
                return c;
            }
        }
        return null;
    }

    Cliente clientePorId(String idecli) {
        for (Cliente c : clientes) {
            if (c.idecli.equals(idecli)) {
                return c;
            }
        }
        return null;
    }

    static Linea linea(Cliente c, String msisdn) {
        for (Linea l : c.lineas) {
            if (l.msisdn.equals(msisdn)) {
                return l;
            }
        }
        return null;
    }

    static Uso uso(Linea l, YearMonth mes) {
        Uso u = new Uso();
        for (Llamada ll : l.calls) {
            if (YearMonth.from(ll.fecha).equals(mes)) {
                int d = ll.fecha.getDayOfMonth();
                switch (ll.tipo) {
                    case "SMS": u.sms += ll.cents; break;
                    case "INT": u.inter += ll.cents; break;
                    case "ROA": u.roa += ll.cents; break;
                    default: u.nac += ll.cents;
                }
                if (!"SMS".equals(ll.tipo)) {
                    u.segundos += ll.segundos;
                }
                u.dias[d]["ROA".equals(ll.tipo) ? 1 : 0] += ll.cents;
            }
        }
        for (Sesion s : l.sessions) {
            if (YearMonth.from(s.fecha).equals(mes)) {
                if (s.roaming) {
                    u.mbRoa += s.mb;
                } else {
                    u.mbNac += s.mb;
                }
                u.dias[s.fecha.getDayOfMonth()][s.roaming ? 3 : 2] += s.mb;
            }
        }
        return u;
    }

    /** Price without tax, in cents, of the MB used beyond the data flat. */
    static long extraDatosCents(Tarifa t, Uso u) {
        double extra = t.mb < 0 ? 0 : Math.max(0, u.mbNac - t.mb);
        return Math.round(extra * t.precioMb * 100);
    }

    static long conImpuesto(Tarifa t, long cents) {
        return Math.round(cents * (100 + t.impuesto) / 100.0);
    }

    /** One invoice per closed month since the line was activated, newest first. */
    static class Factura {
        String numero;
        Linea linea;
        YearMonth mes;
        long cuota, voz, extraDatos, base, impuesto, total;
    }

    List<Factura> facturas(Linea l) {
        List<Factura> list = new ArrayList<>();
        for (int i = 1; i <= l.mesesFacturados; i++) {
            Factura f = new Factura();
            f.linea = l;
            f.mes = YearMonth.from(hoy).minusMonths(i);
            f.numero = String.format("F%d%02d-%s", f.mes.getYear(), f.mes.getMonthValue(), l.msisdn);
            Uso u = uso(l, f.mes);
            f.cuota = Math.round(l.t.precioPlana * 100);
            f.voz = u.vozCents();
            f.extraDatos = extraDatosCents(l.t, u);
            f.base = f.cuota + f.voz + f.extraDatos;
            f.total = conImpuesto(l.t, f.base);
            f.impuesto = f.total - f.base;
            list.add(f);
        }
        return list;
    }
}
