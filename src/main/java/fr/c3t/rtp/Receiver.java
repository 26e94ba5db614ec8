package fr.c3t.rtp;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.control.BufferControl;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.protocol.DataSource;
import javax.media.rtp.RTPControl;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.SessionAddress;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;

import org.apache.log4j.Logger;

/**
 * Permet de recevoir des données audio via le protocole RTP.
 */
public class Receiver implements ControllerListener, DataSinkListener, ReceiveStreamListener {
  /**
   * Construit un récepteur.
   * 
   * @param port
   *          port UDP local
   */
  public Receiver(int port) throws Exception {
    // Binds to the address returned by InetAddress.getLocalHost().
    this(InetAddress.getLocalHost(), port);
  }

  /**
   * @see #Receiver(int) .
   */
  public Receiver(InetAddress address, int port) throws Exception {
    // save
    this.localAddress = address;
    this.localPort = port;
    // manager
    rtpManager = RTPManager.newInstance();
    // start to receive
    rtpManager.initialize(new SessionAddress(this.localAddress, this.localPort));
    // register as receive stream listener to open dataSource
    rtpManager.addReceiveStreamListener(this);
    // buffer
    BufferControl buffer = (BufferControl)rtpManager.getControl(BufferControl.class.getName());
    // The buffer control may be absent. BufferControl lengths are in milliseconds, so this asks
    // for 350 ms.
    if (buffer != null) {
      buffer.setBufferLength(350);
    }
  }

  public void controllerUpdate(ControllerEvent event) {
    if (logger.isDebugEnabled()) {
      logger.debug(event);
    }
  }

  public void dataSinkUpdate(DataSinkEvent event) {
    if (logger.isDebugEnabled()) {
      logger.debug(event);
    }
  }

  /**
   * On each new stream, a processor is realized outside the lock (up to MAX_WAIT_TIME, 10000 ms)
   * and published only afterwards.
   */
  public void update(ReceiveStreamEvent event) {
    if (logger.isDebugEnabled()) {
      logger.debug(event);
    }
    // got new stream ?
    if (event instanceof NewReceiveStreamEvent) {
      logger.error("data source is : " + event.getReceiveStream().getDataSource());
      try {
        // logging
        RTPControl control = (RTPControl)event.getReceiveStream().getDataSource().getControl("javax.media.rtp.RTPControl");
        if (control != null) {
          logger.debug("Recevied new RTP stream: " + control.getFormat());
        } else {
          logger.debug("Recevied new RTP stream");
        }
        // create processor
        Processor newProcessor = Manager.createProcessor(event.getReceiveStream().getDataSource());
        RTPUtil.realizeProcessor(newProcessor, MAX_WAIT_TIME);
        logger.error("processor realized");
        // publish it once realized, never under a recording
        synchronized (this) {
          // While recording, the new processor is closed, so the running sink keeps its source and
          // receivedSource is not replaced.
          if (dataSink != null) {
            newProcessor.close();
          } else {
            // Otherwise the previous processor is replaced. The source is kept so a processor can
            // be rebuilt after stopRecording.
            if (processor != null) {
              processor.close();
            }
            processor = newProcessor;
            receivedSource = event.getReceiveStream().getDataSource();
          }
        }
      } catch (Exception e) {
        // On failure the previous processor and source stay in place.
        logger.error("cannot realize processor ?!", e);
      }
    }
  }

  /**
   * @return port UDP local
   */
  public int getLocalPort() {
    return localPort;
  }

  public InetAddress getLocalAddress() {
    return localAddress;
  }

  /**
   * @return adresse distante courante (émetteur).
   */
  public InetAddress getCurrentTarget() {
    return currentRemoteAddress;
  }

