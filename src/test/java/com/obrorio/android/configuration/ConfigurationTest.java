/*
 * Checks how Configuration merges its scopes, reports each change, saves the merged result and
 * reads it back in a new instance. A key set in SDK_CONFIG wins over the same key in
 * DEFAULT_CONFIG, and a null in an update removes that key from the scope. The listener receives
 * the merged config, the diff and the removed keys.
 */
package com.obrorio.android.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrorio.android.assets.AssetsManager;
import com.obrorio.android.configuration.Configuration.Scope;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.services.ExternalFileStorage;
import com.obrorio.android.services.Router;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigurationTest {

    @Test
    public void scopesMergeSaveAndReadBack() throws Exception {
        ObrorioThread.reset();
        ExternalFileStorage storage = new ExternalFileStorage(RuntimeEnvironment.getApplication());
        AssetsManager assets = new AssetsManager(null, storage);
        Configuration configuration = new Configuration(new Router(), assets, storage);
        final List<JSONObject[]> changes = new ArrayList<JSONObject[]>();
        configuration.setListener(new Configuration.Listener() {
            public void onConfigChanged(DummyJson merged, JSONObject diff, JSONObject removed) {
                changes.add(new JSONObject[]{merged.toJSONObject(), diff, removed});
            }
        });

        // This update is change 0. Loading default_config below is change 1, whose diff holds only
        // what the defaults add, because a.x is already 1 from SDK_CONFIG.
        configuration.update(Scope.SDK_CONFIG, new JSONObject("{\"sid\":\"u\",\"a\":{\"x\":1}}"));
        storage.saveAsset("default_config", new ByteArrayInputStream("{\"a\":{\"x\":0,\"y\":2},\"b\":1}".getBytes()));
        // Reads the default_config asset just saved; the name passed must match the asset id.
        configuration.onUpdated("default_config");

        JSONObject merged = configuration.getConfig().toJSONObject();
        assertJson("{\"a\":{\"x\":1,\"y\":2},\"b\":1,\"sid\":\"u\"}", merged);
        assertJson("{\"a\":{\"y\":2},\"b\":1}", changes.get(1)[1]);

        // Removing a.x from SDK_CONFIG lets the default's 0 show through. The diff therefore
        // reports x as 0, and nothing is counted as removed.
        configuration.update(Scope.SDK_CONFIG, new JSONObject("{\"a\":{\"x\":null}}"));
        assertJson("{\"a\":{\"x\":0}}", changes.get(2)[1]);
        assertEquals(0, changes.get(2)[2].length());
        // b existed only in DEFAULT_CONFIG, so removing it there is a real removal, listed with a
        // null value.
        configuration.update(Scope.DEFAULT_CONFIG, new JSONObject("{\"b\":null}"));
        assertJson("{\"b\":null}", changes.get(3)[2]);

        // A new instance over the same storage rebuilds the merged config from what was saved, now
        // without b.
        Configuration reread = new Configuration(new Router(), assets, storage);
        assertJson("{\"a\":{\"x\":0,\"y\":2},\"sid\":\"u\"}", reread.getConfig().toJSONObject());
        assertTrue(storage.hasConfigData());
        assertFalse(reread.getConfig().contains("b"));
    }

    private static void assertJson(String expected, JSONObject actual) throws Exception {
        // Compares with DummyJson.same and shows the actual JSON when it fails.
        assertTrue(actual.toString(), DummyJson.same(new JSONObject(expected), actual));
    }
}
