package fr.c3t.net;

import fr.c3t.io.ByteArrayDataInputStream;
import fr.c3t.io.ByteArrayDataOutputStream;
import fr.c3t.util.FastHashMap;
import fr.c3t.util.FastHashSet;
import fr.c3t.util.TaskProcessor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Ce service permet d'enregistrer des applications et de contrôler leur état 
 * de façon périodique. <br/>
 * <br/>
 * Lorsqu'une applications démarre elle s'enregistre auprès du service <br/>
 * (via un protocole UDP) <br/>
 * Ensuite l'application envoie périodiquement un ping au service. Si le service 
 * ne reçoit plus de ping, l'application est considérée comme arrêtée. <br/>
 * <br/>
 * Lorsqu'une application s'arrete, elle informe le service qu'elle quitte. <br/> 
 * <br/>
 * Le service fournit un ensemble de listeners qui permet de connaitre l'état 
 * d'un application. 
 */
public class ApplicationWatcher {
	/** Logger */
	private static Logger logger = Logger.getLogger(ApplicationWatcher.class);
	
	/**
	 * Période du contrôle des applications en millisecondes.
	 */
	private static final int PING_CONTROL_PERIOD = 10000;
	
	/**
	 * Message de connexion utilisé lors de l'enregistrement d'une application
	 * début <br/>
	 * [type:byte] [nomApplication:UTF] [force:boolean]
	 */
	final static byte CONNECTION_MESSAGE = 1;

	/**
	 * Message de déconnexion utilisé lors de l'arrêt d'une application
	 * début <br/>
	 * [type:byte]
	 */
	final static byte CONNECTION_END_MESSAGE = 2;
	
	/**
	 * Message de ping lié à la gestion périodique que l'application 
	 * est encore vivante
	 * début <br/>
	 * [type:byte]
	 */
	final static byte PING_MESSAGE = 3;

	/**
	 * Message de réponse au ping de l'application
	 * début <br/>
	 * [type:byte]
	 */
	final static byte PING_RESPONSE_MESSAGE = 4;
	
	/**
	 * Message de demande de connexion au serveur.
	 * <code>
	 * protocolCode : byte (CONNECTION_REQUEST_MESSAGE)
	 * nomApplication : UTF
	 * </code>
	 */
	final static byte CONNECTION_REQUEST_MESSAGE = 5;	

	/**
	 * Message demandant à un client de se connecter à un autre serveur.
	 */
	final static byte FIND_ANOTHER_SERVER_MESSAGE = 6;	
	
	/**
	 * Message de recherche de serveur.
	 */	
	final static byte DISCOVER_MESSAGE = 7;	
	
	/**
	 * {@link ApplicationWatcherListener}
	 */
	private FastHashSet listenerSet = new FastHashSet();
	
	/**
	 * Ensemble des applications connectés accessibles par une clé 
	 * adresse de l'host + port
	 */
	private FastHashMap applicationMap = new FastHashMap();
	
	/**
	 * Timer qui permet de controler l'état des Applications
	 */
	private Timer timer = new Timer("Application watcher timer", true);
	
	/**
	 * TaskProcessor qui traite les messages entrants
	 */
	private TaskProcessor taskProcessor = new TaskProcessor("Application watcher task processor");	

	/**
	 * Processor dédié à la notification des listeners
	 */
	private TaskProcessor eventProcessor = new TaskProcessor("ApplicationWatcher Event Processor");
	
	/**
	 * Buffer de réception des messages de type datagramme. 
	 */
	private byte[] rcvBuffer = new byte[500];

	/**
	 * Packet de réception des messages de type datagramme.
	 */
	private DatagramPacket rcvPacket = new DatagramPacket(rcvBuffer, rcvBuffer.length);

	/**
	 * Packet pour le PING_RESPONSE_MESSAGE
	 */
	private DatagramPacket pingResponsePacket = new DatagramPacket(new byte[] { PING_RESPONSE_MESSAGE }, 1);

	
	/**
	 * Byte Array Input Stream dédié à la lecture des messages de type: 
	 * DatagramPacket.
	 */
	private ByteArrayDataInputStream bar = new ByteArrayDataInputStream();

	/**
	 * Byte Array Outpput Stream dédié à l'envoi des messages de type: 
	 * DatagramPacket.
	 */
	private ByteArrayDataOutputStream baw = new ByteArrayDataOutputStream(4);

