package fr.c3t.util;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Dur&eacute;e. Cette classe permet :
 * <ul>
 * <li>stocker une dur&eacute;e en millisecondes,</li>
 * <li>v&eacute;rifier le d&eacute;lai &eacute;coul&eacute;.</li>
 * </ul>
 * </p>
 * <p>Lorsqu&rsquo;une dur&eacute;e est cr&eacute;&eacute;e, son temps de d&eacute;marrage
 * est initialis&eacute; au temps des millisecondes du syst&egrave;me. Il sera possible de
 * v&eacute;rifier &agrave; n&rsquo;importe quel moment si la dur&eacute;e est &eacute;coul&eacute;e
 * en fonction de la dur&eacute;e d&rsquo;origine.</p>
 *
 */
public class Duration {

  /**
   * Dur&eacute;e.
   */
  private long duration;

  /**
   * Temps de d&eacute;marrage.
   */
  private long startTime;

  /**
   * Cre&eacute;e une nouvelle dur&eacute;e de vaeur &agrave; 0.
   */
  public Duration() {
    // A zero duration counts as elapsed as soon as the clock moves one millisecond past the start,
    // because isElapsed compares strictly.
    this(0);
  }

  /**
   * Cr&eacute;e une nouvelle dur&eacute;e d&rsquo;une valeur donn&eacute;e.
   * @param duration dur&eacute;e <code>long</code> en millisecondes.
   */
  public Duration(final long duration) {
    super();
    // setDuration also records the current time, so building a Duration starts its countdown at
    // once.
    setDuration(duration);
  }

  /**
   * Retourne la dur&eacute;e.
   * @return dur&eacute;e en millisecondes
   */
  public long getDuration() {
    return duration;
  }

  /**
   * Retourne la dur&eacute;e en jours.
   * @return nombre de jours de la dur&eacute;e.
   */
  public long getDays() {
    // 86400000 is 24 × 60 × 60 × 1000. Integer division truncates toward zero, so 1.5 days gives 1
    // and a negative duration above minus one day gives 0.
    return duration / 86400000L;
  }

  /**
   * Retourne la dur&eacute;e en heures.
   * @return nombre d'heures de la dur&eacute;e.
   */
  public long getHours() {
    return duration / 3600000L;
  }

  /**
   * Retourne la dur&eacute;e en minutes.
   * @return nombre de minutes que dur&eacute;e.
   */
  public long getMinutes() {
  	return duration / 60000L;
  }

  /**
   * Retourne la dur&eacute;e en secondes.
   * @return nombre de secondes que dur&eacute;e.
   */
  public long getSeconds() {
    return duration / 1000L;
  }

  /**
   * Retourne la dur&eacute;e format&eacute;e.
   * @return la dur&eacute;e sous la forme
   *         <code>x jour(s) hh:mm:ss</code>
   */
  public String format() {
    return format(duration);
  }

  /**
   * Formate une dur&eacute;e.
   * @param duration dur&eacute;efix&eacute;e.
   * @return la dur&eacute;e une cha&icirc;ne &agrave; la
   *         <code>x jour(s), hh:mm:ss</code>
   */
  public static String format(final long duration) {
    // Negative input is clamped to zero, so format(-5) gives "00:00:00". Example: 90061000 ms is 1
    // day, 1 hour, 1 minute and 1 second, giving "1 jour, 01:01:01". Leftover milliseconds are
    // dropped.
    final StringBuffer str = new StringBuffer();
    final long d;
    if (duration < 0) {
      d = 0;
    }
    else {
      d = duration;
    }
    final long days = (d / 86400000L);
    final int hours = (int) ((d / 3600000L) % 24L);
    final int minutes = (int) ((d / 60000L) % 60L);
    final int seconds = (int) ((d / 1000L) % 60L);
    // Construction de la cha&icirc;ne
    if (days == 1) {
      str.append(days).append(" jour, ");
    }
    else if (days > 1) {
      str.append(days).append(" jours, ");
    }
    if (hours < 10) {
      str.append('0');
    }
    str.append(hours).append(':');
    if (minutes < 10) {
      str.append('0');
    }
    str.append(minutes).append(':');
    if (seconds < 10) {
      str.append('0');
    }
    str.append(seconds);
    return str.toString();
  }

  /**
   * Formate une dur&eacute;e courte.
   * @param duration dur&eacute;e fix&eacute; en millisecondes.
   * @return la dur&eacute;e sous la forme <code>mm:ss</code>
   */
  public static String shortFormat(final long duration) {
    // Minutes are not wrapped at 60 here. For example, 3725000 ms gives 62 minutes and 5 seconds,
    // so "62:05". Values of 100 minutes or more print with more than two digits.
    final StringBuffer str = new StringBuffer();
    final long d;
    if (duration < 0) {
      d = 0;
    }
    else {
      d = duration;
    }
    // Calculs individuels
    final int minutes = (int) (d / 60000L);
    final int seconds = (int) ((d / 1000L) % 60L);
    // Construction de la cha&icirc;ne
    if (minutes < 10) {
      str.append('0');
    }
    str.append(minutes).append(':');
    if (seconds < 10) {
      str.append('0');
    }
    str.append(seconds);
    return str.toString();
  }

