package fr.c3t.rtp;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.control.BufferControl;
import javax.media.control.TrackControl;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.protocol.DataSource;
import javax.media.protocol.FileTypeDescriptor;
import javax.media.rtp.RTPControl;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.SessionAddress;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;

import org.apache.log4j.Logger;

public class Recorder implements ControllerListener, DataSinkListener, ReceiveStreamListener {
    private static Logger logger = Logger.getLogger(Recorder.class);

    /**
     * Current processor, set either by update() from a received stream or by start(); a processor
     * being replaced is closed first.
     */
    private Processor processor;
    /**
     * Non-null exactly while a recording is open; update() checks it to decide whether a new
     * processor may replace the current one.
     */
    private DataSink dataSink;
    private RTPManager rtpManager;

    private InetAddress remoteAddress;
    private int localPort;

    public Recorder(InetAddress remoteAddress, int localPort) {
        super();
        this.remoteAddress = remoteAddress;
        this.localPort = localPort;
    }

	public void controllerUpdate(ControllerEvent ce) {
		if (logger.isDebugEnabled()) logger.debug(ce);
	}

	public void dataSinkUpdate(DataSinkEvent event) {
		if (logger.isDebugEnabled()) logger.debug(event);
	}

	/**
	 * The processor is created and realized outside the lock, since realizing can wait up to about
	 * 10 seconds (two 5-second waits), and is only published inside it.
	 */
	public void update(ReceiveStreamEvent event) {
		if (logger.isDebugEnabled()) logger.debug(event);

		if (event instanceof NewReceiveStreamEvent) {
			logger.error("new stream : " + event);
			try {
		    	// fetch remote formats for debugging only
				RTPControl ctl = (RTPControl) event.getReceiveStream().
		                                                   getDataSource().
		                                                   getControl("javax.media.rtp.RTPControl");
				if (ctl != null) {
					logger.debug("Recevied new RTP stream: " + ctl.getFormat());
				} else {
					logger.debug("Recevied new RTP stream");
				}

				Processor newProcessor = Manager.createProcessor(event.getReceiveStream().
                                                getDataSource());
				realizeProcessor(newProcessor);
				logger.error("processor realized");
				// publish it once realized, never under a recording
				synchronized (this) {
					// The current processor feeds the open data sink, so it is kept and the newly
					// realized one is closed instead.
					if (dataSink != null) {
						newProcessor.close();
					} else {
						// An idle previous processor is closed before being replaced so only one
						// is held open.
						if (processor != null) {
							processor.close();
						}
						this.processor = newProcessor;
					}
				}
			} catch (Exception e) {
				logger.error("cannot realize processor ?!", e);
			}
		}
	}

    /**
     * Must run before streams can arrive; the listener is registered before initialize() so
     * update() sees streams from the moment the session opens.
     */
    public void initialize() throws Exception {
        rtpManager = RTPManager.newInstance();
        rtpManager.addReceiveStreamListener(this);
        rtpManager.initialize(new SessionAddress(java.net.InetAddress.getLocalHost(), localPort));
        BufferControl bc = (BufferControl) rtpManager.getControl("javax.media.control.BufferControl");
        // BufferControl lengths are in milliseconds; the control may be absent, in which case no
        // buffer length is set.
        if (bc != null) bc.setBufferLength(350);
        // any remote port
        rtpManager.addTarget(new SessionAddress(this.remoteAddress, -1));
    }

    public void start(File file) throws Exception {
        start(file.toURL());
    }

    public void start(URL url) throws Exception {
        synchronized (this) {
            stop();
            this.processor = realizeProcessor("rtp://" + this.remoteAddress.getHostAddress() + ":" + localPort + "/audio");
            this.processor.addControllerListener(this);
            DataSource dataSource = this.processor.getDataOutput();
            // The sink is opened and started before processor.start() so it is consuming when data
            // begins to flow.
            dataSink = Manager.createDataSink(dataSource, new MediaLocator(url));
            dataSink.open();
            dataSink.addDataSinkListener(this);
            dataSink.start();
            processor.start();
        }
    }

    /**
     * Relies on a processor already published by update(); if none has arrived, processor is null
     * and getDataOutput() throws. Unlike start(), stop2() leaves the processor and RTP manager in
     * place.
     */
    public void start2(URL url) throws Exception {
        synchronized (this) {
            stop2();
            DataSource dataSource = processor.getDataOutput();
            processor.addControllerListener(this);
            dataSink = Manager.createDataSink(dataSource, new MediaLocator(url));
            dataSink.open();
            dataSink.addDataSinkListener(this);
            dataSink.start();
            processor.start();
            logger.error("recording...");
        }
    }
    /**
     * Exceptions from dataSink.stop() are swallowed so close() still runs; resetting dataSink to
     * null lets update() replace the processor again.
     */
    public void stop2() {
        synchronized (this) {
            if (dataSink != null) {
                try {
                    dataSink.stop();
                } catch (Exception e) {
                    // silent
                }
                dataSink.close();
                dataSink = null;
            }
        }
    }


