package com.obrorio.android.combus;

import org.json.JSONObject;

/**
 * Base of the bus messages; a subclass reads what it needs from the body in its constructor.
 */
public class ComBusMsg {
    public ComBusMsg(String type, JSONObject data) {
    }
}
