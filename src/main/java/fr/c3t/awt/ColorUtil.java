package fr.c3t.awt;

import java.awt.Color;

/**
 * Couleurs calculées.
 */
public class ColorUtil {

    /**
     * Hidden constructor
     */
    protected ColorUtil() {
        // nothing to do
    }

    /**
     * Renvoi la couleur d'une valeur sur un dégradé rouge-vert.
     *
     * @param value      la valeur (ramenée entre min et max)
     * @param redToGreen true : min est rouge et max vert ; false : l'inverse
     * @param min        valeur minimale
     * @param max        valeur maximale
     * @return la couleur
     */
    public static Color getColor(int value, boolean redToGreen, int min, int max) {
        float ratio = (max > min) ? (float) (Math.max(min, Math.min(max, value)) - min) / (max - min) : 0f;
        if (!redToGreen) {
            ratio = 1f - ratio;
        }
        return new Color(1f - ratio, ratio, 0f);
    }
}