  /**
   * Met à jour la connexion.
   * 
   * @param remoteAddress
   *          nouvelle destination ou <code>null</code>
   */
  public void setCurrentTarget(InetAddress remoteAddress) throws Exception {
    // simple
    synchronized (this) {
      // same address ?
      if (currentRemoteAddress != null && currentRemoteAddress.equals(remoteAddress)) {
        // The same address does nothing, so the current recording survives.
        return;
      }
      // different address, close previous if required
      if (currentRemoteAddress != null) {
        // stop current recording
        stopRecording();
        // call stop session
        rtpManager.removeTargets(null);
      }
      // ok
      currentRemoteAddress = remoteAddress;
      // connect to new address
      if (currentRemoteAddress != null) {
        rtpManager.addTarget(new SessionAddress(currentRemoteAddress, -1));
      }
    }
  }

  /**
   * Enregistre le flux audio dans le fichier spéficié.
   * 
   * @param file
   *          fichier wav où sera enregistré le flux audio
   * @throws Exception
   */
  public void startRecording(File file) throws Exception {
    startRecording(file.toURL());
  }

  /**
   * Enregistre le flux audio dans le fichier spéficié.
   * 
   * @param url
   *          url du fichier où enregistrer le son
   * @throws Exception
   */
  public void startRecording(URL url) throws Exception {
    synchronized (this) {
      // stop current recording
      stopRecording();
      // a stopped recording closed the processor of the stream: a new one
      if (processor == null && receivedSource != null) {
        // stopRecording closes the processor. The saved source is reconnected and a new processor
        // realized, which can take up to 10 s while holding the lock.
        receivedSource.connect();
        processor = RTPUtil.realizeProcessor(Manager.createProcessor(receivedSource), MAX_WAIT_TIME);
      }
      // datasource
      DataSource dataSource = processor.getDataOutput();
      // A stream must have been received before recording; otherwise processor is null at this
      // point.
      logger.error("processor is " + processor);
      logger.error("datasource is " + dataSource);
      logger.error("datasource is " + dataSource.getClass());
      logger.error("datasource is " + Arrays.asList(dataSource.getClass().getInterfaces()));
      // add listener
      processor.addControllerListener(this);
      // create data sink
      dataSink = Manager.createDataSink(dataSource, new MediaLocator(url));
      // open
      dataSink.open();
      // The sink is opened and started before processor.start(), so it is running when data begins
      // to flow.
      dataSink.addDataSinkListener(this);
      // start
      dataSink.start();
      // play
      processor.start();
      // logging
      logger.error("recording...");
    }
  }

  /**
   * Arréte l'enregistrement qui est en cours.
   */
  public boolean stopRecording() {
    // simple
    synchronized (this) {
      // stop sink
      if (dataSink != null) {
        // stop processor
        if (processor != null) {
          // The processor is closed with the recording; the next startRecording rebuilds it from
          // receivedSource.
          processor.stop();
          processor.close();
          processor = null;
          logger.error("processor closed");
        }
        // Exceptions from stop() are ignored so that close() always runs.
        try {
          // close sink quietly
          dataSink.stop();
        } catch (Exception e) {
        }
        // close sink
        dataSink.close();
        dataSink = null;
        // ok
        return true;
      } else {
        // no recording
        return false;
      }
    }
  }

  /**
   * Arréte l'enregistrement ainsi que la réception.
   */
  public void dispose() {
    // simple
    synchronized (this) {
      // stop recording
      stopRecording();
      // close manager
      if (rtpManager != null) {
        rtpManager.dispose();
        rtpManager = null;
      }
    }
  }

  /**
   * @return <code>true</code> si ce récepteur a été disposé
   */
  public boolean disposed() {
    // simple
    synchronized (this) {
      // Only dispose() clears rtpManager, so this is true exactly after dispose().
      return rtpManager == null;
    }
  }

  /** remoteAddress */
  private InetAddress currentRemoteAddress;
  /** rtpManager */
  private RTPManager rtpManager;
  /** localAddress */
  private InetAddress localAddress;
  /** localPort */
  private int localPort;
  /** dataSink */
  private DataSink dataSink;
  /** processor */
  private Processor processor;
  /** source du flux reçu, pour un nouveau processor */
  private DataSource receivedSource;
  /** temps maximum de réalisation du processor */
  private static final int MAX_WAIT_TIME = 10000;
  /** logger */
  private static Logger logger = Logger.getLogger(Receiver.class);
}
