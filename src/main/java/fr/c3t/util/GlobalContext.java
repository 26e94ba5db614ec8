package fr.c3t.util;

/**
 * Acc&egrave;s au contexte global de l&rsquo;application. Le contexte est une
 * instance unique de <code>DefaultContext</code> partag&eacute;e par tous les
 * threads.
 */
public abstract class GlobalContext {

  /**
   * Contexte par d&eacute;faut.
   */
  private static Context context = new DefaultContext();

  /**
   * Cette classe ne peut jamais être instanci&eacute;e.
   */
  private GlobalContext() {
    super();
  }

  /**
   * Retourne le contexte global.
   * @return le contexte global.
   */
  public static Context getContext() {
    // context is assigned once, during class initialization, and nothing here reassigns it. Every
    // caller therefore gets the same instance.
    return context;
  }

}
