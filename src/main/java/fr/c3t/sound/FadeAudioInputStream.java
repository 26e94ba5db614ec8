/*
 * Scales signed PCM samples so the volume ramps up from silence over the first fadeIn seconds and
 * down towards silence over the last fadeOut seconds, then multiplies every sample by a fixed
 * attenuation. The constructor turns the durations into frame bounds. currentFrame tracks the
 * position of the next frame read, so each read knows which frames fall inside a ramp, and skip,
 * mark and reset keep that position in step with the wrapped stream. Other encodings pass through
 * unchanged.
 */
package fr.c3t.sound;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * This class extends an AudioInputStream in order to add a fade-in and/or fade-out.
 * 
 */
public class FadeAudioInputStream extends ExtendedAudioInputStream {
    private int fadeInEndFrame;
    private int fadeOutStartFrame;
    private int sampleSize;
    private int currentFrame;
    private int markedFrame;
    private float attenuation;
    
    
    /**
     * @param audioInputStream the source.
     * @param fadeIn length of fade-in, in second.
     * @param fadeOut length of fade-out, in second.
     * @param attenuation final volume.
     */
    public FadeAudioInputStream(AudioInputStream audioInputStream, int fadeIn, int fadeOut, float attenuation) {
        super(audioInputStream);
        // For example, fadeIn 2 at 44100 frames/s ends the fade-in at frame 88200. Negative
        // durations are clamped to 0.
        fadeInEndFrame = Math.max((int) (fadeIn * getFormat().getFrameRate()), 0);
        // An unknown length is treated as Integer.MAX_VALUE for the bound computations.
        long frameLength = getFrameLength() == AudioSystem.NOT_SPECIFIED ? Integer.MAX_VALUE : getFrameLength();
        fadeInEndFrame = Math.min(fadeInEndFrame, (int) frameLength);
        // For example, a 441000-frame stream with fadeOut 3 at 44100 frames/s starts fading at
        // 441000 - 132300 = 308700.
        fadeOutStartFrame = Math.min((int) frameLength - (int) (fadeOut * getFormat().getFrameRate()), (int) frameLength);
        fadeOutStartFrame = Math.max(fadeOutStartFrame, 0);
        // When the ramps overlap, the fade-in is cut short where the fade-out begins.
        if (fadeInEndFrame > fadeOutStartFrame) {
            fadeInEndFrame = fadeOutStartFrame;
        }
        // Bytes per sample, rounded down, e.g. 16 bits gives 2. This value selects the branch in
        // multiplySample.
        sampleSize = getFormat().getSampleSizeInBits() >> 3;
        this.attenuation = Math.max(attenuation, 0);
    }
    
    public long skip(long n) throws IOException {
        // Advances by the requested byte count in whole frames.
        currentFrame += n / getFormat().getFrameSize();
        return super.skip(n);
    }
    
    public void mark(int readLimit) {
        markedFrame = currentFrame;
        super.mark(readLimit);
    }

    public void reset() throws IOException {
        currentFrame = markedFrame;
        super.reset();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int read = super.read(b, off, len);
        if (read != -1 && getFormat().getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) {
            int frameSize = getFormat().getFrameSize();
            int framesRead = read / frameSize;
            // Frames in this chunk from currentFrame up to fadeInEndFrame (exclusive) get the
            // fade-in ramp. A partial trailing frame is not counted.
            int end = Math.min(fadeInEndFrame, currentFrame + framesRead);
            for (int i = currentFrame; i < end; i++) {
                fadeFrame(true, b, off + (i - currentFrame) * frameSize, i);
            }
            int start = Math.max(fadeOutStartFrame, currentFrame);
            for (int i = start; i < currentFrame + framesRead; i++) {
                fadeFrame(false, b, off + (i - currentFrame) * frameSize, i);
            }
            currentFrame += framesRead;
            if (attenuation != 1.0f) {
                // Applied to every sample after the ramps, so its effect multiplies with the ramp
                // factor.
                for (int i = 0; i < read; i += sampleSize) {
                    multiplySample(b, off + i, getFormat().isBigEndian(), attenuation);
                }
            }
        }
        return read;
    }
    
    private void fadeFrame(boolean fadeIn, byte[] buffer, int offset, int frameIndex) {
        // The fade-in factor rises from 0 at frame 0 towards 1. For the fade-out with length
        // L=1000 and start 900, frame 900 gives (900-1001)/(900-1001) = 1 and frame 999 gives
        // -2/-101, about 0.02.
        float factor = fadeIn ? frameIndex / (float) fadeInEndFrame : (frameIndex - getFrameLength() - 1) / (float) (fadeOutStartFrame - getFrameLength() - 1);
        for (int i = 0; i < getFormat().getChannels(); i++) {
            multiplySample(buffer, offset + i * sampleSize, getFormat().isBigEndian(), factor);
        }
    }
    
    private void multiplySample(byte[] buffer, int offset, boolean bigEndian, float factor) {
        switch (sampleSize) {
            case 1 :
                // 8-bit samples are scaled directly as signed bytes. Wider samples go through
                // SoundUtil in the stream's byte order, and any other size leaves the sample
                // unchanged.
                buffer[offset] = (byte) (buffer[offset] * factor);
                break;
            case 2 :
                SoundUtil.intToBytes16((int) (SoundUtil.bytesToInt16(buffer, offset, bigEndian) * factor), buffer, offset, bigEndian);
                break;
            case 3 :
                SoundUtil.intToBytes24((int) (SoundUtil.bytesToInt24(buffer, offset, bigEndian) * factor), buffer, offset, bigEndian);
                break;
            case 4 :
                SoundUtil.intToBytes32((int) (SoundUtil.bytesToInt32(buffer, offset, bigEndian) * factor), buffer, offset, bigEndian);
                break;
        }
    }
    
}
