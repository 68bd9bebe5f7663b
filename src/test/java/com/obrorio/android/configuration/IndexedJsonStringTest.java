/*
 * Checks that a JSON string is patched in place from a change object. Changed values are replaced,
 * new keys and nested objects are inserted, null values remove keys, and values the change does
 * not name are left as they are. The second test applies two changes in a row, so any character
 * offset left stale by the first change would corrupt the second.
 */
package com.obrorio.android.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.LinkedList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndexedJsonStringTest {

    @Test
    public void applyChangeInsertsUpdatesAndRemoves() throws Exception {
        JSONObject json = new JSONObject("{\"a\":1,\"b\":{\"c\":\"x\",\"d\":[1,2]},\"e\":true}");
        IndexedJsonString indexed = new IndexedJsonString(json);
        // The round trip is compared after reparsing, so spacing in the indexed text does not
        // matter.
        assertEquals(json.toString(), new JSONObject(indexed.toString()).toString());

        // The change replaces a, rewrites b.c with an escaped quote, adds b.n, removes e and adds
        // f. b.d is absent from the change and must survive.
        indexed.applyChange(new JSONObject("{\"a\":22,\"b\":{\"c\":\"y\\\"z\",\"n\":{\"m\":3}},\"e\":null,\"f\":\"new\"}"));

        JSONObject patched = new JSONObject(indexed.toString());
        assertEquals(22, patched.getInt("a"));
        assertEquals("y\"z", patched.getJSONObject("b").getString("c"));
        assertEquals(3, patched.getJSONObject("b").getJSONObject("n").getInt("m"));
        assertEquals(2, patched.getJSONObject("b").getJSONArray("d").length());
        assertFalse(patched.has("e"));
        assertEquals("new", patched.getString("f"));
    }

    @Test
    public void indexesStayTrueAfterGrowingValueAndAddedKey() throws Exception {
        StringBuilder str = new StringBuilder();
        IndexedJsonUtils.IndexNode root = new IndexedJsonUtils.IndexNode();
        // buildIndexedJsonString fills root and all, and each applyChange updates them, so the
        // same three objects must be passed together every time.
        LinkedList<IndexedJsonUtils.IndexNode> all = new LinkedList<IndexedJsonUtils.IndexNode>();
        IndexedJsonUtils.buildIndexedJsonString(str, new JSONObject("{\"a\":1,\"b\":2}"), root, all);

        // b grows from "2" to "333", so every index after it must move two characters. c is also
        // appended, and the second change then writes at those shifted positions.
        IndexedJsonUtils.applyChange(str, root, all, new JSONObject("{\"b\":333,\"c\":true}"));
        IndexedJsonUtils.applyChange(str, root, all, new JSONObject("{\"a\":4,\"b\":5}"));

        assertEquals("{\"a\":4,\"b\":5,\"c\":true}", new JSONObject(str.toString()).toString());
    }
}