	/**
	 * Socket d'entrée
	 */
	private DatagramSocket socketIn;

	/**
	 * Socket de sortie
	 */
	private DatagramSocket socketOut;
	
	/**
	 * Controleur de connexion
	 */
	private ConnectionController connectionController;
	
	/** Période de controle spécifique à ce controleur */
	private int pingControlPeriod;
	
	/**
	 * Etat du thread de réception
	 */
	private boolean alive = true;
	
	/**
	 * Constantes d'type d'events
	 */
	private static final byte CONNECTED_EVENT = 1;
	/**
	 * Constantes d'type d'events
	 */
	private static final byte STOPPED_EVENT = 2;
	/**
	 * Constantes d'type d'events
	 */
	private static final byte DOWN_EVENT = 3;	
	
	/**
	 * Interface qui permet de controller l'acceptation d'une application
	 */
	public interface ConnectionController {
		/**
		 * Renvoie si l'application passée en paramètre peut se connecter au server 
		 * en fonction de l'host d'execution et du nom de l'application
		 */
		public boolean acceptConnection(InetAddress host, String name);
	}	
	
	/**
	 * Initialise le service de watch des applications
	 * @param port Le port UDP d'écoute du service
	 * @throws IOException si la socket ne peut s'ouvrir
	 */
	public void startServer(int port) throws IOException {
		// Requests arrive on the given port, but replies leave from socketOut's arbitrary port, so
		// clients receive answers from a different port than the one they sent to.
		socketIn = new DatagramSocket(port);
		socketOut = new DatagramSocket(); // port arbitraire
		
		if (logger.isInfoEnabled()) {
			logger.info("ApplicationWatcher started on port "+port);
		}
			
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (alive) {
					try {
						// receive() shrinks the packet length to the last datagram's size, so it
						// is reset each time; otherwise a short datagram would truncate the
						// following ones.
						rcvPacket.setLength(rcvBuffer.length);
						socketIn.receive(rcvPacket);
						
						// Only the bytes actually received are parsed. Datagrams longer than 500
						// bytes are cut to fit the buffer.
						bar.setBuffer(rcvBuffer, 0, rcvPacket.getLength());
						
						final InetAddress hostAddress = rcvPacket.getAddress();
						final int port = rcvPacket.getPort();

						byte type = bar.readByte();

						// Payload fields are read here on the receiver thread because rcvBuffer is
						// overwritten by the next receive. Connection, end and request messages
						// are then queued on taskProcessor, while discover and ping are answered
						// directly on this thread.
						switch (type) {
							case CONNECTION_MESSAGE:
								final String applicationName = bar.readUTF();
								final boolean force = bar.readBoolean();
								taskProcessor.add(new Runnable() {
									public void run() {
										manageConnectionMessage(hostAddress, port, applicationName, force);
									}
								});
								break;
							case CONNECTION_END_MESSAGE:
								taskProcessor.add(new Runnable() {
									public void run() {
										manageConnectionEndMessage(hostAddress, port);
									}
								});
								break;
							case DISCOVER_MESSAGE:
								manageDiscoverMessage(hostAddress, port);
								break;
							case PING_MESSAGE:
								managePingMessage(hostAddress, port);
								break;
							case CONNECTION_REQUEST_MESSAGE:
								final String applicationName1 = bar.readUTF();
								taskProcessor.add(new Runnable() {
									public void run() {
										// A request only gets an accept or refuse reply; the
										// application is not added to applicationMap.
										canConnect(new WatchedApplication(hostAddress, port, applicationName1), false);
									}
								});
								break;
							default:
								logger.error("Unknown message type received : "+type);
								break;
						}
					}
					catch (Throwable t) {
						// Errors are logged only while running. After stop() closes socketIn, the
						// failing receive is silent and the loop ends.
						if (ApplicationWatcher.this.alive) {
							logger.error("cannot read message ?!", t);
						}
					} 
				}
			}
		}, "Application watcher receiver");
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.setDaemon(true);
		thread.start();
		
		// Read from the system property named after this class plus ".pingControlPeriod",
		// defaulting to 10000 ms.
		pingControlPeriod = Integer.getInteger(ApplicationWatcher.class.getName()+".pingControlPeriod", PING_CONTROL_PERIOD);
		
		// An application is down when its last message is more than pingControlPeriod ms old. The
		// check runs every pingControlPeriod/2 + 500 ms; with 10000 that is every 5500 ms, so
		// detection comes between 10000 and about 15500 ms after the last ping.
		timer.schedule(new TimerTask() {
			public void run() {
				Iterator it = applicationMap.values().iterator(); 
				while (it.hasNext()) {
					WatchedApplication watchedApplication = (WatchedApplication) it.next();
					if (System.currentTimeMillis() - watchedApplication.lastMessageDate > pingControlPeriod) {
						it.remove();
						if (logger.isInfoEnabled()) {
							logger.info("Application "+watchedApplication+" is down");
						}
						fireListeners(watchedApplication, DOWN_EVENT);
					}
				}
			}
		}, 0, (pingControlPeriod/2) + 500);
	}
	
	/**
	 * Stoppe le service d'espionnage des Applications
	 */
	public void stop() {
		// Cleared before the sockets close, so the receiver thread does not log the resulting
		// receive error.
		alive = false;
		timer.cancel();
		taskProcessor.die();
		eventProcessor.die();
		SocketUtil.close(socketIn);
		SocketUtil.close(socketOut);
	}
	
	/**
	 * Ajoute un listener de surveillance des applications (connexion, déconnexion, ping, ...)
	 * @param listener {@link ApplicationWatcherListener}
	 */
	public void addListener(ApplicationWatcherListener listener) {
		listenerSet.add(listener);
	}
	
	/**
	 * Supprime un listener de surveillance des Applications (connexion, déconnexion, ping, ...)
	 * @param listener {@link ApplicationWatcherListener}
	 */
	public void removeListener(ApplicationWatcherListener listener) {
		listenerSet.remove(listener);
	}
	
	/**
	 * Défini un contrôleur de connexion
	 * @param controller {@link ConnectionController}
	 */
	public void setConnectionController(ConnectionController controller) {
		this.connectionController = controller;
	}
	
	/**
	 * Renvoie la liste des applications enregistrées
	 * @return List {@link WatchedApplication}
	 */
	public List getWatchedApplications() {
		// Returns a copy; changing it does not affect the registered applications.
		return new LinkedList(applicationMap.values());
	}
	
	/**
	 * Renvoie le nombre d'applications enregistrées
	 * @return int le nombre d'applications connectées.
	 */
    public int getNumberOfWatchedApplications() {
        return applicationMap.size();
    }

    /**
     * Renvoie le nombre d'application enregistrées ({@link WatchedApplication})
     * du nom <code>applicationName</code>
     */
    public int getNumberOfWatchedApplications(String applicationName) {
        int count = 0;
        // A null or empty name counts 0; names are compared ignoring case.
        if (applicationName != null && applicationName.length() != 0) {
            Iterator it = applicationMap.values().iterator();
            while (it.hasNext()) {
                WatchedApplication application = (WatchedApplication)it.next();
                if (applicationName.equalsIgnoreCase(application.getName())) {
                    count++;
                }
            }
        }
        return count;
    }
	
	/**
	 * Indique si une application est connectée.
	 * Dans ce cas, côté client il n'est pas nécessaire de se connecter.
	 */
	public boolean applicationConnected(String applicationName, InetAddress host, int port) {
		// Matches by WatchedApplication equality over the values, not by the host-plus-port key.
		return applicationMap.values().contains(new WatchedApplication(host, port, applicationName));		
	}
	
	/**
	 * Permet à un client de demander à se connecter sur un autre server
	 */ 
	public void findAnotherServer(WatchedApplication watchedApplication) {
		try {
			// A single-byte message sent from socketOut; a send failure is only logged.
			DatagramPacket packet = new DatagramPacket(new byte[] { FIND_ANOTHER_SERVER_MESSAGE }, 1, watchedApplication.host, watchedApplication.port);
			socketOut.send(packet);
		}
		catch (IOException e) {
			logger.error("cannot send message ?!", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected void finalize() {
		taskProcessor.die();
		eventProcessor.die();
	}
	
	///////////////////////////////////////////////////////////////////////////										
	// Gestion des messages
	
	/** Gestion d'un nouveau message de connexion */
	private void manageConnectionMessage(InetAddress from, int port, String applicationName, boolean force) {
		WatchedApplication watchedApplication = new WatchedApplication(from, port, applicationName);
		if (logger.isDebugEnabled()) {
			logger.debug("Application "+watchedApplication+" requests connection");
		}
		if (canConnect(watchedApplication, force) == false) {
			return;
		}
		// The key is the host address string followed directly by the port digits. A new
		// registration from the same host and port replaces the earlier entry.
		applicationMap.put(from.getHostAddress()+port, watchedApplication);
		if (logger.isInfoEnabled()) {
			logger.info("Application "+watchedApplication+" connected");
		}
		fireListeners(watchedApplication, CONNECTED_EVENT);
	}

	private boolean canConnect(WatchedApplication watchedApplication, boolean force) {
		// force skips the controller, and when no controller is set every application is accepted.
		// A reply is sent in both cases.
		if (force == false && connectionController != null && connectionController.acceptConnection(watchedApplication.host, watchedApplication.name) == false) {
			if (logger.isInfoEnabled()) {
				logger.info("connection controller refused connection of application "+watchedApplication);
			}
			sendConnectionResponseMessage(watchedApplication, false);
			return false;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("accepting connection of application "+watchedApplication);
		}
		sendConnectionResponseMessage(watchedApplication, true);
		return true;
	}
	
	private void sendConnectionResponseMessage(WatchedApplication watchedApplication, boolean ok) {
		// Le baw est global donc on le sync
		synchronized (baw) {
			try {
				baw.reset();
				// Un entier est écrit cela indique l'interval de time (en ms) d'ici lequel 
				// le ConnectionHandler devra s'être manifesté sous peine de déconnexion
				baw.writeInt(ok ? pingControlPeriod / 2 : -1);
				baw.flush();
				DatagramPacket packet = new DatagramPacket(baw.getBuffer(), baw.size());
				packet.setAddress(watchedApplication.host);
				packet.setPort(watchedApplication.port);
				socketOut.send(packet);
			}
			catch (IOException e) {
				logger.error("cannot send connection response message ?!", e);
			}
		}
	}
	
	/** Gestion d'un nouveau message de fin de connexion */
	private void manageConnectionEndMessage(InetAddress from, int port) {
		// An end message from an unregistered host and port is ignored and fires no event.
		WatchedApplication watchedApplication = (WatchedApplication) applicationMap.remove(from.getHostAddress()+port);
		if (watchedApplication != null) {
			if (logger.isInfoEnabled()) {
				logger.info("Application "+watchedApplication+" disconnected");
			}
			fireListeners(watchedApplication, STOPPED_EVENT);
		}
	}
	
	/** Gestion d'un ping de l'application */
	private void managePingMessage(InetAddress from, int port) {
		// Pings from unregistered applications get no reply, unlike discover messages, which are
		// always answered.
		WatchedApplication watchedApplication = (WatchedApplication) applicationMap.get(from.getHostAddress()+port);
		if (watchedApplication != null) {
			watchedApplication.lastMessageDate = System.currentTimeMillis();
			try {
				// pingResponsePacket is reused; its address and port are set before each send,
				// which happens only on the receiver thread.
				pingResponsePacket.setAddress(from);
				pingResponsePacket.setPort(port);
				socketOut.send(pingResponsePacket);
			}
			catch (IOException e) {
				logger.error("cannot send ping response message ?!", e);
			}
		}		
	}
	
	/** Répond à un message de découverte des serveurs du réseau (uniquement) */
	private void manageDiscoverMessage(InetAddress from, int port) {
		try {
			pingResponsePacket.setAddress(from);
			pingResponsePacket.setPort(port);
			socketOut.send(pingResponsePacket);
		}
		catch (IOException e) {
			logger.error("cannot send discover response message ?!", e);
		}
	}
	
	/**
	 * Gestion de la transmission des événement aux listeners 
	 */
	private void fireListeners(final WatchedApplication watchedApplication, final byte event) {
		// Listeners are notified on eventProcessor, never on the receiver or timer thread.
		eventProcessor.add(new Runnable() {
			public void run() {
				Iterator it = listenerSet.iterator();
				while (it.hasNext()) {//Traitement des événement par les listeners
					// Any event other than CONNECTED or STOPPED is reported as applicationDown.
					switch (event) {
						case CONNECTED_EVENT: {
							((ApplicationWatcherListener)it.next()).applicationConnected(watchedApplication);
							break;
						}
						case STOPPED_EVENT: {
							((ApplicationWatcherListener)it.next()).applicationStopped(watchedApplication);
							break;
						}
						default: {
							((ApplicationWatcherListener)it.next()).applicationDown(watchedApplication);
							break;
						}
					}
				}
			}
		});
	}
}
