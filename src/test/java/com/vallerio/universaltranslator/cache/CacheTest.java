/*
 * Tests the Cache singleton. freshInstance clears the static instance by reflection and points
 * cacheFilePath at a chosen file, so the next getInstance loads from that file. The test thereby
 * covers lookup, save and reload, and the fallback to an empty cache.
 */
package com.vallerio.universaltranslator.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class CacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Cache freshInstance(File file) {
        Cache.cacheFilePath = file.getPath();
        ReflectionHelpers.setStaticField(Cache.class, "instance", null);
        return Cache.getInstance();
    }

    @Test
    public void lookupIgnoresCaseKeepsPairsApartAndSurvivesSaveAndLoad() throws Exception {
        Cache cache = freshInstance(new File(folder.getRoot(), "cache.ser"));
        cache.addTranslation("Good Morning", "en", "Buenos días", "es");
        // The lookup ignores the case of the source text: "GOOD morning" finds the entry stored as
        // "Good Morning".
        assertEquals("Buenos días", cache.getTranslation("GOOD morning", "en", "es"));
        // The direction is part of the key, so the es-to-en pair stays empty.
        assertNull(cache.getTranslation("Good Morning", "es", "en"));
        Cache.save(cache);
        // A second fresh instance loads from the file written by save, which shows the entry was
        // persisted.
        assertEquals("Buenos días", freshInstance(new File(Cache.cacheFilePath)).getTranslation("good morning", "en", "es"));
    }

    @Test
    public void corruptOrMissingFileGivesEmptyCache() throws Exception {
        File corrupt = folder.newFile();
        // Three bytes are not readable cache data, so the loaded cache is empty rather than an
        // error.
        Files.write(corrupt.toPath(), new byte[] {1, 2, 3});
        assertNull(freshInstance(corrupt).getTranslation("hello", "en", "es"));
        assertNull(freshInstance(new File(folder.getRoot(), "missing")).getTranslation("hello", "en", "es"));
    }
}
