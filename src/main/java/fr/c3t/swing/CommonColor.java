package fr.c3t.swing;

import java.awt.Color;

/**
 * Définit les couleurs usuelles contenues dans <code>java.awt.Color</code>
 * auxquelles sont ajoutées :
 * <ul>
 * <li> TEN : gris (Color.gray)
 * <li> DARK_* : 4 teintes de vert, rouge, bleu, jaune, magenta et cyan
 * <li> LIGHT_* : idem au précédent sans Color.darkGray et Color.lightGray 
 * <li> VERY_DARK_* : idem aux précédents
 * <li> VERY_LIGHT_* : idem aux précédents.
 * <h1>Les couleurs</h1>
 * <TABLE>
 * <CAPTION> L'ensemble des couleurs proposées contient aussi l'ensemble des
 * couleurs proposées par la classe <code>java.awt.Color </code> elle-même.
 * Les couleurs définies localement sont celles-ci :-</CAPTION> 
 * <TR>
 * <TD> ZERO	<TD>	Color.green 	
 * <TD> ONE 	<TD>	Color.red		
 * <TD> TWO 	<TD>	Color.blue	
 * <TD> THREE	<TD>	Color.orange	
 * <TD> FOUR	<TD>	Color.magenta
 * <TD> FIVE	<TD>	Color.lightGray	
 * <TD> SIX 	<TD>	Color.pink		
 * <TD> SEVEN	<TD>	Color.white	
 * <TD> EIGHT	<TD>	Color.cyan		
 * <TD> NINE	<TD>	Color.yellow	
 * <TD> TEN 	<TD>	Color.gray		
 * </TR>
 * <TR>
 * <TD> VERY_DARK_RED 	<TD>	new Color(128,   0,   0) 
 * <TD> DARK_RED 	<TD>	new Color(192,   0,   0)
 * <TD> LIGHT_RED 	<TD>	new Color(255,  64,  64)
 * <TD> VERY_LIGHT_RED 	<TD>	new Color(255, 128, 128)
 * </TR>
 * <TR>
 * <TD> VERY_DARK_YELLOW 	<TD>	new Color(128, 128,   0) 
 * <TD> DARK_YELLOW 	<TD>	new Color(192, 192,   0)
 * <TD> LIGHT_YELLOW 	<TD>	new Color(255, 255,  64)
 * <TD> VERY_LIGHT_YELLOW 	<TD>	new Color(255, 255, 128)
 * </TR>
 * <TR>
 * <TD> VERY_DARK_GREEN 	<TD>	new Color(  0, 128,   0) 
 * <TD> DARK_GREEN 	<TD>	new Color(  0, 192,   0)
 * <TD> LIGHT_GREEN 	<TD>	new Color( 64, 255,  64)
 * <TD> VERY_LIGHT_GREEN 	<TD>	new Color(128, 255, 128)
 * </TR>
 * <TR>
 * <TD> VERY_DARK_CYAN 	<TD>	new Color(  0, 128, 128) 
 * <TD> DARK_CYAN 	<TD>	new Color(  0, 192, 192)
 * <TD> LIGHT_CYAN 	<TD>	new Color( 64, 255, 255)
 * <TD> VERY_LIGHT_CYAN 	<TD>	new Color(128, 255, 255)
 * </TR>
 * <TR>
 * <TD> VERY_DARK_BLUE 	<TD>	new Color(  0,   0, 128) 
 * <TD> DARK_BLUE 	<TD>	new Color(  0,   0, 192)
 * <TD> LIGHT_BLUE 	<TD>	new Color( 64,  64, 255)
 * <TD> VERY_LIGHT_BLUE 	<TD>	new Color(128, 128, 255)
 * </TR>
 * <TR>
 * <TD> VERY_DARK_MAGENTA 	<TD>	new Color(128,   0, 128) 
 * <TD> DARK_MAGENTA 	<TD>	new Color(192,   0, 192)
 * <TD> LIGHT_MAGENTA 	<TD>	new Color(255,  64, 255)
 * <TD> VERY_LIGHT_MAGENTA 	<TD>	new Color(255, 128, 255)
 * </TR>
 * <TR>
 * <TD> VERY_VERY_LIGHT_BLUE 	<TD>	new Color(150, 200, 255) 
 * </TR>
 * </TABLE>
 * 
 * <h1>Tableau des couleurs proposées</h1>
 * <TABLE CELLPADDING=0 CELLSPACING=0>
 * <CAPTION> Les couleurs proposées sont rangées sous forme d'une liste qui 
 * est indexée dans les différentes méthodes de description. L'indice est
 * affecté dans une liste vide suivant l'ordre de lecture du texte donné
 * ci-dessous. Les passages à la ligne séparent des groupes de couleurs sans
 * signification particulière.</CAPTION> 
 * <TD BGCOLOR=#00ff00 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#ff0000 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#0000ff WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#ffc800 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#ff00ff WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#c0c0c0 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#ffafaf WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#ffffff WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#00ffff WIDTH=20 HEIGHT=20><TD>
 * <TD BGCOLOR=#ffff00 WIDTH=20 HEIGHT=20><TD>
 * <TD BGCOLOR=#808080 WIDTH=20 HEIGHT=20><TD>
 * 
 * <TD BGCOLOR=#c00000 WIDTH=20 HEIGHT=20><TD>
 * <TD BGCOLOR=#0000c0 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#00c000 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#c0c000 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#c000c0 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#00c0c0 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#404040 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#ff4040 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#4040ff WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#40ff40 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#ffff40 WIDTH=20 HEIGHT=20><TD>
 * 
 * <TD BGCOLOR=#ff40ff WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#40ffff WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#000000 WIDTH=20 HEIGHT=20><TD>
 * <TD BGCOLOR=#800000 WIDTH=20 HEIGHT=20><TD>
 * <TD BGCOLOR=#000080 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#008000 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#808000 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#800080 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#008080 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#ff8080 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#8080ff WIDTH=20 HEIGHT=20><TD>	
 * 
 * <TD BGCOLOR=#80ff80 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#ffff80 WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#ff80ff WIDTH=20 HEIGHT=20><TD>	
 * <TD BGCOLOR=#80ffff WIDTH=20 HEIGHT=20><TD>	
 * <TR>
 * </TABLE>
 */
