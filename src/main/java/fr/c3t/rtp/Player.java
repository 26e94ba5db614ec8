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
import javax.media.rtp.SessionAddress;

import org.apache.log4j.Logger;

/**
 * Charge et lance la lecture de fichiers audio-wav via le protocole RTP.
 * <p>
 * La session est ré-initialisée à chaque changement d'adresse (remote) distant.
 * </p>
 * <p>
 * Lors de la construction du Processor, ce n'est pas un <code>java.io.File</code> qui est
 * utilisé en entrée mais un <code>java.net.URL</code>.
 * </p>
 * 
 */
public class Player {
  /**
   * Construit un player.
   * 
   * @param targetAddress
   *          adresse courant du lecteur
   */
  public Player(InetAddress targetAddress, int targetPort) {
    this.targetAddress = targetAddress;
    this.targetPort = targetPort;
  }

  /**
   * Liste des formats audio autorisés.
   * 
   * @param audioFormats
   *          liste de String (ULAW/rtp, ...) listant les formats compatibles, par défaut, la liste ne contient que
   *          le format "ULAW/rtp"
   */
  public void setAudioFormats(List audioFormats) {
    // A null or empty list is ignored and the previous list (only ULAW/rtp by default) is kept.
    // Entries are compared with AudioFormat.getEncoding() strings.
    if (audioFormats != null && !audioFormats.isEmpty()) {
      this.audioFormats = audioFormats;
    }
  }

  /**
   * Permet d'indiquer si on doit utiliser le Packetizer pour Cisco ou pas.
   * 
   * @param ciscoEnabled
   *          activation du Packetizer
   */
  public void setCiscoEnabled(boolean ciscoEnabled) {
    this.ciscoEnabled = ciscoEnabled;
  }

  /**
   * Variante de la méthode ci-dessous.
   */
  public void start(File file, Listener listener) throws Exception {
    // The File is turned into a URL because the processor is always built from a URL.
    start(file.toURL(), listener);
  }

  /**
   * Lance la lecture du fichiers audio spécifiés.
   * 
   * @param fileURL
   *          url du fichier à lire
   * @param listener
   *          écouteur de la fin de lecture
   * @throws Exception
   */
  public void start(URL fileURL, Listener listener) throws Exception {
    start(fileURL, listener, null);
  }

  /**
   * Lance la lecture des fichiers audio spécifiés.
   * 
   * @param files
   *          liste d'objets spécifiant les fichiers à lire, ce peut etre des java.net.URL, des java.io.File, des
   *          java.lang.Number (une pause)
   * @param listener
   *          écouteur de la fin de lecture
   * @throws java.lang.Exception
   */
  public void start(List files, final Listener listener) throws Exception {
    // check
    if (files == null || files.isEmpty()) {
      // An empty list is rejected: at least one item is needed to start playing.
      throw new IllegalArgumentException();
    }
    // iterators
    final Iterator iterator = files.iterator();
    // The first item is started below. The others are pulled one at a time from playStopped, each
    // when the previous one ends.
    final Object first = iterator.next();
    // plays the next item each time one stops
    Listener intListener = new Listener() {
      /** a file has been started by this list */
      private boolean started = !(first instanceof Number);

      public void playStopped() {
        // The list goes on only while a processor exists, or while only pauses have run so far.
        // Once stop() has cleared processor after a file started, the remaining items are dropped
        // and the caller's listener is notified.
        synchronized (Player.this) {
          // manageable ?!
          if ((processor != null || !started) && iterator.hasNext()) {
            // exception safe
            try {
              Object next = iterator.next();
              // started becomes true at the first non-pause item and stays true.
              started |= !(next instanceof Number);
              // Passing this keeps one listener, and so one iterator, for the whole list.
              internalStart(next, this);
              // Returning skips the caller's listener. On an exception the code falls through and
              // the list ends with a normal stop notification.
              return;
            } catch (Exception e) {
              // bug !
              logger.error("cannot play ?!", e);
            }
          }
          // ok
          listener.playStopped();
        }
      }
    };
    // start first
    internalStart(first, intListener);
  }

