package fr.c3t.net;

import fr.c3t.util.CheckArgument;

import java.net.Socket;

/**
 * Cette classe regroupe les fonctionnalités commune à tous les transports.
 * 
 * @see Transport
 */
public abstract class AbstractTransport implements Transport {

	/**
	 * La socket associée au transport.
	 */
	private Socket socket;
	
	/**
	 * Constructeur par défaut.
	 * @param socket Le socket associé au transport.
	 */
	public AbstractTransport(Socket socket) {
		// This class never holds a null socket, though overrides of getSocket() may return one.
		CheckArgument.nonNull(socket, "socket");
		this.socket = socket;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void dispose() throws Exception {
		SocketUtil.close(socket);
	}
	

	/**
	 * {@inheritDoc}
	 */
	public Socket getSocket() {
		return socket;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isConnected() {
		// la socket est récupérée via getSocket() qui peut être redéfinie
		Socket currentSocket = getSocket();
		// Socket.isConnected() stays true once the socket has connected, even after it is closed.
		return currentSocket != null && currentSocket.isConnected();
	}
}
