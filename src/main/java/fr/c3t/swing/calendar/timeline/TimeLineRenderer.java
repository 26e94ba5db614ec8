package fr.c3t.swing.calendar.timeline;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import java.util.Date;

/**
 * Outil de rendu des lignes du temps.
 *
 */
class TimeLineRenderer {
    /**
     * Couleur associé au rendu des numéros de semaines
     */
    private static final Color WEEK_NUMBER_COLOR = Color.red;

    public static final int DAY_WITDH_TRIGGER = 16; // Spécifie à partir de quelle largeur on affiche le nom des jours du mois

    public static final int HOURS_IN_DAY = 24; // Nombre d'heures dans un jour

     // Couleur des fond (degradé de couleurs de debut et de fin)
    private float red_begin = 80;
    private float green_begin = 150;
    private float blue_begin = 190;
    /**
     * The month band is 85% of the way from the base colour to white and the hour band 50%. For
     * red, 80 + 0.85*175 gives 228.
     */
    private Color month_color = new Color((int)(red_begin + 0.85*(255-red_begin)),(int)(green_begin + 0.85*(255-green_begin)),(int)(blue_begin + 0.85*(255-blue_begin)));
    private Color hour_color = new Color((int)(red_begin + 0.5*(255-red_begin)),(int)(green_begin + 0.5*(255-green_begin)),(int)(blue_begin + 0.5*(255-blue_begin)));

    private Color weekendColor = Color.gray;
    private Color weekColor = Color.green;

    private int dayWidth;
    private int yearWidth;
    private int monthWidth;
    private int hourWidth;

    private int space;
    private Font font;
    private Font smallFont;
    private int digitFontWidth;
    private int fontHeight;
    private int fontAscent;
    private int smallDigitFontWidth;
    private int smallFontAscent;

    private TimeLinePanel timeLinePanel;

    /**
     * Constructor
     * @param panel Panel de la ligne du temps
     */
    TimeLineRenderer(TimeLinePanel panel) {
        timeLinePanel = panel;
    }

    /**
     * Return UI font
     * @return UI font
     */
    public Font getFont() {
        return font;
    }

