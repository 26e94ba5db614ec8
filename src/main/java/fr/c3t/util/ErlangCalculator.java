package fr.c3t.util;

import java.math.BigDecimal;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Tableur Erlang C. Il calcule le temps
 * d&rsquo;attente moyen correspondant &agrave; un nombre donn&eacute; d&rsquo;agents
 * et inversement. Il manque encore quelques protections (notamment les
 * divisions par z&eacute;ro).
 */
public class ErlangCalculator {

  /** Noms des colonnes. */
  private static String[] columnNames = {
      encodeHTML("Nombre<br>d'agents"),
      encodeHTML("Probabilite<br>d'etre en file"),
      encodeHTML("D\u00e9lai moyen<br>de r\u00e9ponse"),
      encodeHTML("Temps d'attente<br>moyen"),
      encodeHTML("Longueur moyenne<br>de la file"),
      encodeHTML("Niveau de<br>service"),
      encodeHTML("Taux d'occupation<br>des agents"),
      encodeHTML("Traffic g\u00e9n\u00e9r\u00e9<br>(Erlangs)")
  };

  /** Limite pour stopper le calcul. */
  private static double queueingProbabilityLimit = 0.1; // 10%

  /**
   * Limite pour stopper le calcul : nombre maximal d'agents pris en compte.
   */
  private static int agentNumberLimit = 1000;

  /**
   * Cr&eacute;e une nouvelle instance.
   */
  private ErlangCalculator() {
    // This class holds only static methods and is never instantiated.
    super();
  }

  // /////////////////////////////////
  // FONCTIONS DE CALCULS
  // /////////////////////////////////

  /**
   * Erlang B. Cette fonction calcule la probabilit&eacute; de blocage d&rsquo;un
   * appel pour un nombre de lignes donn&eacute;.
   * @param erlangs traffic g&eacute;n&eacute;r&eacute; par le nombre de lignes.
   * @param lineNumber nombre de lignes.
   * @return la probabilit&eacute; de blocage (chiffre entre 0 et 1).
   */
  public static double erlangB(final double erlangs, final long lineNumber) {
    // Blocking probability is (A^N / N!) divided by the sum of A^x / x! for x = 0..N. Each term is
    // rounded to 10 decimals, so very small terms become zero. Example: A = 1, N = 1 gives 1 / (1
    // + 1) = 0.5.
    BigDecimal denominator = new BigDecimal(0.0);
    BigDecimal temp1 = power(erlangs, lineNumber);
    BigDecimal temp2 = factorial(lineNumber);
    BigDecimal numerator = temp1.divide(temp2, 10, BigDecimal.ROUND_HALF_EVEN);
    BigDecimal temp3;
    for (long x = 0; x <= lineNumber; x += 1) {
      temp1 = power(erlangs, x);
      temp2 = factorial(x);
      temp3 = temp1.divide(temp2, 10, BigDecimal.ROUND_HALF_EVEN);
      denominator = denominator.add(temp3);
    }
    numerator = numerator.divide(denominator, 10, BigDecimal.ROUND_HALF_EVEN);
    // Convertissons le r&eacute;sultat en double...
    return numerator.doubleValue();
  }

  /**
   * Erlang C.
   * @param erlangs traffic g&eacute;n&eacute;r&eacute; par le nombre d&rsquo;agents
   * @param agentNumber nombre d&rsquo;agents.
   * @return le niveau d&rsquo;arriv&eacute;e (chiffre entre 0 et 1)
   */
  public static double erlangC(final double erlangs, final long agentNumber) {
    BigDecimal denominator = new BigDecimal(0.0);
    // Le motif erlangs = agentNumber entraine la valeur 1
    if (agentNumber - erlangs == 0) {
      return 1.0;
    }
    // This sums A^x / x! for x = 0..N−1. Each term is recomputed from scratch, so the cost grows
    // quadratically with the agent count.
    for (long x = 0; x <= agentNumber - 1; x += 1) {
      BigDecimal temp1 = power(erlangs, x);
      BigDecimal temp2 = factorial(x);
      BigDecimal temp3 = temp1.divide(temp2, 10, BigDecimal.ROUND_HALF_EVEN);
      denominator = denominator.add(temp3);
    }

    BigDecimal temp1 = power(erlangs, agentNumber);
    BigDecimal temp2 = factorial(agentNumber);
    BigDecimal part1 = temp1.divide(temp2, 10, BigDecimal.ROUND_HALF_EVEN);
    // N / (N − A) is computed in double and then converted. Example: A = 1, N = 2 gives part1 0.5
    // and part2 2, so the result is 1 / (2 + 1) = 1/3.
    BigDecimal part2 = new BigDecimal(agentNumber / (agentNumber - erlangs));

    denominator = denominator.add(part1.multiply(part2));
    BigDecimal numerator = part1.multiply(part2);
    numerator = numerator.divide(denominator, 10, BigDecimal.ROUND_HALF_EVEN);
    return numerator.doubleValue();
  }

