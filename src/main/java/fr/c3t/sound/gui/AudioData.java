package fr.c3t.sound.gui;

import fr.c3t.io.StreamUtil;
import fr.c3t.sound.SoundUtil;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Représente les données d'un fichier audio sur une ou plusieurs pistes.
 * Chaque piste contient un nombre de samples.
 * Cette classe permet de réaffecter ce nombre de samples en le réduisant.
 */
public class AudioData {
    /**
     * Constructors that take no merge count keep one frame in 10.
     */
    private static final int DEFAULT_MERGE = 10;
    private AudioFormat format;
    private long frameLength;
    private int[][] samples;
    private int biggestSample;
    /**
     * Dernier échantillonnage réalisé.
     */
    private AudioData lastSampled;

    /**
     * Charge les données du fichier audio donné.
     * @param audioInputStream flux contenant des données auddio
     * @throws IOException
     */
    public AudioData(AudioInputStream audioInputStream) throws IOException {
        this(audioInputStream, DEFAULT_MERGE);
    }

    /**
     * Charge les données du fichier audio donné.
     * @param audioInputStream flux contenant des données auddio
     * @param mergedFrames nombre de samples à fusionner dans un seul
     * @throws IOException
     */
    public AudioData(AudioInputStream audioInputStream, int mergedFrames) throws IOException {
        // This constructor does not close the stream; the caller owns it. The File constructor
        // below closes its own stream.
        loadSamples(audioInputStream, mergedFrames);
    }

    /**
     * Charge les données du fichier audio donné.
     * @param wavFile fichier audio contenant les données auddio
     * @throws IOException
     * @throws UnsupportedAudioFileException
     */
    public AudioData(File wavFile) throws IOException, UnsupportedAudioFileException {
        this(wavFile, DEFAULT_MERGE);
    }

    /**
     * Charge les données du fichier audio donné.
     * @param file fichier audio contenant les données audio
     * @param mergedFrames nombre de samples à fusionner dans un seul
     * @throws IOException
     * @throws UnsupportedAudioFileException
     */
    public AudioData(File file, int mergedFrames) throws IOException, UnsupportedAudioFileException {
        AudioInputStream audioInputStream = null;
        try {
            audioInputStream = AudioSystem.getAudioInputStream(file);
            loadSamples(audioInputStream, mergedFrames);
        } finally {
            // Closed in finally so the stream is released even when reading fails.
            StreamUtil.close(audioInputStream);
        }
    }
    
    /**
     * Only sample() uses this, to build the reduced copy, whose fields it sets directly.
     */
    private AudioData() {}

    /**
     * Renvoie le nombre de pistes (par exemple 1 pour mono et 2 pour stéréo).
     * @return le nombre de pistes
     */
    public int getNumberOfChannels() {
        return format.getChannels();
    }

    /**
     * Keeps the first frame of every group of mergedFrames and skips the rest; frames are not
     * averaged. mergedFrames must be at least 1, and 1 keeps every frame.
     */
    private void loadSamples(AudioInputStream audioInputStream, int mergedFrames) throws IOException {
        this.format = audioInputStream.getFormat();
        this.frameLength = audioInputStream.getFrameLength();
        int frameSize = format.getFrameSize();
        int channels = getNumberOfChannels();
        // Bytes skipped after each frame read. For example, 16-bit stereo (frameSize 4) with
        // mergedFrames 10 skips 36 bytes.
        int skip = frameSize * (mergedFrames-1);
        // Dimensionnement du tableau de données
        this.samples = new int[channels][(int) Math.ceil(((float) frameLength)/mergedFrames)];
        int index = 0;
        // Lecture des données
        while (audioInputStream.available() > frameSize) {
            int[] frame = SoundUtil.readSamples(audioInputStream);
            for(int i=0; i<channels; i++) {
                int sample = frame[i];
                samples[i][index] = sample;
                sample = Math.abs(sample);
                // biggestSample is the largest absolute value over all channels; the panel scales
                // its drawing by it.
                if(sample > biggestSample)
                    biggestSample = sample;
            }
            index++;
            audioInputStream.skip(skip);
        }
    }

    /**
     * Groupe les données audio en les divisant en nombre de regions donnees en paramètres.
     * Chaque region est réduite à un seul échantillon.
     * @param width nombre de regions
     */
    public AudioData sample(int width) {
        int length = getLength();
        if(width >= length) {
            lastSampled = this;
            return this;
        }
        // Only the most recent width is cached. Asking for another width rebuilds the copy and
        // replaces it.
        if(lastSampled != null && lastSampled.getLength() == width) {
            return lastSampled;
        }
        lastSampled = new AudioData();
        lastSampled.format = this.format;
        lastSampled.frameLength = this.frameLength;
        int channels = samples.length;
        lastSampled.samples = new int[channels][width];
        // Fractional step between source samples; for example, 4410 samples on 441 columns gives
        // 10. Column i takes sample round(i * ratio), with no averaging.
        float ratio = ((float) length) / width;
        float index = 0;
        int i;
        // The second bound stops rounding from reading past the last sample. Columns left unfilled
        // stay 0.
        for(i=0; i<width && Math.round(index)<length; index+=ratio, i++) {
            for(int channel=0; channel<channels; channel++) {
                int sample = samples[channel][Math.round(index)]; 
                lastSampled.samples[channel][i] = sample;
                sample = Math.abs(sample);
                if(sample > lastSampled.biggestSample)
                    lastSampled.biggestSample = sample;
            }
        }
        return lastSampled;
    }

    public long getTimeInMillis(int x) {
        // x is a column of the last sampling, or of the full data if none was done. Example: 441
        // columns and 44100 frames at 44100 Hz with x 220 give 22000 frames, so 498 ms. x *
        // frameLength is computed as a long.
        int length = lastSampled != null ? lastSampled.getLength() : getLength();
        return (long) (((x * frameLength) / length / format.getFrameRate()) * 1000);
    }

    /**
     * Renvoie le plus grand echantillon.
     * @return le plus grand echantillon
     */
    public int getBiggestSample() {
        return biggestSample;
    }

    /**
     * Renvoie la piste donnee sous forme d'un tableau d'echantillons.
     * @param channel l'identifiant du channel.
     * @return le tableau des echantillons de la piste
     */
    public int[] getAudio(int channel) {
        return samples[channel];
    }

    /**
     * Longueur d'une piste.
     * @return la longueur d'une piste
     */
    public int getLength() {
        // All channels have the same length, so channel 0 stands for all.
        return samples[0].length;
    }

    /**
     * Renvoie le dernier échantillonnage réalisé.
     * Si les données n'ont pas été réduites, il s'agit de cet objet.
     * @return le dernier échantillonnage ou null si aucun n'a été réalisé
     */
    public AudioData getLastSampled() {
        return lastSampled;
    }

    /**
     * Indique si le dernier échantillonnage réalisé sont actuellement les données
     * correspondant à une résolution illimitée.
     * @return true pour dernier échantillonnage identique aux données telles quelles
     */
    public boolean lastSampledIsThis() {
        return this == lastSampled;
    }
}
