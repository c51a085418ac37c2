/*
 * Lists the backend servers the app can talk to and holds the currently selected one, with URLs
 * derived from it. Each constant carries an id, an API host, a secure flag, a Facebook app key, a
 * web host and a content host. The static URL fields are computed from currentServer at class load
 * and recomputed by setServerChoice, which is the path that keeps them in step. Assigning
 * currentServer alone leaves them describing the old server.
 */
package com.zalsavan.gtv.util;

import com.zalsavan.gtv.activity.AbstractActivity;

import unnamed.LoggingBase;

public enum ServerChoice {
    SERVER_TYPE_PROD(1, "api.prod.example/",true,"YOUR_FACEBOOK_APP_ID_A","web.prod.example/","static.prod.example/"),
    SERVER_TYPE_DEV(2, "api.dev.example/",false,"YOUR_FACEBOOK_APP_ID_B","static.prod.example/"),
    SERVER_TYPE_STAGE(3, "api.stage.example/",false,"YOUR_FACEBOOK_APP_ID_C","static.stage.example/"),
    SERVER_TYPE_WEB1(4, "web-test.qa.example/",true,"YOUR_FACEBOOK_APP_ID_A","web-test.qa.example/","static.prod.example/"),
    SERVER_TYPE_LELAND(5, "192.168.50.65:8000/",false,"YOUR_FACEBOOK_APP_ID_D","static.stage.example/"),
    SERVER_TYPE_JORDAN(6, "devbox.dev.example:80/",false,"YOUR_FACEBOOK_APP_ID_C","static.stage.example/"),
    SERVER_TYPE_DENIS(7, "192.168.50.64:8000/",false,"YOUR_FACEBOOK_APP_ID_C","static.stage.example/"),
    SERVER_TYPE_TYLER(8, "192.168.50.230:8000/",false,"YOUR_FACEBOOK_APP_ID_C","static.stage.example/"),
    SERVER_TYPE_BEN(9, "192.168.50.67:8000/",false,"YOUR_FACEBOOK_APP_ID_C","static.stage.example/"),
    SERVER_TYPE_ESHITA(10, "192.168.50.61:8000/",false,"YOUR_FACEBOOK_APP_ID_C","static.stage.example/"),
    SERVER_TYPE_JON(11, "192.168.50.66:8000/",false,"YOUR_FACEBOOK_APP_ID_C","static.stage.example/"),
;

    public static ServerChoice currentServer = SERVER_TYPE_PROD;
    /**
     * Always plain http on the PROD host, whatever server is selected.
     */
    public static final String prodBaseUrl = "http://"+ServerChoice.SERVER_TYPE_PROD.getServer();
    public static String baseUrl = ServerChoice.currentServer.isSecure() ? "https://"+ServerChoice.currentServer.getServer() : "http://"+ServerChoice.currentServer.getServer();
    public static String versionedBaseUrl = baseUrl+"2.4/";
    /**
     * Unlike versionedBaseUrl, this always uses http; the web and content URLs below are http too.
     */
    public static String versionedHttpUrl = "http://"+ServerChoice.currentServer.getServer()+"2.4/";
    public static String webUrl = "http://"+ServerChoice.currentServer.getWebServer();
    public static String contentUrl = "http://"+ServerChoice.currentServer.getContentServer();

    private int id;
    private String mServer;
    private boolean isSecure;
    private String fbKey;
    private String webServer;
    private String contentServer;

    /**
     * In the five-argument form, the API host doubles as the web host.
     */
    ServerChoice(int id, String server, boolean secure, String fbKey,String contentServer) {
        this(id, server, secure, fbKey, server, contentServer);
    }

    ServerChoice(int id, String server, boolean secure, String fbKey, String webServer, String contentServer) {
        this.id = id;
        this.mServer = server;
        this.isSecure =secure;
        this.fbKey = fbKey;
        this.webServer = webServer;
        this.contentServer = contentServer;
    }

    public String getServer() {
        return mServer;
    }

    public String getWebServer() {
        return webServer;
    }

    public boolean isSecure() {
        return isSecure;
    }

    public String getContentServer() {
        return contentServer;
    }

    public static void setServerChoice(int choice, AbstractActivity activity) {
        currentServer = ServerChoice.fromId(choice);
        baseUrl = currentServer.isSecure()? "https://"+currentServer.getServer() : "http://"+currentServer.getServer();
        versionedBaseUrl = baseUrl+"2.4/";
        versionedHttpUrl = "http://"+currentServer.getServer()+"2.4/";
        contentUrl = "http://"+currentServer.getContentServer();
        webUrl = "http://"+currentServer.getWebServer();
        LoggingBase.getStaticLogger(ServerChoice.class).info("setting server choice: " + ServerChoice.currentServer.name());
        if (activity != null) {
            // The raw choice number is persisted, even when fromId fell back to PROD for an
            // unknown id.
            activity.getApp().setServer(choice);
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Scans the constants in order; an id that matches none returns SERVER_TYPE_PROD rather than
     * null.
     */
    public static ServerChoice fromId(int id) {
        for (ServerChoice choice: ServerChoice.values()) {
            if (id == choice.getId()) {
                return choice;
            }
        }
        return SERVER_TYPE_PROD;
    }

    public static String getWebHost() {
        // Removes every slash, not just the trailing one: "web.prod.example/" becomes
        // "web.prod.example".
        return currentServer.getWebServer().replace("/", "");
    }
}