public interface CommonColor
{

// Couleurs communes utiles graphiquement dans un Panel
  Color ZERO = Color.green;
  /**
   * ZERO to TEN hold the java.awt.Color objects themselves, so == against Color.red and the others
   * holds. In COLORS each sits at the index its name spells, from ZERO at 0 to TEN at 10.
   */
  Color ONE = Color.red;
  Color TWO = Color.blue;
  /**
   * Color.orange is (255, 200, 0), while ORANGE below is 0xffa500, or (255, 165, 0). equals
   * compares the packed RGB value, so the two never match.
   */
  Color THREE = Color.orange;
  Color FOUR = Color.magenta;
  /**
   * Color.lightGray is (192, 192, 192), while LIGHT_GRAY below is 0xd3d3d3, or (211, 211, 211).
   */
  Color FIVE = Color.lightGray;
  /**
   * SIX is the one entry AGENT_STATES leaves out. That array puts LIGHT_BLUE at index 1 and shifts
   * ONE to FIVE up by one, so indices 1 to 6 differ from COLORS. Index 0 and indices 7 to 36 hold
   * the same colours in both arrays, which each have 37 entries.
   */
  Color SIX = Color.pink;
  /**
   * Index 7 in both COLORS and AGENT_STATES, the first index from which the two arrays agree
   * again.
   */
  Color SEVEN = Color.white;
  Color EIGHT = Color.cyan;
  Color NINE = Color.yellow;
  /**
   * Color.gray is (128, 128, 128), while GRAY below is 0xbebebe, or (190, 190, 190).
   */
  Color TEN = Color.gray;

  /**
   * Each hue has four steps. The channels that define the hue are 128 for very dark, 192 for dark
   * and 255 for the light steps. The other channels are 0 for the dark steps, 64 for light and 128
   * for very light. For red that gives (128, 0, 0), (192, 0, 0), (255, 64, 64) and (255, 128,
   * 128). Each channel must stay within 0 to 255, or the Color constructor throws
   * IllegalArgumentException.
   */
  Color VERY_DARK_RED    = new Color(128,   0,   0);
  /**
   * In COLORS the dark group runs from index 11 to 16 in the order red, blue, green, yellow,
   * magenta, cyan, with Color.darkGray at 17. The light group follows the same order at 18 to 23,
   * with Color.black at 24.
   */
  Color DARK_RED 	=	new Color(192, 0, 0);
  Color LIGHT_RED 	=	new Color(255,  64, 64);
  Color VERY_LIGHT_RED 	=	new Color(255, 128, 128);