    /**
     * Draw TimeLine
     * @param g2 graphics
     */
    public void draw(Graphics2D g2) {
        g2.setFont(font);
        g2.setColor(Color.black);

        // on recherche la premiere date visible
        // pour des raisons d'efficacité on descend a l'heure 0 pour ne pas avoir a faire de recherche dans la premiere journée à afficher.
        Calendar gc = Converter.getCalendar(timeLinePanel.getFirstRenderedDate());
        gc.set(Calendar.HOUR_OF_DAY, 0);

        resized(gc.getTime());

        int i = 0, // vaut 0 si c'est le premier jour dessiné (pour eviter de dessiner des trucs en dehors du clip
        		x_pos = 0, x_pos_real; // Position horizontale
        String day, dayOfWeek;

        while (x_pos <= timeLinePanel.getWidth()) { // tracage de toutes les dates
            x_pos_real = convertDateToXposition(gc.getTime().getTime()); // Note: ces 2 valeurs sont differentes pour le premier jour dessiné, mais pas les autres
            // The first day starts at midnight and may begin left of the panel, so it is painted
            // from 0. The hours row still uses the true position, because its ticks must match the
            // clock.
            x_pos = (i != 0) ? x_pos_real : 0;   // use 0 for 1st day not to have strange drawings on empty region

            if (x_pos > timeLinePanel.getWidth()) { // On s'arrete si on a depassé le bord
                break;
            }

			// The year band is always drawn for the first day, even mid-year, so the visible part
			// gets a label. Each band fills to the right edge and the next year paints over it.
			if (i == 0 || gc.get(Calendar.DAY_OF_YEAR) == 1) { // 1er jour de l'année --> nouvelle année
				g2.setColor(Color.white);
				g2.fillRect(x_pos, 0, timeLinePanel.getWidth(), timeLinePanel.lineHeight);
				g2.setColor(Color.black);
				if (i != 0) { // sauf sur le premier jour
					g2.drawLine(x_pos, 0, x_pos, timeLinePanel.lineHeight);
				}
				String year = new Integer(gc.get(Calendar.YEAR)).toString();
				// yearWidth is the x position one year after the first rendered midnight. When
				// that lies beyond the panel, the label is centred so it stays visible.
				if (yearWidth > timeLinePanel.getWidth()) { // cas ou l'affichage dépasse l'ecran
					g2.drawString(year, timeLinePanel.getWidth() / 2, timeLinePanel.lineHeight / 2 + fontAscent / 2);
				} else {
					g2.drawString(year, x_pos + space, timeLinePanel.lineHeight / 2 + fontAscent / 2);
				}
			}

			g2.setColor(Color.black);
			if (i == 0 || gc.get(Calendar.DAY_OF_MONTH) == 1) { // 1er jour du mois --> nouveau mois
				g2.setColor(month_color);
				g2.fillRect(x_pos, timeLinePanel.lineHeight, timeLinePanel.getWidth(), timeLinePanel.lineHeight);
				g2.setColor(Color.black);
				if (i != 0) { // sauf sur le premier jour
					g2.drawLine(x_pos, timeLinePanel.lineHeight, x_pos, 2*timeLinePanel.lineHeight);
				}
				String month = Converter.getMonthName(gc);
				if (monthWidth > timeLinePanel.getWidth()) { // cas ou l'affichage dépasse l'ecran
					g2.drawString(month, timeLinePanel.getWidth() / 2, 3*timeLinePanel.lineHeight / 2 + fontAscent - fontHeight / 2);
				} else {
					g2.drawString(month, x_pos + space, 3*timeLinePanel.lineHeight / 2 + fontAscent - fontHeight / 2);
				}
			}

			// This is one extra hour of width plus 2 pixels, so a 25-hour day leaves no gap. For
			// example, dayWidth 240 gives 2 + 240*25/24 = 252. The multiplication happens before
			// the integer division.
			int day_width_ext = 2 + (dayWidth * 25/24); // +2 pour corriger une grande erreur du au passage a l'heure d'hiver // TODO -2 a renforcer
			// Dessin des jours
			g2.setColor(getDayColor(gc));
			g2.fillRect(x_pos, 2*timeLinePanel.lineHeight, day_width_ext, timeLinePanel.lineHeight);
			// écriture des chiffres si largeur > 16
			if (dayWidth > DAY_WITDH_TRIGGER) {
				g2.setColor(Color.black);
				day = String.valueOf(gc.get(Calendar.DAY_OF_MONTH));
                if (dayWidth > timeLinePanel.getWidth()) { // cas ou l'affichage dépasse l'ecran
                    g2.drawString(day, timeLinePanel.getWidth() / 2, 5*timeLinePanel.lineHeight / 2 + fontAscent / 2);
                } else {
                    g2.drawString(day, x_pos + space, 5*timeLinePanel.lineHeight / 2 + fontAscent / 2);
                }
				// The number is drawn only if the day can hold its own digits plus a two-digit
				// week number and the margins.
				if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && dayWidth > 2*(digitFontWidth + smallDigitFontWidth + space)) {
					g2.setFont(smallFont);
					g2.setColor(WEEK_NUMBER_COLOR);
					// The week number is right-aligned in the day, with two small digit widths
					// reserved.
					g2.drawString(String.valueOf(gc.get(Calendar.WEEK_OF_YEAR)), x_pos + dayWidth - space - smallDigitFontWidth*2,
							       5*timeLinePanel.lineHeight / 2 + fontAscent / 2);
					g2.setFont(font);
					g2.setColor(Color.black);
				}
			} else {
				// When days are too narrow for labels, the week number is written on Sunday but
				// placed six day widths back, over that week's Monday. It is drawn only if seven
				// days can hold two digits.
				if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && 7*dayWidth > (space + 2*digitFontWidth)) {
					g2.setColor(WEEK_NUMBER_COLOR);
					g2.drawString(String.valueOf(gc.get(Calendar.WEEK_OF_YEAR)), x_pos - 6*dayWidth + space/2,
							       7*timeLinePanel.lineHeight / 2 + fontAscent / 2);
					g2.setColor(Color.black);
				}
			}

