/*
 * Carries the values read for the API status call: a list of Api entries, a widget interval, a
 * status string, a closing message and a news message. Each is returned exactly as it was set,
 * except the list.
 */
package com.talnovik.pepephone.comm.api.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Response DTO for the API status call, filled through its setters by ApiStatusRequest from the
 * config XML.
 */
public class ApiStatusResult {

    private List<Api> apis;
    private int widgetInterval;
    private String estado;
    private String mensajeCierre;
    private MensajeNoticia mensajeNoticia;

    public List<Api> getApis() {
        // Created lazily so callers can read or append without a null check. A null passed to
        // setApis is replaced with an empty list on the next call.
        if (apis == null) {
            apis = new ArrayList<Api>();
        }
        return apis;
    }

    public void setApis(List<Api> apis) {
        this.apis = apis;
    }

    public int getWidgetInterval() {
        return widgetInterval;
    }

    public void setWidgetInterval(int widgetInterval) {
        this.widgetInterval = widgetInterval;
    }

    public String getEstado() {
        return estado;
    }

    /**
     * Compares case-insensitively with "ON", so a null or any other estado gives false.
     */
    public boolean isEstadoOn() {
        return "ON".equalsIgnoreCase(estado);
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getMensajeCierre() {
        return mensajeCierre;
    }

    public void setMensajeCierre(String mensajeCierre) {
        this.mensajeCierre = mensajeCierre;
    }

    public MensajeNoticia getMensajeNoticia() {
        return mensajeNoticia;
    }

    public void setMensajeNoticia(MensajeNoticia mensajeNoticia) {
        this.mensajeNoticia = mensajeNoticia;
    }
}
