/*
 * Turns each text into an in-memory WAV sine tone whose length is proportional to the text length
 * and whose pitch depends on the voice id. Every vocalizeInFile overload ends in vocalize(String,
 * Voice), which counts each call in vocalizations; tests read that counter to know how many texts
 * were synthesized, and raise millisPerChar to make large files.
 */
package fr.c3t.sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Test-only text to speech provider, as a caller hands one in: each text is "spoken" as a tone of
 * {@link #millisPerChar} ms per character (PCM 8000 Hz, 16 bits, mono).
 */
public class ToneTextToSpeechProvider implements TextToSpeechProvider {
    public static final ToneVoice ALICE = new ToneVoice(1, "Alice");
    public static final ToneVoice BRUNO = new ToneVoice(2, "Bruno");

    /**
     * An AtomicInteger, so calls made from any thread are all counted.
     */
    public final AtomicInteger vocalizations = new AtomicInteger();
    public int millisPerChar = 100;

    /**
     * Voices compare and hash by id only; isFemale is true only for id 1.
     */
    public static class ToneVoice implements Voice {
        private final int id;
        private final String name;

        ToneVoice(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public boolean isFemale() {
            return id == 1;
        }

        public Locale getLocale() {
            return Locale.FRANCE;
        }

        public String getDescription() {
            return name;
        }

        public int getId() {
            return id;
        }

        public boolean equals(Object obj) {
            return obj instanceof ToneVoice && ((ToneVoice) obj).id == id;
        }

        public int hashCode() {
            return id;
        }

        public String toString() {
            return name;
        }
    }

    public Voice getDefaultVoice() {
        return ALICE;
    }

    public List<Voice> getAvailableVoices() {
        return Arrays.<Voice>asList(ALICE, BRUNO);
    }

    public void prepareText(Vocalization vocalization) {
    }

    public InputStream vocalize(String text) throws Exception {
        return vocalize(text, ALICE);
    }

    public InputStream vocalize(String text, Voice voice) throws Exception {
        vocalizations.incrementAndGet();
        // 8 frames per millisecond at 8000 Hz: "bonjour" at 100 ms per character gives 7 × 100 × 8
        // = 5600 frames. The product is an int and the byte array is twice it, so at 65536 ms per
        // character a text must stay under 2048 characters.
        int frames = text.length() * millisPerChar * 8;
        byte[] data = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            // 220 Hz times the voice id, so 220 Hz for id 1 and 440 Hz for id 2, at amplitude
            // 6000, well inside the 16-bit range.
            SoundUtil.intToBytes16((int) (6000 * Math.sin(2 * Math.PI * 220 * voice.getId() * i / 8000)), data, 2 * i, false);
        }
        // Writing through AudioSystem adds the WAV header, so callers receive a complete file, not
        // raw samples.
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), new AudioFormat(8000, 16, 1, true, false), frames),
                AudioFileFormat.Type.WAVE, wav);
        return new ByteArrayInputStream(wav.toByteArray());
    }

    public File vocalizeInFile(String text) throws Exception {
        return vocalizeInFile(new Vocalization(text, ALICE));
    }

    public File vocalizeInFile(Vocalization vocalization) throws Exception {
        // The temporary file is returned to the caller, who owns its deletion.
        File file = File.createTempFile("tts", ".wav");
        vocalizeInFile(vocalization, file);
        return file;
    }

    public void vocalizeInFile(String text, File file) throws Exception {
        vocalizeInFile(new Vocalization(text, ALICE), file);
    }

    public void vocalizeInFile(Vocalization vocalization, File file) throws Exception {
        try (InputStream in = vocalize(vocalization.text, vocalization.voice)) {
            // REPLACE_EXISTING lets an existing target, such as the file made by createTempFile,
            // be overwritten.
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Id 2 gives BRUNO; any other id falls back to ALICE.
     */
    public Voice getVoice(int id) {
        return id == 2 ? BRUNO : ALICE;
    }

    public Collection<TTSTag> getSupportedTags() {
        // A single tag with no parameters, whose value is its own name.
        return Collections.<TTSTag>singletonList(new TTSTag() {
            public String getName() {
                return "[pause]";
            }

            public String getDescription() {
                return "pause";
            }

            public Map<String, String> getRequiredParameters() {
                return Collections.emptyMap();
            }

            public String getValue(Map<String, String> params) {
                return "[pause]";
            }
        });
    }
}
