/*
 * Plays a sound file, URL or audio stream through a javax.sound Clip, optionally looping it, and
 * reports start and stop to an optional listener. Each play overload turns its input into an
 * AudioInputStream and ends in play(AudioInputStream). That method converts mu-law and A-law data
 * to signed PCM, stops any clip still playing, opens a new one and closes the stream. Failures are
 * logged and returned as false rather than thrown.
 */
package fr.c3t.sound;

import fr.c3t.io.StreamUtil;

import java.io.File;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.apache.log4j.Logger;

/**
 * This class plays sounds in background, using Clip.
 * 
 */
public class SoundPlayer {
    private static Logger logger = Logger.getLogger(SoundPlayer.class);

	private Listener listener;
	private Clip clip;
	private boolean playLoop;
	private File soundFile;

	/**
	 * Stops and releases any clip when the player is garbage-collected.
	 */
	protected void finalize() {
		stopPlaying();
	}
	
	public interface Listener {
	    void playStarted();
	    void playStopped();
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public Listener getListener() {
	    return listener;
	}

	public void setPlayloop(boolean playLoop) {
		this.playLoop = playLoop;
	}

	public boolean getPlayloop() {
		return playLoop;
	}

    public void setSoundFile(File soundFile) {
        this.soundFile = soundFile;
    }
    
    public File getSoundFile() {
        return soundFile;
    }
	
    public boolean play() {
        return soundFile != null ? play(soundFile) : false;
    }
	
	public boolean play(String filePath) {
	    return filePath != null ? play(new File(filePath)) : false;
	}
	
	public boolean play(File soundFile) {
		if (soundFile != null && soundFile.isFile()) {
			try {
				return play(AudioSystem.getAudioInputStream(soundFile));
			} catch (Exception e) {
			    logger.error("cannot play file " + soundFile + " ?!", e);
			}
		}
		return false;
	}
	
	public boolean play(URL url) {
	    if (url != null) {
	        try {
	            return play(AudioSystem.getAudioInputStream(url));
	        } catch (Exception e) {
	            logger.error("cannot play url " + url + " ?!", e);
	        }
	    }
	    return false;
	}
	
	public boolean play(AudioInputStream audioInputStream) {
		if (audioInputStream == null) {
			return false;
		}
		
		AudioFormat format = audioInputStream.getFormat();
		// mu-law and A-law data are converted to big-endian signed PCM with twice the sample and
		// frame size, e.g. 8-bit samples become 16-bit.
		if (format.getEncoding() == AudioFormat.Encoding.ULAW || format.getEncoding() == AudioFormat.Encoding.ALAW) {
    		format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
    				format.getSampleRate(),
    				format.getSampleSizeInBits() * 2,
    				format.getChannels(),
    				format.getFrameSize() * 2,
    				format.getFrameRate(),
    				true); 
    		audioInputStream = AudioSystem.getAudioInputStream(format, audioInputStream);
		}
		
		// The requested buffer size is the frame length times the frame size of the format, which
		// may have been converted above.
		DataLine.Info info = new DataLine.Info(
                Clip.class, 
                audioInputStream.getFormat(), 
                ((int) audioInputStream.getFrameLength() * format.getFrameSize()));
		
		// Only one clip plays at a time: the previous one is stopped and closed before a new line
		// is opened.
		stopPlaying();
		
		try {
			clip = (Clip) AudioSystem.getLine(info);
			clip.addLineListener(new LineListener() {
				public void update(LineEvent event) {
					if (event.getType() == LineEvent.Type.STOP) {
						// Closing the line on STOP frees it whether playback ended by itself or
						// through stopPlaying. The listener is then told that play stopped.
						event.getLine().close();
						if (listener != null) {
							listener.playStopped();
						}
					} else if (event.getType() == LineEvent.Type.START &&
					        listener != null) {
					    listener.playStarted();
					}
				}
			});
			clip.open(audioInputStream);
			if (getPlayloop()) {
				// A count of -1 loops until the clip is stopped.
				clip.loop(-1);
			} else {
				clip.start();
			}
			
			return true;
		} catch (Exception e) {
			logger.error("cannot open clip on stream ?!", e);
			stopPlaying();
		} finally {
		    // Clip.open loads the data into the clip, so the stream is closed after success as
		    // well as failure.
		    StreamUtil.close(audioInputStream);
		}

		return false;
	}

	public void stopPlaying() {
		if (clip != null) {
			clip.stop();
			clip.close();
			clip = null;
		}
	}

}
