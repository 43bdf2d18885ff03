package com.talnovik.pepephone.comm.api.dto;

/**
 * The news message of the API status call: its text and the hash that tells whether it was
 * already shown.
 */
public class MensajeNoticia {

    private String texto;
    /**
     * The hash, not texto, decides whether the message counts as already shown.
     */
    private String hash;

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
