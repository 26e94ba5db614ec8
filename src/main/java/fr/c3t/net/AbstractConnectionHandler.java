package fr.c3t.net;

import fr.c3t.lang.AbstractCancelableRunnable;
import fr.c3t.util.Duration;
import fr.c3t.util.FastHashSet;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 
 * Représente une entité capable de gérer les communications sur une connexion réseau 
 * C'est-à-dire la réception et l'envoi de messages.
 * 
 */
public abstract class AbstractConnectionHandler extends AbstractCancelableRunnable implements ConnectionHandler {

	///////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////	
	/** Logger */
	private static Logger logger = Logger.getLogger(AbstractConnectionHandler.class);

	/** Le Transport associé */
	protected Transport transport;	
	
	/**
	 * <code>true</code> si la connexion a été acceptée côté serveur.
	 */
	protected boolean serverSide;	
	
	/** Ensemble des ConnectionHandlerListener */
	protected Set<ConnectionHandlerListener> connectionHandlerListeners = new FastHashSet<ConnectionHandlerListener>();
	
	///////////////////////////////////////////////////////////////////////////////////
	// Méthodes du handshake
	
	/** Aucune authentification */
	protected static final int HANDSHAKE_NONE = 0;
	
	/** Envoi de la requête puis attente de l'acquittement */
	protected static final int HANDSHAKE_REQUEST = 1;
	
	/** Attente de l'acquittement puis envoi de la requête */
	protected static final int HANDSHAKE_ACK = 2;
	
	/** L'authentification (par défaut {@link #HANDSHAKE_NONE}) */
	protected int handshakeType = HANDSHAKE_NONE;
	
	/** Le temps maximum autorisé pour gérer le handshake (réponse au handshake ou ack) */
	protected int handshakeTimeout = 10000;
	
	/**
	 * Le temps en milliseconde avant de prévenir qu'il n'y a plus d'activité sur la connexion 
	 * lorsque cette dernière est gérée par le connection handler.
	 */
	protected static final int NO_ACTIVITY_TIMEOUT = 10000;
	
	/**
	 * @see #NO_ACTIVITY_TIMEOUT
	 */
	protected int noActivityTimeout = NO_ACTIVITY_TIMEOUT;
	
	/** <code>true</code> lorsque la fermeture a été notifiée aux listeners */
	private volatile boolean closedFired;
	
	/** La durée avant la survenue de l'effet de timeout */
	protected Duration noActivityDuration;
	
	/** Assure le lien entre un événément {@link ConnectionHandlerEvent} et une méthode {@link ConnectionHandlerListener} */
	private static Map<Integer, Method> eventMethodMap = new HashMap<Integer, Method>();
	 