  /**
   * Lancement proprement dit.
   * 
   * @param file
   *          fichier ou bien entier : 0 si le fichier vient à la suite, autre valeur correspond à un sleep.
   * @throws Exception
   */
  private void internalStart(Object file, Listener listener) throws Exception {
    // file ?
    if (file instanceof File) {
      start((File)file, listener);
    } else if (file instanceof URL) {
      start((URL)file, listener);
    } else if (file instanceof Number) {
      // A Number is a pause in milliseconds; 0 or less plays the next item at once. The sleep runs
      // on the calling thread, which in the list chain holds the Player lock. Consecutive pauses
      // nest calls through playStopped.
      int pause = ((Number)file).intValue();
      // pause ?
      if (pause > 0) {
        // pause
        try {
          // An interrupt ends the pause early and the list goes on.
          Thread.sleep(pause);
        } catch (InterruptedException e) {
        }
      }
      // call listener
      listener.playStopped();
    } else {
      // Any other item type is refused. Inside the list chain this exception is logged and ends
      // the list.
      throw new IllegalArgumentException("invalid file object : " + file);
    }
  }

  /**
   * Lancement proprement dit.
   * 
   * @param fileURL
   *          url du fichier wave à diffuser
   * @param listener
   *          écouteur de la fin de diffusion
   * @param mediaTime
   *          informations sur le timing utilisé lors de cette lecture (reprise)
   * @throws Exception
   */
  private void start(URL fileURL, Listener listener, Time mediaTime) throws Exception {
    // lock
    synchronized (this) {
      // stop if required
      stop();
      // debug
      if (logger.isDebugEnabled()) {
        logger.debug(getLogHeader() + "start playing " + fileURL);
      }
      // new processor
      processor = createProcessor(fileURL);
      // save current file
      this.currentURL = fileURL;
      // save listener
      if (listener != null) {
        // The listener is attached only after createProcessor succeeded, so a failed creation
        // never notifies. The stop() just above has already fired the previous listener at most
        // once.
        playStoppedListener = new PlayStoppedListener(listener);
        processor.addControllerListener(playStoppedListener);
      }
      // set media time
      if (mediaTime != null) {
        // A media time is only given by updateTarget, to resume at the old position in the new
        // session.
        processor.setMediaTime(mediaTime);
      }
      // new manager
      rtpManager = RTPManager.newInstance();
      // initialize with local address
      rtpManager.initialize(new SessionAddress());
      // debug
      if (logger.isDebugEnabled()) {
        // The session is bound to a local address chosen by the library; only the target comes
        // from the fields.
        logger.debug(getLogHeader() + "rtpmanager initialized");
      }
      // connect to current address
      rtpManager.addTarget(new SessionAddress(targetAddress, targetPort));
      // debug
      if (logger.isDebugEnabled()) {
        logger.debug(getLogHeader() + "target added");
      }
      // start to send
      rtpManager.createSendStream(processor.getDataOutput(), 0).start();
      // debug
      if (logger.isDebugEnabled()) {
        logger.debug(getLogHeader() + "send stream started");
      }
      // start processor
      processor.start();
      // debug
      if (logger.isDebugEnabled()) {
        // The send stream is created and started before processor.start(), so the processor output
        // has a consumer when data starts to flow.
        logger.debug(getLogHeader() + "started");
      }
    }
  }

  /**
   * Reprend la lecture au début du fichier.
   */
  public void loop() {
    synchronized (this) {
      // reset
      if (processor != null) {
        // This rewinds and replays the same processor in the current session and does nothing
        // after stop(). No new end notification follows if the PlayStoppedListener has already
        // fired for this processor.
        processor.setMediaTime(new Time(0));
        processor.start();
      }
    }
  }

  /**
   * Arréte la lecture du fichier wav en cours, la session RTP est également arréte.
   */
  public void stop() {
    // manage processor
    synchronized (this) {
      if (processor != null) {
        // stop
        processor.stop();
        // close
        processor.close();
        // Clearing processor is what a running file list tests to decide whether to continue.
        processor = null;
      }
      // manage rtp manager
      if (rtpManager != null) {
        // close rtp manager
        rtpManager.removeTargets("Session ended");
        rtpManager.dispose();
        rtpManager = null;
      }
      // save listener
      PlayStoppedListener listener = this.playStoppedListener;
      // The field is cleared before the call, so the listener fires once even if the callback
      // re-enters start() or stop(). The callback runs while holding the Player lock.
      if (listener != null) {
        this.playStoppedListener = null;
        // call
        listener.callPlayStopped();
      }
    }
  }

