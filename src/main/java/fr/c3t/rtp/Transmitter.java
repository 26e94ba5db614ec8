/*
 * Sends audio from files or URLs to a single RTP target through one RTP manager created in the
 * constructor. setCurrentTarget() chooses or changes the target, and startPlaying() replaces any
 * current playback with a processor whose first track is converted to an allowed RTP encoding,
 * feeding a send stream. A PlayStoppedListener reports end of media or close to a caller task at
 * most once per item. The list form of startPlaying() chains files, URLs and numeric pauses by
 * passing a runnable that starts the next item whenever the previous one stops. State changes
 * synchronize on the Transmitter; dispose() releases the manager.
 */
package fr.c3t.rtp;

import com.sun.media.codec.audio.ulaw.Packetizer;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.media.Codec;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.Processor;
import javax.media.Time;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;
import javax.media.rtp.SessionAddress;

import org.apache.log4j.Logger;

public class Transmitter {
	private static Logger logger = Logger.getLogger(Transmitter.class);

	/**
	 * Timeout handed to RTPUtil.waitForState for each of the configure and realize waits.
	 */
	private static final int MAX_WAIT_TIME = 5000;

	/**
	 * Encoding names matched against AudioFormat.getEncoding() in createProcessor; the track's
	 * supported-format order, not this list's order, decides which match is taken.
	 */
	private static final List DEFAULT_FORMATS = Arrays.asList(new String[] {
		AudioFormat.ULAW_RTP
	});

	private Processor processor;
	private SendStream sendStream;

	private RTPManager rtpManager;

	private InetAddress targetAddress;
	private int targetPort;

	/**
	 * setAudioFormats() ignores null or empty lists, so this is never empty.
	 */
	private List audioFormats = DEFAULT_FORMATS;
	private boolean ciscoEnabled;

	private String logHeader;

	/**
	 * A no-argument SessionAddress leaves the local address and port to JMF.
	 */
	public Transmitter() throws Exception {
		this.rtpManager = RTPManager.newInstance();
		this.rtpManager.initialize(new SessionAddress());
	}

	public void setAudioFormats(List audioFormats) {
		if (audioFormats != null && !audioFormats.isEmpty()) {
			this.audioFormats = audioFormats;
		}
	}

	public void setCiscoEnabled(boolean ciscoEnabled) {
		this.ciscoEnabled = ciscoEnabled;
	}

	public InetAddress getCurrentTargetAddress() {
		return targetAddress;
	}

	public int getCurrentTargetPort() {
		return targetPort;
	}

	/**
	 * Same address and port is a no-op; otherwise every existing target is removed before the new
	 * one is added. A null address stops playback but keeps the manager for later targets.
	 */
	public void setCurrentTarget(InetAddress targetAddress, int targetPort) throws Exception {
		synchronized (this) {
			if (this.targetAddress != null && this.targetAddress.equals(targetAddress) && (this.targetPort == targetPort)) return;

			if (this.targetAddress != null) {
				this.rtpManager.removeTargets(null);
			}

			this.targetAddress = targetAddress;
			this.targetPort = targetPort;

			if (this.targetAddress != null) {
				logHeader = this.targetAddress.getHostAddress() + ":" + this.targetPort + " ";
				this.rtpManager.addTarget(new SessionAddress(this.targetAddress, this.targetPort));
			} else {
				stopPlaying();
			}
		}
	}

	public void startPlaying(File file, Runnable playStoppedTask) throws Exception {
		startPlaying(file.toURL(), playStoppedTask);
	}

	public void startPlaying(URL url, Runnable playStoppedTask) throws Exception {
		startPlaying(url, playStoppedTask, null);
	}