  /**
   * Charge des agents.
   * @param erlangs traffic g&eacute;n&eacute;r&eacute; par le nombre d&rsquo;agents
   * @param agentNumber nombre d&rsquo;agents
   * @return le taux d&rsquo;occupation des agents (chiffre entre 0 et 1)
   */
  public static double agentLoad(final double erlangs, final long agentNumber) {
    double ret;
    // With zero agents the load is reported as full (1.0) rather than dividing by zero.
    if (agentNumber == 0) {
      ret = 1.0;
    }
    else {
      ret = erlangs / agentNumber;
    }
    return ret;
  }

  /**
   * Nombre d&rsquo;agents en fonction du taux d&rsquo;abandon
   * @param erlangs traffic g&eacute;n&eacute;r&eacute; par le nombre d&rsquo;agents
   * @param blockingProbability taux d&rsquo;abandon
   * @return le nombre d&rsquo;agents correspondant au taux d&rsquo;abandon pour le
   *         traffic donn&eacute;
   */
  public static long agentsNeeded(final double erlangs,
      final double blockingProbability) {
    double gradeOfService = 1.0;
    long agentNeeded;
    // A non-positive target returns 0 agents immediately, without searching.
    if (blockingProbability <= 0) {
      return 0;
    }
    // The search starts just below the traffic, A × (1 − p) truncated, and returns the first count
    // whose Erlang C is at or below the target. Example: A = 1, p = 0.5 starts at 0, N = 1 gives
    // 1.0, N = 2 gives 1/3, so the result is 2.
    agentNeeded = (long) (erlangs * (1.0 - blockingProbability));
    while (gradeOfService > blockingProbability) {
      agentNeeded += 1;
      gradeOfService = erlangC(erlangs, agentNeeded);
    }
    return agentNeeded;
  }

  /**
   * Nombre d'appels par heure. Cette fonction trouve le nombre d'appels par heure
   * correspondant &agrave; la charge Erlang et &agrave; la dur&eacute;e moyenne des
   * appels.
   * @param callDuration dur&eacute;e moyenne des appels (en minutes)
   * @param erlangs traffic g&eacute;n&eacute;r&eacute; (Erlangs) par l'agent
   * @return le nombre d'appels par heure
   */
  public static long byHourNumCalls(final double callDuration, final double erlangs) {
    long byHourCalls;
    if (callDuration == 0) {
      return 0;
    }
    // The call duration is in minutes and the result is truncated. Example: 2 erlangs at 3 minutes
    // per call gives 40 calls per hour.
    byHourCalls = (long) (erlangs * 60.0 / callDuration);
    return byHourCalls;
  }

  /**
   * Nombre d&rsquo;appels perdus en une heure
   * @param blockingProbability probabilit&eacute; de perdition d&rsquo;un appel
   * @param byHourCalls nombre d&rsquo;appels par heure
   * @return nombre d&rsquo;appels perdus en une heure
   */
  public static long blocked(final double blockingProbability,
      final long byHourCalls) {
    // The result is truncated toward zero, so fewer than one lost call reads as 0.
    return (long) (blockingProbability * byHourCalls);
  }

  /**
   * Temps d&rsquo;appel
   * @param byHourCalls traffic exprim&eacute; en appels par heure
   * @param erlangs traffic exprim&eacute; en Erlang g&eacute;n&eacute;r&eacute;
   *        par le nombre d&rsquo;agents
   * @return le temps d&rsquo;appel
   */
  public static double callDuration(final long byHourCalls,
      final double erlangs) {
    double callDuration;
    if (byHourCalls == 0) {
      return 0.0;
    }
    // This is the inverse of byHourNumCalls. Zero calls returns 0 instead of dividing.
    callDuration = erlangs * 60.0 / byHourCalls;
    return callDuration;
  }

