/*
 * Exercises DummyJson views and the config classes built on them. Child views made with a default
 * write into the root only once a value is set, and setting null removes the key. StateBasicConfig
 * and LoggerConfig compare, hash and clone only their own paths.
 */
package com.obrorio.android.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.obrorio.android.logger.LoggerConfig;
import com.obrorio.android.state.StateBasicConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DummyJsonTest {

    @Test
    public void childViewWritesThroughAndNullRemoves() throws Exception {
        JSONObject root = new JSONObject("{\"a\":{\"x\":1}}");
        DummyJson json = new DummyJson(root);
        // Neither b nor c exists yet. Their defaults are not written into the root until a value
        // is set through the view.
        JsonInterface missing = json.getJson("b", "{}").getJson("c", "{}");
        assertFalse(root.has("b"));
        missing.setString("s", "v");
        json.getJson("a", null).setInteger("y", 2);
        assertEquals("v", root.getJSONObject("b").getJSONObject("c").getString("s"));
        assertEquals(2, root.getJSONObject("a").getInt("y"));
        // With a null default, a missing key gives null instead of a view.
        assertNull(json.getJson("nope", null));

        // Setting null removes x from a and s from c, but leaves the emptied objects in place.
        json.getJson("a", null).setInteger("x", null);
        missing.setString("s", null);
        assertFalse(root.getJSONObject("a").has("x"));
        assertFalse(root.getJSONObject("b").getJSONObject("c").has("s"));
    }

    @Test
    public void equalityLooksOnlyWithinPaths() throws Exception {
        StateBasicConfig a = new StateBasicConfig(new DummyJson(new JSONObject("{\"sid\":\"u1\",\"app_id\":\"k\",\"x\":1}")));
        // The two configs differ only in x, which lies outside StateBasicConfig's paths, and list
        // their keys in another order. They are still equal and hash alike.
        StateBasicConfig b = new StateBasicConfig(new DummyJson(new JSONObject("{\"app_id\":\"k\",\"sid\":\"u1\",\"x\":2}")));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // sid is within its paths, so changing it makes them differ.
        b.setSid("u2");
        assertNotEquals(a, b);

        LoggerConfig l1 = new LoggerConfig(new DummyJson(new JSONObject("{\"log_level\":\"d\",\"x\":1}")));
        // The clone keeps log_level and drops x.
        assertEquals("{\"log_level\":\"d\"}", l1.cloneConfig().toJSONString());
    }
}