	/**
	 * Stops any current item, builds the processor, optionally seeks, then starts the send stream
	 * before the processor so the stream is sending when data is produced.
	 */
	public void startPlaying(URL url, Runnable playStoppedTask, Time time) throws Exception {
		synchronized (this) {
			stopPlaying();

			if (logger.isDebugEnabled()) logger.debug(logHeader + "start playing " + url);
			this.processor = createProcessor(url);

			if (playStoppedTask != null) {
				this.processor.addControllerListener(new PlayStoppedListener(playStoppedTask, url));
			}

			// positionnement dans le media
			if (time != null) {
				this.processor.setMediaTime(time);
			}

			// Stream index 0 is the first output stream, matching track 0, the only track
			// createProcessor prepares.
			this.sendStream = this.rtpManager.createSendStream(this.processor.getDataOutput(), 0);

			this.sendStream.start();
			this.processor.start();

			if (logger.isDebugEnabled()) logger.debug(logHeader + "started");
		}
	}

	/**
	 * Elements are File, URL or Number (a pause in milliseconds); the runnable is each item's stop
	 * task, so each item's end starts the next. mediaStarted becomes true once a File or URL is
	 * reached. For [500, fileA, fileB]: the pause runs, processor is null but mediaStarted is
	 * false, so fileA starts; when it ends, processor is still set, so fileB starts; after fileB
	 * the iterator is empty and playStoppedTask runs.
	 */
	public void startPlaying(List files, final Runnable playStoppedTask) throws Exception {
		if (files == null || files.isEmpty()) {
			throw new IllegalArgumentException();
		}

		final Iterator iterator = files.iterator();
		final Object first = iterator.next();
		Runnable runnable = new Runnable() {
			private boolean mediaStarted = !(first instanceof Number);

			public void run() {
				synchronized (Transmitter.this) {
					if ((processor != null || !mediaStarted) && iterator.hasNext()) {
						try {
							Object next = iterator.next();
							if (!(next instanceof Number)) mediaStarted = true;
							internalStartPlaying(next, this);
							return;
						} catch (Exception e) {
							logger.error("cannot play ?!", e);
						}
					}
					// Reached when the list is exhausted, when playback was stopped (processor
					// null) after media started, or when an item failed to start.
					playStoppedTask.run();
				}
			}
		};

		internalStartPlaying(first, runnable);
	}

