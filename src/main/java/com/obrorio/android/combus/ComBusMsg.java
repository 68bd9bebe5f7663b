package com.obrorio.android.combus;

import org.json.JSONObject;

/**
 * A bus message: its type and body.
 */
public class ComBusMsg {
    protected final String type;
    protected final JSONObject data;

    public ComBusMsg(String type, JSONObject data) {
        this.type = type;
        this.data = data;
    }
}
