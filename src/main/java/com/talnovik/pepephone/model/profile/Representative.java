package com.talnovik.pepephone.model.profile;

/**
 * Gson model of ClientData.representative. Nothing reads a representative's fields, so none is
 * declared; Gson skips the keys of the object.
 */
public class Representative {
}