  /**
   * Yellow is red plus green, so both of those channels take the hue value and blue takes the
   * remaining value.
   */
  Color VERY_DARK_YELLOW 	=	new Color(128, 128 ,0); 
  Color DARK_YELLOW 	=	new Color(192, 192, 0);
  /**
   * LONG_LIST holds this shade, (255, 255, 64), under the name LIGHT_YELLOW.
   */
  Color LIGHT_YELLOW 	=	new Color(255, 255, 64);
  Color VERY_LIGHT_YELLOW =	new Color(255, 255, 128);

  Color VERY_DARK_GREEN 	=	new Color(  0, 128, 0);
  /**
   * LONG_LIST also refers to this constant, so it carries (0, 192, 0) under the name DARK_GREEN.
   */
  Color DARK_GREEN 	=	new Color( 0, 192, 0);
  Color LIGHT_GREEN 	=	new Color( 64, 255, 64);
  Color VERY_LIGHT_GREEN =	new Color(128, 255, 128); 

  /**
   * In COLORS the very dark group fills indices 25 to 30 and the very light group 31 to 36, both
   * in the order red, blue, green, yellow, magenta, cyan.
   */
  Color VERY_DARK_CYAN 	=	new Color(  0, 128, 128); 
  Color DARK_CYAN 	=	new Color(  0, 192, 192);
  /**
   * LONG_LIST also holds this (64, 255, 255) under the name LIGHT_CYAN.
   */
  Color LIGHT_CYAN 	=	new Color( 64, 255, 255);
  Color VERY_LIGHT_CYAN 	=	new Color(128, 255, 255);  

  Color  VERY_DARK_BLUE 	=	new Color(  0,   0, 128); 
  Color DARK_BLUE 	=	new Color(  0,   0, 192);
  /**
   * This constant appears twice in AGENT_STATES, at index 1 and at 19, and LONG_LIST holds it as
   * LIGHT_BLUE.
   */
  Color LIGHT_BLUE 	=	new Color( 64,  64, 255);
  Color VERY_LIGHT_BLUE 	=	new Color(128, 128, 255);

  /**
   * Magenta is red plus blue, and green takes the remaining value.
   */
  Color VERY_DARK_MAGENTA =	new Color(128,   0, 128);
  Color DARK_MAGENTA 	=	new Color(192,   0, 192);
  Color LIGHT_MAGENTA 	=	new Color(255,  64, 255);
  Color VERY_LIGHT_MAGENTA=	new Color(255, 128, 255);

  /**
   * In neither COLORS nor AGENT_STATES, so it has no index and is reached only by name.
   */
  Color VERY_VERY_LIGHT_BLUE 	=	new Color(150, 200, 255);

  /**
   * Pour pouvoir utiliser un numérotation systématique de couleurs.
   */
    Color[] COLORS =
    {
      ZERO, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN,
      DARK_RED, DARK_BLUE, DARK_GREEN, DARK_YELLOW, DARK_MAGENTA, DARK_CYAN, Color.darkGray,
      LIGHT_RED, LIGHT_BLUE, LIGHT_GREEN, LIGHT_YELLOW, LIGHT_MAGENTA, LIGHT_CYAN, Color.black, 
      VERY_DARK_RED, VERY_DARK_BLUE, VERY_DARK_GREEN, VERY_DARK_YELLOW, VERY_DARK_MAGENTA, VERY_DARK_CYAN,
      VERY_LIGHT_RED, VERY_LIGHT_BLUE, VERY_LIGHT_GREEN, VERY_LIGHT_YELLOW, VERY_LIGHT_MAGENTA, VERY_LIGHT_CYAN
    };

    /**
     * Pour mon automate, je veux bien pouvoir changer mes couleurs.
     */
    Color[] AGENT_STATES =
    {
      ZERO, LIGHT_BLUE, ONE, TWO, THREE, FOUR, FIVE, SEVEN, EIGHT, NINE, TEN,
      DARK_RED, DARK_BLUE, DARK_GREEN, DARK_YELLOW, DARK_MAGENTA, DARK_CYAN, Color.darkGray,
      LIGHT_RED, LIGHT_BLUE, LIGHT_GREEN, LIGHT_YELLOW, LIGHT_MAGENTA, LIGHT_CYAN, Color.black, 
      VERY_DARK_RED, VERY_DARK_BLUE, VERY_DARK_GREEN, VERY_DARK_YELLOW, VERY_DARK_MAGENTA, VERY_DARK_CYAN,
      VERY_LIGHT_RED, VERY_LIGHT_BLUE, VERY_LIGHT_GREEN, VERY_LIGHT_YELLOW, VERY_LIGHT_MAGENTA, VERY_LIGHT_CYAN
    };

