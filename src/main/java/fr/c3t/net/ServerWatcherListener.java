/*
 * Callbacks the ServerWatcher ping loop fires on server silence or redirect.
 */
package fr.c3t.net;

public interface ServerWatcherListener
{
  void serverDown();
  void findAnotherServer();
}
