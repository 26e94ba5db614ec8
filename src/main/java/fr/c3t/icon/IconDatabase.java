package fr.c3t.icon;

import fr.c3t.util.CheckArgument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Database which stores icon
 */
public class IconDatabase {

	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(IconDatabase.class);

	/**
	 * The default theme
	 */
	private static final String DEFAULT_THEME = "default";

    /**
     * The alternate theme (this one OVERWRITE default ones)
     */
	private static final String ALTERNATE_THEME = "iconexperience";

	/**
	 * List of alternate resources base
	 */
	private static List<Class<?>> resources = new LinkedList<Class<?>>();

    /**
     * Register this class as resources base
     */
    static {
        // This block must stay above every getIcon field. Static initializers run in text order,
        // and with an empty list every lookup would return null. Resource names are resolved
        // relative to this class's package.
        IconDatabase.addAlternateResourcesBase(IconDatabase.class);
    }

    /**
	 * C3T Blue
	 */
	public static final Color C3T_BLUE = new Color(26, 81, 143);

    /**
     * Empty icon of width 16 and height 16
     */
    public final static Icon EMPTY_ICON_16 = new EmptyIcon(16, 16);

    /**
     * Empty icon of width 24 and height 24
     */
    public final static Icon EMPTY_ICON_24 = new EmptyIcon(24, 24);

    /**
     * Empty icon of width 32 and height 32
     */
    public final static Icon EMPTY_ICON_32 = new EmptyIcon(32, 32);

    /**
     * Empty icon of width 48 and height 48
     */
    public final static Icon EMPTY_ICON_48 = new EmptyIcon(48, 48);

    /**
     * GIF image file extension
     */
    public static final String GIF = ".gif";

    /**
     * PNG image file extension
     */
    public static final String PNG = ".png";

    /**
     * The C3T icon small size
     */
    public static final ImageIcon C3T_SMALL = getIcon("c3t/c3t_small.gif");

    /**
     * The C3T icon 16x16 size
     */
    public static final ImageIcon C3T_16_16 = getIcon("c3t/c3t_16_16.gif");

    /**
     * The C3T icon 32x32 size
     */
    public static final ImageIcon C3T_32_32 = getIcon("c3t/c3t_32_32.gif");

    /**
     * The C3T icon 48x48 size
     */
    public static final ImageIcon C3T_48_48 = getIcon("c3t/c3t_48_48.gif");

    /**
     * The C3T icon 64x64 size
     */
    public static final ImageIcon C3T_64_64 = getIcon("c3t/c3t_64_64.gif");

    /**
     * The C3T icon 120x71 size
     */
    public static final ImageIcon C3T_120_71 = getIcon("c3t/c3t_120_71.png");

    /**
     * The C3T icon 120x120 size
     */
    public static final ImageIcon C3T_120_120 = getIcon("c3t/c3t_120_120.gif");

    /**
     * The C3T icon background
     */
    public static final ImageIcon C3T_BACKGROUND = getIcon("c3t/c3t_background.gif");

    /**
     * The C3T icon background (empty color)
     */
    public static final ImageIcon C3T_EMPTY_BACKGROUND = getIcon("c3t/c3t_empty_background.gif");

    /**
     * List of C3T images in several sizes
     */
    public final static List<Image> C3T_IMAGES = new ArrayList<Image>();

    static {
        // These four icons must resolve. A null here throws during class initialization, which
        // leaves the whole class unusable.
        IconDatabase.C3T_IMAGES.add(IconDatabase.C3T_16_16.getImage());
        IconDatabase.C3T_IMAGES.add(IconDatabase.C3T_32_32.getImage());
        IconDatabase.C3T_IMAGES.add(IconDatabase.C3T_48_48.getImage());
        IconDatabase.C3T_IMAGES.add(IconDatabase.C3T_64_64.getImage());
    }

    /**
     * About icon 16x16
     */
    public static final ImageIcon ABOUT_16 = getIcon("about", 16);

    /**
     * Quit icon 16x16
     */
    public static final ImageIcon QUIT_16 = getIcon("quit", 16);

    /**
     * Open icon 16x16
     */
    public static final ImageIcon OPEN_16 = getIcon("open", 16);

    /**
     * Add icon 16x16
     */
    public static final ImageIcon ADD_16 = getIcon("add", 16);

