package fr.c3t.swing.calendar.timeline;

import fr.c3t.icon.IconDatabase;
import fr.c3t.lang.SystemUtil;
import fr.c3t.swing.SwingUtil;
import fr.c3t.util.DateUtil;
import fr.c3t.util.Duration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Panel displaying events on a time line, one line per column of the
 * underlying table model.
 */
public class TimeLinePanel extends RendererPanel implements Printable {
    /** Logger. */
    private static Logger logger = Logger.getLogger(TimeLinePanel.class);

    /** Maximum line height. */
    private static final int MAX_LINE_HEIGHT = 24;
    
    /** Minimum line height. */
    private static final int MIN_LINE_HEIGHT = 12;
    
    private static final int _20 = 20;
    
    /**
     * Number of description slot heights added to the parent height on entering extended view.
     */
    private static final int EXTENDED_VIEW_SLOTS = 8;
    
    /**
     * Number of description slot rows under the event lines.
     */
    private static final int DESCRIPTION_SLOT_COUNT = 15;
    
    /** Minimum number of hours displayed. */
    private static final long MIN_RENDERED_HOURS = 2;
    
    /** Maximum number of hours displayed. */
    private static final long MAX_RENDERED_HOURS = 24 * 365 * 3;

    /** Earliest date that can be displayed. */
    private static final long MIN_RENDERED_DATE =
            new GregorianCalendar(2000, 0, 1, 0, 0).getTime().getTime();

    /** Latest date that can be displayed. */
    private static final long MAX_RENDERED_DATE =
            new GregorianCalendar(2100, 0, 1, 0, 0).getTime().getTime();

    /** Indice of the first line that contains event displays. */
    static final int HEADER_LINE = 5;

    
    /** Default line height. */
    public static final int DEFAULT_LINE_HEIGHT = 20;
    
    /** Current line height. */
    protected int lineHeight = DEFAULT_LINE_HEIGHT;
    
    /** Pointer used for zooming. */
    protected ZoomPointer zoomPointer = new ZoomPointer(this);

    /** Pointer used for shifting zoom window. */
    protected ShiftPointer shiftPointer = new ShiftPointer(this);

    /** Row labels controller. */
    private RowLabels rowLabels = new RowLabels();
    
    /** Main popup menu. */
    private JPopupMenu mainPopupMenu = new JPopupMenu();

    /** Exit menu. */
    private JMenuItem exitMenuItem = new JMenuItem();
    
    /** Toggle mode menu. */
    private JMenuItem modeMenuItem = new JMenuItem();
    
    /** Go to dates menu. */
    private JMenuItem goToMenuItem = new JMenuItem();
    
    /** Search and filter menu. */
    private JMenuItem searchAndFilterMenuItem = new JMenuItem();

    /** Print menu. */
    private JMenuItem printMenuItem = new JMenuItem();

    /** Help menu. */
    private JMenuItem helpMenuItem = new JMenuItem();
    
    /** View rows menu. */
    private JMenuItem viewRowsMenuItem = new JMenuItem();
        
    /**
     * Default cursors have their hotspot at the top left, move cursors at 16,16.
     */
    private Cursor default_cursor =
            Toolkit.getDefaultToolkit().createCustomCursor(
                    Toolkit.getDefaultToolkit().createImage(
                    TimeLinePanel.class.getResource("images/default.gif")),
                    new Point(0, 0), "default");
    
    private Cursor default_day_cursor =
            Toolkit.getDefaultToolkit().createCustomCursor(
                    Toolkit.getDefaultToolkit().createImage(
                    TimeLinePanel.class.getResource("images/default_day.gif")),
                    new Point(0, 0), "default_day");
    
    private Cursor move_cursor =
            Toolkit.getDefaultToolkit().createCustomCursor(
                    Toolkit.getDefaultToolkit().createImage(
                    TimeLinePanel.class.getResource("images/move.gif")),
                    new Point(16, 16), "move");
    
    private Cursor move_day_cursor =
            Toolkit.getDefaultToolkit().createCustomCursor(
                    Toolkit.getDefaultToolkit().createImage(
                    TimeLinePanel.class.getResource("images/move_day.gif")),
                    new Point(16, 16), "move_day");
    
    private Cursor move_day_copy_cursor =
            Toolkit.getDefaultToolkit().createCustomCursor(
                    Toolkit.getDefaultToolkit().createImage(
                    TimeLinePanel.class.getResource("images/move_day_copy.gif")),
                    new Point(16, 16), "move_day_copy");
    
    private Cursor move_copy_cursor =
            Toolkit.getDefaultToolkit().createCustomCursor(
                    Toolkit.getDefaultToolkit().createImage(
                    TimeLinePanel.class.getResource("images/move_copy.gif")),
                    new Point(16, 16), "move_copy");
    
    /** Current list of events. */
    private EventManager eventManager;

    /** Component in which this panel is displayed. */
    private Component parent;

    /** Last mouse x position during mouse dragging. */
    private int lastMouseXPosition;
    
    /** Last mouse y position during mouse dragging. */
    private int lastMouseYPosition;

    /** Last mouse x position. */
    private int mouseXPosition;
    
    /** Last mouse y position. */
    private int mouseYPosition;
    
    /** Current first hour before shift. */
    private long firstRenderedHourBeforeShift;
    
    /** Current hour number before zoom. */
    private long numberOfRenderedHoursBeforeZoom;
    
    /** Renderers of the currently visible events. */
    private List visibleEventRenderers = new LinkedList();

    /** Determines whether the visible event renderer list has to be rebuilt. */
    private boolean rebuiltVisibleEventRenderers = true;

    /** TimeLine renderer. */
    private TimeLineRenderer timeLineRenderer = new TimeLineRenderer(this);
    
    /** Current event under mouse position (if any). */
    protected EventRenderer mouseOverRendererEvent;

    /** Event which is currently dragged. */
    protected EventView draggingEvent;

    /** Copy of Event which is currently dragged. */
    private EventView draggingEventBeforeDragging;

    /** True if currently draggingEvent is in "resize" mode. */
    private boolean draggingEventResize = false;
    
    /** Beginning date of dragged event. */
    private long lastBeginDate;

    /** End date of dragged event. */
    private long lastEndDate;

    /** Leftmost occupied x position of each description slot. */
    private int [] freeX = new int [16];

    /** Y position of the last description slot found. */
    private int freeSpaceY;

    /** Space between two date descriptions. */
    private int spaceBetweenDateDescriptions;

    /** Height of a description slot. */
    private int descriptionsSlotHeight;

    /** Determines the required parent frame height to display extended event description. */
    private int requiredDescriptionRendererHeight = 0;
    
    /** Top margin for extended view. */
    private int yDescriptionSlot0;

    /** Frame height returned once exiting extended view. */
    protected int mainFrameHeightBeforeExtendedView;
    
    /** Determines whether the view is extended. */
    private boolean extendedView = false;

    /** Determines whether the view has be started with extended mode. */
    private boolean startExtendedView = false;