	/**
	 * A pause sleeps on the calling thread, inside the Transmitter lock when reached from the
	 * chain; zero, negative or interrupted pauses continue at once.
	 */
	private void internalStartPlaying(Object file, Runnable playStoppedTask) throws Exception {
		if (file instanceof File) {
			startPlaying((File) file, playStoppedTask);
		} else if (file instanceof URL) {
			startPlaying((URL) file, playStoppedTask);
		} else if (file instanceof Number) {
			int delay = ((Number) file).intValue();
			if (delay > 0) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException ignore) {
				}
			}
			playStoppedTask.run();
		} else {
			throw new IllegalArgumentException("invalid file object : " + file);
		}
	}

	/**
	 * Rewinds the current processor to zero and restarts it; does nothing when nothing is playing.
	 */
	public void loop() {
		synchronized (this) {
			if (processor != null) {
				processor.setMediaTime(new javax.media.Time(0));
				processor.start();
			}
		}
	}

	/**
	 * Fires the task once, because end of media is followed by a ControllerClosedEvent when
	 * stopPlaying() later closes the same processor.
	 */
	private class PlayStoppedListener implements ControllerListener {
		private Runnable playStoppedTask;
		private URL url;
		private boolean playStoppedCall;

		private PlayStoppedListener(Runnable playStoppedTask, URL url) {
			this.playStoppedTask = playStoppedTask;
			this.url = url;
		}

		public void controllerUpdate(ControllerEvent ce) {
			if (logger.isDebugEnabled()) logger.debug(logHeader + ce);
			if (ce instanceof EndOfMediaEvent || ce instanceof ControllerClosedEvent) {
				synchronized (this) {
					if (playStoppedCall) return;
					if (logger.isDebugEnabled()) logger.debug(logHeader + "play stopped " + url);
					playStoppedCall = true;
					playStoppedTask.run();
				}
			}
		}
	}

	/**
	 * Send stream is closed before the processor; target and manager are kept. Closing the
	 * processor can make its PlayStoppedListener run the stop task if it has not run yet.
	 */
	public void stopPlaying() {
		synchronized (this) {
			if (this.sendStream != null) {
				this.sendStream.close();
				this.sendStream = null;
			}

			if (this.processor != null) {
				this.processor.stop();
				this.processor.close();
				this.processor = null;
			}
		}
	}

	/**
	 * Removes targets and disposes the manager; afterwards rtpManager is null, which disposed()
	 * reports.
	 */
	public void dispose() {
		synchronized (this) {
			stopPlaying();
			if (rtpManager != null) {
				rtpManager.removeTargets(null);
				rtpManager.dispose();
				rtpManager = null;
			}
		}
	}

	public boolean disposed() {
		synchronized (this) {
			return rtpManager == null;
		}
	}	
	
	/**
	 * Configures, requires at least one track, sets RAW_RTP, then gives track 0 the first
	 * supported AudioFormat whose encoding is allowed, disabling it if none matches. Other tracks
	 * are left as they are.
	 */
	private Processor createProcessor(URL sourceURL) throws Exception {
	    Processor processor = Manager.createProcessor(sourceURL);
	
	    if (logger.isDebugEnabled()) logger.debug("processor created");
	    
	    // Wait for it to configure
	    if (!RTPUtil.waitForState(processor, Processor.Configured, MAX_WAIT_TIME)) {
	        throw new Exception("cannot configure processor");
	    }

	    // Get the tracks from the processor
	    TrackControl [] tracks = processor.getTrackControls();
	
	    // Do we have atleast one track?
	    if (tracks == null || tracks.length < 1) {
	        throw new Exception("cannot find tracks in processor");
	    }

	    // Set the output content descriptor to RAW_RTP
	    // This will limit the supported formats reported from
	    // Track.getSupportedFormats to only valid RTP formats.
	    ContentDescriptor cd = new ContentDescriptor(ContentDescriptor.RAW_RTP);
	    processor.setContentDescriptor(cd);

	    // normalement, il n'y en a qu'un (ULAW)
	    if (tracks[0].isEnabled()) {
	        Format [] supportedFormats = tracks[0].getSupportedFormats();
	        boolean formatFound = false;
	        for (int j = 0; j < supportedFormats.length; j++) {
	            if (supportedFormats[j] instanceof AudioFormat) {
	                AudioFormat audioFormat = (AudioFormat) supportedFormats[j];
	                if (audioFormats.contains(audioFormat.getEncoding())) {
	                	logger.error("compatible format found : " + audioFormat);
	                	tracks[0].setFormat(audioFormat);
	                    // With ciscoEnabled and ULAW_RTP chosen, a ULAW packetizer with packet
	                    // size 160 becomes the track's codec chain.
	                    if (ciscoEnabled && AudioFormat.ULAW_RTP.equals(audioFormat.getEncoding())) {
	                    	Packetizer packetizer = new Packetizer();
	                        packetizer.setPacketSize(160);
							tracks[0].setCodecChain(new Codec[] { packetizer });
	                    }
	                	formatFound = true;
	                	break;
	                }
	            }
	        }
	
	        if (!formatFound) {
	            tracks[0].setEnabled(false);
	        }
	    }

	    // Covers both a track disabled from the start and one disabled because no allowed format
	    // matched.
	    if (!tracks[0].isEnabled()) {
	        throw new Exception("cannot set any of the tracks to a valid RTP format");
	    }
	
	    // Realize the processor. This will internally create a flow
	    // graph and attempt to create an output datasource for RTP audio/video
	    // frames.
	    if (!RTPUtil.waitForState(processor, Processor.Realized, MAX_WAIT_TIME)) {
	        throw new Exception("cannot realize processor");
	    }
	
	    return processor;
	}
}