    /**
     * Delete icon 16x16
     */
    public static final ImageIcon DELETE_16 = getIcon("delete", 16);

    /**
     * Zoom icon 16x16
     */
    public static final ImageIcon ZOOM_16 = getIcon("zoom", 16);

    /**
     * Help icon 16x16
     */
    public static final ImageIcon HELP_16 = getIcon("help", 16);

    /**
     * Print icon 16x16
     */
    public static final ImageIcon PRINT_16 = getIcon("print", 16);

    /**
     * Gray LED
     */
    public static final ImageIcon GRAY_LED_16 = getIcon("led_gray", 16);

    /**
     * Green LED
     */
    public static final ImageIcon GREEN_LED_16 = getIcon("led_green", 16);

    /**
     * Light blue LED
     */
    public static final ImageIcon LIGHT_BLUE_LED_16 = getIcon("led_lightblue", 16);

    /**
     * Red LED
     */
    public static final ImageIcon RED_LED_16 = getIcon("led_red", 16);

    /**
     * Blue LED
     */
    public static final ImageIcon BLUE_LED_16 = getIcon("led_blue", 16);

    /**
     * Orange LED
     */
    public static final ImageIcon ORANGE_LED_16 = getIcon("led_orange", 16);

    /**
     * Purple LED
     */
    public static final ImageIcon PURPLE_LED_16 = getIcon("led_purple", 16);

    /**
     * Yellow LED
     */
    public static final ImageIcon YELLOW_LED_16 = getIcon("led_yellow", 16);

    /**
     * Unknown state LED
     */
    public static final ImageIcon UNKNOWN_LED_16 = getIcon("led_default", 16);

    /**
     * Cancel icon 16x16
     */
    public static final ImageIcon CANCEL_16 = getIcon("cancel", 16);

    /**
     * Information icon 16x16
     */
    public static final ImageIcon INFORMATION_16 = getIcon("information", 16);

    /**
     * Warning icon 16x16
     */
    public static final ImageIcon WARNING_16 = getIcon("warning", 16);

    /**
     * Critical icon 16x16
     */
    public static final ImageIcon CRITICAL_16 = getIcon("critical", 16);

    /**
     * Refresh icon 16x16
     */
    public static final ImageIcon REFRESH_16 = getIcon("refresh", 16);

    /**
     * Up icon 16x16
     */
    public static final ImageIcon UP_16 = getIcon("up", 16);

    /**
     * Down icon 16x16
     */
    public static final ImageIcon DOWN_16 = getIcon("down", 16);

    /**
     * Edit icon 16x16
     */
    public static final ImageIcon EDIT_16 = getIcon("edit", 16);

    /**
     * Timeline icon 16x16
     */
    public static final ImageIcon TIMELINE_16 = getIcon("chart_gantt", 16);

    /**
     * Filter icon 16x16
     */
    public static final ImageIcon FILTER_16 = getIcon("funnel", 16);

    /**
     * Export icon 16x16
     */
    public static final ImageIcon EXPORT_16 = getIcon("export", 16);

    /**
     * Import icon 16x16
     */
    public static final ImageIcon IMPORT_16 = getIcon("import", 16);

    /**
     * Date time icon 16x16
     */
    public static final ImageIcon DATE_TIME_16 = getIcon("date_time", 16);

    /**
     * Support icon 16x16
     */
    public static final ImageIcon SUPPORT_16 = getIcon("lifebelt", 16);

    /**
     * New icon 16x16
     */
    public static final ImageIcon NEW_16 = getIcon("document_plain_new", 16);

    /**
     * Play icon 16x16
     */
    public static final ImageIcon PLAY_16 = getIcon("media_play_green", 16);

    /**
     * Stop icon 16x16
     */
    public static final ImageIcon STOP_16 = getIcon("media_stop_red", 16);

    /**
     * Save icon 16x16
     */
    public static final ImageIcon SAVE_16 = getIcon("floppy_disk", 16);

    /**
     * Folder music icon 16x16
     */
    public static final ImageIcon FOLDER_MUSIC_16 = getIcon("folder_music", 16);

    /**
     * TTS (Text To Speech) icon 16x16
     */
    public static final ImageIcon TTS_16 = getIcon("text_loudspeaker", 16);

