/*
 * Checks that TTSFileCache writes vocalized texts as WAV files with their text and voice in
 * metadata, finds them again whatever the case of the text, even from a new cache on the same
 * folder, and deletes the least recently modified files when the folder grows too large.
 * ToneTextToSpeechProvider counts its vocalizations, so the tests can tell a file reused from disk
 * from a new synthesis.
 */
package fr.c3t.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TTS file cache with a provider handed in by the caller.
 */
public class TTSFileCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cachesReloadsAndDropsTheOldest() throws Exception {
        File dir = tmp.newFolder("cache");
        ToneTextToSpeechProvider provider = new ToneTextToSpeechProvider();
        TTSFileCache cache = new TTSFileCache(dir, 0, provider);
        cache.start();
        File bonjour = cache.getFile(new TextToSpeechProvider.Vocalization("bonjour", null), 10000);
        assertNotNull(bonjour);
        assertTrue(bonjour.getName().startsWith("ttscache") && bonjour.getName().endsWith(".wav"));
        Map<String, String> metaData = SoundUtil.loadMetaData(bonjour);
        assertEquals("bonjour", metaData.get("text"));
        // With no voice given, the default voice is used and stored by its id, 1.
        assertEquals("1", metaData.get("voice"));
        // 7 characters at 100 ms each give 0.7 s.
        assertEquals(0.7, SoundUtil.getDurationInMillis(bonjour) / 1000.0, 0.01);
        // the case of the text does not matter
        assertEquals(bonjour, cache.getFile("Bonjour"));
        cache.stop();

        // A second cache on the same folder must find the file written by the first.
        cache = new TTSFileCache(dir, 0, provider);
        cache.start();
        assertEquals(bonjour, cache.getFile("BONJOUR"));
        // One vocalization in total: the second cache reused the file on disk.
        assertEquals(1, provider.vocalizations.get());

        // 3 files of 4 MB over a quota of 10 MB: the oldest are deleted
        provider.millisPerChar = 65536;
        // At 65536 ms per character each 4-character text is 4 × 65536 × 8 frames × 2 bytes, 4
        // MiB; the back-dated times make bonjour the oldest file and first the next oldest.
        bonjour.setLastModified(System.currentTimeMillis() - 100000);
        File first = cache.getFile(new TextToSpeechProvider.Vocalization("big1", ToneTextToSpeechProvider.BRUNO), 10000);
        first.setLastModified(System.currentTimeMillis() - 50000);
        File second = cache.getFile(new TextToSpeechProvider.Vocalization("big2", null), 10000);
        File third = cache.getFile(new TextToSpeechProvider.Vocalization("big3", null), 10000);
        assertNotNull(third);
        // Polls up to 100 times, 5 s in all, until the oldest large file is gone.
        for (int i = 0; i < 100 && first.exists(); i++) {
            Thread.sleep(50); // the quota is checked after the file is handed out
        }
        assertFalse(bonjour.exists());
        assertFalse(first.exists());
        assertTrue(second.exists() && third.exists());
        cache.stop();
    }

    @Test
    public void waitsForItsOwnTextWhileAnotherIsCached() throws Exception {
        ToneTextToSpeechProvider provider = new ToneTextToSpeechProvider();
        provider.millisPerChar = 65536;
        TTSFileCache cache = new TTSFileCache(tmp.newFolder("cache"), 0, provider);
        cache.start();
        // "autre" at 65536 ms per character takes long to produce; getFile for a different text
        // must not stay blocked behind it.
        cache.cache("autre");
        assertNotNull(cache.getFile(new TextToSpeechProvider.Vocalization("oui", null), 10000));
        cache.stop();
    }
}