    /**
     * Releases the processor, data sink and RTP manager; afterwards update() gets no new streams
     * until initialize() is called again.
     */
    public void stop() {
        synchronized (this) {
            if (processor != null) {
                processor.stop();
                processor.close();
                processor = null;
            }
            if (dataSink != null) {
                try {
                    dataSink.stop();
                } catch (Exception e) {
                    // silent
                }
                dataSink.close();
                dataSink = null;
            }
            if (rtpManager != null) {
                rtpManager.dispose();
                rtpManager = null;
            }
        }
    }

	private static Processor realizeProcessor(String sourceURL) throws Exception {
		return realizeProcessor(Manager.createProcessor(new MediaLocator(sourceURL)));
	}

	/**
	 * Configures, sets BASIC_AUDIO output (a content descriptor must be set while Configured,
	 * before realizing), checks the tracks, then realizes; either wait failing throws.
	 */
	private static Processor realizeProcessor(Processor processor) throws Exception {
		// Put the Processor into configured state.
		if (!waitForState(processor, Processor.Configured)) {
		    throw new Exception("cannot configure processor ?!");
		}

		// Set the output content type
		processor.setContentDescriptor(new FileTypeDescriptor(FileTypeDescriptor.BASIC_AUDIO));

		setTrackFormats(processor);

		if (!waitForState(processor, Processor.Realized)) {
		    throw new Exception("cannot realize processor ?!");
		}
		return processor;
	}

	/**
	 * Sets no format: it only throws when there are no tracks or when any track is disabled.
	 */
	private static void setTrackFormats(Processor processor) throws Exception {
		// Get the tracks from the processor
		TrackControl [] tracks = processor.getTrackControls();

		if (tracks == null || tracks.length == 0) {
		    throw new Exception("cannot find tracks in processor ?!");
		}

		// Check if tracks are valid
		for (int i = 0; i < tracks.length; i++) {
		    if (!(tracks[i].isEnabled())) {
				throw new Exception("track " + tracks[i] + " is disabled ?!");
		    }
		}
	}

	/**
	 * Adds a fresh StateListener, triggers configure() or realize() (other states trigger
	 * nothing), then waits up to 5 seconds, waking on every controller event and at least each
	 * second. For example, if realizing finishes after 1.2 seconds, the event's notify wakes the
	 * wait, the state check ends the loop and true is returned.
	 */
	private static boolean waitForState(Processor processor, int state) {
	    StateListener stateListener = new StateListener();
	    processor.addControllerListener(stateListener);

	    if (state == Processor.Configured) {
	    	processor.configure();
	    } else if (state == Processor.Realized) {
	    	processor.realize();
	    }

	    // Wait until we get an event that confirms the success of the method, or a failure event.
	    // See StateListener inner class
	    long end = System.currentTimeMillis() + 5000;
	    synchronized (stateListener) {
	    	// JMF state constants increase along the life cycle, so "less than" means the target
	    	// state is not yet reached.
	    	while (processor.getState() < state && !stateListener.failed && System.currentTimeMillis() < end) {
	    		try {
	    			stateListener.wait(1000);
	    		} catch (InterruptedException ie) {
	    		}
	    	}
	    }
	    // Success is judged by failure flag and deadline, not by re-reading the state; reaching
	    // the state only at the deadline counts as failure.
	    return !stateListener.failed && System.currentTimeMillis() < end;
	}

	/**
	 * Wakes waitForState on every controller event; a ControllerClosedEvent, sent when configure
	 * or realize fails, marks the wait as failed.
	 */
	private static class StateListener implements ControllerListener {
	    private boolean failed = false;

	    public void controllerUpdate(ControllerEvent ce) {
	        // If there was an error during configure or
	        // realize, the processor will be closed
	        if (ce instanceof ControllerClosedEvent) {
		    	failed = true;
	        }

	        // All controller events, send a notification
	        // to the waiting thread in waitForState method.
	        synchronized (this) {
		    	// notify() requires holding the listener's monitor, the same one waitForState
		    	// waits on.
		    	notify();
	        }
	    }
	}
}
