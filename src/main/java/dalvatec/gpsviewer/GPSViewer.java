/*
 * Provides an interactive viewer and editor for one GPS track with its course points, plus a
 * separate waypoint list and a set of geotagged pictures, all drawn on a MapPanel. A TrackTable
 * and an altitude-profile TourChart sit beside the map. Menu and toolbar actions are looked up by
 * name in the commands table and call private methods here. Most edits change `track` and then
 * call trackChanged, which rebuilds the table rows, the profile chart and the map layers in that
 * order. Throughout, a point whose latitude or longitude is exactly 0 counts as invalid and is
 * skipped in distances, table rows and course-point matching. The map, the table and the chart
 * crosshair stay in step through showTrackPoint, showTrackPointInChart and chartProgress, with
 * lockMode breaking the loop between them.
 */
package dalvatec.gpsviewer;

import dalvatec.core.DalvaTec;
import dalvatec.core.DynMenuBar;
import dalvatec.core.DynToolBar;
import dalvatec.core.BxpPanel;
import dalvatec.filter.ImportTours;
import dalvatec.gps.GeoUtils;
import dalvatec.gps.TCXDefinitions;
import dalvatec.gps.Track;
import dalvatec.gps.TrackReader;
import dalvatec.gps.TrackWriter;
import dalvatec.gps.WayPtReader;
import dalvatec.gpsviewer.overlays.OverlayManager;
import dalvatec.graphic.ChartViewer;
import dalvatec.graphic.TourChart;
import dalvatec.picture.Picture;
import dalvatec.picture.PictureReader;
import dalvatec.picture.PictureWriter;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;
import dalvatec.ui.AboutBox;
import dalvatec.ui.BxpFileChooser;
import dalvatec.ui.InfoBox;
import dalvatec.ui.InputField;
import dalvatec.ui.TourTree;
import dalvatec.ui.UIUtils;
import dalvatec.util.DoubleInputVerifier;
import dalvatec.util.LinkLabel;
import dalvatec.util.PgmFileFilter;
import dalvatec.util.SimpleHTMLViewer;
import dalvatec.util.Trace;
import dalvatec.util.Utils;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.plot.XYPlot;

/**
 * Main program class for GPSviewer
 * 
 */
public class GPSViewer extends JFrame implements ChartProgressListener {
	private static final long serialVersionUID = 4667293390966545265L;
	/**
	 * Draws the track, course points, waypoints and pictures. getUserPt also converts
	 * latitude/longitude to screen pixels, which every click hit test and the course-point
	 * matching use, so their results depend on the current zoom.
	 */
	private MapPanel map;
	private JPanel profile;
	/**
	 * One horizontal scroll bar shared by every internal chart; createInternalChart removes its
	 * old listeners and resets its maximum and visible amount for each new chart.
	 */
	private JScrollBar jSBTourChart = new JScrollBar(JScrollBar.HORIZONTAL);

	/**
	 * True while the profile pane is part of the vertical split. It starts from the settings and
	 * is flipped only by switchShowProfil, which also writes it back to the settings.
	 */
	private boolean showProfil = true;

	/**
	 * Static, so it outlives one window. It stays at its previous value (null on first use) when
	 * DalvaTec.getSettings throws, and many paths below check it for null before use.
	 */
	private static Settings settings;
	private static Localizer local;
	/**
	 * Maps each action's Action.NAME, which is one of the action-name constants below, to the
	 * Action itself; it is handed to DynMenuBar and DynToolBar together with their resource keys.
	 */
	private Hashtable<Object, Action> commands;
	/**
	 * Default window sizes in pixels: WIDTH_TRACKS fixes the width of the table column, and
	 * HEIGHT_PROFIL is the profile pane's minimum height (its maximum is twice that).
	 */
	private static final int WIDTH = 700;
	private static final int WIDTH_TRACKS = 220;
	private static final int HEIGHT = 700;
	private static final int HEIGHT_PROFIL = 200;
	/**
	 * Set by every constructor call; used for the frame title and the manual viewer's title.
	 */
	private static String PROGNAME;
	private DynMenuBar menubar;
	private DynToolBar toolbar;
	private JPanel splitPanel;
	private JSplitPane vertSplitPane;
	private JSplitPane horzSplitPane;

	/**
	 * Full path of the waypoint file: the data directory (or the working directory without
	 * settings) plus a localized file name. readWaypoints loads it at startup and saveWaypoints
	 * rewrites it after each save or import.
	 */
	private static String waypointsFile;
	/**
	 * The track being edited. readTrack fills this same instance through copyFrom, so objects that
	 * were given the reference earlier, such as SimulateHandler or a GPS device, see the new
	 * points; setTrack replaces it instead.
	 */
	private Track track = new Track();
	private Track waypoints = new Track();
	/**
	 * Holds one row per valid point only, numbered from 1. When invalid points exist, row and
	 * track index differ, and getTrackIndex maps a row back.
	 */
	private TrackTable trTable;
	/**
	 * Its text, when not empty, is copied into the track name before export, save, exit-save and
	 * GPS transfer.
	 */
	private InputField trackNameField = new InputField("track");
	/**
	 * Pictures accepted by addPicture, each carrying a track point matched by EXIF time;
	 * removePicture and showPicture(int) address them by index.
	 */
	private Vector<Picture> pictures = new Vector<Picture>();

	/**
	 * Internal profile chart; null until a profile is first drawn, then replaced by a new
	 * TourChart on each trackChanged.
	 */
	private TourChart chart = null;
	/**
	 * Profile file set by initTracks, relative to the data directory. When not empty,
	 * showAltitudeProfile first tries to import a tour from it before deriving one from the track.
	 */
	private String realProfilename = "";
	/**
	 * Static frame that closeWindows disposes when set.
	 */
	public static JFrame gpsWindow = null;

	// Window for editing waypoints
	public static JFrame wptWindow = null;

	/**
	 * Table inside wptWindow, created anew on each editWaypoints; readGPXWaypoints does nothing
	 * unless both it and the window are set.
	 */
	private WayPtTable wptTable = null;
	/**
	 * Receives single left clicks and right-click submenu requests on the map.
	 */
	private Routing routing;
	/**
	 * Set by SimulateAction; while its simulation is active, chartProgress ignores chart events,
	 * so the table is not moved by the chart.
	 */
	private SimulateHandler simHandler = null;
	/**
	 * The first loaded file that is not CSV, CDM or a course file. saveAction writes to it,
	 * exitAction derives the proposed file name from it, and GPSEdgeDevice receives it.
	 */
	private String filename = "";

	/**
	 * Seconds after the last earlier track point on the same day within which getTrackPts still
	 * matches a picture to that point when no later point exists.
	 */
	private final double TIME_DELTA = 600.; // 10 * 60;
	/**
	 * Click radius in pixels: pictures and course points hit within the full value, table track
	 * points and course-point matching within half. The default of 10 becomes 26 in touch mode.
	 */
	private int PointDistance = 10;
	/**
	 * Size handed to Picture before pictures are imported.
	 */
	private static final int PicWidth = 600;
	private static final int PicHeight = 400;

	/**
	 * Set by showTrackPointInChart before it moves the crosshair. The next DRAWING_FINISHED event
	 * in chartProgress clears it instead of selecting a table row, which stops table and chart
	 * from driving each other in a loop.
	 */
	private boolean lockMode = false;
	/**
	 * Unsaved-modification flag: trackChanged, updateTrack and editTrack set it; a successful
	 * export or save clears it; exitAction asks to save while it is set.
	 */
	private boolean changes = false;

	/**
	 * Passed to file choosers, the toolbar, the overlay manager and the GPS device classes; also
	 * widens the hit radius.
	 */
	private boolean touchOptimized = false;
	/**
	 * Handed to map.showCoursePoints: the left and right flags mark direction course points, the
	 * general flag marks the others.
	 */
	private ImageIcon courseGeneralIcon = null;
	private ImageIcon courseLeftIcon = null;
	private ImageIcon courseRightIcon = null;

	/**
	 * External chart window opened by showAltitudeProfile(false). Its crosshair is kept in step
	 * like the internal one, and it is set to null if reaching its chart throws.
	 */
	private ChartViewer chartViewer = null;

	/**
	 * Manages overlay tracks: resolves dropped tree nodes to files, adds dropped overlays, loads
	 * overlays and owns a window closed by closeWindows.
	 */
	public OverlayManager ovlManager;
	/**
	 * Reads track files for readTrack.
	 */
	public TrackManager trackManager;

	private static Logger logger = Logger.getLogger(GPSViewer.class.getName());

	public GPSViewer(String progname, boolean argTouchOptimized) {
		// Delegates with showOptions false, so the toolbar gets no options button.
		this(progname, argTouchOptimized, false);
	}