  /**
   * Charge Erlang g&eacute;n&eacute;r&eacute;e par le nombre d'agents
   * @param byHourCalls nombre d&rsquo;appels par heure
   * @param callDuration temps d&rsquo;appel (peut h&eacute;las se r&eacute;v&eacute;ler
   *        comme &eacute;tant la dur&eacute;e moyenne d&rsquo;attente par exemple)
   * @return le traffic g&eacute;n&eacute;r&eacute;
   */
  public static double erlangs(final double callDuration, final long byHourCalls) {
    double erlangs;
    // Example: 120 calls per hour at 3 minutes each gives 6 erlangs.
    erlangs = callDuration * byHourCalls / 60.0;
    return erlangs;
  }

  /**
   * Vitesse de r&eacute;ponse moyenne
   * @param erlangs traffic Erlang g&eacute;n&eacute;r&eacute; par le nombre
   *        d'agents
   * @param byHourCalls nombre d&rsquo;appels par heure
   * @param agentNumber nombre d&rsquo;agents
   * @return la vitesse moyenne d&rsquo;arriv&eacute;e en minutes
   */
  public static double averageSpeedOfAnswer(final double erlangs,
      final long byHourCalls, final long agentNumber) {
    double delayProbability, callDuration;
    delayProbability = erlangC(erlangs, agentNumber);
    callDuration = callDuration(byHourCalls, erlangs);
    // This is Erlang C times the mean wait of delayed calls. The call duration is derived back
    // from the traffic and the hourly calls.
    return delayProbability * delayedAverageWaitingTime(erlangs, callDuration, agentNumber);
  }

  /**
   * Temps d&rsquo;attente moyen avec retard. Ce temps est le temps moyen
   * d&rsquo;attente qu&rsquo;un client puisse &ecirc;tre accept&eacute; par un
   * agent.
   * @param erlangs traffic exprim&eacute; en Erlang g&eacute;n&eacute;r&eacute;
   *        par le nombre d&rsquo;agents
   * @param callDuration temps d&rsquo;appel moyenne
   * @param agentNumber nombre d&rsquo;agents
   * @return le temps d&rsquo;attente moyen
   */
  public static double delayedAverageWaitingTime(final double erlangs,
      final double callDuration, final long agentNumber) {
    // The subtraction is done in double, so N equal to A gives infinity rather than an exception.
    return (1 / (agentNumber - erlangs)) * callDuration;
  }

  /**
   * Temps d&rsquo;attente moyen avec retard. Ce temps est le temps moyen
   * d&rsquo;attente qu&rsquo;un client puisse &ecirc;tre accept&eacute;.
   * Variante calculant le traffic &agrave; partir du nombre d'appels par heure.
   * @param byHourCalls nombre d'appels par heure
   * @param callDuration temps d&rsquo;appel moyenne
   * @param agentNumber nombre d&rsquo;agents
   * @return le temps d&rsquo;attente moyen des clients.
   */
  public static double delayedAverageWaitingTime2(final long byHourCalls,
      final double callDuration, final long agentNumber) {
    final double erlangs = erlangs(callDuration, byHourCalls);
    return delayedAverageWaitingTime(erlangs, callDuration, agentNumber);
  }

  /**
   * Ligne de charge.
   * @param byHourCalls nombre d'appels par heure
   * @param talkTime dur&eacute;e moyenne des conversations
   * @param averageSpeedOfAnswer temps de r&eacute;ponse moyen
   * @return le traffic
   */
  public static double trunkLoad(final long byHourCalls,
      final double talkTime, final double averageSpeedOfAnswer) {
    double trunkLoad;
    trunkLoad = (talkTime + averageSpeedOfAnswer) * byHourCalls / 60.0;
    return trunkLoad;
  }

  /**
   * Niveau de service
   * @param serviceLevelTime niveau de service souhait&eacute;
   * @param callDuration dur&eacute;e/temps d'appel moyenne
   * @param queuingProbability probabilit&eacute; d'&ecirc;tre mis en file
   *        d&rsquo;attente
   * @param agentNumber nombre d&rsquo;agents
   * @param erlangs traffic Erlang g&eacute;n&eacute;r&eacute;
   * @return le niveau de service
   */
  public static double serviceLevel(final double serviceLevelTime,
      final double callDuration, final double queuingProbability,
      final long agentNumber, final double erlangs) {
    double serviceLevel;
    final double p = serviceLevelTime / callDuration;
    final double ah = 1 / (agentNumber - erlangs);
    // Since ah = 1 / (N − A), dividing by exp(p / ah) equals multiplying the queueing probability
    // by e^(−(N − A) × t / h).
    serviceLevel = 1 - queuingProbability / Math.exp(p / ah);
    return serviceLevel;
  }