    /**
     * Sound STUDIO icon 16x16
     */
    public static final ImageIcon SOUND_STUDIO_16 = getIcon("loudspeaker_edit", 16);

    /**
     * About icon 24x24
     */
    public static final ImageIcon ABOUT_24 = getIcon("about", 24);

    /**
     * Quit icon 24x24
     */
    public static final ImageIcon QUIT_24 = getIcon("quit", 24);

    /**
     * Open icon 24x24
     */
    public static final ImageIcon OPEN_24 = getIcon("open", 24);

    /**
     * Play icon 24x24
     */
    public static final ImageIcon PLAY_24 = getIcon("play", 24);

    /**
     * Save icon 24x24
     */
    public static final ImageIcon SAVE_24 = getIcon("save", 24);

    /**
     * Stop icon 24x24
     */
    public static final ImageIcon STOP_24 = getIcon("stop", 24);

    /**
     * New icon 24x24
     */
    public static final ImageIcon NEW_24 = getIcon("new", 24);

    /**
     * Properties icon 24x24
     */
    public static final ImageIcon PROPERTIES_24 = getIcon("properties", 24);

    /**
     * Export icon 24x24
     */
    public static final ImageIcon EXPORT_24 = getIcon("export", 24);

    /**
     * Import icon 24x24
     */
    public static final ImageIcon IMPORT_24 = getIcon("import", 24);

    /**
     * Zoom icon 24x24
     */
    public static final ImageIcon ZOOM_24 = getIcon("zoom", 24);

    /**
     * Add icon 24x24
     */
    public static final ImageIcon ADD_24 = getIcon("add", 24);

    /**
     * Delete icon 24x24
     */
    public static final ImageIcon DELETE_24 = getIcon("delete", 24);

    /**
     * Edit icon 24x24
     */
    public static final ImageIcon EDIT_24 = getIcon("edit", 24);

    /**
     * Up icon 24x24
     */
    public static final ImageIcon UP_24 = getIcon("up", 24);

    /**
     * Down icon 24x24
     */
    public static final ImageIcon DOWN_24 = getIcon("down", 24);

    /**
     * Back icon 24x24
     */
    public static final ImageIcon BACK_24 = getIcon("back", 24);

    /**
     * Forward icon 24x24
     */
    public static final ImageIcon FORWARD_24 = getIcon("forward", 24);

    /**
     * Refresh icon 24x24
     */
    public static final ImageIcon REFRESH_24 = getIcon("refresh", 24);

    /**
     * Help icon 24x24
     */
    public static final ImageIcon HELP_24 = getIcon("help", 24);

    /**
     * Cancel icon 24x24
     */
    public static final ImageIcon CANCEL_24 = getIcon("cancel", 24);

    /**
     * Information icon 24x24
     */
    public static final ImageIcon INFORMATION_24 = getIcon("information", 24);

    /**
     * Warning icon 24x24
     */
    public static final ImageIcon WARNING_24 = getIcon("warning", 24);

    /**
     * Critical icon 24x24
     */
    public static final ImageIcon CRITICAL_24 = getIcon("critical", 24);

    /**
     * Red record icon 24x24
     */
    public static final ImageIcon RECORD_24 = getIcon("record", 24);

    /**
     * Font icon 24x24
     */
    public static final ImageIcon FONT_24 = getIcon("window_font", 24);

    /**
     * Timeline icon 24x24
     */
    public static final ImageIcon TIMELINE_24 = getIcon("chart_gantt", 24);

    /**
     * Support icon 24x24
     */
    public static final ImageIcon SUPPORT_24 = getIcon("lifebelt", 24);

    /**
     * Filter icon 24x24
     */
    public static final ImageIcon FILTER_24 = getIcon("funnel", 24);

    /**
     * Table icon 24x24
     */
    public static final ImageIcon TABLE_24 = getIcon("table2_view", 24);

    /**
     * TTS (Text To Speech) icon 24x24
     */
    public static final ImageIcon TTS_24 = getIcon("text_loudspeaker", 24);

    /**
     * User message icon 24x24
     */
    public static final ImageIcon USER_MESSAGE_24 = getIcon("user_message", 24);

    /**
     * Music green icon 24x24
     */
    public static final ImageIcon MUSIC_GREEN_24 = getIcon("music_green", 24);

