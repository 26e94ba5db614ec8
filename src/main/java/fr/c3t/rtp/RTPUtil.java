package fr.c3t.rtp;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Processor;
import javax.media.protocol.FileTypeDescriptor;

/**
 * Classe utilitaire.
 * 
 */
public abstract class RTPUtil {
  /**
   * Attend que le processor atteigne l'état demandé. L'attente se fait par pas d'une seconde, le timeout n'est donc
   * pas exact.
   * 
   * @param processor
   *          processor
   * @param state
   *          état à atteindre
   * @return <code>true</code> si l'état est atteint, <code>false</code> si un échec est intervenu (arrét du
   *         processor, timeout)
   */
  public static boolean waitForState(Processor processor, int state, int maxWaitTime) {
    // already ok ?
    if (processor.getState() == state) {
      // Only an exact match returns at once. A processor already beyond the state still gets
      // configure()/realize(), and the loop below exits immediately.
      return true;
    }
    // add listener
    StateListener stateListener = new StateListener();
    // The listener is registered before configure()/realize() to catch an early close, and removed
    // after the wait so repeated calls do not pile up listeners.
    processor.addControllerListener(stateListener);
    // configure / realize processor
    if (state == Processor.Configured) {
      processor.configure();
    } else if (state == Processor.Realized) {
      processor.realize();
    }
    // wait
    long maxTime = System.currentTimeMillis() + maxWaitTime;
    // The lock is held for the whole loop; wait() releases it so controllerUpdate can notify.
    synchronized (stateListener) {
      while (processor.getState() < state && !stateListener.failed && System.currentTimeMillis() < maxTime) {
        // state ?
        try {
          // Waiting in 1 s steps can overshoot the deadline by up to a second. An interrupt is
          // ignored and the wait goes on until the deadline.
          stateListener.wait(1000);
        } catch (InterruptedException ignore) {
        }
      }
    }
    // remove listener
    processor.removeControllerListener(stateListener);
    // ok ?
    return !stateListener.failed && System.currentTimeMillis() < maxTime;
  }

  /**
   * Initialise le processor, fixe le type de contenu à "audio.x_wav" et attend la réalisation.
   * 
   * @param processor
   *          processor à réaliser
   * @param maxWaitTime
   *          durée d'attente (en millisecondes)
   * @return processor si tout s'est bien passé
   * @throws Exception
   *           problème de réalisation
   */
  public static Processor realizeProcessor(Processor processor, int maxWaitTime) throws Exception {
    // exit condition
    if (processor.getState() == Processor.Realized) {
      // A processor that is already realized is returned as is; its content descriptor is not
      // changed.
      return processor;
    }
    // wait for configure
    if (!waitForState(processor, Processor.Configured, maxWaitTime)) {
      throw new Exception("cannot configure processor ?!");
    }
    // audio.x_wav
    processor.setContentDescriptor(new FileTypeDescriptor("audio.x_wav"));
    // wait for realize
    if (!waitForState(processor, Processor.Realized, maxWaitTime)) {
      // The content descriptor is set between the two waits: it needs the Configured state and
      // must be set before realize().
      throw new Exception("cannot realize processor ?!");
    }
    // ok
    return processor;
  }

  /**
   * Classe utilitaire attendant le changement d'état du processor.
   */
  private static class StateListener implements ControllerListener {
    /** echec */
    private boolean failed = false;

    public void controllerUpdate(ControllerEvent ce) {
      // got error ?
      if (ce instanceof ControllerClosedEvent) {
        // failed is set before notify(), so the waiter sees it.
        failed = true;
      }
      // notify
      synchronized (this) {
        notify();
      }
    }
  }
}