  /**
   * This constant stores the good old ALICE_BLUE color.
   */
  Color ALICE_BLUE = new Color(0xf0f8ff);
  /**
   * This constant stores the good old ANTIQUE_WHITE color.
   */
  Color ANTIQUE_WHITE = new Color(0xfaebd7);
  /**
   * This constant stores the good old AQUAMARINE color.
   */
  Color AQUAMARINE = new Color(0x7fffd4);
  /**
   * This constant stores the good old AZURE color.
   */
  Color AZURE = new Color(0xf0ffff);
  /**
   * This constant stores the good old BEIGE color.
   */
  Color BEIGE = new Color(0xf5f5dc);
  /**
   * This constant stores the good old BISQUE color.
   */
  Color BISQUE = new Color(0xffe4c4);
  /**
   * This constant stores the good old BLACK color.
   */
  Color BLACK = new Color(0x000000);
  /**
   * This constant stores the good old BLANCHED_ALMOND color.
   */
  Color BLANCHED_ALMOND = new Color(0xffebcd);
  /**
   * This constant stores the good old BLUE color.
   */
  Color BLUE = new Color(0x0000ff);
  /**
   * This constant stores the good old BLUE_VIOLET color.
   */
  Color BLUE_VIOLET = new Color(0x8a2be2);
  /**
   * This constant stores the good old BROWN color.
   */
  Color BROWN = new Color(0xa52a2a);
  /**
   * This constant stores the good old BURLY_WOOD color.
   */
  Color BURLY_WOOD = new Color(0xdeb887);
  /**
   * This constant stores the good old CADET_BLUE color.
   */
  Color CADET_BLUE = new Color(0x5f9ea0);
  /**
   * This constant stores the good old CHARTREUSE color.
   */
  Color CHARTREUSE = new Color(0x7fff00);
  /**
   * This constant stores the good old CHOCOLATE color.
   */
  Color CHOCOLATE = new Color(0xd2691e);
  /**
   * This constant stores the good old CORAL color.
   */
  Color CORAL = new Color(0xff7f50);
  /**
   * This constant stores the good old CORNFLOWER_BLUE color.
   */
  Color CORNFLOWER_BLUE = new Color(0x6495ed);
  /**
   * This constant stores the good old CORNSILK color.
   */
  Color CORNSILK = new Color(0xfff8dc);
  /**
   * This constant stores the good old CYAN color.
   */
  Color CYAN = new Color(0x00ffff);
  /**
   * This constant stores the good old DARK_GOLDENROD color.
   */
  Color DARK_GOLDENROD = new Color(0xb8860b);
  /**
   * This constant stores the good old DARK_KHAKI color.
   */
  Color DARK_KHAKI = new Color(0xbdb76b);
  /**
   * This constant stores the good old DARK_OLIVE_GREEN color.
   */
  Color DARK_OLIVE_GREEN = new Color(0x556b2f);
  /**
   * This constant stores the good old DARK_ORANGE color.
   */
  Color DARK_ORANGE = new Color(0xff8c00);
  /**
   * This constant stores the good old DARK_ORCHID color.
   */
  Color DARK_ORCHID = new Color(0x9932cc);
  /**
   * This constant stores the good old DARK_SALMON color.
   */
  Color DARK_SALMON = new Color(0xe9967a);
  /**
   * This constant stores the good old DARK_SEA_GREEN color.
   */
  Color DARK_SEA_GREEN = new Color(0x8fbc8f);
  /**
   * This constant stores the good old DARK_SLATE_BLUE color.
   */
  Color DARK_SLATE_BLUE = new Color(0x483d8b);
  /**
   * This constant stores the good old DARK_SLATE_GRAY color.
   */
  Color DARK_SLATE_GRAY = new Color(0x2f4f4f);
  /**
   * This constant stores the good old DARK_TURQUOISE color.
   */
  Color DARK_TURQUOISE = new Color(0x00ced1);
  /**
   * This constant stores the good old DARK_VIOLET color.
   */
  Color DARK_VIOLET = new Color(0x9400d3);
  /**
   * This constant stores the good old DEEP_PINK color.
   */
  Color DEEP_PINK = new Color(0xff1493);
  /**
   * This constant stores the good old DEEP_SKY_BLUE color.
   */
  Color DEEP_SKY_BLUE = new Color(0x00bfff);
  /**
   * This constant stores the good old DIM_GRAY color.
   */
  Color DIM_GRAY = new Color(0x696969);
  /**
   * This constant stores the good old DODGER_BLUE color.
   */
  Color DODGER_BLUE = new Color(0x1e90ff);
  /**
   * This constant stores the good old FIRE_BRICK color.
   */
  Color FIRE_BRICK = new Color(0xb22222);
  /**
   * This constant stores the good old FLORAL_WHITE color.
   */
  Color FLORAL_WHITE = new Color(0xfffaf0);
  /**
   * This constant stores the good old FOREST_GREEN color.
   */
  Color FOREST_GREEN = new Color(0x228b22);
  /**
   * This constant stores the good old GREEN color.
   */
  Color GREEN = new Color(0x00ff00);
  /**
   * This constant stores the good old GAINSBORO color.
   */
  Color GAINSBORO = new Color(0xdcdcdc);
  /**
   * This constant stores the good old GHOST_WHITE color.
   */
  Color GHOST_WHITE = new Color(0xf8f8ff);
  /**
   * This constant stores the good old GOLD color.
   */
  Color GOLD = new Color(0xffd700);
  /**
   * This constant stores the good old GOLDENROD color.
   */
  Color GOLDENROD = new Color(0xdaa520);
  /**
   * This constant stores the good old GRAY color.
   */
  Color GRAY = new Color(0xbebebe);
  /**
   * This constant stores the good old HONEYDEW color.
   */
  Color HONEYDEW = new Color(0xf0fff0);
  /**
   * This constant stores the good old HOT_PINK color.
   */
  Color HOT_PINK = new Color(0xff69b4);
  /**
   * This constant stores the good old INDIAN_RED color.
   */
  Color INDIAN_RED = new Color(0xcd5c5c);
  /**
   * This constant stores the good old IVORY color.
   */
  Color IVORY = new Color(0xfffff0);
  /**
   * This constant stores the good old KHAKI color.
   */
  Color KHAKI = new Color(0xf0e68c);
  /**
   * This constant stores the good old LAVENDER color.
   */
  Color LAVENDER = new Color(0xe6e6fa);
  /**
   * This constant stores the good old LAVENDER_BLUSH color.
   */
  Color LAVENDER_BLUSH = new Color(0xfff0f5);
  /**
   * This constant stores the good old LAWN_GREEN color.
   */
  Color LAWN_GREEN = new Color(0x7cfc00);
  /**
   * This constant stores the good old LEMON_CHIFFON color.
   */
  Color LEMON_CHIFFON = new Color(0xfffacd);
  /**
   * This constant stores the good old LIGHT_CORAL color.
   */
  Color LIGHT_CORAL = new Color(0xf08080);
  /**
   * This constant stores the good old LIGHT_GOLDENROD color.
   */
  Color LIGHT_GOLDENROD = new Color(0xeedd82);
  /**
   * This constant stores the good old LIGHT_GOLDENROD_YELLOW color.
   */
  Color LIGHT_GOLDENROD_YELLOW = new Color(0xfafad2);
  /**
   * This constant stores the good old LIGHT_GRAY color.
   */
  Color LIGHT_GRAY = new Color(0xd3d3d3);
  /**
   * This constant stores the good old LIGHT_GREY color.
   */
  Color LIGHT_GREY = new Color(0xd3d3d3);
  /**
   * This constant stores the good old LIGHT_PINK color.
   */
  Color LIGHT_PINK = new Color(0xffb6c1);
  /**
   * This constant stores the good old LIGHT_SALMON color.
   */
  Color LIGHT_SALMON = new Color(0xffa07a);
  /**
   * This constant stores the good old LIGHT_SEA_GREEN color.
   */
  Color LIGHT_SEA_GREEN = new Color(0x20b2aa);
  /**
   * This constant stores the good old LIGHT_SKY_BLUE color.
   */
  Color LIGHT_SKY_BLUE = new Color(0x87cefa);
  /**
   * This constant stores the good old LIGHT_SLATE_BLUE color.
   */
  Color LIGHT_SLATE_BLUE = new Color(0x8470ff);
  /**
   * This constant stores the good old LIGHT_SLATE_GRAY color.
   */
  Color LIGHT_SLATE_GRAY = new Color(0x778899);
  /**
   * This constant stores the good old LIGHT_SLATE_GREY color.
   */
  Color LIGHT_SLATE_GREY = new Color(0x778899);
  /**
   * This constant stores the good old LIGHT_STEEL_BLUE color.
   */
  Color LIGHT_STEEL_BLUE = new Color(0xb0c4de);
  /**
   * This constant stores the good old LIME_GREEN color.
   */
  Color LIME_GREEN = new Color(0x32cd32);
  /**
   * This constant stores the good old LINEN color.
   */
  Color LINEN = new Color(0xfaf0e6);
  /**
   * This constant stores the good old MAGENTA color.
   */
  Color MAGENTA = new Color(0xff00ff);
  /**
   * This constant stores the good old MAROON color.
   */
  Color MAROON = new Color(0xb03060);
  /**
   * This constant stores the good old MEDIUM_AQUAMARINE color.
   */
  Color MEDIUM_AQUAMARINE = new Color(0x66cdaa);
  /**
   * This constant stores the good old MEDIUM_BLUE color.
   */
  Color MEDIUM_BLUE = new Color(0x0000cd);
  /**
   * This constant stores the good old MEDIUM_ORCHID color.
   */
  Color MEDIUM_ORCHID = new Color(0xba55d3);
  /**
   * This constant stores the good old MEDIUM_PURPLE color.
   */
  Color MEDIUM_PURPLE = new Color(0x9370db);
  /**
   * This constant stores the good old MEDIUM_SEA_GREEN color.
   */
  Color MEDIUM_SEA_GREEN = new Color(0x3cb371);
  /**
   * This constant stores the good old MEDIUM_SLATE_BLUE color.
   */
  Color MEDIUM_SLATE_BLUE = new Color(0x7b68ee);
  /**
   * This constant stores the good old MEDIUM_SPRING_GREEN color.
   */
  Color MEDIUM_SPRING_GREEN = new Color(0x00fa9a);
  /**
   * This constant stores the good old MEDIUM_TURQUOISE color.
   */
  Color MEDIUM_TURQUOISE = new Color(0x48d1cc);
  /**
   * This constant stores the good old MEDIUM_VIOLET_RED color.
   */
  Color MEDIUM_VIOLET_RED = new Color(0xc71585);
  /**
   * This constant stores the good old MIDNIGHT_BLUE color.
   */
  Color MIDNIGHT_BLUE = new Color(0x191970);
  /**
   * This constant stores the good old MINT_CREAM color.
   */
  Color MINT_CREAM = new Color(0xf5fffa);
  /**
   * This constant stores the good old MISTY_ROSE color.
   */
  Color MISTY_ROSE = new Color(0xffe4e1);
  /**
   * This constant stores the good old MOCCASIN color.
   */
  Color MOCCASIN = new Color(0xffe4b5);
  /**
   * This constant stores the good old NAVAJO_WHITE color.
   */
  Color NAVAJO_WHITE = new Color(0xffdead);
  /**
   * This constant stores the good old NAVY color.
   */
  Color NAVY = new Color(0x000080);
  /**
   * This constant stores the good old NAVY_BLUE color.
   */
  Color NAVY_BLUE = new Color(0x000080);
  /**
   * This constant stores the good old OLD_LACE color.
   */
  Color OLD_LACE = new Color(0xfdf5e6);
  /**
   * This constant stores the good old OLIVE_DRAB color.
   */
  Color OLIVE_DRAB = new Color(0x6b8e23);
  /**
   * This constant stores the good old ORANGE color.
   */
  Color ORANGE = new Color(0xffa500);
  /**
   * This constant stores the good old ORANGE_RED color.
   */
  Color ORANGE_RED = new Color(0xff4500);
  /**
   * This constant stores the good old ORCHID color.
   */
  Color ORCHID = new Color(0xda70d6);
  /**
   * This constant stores the good old PALE_GOLDENROD color.
   */
  Color PALE_GOLDENROD = new Color(0xeee8aa);
  /**
   * This constant stores the good old PALE_GREEN color.
   */
  Color PALE_GREEN = new Color(0x98fb98);
  /**
   * This constant stores the good old PALE_TURQUOISE color.
   */
  Color PALE_TURQUOISE = new Color(0xafeeee);
  /**
   * This constant stores the good old PALE_VIOLET_RED color.
   */
  Color PALE_VIOLET_RED = new Color(0xdb7093);
  /**
   * This constant stores the good old PAPAYA_WHIP color.
   */
  Color PAPAYA_WHIP = new Color(0xffefd5);
  /**
   * This constant stores the good old PEACH_PUFF color.
   */
  Color PEACH_PUFF = new Color(0xffdab9);
  /**
   * This constant stores the good old PERU color.
   */
  Color PERU = new Color(0xcd853f);
  /**
   * This constant stores the good old PINK color.
   */
  Color PINK = new Color(0xffc0cb);
  /**
   * This constant stores the good old PLUM color.
   */
  Color PLUM = new Color(0xdda0dd);
  /**
   * This constant stores the good old POWDER_BLUE color.
   */
  Color POWDER_BLUE = new Color(0xb0e0e6);
  /**
   * This constant stores the good old PURPLE color.
   */
  Color PURPLE = new Color(0xa020f0);
  /**
   * This constant stores the good old RED color.
   */
  Color RED = new Color(0xff0000);
  /**
   * This constant stores the good old ROSY_BROWN color.
   */
  Color ROSY_BROWN = new Color(0xbc8f8f);
  /**
   * This constant stores the good old ROYAL_BLUE color.
   */
  Color ROYAL_BLUE = new Color(0x4169e1);
  /**
   * This constant stores the good old SADDLE_BROWN color.
   */
  Color SADDLE_BROWN = new Color(0x8b4513);
  /**
   * This constant stores the good old SALMON color.
   */
  Color SALMON = new Color(0xfa8072);
  /**
   * This constant stores the good old SANDY_BROWN color.
   */
  Color SANDY_BROWN = new Color(0xf4a460);
  /**
   * This constant stores the good old SEA_GREEN color.
   */
  Color SEA_GREEN = new Color(0x2e8b57);
  /**
   * This constant stores the good old SEASHELL color.
   */
  Color SEASHELL = new Color(0xfff5ee);
  /**
   * This constant stores the good old SIENNA color.
   */
  Color SIENNA = new Color(0xa0522d);
  /**
   * This constant stores the good old SKY_BLUE color.
   */
  Color SKY_BLUE = new Color(0x87ceeb);
  /**
   * This constant stores the good old SLATE_BLUE color.
   */
  Color SLATE_BLUE = new Color(0x6a5acd);
  /**
   * This constant stores the good old SLATE_GRAY color.
   */
  Color SLATE_GRAY = new Color(0x708090);
  /**
   * This constant stores the good old SNOW color.
   */
  Color SNOW = new Color(0xfffafa);
  /**
   * This constant stores the good old SPRING_GREEN color.
   */
  Color SPRING_GREEN = new Color(0x00ff7f);
  /**
   * This constant stores the good old STEEL_BLUE color.
   */
  Color STEEL_BLUE = new Color(0x4682b4);
  /**
   * This constant stores the good old TAN color.
   */
  Color TAN = new Color(0xd2b48c);
  /**
   * This constant stores the good old THISTLE color.
   */
  Color THISTLE = new Color(0xd8bfd8);
  /**
   * This constant stores the good old TOMATO color.
   */
  Color TOMATO = new Color(0xff6347);
  /**
   * This constant stores the good old TURQUOISE color.
   */
  Color TURQUOISE = new Color(0x40e0d0);
  /**
   * This constant stores the good old VIOLET color.
   */
  Color VIOLET = new Color(0xee82ee);
  /**
   * This constant stores the good old VIOLET_RED color.
   */
  Color VIOLET_RED = new Color(0xd02090);
  /**
   * This constant stores the good old WHEAT color.
   */
  Color WHEAT = new Color(0xf5deb3);
  /**
   * This constant stores the good old WHITE color.
   */
  Color WHITE = new Color(0xffffff);
  /**
   * This constant stores the good old WHITE_SMOKE color.
   */
  Color WHITE_SMOKE = new Color(0xf5f5f5);
  /**
   * This constant stores the good old YELLOW color.
   */
  Color YELLOW = new Color(0xffff00);
  /**
   * This constant stores the good old YELLOW_GREEN color.
   */
  Color YELLOW_GREEN = new Color(0x9acd32);