    /**
     * Sound STUDIO icon 24x24
     */
    public static final ImageIcon SOUND_STUDIO_24 = getIcon("loudspeaker_edit", 24);

    /**
     * Help icon 32x32
     */
    public static final ImageIcon HELP_32 = getIcon("help", 32);

    /**
     * Quit icon 32x32
     */
    public static final ImageIcon QUIT_32 = getIcon("quit", 32);

    /**
     * Cancel icon 32x32
     */
    public static final ImageIcon CANCEL_32 = getIcon("cancel", 32);

    /**
     * Information icon 32x32
     */
    public static final ImageIcon INFORMATION_32 = getIcon("information", 32);

    /**
     * Warning icon 32x32
     */
    public static final ImageIcon WARNING_32 = getIcon("warning", 32);

    /**
     * Critical icon 32x32
     */
    public static final ImageIcon CRITICAL_32 = getIcon("critical", 32);

    /**
     * Forward icon 32x32
     */
    public static final ImageIcon FORWARD_32 = getIcon("forward", 32);

    /**
     * Red record icon 32x32
     */
    public static final ImageIcon RECORD_32 = getIcon("record", 32);

    /**
     * Information icon 48x48
     */
    public static final ImageIcon INFORMATION_48 = getIcon("information", 48);

    /**
     * Warning icon 48x48
     */
    public static final ImageIcon WARNING_48 = getIcon("warning", 48);

    /**
     * Critical icon 48x48
     */
    public static final ImageIcon CRITICAL_48 = getIcon("critical", 48);

    /**
     * Sound STUDIO icon 48x48
     */
    public static final ImageIcon SOUND_STUDIO_48 = getIcon("loudspeaker_edit", 48);

    /**
     * Information icon 64x64
     */
    public static final ImageIcon INFORMATION_64 = getIcon("information", 64);

    /**
     * Warning icon 64x64
     */
    public static final ImageIcon WARNING_64 = getIcon("warning", 64);

    /**
     * Critical icon 64x64
     */
    public static final ImageIcon CRITICAL_64 = getIcon("critical", 64);

    /**
     * User information icon 64x64
     */
    public static final ImageIcon USER_INFORMATION_64 = getIcon("user_information", 64);

    /**
     * Import icon 64x64
     */
    public static final ImageIcon IMPORT_64 = getIcon("import", 64);

    /**
     * Export icon 64x64
     */
    public static final ImageIcon EXPORT_64 = getIcon("export", 64);

    /**
     * Sound STUDIO icon 64x64
     */
    public static final ImageIcon SOUND_STUDIO_64 = getIcon("loudspeaker_edit", 64);

    /**
     * Hidden Constructor
     */
    protected IconDatabase() {
    	// nothing to do
    }

    /**
     * Retrieve icon in given size
     *
     * @param name
     *          The icon name
     * @param size
     *          The icon size
     * @return the icon
     */
    public static ImageIcon getIcon(String name, int size) {
        // A null name is rejected before it can be built into a path.
        CheckArgument.nonNull(name, "name");
        // getIcon("about", 16) becomes "icon_16_16/about". That is looked up as
        // images/iconexperience/icon_16_16/about.gif, then .png, then the same two under default.
        name = "icon_" + size + "_" + size + "/" + name;
        // The alternate theme is searched first so that its icons override the default ones.
        URL url = IconDatabase.getURLInTheme(ALTERNATE_THEME, name);
        if (url == null) {
            url = IconDatabase.getURLInTheme(DEFAULT_THEME, name);
            if (url == null) {
                // The failure is only logged. The constant that asked for it is left null, and
                // callers must cope with that.
                IconDatabase.logger.error("cannot get icon " + name + " ?!");
            }
        }

        return (url != null) ? new ImageIcon(url) : null;
    }

    /**
     * Retrieve icon url
     *
     * @param theme
     *          The theme
     * @param path
     *          The icon path
     * @return the url
     */
    private static URL getURLInTheme(String theme, String path) {
        URL iconURL = null;
        if (path != null) {
            // A '.' anywhere in the path counts as an explicit extension and turns off probing.
            if (path.indexOf('.') == -1) {
                // When both files exist, the GIF wins.
                iconURL = IconDatabase.getURL(theme + '/' + path + IconDatabase.GIF);
                if (iconURL == null) {
                    iconURL = IconDatabase.getURL(theme + '/' + path + IconDatabase.PNG);
                }
            } else {
                iconURL = IconDatabase.getURL(theme + '/' + path);
            }
        }

        return iconURL;
    }