  /**
   * Lign&eacute;es n&eacute;cessaires
   * @param erlangs traffic Erlang g&eacute;n&eacute;r&eacute;
   * @param blockingProbability probabilit&eacute; de perdition du client (taux
   *        d&rsquo;abandon)
   * @return le nombre de lign&eacute;es n&eacute;cessaires
   */
  public static long linesNeeded(final double erlangs,
      final double blockingProbability) {
    double gradeOfService = 1.0;
    long linesNeeded;
    if (blockingProbability <= 0) {
      return 0;
    }
    // This is the same search as agentsNeeded, but it uses Erlang B (blocking) instead of Erlang
    // C.
    linesNeeded = (long) (erlangs * (1 - blockingProbability));
    while (gradeOfService > blockingProbability) {
      linesNeeded += 1;
      gradeOfService = erlangB(erlangs, linesNeeded);
    }
    return linesNeeded;
  }

  /**
   * Longueur moyenne d'une file d'attente
   * @param erlangs traffic Erlang g&eacute;n&eacute;r&eacute;
   * @param agentNumber nombre d&rsquo;agents
   * @return la longueur moyenne de la file d'attente
   */
  public static double averageQueueLength(final double erlangs,
      final long agentNumber) {
    return erlangs * (1 / (agentNumber - erlangs));
  }

  /**
   * Longueur moyenne d'une file d'attente
   * @param erlangs traffic Erlang g&eacute;n&eacute;r&eacute;
   * @param agentNumber nombre d&rsquo;agents
   * @return la longueur moyenne de la file d'attente
   */
  public static double averageQueueLengthOverall(final double erlangs,
      final long agentNumber) {
    // The queue length for busy agents is weighted by the chance of being queued at all.
    return erlangC(erlangs, agentNumber) * averageQueueLength(erlangs,
        agentNumber);
  }