  /**
   * Interface fields are initialised in textual order, and the compiler rejects a forward
   * reference by simple name, so each list must stay below every constant it names. final fixes
   * only the array reference: assigning an element changes the colour for every class reading the
   * array. These lists use the named hex constants, so GRAY here is (190, 190, 190), not
   * Color.gray.
   */
  Color[] SHORT_LIST =
  {BLACK, WHITE, RED, GREEN, BLUE, CYAN, PINK, MAGENTA, ORANGE, YELLOW, KHAKI, TAN, BROWN, GOLD, NAVY, PURPLE, TURQUOISE, VIOLET, MAROON, SALMON, GRAY};

  /**
   * Every entry here is also in LONG_LIST, and every SHORT_LIST entry is also here. The orders
   * differ, so an index in one list does not select the same colour in another. The order is
   * alphabetical except that GREEN comes before GAINSBORO, as in the declarations.
   */
  Color[] MEDIUM_LIST = 
  {AQUAMARINE, AZURE, BEIGE, BISQUE, BLACK, BLUE, BROWN, CHARTREUSE, CHOCOLATE, CORAL, CORNSILK, CYAN, GREEN, GAINSBORO, GOLD, GOLDENROD,
   GRAY, HONEYDEW, IVORY, KHAKI, LAVENDER, LINEN, MAGENTA, MAROON, MOCCASIN, NAVY, ORANGE, ORCHID, PERU, PINK, PLUM, PURPLE, RED, SALMON, SEASHELL,
   SIENNA, SNOW, TAN, THISTLE, TOMATO, TURQUOISE, VIOLET, WHEAT, WHITE, YELLOW};