  /**
   * Affiche la dur&eacute;e.
   * @param duration la dur&eacute;e
   * @return la dur&eacute;e humaine
   */
  public static String toString(final long duration) {
    // Voyons d&eacute;j&agrave; si c'est > &agrave; 0
    if (duration < 1000) {
      // Anything under one second returns this fixed text, negatives included. Later steps
      // therefore only ever see durations of at least 1000 ms.
      return "0 seconde";
    }
    final List<String> parts = new LinkedList<String>();
    // On calcule les jours
    final long days = (duration / 86400000L);
    // Units with a zero count add no part. For example, 3601000 ms yields only "1 heure" and "1
    // seconde".
    if (days == 1) {
      parts.add("1 jour");
    }
    else if (days > 1) {
      parts.add(days + " jours");
    }
    // Les heures
    final int hours = (int) ((duration / 3600000L) % 24L);
    if (hours == 1) {
      parts.add("1 heure");
    }
    else if (hours > 1) {
      parts.add(hours + " heures");
    }
    // Les minutes
    final int minutes = (int) ((duration / 60000L) % 60L);
    if (minutes == 1) {
      parts.add("1 minute");
    }
    else if (minutes > 1) {
      parts.add(minutes + " minutes");
    }
    // Et pour finir, les secondes
    final int seconds = (int) ((duration / 1000L) % 60L);
    if (seconds == 1) {
      parts.add("1 seconde");
    }
    else if (seconds > 1) {
      parts.add(seconds + " secondes");
    }
    // Deuxi&egrave;me phase : on construit la cha&icirc;ne
    final StringBuilder strbld = new StringBuilder();
    // A separator goes before every part except the first. " et " goes before the last part and ",
    // " before the others. For example, 3661000 ms gives "1 heure, 1 minute et 1 seconde".
    for (final ListIterator<String> it = parts.listIterator(); it.hasNext();) {
      if (it.hasPrevious()) {
        if (it.nextIndex() < parts.size() - 1) {
          strbld.append(", ");
        }
        else {
          strbld.append(" et ");
        }
      }
      strbld.append(it.next());
    }
    return strbld.toString();
  }

  /**
   * Retourne la dur&eacute;e en cha&icirc;ne &agrave; partir d&rsquo;un objet.
   * <div class="line-through">Si l&rsquo;objet est un nombre, la dur&eacute;e
   * format&eacute;e correspond &agrave; la valeur du nombre. Sinon, elle
   * correspond &agrave; la valeur de la cha&icirc;ne de caract&egrave;res
   * repr&eacute;sent&eacute;e par l&rsquo;objet.
   * </div>
   * @param duration dur&eacute;efix&eacute;e ou autre objet.
   * @return la dur&eacute;e sous la forme
   *         <code>x jour(s) hh:mm:ss</code>
   */
  public static String format(final Object duration) {

    // A Number is formatted through longValue, so any fraction is cut off. Any other object is
    // returned as its toString, unformatted. Null formats as zero, giving "00:00:00".
    if (duration != null) {
      if (duration instanceof Number) {
        return format(((Number) duration).longValue());
      }
      return duration.toString();
    }
    return format(0L);
  }

  /**
   * V&eacute;rifie si la dur&eacute;e courante est &eacute;coul&eacute;e depuis le
   * dernier d&eacute;marrage.
   * @return <code>true</code> si la dur&eacute;e Elapsed courante par rapport au
   *         dernier d&eacute;marrage est sup&eacute;rieure &agrave; la dur&eacute;e
   *         initiale, <code>false</code> sinon.
   * @see Duration#reset()
   */
  public boolean isElapsed() {
    // An elapsed time exactly equal to the duration does not yet count as elapsed.
    return getElapsed() > duration;
  }

  /**
   * Retourne la valeur du temps &eacute;coul&eacute; depuis le dernier d&eacute;marrage.
   * @return la diff&eacute;rence entre le temps des millisecondes du syst&egrave;me et celui
   *         de la dur&eacute;e.
   */
  public long getElapsed() {
    // This reads the wall clock, so setting the system time moves the result, and it can even
    // become negative.
    return System.currentTimeMillis() - startTime;
  }

  /**
   * Red&eacute;marre le d&eacute;compte &agrave; partir du temps courant. La valeur de la
   * dur&eacute;e n&rsquo;est pas modifi&eacute;e.
   * @return le temps &eacute;coul&eacute; depuis le d&eacute;marrage pr&eacute;c&eacute;dent, en
   *         millisecondes.
   * @see Duration#setDuration(long)
   */
  public long reset() {
    final long oldStartTime = this.startTime;
    this.startTime = System.currentTimeMillis();
    // This returns the time since the previous start, measured with the same clock reading that
    // becomes the new start.
    return this.startTime - oldStartTime;
  }

  /**
   * Permet de changer la valeur de la dur&eacute;e.
   * @param duration dur&eacute;e exprim&eacute;e en millisecondes.
   */
  public void setDuration(final long duration) {
    this.duration = duration;
    // Changing the duration also restarts the countdown from now.
    this.startTime = System.currentTimeMillis();
  }

  /**
   * Retourne le temps des millisecondes.
   * @return le temps des millisecondes au dernier d&eacute;marrage.
   */
  public long getStartTime() {
    return startTime;
  }
}
