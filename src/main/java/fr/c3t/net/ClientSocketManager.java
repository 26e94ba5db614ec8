package fr.c3t.net;

import fr.c3t.component.Component;
import fr.c3t.component.Disposable;
import fr.c3t.util.ObjectFactory;

import java.io.IOException;

/**
 * L'interface <code>ClientSocketManager</code> abstracte le mode de connexion pour se connecter 
 * à un serveur et établir une {@link ConnectionHandler connection handler}.
 */
public interface ClientSocketManager extends Component, Disposable {

	/**
	 * Définit la factory qui va créer le {@link ConnectionHandler connection handler}.
	 */
	public void setConnectionHandlerFactory(ObjectFactory connectionHandlerFactory);

	/**
	 * @see #setConnectionHandlerFactory(ObjectFactory)
	 */
	public ObjectFactory getConnectionHandlerFactory();

	/**
	 * Définit la factory qui va créer le {@link Transport transport}.
	 * @param transportFactory  Une factory de création de {@link Transport transport}.
	 */
	public void setTransportFactory(ObjectFactory transportFactory);

	/**
	 * @see #setTransportFactory(ObjectFactory)
	 */
	public ObjectFactory getTransportFactory();

	/**
	 * Initialise la connexion et renvoie le {@link ConnectionHandler connection handler}
	 * mais sans démarrer le nouveau thread de lecture NE PAS PERDRE DE VUE CA.
	 * @return  Le handler de communication.
	 */
	public ConnectionHandler connect() throws IOException, Exception;

	/**
	 * Démarre le connection handler dans un nouveau thread.
	 * @param connectionHandler Le connection handler concerné.
	 */
	public void run(ConnectionHandler connectionHandler);
}