  /**
   * Several entries are equal by value: LIGHT_GRAY and LIGHT_GREY, LIGHT_SLATE_GRAY and
   * LIGHT_SLATE_GREY, NAVY and NAVY_BLUE. A lookup by equals, such as indexOf on this list, always
   * finds the first of each pair. DARK_GREEN, LIGHT_BLUE, LIGHT_CYAN and LIGHT_YELLOW here are the
   * shade constants above, for instance DARK_GREEN is (0, 192, 0).
   */
  Color [] LONG_LIST=
  {ALICE_BLUE, ANTIQUE_WHITE, AQUAMARINE, AZURE, BEIGE, BISQUE, BLACK, BLANCHED_ALMOND, BLUE, BLUE_VIOLET, BROWN, BURLY_WOOD, CADET_BLUE, 
   CHARTREUSE, CHOCOLATE, CORAL, CORNFLOWER_BLUE, CORNSILK, CYAN, DARK_GOLDENROD, DARK_GREEN, DARK_KHAKI, DARK_OLIVE_GREEN, DARK_ORANGE,
   DARK_ORCHID, DARK_SALMON, DARK_SEA_GREEN, DARK_SLATE_BLUE, DARK_SLATE_GRAY, DARK_TURQUOISE, DARK_VIOLET, DEEP_PINK, DEEP_SKY_BLUE,
   DIM_GRAY, DODGER_BLUE, FIRE_BRICK, FLORAL_WHITE, FOREST_GREEN, GREEN, GAINSBORO, GHOST_WHITE, GOLD, GOLDENROD, GRAY, HONEYDEW, HOT_PINK,
   INDIAN_RED, IVORY, KHAKI, LAVENDER, LAVENDER_BLUSH, LAWN_GREEN, LEMON_CHIFFON, LIGHT_BLUE, LIGHT_CORAL, LIGHT_CYAN, LIGHT_GOLDENROD, 
   LIGHT_GOLDENROD_YELLOW, LIGHT_GRAY, LIGHT_GREY, LIGHT_PINK, LIGHT_SALMON, LIGHT_SEA_GREEN, LIGHT_SKY_BLUE, LIGHT_SLATE_BLUE,
   LIGHT_SLATE_GRAY, LIGHT_SLATE_GREY, LIGHT_STEEL_BLUE, LIGHT_YELLOW, LIME_GREEN, LINEN, MAGENTA, MAROON, MEDIUM_AQUAMARINE, MEDIUM_BLUE, 
   MEDIUM_ORCHID, MEDIUM_PURPLE, MEDIUM_SEA_GREEN, MEDIUM_SLATE_BLUE, MEDIUM_SPRING_GREEN, MEDIUM_TURQUOISE, MEDIUM_VIOLET_RED, MIDNIGHT_BLUE,
   MINT_CREAM, MISTY_ROSE, MOCCASIN, NAVAJO_WHITE, NAVY, NAVY_BLUE, OLD_LACE, OLIVE_DRAB, ORANGE, ORANGE_RED, ORCHID, PALE_GOLDENROD, PALE_GREEN, 
   PALE_TURQUOISE, PALE_VIOLET_RED, PAPAYA_WHIP, PEACH_PUFF, PERU, PINK, PLUM, POWDER_BLUE, PURPLE, RED, ROSY_BROWN, ROYAL_BLUE, SADDLE_BROWN, SALMON,
   SANDY_BROWN, SEA_GREEN, SEASHELL, SIENNA, SKY_BLUE, SLATE_BLUE, SLATE_GRAY, SNOW, SPRING_GREEN, STEEL_BLUE, TAN, THISTLE, TOMATO, TURQUOISE, VIOLET,
   VIOLET_RED, WHEAT, WHITE, WHITE_SMOKE, YELLOW, YELLOW_GREEN};

    /**
     * Retourne la couleur demandée.
     * @param j position de la couleur cherchée
     * @return la couleur cherchée.
     */
    Color getColor(int j);

    /**
     * Change la couleur demandée par une nouvelle donnée.
     * @param j position de la couleur à changer
     * @param c la nouvelle couleur à affecter
     */
    void setColor(int j, Color c);

}
