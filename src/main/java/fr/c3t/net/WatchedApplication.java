package fr.c3t.net;

import java.net.InetAddress;

/**
 * Application enregistrée auprès d'un {@link ApplicationWatcher} : host et port UDP
 * de l'application, son nom et la date de son dernier message.
 */
public class WatchedApplication {
	/** Host de l'application */
	InetAddress host;

	/** Port UDP de l'application */
	int port;

	/** Nom de l'application */
	String name;

	/** Date (en ms) du dernier message reçu de l'application */
	long lastMessageDate = System.currentTimeMillis();

	public WatchedApplication(InetAddress host, int port, String name) {
		this.host = host;
		this.port = port;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object object) {
		if (!(object instanceof WatchedApplication)) {
			return false;
		}
		WatchedApplication other = (WatchedApplication) object;
		return port == other.port && (host == null ? other.host == null : host.equals(other.host))
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	public int hashCode() {
		return 31 * (31 * port + (host == null ? 0 : host.hashCode())) + (name == null ? 0 : name.hashCode());
	}

	public String toString() {
		return name + "@" + (host == null ? null : host.getHostAddress()) + ":" + port;
	}
}