	public GPSViewer(String progname, boolean argTouchOptimized, boolean showOptions) {
		int traceEntry = Trace.entry(2, "GPSViewer()", "");

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		touchOptimized = argTouchOptimized;
		if (touchOptimized) {
			// 10 + 16 = 26 px for pictures and course points, so track-point hits use 13 px.
			PointDistance += 16;
		}

		// settings is read first; if either call throws a RuntimeException, local falls back to a
		// Localizer for the default locale and settings keeps whatever value it already had.
		try {
			settings = DalvaTec.getSettings();
			local = Settings.getLocal();
		} catch (RuntimeException e) {
			local = new Localizer(Locale.getDefault());
		}

		// Without settings the window is centred: on a 1920x1080 screen it is placed at (610, 190)
		// with 700x700 pixels.
		if (settings != null) {
			setLocation(settings.getGpsLocation());
			setSize(settings.getGpsSize());
			showProfil = settings.getShowProfile();
		} else {
			setLocation((screen.width / 2) - (WIDTH / 2), (screen.height / 2) - (HEIGHT / 2));
			setSize(WIDTH, HEIGHT);
		}
		// ResizeListener copies location and size into the settings on every move and resize.
		this.addComponentListener(new ResizeListener());

		GPSViewer.PROGNAME = progname;
		setTitle(PROGNAME);

		ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
		setIconImage(logo.getImage());

		getContentPane().setLayout(new BorderLayout());

		// Maps: Managed map Tile provider or dummy map
		if (settings != null && settings.getTileProvider() != null) {
			map = new MapPanel(settings.getTileProvider(), true, settings.getGpsviewerHomeLat(),
					settings.getGpsviewerHomeLon());
			map.setLineColor(settings.getGpsviewerLineColor());
			map.setOverlayColor(settings.getGpsviewerOverlayColor());
			map.setPointColor(settings.getGpsviewerTrackPtColor());
			map.setLineWidth(settings.getGpsviewerLineWidth());
			map.setOnlineTileProvider(settings.getGpsviewerTileProvider());
		} else {
			map = new MapPanel();
		}
		// Track points are hidden by default; the symbols set here are used for pictures, flags,
		// start notes and bullets.
		map.setShowTrackPoints(false);
		map.setPreferredSize(new Dimension(WIDTH, (HEIGHT - HEIGHT_PROFIL)));
		map.setPhotosymbol(local.getImageIcon("photo-small"));
		map.setFlagsymbol(local.getImageIcon("flag-small"));
		map.setStartsymbol(local.getImageIcon("note-small"));
		map.setBulletsymbol(local.getImageIcon("bullet1-small"));
		map.setBulletsmallsymbol(local.getImageIcon("bullet2-small"));
		// Both managers are built before the transfer handler, which calls ovlManager when data is
		// dropped.
		ovlManager = new OverlayManager(this, map, touchOptimized, settings, local);
		trackManager = new TrackManager(this, settings, local);

		// Add OSM overlay support for direktory browsing
		setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 2982545552977129818L;

			@Override
			public boolean canImport(TransferHandler.TransferSupport support) {
				if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					return false;
				}
				Transferable transferable = support.getTransferable();
				String data;
				try {
					data = (String) transferable.getTransferData(DataFlavor.stringFlavor);
				} catch (Exception e) {
					return false;
				}
				// A single field means a node name; for example "a\tb" splits into 2 fields and is
				// refused.
				String[] fields = data.split("\t");
				if (fields.length == 1) {
					return true;
				} else if (fields.length >= 18 && fields[17] != null && fields[17].length() != 0) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public boolean importData(TransferHandler.TransferSupport support) {
				// The check is repeated so that importData refuses unsupported data by itself.
				if (!canImport(support)) {
					return false;
				}
				// Fetch the Transferable and import...
				Transferable transferable = support.getTransferable();
				String data;
				try {
					data = (String) transferable.getTransferData(DataFlavor.stringFlavor);
				} catch (Exception e) {
					return false;
				}
				String[] fields = data.split("\t");
				if (fields.length == 1) {
					// A node name that ovlManager cannot resolve is ignored but still reported as
					// imported.
					String clname = ovlManager.getFilenameByNode(fields[0]);
					if (clname != null) {
						readTrack(clname);
					}
					return true;
				} else if (fields.length > 17 && fields[17] != null && fields[17].length() > 0) {
					// Builds the absolute overlay path from the data directory and the relative
					// path in the 18th field; the second field becomes the overlay name and true
					// is passed to addOverlay.
					String name = Utils.buildAbsolutePath(settings.getDataDirectory(), fields[17]);
					ovlManager.addOverlay(fields[1], name, true);
					return true;
				} else {
					return true;
				}
			}
		});

		JPanel controls = new JPanel(new BorderLayout());

		// Waypoints: read from file
		if (settings != null) {
			waypointsFile = settings.getDataDirectory() + File.separator + local.getBundleStr("exportFile");
		} else {
			waypointsFile = System.getProperties().getProperty("user.dir")
					+ System.getProperties().getProperty("file.separator")
					+ local.getBundleStr("exportFile");
		}
		// readWaypoints keeps the initial empty Track on an exception and replaces a null result
		// by an empty Track, so waypoints is not null here.
		readWaypoints(waypointsFile);
		if (waypoints != null) {
			map.showWaypoints(waypoints);
		}

		// Each action sets its NAME through super(name) to its constant string, which becomes its
		// key here.
		commands = new Hashtable<Object, Action>();
		for (int i = 0; i < defaultActions.length; i++) {
			commands.put(defaultActions[i].getValue(Action.NAME), defaultActions[i]);
		}

		menubar = new DynMenuBar(local, "gps.menubar", commands);
		toolbar = new DynToolBar(local, "gps.toolbar", commands, touchOptimized);
		// The optional options button wraps a UserAction that opens the settings dialog.
		if (showOptions) {
			JToggleButton options = Routing.createToolbarButton(local.getBundleStr("optionsLabel"),
					local.getImageIcon("application-preferences-small"),
					new UserAction(optionsAction));

			toolbar.add(options);
		}

		routing = new Routing(local, settings, toolbar, this);

		courseGeneralIcon = local.getImageIcon("course-flag");
		courseLeftIcon = local.getImageIcon("course-flag-left");
		courseRightIcon = local.getImageIcon("course-flag-right");

		// Without settings waypoints are shown and track directions hidden; with settings each
		// follows its stored flag.
		map.setShowWaypoints(true);
		if (settings != null && !settings.getShowWaypoints()) {
			map.setShowWaypoints(false);
		}

		map.setShowTrackDirections(false);
		if (settings != null && settings.isShowTrackDirections()) {
			map.setShowTrackDirections(true);
		}

		// The modifier test is an exact equality, so a click with Shift or Ctrl held matches
		// neither branch. A double left click runs the userSelect hit tests, a single left click
		// goes to routing, and a right click opens the routing submenu.
		map.getMainMap().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// left click = add/select points
				if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
					if (e.getClickCount() > 1) {
						userSelect(e.getX(), e.getY());
					} else {
						routing.userInteraction(e.getX(), e.getY());
					}
				} else if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
					// right click = submenu
					routing.userSubmenu(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		// The menu check marks copy the map and profile state; the save item stays hidden until
		// readTrack or initTracks has a file to save to.
		menubar.setItemSelected(showWayPtAction, map.getShowWaypoints());
		menubar.setItemSelected(trackDirections, map.isShowTrackDirections());
		menubar.setItemSelected(showProfilAction, showProfil);
		menubar.setItemVisible(saveAction, false);
		// Closing the frame runs exitAction, which may offer to save and then disposes the frame,
		// and then closeWindows.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exitAction();
				closeWindows();
			}
		});

		// Left column: a name row above the track table, fixed at WIDTH_TRACKS pixels wide.
		JPanel trTablePanel = new JPanel();
		trTablePanel.setLayout(new BorderLayout());
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 2));
		panel.add(new JLabel(local.getBundleStr("Name") + ": "));
		panel.add(trackNameField);

		trTable = new TrackTable(this, local, TrackTable.Internal);
		trTable.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			}
		});

		trTablePanel.add(panel, BorderLayout.NORTH);
		trTablePanel.add(trTable, BorderLayout.CENTER);
		trTablePanel.setMinimumSize(new Dimension(WIDTH_TRACKS, HEIGHT));
		trTablePanel.setMaximumSize(new Dimension(WIDTH_TRACKS, HEIGHT));
		trTablePanel.setPreferredSize(new Dimension(WIDTH_TRACKS, HEIGHT));

		// The map area's minimum and preferred width is 700 - 220 = 480 pixels.
		controls.setMinimumSize(new Dimension((WIDTH - WIDTH_TRACKS), HEIGHT));
		controls.setMaximumSize(new Dimension(WIDTH, HEIGHT));
		controls.setPreferredSize(new Dimension((WIDTH - WIDTH_TRACKS), HEIGHT));

		splitPanel = new JPanel();
		splitPanel.setLayout(new BorderLayout());

		// Table left, map right; resize weight 0 gives all extra width to the map.
		horzSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, trTablePanel, controls);
		horzSplitPane.setOneTouchExpandable(true);
		horzSplitPane.setResizeWeight(0.0);

		setJMenuBar(menubar);
		getContentPane().add("North", toolbar);
		controls.add(map, "Center");
		// Before any track is loaded the info line reads "0.000 km 0 hm".
		calculateInfo();

		profile = new JPanel();
		profile.setLayout(new BorderLayout());
		profile.setMinimumSize(new Dimension(WIDTH, HEIGHT_PROFIL));
		profile.setMaximumSize(new Dimension(WIDTH, HEIGHT_PROFIL * 2));

		// Map area above, profile below; resize weight 1.0 gives all extra height to the map area.
		vertSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, horzSplitPane, profile);
		vertSplitPane.setOneTouchExpandable(true);
		vertSplitPane.setResizeWeight(1.0);

		// Both split panes exist from the start, but only one sits in splitPanel; switchShowProfil
		// swaps them.
		if (showProfil) {
			splitPanel.add("Center", vertSplitPane);
		} else {
			splitPanel.add("Center", horzSplitPane);
		}

		// The maximum and visible amount are set later by createInternalChart.
		jSBTourChart.setMinimum(0);
		jSBTourChart.setValue(0);

		getContentPane().add("Center", splitPanel);
		Trace.exit(traceEntry);
	}

	/**
	 * Closes the overlay window, the static gpsWindow and the simulation windows; the waypoint
	 * window is handled separately by closeWaypointsWin.
	 */
	private void closeWindows() {

		// Close all other windows
		ovlManager.closeWindow();

		if (gpsWindow != null) {
			gpsWindow.dispose();
		}

		if (simHandler != null) {
			simHandler.closeWindows();
		}
	}

	// Selected distance corresponds to the position in the track table
	private void selectPosition(double actDst) {
		if (track == null || actDst == 0.) {
			return;
		}

		double dst = 0.0; // Track's point distance ([m]
		TrackPoint pt = null;
		int tabIdx = 0;
		TrackPoint last = null;

		for (int i = 0; i < track.size(); i++) {
			pt = track.getTrackPt(i);

			if ((pt.getLat() != 0.0 && pt.getLon() != 0.0)) {

				if (last != null) {
					dst += GeoUtils.getDist(last, pt);
				}
				last = pt;

				if (dst > actDst * 1000) {
					break;
				}

				tabIdx++;
			}
		}

		// If no point passes the distance, pt is the track's last point and tabIdx equals the
		// number of valid rows.
		if (pt != null) {

			if (trTable != null) {
				trTable.deselectAll();
				trTable.selectRow(tabIdx);
			}

			if (map != null) {
				map.highlight(pt.getLat(), pt.getLon());
				gotoWaypoint(pt);
			}
		}
	}

	private boolean getShowProfil() {
		return showProfil;
	}

	// Track index of a table row; the table lists only points with nonzero coordinates.
	int getTrackIndex(int row) {
		// Example: with points [valid, (0,0), valid], row 1 is the third point, so the method
		// returns 2. A row at or past the number of valid points is returned unchanged.
		int valid = 0;
		for (int i = 0; i < track.size(); i++) {
			if (track.getTrackPt(i).getLat() != 0.0 && track.getTrackPt(i).getLon() != 0.0) {
				if (valid == row) {
					return i;
				}
				valid++;
			}
		}
		return row;
	}

	// Select a track point
	public boolean userSelect(int x, int y) {
		// Course points take part in the hit test.
		return userSelect(x, y, false);
	}

	/**
	 * Tests in a fixed order. First every picture within PointDistance is shown one after another,
	 * and an answer other than the first option stops with false. Then the first course point
	 * within range opens its edit dialog and returns false. Last, the first table point within
	 * half the radius is selected. Only that last case returns true.
	 */
	public boolean userSelect(int x, int y, boolean suppressCoursePoints) {

		Point userPt = new Point(x, y);

		// Check if clicked on picture waypoints
		if (pictures != null) {
			Vector<Picture> selectedPics = new Vector<Picture>();
			for (int p = 0; p < pictures.size(); p++) {
				Picture inf = pictures.get(p);
				Point pt = map.getUserPt(inf.getTrackPt().getLat(), inf.getTrackPt().getLon());
				if (userPt.distance(pt) < PointDistance) {
					selectedPics.addElement(inf);
				}
			}

			// Show picture
			for (int p = 0; p < selectedPics.size(); p++) {
				// The last picture of the group gets the second option set, the others the first.
				boolean islast = (p == (selectedPics.size() - 1));
				if (!showPicture(selectedPics.get(p), islast)) {
					return false;
				}
			}
		}

		// Check if clicked on a course point
		if (!suppressCoursePoints && track != null && track.coursePointSize() > 0) {
			for (int i = 0; i < track.coursePointSize(); i++) {
				Point pt = map.getUserPt(track.getCoursePt(i).getLat(), track.getCoursePt(i).getLon());

				if (userPt.distance(pt) < PointDistance) {
					// Course points store distance in meters; the chart expects km.
					showTrackPointInChart(track.getCoursePt(i).getDist() / 1000.0);
					TrackPoint editedCrsPt = showCoursePtInfo(track.getCoursePt(i));
					if (editedCrsPt != null) {
						// showCoursePtInfo marks a removal by setting latitude and longitude to 0,
						// so a zero position here means delete.
						if (editedCrsPt.getLat() != 0. && editedCrsPt.getLon() != 0.) {
							// edited point
							track.setCoursePt(i, editedCrsPt);
						} else {
							// removed point
							track.removeCoursePt(i);
						}
						trackChanged();
					}
					return false;
				}
			}
		}

		// Check if clicked on a table based track point
		if (trTable != null) {
			for (int i = 0; i < trTable.getRowSize(); i++) {
				Point pt = map.getUserPt(trTable.getRowAt(i).getLat(), trTable.getRowAt(i).getLon());

				// Track points use half the radius: 5 px, or 13 px in touch mode.
				if (userPt.distance(pt) < (PointDistance / 2)) {
					trTable.deselectAll();
					// The map is highlighted at 0,0, the same call updateTrack and trackChanged
					// make after edits, before the hit point is highlighted through
					// showTrackPoint.
					map.highlight(0., 0.);
					trTable.selectRow(i);
					// Table rows skip invalid points, so the row is mapped back to its track index
					// before the point is read.
					int trackIdx = getTrackIndex(i);
					showTrackPoint(track.getTrackPt(trackIdx), trackIdx, false);
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	// Delete Course Points, Track or Route menu
	private void removeTrackOrRoute(String actionName) {
		int ret;
		String message;

		// removeTrack and removeRoute differ only in the prompt: both clear all track points and
		// all course points, while removeCoursePoints clears course points only.
		if (actionName.equals(removeCoursePoints)) {
			message = local.getBundleStr("gps.removeCoursePointsLabel");
		} else if (actionName.equals(removeTrack)) {
			message = local.getBundleStr("gps.removeTrackLabel");
		} else {
			message = local.getBundleStr("gps.removeRouteLabel");
		}

		// wptWindow may be null here; JOptionPane then uses its default parent frame.
		ret = JOptionPane.showConfirmDialog(wptWindow, message + "?",
				"Warning", JOptionPane.YES_NO_OPTION);

		if (ret == JOptionPane.YES_OPTION) {
			if (!actionName.equals(GPSViewer.removeCoursePoints)) {
				track.removeAllTrackPts();
			}
			track.removeAllCoursePts();
			trackChanged();
		}
	}

	/**
	 * Keeps the saved window geometry current and resizes the internal chart to the frame width.
	 */
	class ResizeListener implements ComponentListener {

		public void componentHidden(ComponentEvent evt) {
		}

		public void componentMoved(ComponentEvent evt) {
			if (settings != null) {
				settings.setGpsLocation(getLocation());
				settings.setGpsSize(getSize());
			}
		}

		public void componentShown(ComponentEvent evt) {
		}

		public void componentResized(ComponentEvent evt) {
			// The listener is registered on the frame itself, so the source is the frame.
			Component c = (Component) evt.getSource();
			if (chart != null && showProfil && profile != null) {
				// The chart follows the frame width while its height stays at HEIGHT_PROFIL.
				chart.setPreferredSize(new Dimension(c.getWidth(), HEIGHT_PROFIL));
				chart.repaint();
				profile.updateUI();
			}

			if (settings != null) {
				settings.setGpsLocation(getLocation());
				settings.setGpsSize(getSize());
			}
		}
	}

	/**
	 * Whatever number it is built with, performing it runs exitAction.
	 */
	class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 3288598184207775123L;
		int no;

		ButtonAction(int n) {
			super("Button");
			no = n;
		}

		public void actionPerformed(ActionEvent e) {
			switch (no) {
			default: {
				if (this != null) {
					exitAction();
				}

			}
			}
		}
	}

	// Read a track and display it in the match window
	public void initTracks(String argFilename, String picturesFile, String argProfile) {

		realProfilename = argProfile;
		readTrack(argFilename);
		menubar.setItemVisible(saveAction, true);

		if (getShowProfil()) {
			showAltitudeProfile(true);
		}

		// If pictures are available add them as overlays
		if (picturesFile != null && picturesFile.length() > 0
				&& (picturesFile.indexOf(".xml") >= 0 || picturesFile.indexOf(".XML") >= 0)) {

			String picturesPath = "";
			PictureReader reader = new PictureReader(picturesFile);
			Vector<Hashtable<String, String>> pictureHash = reader.read();
			// Picture files are resolved against the gallery's directory; with no separator the
			// path stays empty.
			int pos = picturesFile.lastIndexOf(File.separator);
			if (pos > 0) {
				picturesPath = picturesFile.substring(0, pos);
			}

			for (int j = 0; j < pictureHash.size(); j++) {
				Hashtable<String, String> actPicture = pictureHash.elementAt(j);
				Picture pic = new Picture(picturesPath, actPicture);
				// addPicture rejects pictures without EXIF data; an accepted one gets a map marker
				// only when its latitude is greater than 0.
				if (addPicture(pic)) {
					if (pic.getTrackPt().getLat() > 0.) {
						map.addPicture(pic.getTrackPt().getLat(), pic.getTrackPt().getLon());
					}
				}
			}

			map.repaint();
		}
	}

	// Update track entries from Table
	public void updateTrack() {
		// changes acknowledged by the user
		track.removeAllTrackPts();

		for (int z = 0; z < trTable.getRowSize(); z++) {
			track.addTrackPt(trTable.getRowAt(z));
		}
		updateCoursePoints();
		calculateInfo();

		changes = true;
		map.updateTrack(track, settings.getAltThreshold());
		map.highlight(0., 0.);
	}

	// Respond to a change of the track (altitude profile and overlay image)
	public void trackChanged() {
		calculateInfo();
		trTable.removeAllRows();

		// Rows are numbered from 1 over valid points only, so with an invalid first point the
		// second track point becomes row 1.
		int j = 1;

		for (int i = 0; i < track.size(); i++) {
			if ((track.getTrackPt(i).getLat() != 0. && track.getTrackPt(i).getLon() != 0.)) {
				trTable.addRow(track.getTrackPt(i), j++);
			}
		}

		if (showProfil && profile != null && track != null && track.size() > 0) {
			// Both branches build a new chart from a tour derived from the track. The second one
			// also refreshes the panels and calls showAltitudeProfile(true), which builds the
			// chart once more, preferring the profile file when one is set.
			if (chart == null) {
				chart = createInternalChart(GPSUtils.createTourFromTrack(track, local.getLoc(),
						settings));
			} else {
				chart = createInternalChart(GPSUtils.createTourFromTrack(track, local.getLoc(),
						settings));

				profile.updateUI();
				splitPanel.updateUI();

				showAltitudeProfile(true);
			}
		}

		changes = true;
		map.highlight(0., 0.);
		// getAltThreshold needs settings to be set here.
		map.showTrack(track, settings.getAltThreshold());
		map.showCoursePoints(track, courseLeftIcon, courseRightIcon, courseGeneralIcon);
	}

	/**
	 * Sums great-circle distances between consecutive valid points and adds every rise in altitude
	 * as climb. Example: altitudes 100, 150, 120, 180 give 50 + 60 = 110 hm. The first valid point
	 * only sets the starting altitude.
	 */
	public void calculateInfo() {
		TrackPoint tp;
		TrackPoint lastTp = null;
		int lastHm = 0;
		double dst = 0.0;
		int hm = 0;

		if (track != null) {
			for (int z = 0; z < track.size(); z++) {

				tp = track.getTrackPt(z);
				if ((tp.getLat() != 0.0 && tp.getLon() != 0.0)) {
					if (lastTp != null) {
						dst += GeoUtils.getDist(lastTp, tp);
						if (lastHm < tp.getAlt()) {
							hm += tp.getAlt() - lastHm;
						}
					}
					lastTp = tp;
					lastHm = tp.getAlt();
				}
			}
		}
		// Shows whole km and the remaining meters with three digits: 12345.6 m becomes "12.345
		// km".
		map.setInfoMessage(((int) (dst / 1000.)) + "." + String.format("%03d", (int) (dst % 1000)) + " km "
				+ String.valueOf(hm)
				+ " hm");
	}

	// synchronize course points with the track
	public void updateCoursePoints() {
		int traceEntry = Trace.entry(1, "GPSViewer.updateCoursePoints()", "");

		if (track == null || track.size() == 0 || track.coursePointSize() == 0) {
			Trace.exit(traceEntry);
			return;
		}

		TrackPoint actTP = null;
		TrackPoint prev = null;
		double dst = 0.0;

		// Collects matched course points in track order; they replace the whole list at the end.
		Vector<TrackPoint> cpts = new Vector<TrackPoint>(); // collect all moved track pts

		for (int i = 0; i < track.size(); i++) {
			actTP = track.getTrackPt(i);

			if ((actTP.getLat() != 0.0 && actTP.getLon() != 0.0)) {

				if (prev != null) {
					dst += GeoUtils.getDist(prev, actTP);
				}

				// Matching is done in pixels at the current zoom, so when zoomed out several track
				// points may fall within range; the first one in track order wins.
				Point tp = map.getUserPt(track.getTrackPt(i).getLat(), track.getTrackPt(i).getLon());
				for (int j = 0; j < track.coursePointSize(); j++) {
					Point cp = map.getUserPt(track.getCoursePt(j).getLat(),
							track.getCoursePt(j).getLon());
					if (tp.distance(cp) < (PointDistance / 2)) {
						TrackPoint actCP = track.getCoursePt(j);
						actCP.setAlt(track.getTrackPt(i).getAlt());
						actCP.setDist((int) dst);
						actCP.setDate(track.getDate());
						cpts.addElement(actCP);
						// The matched point is taken out of the list and j is stepped back so the
						// next point is not skipped.
						track.removeCoursePt(j--);
					}
				}
				if (track.coursePointSize() == 0) {
					break;
				}
				prev = actTP;
			}
		}

		// Any course point still unmatched is discarded here.
		track.removeAllCoursePts();
		for (int c = 0; c < cpts.size(); c++) {
			track.addCoursePt(cpts.elementAt(c));
		}
		map.showCoursePoints(track, courseLeftIcon, courseRightIcon, courseGeneralIcon);

		Trace.exit(traceEntry);
	}

	/**
	 * Generates course points automatically: mode 1 marks hill tops, mode 2 marks left and right
	 * turns. Both modes end with trackChanged; other modes do nothing after the empty-track check.
	 */
	private void createCoursePts(int mode) {
		int traceEntry = Trace.entry(3, "GPSViewer.createCoursePts()", "");

		if (track == null || track.size() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorProfil"), "Error",
					JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceEntry);
			return;
		}

		if (mode == 1) {
			Trace.out(3, traceEntry, "Elevation points");
			// Create course points for Hills
			int offset = 100;
			int valley = -offset;
			int addAlt = 0;
			double dst = 0.0;
			double topDst = 0.0;
			TrackPoint actTP = null;
			TrackPoint topTP = null;
			TrackPoint prev = null;

			for (int i = 0; i < track.size(); i++) {
				actTP = track.getTrackPt(i);

				if ((actTP.getLat() != 0.0 && actTP.getLon() != 0.0)) {

					if (prev != null) {
						dst += GeoUtils.getDist(prev, actTP);
						// Only rises of more than 1 m count as climb: 200 to 202 adds 2, 200 to
						// 201 adds nothing.
						if (prev.getAlt() < (actTP.getAlt() - 1)) {
							addAlt += (actTP.getAlt() - prev.getAlt());
						}
					}
					prev = actTP;

					if (topTP == null || topTP.getAlt() < actTP.getAlt()) {
						topTP = actTP;
						topDst = dst;
					}

					// Peak
					if (topTP.getAlt() > (actTP.getAlt() + offset) && addAlt > offset) {
						Trace.out(3, traceEntry, "- addCoursePt");
						track.addCoursePt(
								String.valueOf(topTP.getLat()),
								String.valueOf(topTP.getLon()),
								String.valueOf(topTP.getAlt()),
								local.getBundleStr("gps.peak"),
								topTP.getDate(),
								TCXDefinitions.CoursePointType.Generic.getValue(),
								topDst);
						// After a peak, valley starts at the peak altitude and then follows the
						// lowest altitude reached afterwards.
						valley = topTP.getAlt();
						topTP = null;
						addAlt = 0;
					}
					// Valley
					if (valley > actTP.getAlt()) {
						valley = actTP.getAlt();
					}
				}
			}

			// Peak
			if (topTP != null && topTP.getAlt() > (valley + offset) && addAlt > offset) {
				Trace.out(3, traceEntry, "- addCoursePt");
				track.addCoursePt(
						String.valueOf(topTP.getLat()),
						String.valueOf(topTP.getLon()),
						String.valueOf(topTP.getAlt()),
						local.getBundleStr("gps.peak"),
						topTP.getDate(),
						TCXDefinitions.CoursePointType.Generic.getValue(),
						topDst);
			}

			trackChanged();
		} else if (mode == 2) {
			Trace.out(3, traceEntry, "Direction points");
			TrackPoint actTP = null;
			TrackPoint prev = null;
			double dst = 0.0;

			// delete previous course points of direction = left / rights
			for (int i = 0; i < track.coursePointSize(); i++) {
				if (track.getCoursePt(i).getType() == TCXDefinitions.CoursePointType.Left.getValue() ||
						track.getCoursePt(i).getType() == TCXDefinitions.CoursePointType.Right
								.getValue()) {
					track.removeCoursePt(i--);
				}
			}

			for (int i = 0; i < track.size(); i++) {
				if ((track.getTrackPt(i).getLat() != 0.0 && track.getTrackPt(i).getLon() != 0.0)) {
					actTP = track.getTrackPt(i);

					if (prev != null) {
						dst += GeoUtils.getDist(prev, actTP);
					}
					prev = actTP;

					int firstIdx = 0;
					int secondIdx = 0;
					double a = 0.0;
					double b = 0.0;
					double c = 0.0;

					// Takes the next two valid points after i. a is the leg i to first, b is first
					// to second, and c closes the triangle from second back to i.
					for (int j = (i + 1); j < track.size(); j++) {
						if ((track.getTrackPt(j).getLat() != 0.0 && track.getTrackPt(j)
								.getLon() != 0.0)) {
							if (a == 0.0) {
								a = GeoUtils.getDist(track.getTrackPt(i), track.getTrackPt(j));
								firstIdx = j;
							} else if (b == 0.0) {
								b = GeoUtils.getDist(track.getTrackPt(firstIdx), track.getTrackPt(j));
								c = GeoUtils.getDist(track.getTrackPt(j), track.getTrackPt(i));
								secondIdx = j;
							} else {
								break;
							}
						}
					}

					Trace.out(3, traceEntry, "a = " + a + " b = " + b + " c = " + c);
					// Legs of 10 m or less are skipped.
					if (a <= 10. || b <= 10. || c <= 10.) { // segments too short
						continue;
					}
					// Law of cosines gives the angle at the middle point, where 180 degrees means
					// straight on. Example: a = b = 100 and c = 141.4 give (20000 - 20000) /
					// -20000 = 0, so 90 degrees.
					double gamma = Math.acos((c * c - a * a - b * b) / (-2 * a * b));
					Trace.out(3, traceEntry, "-> gamma = " + Math.toDegrees(gamma));
					// Only angles between 10 and 130 degrees count as turns, which means turning
					// by more than 50 degrees from straight on.
					if (Math.toDegrees(gamma) >= 130 || Math.toDegrees(gamma) <= 10.) { // no
						// direction...
						continue;
					}

					// Left or right is decided in screen coordinates from the two legs' directions
					// and pixel offsets.
					Point pt1 = map.getUserPt(track.getTrackPt(i).getLat(), track.getTrackPt(i)
							.getLon());
					Point pt2 = map.getUserPt(track.getTrackPt(firstIdx).getLat(), track.getTrackPt(
							firstIdx).getLon());
					Point pt3 = map.getUserPt(track.getTrackPt(secondIdx).getLat(), track.getTrackPt(
							secondIdx).getLon());

					GeoUtils.Direction dir1 = GeoUtils.getDirection(pt1, pt2);
					GeoUtils.Direction dir2 = GeoUtils.getDirection(pt2, pt3);
					Trace.out(3, traceEntry, "directions: " + dir1 + " " + dir2);

					GeoUtils.RouteDirection rd = GeoUtils.getRouteDirection(dir1, dir2,
							Math.abs(pt1.x - pt2.x), Math.abs(pt1.y - pt2.y), Math.abs(pt2.x
									- pt3.x), Math.abs(pt2.y - pt3.y));

					int type = 0;
					String name;
					if (rd == GeoUtils.RouteDirection.RIGHT) {
						type = TCXDefinitions.CoursePointType.Right.getValue();
						name = local.getBundleStr("gps.coursePtRight");
					} else if (rd == GeoUtils.RouteDirection.LEFT) {
						type = TCXDefinitions.CoursePointType.Left.getValue();
						name = local.getBundleStr("gps.coursePtLeft");
					} else { // GeoUtils.RouteDirection.UNDEF
						Trace.out(3, traceEntry, " -> UNDEF");
						// An undetermined direction adds no course point.
						continue;
					}

					Trace.out(3, traceEntry, "- addCoursePt " + name);
					// The turn is placed at the middle point; its distance is the running distance
					// at i plus the leg to the middle point.
					double actDst = dst + GeoUtils.getDist(prev, track.getTrackPt(firstIdx));
					track.addCoursePt(
							String.valueOf(track.getTrackPt(firstIdx).getLat()),
							String.valueOf(track.getTrackPt(firstIdx).getLon()),
							String.valueOf(track.getTrackPt(firstIdx).getAlt()),
							name,
							track.getTrackPt(firstIdx).getDate(),
							type,
							actDst);
				}
			}
			trackChanged();
		}
		Trace.exit(traceEntry);
	}

	// display data of a course point
	public TrackPoint showCoursePtInfo(TrackPoint crsPt) {
		InputField name;
		name = new InputField(crsPt.getName());

		// Select list of course points
		JComboBox typeCell = new JComboBox();
		// Preselects the entry whose value equals the point's current type.
		for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values()) {
			typeCell.addItem(t.getName());
			if (t.getValue() == crsPt.getType()) {
				typeCell.setSelectedItem(t.getName());
			}
		}

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(5, 2));

		panel.add(new JLabel(local.getBundleStr("Name") + ": "));
		panel.add(name);
		panel.add(new JLabel(local.getBundleStr("Type") + ": "));
		panel.add(typeCell);
		panel.add(new JLabel(local.getBundleStr("DST") + ": "));
		panel.add(new JLabel(String.valueOf(crsPt.getDist() / 1000.0) + " km"));
		panel.add(new JLabel(local.getBundleStr("settings.GPSViewer.lon") + ": "));
		panel.add(new JLabel(String.valueOf(crsPt.getLon())));
		panel.add(new JLabel(local.getBundleStr("settings.GPSViewer.lat") + ": "));
		panel.add(new JLabel(String.valueOf(crsPt.getLat())));

		Object[] message = new Object[1];
		message[0] = panel;
		Object[] options = local.getBundleStr("gps.coursePts.options").split(",");
		int ret = JOptionPane.showOptionDialog(this, message,
				local.getBundleStr("gps.coursePt"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
				null, options, options[0]);

		if (ret == JOptionPane.YES_OPTION) {
			boolean isEdited = false;

			// An empty or unchanged name is ignored.
			if (name.getText() != null && !name.getText().equals(crsPt.getName())
					&& name.getText().trim().length() > 0) {
				isEdited = true;
				crsPt.setName(name.getText());
			}

			// modified/removed
			int typeval = 0;
			String type = (String) typeCell.getSelectedItem();
			for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values()) {
				if (t.getName().equals(type)) {
					typeval = t.getValue();
				}
			}

			if (typeval != crsPt.getType()) {
				isEdited = true;
				crsPt.setType(typeval);
			}

			if (isEdited) {
				return crsPt;
			}
		} else if (ret == JOptionPane.NO_OPTION) {
			crsPt.setLat(0.0);
			crsPt.setLon(0.0);
			return crsPt;
		}
		return null;
	}

	// Edit track or course points via table and synchronize via map
	private void editTrack(int mode) {
		Object[] message = new Object[1];

		if (track == null || track.size() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorProfil"), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		TrackTable editTable = new TrackTable(this, local, mode);
		String tableName;
		int j = 1;
		if (mode == TrackTable.ExternalCoursePts) {
			tableName = local.getBundleStr("gps.coursePtsTable");
			for (int i = 0; i < track.coursePointSize(); i++) {
				if ((track.getCoursePt(i).getLat() != 0.0 && track.getCoursePt(i).getLon() != 0.0)) {
					editTable.addRow(track.getCoursePt(i), j++);
				}
			}
		} else {
			tableName = local.getBundleStr("tableName");
			for (int i = 0; i < track.size(); i++) {
				if ((track.getTrackPt(i).getLat() != 0.0 && track.getTrackPt(i).getLon() != 0.0)) {
					editTable.addRow(track.getTrackPt(i), j++);
				}
			}
		}

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(editTable, BorderLayout.CENTER);
		editTable.setPreferredSize(new Dimension(WIDTH, HEIGHT - 200));

		message[0] = panel;
		int ret = JOptionPane.showConfirmDialog(this, message, tableName,
				JOptionPane.OK_CANCEL_OPTION);

		if (ret == JOptionPane.OK_OPTION) {
			// changes acknowledged by the user
			changes = true;

			if (mode == TrackTable.ExternalCoursePts) {
				track.removeAllCoursePts();
				for (int z = 0; z < editTable.getRowSize(); z++) {
					track.addCoursePt(editTable.getRowAt(z));
				}
			} else {
				track.removeAllTrackPts();
				for (int z = 0; z < editTable.getRowSize(); z++) {
					track.addTrackPt(editTable.getRowAt(z));
				}
				// Course points are re-anchored to the edited track before trackChanged redraws
				// them.
				updateCoursePoints(); // re-calculate course points

			}
			trackChanged();
		}
	}

	// Copy a track from an extern file
	public int readTrack(String trackName) {
		Track addTrack = trackManager.readTrackFromFile(trackName, false);

		// lastIndexOf(...) < 0 means the lowercase path contains ".csv" (or ".cdm") nowhere, not
		// only at the end.
		if (trackName.toLowerCase().lastIndexOf(".csv") < 0 &&
				trackName.toLowerCase().lastIndexOf(".cdm") < 0 &&
				(filename == null || filename.length() == 0) &&
				!trackName.toLowerCase().endsWith("crs")) {
			filename = trackName;
			menubar.setItemVisible(saveAction, true);
		}

		if (addTrack != null && addTrack.getName() != null && addTrack.getName().length() > 0) {
			trackNameField.setText(addTrack.getName());
			trackNameField.repaint();
		}

		boolean tmpChanges = true;

		// Remembered before trackChanged sets changes to true, then restored afterwards.
		if (!changes && (track == null || track.size() == 0)) {
			tmpChanges = false;
		}

		if (addTrack == null || addTrack.size() <= 0) {
			logger.severe(local.getBundleStr("errorKoord") + trackName);
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorKoord") + trackName,
					"Error", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		logger.info(local.getBundleStr("noticeImport") + " " + addTrack.size() + " "
				+ local.getBundleStr("noticePoints"));

		// copyFrom fills the existing Track object, so the reference held by other objects stays
		// valid.
		track.copyFrom(addTrack);
		trackChanged();
		changes = tmpChanges;
		return addTrack.size();
	}

	// Display the file dialog and import the file
	private void openTrack() {
		InfoBox info;
		int num;

		BxpFileChooser chooser = new BxpFileChooser(settings.getImpGpsDir());
		BxpPanel.createExtChooser(chooser, 2, settings.getGpsImpExt());
		if (chooser.showOpenDialog(this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
				String clname = chooser.getSelectedFile().getCanonicalPath();
				if (clname.length() > 4) {

					settings.setImpGpsDir(clname);
					num = readTrack(clname);
					if (num > 0) {
						info = new InfoBox();
						info.setParent(this);
						info.showInfoBox(local.getBundleStr("noticeImport") + ": " + num);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.severe(local.getBundleStr("gps.readError") + ": "
						+ chooser.getSelectedFile().getName());
				JOptionPane.showMessageDialog(
						this,
						local.getBundleStr("errorRead")
								+ chooser.getSelectedFile().getName(), "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}

	/**
	 * Returns the overlay tracks held by the overlay manager.
	 */
	public Map<String, Track> getOverlays() {
		return ovlManager.getOverlays();
	}

	// Calculate time based on offset using average speed
	public void calculateTimeAvg() {
		int traceEntry = Trace.entry(3, "GPSViewer.calculateTimeAvg", "");

		do {
			InputField avs;
			int ret;
			double kmPerHvalue = 0.;

			// Ask for average speed settings
			avs = new InputField("24.5");
			avs.setInputVerifier(new DoubleInputVerifier(0.));
			JPanel panel = new JPanel();
			panel.add(avs);
			panel.add(new JLabel("km/h"));

			Object[] message = new Object[2];
			message[0] = new JLabel(local.getBundleStr("gps.avsValue") + ": ");
			message[1] = panel;

			ret = JOptionPane.showConfirmDialog(this, message,
					local.getBundleStr("gps.avsValue"), JOptionPane.OK_CANCEL_OPTION);

			if (ret != JOptionPane.OK_OPTION) {
				Trace.exit(traceEntry);
				return;
			}

			if (avs.getText() != null && avs.getText().length() != 0) {
				try {
					kmPerHvalue = Double.parseDouble(avs.getText());
				} catch (Exception e) {
					kmPerHvalue = 0.;
				}
			}

			if (kmPerHvalue <= 0.) {
				// continue jumps to the while (true) test, so the dialog shows again.
				continue;
			}

			// Remove corrupted trackpoints
			for (int i = 0; i < track.size(); i++) {
				if (track.getTrackPt(i).getLat() == 0. || track.getTrackPt(i).getLon() == 0.) {
					track.remove(i--);
				}
			}

			// Recalculate date of entry based on average speed (data are used in export functions)
			Calendar dateOfTrack = Calendar.getInstance();

			double avgMsec = (1000 * kmPerHvalue) / 3600;
			double dst = 0.0;
			double timeOffsInSec = 0.;
			TrackPoint actual;
			TrackPoint prev = null;

			for (int i = 0; i < track.size(); i++) {

				actual = track.getTrackPt(i);

				// set time of trackpoint
				Calendar newDateOfTrack = (Calendar) dateOfTrack.clone();

				if (prev != null) {
					dst += GeoUtils.getDist(prev, actual);
					timeOffsInSec = dst / avgMsec;
					newDateOfTrack.add(Calendar.SECOND, (int) timeOffsInSec);
					Trace.out(4, traceEntry, dateOfTrack.getTime().toString() + " DST=" + dst
							+ " timeOffsInSec=" + timeOffsInSec + " avg=" + avgMsec);
				}

				actual.setDate(newDateOfTrack);
				track.setTrackPt(i, actual);
				prev = actual;
			}

			// Show some info about the total time
			double fh = (timeOffsInSec / 3600);
			double fm = ((timeOffsInSec % 3600) / 60);
			double fs = ((timeOffsInSec % 3600) % 60);
			String totalTime = Utils.formatTm(String.valueOf((int) fh) + ":"
					+ String.valueOf((int) fm) + ":" + String.valueOf((int) fs));
			JOptionPane
					.showMessageDialog(this, local.getBundleStr("reportRaceTM") + totalTime + " h",
							"Info", JOptionPane.INFORMATION_MESSAGE);

			break;
		} while (true);

		// re-calculate course points
		updateCoursePoints();
		trackChanged();

		Trace.exit(traceEntry);
	}

	// Smooth a track
	public void smoothTrack() {
		int traceEntry = Trace.entry(3, "GPSViewer.smoothTrack", "");

		int ret;
		double gradeValueLow = 176.; // closer to straight line, less smoothing
		double gradeValueHigh = 170.; // closer to straight line, less smoothing
		double distanceBoundary = 200.; // 200m
		double distanceMinimum = 15.; // 15m

		String[] gradesField = local.getBundleStr("gps.smoothGradeValues").split(",");
		JComboBox grades = new JComboBox(gradesField);
		grades.setSelectedIndex(1);

		Object[] message = new Object[2];
		message[0] = new JLabel(local.getBundleStr("gps.smoothGrade"));
		message[1] = grades;

		ret = JOptionPane.showConfirmDialog(this, message,
				local.getBundleStr("gps.smoothGrade"), JOptionPane.OK_CANCEL_OPTION);

		if (ret != JOptionPane.OK_OPTION) {
			Trace.exit(traceEntry);
			return;
		}

		// Low, Mid, High value
		if (grades.getSelectedIndex() == 1) {
			gradeValueLow -= 5;
			gradeValueHigh -= 15;
			distanceMinimum += 10;
		} else if (grades.getSelectedIndex() == 2) {
			gradeValueLow -= 10;
			gradeValueHigh -= 30;
			distanceMinimum += 25;
		}

		Trace.out(3, traceEntry, "gradeValue=" + gradeValueLow + " : " + gradeValueHigh);
		Trace.out(3, traceEntry, "distanceBoundary=" + distanceBoundary);

		TrackPoint p1;
		TrackPoint p2;
		TrackPoint p3;
		double a = 0.0;
		double b = 0.0;
		double c = 0.0;

		// Remove corrupted trackpoints
		for (int i = 0; i < track.size(); i++) {
			if (track.getTrackPt(i).getLat() == 0. || track.getTrackPt(i).getLon() == 0.) {
				track.remove(i--);
			}
		}

		boolean change;
		do {
			// search for definite value jumps and remove them
			change = false;

			for (int i = 0; i < track.size(); i++) {
				p1 = track.getTrackPt(i);
				if ((i + 2) >= track.size()) {
					break; // end of list
				}
				p2 = track.getTrackPt(i + 1);
				p3 = track.getTrackPt(i + 2);

				// - calculate angle gamma
				a = 0.0; // a (side1): patt1 <-> patt2
				b = 0.0; // b (side2): patt2 <-> patt3
				c = 0.0; // c (side3): patt3 <-> patt1

				// a and b are the legs through the middle point p2; c joins the two outer points.
				a = GeoUtils.getDist(p1, p2);
				b = GeoUtils.getDist(p2, p3);
				c = GeoUtils.getDist(p3, p1);

				Trace.out(3, traceEntry, "a = " + a + " b = " + b + " c = " + c);
				double gamma = Math.toRadians(0.0);
				// With a zero leg (two identical points) gamma stays 0 degrees, so only the
				// minimum-distance test can remove the middle point.
				if ((a > 0.0) && (b > 0.0)) {
					gamma = Math.acos((c * c - a * a - b * b) / (-2 * a * b));
				}
				Trace.out(3, traceEntry, "-> gamma = " + Math.toDegrees(gamma));

				double gradeValue = gradeValueLow;
				// When the outer points are closer than 200 m the lower angle limit applies, so
				// more points are removed. Example: a = b = 100 m and c = 199 m give about 168.5
				// degrees. With the default choice the limit is 155, so the point is removed; with
				// choice 0 it is 170, so the point stays.
				if (c < distanceBoundary) { // stricter smoothing depending on
					// segment length
					gradeValue = gradeValueHigh;
				}

				if ((Math.toDegrees(gamma) >= gradeValue) || (a + b) < distanceMinimum) {
					// nearly straight path and short segment: delete point which does not change
					// the shape anyway
					Trace.out(3, traceEntry, "-> DELETE: " + i + 1);
					track.remove(i + 1);
					change = true;
				}
			}
		} while (change);

		updateCoursePoints(); // re-calculate course points
		trackChanged();

		Trace.exit(traceEntry);
	}

	/**
	 * Reverses the point order. The table lists only valid points, but the track keeps every
	 * point. Times and distances are mirrored, so they grow along the reversed track.
	 */
	private void invertTrack() {
		Track addTrack = new Track();
		int n = track.size();
		// Times are mirrored only when the first and last points both have dates.
		boolean dated = n > 0 && track.getTrackPt(0).getDate() != null && track.getTrackPt(n - 1).getDate() != null;
		// Mirroring maps t to first + last - t: with a first point at 10:00 and a last at 12:00, a
		// point at 10:30 becomes 11:30. Distances work the same way: with 0 and 5000 m at the
		// ends, 1200 m becomes 3800 m.
		long tSum = dated ? track.getTrackPt(0).getDate().getTimeInMillis() + track.getTrackPt(n - 1).getDate().getTimeInMillis() : 0;
		int dSum = n > 0 ? track.getTrackPt(0).getDist() + track.getTrackPt(n - 1).getDist() : 0;
		for (int i = track.size() - 1; i >= 0; i--) {
			TrackPoint tp = track.getTrackPt(i);
			if (dated && tp.getDate() != null) {
				Calendar c = (Calendar) tp.getDate().clone();
				c.setTimeInMillis(tSum - c.getTimeInMillis());
				tp.setDate(c);
			}
			tp.setDist(dSum - tp.getDist());
			// The same TrackPoint objects are changed and reused in reverse order.
			addTrack.addTrackPt(tp);
		}

		track.removeAllTrackPts();
		trTable.removeAllRows();
		// Every point goes back into the track, but only valid ones get a table row.
		for (int i = 0; i < addTrack.size(); i++) {
			if ((addTrack.getTrackPt(i).getLat() != 0.0 && addTrack.getTrackPt(i).getLon() != 0.0)) {
				trTable.addRow(addTrack.getTrackPt(i), trTable.getRowSize() + 1);
			}
			track.addTrackPt(addTrack.getTrackPt(i));
		}
		// Course points are re-anchored against the reversed order before the refresh.
		updateCoursePoints(); // re-calculate course points

		trackChanged();
	}

	/**
	 * Shows the waypoints in a table inside wptWindow. The frame is created when missing, but the
	 * table is always new and filled from the current waypoint list. Closing the frame goes
	 * through closeWaypointsWin.
	 */
	private void editWaypoints() {
		if (wptWindow == null) {
			wptWindow = new JFrame();
			wptWindow.setIconImage(getIconImage());
		}

		wptTable = new WayPtTable(GPSViewer.this);

		for (int i = 0; i < waypoints.size(); i++) {
			wptTable.addRow(waypoints.getTrackPt(i), (i + 1));
		}
		wptWindow.add(wptTable);
		wptWindow.setTitle(local.getBundleStr("wayPtTableName"));
		wptWindow.setBounds(0, 0, 600, 600);
		wptWindow.setVisible(true);
		wptWindow.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeWaypointsWin();
			}
		});
	}

	// Save created or edited way points
	public void saveWaypointsWin(WayPtTable wptTable) {

		waypoints.removeAllTrackPts();
		for (int z = 0; z < wptTable.getRowSize(); z++) {
			waypoints.addTrackPt(wptTable.getRowAt(z));
		}
		wptTable.setChanged(false);
		saveWaypoints();
		map.showWaypoints(waypoints);
		JOptionPane.showMessageDialog(wptWindow, local.getBundleStr("gps.savesuccess"), "Info",
				JOptionPane.INFORMATION_MESSAGE);
	}

	// Close window
	public void closeWaypointsWin() {
		if (wptTable.isChanged()) {
			int ret = JOptionPane.showConfirmDialog(wptWindow,
					local.getBundleStr("fileChooserSaveChanges"), "Warning",
					JOptionPane.YES_NO_OPTION);

			if (ret == JOptionPane.YES_OPTION) {
				saveWaypointsWin(wptTable);
			}
		}
		if (wptWindow != null) {
			wptWindow.dispose();
			wptWindow = null;
		}
	}

	// import way points
	private void importWaypoints() {
		InfoBox info;
		int num = 0;

		BxpFileChooser chooser = new BxpFileChooser(settings.getImpGpsDir());
		PgmFileFilter impFilter = new PgmFileFilter();
		impFilter.addExtension("txt");
		impFilter.setDescription("Fugawi Waypoints");
		chooser.addChoosableFileFilter(impFilter);

		if (map == null) {
			logger.severe("Internal Error: GPSViewer graphic panel not set!");
			System.err.println("Internal Error: Graphikpanel noch nicht gesetzt!");
			return;
		}

		if (chooser.showOpenDialog(this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
				String clname = chooser.getSelectedFile().getCanonicalPath();
				if (clname.length() > 4) {
					settings.setImpGpsDir(clname);
					num = importWaypoints(clname);
				}
			} catch (IOException ex) {
				logger.severe(local.getBundleStr("errorNotFound") + ": "
						+ chooser.getSelectedFile().getName());
				JOptionPane.showMessageDialog(
						this,
						local.getBundleStr("errorNotFound") + ": "
								+ chooser.getSelectedFile().getName(), "Error",
						JOptionPane.ERROR_MESSAGE);
			}
			if (num > 0) {
				saveWaypoints();
				map.showWaypoints(waypoints);
				info = new InfoBox();
				info.setParent(this);
				info.showInfoBox(num + " " + local.getBundleStr("noticeImport"));
			}
		}
	}

	// Write way points to file
	public void saveWaypoints() {
		String[] params = new String[3];
		params[0] = "lat";
		params[1] = "lon";
		params[2] = "name";

		try {
			TrackWriter.write(waypoints, waypointsFile, params);
		} catch (Exception ex) {
			logger.severe(local.getBundleStr("errorNotFound") + ": " + waypointsFile);
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound") + ": "
					+ waypointsFile, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	// Read waypoints
	public int readWaypoints(String filename) {
		// Uses the same three columns saveWaypoints writes, so a saved file reads back the same
		// way.
		String[] params = new String[3];
		params[0] = "lat";
		params[1] = "lon";
		params[2] = "name";

		try {
			// A failed or empty read returns 0. On an exception the previous waypoints stay, and a
			// null result from the reader leaves an empty list.
			waypoints = TrackReader.read(filename, params);
		} catch (Exception ex) {
			return 0;
		}

		if (waypoints == null) {
			waypoints = new Track();
			return 0;
		}
		return waypoints.size();
	}

	// Import waypoints from an external file
	public int importWaypoints(String filename) {
		String[] params = new String[3];
		params[0] = "lat";
		params[1] = "lon";
		params[2] = "name";

		Track impWaypoints = new Track();
		try {
			impWaypoints = TrackReader.read(filename, params);
		} catch (Exception ex) {
			return 0;
		}

		if (impWaypoints == null || impWaypoints.size() <= 0) {
			return 0;
		}

		for (int i = 0; i < impWaypoints.size(); i++) {
			waypoints.addTrackPt(impWaypoints.getTrackPt(i));
		}

		return impWaypoints.size();
	}

	// send way points to GPS
	public void sendWayPtsToGPS(Track selectedWps) {
		if (settings.getGpsdevice() == 0) {
			GPSDevice gpsAction = new GPSDevice(exportGPSWpAction,
					trackNameField.getText(), local, settings, this.track, this, this,
					touchOptimized);
			gpsAction.doAction(selectedWps);
		} else {
			GPSEdgeDevice gpsAction = new GPSEdgeDevice(exportGPSWpAction,
					trackNameField.getText(), local, settings, selectedWps, this, this,
					touchOptimized);
			gpsAction.doAction(filename);
		}
	}

	// receive way points FROM GPS
	public void receiveWayPtsFromGPS() {

		if (settings.getGpsdevice() == 0) {
			GPSDevice gpsAction = new GPSDevice(importGPSWpAction,
					trackNameField.getText(), local, settings, this.track, this, this,
					touchOptimized);
			gpsAction.doAction();
		} else {
			GPSEdgeDevice gpsAction = new GPSEdgeDevice(importGPSWpAction,
					trackNameField.getText(), local, settings, this.track, this, this,
					touchOptimized);
			gpsAction.doAction(filename);
		}
	}

	// Read received waypoints from GPS file
	public void readGPXWaypoints(String filename) {

		if (wptWindow == null || wptTable == null) { // window is closed
			return;
		}

		try {
			wptTable.receiveWaypoints(WayPtReader.read(filename));
			wptTable.updateUI();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(wptWindow, local.getBundleStr("errorRead") + " "
					+ filename, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes the track in the chosen format. Each mode maps to a file extension; the user picks a
	 * file, the extension is appended when missing, and overwriting needs confirmation. The
	 * directory is stored for the next export. On success changes is cleared and a result message
	 * is shown; on failure or cancel the flag stays.
	 */
	private void exportTracks(Track.TrackMode argMode) {
		String clname = "";
		String ext = "";
		String desc = "";

		if (track == null || track.size() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoExport"), "Error",
					JOptionPane.ERROR_MESSAGE);
			logger.severe(local.getBundleStr("errorNoExport"));
			return;
		}

		// set track name and general properties (row cannot be edited and therefore cannot generate
		// an event)
		if (trackNameField.getText() != null && trackNameField.getText().length() > 0) {
			track.setName(trackNameField.getText());
		}

		if (argMode == Track.TrackMode.TXT || argMode == Track.TrackMode.FUG) {
			ext = "txt";
			desc = "Text";
		} else if (argMode == Track.TrackMode.OVL) {
			ext = "ovl";
			desc = "Overlay";
		} else if (argMode == Track.TrackMode.GPX || argMode == Track.TrackMode.GPXRTE) {
			ext = "gpx";
			desc = "GPX";
		} else if (argMode == Track.TrackMode.HTM) {
			ext = "html";
			desc = "HTML";
		} else if (argMode == Track.TrackMode.XML) {
			ext = "xml";
			desc = "XML";
		} else if (argMode == Track.TrackMode.KML) {
			ext = "kml";
			desc = "KML";
		} else if (argMode == Track.TrackMode.TCX || argMode == Track.TrackMode.CRS) {
			ext = "tcx";
			desc = "TCX";
		}

		PgmFileFilter impFilter = new PgmFileFilter();
		impFilter.addExtension(ext);
		impFilter.setDescription(desc);
		BxpFileChooser chooser = new BxpFileChooser(settings.getExpGpsDir());
		chooser.addChoosableFileFilter(impFilter);

		if (chooser.showSaveDialog(this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
				clname = chooser.getSelectedFile().getCanonicalPath();
				if (clname.length() > 0) {

					String name = clname;
					// The extension may appear anywhere in the lowercase path: "route.gpx.bak"
					// already counts as ".gpx" and gets nothing appended.
					if (name.toLowerCase().indexOf("." + ext) < 0) {
						clname = clname + "." + ext;
					}

					File newFile = new File(clname);
					if (newFile.exists()) {
						int ret = JOptionPane.showConfirmDialog(this,
								local.getBundleStr("noticeOverwrite") + clname, "Warning",
								JOptionPane.YES_NO_OPTION);

						if (ret == JOptionPane.NO_OPTION) {
							return;
						}
					}

					String tmpDir = "";
					// The export directory is stored only when the path contains a separator after
					// its first character; tmpDir is also used for the HTML side files.
					int pSep = clname.lastIndexOf(System.getProperty("file.separator"));
					if (pSep > 0) {
						tmpDir = clname.substring(0, pSep);
						settings.setExpGpsDir(clname);
					}

					// Export 1: Tracks
					if (argMode == Track.TrackMode.FUG || argMode == Track.TrackMode.TXT
							|| argMode == Track.TrackMode.OVL ||
							argMode == Track.TrackMode.GPX ||
							argMode == Track.TrackMode.XML ||
							argMode == Track.TrackMode.KML ||
							argMode == Track.TrackMode.TCX || argMode == Track.TrackMode.CRS
							|| argMode == Track.TrackMode.GPXRTE) {
						// GPX, GPXRTE, TCX and CRS pass one parameter that picks the output
						// variant; the other track formats pass null.
						String[] params = null;

						if (argMode == Track.TrackMode.CRS || argMode == Track.TrackMode.TCX
								|| argMode == Track.TrackMode.GPX ||
								argMode == Track.TrackMode.GPXRTE) {
							params = new String[1];
						}

						if (argMode == Track.TrackMode.CRS) {
							params[0] = "crs";
						} else if (argMode == Track.TrackMode.TCX) {
							params[0] = "tcx";
						} else if (argMode == Track.TrackMode.GPX) {
							params[0] = "trk";
						} else if (argMode == Track.TrackMode.GPXRTE) {
							params[0] = "rte";
						}
						TrackWriter.write(track, clname, params);

						// Export 2: HTML (html page with its track and picture files)
					} else if (argMode == Track.TrackMode.HTM) {

						String filePics = "";
						String fileTracks = "";

						// The HTML page's track and picture files go into the same directory,
						// under localized base names.
						if (pSep > 0) {
							filePics = tmpDir + System.getProperty("file.separator");
							fileTracks = tmpDir + System.getProperty("file.separator");
						}
						filePics += local.getBundleStr("googleMapsPics");
						fileTracks += local.getBundleStr("googleMapsTracks");

						// exportHTML returns true on failure; it has already shown an error, so
						// the method leaves without clearing changes.
						if (exportHTML(clname, fileTracks, filePics)) {
							return;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(
						this,
						local.getBundleStr("gps.saveerror") + ": "
								+ chooser.getSelectedFile().getName(), "Error",
						JOptionPane.ERROR_MESSAGE);
				logger.severe(local.getBundleStr("gps.saveerror") + ": "
						+ chooser.getSelectedFile().getName());
				return;
			}
		} else {
			return;
		}

		changes = false;

		// HTML export shows a dialog with a file link to the written page; the other formats show
		// an info box and log the path.
		if (argMode == Track.TrackMode.HTM) {
			Object[] message = new Object[6];

			message[0] = new JLabel(local.getBundleStr("noticeExport"));
			message[1] = new JLabel(clname);
			message[2] = new JLabel("  ");
			message[3] = new JLabel(local.getBundleStr("noticeExportHTML"));
			message[4] = new LinkLabel("GoogleEarth Map", "file:///" + clname);
			message[5] = new JLabel("  ");

			JOptionPane.showConfirmDialog(this, message, "Info", JOptionPane.DEFAULT_OPTION);
		} else {
			InfoBox info = new InfoBox();
			info.setParent(this);
			info.showInfoBox(local.getBundleStr("noticeExport") + " " + clname);
			logger.info(local.getBundleStr("noticeExport") + " " + clname);
		}
	}

	// writing different files for HTML export
	private boolean exportHTML(String filename, String tracksfile, String picsfile) {
		int traceEntry = Trace.entry(2, "GPSViewer.exportHTML", filename);

		BufferedReader in = null;
		BufferedWriter out = null;
		try {
			FileOutputStream dest = new FileOutputStream(filename);
			out = new BufferedWriter(new OutputStreamWriter(dest));

			in = new BufferedReader(new InputStreamReader(
					this.getClass().getResourceAsStream(
							"/dalvatec/resource/helpfiles/"
									+ local.getBundleStr("googleMapsFile"))));

			String line;
			while ((line = in.readLine()) != null) {
				out.write(line);
				out.newLine();
			}

			in.close();
			out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorRead") + " "
					+ local.getBundleStr("googleMapsFile"), "Error", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			Trace.exit(traceEntry);
			return true;
		}

		// write tracks
		try {
			BufferedWriter tracks = null;
			FileOutputStream dest = new FileOutputStream(tracksfile + ".xml");
			tracks = new BufferedWriter(new OutputStreamWriter(dest));
			TrackWriter.write(track, tracksfile + ".xml");
			tracks.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorWrite") + " " + tracksfile
					+ ".xml", "Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceEntry);
			return true;
		}

		// write pictures
		try {
			exportPictures(picsfile + ".xml");
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorWrite") + " " + picsfile
					+ ".xml", "Error", JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceEntry);
			return true;
		}

		Trace.exit(traceEntry);
		return false;
	}

	// open the pictures dialog for import
	private void importPictures() {
		if (track == null || track.size() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoExport"), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (map == null) {
			System.err.println("Internal Error: Graphikpanel noch nicht gesetzt!");
			return;
		}

		if (pictures == null) {
			pictures = new Vector<Picture>();
		}

		File[] files;

		BxpFileChooser chooser = new BxpFileChooser(settings.getDataDirectory());
		PgmFileFilter impFilter = new PgmFileFilter();
		impFilter.addExtension("jpg");
		impFilter.setDescription("JPG");

		PgmFileFilter xmlFilter = new PgmFileFilter();
		xmlFilter.addExtension("xml");
		xmlFilter.setDescription("XML Galerie");

		chooser.addChoosableFileFilter(xmlFilter);
		chooser.addChoosableFileFilter(impFilter);
		chooser.setMultiSelectionEnabled(true);
		// Thumbnails are off, and the picture size is set before any Picture is built.
		Picture.setCreateThumbs(false);
		Picture.setPicHeight(PicHeight);
		Picture.setPicWidth(PicWidth);

		int numPix = 0;
		int numPixExif = 0;
		int numPixWayPts = 0;
		String name = "";

		String picturesPath = "";

		if (chooser.showOpenDialog(this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
				files = chooser.getSelectedFiles();

				for (int i = 0; i < files.length; i++) {
					String clname = files[i].getCanonicalPath();

					if (clname.indexOf(".xml") >= 0 || clname.indexOf(".XML") >= 0) {

						PictureReader reader = new PictureReader(clname);
						Vector<Hashtable<String, String>> pictureHash = reader.read();
						// Gallery pictures are resolved against the gallery's own directory.
						int pos = clname.lastIndexOf(File.separator);
						if (pos > 0) {
							picturesPath = clname.substring(0, pos);
						} else {
							picturesPath = "";
						}

						for (int j = 0; j < pictureHash.size(); j++) {
							Hashtable<String, String> actPicture = pictureHash.elementAt(j);
							Picture pic = new Picture(picturesPath, actPicture);
							numPix++;
							if (addPicture(pic)) {
								numPixExif++;
								if (pic.getTrackPt().getLat() > 0.) {
									numPixWayPts++;
								}
							}
						}
					} else { // read single file
						// Picture path
						int dirPos = clname.lastIndexOf(settings.getDataDirectory());
						if (dirPos >= 0
								&& settings.getDataDirectory().length() < clname.length()) {
							picturesPath = clname.substring(0, settings.getDataDirectory().length());
							name = clname.substring(settings.getDataDirectory().length() + 1,
									clname.length());
						} else {
							name = clname;
						}
						System.out.println("Name = " + name);

						numPix++;
						Picture pic = new Picture(picturesPath, name);
						if (addPicture(pic)) {
							numPixExif++;
							if (pic.getTrackPt().getLat() > 0.) {
								numPixWayPts++;
							}
						}
					}
				}
			} catch (IOException ex) {
				System.err.println("Error while importing pictures...");
				return;
			}
		}

		// No accepted picture at all ends with an error and editPictures is not opened.
		if (numPixExif == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorGpsNoExif"), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		} else {
			if ((numPix - numPixExif) != 0) {
				JOptionPane.showMessageDialog(this,
						local.getBundleStr("errorGpsNoExif2") + String.valueOf(numPix - numPixExif),
						"Warning", JOptionPane.ERROR_MESSAGE);
			}
		}

		// Some accepted pictures could not be placed on the track; the user is told how many.
		if ((numPixExif - numPixWayPts) != 0) {
			Object[] message = new Object[4];
			message[0] = new JLabel(local.getBundleStr("infoGpsExif1") + String.valueOf(numPix));
			message[1] = new JLabel(local.getBundleStr("infoGpsExif2") + String.valueOf(numPixExif));
			message[2] = new JLabel(local.getBundleStr("infoGpsExif3")
					+ String.valueOf(numPixExif - numPixWayPts));
			message[3] = new JLabel(local.getBundleStr("infoGpsExif4"));

			JOptionPane.showConfirmDialog(this, message, local.getBundleStr("pictureInfo"),
					JOptionPane.OK_CANCEL_OPTION);
		}

		editPictures();
	}

	// add pictures to store them
	private boolean addPicture(Picture pic) {
		if (pic.getExifData().isAvailable()) {
			if (pic.getTrackPt() == null || pic.getTrackPt().getLat() == 0.) { // no position yet:
				// match by exif time
				TrackPoint wayPt = getTrackPts(pic, track, 0.);
				if (wayPt != null) {
					pic.setTrackPt(wayPt);
				}
			}
			pictures.addElement(pic);
			return true;
		}

		System.err.println("no exif data available for: " + pic.getImageFilename());
		return false;
	}

	// edit the selected pictures
	private void editPictures() {

		if (pictures == null) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoExport2"), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (map == null) {
			System.err.println("Internal Error: Graphikpanel noch nicht gesetzt!");
			return;
		}

		Object[] message = new Object[1];
		String fwp = "";
		String lwp = "";

		if (track.size() > 2) {
			fwp = track.getTrackPt(0).getTpDate() + " " + track.getTrackPt(0).getTpTime();
			lwp = track.getTrackPt(track.size() - 1).getTpDate() + " "
					+ track.getTrackPt(track.size() - 1).getTpTime();
		}

		PictureTable picTable = new PictureTable(this, fwp, lwp);

		for (int i = 0; i < pictures.size(); i++) {
			picTable.addRow(pictures.get(i), (i + 1));
		}
		JPanel panel = new JPanel();
		panel.add(picTable);

		message[0] = panel;
		JOptionPane.showConfirmDialog(this, message, local.getBundleStr("pictureTableName"),
				JOptionPane.OK_CANCEL_OPTION);

		map.removeAllPictures();
		for (int i = 0; i < pictures.size(); i++) {

			Picture inf = pictures.get(i);
			if (inf.getTrackPt() != null && inf.getTrackPt().getLat() != 0.) {
				map.addPicture(inf.getTrackPt().getLat(), inf.getTrackPt().getLon());
			}
		}
		map.repaint();
	}

	// remove a picture
	public void removePicture(int row) {
		if (row >= 0 && row < pictures.size()) {
			pictures.removeElementAt(row);
		}
	}

	// recalculate track points
	public int recalculate(PictureTable table, String offsetstr) {
		int offset = 0;

		try {
			offset = Integer.parseInt(offsetstr);
		} catch (NumberFormatException e) {
			return 0;
		}

		map.removeAllPictures();
		for (int i = 0; i < pictures.size(); i++) {
			Picture pic = pictures.get(i);

			TrackPoint wayPt = getTrackPts(pic, track, (offset * 60));
			if (wayPt != null) {
				pic.setTrackPt(wayPt);
				map.addPicture(wayPt.getLat(), wayPt.getLon());
			} else {
				pic.setTrackPt(new TrackPoint());
			}
			pictures.setElementAt(pic, i);
			table.updateRow(pic, i);
		}

		return offset;
	}

	// Show a track point (e.g. selected by table) in the GPS map, the altitude profile and the
	// altitude profile panel
	public void showTrackPoint(TrackPoint pt, int argIdx, boolean gotoTP) {

		map.highlight(pt.getLat(), pt.getLon());

		if (gotoTP) {
			gotoWaypoint(pt);
		}

		if (chart != null || chartViewer != null) {
			if (track == null) {
				return;
			}

			double dst = 0.0; // Track's point distance ([m]

			// Adding up legs from argIdx down to index 0 gives the same total as forward, matching
			// how the profile computes distance.
			if (pt != null) {
				// Iterate through the track points and count the track's metric distance - this must
				// be the exact way the altitude profile is calculated!
				TrackPoint prev = null;
				// The sum runs backwards from argIdx down to index 0 over valid points only, then
				// goes to the chart in km (distance / 1000).
				for (int i = argIdx; i >= 0; i--) {
					TrackPoint actTP = track.getTrackPt(i);

					if ((actTP.getLat() != 0.0 && actTP.getLon() != 0.0)) {

						if (prev != null) {
							dst += GeoUtils.getDist(prev, actTP);
						}
						prev = actTP;
					}
				}
			}

			showTrackPointInChart(dst / 1000);
		}
	}

	// Show (i.e. highlight) a track point (e.g. selected by the altitude profile panel) in the GPS
	// map, the altitude profile and the table
	public void showTrackPointInChart(double argDst) {
		lockMode = true;

		if (chart != null) {
			// Synchronise Crosshair and remove Listener to avoid endless loop
			chart.getChart().removeProgressListener(this);
			chart.setDomainCrosshairValue(argDst);
			chart.getChart().addProgressListener(this);
		}
		if (chartViewer != null) {
			try {
				// Synchronise Crosshair and remove Listener to avoid endless loop
				chartViewer.getJTourPanel().getjPanelTourDiagram().getChart().removeProgressListener(
						this);
				chartViewer.getJTourPanel().getjPanelTourDiagram().setDomainCrosshairValue(argDst);
				chartViewer.getJTourPanel().getjPanelTourDiagram().getChart().addProgressListener(
						this);
			} catch (Exception e) {
				// don't use the chart if an exception occurs
				chartViewer = null;
			}
		}
	}

	// program exit
	private void exitAction() {
		if (changes) {
			String name = filename;
			if (name.length() == 0) {
				name = "track.tcx";
			}
			if (filename.lastIndexOf(".fit") > 0 || filename.lastIndexOf(".FIT") > 0
					|| filename.lastIndexOf(".trk") > 0 || filename.lastIndexOf(".TRK") > 0) {
				name = filename.substring(0, filename.lastIndexOf("."));
				name += ".tcx";
			}

			int ret = JOptionPane.showConfirmDialog(this,
					local.getBundleStr("gps.noticeUnsaved") + " " + name, "Warning",
					JOptionPane.YES_NO_OPTION);
			if (ret == JOptionPane.YES_OPTION) {

				if (trackNameField.getText() != null && trackNameField.getText().length() > 0) {
					track.setName(trackNameField.getText());
				}
				// changes is cleared only when saveTrack reports the chooser was approved.
				if (GPSUtils.saveTrack(this, track, name, local) == JFileChooser.APPROVE_OPTION) {
					changes = false;
				}
			}
		}
		if (settings != null) {
			settings.setGpsLocation(getLocation());
			settings.setGpsSize(getSize());
		}
		closeWindows();
		dispose();
	}

	// show matching position in the map
	public void gotoWaypoint(TrackPoint tp) {
		if (tp != null) {
			map.gotoPosition(tp.getLat(), tp.getLon());
		}
	}

	// Display the picture
	public void showPicture(int idx) {
		showPicture(pictures.get(idx), true);
	}

	// Display the picture
	public boolean showPicture(Picture inf, boolean islast) {
		if (inf != null) {
			String exifInfo1 = inf.getExifData().getMake() + " - " + inf.getExifData().getModel()
					+ "  " + "("
					+ inf.getExifData().getExposure() + " " + inf.getExifData().getFnum() + ")";
			String exifInfo2 = inf.getImageName() + " " + inf.getExifData().getDateAndTime() + " "
					+ "("
					+ inf.getExifData().getWidth() + " x " + inf.getExifData().getHeight() + " px) ";

			Object[] options;
			if (!islast) {
				options = local.getBundleStr("gps.pictureselect.options1").split(",");
			} else {
				options = local.getBundleStr("gps.pictureselect.options2").split(",");
			}

			Object[] message = new Object[2];

			JLabel picture = new JLabel();
			picture.setIcon(inf.getImage());

			TitledBorder b = new TitledBorder(new EtchedBorder(), "EXIF Data");
			b.setTitleColor(Color.black);
			JPanel exifPanel = new JPanel();
			exifPanel.setBorder(b);
			exifPanel.setLayout(new BoxLayout(exifPanel, BoxLayout.Y_AXIS));

			exifPanel.add(new JLabel(exifInfo1));
			exifPanel.add(new JLabel(exifInfo2));

			message[0] = picture;
			message[1] = exifPanel;

			int ret = JOptionPane.showOptionDialog(this, message,
					local.getBundleStr("pictureViewer"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
					null, options, options[0]);

			if (ret == JOptionPane.YES_OPTION) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	// Export pictures to xml
	private void exportPictures(String filename) {
		PictureWriter writer = new PictureWriter(filename);

		if (settings != null) {
			writer.setIconWidth(settings.getGpsviewerIconWidth());
			writer.setIconHeight(settings.getGpsviewerIconHeight());
			writer.setIconPic(settings.getGpsviewerIconImage());
			String myurl = settings.getGpsviewerUrl();
			String picturesPath = "";
			// Only the first picture's directory is used to build the URL.
			if (pictures != null && pictures.size() >= 1) {
				picturesPath = pictures.elementAt(0).getImagePath();
			}
			if (picturesPath.indexOf(settings.getDataDirectory()) >= 0
					&& picturesPath.length() > settings.getDataDirectory().length()) {
				if (myurl.length() == 0) {
					myurl = "file://";
				} else if (!myurl.substring((myurl.length() - 1), myurl.length())
						.equals(File.separator)) {
					myurl = myurl + File.separator;
				}
				myurl = myurl
						+ picturesPath.substring(
								(settings.getDataDirectory().length() + 1),
								picturesPath.length());
				myurl = myurl + File.separator;
			}
			writer.setUrl(myurl);
		}

		Vector<Hashtable<String, String>> pictureHash = new Vector<Hashtable<String, String>>();

		if (pictures != null) {
			for (int i = 0; i < pictures.size(); i++) {
				Picture pic = pictures.elementAt(i);
				pictureHash.add(pic.getHashtable());
			}
		}

		writer.write(pictureHash);
	}

	// Export pictures to xml
	private void exportPictures() {
		int traceEntry = Trace.entry(2, "GPSViewer.exportPictures", "");
		String clname = "";

		if (pictures == null || pictures.size() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoExport2"), "Error",
					JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceEntry);
			return;
		}

		BxpFileChooser chooser = new BxpFileChooser(settings.getExpGpsDir());
		PgmFileFilter impFilter = new PgmFileFilter();
		impFilter.addExtension("xml");
		impFilter.setDescription("XML");
		chooser.addChoosableFileFilter(impFilter);

		if (chooser.showSaveDialog(this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
				clname = chooser.getSelectedFile().getCanonicalPath();
				if (clname.length() > 0) {

					String ext = "xml";
					String name = clname;
					if (name.toLowerCase().indexOf(ext) < 0) {
						clname = clname + "." + ext;
					}

					File newFile = new File(clname);
					if (newFile.exists()) {
						int ret = JOptionPane.showConfirmDialog(this,
								local.getBundleStr("noticeOverwrite") + clname, "Warning",
								JOptionPane.YES_NO_OPTION);
						if (ret == JOptionPane.NO_OPTION) {
							return;
						}
					}

					exportPictures(clname);
				}
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(
						this,
						local.getBundleStr("errorNotFound") + ": "
								+ chooser.getSelectedFile().getName(),
						"Error", JOptionPane.ERROR_MESSAGE);
				Trace.exit(traceEntry);
				return;
			}
		} else {
			Trace.exit(traceEntry);
			return;
		}
		Trace.exit(traceEntry);
	}

	// Find the track point nearest to the picture's time
	public TrackPoint getTrackPts(Picture pic, Track points, double offset) {
		TrackPoint earlierTrackPt = null;

		// An empty or null track shows an error and yields no match.
		if (points == null || points.size() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoExport"), "Error",
					JOptionPane.ERROR_MESSAGE);
			return earlierTrackPt;
		}

		double tmpTime = pic.getExifData().getTime() + offset;
		for (int i = 0; i < points.size(); i++) {
			TrackPoint trackPt = points.getTrackPt(i);
			if ((trackPt.getDate().get(Calendar.YEAR) == pic.getExifData().getDate().get(
					Calendar.YEAR))
					&& (trackPt.getDate().get(Calendar.MONTH) == pic.getExifData().getDate().get(
							Calendar.MONTH))
					&& (trackPt.getDate().get(Calendar.DAY_OF_YEAR) == pic.getExifData().getDate()
							.get(
									Calendar.DAY_OF_YEAR))
					) {
				if (trackPt.getTime() < tmpTime) {
					earlierTrackPt = trackPt;
				} else if (trackPt.getTime() == tmpTime) {
					return trackPt; // exact time matching!
				} else if (trackPt.getTime() > tmpTime) {
					if (earlierTrackPt != null) { // set the nearest of both
						if ((tmpTime - earlierTrackPt.getTime()) > (trackPt.getTime() - tmpTime)) {
							return trackPt; // track point after given time
						} else {
							return earlierTrackPt; // track point before given time
						}
					}
				}
			}
		}

		// When no later point exists on that day, the last earlier point still matches if the
		// picture is less than TIME_DELTA after it.
		if (earlierTrackPt != null && (earlierTrackPt.getTime() + TIME_DELTA > tmpTime)) {
			return earlierTrackPt;
		}
		return null;
	}

	// show the altitude profile
	public void showAltitudeProfile(boolean argInternal) {
		Tour tour = null;

		if (track == null || track.size() == 0) {
			if (!argInternal) {
				JOptionPane.showMessageDialog(this, local.getBundleStr("errorProfil"), "Error",
						JOptionPane.ERROR_MESSAGE);
			}
			return;
		}

		// In the first case try to use profile fil, if some exist
		if (realProfilename != null && realProfilename.length() > 0) {
			String tmpname = Utils.buildAbsolutePath(
					settings.getDataDirectory(), realProfilename);
			// The absolute path is reduced with Utils.extractLocalAddress before the import filter
			// reads it.
			String name = Utils.extractLocalAddress(tmpname);
			ImportTours importer = new ImportTours(settings);
			tour = importer.getTourFromImportFilter(null, name);
		}

		if (tour == null) {
			tour = GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
		}

		if (argInternal && showProfil) {
			// display always in the same frame
			chart = createInternalChart(tour);
		} else {
			try {
				// Use external window
				chartViewer = new ChartViewer(tour, true);
				chartViewer.getJTourPanel().getjPanelTourDiagram().getChart().addProgressListener(
						this);
				chartViewer.setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a profile chart for the tour, registers this viewer for its progress events and puts
	 * it with the shared scroll bar into the profile panel, replacing earlier content. The caller
	 * stores the returned chart in the field.
	 */
	private TourChart createInternalChart(Tour tour) {
		// the shared scroll bar serves only the new chart, not the ones it replaces
		for (java.awt.event.AdjustmentListener l : jSBTourChart.getAdjustmentListeners()) {
			jSBTourChart.removeAdjustmentListener(l);
		}
		TourChart chart = new TourChart(tour, this, true, settings.getHfMin(), settings.getHfMax());
		chart.setPreferredSize(new Dimension(getWidth(), HEIGHT_PROFIL));

		// register the chart (changes repaint synchronization)
		chart.getChart().addProgressListener(this);
		chart.setDisplayMarks(settings.isMarkerVisible());
		chart.setDisplayMarks(true);
		profile.removeAll();
		profile.add(chart, BorderLayout.CENTER);

		// A tour of at least 60 s with a nonzero distance gets a scroll range in meters; otherwise
		// the recording time in seconds is used.
		if (tour.getRecTimeInSec() >= 60 && tour.getDistMeter() != 0) {
			jSBTourChart.setMaximum(tour.getDistMeter());
			jSBTourChart.setVisibleAmount(tour.getDistMeter());
		} else { // no data or recording date?
			jSBTourChart.setMaximum(tour.getRecTimeInSec());
			jSBTourChart.setVisibleAmount(tour.getRecTimeInSec());
		}
		profile.add(jSBTourChart, BorderLayout.SOUTH);
		return chart;
	}

	// Display google maps html
	public void showGoogle() {
		int traceEntry = Trace.entry(2, "GPSViewer.showGoogle", "");

		if (trTable == null || trTable.getRowSize() == 0) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNoExport"), "Error",
					JOptionPane.ERROR_MESSAGE);
			Trace.exit(traceEntry);
			return;
		}

		String path = "";
		String fileHTML = "";
		String filePics = "";
		String fileTracks = "";

		path = System.getProperty("java.io.tmpdir");
		// A missing trailing separator is added, so "/tmp" becomes "/tmp/".
		if (path.lastIndexOf(System.getProperty("file.separator")) != path.length() - 1) {
			path += System.getProperty("file.separator");
		}
		fileHTML = path + local.getBundleStr("googleMapsFile");
		filePics = path + local.getBundleStr("googleMapsPics");
		fileTracks = path + local.getBundleStr("googleMapsTracks");

		Trace.out(3, traceEntry, fileHTML);

		// exportHTML has already reported a failure; the Trace exit is skipped on this return.
		if (exportHTML(fileHTML, fileTracks, filePics)) {
			return;
		}

		try {
			BrowserLauncher browser = new BrowserLauncher();
			browser.openURLinBrowser("file://" + fileHTML);
		} catch (BrowserLaunchingInitializingException exc) {
			exc.printStackTrace();
			String msg = exc.getClass().getName() + ": " + exc.getMessage()
					+ System.getProperty("line.separator")
					+ "Error while initializing the browser. ";
			System.err.println(msg);
			logger.info(msg);
		} catch (UnsupportedOperatingSystemException exc) {
			exc.printStackTrace();
			String msg = exc.getClass().getName() + ": " + exc.getMessage()
					+ System.getProperty("line.separator") + "OS Error while opening the browser. ";
			System.err.println(msg);
			logger.info(msg);
		}

		Trace.exit(traceEntry);
	}

	// Switch off/on the altitude profile
	private void switchShowProfil() {
		if (showProfil) { // Back from "maximized" profile panel
			profile.setMinimumSize(new Dimension(WIDTH, HEIGHT_PROFIL));
			profile.setMaximumSize(new Dimension(WIDTH, HEIGHT_PROFIL * 2));
		}

		vertSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, horzSplitPane, profile);
		vertSplitPane.setOneTouchExpandable(true);
		vertSplitPane.setResizeWeight(1.0);

		splitPanel.removeAll();
		if (getShowProfil()) { // hide
			menubar.setItemSelected(showProfilAction, false);
			showProfil = false;
			if (settings != null) {
				settings.setShowProfile(showProfil);
			}
			splitPanel.add("Center", horzSplitPane);
		} else { // display
			menubar.setItemSelected(showProfilAction, true);
			showProfil = true;
			if (settings != null) {
				settings.setShowProfile(showProfil);
			}
			if (chart != null && showProfil && profile != null) {
				chart.repaint();
				profile.updateUI();
			}
			splitPanel.add("Center", vertSplitPane);
			showAltitudeProfile(true); // draw profile
		}
		splitPanel.updateUI();
		map.repaint();
		this.repaint();
	}

	/**
	 * Starts the GPSViewer standalone.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		// Version strings are compared as text, e.g. "1.4.2" is less than "1.5.0"; the check only
		// prints a notice and startup goes on.
		if (System.getProperty("java.version").compareTo("1.5.0") < 0) {
			System.out.println("GPSViewer must be run with a 1.5 or higher version VM!");
		}

		// the viewer-only start reads the settings and registers the track readers and writers
		DalvaTec.main(new String[] { "-gps" });
	}

	// Available actions
	public static final String openAction = "gps.open";
	public static final String saveAction = "gps.save";
	public static final String export1Action = "gps.export1";
	public static final String export2Action = "gps.export2";
	public static final String export3Action = "gps.export3";
	public static final String export4Action = "gps.export4";
	public static final String export5Action = "gps.export5";
	public static final String export6Action = "gps.export6";
	public static final String export7Action = "gps.export7";
	public static final String export8Action = "gps.export8";
	public static final String export9Action = "gps.export9";
	public static final String profilAction = "gps.profil";
	public static final String googleAction = "gps.google";
	public static final String editTrackAction = "gps.editTrack";
	public static final String editRouteAction = "gps.editRoute";
	public static final String manualAction = "gps.manual";
	public static final String versionAction = "gps.version";
	public static final String importPicsAction = "gps.importPics";
	public static final String editPicturesAction = "gps.editPictures";
	public static final String exportPicsAction = "gps.exportPics";
	public static final String showProfilAction = "gps.showprofil";

	public static final String impWayPtAction = "gps.importWayPt";
	public static final String showWayPtAction = "gps.showWayPt";
	public static final String editWayPtAction = "gps.editWayPt";

	public static final String invertRouteAction = "gps.invertRoute";
	public static final String invertAction = "gps.invertTrack";

	public static final String overlayAction = "gps.overlay";
	public static final String loadOverlayAction = "gps.loadOverlay";
	public static final String importGPSAction = "gps.importGPS";
	public static final String exportGPSAction = "gps.exportGPS";
	public static final String exportGPS2Action = "gps.exportGPS2";
	public static final String importGPSWpAction = "gps.importGPSWp";
	public static final String exportGPSWpAction = "gps.exportGPSWp";

	public static final String legendAction = "gps.legend";
	public static final String exitAction = "gps.exit";
	public static final String browseAction = "gps.browse";
	public static final String simulateAction = "gps.simulate";
	public static final String elevationAction = "gps.elevation";
	public static final String timeavgAction = "gps.timeavg";
	public static final String smoothAction = "gps.smooth";

	public static final String editCoursePtsAction = "gps.editCoursePts";
	public static final String createCPeleAction = "gps.createCPelevation";
	public static final String createCPdirAction = "gps.createCPdirection";
	public static final String trackDirections = "gps.trackdirections";
	public static final String removeRoute = "gps.removeRoute";
	public static final String removeTrack = "gps.removeTrack";
	public static final String removeCoursePoints = "gps.removeCoursePoints";
	public static final String optionsAction = "gps.options";

	/**
	 * Each entry is registered in commands under its NAME; classes such as ExportAction, GPSAction
	 * and UserAction appear several times with different names and branch on the name they were
	 * built with.
	 */
	private Action[] defaultActions = {
			new OpenAction(openAction), new ExportAction(saveAction),
			new ExportAction(export1Action),
			new ExportAction(export2Action), new ExportAction(export3Action),
			new ExportAction(export4Action),
			new ExportAction(export5Action), new ExportAction(export6Action),
			new ExportAction(export7Action),
			new ExportAction(export8Action), new ExportAction(export9Action),

			new ShowWayPtAction(), new EditWayPtAction(),
			new ImpWayPtAction(), new EditTrackAction(),
			new ProfilAction(), new GoogleAction(), new ManualAction(),
			new VersionAction(), new ImportPicsAction(),
			new EditPicturesAction(), new ExportPicsAction(),

			new ShowProfilAction(), new OpenAction(loadOverlayAction),

			new GPSAction(importGPSAction), new LegendAction(),
			new BrowseAction(), new GPSAction(exportGPSAction),
			new GPSAction(exportGPS2Action),
			new SimulateAction(simulateAction), new EditRouteAction(),

			new ElevationAction(elevationAction), new UserAction(
					overlayAction),
			new CoursePtsAction(editCoursePtsAction),
			new CoursePtsAction(createCPeleAction),
			new CoursePtsAction(createCPdirAction),
			new ShowTrackDirectionsAction(), new UserAction(
					invertAction), new UserAction(
					invertRouteAction), new UserAction(timeavgAction), new UserAction(
					smoothAction), new UserAction(removeRoute), new UserAction(removeTrack),
			new UserAction(removeCoursePoints), new ExitAction() };

	/**
	 * The same class serves opening a track and loading an overlay; any other name does nothing.
	 */
	class OpenAction extends AbstractAction {
		private static final long serialVersionUID = 8025368259759279965L;
		String actionName;

		OpenAction(String argActionName) {
			super(argActionName);
			actionName = argActionName;
		}

		public void actionPerformed(ActionEvent e) {
			if (actionName.equals(openAction)) {
				openTrack();
			} else if (actionName.equals(loadOverlayAction)) {
				ovlManager.openTrack();
			}
		}
	}

	/**
	 * Opens a TourTree over the data directory; tree entries can then be dropped onto this frame
	 * through the transfer handler.
	 */
	class BrowseAction extends AbstractAction {
		private static final long serialVersionUID = 8119101013516144485L;

		BrowseAction() {
			super(browseAction);
		}

		public void actionPerformed(ActionEvent e) {
			// browse the data directory
			new TourTree(settings.getDataDirectory(), local, settings,
					local.getBundleStr("gps.browseLabel"), false,
					true, false, touchOptimized);
		}
	}

	/**
	 * export1 to export9 map to TXT, OVL, GPX, HTM, XML, KML, TCX, CRS and GPXRTE in that order.
	 * saveAction writes the track to the loaded file name and clears changes when saveTrack is
	 * approved.
	 */
	class ExportAction extends AbstractAction {
		private static final long serialVersionUID = -1935071010566064022L;
		String actionName;

		ExportAction(String argActionName) {
			super(argActionName);
			actionName = argActionName;
		}

		public void actionPerformed(ActionEvent e) {
			if (actionName.equals(export1Action)) {
				exportTracks(Track.TrackMode.TXT);
			} else if (actionName.equals(export2Action)) {
				exportTracks(Track.TrackMode.OVL);
			} else if (actionName.equals(export3Action)) {
				exportTracks(Track.TrackMode.GPX);
			} else if (actionName.equals(export4Action)) {
				exportTracks(Track.TrackMode.HTM);
			} else if (actionName.equals(export5Action)) {
				exportTracks(Track.TrackMode.XML);
			} else if (actionName.equals(export6Action)) {
				exportTracks(Track.TrackMode.KML);
			} else if (actionName.equals(export7Action)) {
				exportTracks(Track.TrackMode.TCX);
			} else if (actionName.equals(export8Action)) {
				exportTracks(Track.TrackMode.CRS); // export as course
			} else if (actionName.equals(export9Action)) {
				exportTracks(Track.TrackMode.GPXRTE);
			} else if (actionName.equals(saveAction)) { // set track name and general properties (row
				// cannot be
				// edited and therefore cannot generate an
				// event)
				if (trackNameField.getText() != null && trackNameField.getText().length() > 0) {
					track.setName(trackNameField.getText());
				}

				if (GPSUtils.saveTrack(GPSViewer.this, track, filename, local) == JFileChooser.APPROVE_OPTION) {
					InfoBox info = new InfoBox();
					info.setParent(GPSViewer.this);
					info.showInfoBox(local.getBundleStr("noticeSave") + filename);
					changes = false;
				}
			}
		}
	}

	/**
	 * Editing opens the course-point table; the two create actions call createCoursePts with mode
	 * 1 (peaks) or mode 2 (turns).
	 */
	class CoursePtsAction extends AbstractAction {
		private static final long serialVersionUID = -1935071010566011082L;
		String actionName;

		CoursePtsAction(String argActionName) {
			super(argActionName);
			actionName = argActionName;
		}

		public void actionPerformed(ActionEvent e) {
			if (actionName.equals(editCoursePtsAction)) {
				editTrack(TrackTable.ExternalCoursePts);
			} else if (actionName.equals(createCPeleAction)) {
				createCoursePts(1);
			} else if (actionName.equals(createCPdirAction)) {
				createCoursePts(2);
			}
		}
	}

	/**
	 * For the two export actions the name field is copied into the track first. Device type 0 uses
	 * GPSDevice.doAction(), any other type GPSEdgeDevice.doAction with the track file name.
	 */
	class GPSAction extends AbstractAction {
		private static final long serialVersionUID = -1935200809566064022L;
		private String actionName;

		GPSAction(String argActionName) {
			super(argActionName);
			actionName = argActionName;
		}

		public void actionPerformed(ActionEvent e) {
			// set track name and general properties (row cannot be edited and therefore cannot generate
			// an event)
			if (actionName.equals(exportGPSAction) || actionName.equals(exportGPS2Action)) {
				if (trackNameField != null && track != null && trackNameField.getText() != null
						&& trackNameField.getText().length() > 0) {
					track.setName(trackNameField.getText());
				}
			}

			if (settings.getGpsdevice() == 0) {
				GPSDevice gpsAction = new GPSDevice(actionName,
						trackNameField.getText(), local, settings, track, GPSViewer.this,
						GPSViewer.this, touchOptimized);
				gpsAction.doAction();
			} else {
				GPSEdgeDevice gpsAction = new GPSEdgeDevice(actionName,
						trackNameField.getText(), local, settings, track, GPSViewer.this,
						GPSViewer.this, touchOptimized);
				gpsAction.doAction(filename);
			}
		}
	}

	/**
	 * Each call builds a new SimulateHandler on the current map, track, pictures and table; while
	 * it is active, chartProgress stops moving the table.
	 */
	class SimulateAction extends AbstractAction {
		private static final long serialVersionUID = -1935200999266064022L;

		SimulateAction(String argActionName) {
			super(argActionName);
		}

		public void actionPerformed(ActionEvent e) {
			// show simulation window
			simHandler = new SimulateHandler(GPSViewer.this, map, track, pictures, trTable, local,
					settings);
			simHandler.show();
		}
	}

	// update the elevation values of the track
	class ElevationAction extends AbstractAction {
		private static final long serialVersionUID = -1935160999266064022L;

		ElevationAction(String argActionName) {
			super(argActionName);
		}

		public void actionPerformed(ActionEvent e) {
			GPSElevation eleMan = new GPSElevation(GPSViewer.this, settings, local);
			eleMan.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
					InfoBox info = new InfoBox();
					info.setParent(GPSViewer.this);
					info.showInfoBox(local.getBundleStr("gps.elevationValues"));

					// update course points
					updateCoursePoints();

					trackChanged();
				}
			});
			eleMan.updateElevation(track);
		}
	}

	class ImpWayPtAction extends AbstractAction {
		private static final long serialVersionUID = -5584173024846899428L;

		ImpWayPtAction() {
			super(impWayPtAction);
		}

		public void actionPerformed(ActionEvent e) {
			importWaypoints();
		}
	}

	class EditWayPtAction extends AbstractAction {
		private static final long serialVersionUID = 5191186837288529361L;

		EditWayPtAction() {
			super(editWayPtAction);
		}

		public void actionPerformed(ActionEvent e) {
			editWaypoints();
		}
	}

	/**
	 * Flips waypoint display on the map, the menu check mark and the stored setting together, then
	 * repaints.
	 */
	class ShowWayPtAction extends AbstractAction {
		private static final long serialVersionUID = 4578421715431262029L;

		ShowWayPtAction() {
			super(showWayPtAction);
		}

		public void actionPerformed(ActionEvent e) {

			if (map.getShowWaypoints()) {
				menubar.setItemSelected(showWayPtAction, false);
				map.setShowWaypoints(false);
				if (settings != null) {
					settings.setShowWaypoints(false);
				}
			} else {
				menubar.setItemSelected(showWayPtAction, true);
				map.setShowWaypoints(true);
				if (settings != null) {
					settings.setShowWaypoints(true);
				}
			}
			map.repaint();
		}
	}

	/**
	 * Flips the direction arrows on the map, the menu check mark and the stored setting together,
	 * then repaints.
	 */
	class ShowTrackDirectionsAction extends AbstractAction {
		private static final long serialVersionUID = 4578419115431262029L;

		ShowTrackDirectionsAction() {
			super(trackDirections);
		}

		public void actionPerformed(ActionEvent e) {

			if (map.isShowTrackDirections()) {
				menubar.setItemSelected(trackDirections, false);
				map.setShowTrackDirections(false);
				if (settings != null) {
					settings.setShowTrackDirections(false);
				}
			} else {
				menubar.setItemSelected(trackDirections, true);
				map.setShowTrackDirections(true);
				if (settings != null) {
					settings.setShowTrackDirections(true);
				}
			}
			map.repaint();
		}
	}

	/**
	 * Opens the table editor over the track points.
	 */
	class EditTrackAction extends AbstractAction {
		private static final long serialVersionUID = -3970376434840410838L;

		EditTrackAction() {
			super(editTrackAction);
		}

		public void actionPerformed(ActionEvent e) {
			editTrack(TrackTable.External);
		}
	}

	/**
	 * Opens the same track-point editor as EditTrackAction, in route mode.
	 */
	class EditRouteAction extends AbstractAction {
		private static final long serialVersionUID = -3970371134840410838L;

		EditRouteAction() {
			super(editRouteAction);
		}

		public void actionPerformed(ActionEvent e) {
			editTrack(TrackTable.ExternalRoute);
		}
	}

	/**
	 * Always opens the profile in an external window.
	 */
	class ProfilAction extends AbstractAction {
		private static final long serialVersionUID = 4491931065309083716L;

		ProfilAction() {
			super(profilAction);
		}

		public void actionPerformed(ActionEvent e) {
			showAltitudeProfile(false);
		}
	}

	class GoogleAction extends AbstractAction {
		private static final long serialVersionUID = -4662778259388784245L;

		GoogleAction() {
			super(googleAction);
		}

		public void actionPerformed(ActionEvent e) {
			showGoogle();
		}
	}

	class ShowProfilAction extends AbstractAction {
		private static final long serialVersionUID = 4578421711131262029L;

		ShowProfilAction() {
			super(showProfilAction);
		}

		public void actionPerformed(ActionEvent e) {
			switchShowProfil();
		}
	}

	/**
	 * Shows the about box with a localized description.
	 */
	class VersionAction extends AbstractAction {
		private static final long serialVersionUID = 4715639587125893443L;

		VersionAction() {
			super(versionAction);
		}

		public void actionPerformed(ActionEvent e) {
			new AboutBox(GPSViewer.this, "<b>GPSViewer</b> - <br>"
					+ local.getBundleStr("noticeDescGPS"), settings);
		}
	}

	/**
	 * Invert-route and invert-track both reverse the track; the remove actions share
	 * removeTrackOrRoute, which picks its behaviour from the name.
	 */
	class UserAction extends AbstractAction {
		private static final long serialVersionUID = 5835117117288529361L;
		private String actionName;

		UserAction(String name) {
			super(name);
			actionName = name;
		}

		public void actionPerformed(ActionEvent e) {

			if (actionName.equals(invertAction) || actionName.equals(invertRouteAction)) {
				invertTrack();
			} else if (actionName.equals(overlayAction)) {
				ovlManager.manageOverlays();
			} else if (actionName.equals(timeavgAction)) {
				calculateTimeAvg();
			} else if (actionName.equals(smoothAction)) {
				smoothTrack();
			} else if (actionName.equals(removeCoursePoints) || actionName.equals(removeTrack) ||
					actionName.equals(removeRoute)) {
				removeTrackOrRoute(actionName);
			} else if (actionName.equals(optionsAction)) {
				UIUtils.callSettingsDialog(GPSViewer.this, null);
			}
		}
	}

	/**
	 * A help entry that starts with "http" opens in the browser; anything else is loaded from the
	 * helpfiles resources into a SimpleHTMLViewer.
	 */
	class ManualAction extends AbstractAction {

		private static final long serialVersionUID = -642090276413074284L;

		ManualAction() {
			super(manualAction);
		}

		public void actionPerformed(ActionEvent e) {
			String tmpURL = local.getBundleStr("indexHelpFile");
			if (tmpURL.startsWith("http")) {
				UIUtils.openURLinBrowser(tmpURL);
			} else {
				URL url = local.getURL("helpfiles/" + tmpURL);
				SimpleHTMLViewer viewer = new SimpleHTMLViewer(PROGNAME + " - "
						+ local.getBundleStr("htmlLabel"), url, local);
				viewer.setVisible(true);
			}
		}
	}

	/**
	 * Shows the map legend: each row puts a symbol image in layout column 2 and its localized text
	 * in column 4, on rows 2 to 12. A title label and two links follow.
	 */
	class LegendAction extends AbstractAction {

		private static final long serialVersionUID = -642022026413074284L;

		LegendAction() {
			super(legendAction);
		}

		public void actionPerformed(ActionEvent e) {
			Object[] message = new Object[4];
			CellConstraints cc = new CellConstraints();
			// @formatter:off
			FormLayout layout = new FormLayout(
					"10dlu, fill:default:grow, 3dlu, fill:default:grow, 20dlu",
					"3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu");

			JPanel mainpanel = new JPanel();
			mainpanel.setLayout(layout);
			mainpanel.add(new JLabel(new ImageIcon(local.getURL("resources/cycle.png"))),
					cc.xy(2, 2));
			mainpanel.add(new JLabel(local.getBundleStr("gps.osmcycle")), cc.xy(4, 2));

			mainpanel.add(new JLabel(new ImageIcon(local.getURL("resources/grade1.png"))),
					cc.xy(2, 4));
			mainpanel.add(new JLabel(local.getBundleStr("gps.osmgrade1")), cc.xy(4, 4));

			mainpanel.add(new JLabel(new ImageIcon(local.getURL("resources/grade2.png"))),
					cc.xy(2, 6));
			mainpanel.add(new JLabel(local.getBundleStr("gps.osmgrade2")), cc.xy(4, 6));

			mainpanel.add(new JLabel(new ImageIcon(local.getURL("resources/grade3.png"))),
					cc.xy(2, 8));
			mainpanel.add(new JLabel(local.getBundleStr("gps.osmgrade3")), cc.xy(4, 8));

			mainpanel.add(new JLabel(new ImageIcon(local.getURL("resources/grade4.png"))),
					cc.xy(2, 10));
			mainpanel.add(new JLabel(local.getBundleStr("gps.osmgrade4")), cc.xy(4, 10));

			mainpanel.add(new JLabel(new ImageIcon(local.getURL("resources/grade5.png"))),
					cc.xy(2, 12));
			mainpanel.add(new JLabel(local.getBundleStr("gps.osmgrade5")), cc.xy(4, 12));
			// @formatter:on

			message[0] = Utils.createLargeLabel(local.getBundleStr("gps.osminfo"), Color.black);
			message[1] = mainpanel;
			message[2] = new LinkLabel("OpenStreetMap.org", "http://www.openstreetmap.org");
			message[3] = new LinkLabel("OpenStreetMap Wiki",
					"http://wiki.openstreetmap.org/wiki/Map_Features");

			JOptionPane.showConfirmDialog(GPSViewer.this, message, "Info", JOptionPane.DEFAULT_OPTION);
		}
	}

	/**
	 * Opens the picture import.
	 */
	class ImportPicsAction extends AbstractAction {

		private static final long serialVersionUID = -642090276413074283L;

		ImportPicsAction() {
			super(importPicsAction);
		}

		public void actionPerformed(ActionEvent e) {
			importPictures();
		}
	}

	/**
	 * Opens the picture table, even with an empty list.
	 */
	class EditPicturesAction extends AbstractAction {
		private static final long serialVersionUID = -642090276413074281L;

		EditPicturesAction() {
			super(editPicturesAction);
		}

		public void actionPerformed(ActionEvent e) {
			editPictures();
		}
	}

	/**
	 * Opens the picture XML export.
	 */
	class ExportPicsAction extends AbstractAction {
		private static final long serialVersionUID = -642090276413074282L;

		ExportPicsAction() {
			super(exportPicsAction);
		}

		public void actionPerformed(ActionEvent e) {
			exportPictures();
		}
	}

	/**
	 * Runs the same exit handling as closing the window.
	 */
	class ExitAction extends AbstractAction {
		private static final long serialVersionUID = -7168444648173208364L;

		ExitAction() {
			super(exitAction);
		}

		public void actionPerformed(ActionEvent e) {
			if (this != null) {
				exitAction();
			}
		}
	}

	/**
	 * Static access to the settings this class read; null if none could be loaded.
	 */
	public static Settings getSettings() {
		return settings;
	}

	/**
	 * Exposed so the chart can use the shared scroll bar.
	 */
	public JScrollBar getjSBTourChart() {
		return jSBTourChart;
	}

	/**
	 * Reacts to redraws of any registered chart. During a simulation, and for events other than
	 * DRAWING_FINISHED, it does nothing. Otherwise it reads the crosshair position in km from the
	 * plot. A redraw caused by showTrackPointInChart only clears lockMode; a redraw after a user
	 * move selects the matching table row and map position.
	 */
	public void chartProgress(ChartProgressEvent event) {
		if (simHandler != null && simHandler.isActive()) {
			return; // no synch between table and chart
		}

		if (event.getType() != ChartProgressEvent.DRAWING_FINISHED) {
			return;
		}

		if (this == null) {
			return;
		}

		JFreeChart jfChart = event.getChart();
		if (jfChart == null) {
			return;
		}

		XYPlot xyPlot = (XYPlot) jfChart.getPlot();
		double domainCrosshairValue = xyPlot.getDomainCrosshairValue();

		if (lockMode) {
			lockMode = false;
		} else {
			selectPosition(domainCrosshairValue);
		}
	}

	public Track getTrack() {
		return track;
	}

	/**
	 * Replaces the reference without refreshing the views; trackChanged has to follow.
	 */
	public void setTrack(Track track) {
		this.track = track;
	}

	public Track getWaypoints() {
		return waypoints;
	}

	public void setWaypoints(Track waypoints) {
		this.waypoints = waypoints;
	}

	public TrackTable getTrTable() {
		return trTable;
	}

	public void setTrTable(TrackTable trTable) {
		this.trTable = trTable;
	}

	public WayPtTable getWptTable() {
		return wptTable;
	}

	public void setWptTable(WayPtTable wptTable) {
		this.wptTable = wptTable;
	}

	public MapPanel getMap() {
		return map;
	}

	public void setMap(MapPanel map) {
		this.map = map;
	}

	public boolean isChanges() {
		return changes;
	}

	/**
	 * Lets other windows mark or clear unsaved changes, which exitAction checks.
	 */
	public void setChanges(boolean changes) {
		this.changes = changes;
	}

	public DynMenuBar getMenubar() {
		return menubar;
	}

	public void setMenubar(DynMenuBar menubar) {
		this.menubar = menubar;
	}

}