  /**
   * Calcule le tableau et le renvoie. Cette m&eacute;thode calcule directement
   * le temps d&rsquo;attente moyen et renvoie directement un objet
   * <code>TableModel</code>.
   * @param talkTime dur&eacute;e moyenne des appels
   * @param postWorkingTime dur&eacute;e du travail post-appel
   * @param callsPerHour nombre d&rsquo;appels arrivant par heure
   * @param serviceLevelTime le niveau de service souhait&eacute; (probabilit&eacute;
   *        d'attente)
   * @return le mod&egrave;le de table correspondant aux donn&eacute;es fournies
   */
  public static TableModel getErlangCTableModel(final long talkTime,
      final long postWorkingTime, final int callsPerHour,
      final long serviceLevelTime) {
    final DefaultTableModel defaultTableModel = new DefaultTableModel(
        columnNames,
        0) {
      @Override
      public Class<?> getColumnClass(final int columnIndex) {
        // Every column is declared Long, matching the Long values placed in each row.
        return Long.class;
      }
    };
    // V&eacute;rifions avant toute chose si les donn&eacute;es fournies sont
    // correctes
    if (talkTime == 0 || postWorkingTime == 0 || callsPerHour == 0 || serviceLevelTime == 0) {
      // Any zero input yields a model with headers but no rows.
      return defaultTableModel; // Pas la peine de continuer.
    }
    // Tout est converti en secondes
    final long postWorkingSeconds = postWorkingTime / 1000L;
    final long talkTimeSeconds = talkTime / 1000L;
    final long servicesLevelTimeSeconds = serviceLevelTime / 1000L;
    final long acd = talkTimeSeconds + postWorkingSeconds;
    // Example: an acd of 180 s with 120 calls per hour gives 6 erlangs.
    final double erlangs = (acd * callsPerHour) / 3600.0;
    int agentNumber = 1;
    // At the start of each pass, tmp holds A^(N−1) / (N−1)! and fact holds the sum of A^k / k! for
    // k < N. Both are advanced after the if so they stay correct even for the skipped passes where
    // N ≤ A.
    double tmp = 1; // Variable de calculs interm&eacute;diaires sur 1 avant la v&eacute;rification suivante.
    double fact = 1;
    do {
      final double dif = agentNumber - erlangs;
      if (dif > 0) { // Si la diff&eacute;rence entre le nombre d'agents et le taux d'occupation est n&eacute;gative, inutile de calculer tous les reste.
        // tmp2 is A^N / N! × N / (N − A), so queueingProbability is Erlang C computed in doubles,
        // without calling erlangC.
        final double tmp2 = tmp * ((erlangs / agentNumber) * (agentNumber / dif));
        final double queueingProbability = tmp2 / (fact + tmp2);
        // Temps d'attente moyen des appels mis en file
        final double averageWaitingTime = (1 / (dif)) * acd;
        // Temps de r&eacute;ponse moyen.
        final double averageSpeedOfAnswer = queueingProbability * (1 / (dif)) * acd;
        // Longueur moyenne de la file
        final double averageQueueLengthBusyAgent = erlangs * (1 / dif);
        // Niveau de service
        final double p = (double) servicesLevelTimeSeconds / acd;
        // This is the same formula as serviceLevel, written with 1 / dif in place of ah.
        final double serviceLevel = 1 - queueingProbability / Math.exp(p / (1 / dif));
        // Taux d'occupation des lignes
        final double trunkLoad = (talkTimeSeconds + averageSpeedOfAnswer) * callsPerHour / 3600;
        // Taux d'occupation des agents
        final double agentLoad = erlangs / agentNumber;
        // Insertion des ligne
        final Object[] rowData = {
            new Long(agentNumber),
            new Long(Math.round(queueingProbability * 100.0)),
            new Long(Math.round(averageSpeedOfAnswer * 1000.0)),
            new Long(Math.round(averageWaitingTime * 1000.0)),
            new Long(Math.round(averageQueueLengthBusyAgent)),
            new Long(Math.round(serviceLevel * 100.0)),
            new Long(Math.round(agentLoad * 100.0)),
            new Long(Math.round(trunkLoad))
        };
        // Probabilities, service level and load are stored as percentages. Times are in seconds
        // and are multiplied by 1000, giving milliseconds.
        defaultTableModel.addRow(rowData);
        // The first row whose queueing probability falls under 10% is added before returning, so
        // it is always the last row.
        if (queueingProbability < queueingProbabilityLimit) {
          return defaultTableModel;
        }
      }
      // Et quoiqu'il arrive, il faut incr&eacute;menter les variables.
      tmp *= (erlangs / agentNumber);
      fact += tmp;
      agentNumber++;
    } while (agentNumber < agentNumberLimit);
    return defaultTableModel;
  }

  /**
   * Factorielle d'un nombre.
   * @param base nombre dont calculer la factorielle.
   * @return la factorielle du nombre ou 1 s'il est inf&eacute;rieur &agrave; 2.
   */
  private static BigDecimal factorial(final long base) {
    // Any base below 2 gives 1. The product is exact, with no rounding.
    BigDecimal temp1 = new BigDecimal(1.0);
    BigDecimal temp2;
    for (long i = 2; i <= base; i += 1) {
      temp2 = new BigDecimal(i);
      temp1 = temp1.multiply(temp2);
    }
    return temp1;
  }

  /**
   * Puissance d'un nombre.
   * @param base base &agrave; multiplier.
   * @param exponent puissance &agrave; laquelle le nombre sera &eacute;lev&eacute;.
   * @return le nombre &agrave; la puissance demand&eacute;e ou
   *         <code>1</code> si l&rsquo;exposant est &eacute;gal &agrave; 0.
   */
  private static BigDecimal power(final double base, final long exponent) {
    // new BigDecimal(double) takes the exact binary value of the base. Repeated multiplication
    // without rounding makes the number of digits grow with the exponent.
    BigDecimal temp1 = new BigDecimal(base);
    final BigDecimal temp2 = new BigDecimal(base);
    if (exponent == 0) {
      // un nombre &agrave; la puissance z&eacute;ro vaut 1
      return new BigDecimal(1.0);
    }
    for (long i = 1; i < exponent; i += 1) {
      temp1 = temp1.multiply(temp2);
    }
    return temp1;
  }

  /**
   * Entoure la cha&icirc;ne de balises HTML en petite police et la renvoie.
   */
  private static String encodeHTML(final String s) {
    return "<html><font size=-2>" + s + "</font></html>";
  }
}