    /**
     * Retrieve icon by path
     *
     * @param name
     *          The icon name
     * @return the icon
     */
    public static ImageIcon getIcon(String name) {
        // No theme and no extension probing: the name is taken as a full path under images/. A
        // null name becomes "images/null" and simply is not found.
        URL url = IconDatabase.getURL(name);
        return (url != null) ? new ImageIcon(url) : null;
    }

    /**
     * Retrieve url by name
     *
     * @param name
     *          the icon name
     * @return the icon url
     */
    private static URL getURL(String name) {
        URL url = null;
        // Bases are searched newest first, and the first hit wins. IconDatabase itself stays last
        // as the fallback.
        for (Class<?> resourcesBase : IconDatabase.resources) {
            url = resourcesBase.getResource("images/" + name);
            if (url != null) {
                break;
            }
        }

        return url;
    }

    /**
     * Add an alternate resources base path
     *
     * @param resourcesBase
     *          the resources base path
     */
    protected static void addAlternateResourcesBase(Class<?> resourcesBase) {
        // Inserting at the front lets a later base override earlier ones, but only for lookups
        // made after the call. A subclass's static block runs after this class has already
        // resolved all of its constants, so those constants are not affected.
        IconDatabase.resources.add(0, resourcesBase);
    }

    /**
     * An empty Icon of height and width defined
     */
    public static class EmptyIcon implements Icon, Comparable<Icon> {

        /**
         * The width
         */
        int width;
        /**
         * The height
         */
        int height;

        /**
         * Create an EmptyIcon with width and height size
         *
         * @param width
         *          The width
         * @param height
         *          The height
         */
        private EmptyIcon(int width, int height) {
            // The constructor is private, so only the shared EMPTY_ICON constants exist. They
            // paint nothing and only reserve space in a layout.
            this.width = width;
            this.height = height;
        }

        /**
         * Paint Icon disabled
         *
         * @see Icon#paintIcon(Component, Graphics, int, int)
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
        	// nothing to do
        }

        /**
         * Retrieve width
         *
         * @see Icon#getIconWidth()
         */
        public int getIconWidth() {
            return this.width;
        }

        /**
         * Retrieve height
         *
         * @see Icon#getIconHeight()
         */
        public int getIconHeight() {
            return this.height;
        }

        /**
         * compareTo method
         *
         * @see Comparable#compareTo(Object)
         */
        public int compareTo(Icon o) {
            int compareTo;
            if (o == this) {
                compareTo = 0;
            } else if (o instanceof EmptyIcon) {
                // Only widths are compared, so two empty icons of equal width and different height
                // compare as equal.
                compareTo = new Integer(this.width).compareTo(new Integer(((EmptyIcon)o).width));
            } else {
                // Any other kind of icon is ordered after this one.
                compareTo = -1;
            }

            return compareTo;
        }
    }

    /**
     * Rotate icon
     *
     * @param imageIcon
     *          The iconIcon to rotate
     * @param angle
     *          The angle
     * @return the icon transformed
     */
    public static ImageIcon rotate(ImageIcon imageIcon, double angle) {
        int w = imageIcon.getIconWidth();
        int h = imageIcon.getIconHeight();
        // The result has the same w×h as the source. The ABGR type keeps the uncovered area
        // transparent.
        BufferedImage bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D graphics = bufferedImage.createGraphics();
        // The angle is in degrees, and the rotation is around the centre. Integer division puts
        // that centre at 7,7 for a 15-pixel icon. Corners that fall outside w×h are clipped, as
        // are the edges of a non-square icon turned 90 degrees.
        graphics.rotate(Math.toRadians(angle), w / 2, h / 2);
        // The source rectangle equals the destination rectangle, so the image is drawn unscaled. A
        // null imageIcon fails earlier with a NullPointerException.
        graphics.drawImage(imageIcon.getImage(), 0, 0, w, h, 0, 0, w, h, null);
        // Releases the native resources held by the graphics context once drawing is finished.
        graphics.dispose();
        return new ImageIcon(bufferedImage);
    }
}