			g2.setColor(getDayOfWeekColor(gc));
			g2.fillRect(x_pos, 3*timeLinePanel.lineHeight, day_width_ext, timeLinePanel.lineHeight);
			if (dayWidth > DAY_WITDH_TRIGGER) {
				// écriture nom du jour si la largeur de jour > 16
				g2.setColor(Color.black);
				dayOfWeek = Converter.getDayOfWeekWString(gc);
                if (dayWidth > timeLinePanel.getWidth()) { // cas ou l'affichage dépasse l'ecran
                    g2.drawString(dayOfWeek, timeLinePanel.getWidth() / 2, 7*timeLinePanel.lineHeight / 2 + fontAscent - fontHeight / 2);
                } else {
                    g2.drawString(dayOfWeek, x_pos + space, 7*timeLinePanel.lineHeight / 2 + fontAscent - fontHeight / 2);
                }
			}

        	// Dessin des heures
			g2.setColor(hour_color);
			g2.fillRect(x_pos_real, 4*timeLinePanel.lineHeight, day_width_ext, timeLinePanel.lineHeight);
			int day_hours = HOURS_IN_DAY;
			// The DST offset is read before the calendar moves on, so the day's length in hours is
			// 24 plus today's offset minus tomorrow's: 24 + 1 - 0 = 25 on the day summer time
			// ends, and 24 + 0 - 1 = 23 on the day it starts.
			day_hours += (gc.get(Calendar.DST_OFFSET)/(1000 * 3600));// +1 en eté, 0 en hiver
			// This advances the loop to the next day. Everything below it, including the Tuesday
			// test, sees the next day's date.
			gc.add(Calendar.DAY_OF_YEAR,1);
			day_hours -= (gc.get(Calendar.DST_OFFSET)/(1000 * 3600));// idem
			// The anchor is one day width before the next midnight. On a 25-hour day slot 0 is
			// therefore one hour after midnight, and on a 23-hour day slot 2 is, which the switch
			// below relies on.
			x_pos_real = convertDateToXposition(gc.getTime().getTime()) - dayWidth; // re-calcul de la position car le passage a l'heure d'eté/hiver perturbe un peu les calculs
			// note -dayWidth ramene le curseur sur "aujourd'hui" sur la ligne des heures

			if (dayWidth > 30) {
				g2.setColor(Color.black);
				g2.setFont(smallFont);
				int y = 9*timeLinePanel.lineHeight/2 + smallFontAscent/2;

				drawStringAndLine(g2, x_pos_real, y, 6);
				drawStringAndLine(g2, x_pos_real, y, 12);
				drawStringAndLine(g2, x_pos_real, y, 18);

				// Each threshold needs roughly a digit's width per shown label. A day split 16
				// ways allows 3-hour marks; 48 ways allows every hour.
				if (dayWidth/16 > smallDigitFontWidth) {
					drawStringAndLine(g2, x_pos_real, y, 3);
					drawStringAndLine(g2, x_pos_real, y, 9);
					drawStringAndLine(g2, x_pos_real, y, 15);
					drawStringAndLine(g2, x_pos_real, y, 21);

					if  (dayWidth / 48 > smallDigitFontWidth) {
						drawStringAndLine(g2, x_pos_real, y, 4);
						drawStringAndLine(g2, x_pos_real, y, 5);
						drawStringAndLine(g2, x_pos_real, y, 7);
						drawStringAndLine(g2, x_pos_real, y, 8);
						drawStringAndLine(g2, x_pos_real, y, 10);
						drawStringAndLine(g2, x_pos_real, y, 11);
						drawStringAndLine(g2, x_pos_real, y, 13);
						drawStringAndLine(g2, x_pos_real, y, 14);
						drawStringAndLine(g2, x_pos_real, y, 16);
						drawStringAndLine(g2, x_pos_real, y, 17);
						drawStringAndLine(g2, x_pos_real, y, 19);
						drawStringAndLine(g2, x_pos_real, y, 20);
						drawStringAndLine(g2, x_pos_real, y, 22);
						drawStringAndLine(g2, x_pos_real, y, 23);

						// 24 draws hours 1 and 2 normally. 25 labels slots 0, 1 and 2 as "1", "2",
						// "2" to show the repeated hour. 23 puts "1" on slot 2 and skips the lost
						// hour.
						switch (day_hours) {
							case 24:
								drawStringAndLine(g2, x_pos_real, y, 1);
								drawStringAndLine(g2, x_pos_real, y, 2);
								break;
							case 25: // cas du passage à l'heure d'hiver
								// on dessine l'heure translatée
								g2.drawString("1", x_pos_real-smallDigitFontWidth/2, y);
								g2.drawLine(x_pos_real, 5*timeLinePanel.lineHeight, x_pos_real, 10*timeLinePanel.lineHeight);
								g2.drawString("2", x_pos_real+dayWidth/HOURS_IN_DAY-smallDigitFontWidth/2, y);
								drawVerticalLine(g2, x_pos_real, 1);
								// puis l'heure fixe
								g2.drawString("2", x_pos_real+2*dayWidth/HOURS_IN_DAY-smallDigitFontWidth/2, y);
								drawVerticalLine(g2, x_pos_real, 2);
								break;
							default:  // cas du passage à l'heure d'eté
								g2.drawString("1", x_pos_real+2*dayWidth/HOURS_IN_DAY-smallDigitFontWidth/2, y);
								drawVerticalLine(g2, x_pos_real, 2);
						}

						// drawStringAndLine adds quarter lines after each hour it draws, so this
						// call covers slot 0, which gets no such call.
						drawQuaters(g2, x_pos_real);
					}
				}
				g2.setFont(font);
			}

