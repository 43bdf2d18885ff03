package com.talnovik.pepephone.comm.api.dto;

/**
 * One apis/api entry of the API status call: the id the client looks urls up by, its url and its
 * state ("ON" when active).
 */
public class Api {

    private String id;
    private String url;
    /**
     * Kept as the raw text sent by the server, with no mapping. Callers compare it with "ON"
     * themselves.
     */
    private String estado;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
