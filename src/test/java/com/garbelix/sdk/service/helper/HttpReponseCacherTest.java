/*
 * Writes answers into a temporary folder through one cacher and reads them back, either through
 * that cacher or a second instance, for both the SDK's cache and the operations module's cache.
 * Editing the stored file by hand, outside the cacher, is what triggers the loss of the ETag.
 */
package com.garbelix.sdk.service.helper;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ETag cache of both modules: a cached answer comes back with its ETag until its body changes. */
@RunWith(RobolectricTestRunner.class)
public class HttpReponseCacherTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Takes the first file the folder lists, so it expects the cacher to have written exactly one,
     * and swaps "v1" for "v2" in its text while leaving the rest of the text as it was.
     */
    private void tamperBody(File folder) throws Exception {
        File file = folder.listFiles()[0];
        Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("v1", "v2").getBytes("UTF-8"));
    }

    @Test
    public void sdkCacheKeepsETagUntilBodyChanges() throws Exception {
        HttpReponseCacher cacher = new HttpReponseCacher(dir.getRoot().getPath());
        cacher.cacheHttpResponse("/appconf/1001/main.json", "W/\"e1\"", "{\"v1\":1}", "json");

        // A second instance on the same folder, given the path with a trailing separator, must
        // find what the first wrote: the cache lives on disk, and the form of the path does not
        // matter.
        HttpReponseCacher again = new HttpReponseCacher(dir.getRoot().getPath() + File.separator);
        assertEquals("W/\"e1\"", again.readETagFromCache("/appconf/1001/main.json"));
        assertEquals("{\"v1\":1}", again.readResponseFromCache("/appconf/1001/main.json"));
        assertEquals("json", again.readResponseTypeFromCache("/appconf/1001/main.json"));
        // A key that was never cached answers with an empty string, not null.
        assertEquals("", again.readETagFromCache("/other"));

        tamperBody(dir.getRoot());
        assertEquals("", again.readETagFromCache("/appconf/1001/main.json"));
    }

    @Test
    public void operationsCacheKeepsETagUntilBodyChanges() throws Exception {
        com.garbelix.operations.migrate.service.helper.HttpReponseCacher cacher =
                new com.garbelix.operations.migrate.service.helper.HttpReponseCacher(dir.getRoot().getPath());
        String url = "https://api.backend.test/ag/rules";
        cacher.cacheHttpResponse(url, "e7", "{\"v1\":1}", "json");
        // The second write for the same URL replaces the first, leaving a single file for
        // tamperBody to edit.
        cacher.cacheHttpResponse(url, "e8", "{\"v1\":2}", "json");

        assertEquals("e8", cacher.readETagFromCache(url));
        assertEquals("{\"v1\":2}", cacher.readResponseFromCache(url));
        assertEquals("json", cacher.readResponseTypeFromCache(url));

        tamperBody(dir.getRoot());
        assertEquals("", cacher.readETagFromCache(url));
    }
}
