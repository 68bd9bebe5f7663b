/*
 * Covers download and storage edge cases. A listener that reads the stream and returns false gets
 * exactly one result. A partial file about ten minutes old survives invalidation, and a copy that
 * fails midway leaves no asset. A video queue frees room by dropping its expired entry. The first
 * test uses a local ObrorioServer; the others call ExternalFileStorage, the partial storage and
 * the video manager directly.
 */
package com.obrorio.android.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrorio.android.assets.AssetsConfig;
import com.obrorio.android.configuration.DummyJson;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.internal.Utils;
import com.obrorio.android.services.ExternalFileStorage;
import com.obrorio.android.services.UrlManager;
import com.obrorio.android.video.VideoAssetsManager;
import com.obrorio.server.ObrorioServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloaderTest {

    @Test
    public void streamConsumedByListenerIsOneResultWithoutRetry() throws Exception {
        ObrorioServer server = new ObrorioServer();
        server.start(0);
        try {
            final List<String> results = new ArrayList<String>();
            // No retries are allowed. The listener records "failed" for a null stream, so a failed
            // download would appear as that entry instead.
            Downloader downloader = new Downloader(new DownloaderConfig(new DummyJson(new JSONObject("{\"retry_max_count\":0}"))));
            downloader.subscribeOnResultListener(new Downloader.OnDownloaderResult() {
                public boolean onDownloaderResult(String downloadId, InputStream stream) {
                    try {
                        results.add(stream == null ? "failed" : downloadId + " " + stream.readAllBytes().length);
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                    return false; // consumed here: the downloader closes it
                }
            });
            downloader.doDownload("video", server.getUrl() + "/video.mp4", 0, 0);
            // Checked as soon as doDownload returns, so the listener must already have run on this
            // thread. 1056 bytes is the full size of the server's video.
            assertEquals("[video 1056]", results.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void partialOfSomeMinutesAgoIsKeptForResume() throws Exception {
        File dir = new ExternalFileStorage(RuntimeEnvironment.getApplication()).getPartialsTmpDir();
        HttpClientPartialSupported.PartialStorage storage = new HttpClientPartialSupported.PartialStorage(dir);
        File partial = storage.createPartial("http://127.0.0.1:9/v.mp4");
        // Backdated by ten minutes, 600000 ms; invalidatePartials must still keep the file.
        assertTrue(partial.setLastModified(System.currentTimeMillis() - 10 * 60 * 1000));
        storage.invalidatePartials();
        assertTrue(partial.exists());
    }

    @Test
    public void copyFailingHalfwayLeavesNoAsset() {
        ExternalFileStorage storage = new ExternalFileStorage(RuntimeEnvironment.getApplication());
        storage.saveAsset("offers_api", new InputStream() {
            // Returns 'x' for reads 0 to 9, then throws on the eleventh read.
            int sent;

            public int read() throws IOException {
                if (sent++ == 10) {
                    throw new IOException("connection reset");
                }
                return 'x';
            }

            public int read(byte[] b, int off, int len) throws IOException {
                // The array read delegates to read() and always reports one byte, so the failure
                // surfaces through whichever read the copy uses.
                b[off] = (byte) read();
                return 1;
            }
        });
        assertFalse(storage.hasAsset("offers_api"));
    }

    @Test
    public void fullVideoQueueMakesRoomByDroppingExpiredVideos() throws Exception {
        ObrorioThread.reset(); // the worker isn't started: this thread may act as it
        ExternalFileStorage storage = new ExternalFileStorage(RuntimeEnvironment.getApplication());
        VideoAssetsManager videos = new VideoAssetsManager(new UrlManager(), storage, storage.getPartialsTmpDir());
        JSONObject queue = new JSONObject();
        long now = Utils.getUnixTimestampSecs();
        for (int i = 0; i < 10; i++) { // v0 expired an hour ago, the others are fresh
            queue.put("http://127.0.0.1:9/v" + i, new JSONObject().put("download_strategy", "video")
                    .put("expiration_ttl", 3600).put("updated_on", i == 0 ? now - 7200 : now));
        }
        // Files are saved for v0 through v10, eleven assets, while the queue config lists only v0
        // to v9.
        for (int i = 0; i <= 10; i++) {
            storage.saveAsset("http://127.0.0.1:9/v" + i, new ByteArrayInputStream("0".getBytes()));
        }
        videos.setConfig(new AssetsConfig(new DummyJson(queue)), null);
        // Adds v10 with a 3600-second ttl to the ten-entry queue.
        videos.requestVideoDownloads(Collections.singletonMap("http://127.0.0.1:9/v10", 3600));

        // Only the expired v0 loses its file path; the fresh entries and v10 keep theirs.
        assertNull(videos.getVideoFilePath("http://127.0.0.1:9/v0"));
        for (int i = 1; i <= 10; i++) {
            assertNotNull("v" + i, videos.getVideoFilePath("http://127.0.0.1:9/v" + i));
        }
        ObrorioThread.reset();
    }
}
