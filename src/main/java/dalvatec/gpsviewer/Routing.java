package dalvatec.gpsviewer;

import dalvatec.core.DynToolBar;
import dalvatec.gps.Track;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.TrackPoint;
import dalvatec.ui.InputField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

public class Routing {
	private enum UserAction {
		Append(0), NewWayPoint(1), NewCoursePoint(2), InsertBefore(3), InsertAfter(4), Move(5), Cut(6), Magic(7), ChangeMode(8), Undo(9), Goto(10);

		public final int value;
		private UserAction(int value) {this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	private final int CURSOR_NORMAL = 0;
	private final int CURSOR_INSERT = 12;
	/**
	 * Cut, select and move-from use the same cursor code, so the map shows the same cursor for all
	 * three.
	 */
	private final int CURSOR_CUT = 1;
	private final int CURSOR_SELECT = 1;
	private final int CURSOR_MOVE_FROM = 1;
	private final int CURSOR_MOVE_TO = 13;

	private static final String GeoService = "http://ws.geonames.org/findNearbyPostalCodes";

	private Settings settings;
	private Localizer local;
	private GPSViewer viewer;

	private boolean overlayPt = false;	// true, if the user is close to the overlay trace 
	/**
	 * Last hovered overlay point: track hash code, point index, and the two coordinates passed to
	 * highlight.
	 */
	private double[] lastOvlPoint = new double[4];
	private UserAction userAction = UserAction.Append;

	private boolean changeMode = false;
	private boolean newWayPtMode = false;
	private boolean routingActice = false;

	private JPopupMenu submenu;
	private JToggleButton tbChangeMode, tbUndo, tbInsertBefore, tbInsertAfter, tbMove, tbCut, tbMagic, tbNewCoursePt, tbNewWayPt, searchButton;
	private InputField searchField;


	public Routing(Localizer local, Settings settings, DynToolBar toolbar, GPSViewer viewer) {
		this.local = local;
		this.settings = settings;
		this.viewer = viewer;
		submenu = createSubmenu();

		tbChangeMode  = createToolbarButton(local.getBundleStr("gps.draw"), local.getImageIcon("draw-small"), new InteractAction(UserAction.ChangeMode));
		tbUndo = createToolbarButton(local.getBundleStr("gps.undo"), local.getImageIcon("edit-undo-small"), new InteractAction(UserAction.Undo));
		tbInsertBefore  = createToolbarButton(local.getBundleStr("gps.insert-before"), local.getImageIcon("insert-before-small"), new InteractAction(UserAction.InsertBefore));
		tbInsertAfter  = createToolbarButton(local.getBundleStr("gps.insert-after"), local.getImageIcon("insert-after-small"), new InteractAction(UserAction.InsertAfter));
		tbMove = createToolbarButton(local.getBundleStr("gps.move"), local.getImageIcon("move-small"), new InteractAction(UserAction.Move));
		tbCut = createToolbarButton(local.getBundleStr("gps.cut"), local.getImageIcon("cut-small"), new InteractAction(UserAction.Cut));
		tbMagic = createToolbarButton(local.getBundleStr("gps.magic"), local.getImageIcon("magic-small"), new InteractAction(UserAction.Magic));
		tbNewCoursePt = createToolbarButton(local.getBundleStr("gps.newCoursePt"), local.getImageIcon("course-flag-small"), new InteractAction(UserAction.NewCoursePoint));
		tbNewWayPt = createToolbarButton(local.getBundleStr("gps.newWayPoint"), local.getImageIcon("flag-small"), new InteractAction(UserAction.NewWayPoint));

		searchField = new InputField("");
		searchField.setPreferredSize(new java.awt.Dimension(120, 22));
		searchButton = createToolbarButton(local.getBundleStr("gps.goto"), local.getImageIcon("zoom-small"), new InteractAction(UserAction.Goto));

		toolbar.add((Box.createHorizontalStrut(80)));
		toolbar.addSeparator(new Dimension(30, 10));
		toolbar.add(tbChangeMode);
		toolbar.addSeparator(new Dimension(30, 10));
		toolbar.add(tbUndo);
		toolbar.add(tbInsertBefore);
		toolbar.add(tbInsertAfter);
		toolbar.add(tbMove);
		toolbar.add(tbCut);
		toolbar.add(tbMagic);
		toolbar.addSeparator(new Dimension(30, 10));
		toolbar.add(tbNewCoursePt);
		toolbar.addSeparator(new Dimension(30, 10));
		toolbar.add(tbNewWayPt);
		toolbar.add(Box.createHorizontalStrut(20));
		toolbar.add(searchField);
		toolbar.add(searchButton);
	}

	/**
	 * General method to create a button for the tool bar
	 * @param name - name of the button
	 * @param icon - image icon, needed to display the button
	 * @param action - the event handler for the button event
	 * @return - new button
	 */
	public static JToggleButton createToolbarButton(String name, ImageIcon icon, AbstractAction action) {
		// Centering each button vertically lines it up with the search field in the tool bar.
		JToggleButton button = new JToggleButton(icon) {
			@Override
			public float getAlignmentY() {
				return 0.5f;
			}
		};
		button.setName(name);
		// The same icon for every state keeps the image unchanged; the selected state is shown by
		// the toggle itself.
		button.setSelectedIcon(icon);
		button.setPressedIcon(icon);
		button.setRolloverIcon(icon);
		// Clicking a tool bar button does not request keyboard focus.
		button.setRequestFocusEnabled(false);
		button.setMargin(new Insets(3, 3, 3, 3));
		button.addActionListener(action);
		button.setToolTipText(name);
		return button;
	}

	private JPopupMenu createSubmenu() {
		JPopupMenu tablesub = new JPopupMenu();
		JMenuItem sub1 = new JMenuItem(local.getBundleStr("gps.undo"), local.getImageIcon("edit-undo-small"));
		JMenuItem sub2 = new JMenuItem(local.getBundleStr("gps.insert-before"), local.getImageIcon("insert-before-small"));
		JMenuItem sub3 = new JMenuItem(local.getBundleStr("gps.insert-after"), local.getImageIcon("insert-after-small"));
		JMenuItem sub4 = new JMenuItem(local.getBundleStr("gps.move"), local.getImageIcon("move-small"));
		JMenuItem sub5 = new JMenuItem(local.getBundleStr("gps.cut"), local.getImageIcon("cut-small"));
		JMenuItem sub6 = new JMenuItem(local.getBundleStr("gps.newWayPoint"), local.getImageIcon("flag-small"));
		JMenuItem sub7 = new JMenuItem(local.getBundleStr("gps.magic"), local.getImageIcon("magic-small"));
		JMenuItem sub8 = new JMenuItem(local.getBundleStr("gps.newCoursePt"), local.getImageIcon("course-flag-small"));

		sub1.addActionListener(new InteractAction(UserAction.Undo));
		sub2.addActionListener(new InteractAction(UserAction.InsertBefore));
		sub3.addActionListener(new InteractAction(UserAction.InsertAfter));
		sub4.addActionListener(new InteractAction(UserAction.Move));
		sub5.addActionListener(new InteractAction(UserAction.Cut));
		sub6.addActionListener(new InteractAction(UserAction.NewWayPoint));
		sub7.addActionListener(new InteractAction(UserAction.Magic));
		sub8.addActionListener(new InteractAction(UserAction.NewCoursePoint));

		tablesub.add(sub1);
		tablesub.addSeparator();
		tablesub.add(sub4);
		tablesub.add(sub2);
		tablesub.add(sub3);
		tablesub.add(sub5);
		tablesub.add(sub7);
		tablesub.addSeparator();
		tablesub.add(sub8);
		tablesub.addSeparator();
		tablesub.add(sub6);
		return tablesub;
	}

	/**
	 * User made a right click onto the map, the edit menu is shown.
	 * @param comp - component in which the menu is needed
	 * @param x - x-position on the panel
	 * @param y - y-position on the panel
	 */
	public void userSubmenu(Component comp, int x, int y) {
		// The popup menu offers the same actions as the tool bar buttons and uses the same
		// handlers.
		submenu.show(comp, x, y);
	}
	
	/**
	 * Controller for all Interaction with the user concerning the map.
	 * Take the according action
	 * @param x - x position of the mouse
	 * @param y - y position of the mouse
	 */
	public void userInteraction(int x, int y) {
		// The waypoint button wins outside change mode, or in change mode while appending;
		// otherwise the current action decides. Append in change mode falls through to
		// actionMagic, which appends the clicked point.
		if(tbNewWayPt.isSelected() && (!changeMode || (changeMode && userAction == UserAction.Append))) {
			actionNewWayPoint(x, y);
		} else if(! changeMode) {
			viewer.userSelect(x, y);
		} else if(userAction == UserAction.InsertBefore || userAction == UserAction.InsertAfter) {
			actionInsert(x, y);
		} else if(userAction == UserAction.NewCoursePoint) {
			actionNewCoursePoint(x, y);
		} else if(userAction == UserAction.NewWayPoint) {
			actionNewWayPoint(x, y);
		} else if(userAction == UserAction.Move) {
			actionMove(x, y);
		} else if(userAction == UserAction.Cut) {
			actionCut(x, y);
		} else {
			actionMagic(x, y);
		}
	}

	/**
	 * If the cursor is near an overlay point, then the cursor is hovering.
	 * If a second overlay point is found, then the segment between these two points is of interest and added onto the track 
	 * @param x - x position of the current mouse position on the canvas
	 * @param y - y position of the current mouse position on the canvas
	 */
	private void autoRouting(int x, int y) {
		double[] ovlPoint = viewer.getMap().isOverlayPt(x, y);
		if(ovlPoint != null) {
			if(overlayPt) {
				// A segment is copied only when the previous and the current hovered points lie on
				// the same overlay track; otherwise the current point simply becomes the new
				// start.
				if(lastOvlPoint[0] == ovlPoint[0]) {
					// same overlay track as the starting point found
					Track routePoints = findPointsBetween(lastOvlPoint, ovlPoint);
					// Appended points get consecutive rows after the current last row; j advances
					// only for points actually added, so skipped points leave no gaps.
					int pos = viewer.getTrTable().getRowSize() + 1;
					int j = 0;
					for(int i = 0; i < routePoints.size(); i++) {
						// Route points with a zero latitude or longitude are skipped.
						if((routePoints.getTrackPt(i).getLat() != 0.0) && (routePoints.getTrackPt(i).getLon() != 0.0)) {
							if(userAction == UserAction.InsertBefore) {
								viewer.getTrTable().insertRow(routePoints.getTrackPt(i), true);
								viewer.updateTrack();
							} else if(userAction == UserAction.InsertAfter) {
								viewer.getTrTable().insertRow(routePoints.getTrackPt(i), false);
								viewer.updateTrack();
							} else {
								viewer.getTrTable().addRow(routePoints.getTrackPt(i), pos + j++);
								viewer.getTrack().addTrackPt(routePoints.getTrackPt(i));
								viewer.getMap().addTrackPt(routePoints.getTrackPt(i).getLat(), routePoints.getTrackPt(i).getLon());
							}
						}
					}
				} // else ignore the result, all others independent of the first overlay point
			} else {
				overlayPt = true;
			}

			// Automatic routing active
			lastOvlPoint[0] = ovlPoint[0];
			lastOvlPoint[1] = ovlPoint[1];
			lastOvlPoint[2] = ovlPoint[2];
			lastOvlPoint[3] = ovlPoint[3];
			viewer.getMap().highlight(ovlPoint[2], ovlPoint[3]);
		} else {
			// no near overlay point
			overlayPt = false;
			viewer.getMap().highlight(0.0, 0.0);
		}
	}

	/**
	 * Search for all points between the given points and return them as a track. The Trackpoints given are excluded
	 * @param argFrom - overlay point to find the track and to identify the start Trackpoint
	 * @param argTo - next overlay point near on the same track and to identify the last Trackpoint
	 * @return - all trackpoints between the given trackpoints on the same overlay track
	 */
	private Track findPointsBetween(double[] argFrom, double[] argTo) {
		Track route = new Track();
		Map<String, Track> ovlMap = viewer.getOverlays();
		Track actTrack;
		Iterator<String> iterator = ovlMap.keySet().iterator();
		
		while(iterator.hasNext()) {
			String key = iterator.next();
			actTrack = ovlMap.get(key);
			// Overlay tracks are matched by their hash code, which the map reports in element 0 of
			// an overlay point; element 1 holds the point's index within that track.
			if(actTrack.hashCode() == argFrom[0]) {
				// track found
				int from = (int) argFrom[1];
				int to = (int) argTo[1];
				// Both end points are excluded and either direction works: from 3 to 7 yields 4,
				// 5, 6; from 7 to 3 yields 6, 5, 4; equal or adjacent indices yield an empty
				// track.
				if(from < to) {
					for(int j = from + 1; j < to; j++)
						route.addTrackPt(actTrack.getTrackPt(j));
				} else {
					for(int j = from - 1; j > to; j--)
						route.addTrackPt(actTrack.getTrackPt(j));
				}
				// Only the first overlay with a matching hash code is used.
				break;  // exit after routing computed, avoid possibly searching through all tracks
			}
		}
		return route;
	}

	private void actionMagic(int x, int y) {
		if(routingActice) {
			autoRouting(x, y);
		} else {
			// Not in Routing mode, remove the highlight
			viewer.getMap().highlight(0, 0);
		}
		// The map adds the clicked point and returns its coordinates; elements 0 and 1 become the
		// new point's geo data.
		double[] result = viewer.getMap().addTrackPt(x, y);

		TrackPoint pt = new TrackPoint();
		pt.setGeoData(result[0], result[1]);

		// The new row goes after the last row, and the same point is appended to the track so
		// table and track stay in step.
		int pos = viewer.getTrTable().getRowSize();
		viewer.getTrTable().deselectAll();
		viewer.getTrTable().addRow(pt, pos + 1);
		viewer.getTrack().addTrackPt(pt);

		viewer.calculateInfo();
		viewer.setChanges(true);
		viewer.getMap().changeCursor(CURSOR_INSERT);
	}

	private void actionCut(int x, int y) {
		// If nothing is selected yet, the point under the cursor is selected first, so one click
		// both selects and removes.
		if(viewer.getTrTable().getSelectedRow() == null)
			viewer.userSelect(x, y, true);
		if(viewer.getTrTable().getSelectedRow() != null) {
			viewer.getTrTable().removeSelectedRow();
			viewer.updateTrack();
		}
		viewer.getMap().changeCursor(CURSOR_CUT);
	}

	private void actionMove(int x, int y) {
		// Moving takes two clicks: the first selects a point, the second replaces the selected row
		// with the clicked position and clears the selection.
		if(viewer.getTrTable().getSelectedRow() == null) {
			if(viewer.userSelect(x, y, true)) {
				viewer.getMap().changeCursor(CURSOR_MOVE_TO);
			} else {
				viewer.getMap().changeCursor(CURSOR_MOVE_FROM);
			}
		} else if(viewer.getTrTable().getSelectedRow() != null) {
			double[] result = viewer.getMap().addTrackPt(x, y);

			TrackPoint pt = new TrackPoint();
			pt.setGeoData(result[0], result[1]);

			viewer.getTrTable().changeSelectedRow(pt);
			viewer.updateTrack();
			viewer.getTrTable().deselectAll();
			viewer.getMap().changeCursor(CURSOR_MOVE_FROM);
		}
	}

	private void actionNewCoursePoint(int x, int y) {
		if(viewer.getTrTable().getSelectedRow() != null) {
			viewer.getTrTable().deselectAll();
		}
		if(viewer.userSelect(x, y)) {
			// selects the trackpoint, which is not there, except there is already a selected trackpoint
			TrackPoint cp = viewer.getTrTable().getSelectedRow();
			if(cp != null) {
				TrackPoint editedCrsPt = viewer.showCoursePtInfo(cp);
				// The course point's distance is the track distance up to the row after the
				// selected one, truncated to whole units.
				double dst = viewer.getTrack().getDistanceTo(viewer.getTrTable().getSelectedRowIndex() + 1);

				// A cancelled dialog, or a point with zero latitude or longitude, adds no course
				// point.
				if(editedCrsPt != null && editedCrsPt.getLat() != 0 && editedCrsPt.getLon() != 0) {
					editedCrsPt.setDist((int)dst);
					viewer.getTrack().addCoursePt(editedCrsPt);
					viewer.trackChanged();
				}
			}
		}
		viewer.getMap().changeCursor(CURSOR_SELECT);
	}

	private void actionInsert(int x, int y) {
		if(viewer.getTrTable().getSelectedRow() == null) {
			viewer.getMap().changeCursor(CURSOR_SELECT);
			if(viewer.userSelect(x, y)) {
				viewer.getMap().changeCursor(CURSOR_INSERT);
			} else {
				viewer.getMap().changeCursor(CURSOR_SELECT);
			}
		} else if(viewer.getTrTable().getSelectedRow() != null) {
			// With routing active, autoRouting may first insert overlay points; the clicked point
			// is then inserted beside the selection.
			if(routingActice) {
				autoRouting(x, y);
			}
			// Insert a new point at the current position, keep the old value
			double[] result = viewer.getMap().addTrackPt(x, y);

			TrackPoint pt = new TrackPoint();
			pt.setGeoData(result[0], result[1]);
			if(userAction == UserAction.InsertBefore) {
				viewer.getTrTable().insertRow(pt, true);
			} else {
				viewer.getTrTable().insertRow(pt, false);
			}
			viewer.updateTrack();
			viewer.getMap().changeCursor(CURSOR_INSERT);
		}
	}

	private void actionNewWayPoint(int x, int y) {
		double[] result = viewer.getMap().getTrackPt(x, y);
		TrackPoint pt = new TrackPoint();
		pt.setGeoData(result[0], result[1]);
		if(viewer.getWaypoints() != null && changeMode) {
			for(int i = 0; i < viewer.getWaypoints().size(); i++) {
				Point waypt = viewer.getMap().getUserPt(viewer.getWaypoints().getTrackPt(i).getLat(), viewer.getWaypoints().getTrackPt(i).getLon());
				Point actpt = viewer.getMap().getUserPt(result[0], result[1]);
				// A click within 5 pixels of an existing waypoint appends that waypoint to the
				// track instead of creating a new one, and the method returns without asking for a
				// name.
				if(waypt.distance(actpt) < 5) {
					// there is an waypoint close
					viewer.getMap().addTrackPt(x, y);
					int pos = viewer.getTrTable().getRowSize();
					viewer.getTrTable().deselectAll();
					viewer.getTrTable().addRow(viewer.getWaypoints().getTrackPt(i), pos + 1);
					viewer.getTrack().addTrackPt(viewer.getWaypoints().getTrackPt(i));
					viewer.calculateInfo();
					viewer.setChanges(true);
					viewer.getMap().changeCursor(CURSOR_SELECT);
					return;
				}
			}
		}

		// There is no waypoint close --> create a new name for the point and add the waypoint
		Object[] message = new Object[1];
		JPanel wayptpanel = new JPanel();
		JLabel msg1 = new JLabel(local.getBundleStr("gps.insertName"));

		wayptpanel.add(msg1);
		InputField wayptField = new InputField(15);

		wayptpanel.add(wayptField);
		message[0] = wayptpanel;
		int ret = JOptionPane.showConfirmDialog(viewer, message, local.getBundleStr("gps.newWayPoint"), JOptionPane.OK_CANCEL_OPTION);
		// Zero is the OK button's result; a cancelled dialog or an empty name adds nothing.
		if(ret == 0 && wayptField.getText() != null && wayptField.getText().length() > 0) {
			pt.setName(wayptField.getText());

			// The waypoint is new and has to be displayed immediately
			viewer.getMenubar().setItemSelected("gps.showWayPt", true);
			viewer.getMap().setShowWaypoints(true);
			viewer.getMenubar().setItemSelected("gps.showWayPt", true);
			if(settings != null) {
				settings.setShowWaypoints(true);
			}

			// The new waypoint is stored and saved first; it is appended to the track only in
			// change mode.
			viewer.getWaypoints().addTrackPt(pt);
			viewer.saveWaypoints();
			viewer.getMap().showWaypoints(viewer.getWaypoints());

			if(changeMode) {
				viewer.getMap().addTrackPt(x, y);
				int pos = viewer.getTrTable().getRowSize();
				viewer.getTrTable().deselectAll();
				viewer.getTrTable().addRow(pt, pos + 1);
				viewer.getTrack().addTrackPt(pt);
				viewer.calculateInfo();
				viewer.setChanges(true);
			}
		}
		viewer.getMap().changeCursor(CURSOR_SELECT);
	}

    private void gotoAction() {
		String lat = "";
		String lon = "";
		// Resetting the toggle lets the search button act like a push button.
		searchButton.setSelected(false);
		if(searchField.getText() != null && searchField.getText().trim().length() != 0) {
			String serverURL = GeoService;
			serverURL += "?";
			serverURL += "placename=";
			try {
				serverURL += URLEncoder.encode(searchField.getText(), "UTF-8");
				if(serverURL.startsWith("http:")) {
					URLConnection conn = new URL(serverURL).openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					try {
					int pos1, pos2;
					String line;
					while((line = br.readLine()) != null) {
						// Only the first <lat> and <lng> values are kept, and only when opening
						// and closing tag are on the same line. The offset 5 is the length of
						// "<lat>" and "<lng>", so "<lat>47.5</lat>" yields "47.5".
						if(lat.length() == 0) {
							pos1 = line.indexOf("<lat>");
							pos2 = line.lastIndexOf("</lat>");
							if(pos1 >= 0 && pos2 > 0) {
								lat = line.substring(pos1 + 5, pos2);
							}
						}
						if(lon.length() == 0) {
							pos1 = line.indexOf("<lng>");
							pos2 = line.lastIndexOf("</lng>");
							if(pos1 >= 0 && pos2 > 0) {
								lon = line.substring(pos1 + 5, pos2);
							}
						}
						// Reading stops as soon as both coordinates are known.
						if(lat.length() > 0 && lon.length() > 0) {
							break;
						}
					}
					} finally {
						br.close();
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			if(lat.length() == 0 || lon.length() == 0) {
				// Show info that no coordinates could be found for this location
				JOptionPane.showMessageDialog(viewer, String.format(local.getBundleStr("gps.nocoordinates"), searchField.getText()),
						"Error", JOptionPane.OK_OPTION);
			} else {
				viewer.gotoWaypoint(new TrackPoint(lat, lon, searchField.getText()));
			}
		}
	}

	private void actionUndo() {
		tbUndo.setSelected(false);
		// Undo removes the last table row, the last track point and the last map point, each only
		// if that list is not empty.
		if(userAction == UserAction.Append || routingActice) { // undo only if appending or routing
			viewer.setChanges(true);
			if(viewer.getTrTable() != null && viewer.getTrTable().getRowSize() > 0) {
				viewer.getTrTable().removeRow(viewer.getTrTable().getRowSize() - 1);
			}
			if(viewer.getTrack() != null && viewer.getTrack().size() > 0) {
				viewer.getTrack().remove(viewer.getTrack().size() - 1);
			}
			if(viewer.getMap() != null && viewer.getMap().getTrackPtSize() > 0) {
				viewer.getMap().removeTrackPt(viewer.getMap().getTrackPtSize() - 1);
			}
			viewer.updateCoursePoints();
			viewer.calculateInfo();
		}
	}

	/**
	 * Change the change mode from edit/draw to normal mode and the other way around. If the Draw-Mode is active, then the track points 
	 * must be displayed, otherwise they have to be hidden again
	 */
	private void actionChangeEditMode() {
		// Leaving change mode resets the action to Append, clears all action buttons, ends routing
		// and restores the normal cursor.
		changeMode = ! changeMode;
		tbChangeMode.setSelected(changeMode);
		viewer.getMap().setShowTrackPoints(changeMode);
		userAction = UserAction.Append;
		if(changeMode) {
			viewer.getMap().changeCursor(CURSOR_INSERT);
		} else {
			deselectAll();
			tbChangeMode.setSelected(false);
			routingActice = false;
			viewer.getMap().changeCursor(CURSOR_NORMAL);
		}
		viewer.getMap().repaint();
	}

	/**
     * @param newAction - the new action chosen from the Toolbar or menu
    */
	private void changeUserAction(UserAction newAction) {
		// A new waypoint may be requested outside change mode; every other action there only shows
		// an error.
		if(changeMode || newAction == UserAction.NewWayPoint) {
			// only active in change Mode
			int cursor = 0;
			JToggleButton button = null;
			boolean enable = true;

			UserAction nextUserAction = newAction;
			// Choosing the active action again, or the waypoint action while waypoint mode is on,
			// switches it off: the button ends up deselected and the action falls back to Append.
			if(newAction == userAction || (newAction == UserAction.NewWayPoint && newWayPtMode)) {
				// Set the next function also for new waypoint action, because 
				// next new waypoint request shall be in the append row mode and not 
				// further waypoint shall exist
				enable = false;
				if(newAction == UserAction.Move || 
				   newAction == UserAction.Cut ||
				   newAction == UserAction.InsertAfter ||
				   newAction == UserAction.InsertBefore ||
				   newAction == UserAction.NewCoursePoint ||
				   newAction == UserAction.NewWayPoint ||
				   newAction == UserAction.Magic) {
					viewer.getMap().changeCursor(CURSOR_NORMAL);
					nextUserAction = UserAction.Append;
				}
			}

			userAction = nextUserAction;
			if(newAction == UserAction.Move) { // which icon will be enabled
				button = tbMove;
				cursor = CURSOR_SELECT;
			} else if(newAction == UserAction.InsertAfter) {
				button = tbInsertAfter;
				cursor = CURSOR_SELECT;
			} else if(newAction == UserAction.InsertBefore) {
				button = tbInsertBefore;
				cursor = CURSOR_SELECT;
			} else if(newAction == UserAction.NewCoursePoint) {
				button = tbNewCoursePt;
				cursor = CURSOR_SELECT;
			} else if(newAction == UserAction.NewWayPoint) {
				// Waypoint mode flips on every waypoint request, so two requests in a row turn it
				// off again.
				newWayPtMode = ! newWayPtMode;	// might be changed
				button = tbNewWayPt;
				cursor = CURSOR_SELECT;
			} else if(newAction == UserAction.Cut) {
				button = tbCut;
				cursor = CURSOR_SELECT;
			} else if(newAction == UserAction.Magic) {
				button = tbMagic;
				cursor = CURSOR_NORMAL;
				// Routing and the display of overlay points follow the Magic button's selected
				// state together.
				if(!enable) {
					routingActice = false;
					viewer.getMap().setShowOverlayPoints(false);
				} else {
					routingActice = true;
					viewer.getMap().setShowOverlayPoints(true);
				}
			}

			// set all actions off
			deselectAll();
			if(button != null)
				button.setSelected(enable);
			if(enable) {
				viewer.getMap().changeCursor(cursor);
			}
			// Switching action always drops the table selection, so two-click actions start from
			// their first step.
			viewer.getTrTable().deselectAll();
		} else {
			deselectAll();
			JOptionPane.showMessageDialog(viewer, local.getBundleStr("gps.errorNotInInsertMode"), "Error", JOptionPane.OK_OPTION);
		}
	}

	/**
	 * Deselect all buttons on the tool bar, if only one action can be active
	 */
	private void deselectAll() {
		tbUndo.setSelected(false);
		tbInsertBefore.setSelected(false);
		tbInsertAfter.setSelected(false);
		tbMove.setSelected(false);
		tbCut.setSelected(false);
		tbMagic.setSelected(false);
		tbNewCoursePt.setSelected(false);
	}

	//#############################################################################################
	// Subclasses:

	class InteractAction extends AbstractAction {
		private static final long serialVersionUID = 6003082009331941854L;
		private UserAction no;

		InteractAction(UserAction argNo) {
			super("Button");
			no = argNo;
		}

		public void actionPerformed(ActionEvent e) {
			if(no == UserAction.ChangeMode) {
				actionChangeEditMode();
			} else if(no == UserAction.Magic) {
				// Clearing this makes the next hovered overlay point start a fresh segment instead
				// of joining one from before.
				overlayPt = false;
				changeUserAction(no);
				viewer.getMap().repaint();
			} else if(no == UserAction.Undo) {
				actionUndo();
			} else if(no == UserAction.Goto) {
				gotoAction();
			} else {
				changeUserAction(no);
			}
		}
	}
}