  /**
   * Libére les ressources : arrête la lecture et la session RTP.
   */
  public void dispose() {
    // Same as stop(); the player can be started again afterwards.
    stop();
  }

  /**
   * Met à jour l'adresse du remote.
   * 
   * @param newAddress
   *          nouvelle adresse
   * @param newPort
   *          nouveau numéro de port
   */
  public void updateTarget(InetAddress newAddress, int newPort) throws Exception {
    // if previous target, call stop / start
    synchronized (this) {
      // target file different ?
      if (!newAddress.equals(this.targetAddress) || newPort != this.targetPort) {
        // save
        this.targetAddress = newAddress;
        // The target is saved even when nothing is playing, so the next start uses it.
        this.targetPort = newPort;
        // The media time is read in the argument list before start() stops the old processor, so
        // playback resumes where it was.
        if (processor != null) {
          // save listener
          Listener listener;
          // The listener is detached from the old processor and the field is cleared. Closing that
          // processor inside start() then raises no end notification, and the same caller listener
          // moves to the new processor.
          if (playStoppedListener != null) {
            // remove controller
            processor.removeControllerListener(playStoppedListener);
            // get listener
            listener = playStoppedListener.listener;
            playStoppedListener = null;
          } else {
            listener = null;
          }
          // start
          start(currentURL, listener, processor.getMediaTime());
        }
      }
    }
  }

  /**
   * Construction du processor principal. On réalise (ou bien on force l'erreur) le processor consiste à le faire
   * passer dans les états <code>Configured</code>, puis <code>Realized</code> (cf la JMF API Guide).
   * 
   * @param url
   *          fichier wav à réaliser
   * @return processor réalisé, on n'a plus qu'à le lancer...
   * @throws Exception
   *           --
   */
  private Processor createProcessor(URL url) throws Exception {
    // create processor
    Processor processor = Manager.createProcessor(url);
    // debug
    if (logger.isDebugEnabled()) {
      logger.debug("processor created");
    }
    // wait for configure
    if (!waitForState(processor, Processor.Configured)) {
      // The Configured state is required before track controls and the content descriptor can be
      // used.
      throw new Exception("cannot configure processor");
    }
    // get track controls
    TrackControl[] trackControls = processor.getTrackControls();
    // should not arrive
    if (trackControls == null || trackControls.length == 0) {
      throw new Exception("cannot find tracks in processor");
    }
    // output as raw RTP
    processor.setContentDescriptor(new ContentDescriptor(ContentDescriptor.RAW_RTP));
    // only the first track is used
    if (trackControls[0].isEnabled()) {
      // get format supported
      Format[] formats = trackControls[0].getSupportedFormats();
      // look for an audio format
      boolean formatOk = false;
      // The first audio format whose encoding is in audioFormats wins. The order follows
      // getSupportedFormats, not the audioFormats list.
      for (int i = 0; i < formats.length; i++) {
        // audio ?
        if (formats[i] instanceof AudioFormat) {
          // get format
          AudioFormat audioFormat = (AudioFormat)formats[i];
          // suitable format found ?
          if (audioFormats.contains(audioFormat.getEncoding())) {
            logger.error("compatible format found : " + audioFormat);
            // set this format
            trackControls[0].setFormat(audioFormat);

            // The following line is to specify an additional Codec (used only with CISCO).
            if (ciscoEnabled && AudioFormat.ULAW_RTP.equals(audioFormat.getEncoding())) {
              // Add an additional com.sun.media.codec.audio.ulaw.Packetizer to the Codec chain,
              // with a packet size of 160.
              Packetizer packetizer = new Packetizer();
              packetizer.setPacketSize(160);
              trackControls[0].setCodecChain(new Codec[] {packetizer});
            }
            // ok
            formatOk = true;
            break;
          }
        }
      }
      // no type enabled ?
      if (!formatOk) {
        // Disabling the track makes the check below throw, so realize() is only reached with a
        // format set.
        trackControls[0].setEnabled(false);
      }
    }
    // wait for controller realized
    if (!trackControls[0].isEnabled()) {
      throw new Exception("cannot set any of the tracks to a valid RTP format");
    } else if (!waitForState(processor, Processor.Realized)) {
      throw new Exception("cannot realize processor");
    }
    // realized :-)
    return processor;
  }