	/**
	 * Il faut se rappeler que si la classe est dérivée et 
	 * que les méthode de {@link ConnectionHandlerListener} sont redéfinies
	 * il faut modifier cette méthode pour ajouter les events à la map.
	 */
	static {
		// Built once per class load. fireConnectionHandlerEvent drops any event id that has no
		// method registered here, so a new event type only reaches listeners if it is added to
		// this map.
		Class<ConnectionHandlerListener> clazz = ConnectionHandlerListener.class;
		Class[] types = new Class[] { ConnectionHandlerEvent.class };
		try {
			eventMethodMap.put(ConnectionHandlerEvent.CREATED, clazz.getMethod("connectionHandlerCreated", types));
			eventMethodMap.put(ConnectionHandlerEvent.CLOSED, clazz.getMethod("connectionHandlerClosed", types));
			eventMethodMap.put(ConnectionHandlerEvent.DATA_RECEIVED, clazz.getMethod("connectionHandlerDataReceived", types));
		}
		catch (NoSuchMethodException e) {}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		if (transport != null) {
			Socket socket = transport.getSocket();
			// Format is address:port/hashCode; the hash code tells apart several handlers talking
			// to the same remote endpoint.
			return socket.getInetAddress().toString()+":"+socket.getPort()+"/"+hashCode();
		}
		return super.toString();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// Echange de handshake (si spécifié, none par défaut)
		if (handshake() == false) {
			// A failed handshake ends the thread without firing CREATED or CLOSED, so listeners
			// never learn of this connection.
			return;
		}
		
		// Informe les listeners que la connexion est crée
		fireConnectionHandlerCreated(ConnectionHandlerEvent.CAUSE_NORMAL);
		
		try {
			// Pour ne pas bloquer trop longtemps si reste bloqué sur la socket, utilisation de soTimeout
			transport.getSocket().setSoTimeout(Math.min(1000, getNoActivityTimeout()));
		}
		catch (SocketException e) {
			logger.error("cannot change so timeout on socket "+transport.getSocket()+" ?!", e);
		}
		
		// The inactivity clock starts after the handshake, so time spent in the handshake never
		// counts as inactivity.
		noActivityDuration = new Duration(getNoActivityTimeout());
		while (isAlive()) {
			Object data;
			try {
				// Lecture d'une donnée à partir du transport (Socket)
				data = transport.read();
				// Any completed read resets the clock, including the null returned at end of
				// stream.
				noActivityDuration.reset();
			}
			catch (InterruptedIOException e) {
				// timeout
				if (noActivityDuration.isElapsed()) {
					// The clock is not reset here, so manageNoActivity() runs again on every read
					// timeout until data arrives.
					manageNoActivity();
				}
				continue;
			} 
			catch (SocketException e) {
				// While the handler is alive, a socket error counts as a lost connection. Once
				// cancelled, the loop just ends and CLOSED is fired with CAUSE_NORMAL.
				if (isAlive() == true) {
					logger.error("connection with client lost ("+transport.getSocket()+") ?!", e);
					// Disposed before notifying, so listeners see a transport that is already
					// closed.
					dispose();
					fireConnectionHandlerClosed(ConnectionHandlerEvent.CAUSE_LOST);
					return; // sort car connexion perdue
				}
				break;
			}
			catch (IOException e) {
				logger.error("cannot read socket "+transport.getSocket()+" ?!", e);
				// Other I/O errors are logged and reading resumes; the connection stays open.
				continue;
			} 
			
			// transport.read() returning null is treated as the end of the stream.
			if (data != null) {
				try {
					// A decode failure drops only this message and the loop goes on; listener
					// exceptions are handled inside the dispatch itself.
					fireConnectionHandlerDataReceived(decode(data));
				}
				catch (Exception e) {
					logger.error("cannot decode data "+data+" ?!", e);
				}
			}
			else {
				if (isAlive()) {
					logger.warn("end of stream reached on socket "+transport.getSocket()+" ?!");
					dispose();
					fireConnectionHandlerClosed(ConnectionHandlerEvent.CAUSE_CLOSED_BY_CLIENT);
					return; // sort car close
				}
				break;
			}
		}
		// J'atterris ici lorsque je n'ai plus de connexion.
		fireConnectionHandlerClosed(ConnectionHandlerEvent.CAUSE_NORMAL);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void initialize() throws Exception {
		// Precondition: setTransport() must come before initialize().
		if (transport == null) {
			throw new IllegalStateException("setTransport() must be called before calling initialize() ?!");
		}
		
		transport.initialize();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// interrompt le cancelable
		cancel();
		// Errors from the transport are discarded, so dispose() never throws; cancel() has already
		// run by this point.
		try {
			transport.dispose();
		}
		catch (Exception e) {}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setTransport(Transport transport, boolean serverSide) {
		this.transport = transport;
		this.serverSide = serverSide;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Transport getTransport() {
		return transport;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public void send(Object data) throws IOException, Exception {
		// Passe par la méthode encode() pour nous permettre de gérer correctement la notion de clé
		// publique par exemple si besoin.		
		Object encodedData = encode(data);

		// Synchronise sur this car il peut y avoir plusieurs threads qui envoient des infos sur la connexion.
		synchronized (this)	{
			// encode() runs before the lock, so overrides may be called by several senders at
			// once. Only the connected check and the write are serialized.
			if (isConnected() == false) {
				throw new IOException("connection handler is not connected");
			}
			transport.write(encodedData);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void addListener(ConnectionHandlerListener listener) {
		connectionHandlerListeners.add(listener);
	}
	

	/**
	 * {@inheritDoc}
	 */
	public void removeListener(ConnectionHandlerListener listener) {
		connectionHandlerListeners.remove(listener);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void disconnect() {
		// Only stops the run loop; unlike dispose(), it does not dispose the transport.
		cancel();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isConnected() {
		// Copied to a local so the null check and the call use the same reference even if
		// setTransport() runs meanwhile.
		Transport transport = this.transport;
		return transport != null && transport.isConnected();
	}
	
	
	
	// ------------------------------------------------------------------------------------------
	// Dispatch d'événément	
	/**
	 * Informe les listeners d'un nouvel événement.
	 */
	public void fireConnectionHandlerEvent(ConnectionHandlerEvent event) {
		Method method = eventMethodMap.get(event.getId());
		if (method != null) {
			// Itère sur les listeners et appelle les méthodes de l'interface listener.
			// La méthode à appeler dans le listener est déterminée par rapport à l'id de l'event.
			for (ConnectionHandlerListener listener : connectionHandlerListeners) {
				try {
					// Each listener is called on its own. An exception from one is logged,
					// unwrapped from InvocationTargetException, and the remaining listeners still
					// get the event.
					method.invoke(listener, event);
				}
				catch (InvocationTargetException e) {
					logger.error("listener "+listener+" generates exception ?!", e.getTargetException());
				}
				catch (Exception e) {
					logger.error("cannot call listener "+listener+" ?!", e);
				}
			}
		}
	}
	
	/**
	 * Informe les listeners que le handler à été créé.
	 * @param cause La cause de la création, cette dernière étant utilisée pour alimenter l'événément {@link ConnectionHandlerEvent}
	 */
	public void fireConnectionHandlerCreated(int cause) {
		fireConnectionHandlerEvent(new ConnectionHandlerEvent(this, ConnectionHandlerEvent.CREATED, cause));
	}
	
	/**
	 * Informe les listeners que le handler est terminé.
	 * @param cause La cause de la fermeture, cette dernière étant utilisée pour alimenter l'événément {@link ConnectionHandlerEvent}
	 */
	public void fireConnectionHandlerClosed(int cause) {
		// CLOSED is delivered at most once per handler, whichever path reaches here first.
		if (closedFired) {
			return; // une seule fermeture par connexion
		}
		closedFired = true;
		fireConnectionHandlerEvent(new ConnectionHandlerEvent(this, ConnectionHandlerEvent.CLOSED, cause));
	}
	
	/**
	 * Informe les listeners qu'une donnée vient d'être reçue. 
	 * @param data La donnée reçue par le client (a priori une réponse à une question posée préalablement)
	 */
	public void fireConnectionHandlerDataReceived(Object data) {
		fireConnectionHandlerEvent(new ConnectionHandlerEvent(this, ConnectionHandlerEvent.DATA_RECEIVED, ConnectionHandlerEvent.CAUSE_NORMAL, data));
	}

	// ------------------------------------------------------------------------------------------
	// Echanges de handshake éventuels
		
	/**
	 * Authentifie la machine cliente auprès du serveur, si nécessaire.
	 * Par défaut si le handshake n'est pas défini ({@link #HANDSHAKE_NONE}), alors l'authentification est validée. 
	 * @return boolean l'authentification est valide.
	 */
	protected boolean handshake() {
		switch (getHandshakeType()) {
			case HANDSHAKE_REQUEST:
				// REQUEST writes first and then reads the ack; ACK does the reverse. Because of
				// short-circuit evaluation, the second step is skipped when the first fails.
				// HANDSHAKE_NONE and any unknown type are accepted.
				return handshakeRequest() && handshakeAck();
			case HANDSHAKE_ACK:
				return handshakeAck() && handshakeRequest();
			default:
				return true;
		}
	}
	
	/**
	 * Envoi la requête au serveur si besoin.
	 */
	protected boolean handshakeRequest() {
		// Si la requête n'existe pas, le handshake échoue.
		Object handshakeRequest = getHandshakeRequest();
		// With the default getHandshakeRequest(), which returns null, the handshake fails.
		// Subclasses using HANDSHAKE_REQUEST or HANDSHAKE_ACK must override it.
		if (handshakeRequest != null) {
			try {
				transport.write(handshakeRequest);
				return true;
			}
			catch (IOException e) {
				logger.error("cannot write hand shake request on socket "+transport.getSocket()+" ?!", e);
			}
		}
		return false;
	}
	
	/**
	 * Vérifie la réponse de l'authentification du serveur si le message {@link #checkHandshakeAck(Object)}.
	 */
	protected boolean handshakeAck() {
		// Lit l'acquittement du serveur avec un timeout au préalable à X sec (en attendant hein ?!)
		try {
			// The previous timeout is restored after a completed read; run() then sets its own
			// read timeout anyway.
			int oldSoTimeout = transport.getSocket().getSoTimeout();
			transport.getSocket().setSoTimeout(getHandshakeTimeout());
			// At end of stream the ack passed in is null; the default checkHandshakeAck() accepts
			// it.
			boolean result = checkHandshakeAck(transport.read());
			transport.getSocket().setSoTimeout(oldSoTimeout);
			
			return result;
		}
		catch (InterruptedIOException e) {
			// timeout					
			logger.error("handshake timeout expired ?!");
		}
		catch (IOException e) {
			logger.error("cannot check handshake ack on socket "+transport.getSocket()+" ?!", e);
		} 
		// A timeout or an I/O error makes the handshake fail.
		return false;
	}
	
	// ------------------------------------------------------------------------------------------
	// Codage / décodage des messages
	
	/**
	 * Utile si les données transmises doivent être codées par exemple pour générer
	 * une clé de session dynamique. 
	 */
	protected Object decode(Object data) throws Exception {
		return data;
	}
	
	/**
	 * A redéfinir pour encoder les messages avant leur envoi.
	 */
	protected Object encode(Object data) throws Exception {
		return data;
	}

	// ------------------------------------------------------------------------------------------
	// Accesseurs
	
	/**
	 * @see #handshakeType
	 */
	protected int getHandshakeType() {
		return handshakeType;
	}
	
	/**
	 * @return Object La requête.
	 */
	protected Object getHandshakeRequest() {
		return null;
	}

	/**
	 * @param handshakeAck L'acquittement du serveur 
	 * @return boolean <code>true</code> si l'authentification est réussi.
	 */
	protected boolean checkHandshakeAck(Object handshakeAck) {
		return true;
	}

	
	// Pour personnaliser les métodes d'authentification éventuellement
	/**
	 * @return int Le temps maximum autorisé pour gérer le handshake (réponse au handshake ou ack)
	 */
	public int getHandshakeTimeout() {
		return handshakeTimeout;
	}

	/**
	 * @param handshakeTimeout  Le temps maximum autorisé pour gérer le handshake (réponse au handshake ou ack)
	 */
	public void setHandshakeTimeout(int handshakeTimeout) {
		this.handshakeTimeout = handshakeTimeout;
	}

	/**
	 * @return le timeout d'inactivité
	 */
	public int getNoActivityTimeout() {
		// The client side doubles the configured value. For example, 10000 ms on the server
		// becomes 20000 ms on the client, so the client waits longer before declaring inactivity.
		return serverSide ? noActivityTimeout : noActivityTimeout * 2; // le timeout est double coté client
	}

	/**
	 * @param noActivityTimeout le période pour laquelle la connexion peut être considérée inactive en l'absence de données.
	 */
	public void setNoActivityTimeout(int noActivityTimeout) {
		// Stores the server-side value; getNoActivityTimeout() applies the client-side doubling.
		this.noActivityTimeout = noActivityTimeout;
	}	
	
	/**
	 * Appelé dans le cas ou il n'y a pas d'activité sur la connexion pendant la période {@link #noActivityTimeout}.
	 */
	protected void manageNoActivity() {
	}	
}