			// ligne verticale marquant le lundi // TODO parametrisable
			g2.setColor(Color.gray);
			// gc already holds the next day here, so a Tuesday means the day being drawn is a
			// Monday and the line marks its start at x_pos.
			if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
				g2.drawLine(x_pos, 5*timeLinePanel.lineHeight, x_pos, timeLinePanel.getMaxLineNumber()*timeLinePanel.lineHeight);
			}
			g2.setColor(Color.black);
			// Day separators are drawn only when days are wide enough to carry labels, and never
			// at the left edge.
			if (i != 0 && dayWidth > DAY_WITDH_TRIGGER) { // sauf le premier jour
				g2.drawLine(x_pos,2*timeLinePanel.lineHeight,x_pos,timeLinePanel.getMaxLineNumber()*timeLinePanel.lineHeight);
			}

			i++;
		} // tracage de toutes les dates

        g2.setColor(Color.black);
        // These are the horizontal separators below each row, starting under row 0 and running
        // through the last row.
        for (int k = 1; k<timeLinePanel.getMaxLineNumber() + 1; k++) {
            // 1st line id 0
            g2.drawLine(0,timeLinePanel.lineHeight*k,timeLinePanel.getWidth(), timeLinePanel.lineHeight*k);
        }

        if (timeLinePanel.isInExtendedView()) {
            // Show the number of visible events
            int numberOfVisibleEvents = timeLinePanel.getNumberOfVisibleEvents();
            // A count of 0 or 1 uses the singular.
            String visibleEventNumber = Integer.toString(numberOfVisibleEvents) + (numberOfVisibleEvents > 1 ? " visibles" : " visible");
            g2.drawString(visibleEventNumber, timeLinePanel.getWidth() / 2, timeLinePanel.getRequiredDescriptionRendererHeight() + timeLinePanel.mainFrameHeightBeforeExtendedView - 2*timeLinePanel.lineHeight);

        }
	}

    /**
     * Draw an hour string and its vertival line
     * @param g2 Graphics
     * @param x_pos_real added to decalage position
     * @param y y position of the hour string
     * @param number Hour 0-23
     */
    private void drawStringAndLine(Graphics2D g2, int x_pos_real, int y, int number) {

        int xPosition = x_pos_real + dayWidth * number /HOURS_IN_DAY;
        // One-digit hours are shifted by half a digit width and two-digit hours by a full digit
        // width to centre them on their line.
        g2.drawString(String.valueOf(number), xPosition - smallDigitFontWidth/(number < 10?2:1), y);
        drawVerticalLine(g2, x_pos_real, number);

        drawQuaters(g2, xPosition);
    }

    /**
     * Draw a vertival line for an hour
     * @param g2 Graphics
     * @param x_pos_real added to decalage position
     * @param number Hour 0-23
     */
    private void drawVerticalLine(Graphics2D g2, int x_pos_real, float number) {
        // Fractional hours such as 0.25 give quarter-hour positions: with dayWidth 2400, 0.25 adds
        // 25 pixels.
        int xPosition = x_pos_real + (int) (dayWidth * number /HOURS_IN_DAY);
        g2.drawLine(xPosition, 5*timeLinePanel.lineHeight, xPosition, timeLinePanel.getMaxLineNumber()*timeLinePanel.lineHeight);
    }

    /**
     * Draw Quaters verticala lines
     * @param g2 Graphics
     * @param x_pos_real added to decalage position
     */
    private void drawQuaters(Graphics2D g2, int x_pos_real) {
        if (hourWidth > 60) { // dessin des quarts d'heures
            Color color = g2.getColor();
            g2.setColor(Color.gray);
            drawVerticalLine(g2, x_pos_real, 0.25f);

            if (hourWidth >= timeLinePanel.getWidth()) { // dessin des demi heures
                g2.setColor(Color.black);
                drawVerticalLine(g2, x_pos_real, 0.5f);
                g2.setColor(Color.gray);
            }
            drawVerticalLine(g2, x_pos_real, 0.5f);
            drawVerticalLine(g2, x_pos_real, 0.75f);
            g2.setColor(color);
        }
    }

    /**
     * Calcul des tailles des composants de la ligne du temps en fonction de la taille de la fenetre
     * @param date Date du jour concerné par le calcul/redimensionnement
     */
    private void resized(Date date) {
        Graphics graphics = timeLinePanel.getGraphics();
        Graphics2D g2 = (Graphics2D)graphics;
        int renderedHours = (int)timeLinePanel.getNumberOfRenderedHours();
        // With a panel width of 1200 and 72 rendered hours, dayWidth is 400 and hourWidth is 16.
        // If fewer than one hour is rendered, the cast yields 0 and the division throws.
        dayWidth = timeLinePanel.getWidth()*HOURS_IN_DAY / renderedHours;
        hourWidth = dayWidth / HOURS_IN_DAY;

        // largeur de chaque mois et années
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        calendar.add(Calendar.MONTH, 1);
        // This is the position of the date one month later, not a true width, so it depends on the
        // first rendered date.
        monthWidth  = convertDateToXposition(calendar.getTime().getTime());

        calendar.setTime(date);
        calendar.add(Calendar.YEAR, 1);
        yearWidth  = convertDateToXposition(calendar.getTime().getTime());

        space = timeLinePanel.lineHeight/4; // marge entre chiffres et lignes

        font = new Font("SansSerif",Font.PLAIN,timeLinePanel.lineHeight*2/3); // Correction de la taille de la police pour etre adapté à la hauteur de ligne // TODO

        // Font a utiliser pour les heures et les numeros de semaine
        smallFont = new Font("SansSerif",Font.PLAIN, Math.min(timeLinePanel.lineHeight*2/3, dayWidth/8)); // TODO pourquoi dayWidth/8 et pas hourWidth ? => on aurait une petite fonte inutile pour les semaines

        FontRenderContext context = g2.getFontRenderContext();
        Rectangle2D bounds = font.getStringBounds("0", context);
        digitFontWidth = (int) bounds.getWidth();
        fontHeight     = (int)bounds.getHeight();
        // String bounds are baseline-relative with a negative top, so negating Y gives the ascent.
        fontAscent     = (int)(-bounds.getY());

        bounds = smallFont.getStringBounds("0", context);
        smallDigitFontWidth = (int) bounds.getWidth();
        smallFontAscent = (int)(-bounds.getY());

    }

    /**
     *  Calcul de la couleur en fonction du jour
     * @param calendar Calendar
     * @return Color Color du jour
     */
    private Color getDayColor(Calendar calendar) {
        // couleur du jour
        float c = calendar.get(Calendar.DAY_OF_MONTH)/31f; // TODO 31 n'est pas suffisament propre (peut etre passé en paramètre?)
        // The blend toward white grows with the day of the month. Day 31 gives pure white; day 1
        // gives red 80 + 175/31, which is 85.
        return new Color((int)(red_begin + c*(255-red_begin)),(int)(green_begin + c*(255-green_begin)),(int)(blue_begin + c*(255-blue_begin)));
    }

    /**
     * Calcul de la couleur en fonction du jour de la semaine (Week Ends = gris, autres = green)
     * @param calendar Calendar
     * @return Color Color du jour de la semaine
     */
    private Color getDayOfWeekColor(Calendar calendar) {
    // couleur du jour de la semaine (WE = gris, autres = green)
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return (day == Calendar.SATURDAY || day == Calendar.SUNDAY)?weekendColor:weekColor;
    }

    /**
     * Convert Date date to a X position
     * @param date Date 
     * @return int X position
     */
    private int convertDateToXposition(long date) {
        return timeLinePanel.convertDateToXposition(date);
    }

}