  /**
   * Lance la configuration / réalisation du processor et attend l'état demandé (au plus MAX_WAIT_TIME ms).
   */
  private static boolean waitForState(Processor processor, int state) {
    // add listener
    StateListener stateListener = new StateListener();
    // The listener is registered before configure()/realize() so an early ControllerClosedEvent is
    // not missed.
    processor.addControllerListener(stateListener);
    // configure / realize processor
    if (state == Processor.Configured) {
      processor.configure();
    } else if (state == Processor.Realized) {
      processor.realize();
    }
    // wait
    long maxTime = System.currentTimeMillis() + MAX_WAIT_TIME;
    // The wait ends when the state is reached, the processor is closed, or MAX_WAIT_TIME (5000 ms)
    // has passed.
    while (processor.getState() < state && !stateListener.failed && System.currentTimeMillis() < maxTime) {
      // state ?
      synchronized (stateListener) {
        try {
          // The remaining time is recomputed on each pass, so the total wait stays bounded by the
          // deadline.
          long waitTime = maxTime - System.currentTimeMillis();
          if (waitTime > 0) {
            stateListener.wait(waitTime);
          }
        } catch (InterruptedException ie) {
          // An interrupt counts as failure.
          return false;
        }
      }
    }
    // ok ?
    return !stateListener.failed && System.currentTimeMillis() < maxTime;
  }

  /**
   * Attend la fin de la lecture.
   */
  private class PlayStoppedListener implements ControllerListener {
    /**
     * Wraps a caller listener and forwards the end of playback at most once per instance.
     */
    private PlayStoppedListener(Listener listener) {
      this.listener = listener;
    }

    /**
     * End of media and close both count as a stop. A stop() after end of media raises a close too,
     * and the once flag absorbs it.
     */
    public void controllerUpdate(ControllerEvent ce) {
      // debug
      if (logger.isDebugEnabled()) {
        logger.debug(getLogHeader() + ce);
      }

      // stopped ?
      if (ce instanceof EndOfMediaEvent || ce instanceof ControllerClosedEvent) {
        // user listener
        callPlayStopped();
      }
    }

    public void callPlayStopped() {
      // call only once
      synchronized (Player.this) {
        if (!playStoppedCall) {
          // debug
          if (logger.isDebugEnabled()) {
            logger.debug(getLogHeader() + "play stopped " + currentURL);
          }
          // mark
          playStoppedCall = true;
          // listener
          listener.playStopped();
        }
      }
    }

    /** listener */
    private Listener listener;
    /** stoppedCall */
    private boolean playStoppedCall;
  }

  /**
   * Écoute les changements d'état du processor.
   */
  private static class StateListener implements ControllerListener {
    public void controllerUpdate(ControllerEvent ce) {
      // got error ?
      if (ce instanceof ControllerClosedEvent) {
        // failed is set before notify(), so the woken waiter sees it.
        failed = true;
      }
      // notify
      synchronized (this) {
        notify();
      }
    }

    /** echec */
    private boolean failed = false;
  }

  /**
   * Écouteur de la fin de lecture.
   */
  public interface Listener {
    /**
     * Fin de la lecture.
     */
    public void playStopped();
  }

  /**
   * Entéte custom pour le log.
   * 
   * @return entéte
   */
  private String getLogHeader() {
    return targetAddress.getHostAddress() + ":" + targetPort + " ";
  }

  /** audioFormats */
  private List audioFormats = DEFAULT_FORMATS;
  /** currentUrl */
  private URL currentURL;
  /** playStoppedListener */
  private PlayStoppedListener playStoppedListener;
  /** targetAddress */
  private InetAddress targetAddress;
  /** targetPort */
  private int targetPort;
  /** rtpManager */
  private RTPManager rtpManager;
  /** player */
  private Processor processor;
  /** ciscoEnabled */
  private boolean ciscoEnabled;

  /** formats */
  private static final List DEFAULT_FORMATS = Arrays.asList(new String[] {AudioFormat.ULAW_RTP});
  /** temps maximum de réalisation du processor */
  private static final int MAX_WAIT_TIME = 5000;

  /** logger */
  private static Logger logger = Logger.getLogger(Player.class);
}