    /** Underlying table model. */
    private TableModel tableModel;

    /** Beginning date of displayed diagram. */
    protected long firstRenderedDate = DateUtil.getHourTime(
            System.currentTimeMillis());
    
    /** Hour number of displayed diagram (one week). */
    protected long numberOfRenderedHours = 168;
    
    /** Determins le droit de cet utilisateur. */
    private int userRight;
    
    private TimeLinePanelListener timeLinePanelListener = new TimeLineEventEditor();

    /**
     * Constructor. Table model must be explicitly set.<br>
     * @param parent component in which the panel is displayed.
     */
    protected TimeLinePanel(Component parent) {
        this.parent = parent;

        // Keys reach this panel through the parent's key listener.
        parent.addKeyListener(this);

        eventManager = new EventManager();
        setBackground(Color.white);
        setCursor(default_cursor);
        firstRenderedDate = DateUtil.getBeginningOfDay().getTime();

        exitMenuItem.setText("Quitter");
        modeMenuItem.setText("Afficher détails");
        goToMenuItem.setText("Voir dates...");
        searchAndFilterMenuItem.setText("Filtrer...");
        printMenuItem.setText("Imprimer...");
        helpMenuItem.setText("Aide...");
        
        viewRowsMenuItem.setText(
                rowLabels.isVisible() ? "Cacher légende" : "Montrer légende");
        
        mainPopupMenu.add(modeMenuItem);
        mainPopupMenu.add(viewRowsMenuItem);
        mainPopupMenu.add(goToMenuItem);
        mainPopupMenu.add(searchAndFilterMenuItem);
        mainPopupMenu.add(printMenuItem);
        mainPopupMenu.add(helpMenuItem);
        
        modeMenuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mainPopupMenu.setVisible(false);
                        toggleViewMode();
                    }
                });

        goToMenuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        openGoToFrame();
                        mainPopupMenu.setVisible(false);
                    }
                });

        searchAndFilterMenuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        openSearchAndFilterFrame();
                        mainPopupMenu.setVisible(false);
                    }
                });

        printMenuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        openPrintFrame();
                        mainPopupMenu.setVisible(false);
                    }
                });
        
        helpMenuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mainPopupMenu.setVisible(false);
                    }
                });
        
        viewRowsMenuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mainPopupMenu.setVisible(false);
                        toggleRowView();
                    }
                });

        // A non-null tooltip registers the panel with the tooltip manager, so
        // getToolTipText(MouseEvent) is consulted. The delays below are set on the shared manager
        // and apply to every component.
        setToolTipText("");
        
        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        toolTipManager.setEnabled(true);
        toolTipManager.setDismissDelay(1000);
        toolTipManager.setInitialDelay(1000);
        toolTipManager.setReshowDelay(1000);
    }
    
    public static TimeLinePanel newInstance(Component component) {
        TimeLinePanel result = null;
        // The mouse-wheel subclass is loaded by name only on 1.4+ runtimes. Any failure there
        // falls back to the plain panel.
        if (SystemUtil.isOneDotFourOrMore()) {
            try {
                Class timeLinePanelMouseWheelSupportClass = Class.forName(
                    "fr.c3t.swing.calendar.timeline.TimeLinePanelMouseWheelSupport");
                Constructor constructor = timeLinePanelMouseWheelSupportClass.getConstructor(
                        new Class [] { Component.class });
                result = (TimeLinePanel) constructor.newInstance(new Object [] { component });
            } catch (Throwable ex) {
                logger.warn("cannot instanciate TimeLinePanelMouseWheelSupport");
                result = new TimeLinePanel(component);
            }
        } else {
            result = new TimeLinePanel(component);
        }
        return result;
    }
    
    /**
     * Returns 24X24 icon.
     * @return 24X24 icon.
     */
    public static ImageIcon getIcon_24_24() {
        return IconDatabase.TIMELINE_24;
    }
    
    /**
     * Returns 16X16 icon.
     * @return 16X16 icon.
     */
    public static ImageIcon getIcon_16_16() {
        return IconDatabase.TIMELINE_16;
    }

    /** @see javax.swing.JComponent#getToolTipText(MouseEvent)  */
    public String getToolTipText(MouseEvent event) {
        int y = event.getY();
        // Only event lines get a tooltip: the column name of that line. A table model must be set.
        if (y > lineHeight * HEADER_LINE && y < lineHeight * getMaxLineNumber()) {
            return tableModel.getColumnName(getLine(y));
        } else {
            return null;
        }
    }
    
    /**
     * Paints the events, the time line and the row labels.<br>
     * The visible renderer list is only rebuilt when it has been invalidated.
     * @see javax.swing.JComponent#paintComponent(Graphics)
     */
    public void paintComponent(Graphics graphics) {
        // Resizing panel ?
        requiredDescriptionRendererHeight = 0;
        // Outside extended view the line height follows the panel: height / (5 header lines + one
        // per column), kept within 12..24. Example: 300 px with 10 columns gives 300/15 = 20, and
        // a slot height of 20*_20/15. In extended view both stay fixed while the parent grows.
        if (!extendedView) {
            setLineHeight(getHeight() / getMaxLineNumber());
            descriptionsSlotHeight = (lineHeight * _20) / DESCRIPTION_SLOT_COUNT;
        }
        super.paintComponent(graphics);

        // Just draw visible renderers
        if (draggingEvent == null) {
            // Full rebuild: every event gets a renderer if it has none. Only those whose draw
            // reports them visible are kept for later paints, hit tests and printing.
            if (rebuiltVisibleEventRenderers) {
                rebuiltVisibleEventRenderers = false;
                visibleEventRenderers.clear();
                EventRenderer tmp_renderer;
                Iterator it = eventManager.getIterator();
                while (it.hasNext()) {
                    EventView eventView = (EventView) it.next();
                    tmp_renderer = eventView.getEventRenderer();
                        
                    // create a renderer if none is associated
                    if (tmp_renderer == null) {
                        tmp_renderer = new EventRenderer(eventView, this);
                        eventView.setEventRenderer(tmp_renderer);
                    }
                    // draw the event renderer if visible
                    if (tmp_renderer.draw((Graphics2D) graphics, true, false, false)) {
                        visibleEventRenderers.add(tmp_renderer);
                    }
                }
            } else {
                Iterator it = visibleEventRenderers.iterator();
                while (it.hasNext()) {
                    EventRenderer visibleEventRenderer = (EventRenderer) it.next();
                    visibleEventRenderer.draw((Graphics2D) graphics, true, false, false);
                }
            }
        } else {            
            // While dragging, the list is not rebuilt; the dragged renderer and its pre-drag copy
            // are appended if missing. The flag makes the first paint after the drag rebuild the
            // list.
            if (!visibleEventRenderers.contains(draggingEvent.getEventRenderer())) {
                rebuiltVisibleEventRenderers = true;
                visibleEventRenderers.add(draggingEvent.getEventRenderer());
            }
            if (draggingEventBeforeDragging != null &&
                    !visibleEventRenderers.contains(draggingEventBeforeDragging.getEventRenderer())) {
                visibleEventRenderers.add(draggingEventBeforeDragging.getEventRenderer());
            }
            
            Iterator it = visibleEventRenderers.iterator();
            while (it.hasNext()) {
                EventRenderer visibleEventRenderer = (EventRenderer) it.next();
                visibleEventRenderer.draw((Graphics2D) graphics, true, false, false);
            }
        }
        

        // Descriptions are drawn in two more passes over the same renderers. Each pass starts from
        // empty slot rows.
        if (extendedView) {
            // Note : double rendering is made in order to avoid obscuring event
            // cartridge by event description update
            resetSpaceMap();
            Iterator it = visibleEventRenderers.iterator();
            while (it.hasNext()) {
                EventRenderer visibleEventRenderer = (EventRenderer) it.next();
                visibleEventRenderer.draw((Graphics2D) graphics, false, true, false);
            }
            
            resetSpaceMap();
            it = visibleEventRenderers.iterator();
            while (it.hasNext()) {
                EventRenderer visibleEventRenderer = (EventRenderer) it.next();
                visibleEventRenderer.draw((Graphics2D) graphics, false, false, true);
            }
        }

        timeLineRenderer.draw((Graphics2D) graphics);
        zoomPointer.draw((Graphics2D) graphics);
        shiftPointer.draw((Graphics2D) graphics);
        
        rowLabels.draw((Graphics2D) graphics);

        if (mouseOverRendererEvent != null) {
            mouseOverRendererEvent.drawMouseOverDescription(
                    (Graphics2D) graphics, mouseXPosition, mouseYPosition);
        }

        // requiredDescriptionRendererHeight is only known once the descriptions above have been
        // drawn. So the parent is resized after this paint, to its pre-extension height plus what
        // the labels need.
        if (extendedView && requiredDescriptionRendererHeight > 
                getHeight() - getMaxLineNumber() * lineHeight) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    parent.setSize(parent.getWidth(),
                            requiredDescriptionRendererHeight +
                            mainFrameHeightBeforeExtendedView);
                    parent.paintAll(parent.getGraphics());
                }
            });
        }
        
        // One-shot switch to extended view. It is queued after a full paint because toggleViewMode
        // uses descriptionsSlotHeight, which this paint has just computed.
        if (startExtendedView) {
            startExtendedView = false;
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    toggleViewMode();
                }
            });
        }
    }
    
    /** @see Printable#print(Graphics, PageFormat, int)  */
    public int print(Graphics g, PageFormat pf, int p) {
        // Single page. The width is scaled to the page width and 30 line heights to its height. It
        // uses the renderer list of the last screen paint.
        if (p != 0) {
            return NO_SUCH_PAGE;
        }

        Graphics2D g2 = (Graphics2D) g;
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.scale(pf.getImageableWidth() / getWidth(),
                pf.getImageableHeight() / (30 * lineHeight));

        resetSpaceMap();
        Iterator it = visibleEventRenderers.iterator();
        while (it.hasNext()) {
            EventRenderer visibleEventRenderer = (EventRenderer) it.next();
            visibleEventRenderer.draw(g2, true, false, false);
        }

        // Note : double rendering is made in order to avoid obscuring event
        // cartridge by event description update
        resetSpaceMap();
        it = visibleEventRenderers.iterator();
        while (it.hasNext()) {
            EventRenderer visibleEventRenderer = (EventRenderer) it.next();
            visibleEventRenderer.draw(g2, false, true, false);
        }
            
        resetSpaceMap();
        it = visibleEventRenderers.iterator();
        while (it.hasNext()) {
            EventRenderer visibleEventRenderer = (EventRenderer) it.next();
            visibleEventRenderer.draw(g2, false, false, true);
        }
            
        timeLineRenderer.draw(g2);
        rowLabels.draw(g2);
        // Hide angle
        g2.setColor(Color.white);
        g2.fillRect(-100, 0, 100, lineHeight * 30);
        g2.setColor(Color.black);
        g2.drawRect(0, 0, getWidth(), 10 * lineHeight +
                (DESCRIPTION_SLOT_COUNT) * descriptionsSlotHeight);
        g2.dispose();
        return PAGE_EXISTS;
    }

    /** @see KeyListener#keyPressed(KeyEvent) */
    public void keyPressed(KeyEvent e) {
        int divider = 20;
                
        // Zoom step in percent: 50 below 24 hours, because integer truncation keeps small ranges
        // from changing at 20%. Example: 2*120/100 = 2, but 2*150/100 = 3. Ctrl doubles it, and
        // move shifts the whole range instead of 1/20 of it.
        int delta = (getNumberOfRenderedHours() < 24) ? 50 : 20;
            
        // Exact match: only Ctrl alone enables the shortcuts and the larger steps. Ctrl+Shift
        // takes the plain path.
        if (e.getModifiers() == InputEvent.CTRL_MASK) {
            if (e.getKeyCode() == KeyEvent.VK_M) {
                toggleViewMode();
                return;
            }
            if (e.getKeyCode() == KeyEvent.VK_A) {
                openGoToFrame();
                return;
            }
            if (e.getKeyCode() == KeyEvent.VK_F) {
                openSearchAndFilterFrame();
                return;
            }
            if (e.getKeyCode() == KeyEvent.VK_P) {
                openPrintFrame();
                return;
            }
            if (e.getKeyCode() == KeyEvent.VK_L) {
                toggleRowView();
                return;
            }
            divider = 1;
            delta = 2 * delta;
        }

        // While an event is dragged, keys only update the cursor and copy mode.
        if (draggingEvent == null) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_S:
                    if (e.getModifiers() == InputEvent.SHIFT_MASK) {
                        zoom(delta, false);
                    } else {
                        move(divider, false);
                    }
                    break;
                    
                case KeyEvent.VK_UP:
                case KeyEvent.VK_A:
                case KeyEvent.VK_ADD:
                    zoom(delta, true);
                    break;
                    
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_D:
                    if (e.getModifiers() == InputEvent.SHIFT_MASK) {
                        zoom(delta, true);
                    } else {
                        move(divider, true);
                    }                    
                    break;
                    
                case KeyEvent.VK_DOWN:
                case KeyEvent.VK_Q:
                case KeyEvent.VK_SUBTRACT:
                    zoom(delta, false);
                    break;
                    
                default:
                    break;
            }
    
            mouseOverRendererEvent = null;
    
            repaint();
        } else {
            cursorControl(e);
        }
    }

    /**
     * Shifts the displayed period.
     * @param divider fraction of the displayed period to shift by
     * @param right true to shift towards later dates
     */
    private void move(int divider, boolean right) {
        // Moves by 1/divider of the shown hours, at least one hour. Example: 168 h with divider 20
        // moves 8 hours.
        Calendar calendar = Converter.getCalendar(firstRenderedDate);
        if (right) {
            calendar.add(Calendar.HOUR_OF_DAY, Math.max(
                    (int) numberOfRenderedHours / divider, 1));
        } else {
            calendar.add(Calendar.HOUR_OF_DAY, Math.min(
                    (int) -numberOfRenderedHours / divider, -1));
        }
        setFirstRenderedDate(calendar.getTime().getTime());
    }

    /**
     * Changes the number of displayed hours.
     * @param delta zoom percentage
     * @param forward true to zoom in, false to zoom out
     */
    private void zoom(int delta, boolean forward) {
        // Forward zooms in by shrinking the range. Example: 168 h at 20% gives 134, and zooming
        // out gives 201. Limits come from setNumberOfRenderedHours.
        if (forward) {
            setNumberOfRenderedHours((int) (getNumberOfRenderedHours()
                    * (100 - delta) / 100));
        } else {
            setNumberOfRenderedHours((int) (getNumberOfRenderedHours()
                    * (100 + delta) / 100));
        }
    }

    /** @see KeyListener#keyReleased(KeyEvent) */
    public void keyReleased(KeyEvent e) {
        cursorControl(e);
    }

    /**
     * Starts zooming or shifting in the header, or dragging / creating an
     * event in the event lines.
     * @see MouseListener#mousePressed(MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
        mainPopupMenu.setVisible(false);
        setAntialiasing(false);

        if (zoomPointer.isVisible() ||
                shiftPointer.isVisible() ||
                draggingEvent != null) {
            return;
        }
        
        lastMouseXPosition = e.getX();
        lastMouseYPosition = e.getY();
        
        // Header area: the right button starts a zoom, the left button starts a shift. Both work
        // from the range saved here.
        if (lastMouseYPosition < lineHeight * HEADER_LINE) {
            numberOfRenderedHoursBeforeZoom = numberOfRenderedHours;
            firstRenderedHourBeforeShift = firstRenderedDate;

            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                // Left end fixed at 0, so the pointer spans from the panel edge to the mouse.
                zoomPointer.modify(0, lastMouseXPosition, lastMouseYPosition);
                zoomPointer.setVisible(true);
            }else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                shiftPointer.modify(lastMouseXPosition, lastMouseYPosition);
                shiftPointer.setVisible(true);
            }
        } else {
            if (lastMouseYPosition < lineHeight * getMaxLineNumber()) {
                // Only the left button alone, and only with a positive user right, can drag or
                // create events.
                if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 &&
                    (e.getModifiers() & InputEvent.BUTTON3_MASK) == 0 &&
                    userRight > 0) {
                    Iterator it = visibleEventRenderers.iterator();
                    while (it.hasNext()) {
                        EventRenderer visibleEventRenderer = (EventRenderer) it.next();
                        if (visibleEventRenderer.isUnderMouse(lastMouseXPosition, lastMouseYPosition)) {
                            EventView event = visibleEventRenderer.getEvent();
                            // An event whose editor is open cannot be dragged and only beeps.
                            // Otherwise a hidden copy of it is kept at the old place: Ctrl shows
                            // it (copy) and releasing without Ctrl deletes it (move).
                            if (event.getEditorFrame() == null) {
                                // open a clone to hide object
                                draggingEventBeforeDragging = event.clone2();
                                
                                draggingEvent = event; 
                                // just to refresh the event
                                eventManager.add(draggingEventBeforeDragging);
                                draggingEvent.getEventRenderer().setFocus(true);
                                eventManager.delete(draggingEventBeforeDragging);

                                EventRenderer eventRenderer = draggingEventBeforeDragging.getEventRenderer();
                                if (eventRenderer == null) {
                                    eventRenderer = new EventRenderer(draggingEventBeforeDragging, this);
                                    draggingEventBeforeDragging.setEventRenderer(eventRenderer);
                                }
                                draggingEventBeforeDragging.getEventRenderer().setVisible(false);
                                
                                mouseOverRendererEvent = draggingEvent.getEventRenderer();
                                lastBeginDate = draggingEvent.getBeginDate();
                                lastEndDate = draggingEvent.getEndDate();
                                draggingEventResize = false;
                            } else {
                                Toolkit.getDefaultToolkit().beep();
                            }
                            cursorControl(e);
                            return;
                        }
                    }

                    // no event found => create it
                    int group = (lastMouseYPosition - lineHeight * HEADER_LINE) / lineHeight;
                    long begin_UTC_ms = convertXPositionToDate(lastMouseXPosition);
                    
                    draggingEvent = new EventView(begin_UTC_ms, group, eventManager);
                    draggingEvent.setEndDate(begin_UTC_ms);
                    
                    draggingEventResize = true;
                    lastBeginDate = begin_UTC_ms;
                    lastEndDate = begin_UTC_ms;
                   
                    eventManager.add(draggingEvent);

                    EventRenderer eventRenderer = draggingEvent.getEventRenderer();
                    if (eventRenderer == null) {
                        eventRenderer = new EventRenderer(draggingEvent, this);
                        draggingEvent.setEventRenderer(eventRenderer);
                    }
                    eventRenderer.setFocus(true);
                    cursorControl(e);
                }
            }
        }
    }
    
    /**
     * Convert a x position to a date.
     * @param mouseXPosition the x location to convert
     * @return the date (ms) at this position.
     */
    private long convertXPositionToDate(int mouseXPosition) {
        // Multiplying before dividing keeps ms precision, using long because the hours are long.
        // Example: width 840, 168 h, x 420: start plus 84 hours. A zero width throws.
        return mouseXPosition * numberOfRenderedHours * 3600000 /
                getWidth() + firstRenderedDate;
    }

    /**
     * @see MouseListener#mouseMoved(MouseEvent)
     */
    public void mouseMoved(MouseEvent e) {
        mouseXPosition = e.getX();
        mouseYPosition = e.getY();

        // Hovering is checked only on event lines. The header shows a hand cursor to mark zoom and
        // shift.
        if (mouseYPosition > lineHeight * HEADER_LINE) {
            if (mouseYPosition < lineHeight * getMaxLineNumber()) {
                Iterator it = visibleEventRenderers.iterator();
                while (it.hasNext()) {
                    EventRenderer visibleEventRenderer = (EventRenderer) it.next();
                    if (visibleEventRenderer.isUnderMouse(mouseXPosition, mouseYPosition)) {
                        mouseOverRendererEvent = visibleEventRenderer;
                        setCursor(default_cursor);
                        repaint();
                        return;
                    }
                }
            }
            setCursor(default_cursor);
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        mouseOverRendererEvent = null;
        repaint();
    }

    /**
     * @see MouseMotionListener#mouseDragged(MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {
        mouseXPosition = e.getX();
        mouseYPosition = e.getY();
        if (zoomPointer.isVisible()) {
            setNumberOfRenderedHours(
                    convertXPositionToHours(lastMouseXPosition, mouseXPosition));
            zoomPointer.modify(0, mouseXPosition, mouseYPosition);
            repaint();
        } else if (shiftPointer.isVisible()) {
            // Shift is computed from the values saved at press time, not accumulated, so rounding
            // does not drift. Dragging right moves the start earlier. Example: width 840, 168 h,
            // drag 100 px left: 168*100/840 = 20 hours later.
            int delta_x = lastMouseXPosition - mouseXPosition;
            long delta_first_hour = ((numberOfRenderedHoursBeforeZoom * delta_x) /
                    getWidth());
            Calendar gc = Converter.getCalendar(firstRenderedHourBeforeShift);
            gc.add(Calendar.HOUR_OF_DAY, (int) delta_first_hour);
            setFirstRenderedDate(gc.getTime().getTime());
            shiftPointer.modify(mouseXPosition, mouseYPosition);
            repaint();
        } else if (draggingEvent != null) {
            draggingEvent.setLine(getLine(mouseYPosition));
            // Offset from the press point, in ms, applied to the dates saved at press. Shift snaps
            // to whole days only when moving; resizing and plain moves use Event.PRECISION_TIME
            // steps.
            long delta = (mouseXPosition - lastMouseXPosition) * numberOfRenderedHours *
                    3600000 / getWidth();
            boolean shift_pressed = false;
            if ((e.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK) {
                shift_pressed = true;
            }
            if (shift_pressed && !draggingEventResize) {
                // round to whole days
                delta = (delta / 86400000L) * 86400000L;
            } else {
                // round to five minutes
                delta = (delta / Event.PRECISION_TIME) * Event.PRECISION_TIME;
            }
            long new_begin_UTC_ms = lastBeginDate + delta;
            long new_end_UTC_ms = lastEndDate + delta;

            // A step that would leave the 2000..2100 range is ignored, and the event keeps its
            // last accepted dates.
            if (new_begin_UTC_ms > MIN_RENDERED_DATE &&
                    new_end_UTC_ms < MAX_RENDERED_DATE) {
                if (!draggingEventResize) {
                    draggingEvent.setBeginDate(new_begin_UTC_ms);
                    draggingEvent.setEndDate(new_end_UTC_ms);
                } else {
                    // Resize mode is used for new events, created with begin == end at the press
                    // point. A positive offset stretches the end and a negative one the begin, so
                    // the event grows either way from the press point.
                    if (shift_pressed) {
                        if (delta > 0) {                        
                            draggingEvent.setEndDate(Converter.ms2msdayboundary(
                                    new_end_UTC_ms));
                            draggingEvent.setBeginDate(Converter.ms2msdayboundary(lastBeginDate));
                        } else {
                            draggingEvent.setBeginDate(Converter.ms2msdayboundary(new_begin_UTC_ms));
                            draggingEvent.setEndDate(Converter.ms2msdayboundary(lastEndDate));
                        }
                    } else {
                        // shift not pressed
                        if (delta > 0) {
                            draggingEvent.setEndDate(new_end_UTC_ms);
                            draggingEvent.setBeginDate(lastBeginDate);
                        } else {
                            draggingEvent.setBeginDate(new_begin_UTC_ms);
                            draggingEvent.setEndDate(lastEndDate);
                        }
                    }
                }
                draggingEvent.changed();
            }
            cursorControl(e);
        }
    }

    /**
     * Zoom by drag: the hours shown scale by press x / current x, so dragging right zooms in.
     * Example: press at 400 with 168 h, drag to 800, giving 84 h. The max avoids dividing by zero
     * at x 0.
     */
    private int convertXPositionToHours(int lastMouseXPosition, int mouseXPosition) {
        return (int) ((lastMouseXPosition * numberOfRenderedHoursBeforeZoom) /
                Math.max(mouseXPosition, 1));
    }
    
    private int getLine(int mouseYPosition) {
        return Math.max(Math.min(
                (mouseYPosition - lineHeight * HEADER_LINE) / lineHeight,
                tableModel.getColumnCount() - 1), 0);
    }

    
    /**
     * Ends zooming, shifting or event dragging, or handles a right click
     * (zoom range, event display or popup menu).
     * @see MouseListener#mouseReleased(MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
        setAntialiasing(true);
        
        // Uses the last moved or dragged position, not the release point.
        if (mouseYPosition > lineHeight * HEADER_LINE) {
            setCursor(default_cursor);
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        
        int x = e.getX();
        int y = e.getY();
        
        if (zoomPointer.isVisible() || shiftPointer.isVisible()) {
            zoomPointer.setVisible(false);
            shiftPointer.setVisible(false);
            return;
        }
        
        // End of drag. A new event opens the editor as a creation. With Ctrl, the original stays
        // where it was and the moved one is also treated as new. Otherwise it is a move: the
        // editor gets the pre-drag copy, so a cancel can restore it, and the copy is removed from
        // view now.
        if (draggingEvent != null) {
            if (draggingEventResize) {
                showEventEditorPanel(draggingEvent, null, true);        
                draggingEventResize = false;
            } else if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                if (!draggingEventBeforeDragging.getEventRenderer().isVisible()) {
                    eventManager.add(draggingEventBeforeDragging);                        
                }
                draggingEventBeforeDragging.getEventRenderer().setVisible(true);
                showEventEditorPanel(draggingEvent, null, true);        
            } else {
                showEventEditorPanel(draggingEvent, draggingEventBeforeDragging, false);
                draggingEventBeforeDragging.delete();
            }
            draggingEvent.changed();
            rebuiltVisibleEventRenderers = true;
            draggingEventBeforeDragging = null;
            draggingEvent = null;
            return;
        }

        // Right button release: a horizontal drag zooms to the dragged range, in either direction.
        // A click opens an event, or the popup menu when no event is under it.
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            if (x != lastMouseXPosition) {
                long beginDate = MIN_RENDERED_DATE;
                long endDate = MAX_RENDERED_DATE;
                if (x < lastMouseXPosition) {
                    beginDate = convertXPositionToDate(x);
                    endDate = convertXPositionToDate(lastMouseXPosition);
                } else {
                    beginDate = convertXPositionToDate(lastMouseXPosition);
                    endDate = convertXPositionToDate(x);
                }

                // The first date must be set before the last one, because setLastRenderedDate
                // computes the hours from firstRenderedDate.
                setFirstRenderedDate(beginDate);
                setLastRenderedDate(endDate);                
                repaint();
            } else {
                Iterator it = visibleEventRenderers.iterator();
                while (it.hasNext()) {
                    EventRenderer visibleEventRenderer = (EventRenderer) it.next();
                    if (visibleEventRenderer.isUnderMouse(x, y)) {
                        if (visibleEventRenderer.getEvent().getEditorFrame() != null) {
                            return;
                        }
                        
                        mouseOverRendererEvent = null;

                        EventView event = visibleEventRenderer.getEvent();
                        if (userRight > 0) {
                            showEventEditorPanel(event, null, false);
                        } else {
                            // show read only dialog
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(DateUtil.formatFrenchDateTime(
                                    new Date(event.getBeginDate())));
                            buffer.append(" (Durée : ");                            
                            buffer.append(Duration.format(
                                    event.getEndDate() - event.getBeginDate())).append(")");
                            String title = buffer.toString();
                            
                            buffer = new StringBuffer();
                            buffer.append(event.getSummary());
                            buffer.append("\n").append(event.getDescription());
                            
                            JOptionPane.showMessageDialog(this,
                                    buffer.toString(), title, JOptionPane.INFORMATION_MESSAGE);
                        }
                        return;
                    }
                }

                mainPopupMenu.show(this, x, y);
            }
        }
    }

    /**
     * Open event editor asynchronously.
     * @param event the edited event
     * @param beforeDraggingEvent copy of the event before dragging, or null
     * @param isNewEvent true if the event has just been created
     */
    private void showEventEditorPanel(final EventView event, final EventView beforeDraggingEvent, final boolean isNewEvent) {
        // The editor runs after the current mouse event has been fully handled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showEventEditorPanelImpl(event, beforeDraggingEvent, isNewEvent);
            }
        });
    }
    
    /**
     * Notifies the listener and applies its answer to the event.
     * @param event the edited event
     * @param beforeDraggingEvent copy of the event before dragging, or null
     * @param isNewEvent true if the event has just been created
     */
    private void showEventEditorPanelImpl(EventView event,
            EventView beforeDraggingEvent, boolean isNewEvent) {
        // Copy taken before the listener can change the event.
        EventView clone = event.clone2();
        int actionCommand = 0;
        if (isNewEvent) {
            actionCommand = timeLinePanelListener.eventCreated(event);
        } else {
            actionCommand = timeLinePanelListener.eventModified(event);
        }
        
        // manage results
        if (actionCommand == TimeLinePanelListener.CANCEL_ACTION_COMMAND) {
            if (beforeDraggingEvent != null) {
                event.delete();
                beforeDraggingEvent.getEventManager().add(beforeDraggingEvent);
                if (beforeDraggingEvent.getEventRenderer() != null) {
                    beforeDraggingEvent.getEventRenderer().setVisible(true);
                }
            }

            if (isNewEvent) {
                event.delete();
            }
        } else if (actionCommand == TimeLinePanelListener.OK_ACTION_COMMAND) {
            if (beforeDraggingEvent == null && !isNewEvent) {
                beforeDraggingEvent = clone;                    
            }
            event.changed();
        } else if (actionCommand == TimeLinePanelListener.DELETE_ACTION_COMMAND) {
            event.delete();
        }

        event.setEditorFrame(null);
    }

    /**
     * Updates the cursor and the copy state of the dragged event.
     * @param e the input event holding the modifiers
     */
    private void cursorControl(InputEvent e) {
        // Ctrl can be pressed or released during a drag, which switches between copy and move. The
        // pre-drag copy is added to or removed from the manager only when its visibility really
        // changes, so it is never added twice.
        if (draggingEvent == null) {
            return;
        }
        if (draggingEventResize) {
            if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                setCursor(default_day_cursor);
            } else {
                setCursor(default_cursor);
            }
        } else if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
            if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                setCursor(move_day_copy_cursor);
            } else {
                setCursor(move_copy_cursor);                
            }
            if (!draggingEventBeforeDragging.getEventRenderer().isVisible()) {
                eventManager.add(draggingEventBeforeDragging);
            }

            draggingEventBeforeDragging.getEventRenderer().setVisible(true);
            draggingEvent.changed();
        } else {
            if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                setCursor(move_day_cursor);
            } else {
                setCursor(move_cursor);
            }

            if (draggingEventBeforeDragging.getEventRenderer().isVisible()) {
                eventManager.delete(draggingEventBeforeDragging);
            }
            
            draggingEventBeforeDragging.getEventRenderer().setVisible(false);
            draggingEvent.changed();
        }
    }

    /** Allow notifying that new events have arrived. */
    void rebuiltVisibleEventRendererList() {
        rebuiltVisibleEventRenderers = true;
    }

    /**
     * @return firstRenderedDate
     */
    public long getFirstRenderedDate() {
        return firstRenderedDate;
    }

    /**
     * @param date the first hour to display
     */
    public void setFirstRenderedDate(long date) {
        // The start is truncated to the hour and kept in range so the shown period ends before
        // 2100. That limit depends on the current hours, so set the hours first when both change.
        date = DateUtil.getHourTime(date);
        rebuiltVisibleEventRenderers = true;
        this.firstRenderedDate = Math.min(Math.max(MIN_RENDERED_DATE, date),
                MAX_RENDERED_DATE - numberOfRenderedHours * 3600000);
    }

    /**
     * @return numberOfRenderedHours
     */
    public long getNumberOfRenderedHours() {
        return numberOfRenderedHours;
    }

    /**
     * @param hours number of hours to display
     */
    public void setNumberOfRenderedHours(int hours) {
        rebuiltVisibleEventRenderers = true;
        // Hours are kept within 2..26280 (three years) and within the hours left before 2100 from
        // the current start.
        this.numberOfRenderedHours = Math.min(Math.min(Math.max(MIN_RENDERED_HOURS, hours),
                MAX_RENDERED_HOURS),
                (MAX_RENDERED_DATE - firstRenderedDate) / 3600000);
    }
    
    /** 
     * Set the last rendered date.
     * @param lastDate the last date to render
     */
    public void setLastRenderedDate(long lastDate) {
        // The last date's hour is included. Example: start 08:00, last 10:30 gives 11:00, so 3
        // hours.
        lastDate = DateUtil.getHourTime(lastDate) + 3600000;
        int hours = (int) ((lastDate - firstRenderedDate) / 3600000);
        setNumberOfRenderedHours(hours);
        repaint();
    }
    
    /**
     * @return the maximum value of lines.
     */
    int getMaxLineNumber() {
        // Five header lines plus one per column, or just 5 without a model.
        return HEADER_LINE + (tableModel == null ? 0 : tableModel.getColumnCount());
    }

    private void openGoToFrame() {
        JDialog goToFrame = new GoToFrame(this);
        SwingUtil.centerDialog(goToFrame, true);
        goToFrame.setVisible(true);
    }

    private void openSearchAndFilterFrame() {
        SearchAndFilterDialog searchAndFilterFrame = new SearchAndFilterDialog(this);
        searchAndFilterFrame.setInitialFocus(
                searchAndFilterFrame.getInitialFocusComponent());
        SwingUtil.centerDialog(searchAndFilterFrame, true);
        searchAndFilterFrame.setVisible(true);
    }

    /**
     * Print method in landscape mode.<br>
     */
    private void openPrintFrame() {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        PageFormat page_format = printerJob.defaultPage();
        page_format.setOrientation(PageFormat.LANDSCAPE);
        printerJob.setPrintable(this, page_format);
        if (printerJob.printDialog()) {
            try {
                printerJob.print();
            } catch (Exception e) {
                logger.error("Cannot print ?!", e);
            }
        }
    }


    /**
     * Toggles between normal and extended view.<br>
     */
    private void toggleViewMode() {
        if (extendedView) {
            modeMenuItem.setText("Afficher détails");
            parent.setSize(parent.getWidth(), mainFrameHeightBeforeExtendedView);
        } else {
            modeMenuItem.setText("Masquer détails");
            // The height before extension is kept so leaving extended view restores it. Extending
            // adds 8 slot heights.
            mainFrameHeightBeforeExtendedView = parent.getHeight();
            parent.setSize(parent.getWidth(), mainFrameHeightBeforeExtendedView +
                    EXTENDED_VIEW_SLOTS * descriptionsSlotHeight);
        }
        extendedView = !extendedView;
        parent.paintAll(parent.getGraphics());
    }

    /**
     * @return true if in "extended view" mode.
     */
    boolean isInExtendedView() {
        return extendedView;
    }

    /**
     * @return requiredDescriptionRendererHeight
     */
    int getRequiredDescriptionRendererHeight() {
        return requiredDescriptionRendererHeight;
    }
    
    /**
     * Toggles view rows from off to on.<br>
     */
    private void toggleRowView() {
        // The text is chosen from the state before the flip.
        viewRowsMenuItem.setText(
                rowLabels.isVisible() ? "Montrer légende" : "Cacher légende");
        rowLabels.setVisible(!rowLabels.isVisible());
        
        repaint();
    }

    /**
     * Notifies that an event has changed (avoid displaying the dragging mask).
     */
    void changed() {
        // During a drag the list is kept as is, so the dragged event and its copy stay drawn.
        if (draggingEvent == null) {
            rebuiltVisibleEventRenderers = true;
        }
        repaint();
    }
    
    /**
     * Get a free space to display an hour descriptor text.
     * @return x position of the description
     */
    int getFreeSpaceX(int x_rectangle, int width) {
        // Places one description label in the first of the 15 slot rows that has room for it, and
        // returns its x. freeX[i] is the leftmost x already used in row i. A row takes the label
        // only if the label, plus spacing, ends left of that x. An unused row holds the panel
        // width, so it always stops the search. Example: width 800, spacing 8, row 0 used from
        // 300. A label at x 250 of width 60 needs 250+60+8 = 318 > 300, so it goes to row 1, and
        // freeX[1] becomes 242.
        int description_slot = 0;
        int panel_width = this.getWidth();
        while (description_slot < DESCRIPTION_SLOT_COUNT &&
                freeX[description_slot] < x_rectangle +
                width + spaceBetweenDateDescriptions &&
                freeX[description_slot] < panel_width) {
            description_slot++;
        }
        // The height needed below the event lines grows with the deepest row used, capped at 15
        // rows. paintComponent reads it after drawing to decide whether the parent must grow.
        requiredDescriptionRendererHeight = Math.max(
                requiredDescriptionRendererHeight,
                Math.min(DESCRIPTION_SLOT_COUNT, description_slot + 1) * descriptionsSlotHeight);
        // Every row is full. The label goes into the row with the most room on its left, just left
        // of that row's leftmost text, so its x can be negative.
        if (description_slot == DESCRIPTION_SLOT_COUNT) {
            int best_description_slot = 0;
            for (int i = 1; i < DESCRIPTION_SLOT_COUNT; i++) {
                if (freeX[best_description_slot] < freeX[i]) {
                    best_description_slot = i;
                }
            }
            freeSpaceY = yDescriptionSlot0 + best_description_slot * descriptionsSlotHeight;
            x_rectangle = freeX[best_description_slot] -
                    width - spaceBetweenDateDescriptions;
            freeX[best_description_slot] = x_rectangle;
            return x_rectangle;
        }
        
            
        // A label that would pass the right edge is pulled back inside it. The max below keeps at
        // least one spacing from the left edge, and the stored x keeps one spacing before the
        // label.
        if (x_rectangle + width + spaceBetweenDateDescriptions > panel_width) {
            x_rectangle = panel_width - width - spaceBetweenDateDescriptions;
        }
        x_rectangle = Math.max(x_rectangle, spaceBetweenDateDescriptions);
        freeX[description_slot] = x_rectangle - spaceBetweenDateDescriptions;
        
        freeSpaceY = yDescriptionSlot0 + description_slot * descriptionsSlotHeight;

        return x_rectangle;
    }

    /**
     * @return the last freeSpaceY.
     */
    int getFreeSpaceY() {
        return freeSpaceY;
    }

    /**
     * Set the line height.
     * @param lineHeight new line height.
     */
    private void setLineHeight(int lineHeight) {
        this.lineHeight = Math.min(Math.max(lineHeight, MIN_LINE_HEIGHT),
                MAX_LINE_HEIGHT);
    }

    /**
     * Frees all description slots.
     */
    private void resetSpaceMap() {
        // Must run before each description pass. It sets every row to empty (the panel width),
        // spacing to 1% of the width, and the first row just below the last event line.
        int panel_width = getWidth();
        for (int i = 0; i < DESCRIPTION_SLOT_COUNT; i++) {
            freeX[i] = panel_width;
        }
        spaceBetweenDateDescriptions = panel_width / 100;
        yDescriptionSlot0 = lineHeight * getMaxLineNumber() + descriptionsSlotHeight / 5;
    }

    /**
     * Pointer showing a zoom range on timeline.
     */
    public static class ZoomPointer {
        /** Left abscisse position. */
        private int x_1;

        /** Right abscisse position. */
        private int x_2;

        /** y position. */
        private int y;

        /** True if the pointer should be depicted on screen during the next call to draw(). */
        private boolean isVisible;

        /** Panel on which this component is drawn. */
        protected JPanel panel;
        
        /**
         * Constructor.
         * @param p panel on which the component is drawn.
         */
        public ZoomPointer(JPanel p) {
            panel = p;
        }

        /**
         * Draws the component on the given graphic object.
         * @param g2 drawing object
         */
        public void draw(Graphics2D g2) {
            if (!isVisible) {
                return;
            }

            g2.setColor(Color.yellow);
            g2.fill3DRect(x_1, y, x_2 - x_1, 2, true);
            g2.fill3DRect(x_1, 0, 2, panel.getHeight(), true);
            g2.fill3DRect(x_2, 0, 2, panel.getHeight(), true);
            
            Polygon arrow = new Polygon();
            arrow.addPoint(x_1, y);
            arrow.addPoint(x_1+10, y-7);
            arrow.addPoint(x_1+10, y+7);
            g2.fillPolygon(arrow);

            arrow = new Polygon();
            arrow.addPoint(x_2, y);
            arrow.addPoint(x_2-10, y-7);
            arrow.addPoint(x_2-10, y+7);
            g2.fillPolygon(arrow);
        }

        /**
         * Change pointer coordinates.<br>
         * @param x1 left x coordinate
         * @param x2 right x coordinate
         * @param y1 y coordinate
         */
        private void modify(int x1, int x2, int y1) {
            x_1 = x1;
            x_2 = x2;
            y = y1;
        }

        /**
         * Shows or hides pointer.
         * @param v true if pointer has to be shown in diagram.
         */
        private void setVisible(boolean v) {
            isVisible = v;
        }

        /**
         * Determines if the pointer is visible during the next call to draw().
         * @return true if pointer is visible.
         */
        boolean isVisible() {
            return isVisible;
        }
    }


    /**
     * Pointer showing the shift of the displayed period on timeline.<br>
     */
    public static class ShiftPointer {
        /** Center abscisse position. */
        private int x_2;

        /** y position. */
        private int y;

        /** True if the pointer should be depicted on screen during the next call to draw(). */
        boolean isVisible;

        /** Panel on which this component is drawn. */
        protected JPanel panel;

        /**
         * Constructor.
         * @param p panel on which the component is drawn.
         */
        public ShiftPointer(JPanel p) {
            panel = p;
        }
        
        /**
         * Draws the component on the given graphic object.
         * @param g2 drawing object
         */
        public void draw(Graphics2D g2) {
            if (!isVisible) {
                return;
            }

            g2.setColor(Color.red);
            g2.fill3DRect(x_2-17, y, 34, 2, true);
            g2.fill3DRect(x_2, 0, 2, panel.getHeight(), true);
            
            Polygon arrow = new Polygon();
            arrow.addPoint(x_2-20, y);
            arrow.addPoint(x_2-10, y-7);
            arrow.addPoint(x_2-10, y+7);
            g2.fillPolygon(arrow);
            
            arrow = new Polygon();
            arrow.addPoint(x_2+20, y);
            arrow.addPoint(x_2+10, y-7);
            arrow.addPoint(x_2+10, y+7);
            g2.fillPolygon(arrow);
        }

        /**
         * Change pointer coordinates.<br>
         * @param x2 x coordinate
         * @param y1 y coordinate
         */
        private void modify(int x2, int y1) {
            x_2 = x2;
            y = y1;
        }

        /**
         * Shows or hides pointer.
         * @param v true if pointer has to be shown in diagram.
         */
        private void setVisible(boolean v) {
            isVisible = v;
        }

        /**
         * Determines if the pointer is visible during the next call to draw().
         * @return true if pointer is visible.
         */
        boolean isVisible() {
            return isVisible;
        }
    }

	public int getUserRight() {
		return userRight;
	}

	public void setUserRight(int userRight) {
		this.userRight = userRight;
	}
   
    /**
     * Sets a timeline panel listener (events created, modified).
     * @param timeLinePanelListener new timeline panel listener value.
     */
    public void setTimeLinePanelListener(
            TimeLinePanelListener timeLinePanelListener) {
        this.timeLinePanelListener = timeLinePanelListener;
    }
    
    /**
     * Converts a date to an x position in the current timeline.
     * @param date wanted date (ms).
     * @return the associated x position.
     */
    public int convertDateToXposition(long date) {
        // Inverse of convertXPositionToDate. Example: 84 hours after the start on a 840 px, 168 h
        // view gives x 420.
        return (int) ((date - getFirstRenderedDate()) * getWidth() /
                (getNumberOfRenderedHours() * 3600000));
    }
    
    /**
     * @return tableModel
     */
    public TableModel getTableModel() {
        return tableModel;
    }

    /**
     * @param tableModel new table model for this diagram.
     */
    public void setTableModel(TableModel tableModel) {
        this.tableModel = tableModel;
        eventManager.setTableModel(tableModel);
        rebuiltVisibleEventRenderers = true;
        // Example: line height 20 and 10 columns give 5*20 + 12 + 10*19 = 302 px.
        setPreferredSize(new Dimension(800, HEADER_LINE * lineHeight + 12 +
                (this.tableModel != null ?
                        this.tableModel.getColumnCount() * (lineHeight - 1) : 0)));
    }
    
    /**
     * Sets the event collection to display on diagram.<br>
     * @param events new event list.
     */
    public void setEvents(Collection events) {
        rebuiltVisibleEventRenderers = true;
        eventManager.setEvents(events);
    }

    /**
     * @return associated events.
     */
    public List getEvents() {
        return eventManager.getEvents();
    }
    
    /**
     * Returns the visible event collection.
     * @return visible event collection.
     */
    public Collection getVisibleEvents() {
        List result = new LinkedList();
        Iterator it = visibleEventRenderers.iterator();
        while (it.hasNext()) {
            EventRenderer element = (EventRenderer) it.next();
            result.add(element.getEvent());
        }
        return result;
    }
    
    /**
     * Determines the number of visible events on panel.
     * @return number of visible events on panel.
     */
    public int getNumberOfVisibleEvents() {
        return visibleEventRenderers.size();
    }
    
    /**
     * Row labels hide or shown controller.
     */
    public class RowLabels {
        /** Determines if row label is hide or shown. */
        private boolean visible = false;
        
        /** Determines whether tmp parameters have to be recalculated. */
        private boolean parentPanelResized = true;
        
        /** Current font. */
        private Font font;
        
        /** Current height. */
        private int height;
        
        /** Current space beteen label and label rectangle. */
        private int space;

        /** Colors of lines. */
        private Map colorByLine = new HashMap();
        
        /**
         * Draws the label component on the given graphic object starting with the mouse.
         * @param g2 drawing object
         */
        public void draw(Graphics2D g2) {
            if (!visible) {
                return;
            }

            if (parentPanelResized) {
                font = timeLineRenderer.getFont();
                height = lineHeight * 5 / 6;
                space = (int) font.getStringBounds("t",
                    g2.getFontRenderContext()).getWidth();
            }

            int width;
            int x;
            int y;
                        
            for (int line = 0; line < getMaxLineNumber() - HEADER_LINE; line++) {
                String label = tableModel.getColumnName(line);
                // Empty column names draw no label.
                if (label.length() == 0) {
                    continue;
                }
                
                Rectangle2D bounds = font.getStringBounds(label,
                    g2.getFontRenderContext()); 
                width = (int) bounds.getWidth() + space * 2;
                x = space;
                y = (HEADER_LINE + line) * lineHeight + (lineHeight - height) / 2;

                // A label moves right out of the way while the mouse is on its line and within its
                // width plus 5 px.
                if (mouseXPosition < width + 500 / 100 && 
                    mouseYPosition > (HEADER_LINE + line) * lineHeight &&
                    mouseYPosition < (1 + HEADER_LINE + line) * lineHeight) {
                    x = space + width;
                }

                g2.setFont(font);

                // Each line gets a random color once, then keeps it.
                Integer lineI = new Integer(line);
                Color color = (Color) colorByLine.get(lineI);
                if (color == null) {
                    color = EventView.getRandomColor();
                    colorByLine.put(lineI, color);
                }
                g2.setColor(color);

                g2.fillRoundRect(x, y, width, height, height, height);
                g2.setColor(Color.black);
                g2.drawRoundRect(x, y, width, height, height, height);

                g2.setColor(Color.black);
                g2.drawString(label, x + space, y - (int) bounds.getY());
            }
        }
                                                
        /**
         * Set visible status of row labels.
         * @param v true to set the component visible.
         */
        public void setVisible(boolean v) {
            visible = v;
        }

        /**
         * @return visible
         */
        public boolean isVisible() {
            return visible;
        }
    }
}
