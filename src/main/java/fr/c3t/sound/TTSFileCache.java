/*
 * Keeps speech-synthesized WAV files in a directory, keyed by vocalization (text plus voice), so
 * repeated text is not synthesized again. start registers existing files using the text and voice
 * stored in each file's metadata. Later requests are synthesized on a TaskProcessor and put in the
 * map, and getFile can wait on the map's monitor until updateCache's notifyAll delivers the file.
 * A size quota is kept by deleting the files modified longest ago, and reading a file touches its
 * modification date.
 */
package fr.c3t.sound;

import fr.c3t.component.Startable;
import fr.c3t.io.FileUtil;
import fr.c3t.util.Strings;
import fr.c3t.util.TaskProcessor;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TTSFileCache implements Startable {
    private static Logger logger = Logger.getLogger(TTSFileCache.class);

    private static final String FILE_PREFIX = "ttscache";
    private static final String FILE_SUFFIX = ".wav";
    
    /**
     * The lower bound for maxSize: a smaller quota given to the constructor is raised to 10 MiB.
     */
    private static final long MIN_MAX_SIZE = 10 * 1024 * 1024; // 10 Mo

    /**
     * Only files named with this prefix and suffix, as createTempFile makes them, belong to the
     * cache.
     */
    private static final FilenameFilter FILE_FILTER = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX);
        }
    };
    /**
     * Orders files by modification time, oldest first, for eviction in checkQuota.
     */
    private static final Comparator<File> DATE_COMPARATOR = new Comparator<File>() {
        public int compare(File o1, File o2) {
            return Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
        }
    };
    
    private TextToSpeechProvider textToSpeechProvider;
    private TextToSpeechProvider.Voice defaultVoice;
    private File directory;
    private long maxSize;
    /**
     * A running total of cached bytes. It grows in updateCache and is reset from the measured
     * directory size in checkQuota.
     */
    private long currentSize;
    /**
     * Guarded by its own monitor, which getFile also waits on.
     */
    private Map<TextToSpeechProvider.Vocalization, File> cache = new HashMap<TextToSpeechProvider.Vocalization, File>();
    private TaskProcessor cacheProcessor = new TaskProcessor("TTSFileCache processor");
    
    public TTSFileCache(File directory, long maxSize, TextToSpeechProvider textToSpeechProvider) {
        this.directory = directory;
        this.maxSize = Math.max(maxSize, MIN_MAX_SIZE);
        this.textToSpeechProvider = textToSpeechProvider;
    }
    
    /**
     * Until start runs, defaultVoice is null and the map is empty.
     */
    public void start() throws Exception {
        if (!directory.isDirectory()) {
            throw new Exception(directory + " is not a directory.");
        }
        defaultVoice = textToSpeechProvider.getDefaultVoice();
        fillCache();
    }
    
    public void stop() throws Exception {
        cacheProcessor.die();
    }
    
    public File getFile(String text) {
        return getFile(new TextToSpeechProvider.Vocalization(text, defaultVoice));
    }
    
    public File getFile(TextToSpeechProvider.Vocalization vocalization) {
        return getFile(vocalization, 0);
    }
    
    public File getFile(TextToSpeechProvider.Vocalization vocalization, long timeout) {
        // A null voice is replaced by the default voice on the caller's object before the lookup.
        patchVocalization(vocalization);
        
        File result;
        synchronized (cache) {
            File cachedFile = cache.get(vocalization);
            // With timeout 0 this is a plain lookup that returns null on a miss. With a positive
            // timeout, a miss queues synthesis and waits.
            if (cachedFile == null && timeout > 0) {
                cache(vocalization);
                long deadline = System.currentTimeMillis() + timeout;
                long remaining = timeout;
                // wait releases the lock so the worker can enter updateCache. The deadline is
                // checked again after each wake-up because notifyAll fires for any added file,
                // e.g. a 2000 ms wait woken after 1500 ms waits 500 ms more.
                while (cachedFile == null && remaining > 0) {
                    try {
                        cache.wait(remaining);
                    } catch (InterruptedException doNothing) {
                        // Interruption ends the wait early and returns whatever the map holds,
                        // possibly null.
                        break;
                    }
                    cachedFile = cache.get(vocalization);
                    remaining = deadline - System.currentTimeMillis();
                }
            }
            if (cachedFile != null) {
                // Touching the file marks it as recently used, so checkQuota removes it after
                // files that were not touched.
                cachedFile.setLastModified(System.currentTimeMillis());
            }
            result = cachedFile;
        }
        
        return result;
    }
    
    public void cache(String text) {
        cache(new TextToSpeechProvider.Vocalization(text, defaultVoice));
    }
    
    public void cache(final TextToSpeechProvider.Vocalization vocalization) {
        // Null or empty text is ignored. The work is only queued, so this returns before
        // synthesis.
        if (vocalization != null && !Strings.isEmpty(vocalization.text)) {
            cacheProcessor.add(new Runnable() {
                public void run() {
                    addToCache(vocalization);
                }
            });
        }
    }
    
    private void fillCache() {
        File[] files = directory.listFiles(FILE_FILTER);
        if (files != null) {
            for (File file : files) {
                // register the file only if the vocalization data could have been loaded
                TextToSpeechProvider.Vocalization vocalization = loadVocalization(file);
                if (vocalization != null) {
                    updateCache(vocalization, file);
                }
            }
        }
        logger.info(cache.size() + " file(s) loaded into cache from " + directory);
        
        // Files already on disk may exceed the quota, so it is enforced right after loading.
        checkQuota();
    }
    
    private void addToCache(TextToSpeechProvider.Vocalization vocalization) {
        patchVocalization(vocalization);
        synchronized (cache) {
            // The same vocalization may be queued more than once before the first request
            // finishes, so the check runs again on the worker.
            if (cache.containsKey(vocalization)) {
                // data already in, do not overwrite it!
                return;
            }
        }
        
        try {
            // createTempFile gives a unique name with the cache prefix and suffix, so FILE_FILTER
            // picks the file up again after a restart.
            File destination = File.createTempFile(FILE_PREFIX, FILE_SUFFIX, directory);
            textToSpeechProvider.vocalizeInFile(vocalization, destination);
            // Writes the text and voice id into the file so loadVocalization can rebuild the key
            // after a restart.
            saveVocalization(destination, vocalization);
            updateCache(vocalization, destination);
            if (logger.isDebugEnabled()) {
                logger.debug("text cached into " + destination + " : " + vocalization.text);
            }
            checkQuota();
        } catch (Exception e) {
            logger.error("cannot add file to cache ?!", e);
        }
    }
    
    private void updateCache(TextToSpeechProvider.Vocalization vocalization, File file) {
        synchronized (cache) {
            cache.put(vocalization, file);
            currentSize += file.length();
            cache.notifyAll();
        }
    }

    private void checkQuota() {
        // currentSize is a cheap estimate, and the directory is only measured when it goes over
        // the quota.
        if (currentSize <= maxSize) {
            // no risk to overflow the quota
            return;
        }
        
        long trueSize = FileUtil.length(directory, new FileFilter() {
            public boolean accept(File pathname) {
                return FILE_FILTER.accept(pathname, pathname.getName());
            }
        });
        if (trueSize > maxSize) {
            File[] files = directory.listFiles(FILE_FILTER);
            if (files != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("cache is full, trying to remove oldest files...");
                }
                List<File> sortedList = Arrays.asList(files);
                Collections.sort(sortedList, DATE_COMPARATOR);
                int removed = 0;
                // Deletes files oldest first until the measured size drops below maxSize. With a
                // 10 MiB quota and 12 MiB on disk, files go until less than 10 MiB remains.
                for (File file : sortedList) {
                    trueSize -= file.length();
                    
                    // The map key is rebuilt from the file's metadata. A file whose metadata
                    // cannot be read is still deleted.
                    TextToSpeechProvider.Vocalization vocalization = loadVocalization(file);
                    if (vocalization != null) {
                        synchronized (cache) {
                            cache.remove(vocalization);
                        }
                    }
                    file.delete();
                    removed++;
                    
                    if (trueSize < maxSize) {
                        break;
                    }
                }
                if (logger.isDebugEnabled()) {
                    logger.debug(removed + " file(s) removed from cache");
                }
            }
        }
        // The estimate is reset to the measured size, never below 0.
        currentSize = Math.max(trueSize, 0);
    }
    
    private static void saveVocalization(File file, TextToSpeechProvider.Vocalization vocalization) {
        Map<String, String> metaData = new HashMap<String, String>();
        metaData.put("text", vocalization.text);
        metaData.put("voice", String.valueOf(vocalization.voice.getId()));
        SoundUtil.saveMetaData(file, metaData);
    }
    
    private TextToSpeechProvider.Vocalization loadVocalization(File file) {
        // null means that the vocalization could not have been loaded from the given file
        TextToSpeechProvider.Vocalization vocalization = null;
        Map<String, String> metaData = null;
        try {
            metaData = SoundUtil.loadMetaData(file);
        } catch (Exception e) {
            logger.error("cannot load meta data from file " + file + " ?!", e);
        }
        
        if (metaData != null) {
            String text = metaData.get("text");
            if (!Strings.isEmpty(text)) {
                // NOTE a null voice value MUST mean the default voice
                TextToSpeechProvider.Voice voice = null;
                try {
                    // Any exception while parsing the id or looking up the voice leaves voice
                    // null.
                    voice = textToSpeechProvider.getVoice(Integer.parseInt(metaData.get("voice")));
                } catch (Exception e) {
                    logger.error("cannot get voice from : " + metaData.get("voice") + " ?!", e);
                }
                vocalization = new TextToSpeechProvider.Vocalization(text, voice);
            }
        }
        
        return vocalization;
    }
    
    private void patchVocalization(TextToSpeechProvider.Vocalization vocalization) {
        if (vocalization.voice == null) {
            vocalization.voice = defaultVoice;
        }
    }
    
}
