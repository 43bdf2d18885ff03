/*
 * Holds the app-wide constants: feature switches, cache limits, directory names, a request
 * parameter suffix, SharedPreferences keys, Intent extra and action names, handler message codes,
 * a log tag and a notification id. Classes such as the receiver and the utility classes implement
 * the interface so they can use the names unqualified. At run time the string values, not the
 * constant names, are what get stored and matched. Changing a value therefore stops old saved
 * preferences or in-flight extras from being found under the new one.
 */
package com.talnovik.pepephone.utils;

public interface Constants {
    // Usar cache?
    public static final boolean USE_CACHE = true;
    public static final boolean USE_CONSOLE_LOGS = false; // Mostrar logs de consola o no? (CLog.d, CLog.e...)
    public static final int API_STATUS_MAX_RETRIES = 5; // Numero de intentos de refresco de datos desde la API.
    /**
     * 600000 ms is ten minutes.
     */
    public static final long CACHE_MAX_TIME = 600000; // Tiempo máximo que estarán cacheados los datos para cada usuario/linea en concreto. (Milliseconds)

    public static final String GOOGLE_ANALYTICS_KEY = "UA-1480467-6";

    // Ficheros y directorios
    public static final String PEPEPHONE_DIRECTORY = "/.pepephone/";
    /**
     * Like PEPEPHONE_DIRECTORY, this is a path fragment with a leading slash, meant to be appended
     * to a base directory.
     */
    public static final String FACTURAS_DIR = "/Pepephone/Facturas";

    //Parametros
    public static final String PARAM_IDENTIFICADOR_APP_ANDROID = "&origin=android";

    // Keys de SharedPreferences
    public static final String SP_DEFAULT_LINE_CRYPTED = "SP_DEFAULT_LINE_CRYPTED";
    /**
     * Each SP_ value is the key inside the preferences file returned by Utils.getPrefs.
     */
    public static final String SP_DEFAULT_LINE = "SP_DEFAULT_LINE";
    public static final String SP_USERNAME_CRYPTED = "SP_USERNAME_CRYPTED";
    public static final String SP_PASSWORD_CRYPTED = "SP_PASSWORD_CRYPTED";
    /**
     * These three keys use a different value style than the rest. Code must always read them
     * through the constant, not by guessing the string from the name.
     */
    public static final String SP_REMEMBER = "remember_key";
    public static final String SP_USERNAME = "username_key";
    public static final String SP_PASSWORD = "password_key";
    public static final String SP_IMPUESTO_PORC = "SP_IMPUESTO_PORC";
    public static final String SP_IMPUESTO_TIPO = "SP_IMPUESTO_TIPO";
    public static final String SP_MOSTRAR_IMPUESTO = "SP_MOSTRAR_IMPUESTO";
    /**
     * Read by NetworkStateReceiver with a default of false to decide whether a regained connection
     * triggers a widget update.
     */
    public static final String SP_UPDATE = "SP_UPDATE";
    public static final String SP_NEW_VERSION = "SP_NEW_VERSION";

    // Intent params
    public static final String INTENT_ALIAS_STRING = "INTENT_ALIAS_STRING";
    public static final String INTENT_FROM_MENU = "INTENT_FROM_MENU";
    public static final String INTENT_NETWORK_RESULT = "INTENT_NETWORK_RESULT";
    public static final String INTENT_NEED_TO_UPDATE = "INTENT_NEED_TO_UPDATE";
    public static final String INTENT_RECARGA_PROGRAMADA_OBJECT = "INTENT_RECARGA_PROGRAMADA_OBJECT";
    public static final String INTENT_EXIT_APP = "INTENT_EXIT_APP";
    public static final String INTENT_ERROR_MESSAGE = "INTENT_ERROR_MESSAGE";
    public static final String INTENT_LOGOUT_OBJECT = "INTENT_LOGOUT_OBJECT";
    public static final String INTENT_LISTADO_LINEAS_OBJECT = "INTENT_LISTADO_LINEAS_OBJECT";
    public static final String INTENT_CLIENTE_OBJECT = "INTENT_CLIENTE_OBJECT";
    public static final String INTENT_DETALLE_LLAMADAS_OBJECT = "INTENT_DETALLE_LLAMADAS_OBJECT";
    public static final String INTENT_DETALLE_CONSUMO_OBJECT = "INTENT_DETALLE_CONSUMO_OBJECT";
    public static final String INTENT_LIMITES_CONSUMO_OBJECT = "INTENT_LIMITES_CONSUMO_OBJECT";
    public static final String INTENT_RESUMEN_FECHA_SELECCION = "INTENT_RESUMEN_FECHA_SELECCION";
    /**
     * The stored values MESSPINNER and ANIOSPINNER differ from the constant names. Put and get
     * must both use the constant.
     */
    public static final String INTENT_MES_SPINNER = "MESSPINNER";
    public static final String INTENT_ANIO_SPINNER = "ANIOSPINNER";
    public static final String INTENT_CALLED_FROM_CONFIG = "INTENT_CALLED_FROM_CONFIG";
    public static final String INTENT_LINEA_ACTIVA = "INTENT_LINEA_ACTIVA";
    public static final String INTENT_CONSUMO_FRAGMENT_UPDATE_ACTION = "INTENT_CONSUMO_FRAGMENT_UPDATE_ACTION";
    public static final String INTENT_RSS_FEED_OBJECT = "INTENT_RSS_FEED_OBJECT";
    public static final String INTENT_LISTADO_FACTURAS = "INTENT_LISTADO_FACTURAS";
    public static final String INTENT_NUM_FACTURA = "INTENT_NUM_FACTURA";
    public static final String INTENT_GOTO_CONSUMO = "INTENT_GOTO_CONSUMO";
    public static final String INTENT_GOTO_CONSUMO_DATOS = "INTENT_GOTO_CONSUMO_DATOS";
    public static final String INTENT_GOTO_CONSUMO_FACTURAS = "INTENT_GOTO_CONSUMO_FACTURAS";

    // Handlers desde asynctasks
    public static final int HANDLER_MSG_OK = 0;
    public static final int HANDLER_MSG_NOT_OK = 1;
    public static final int HANDLER_MSG_ERROR = 2;

    // Log
    public static final String LOGTAG = "pepephone";

    // Notificaciones
    public static final int NOTIFICATION_ID = 4223423;
}
