package dalvatec.gpsviewer;

import dalvatec.gps.Track;
import dalvatec.gps.TrackWriter;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.ui.BxpFileChooser;
import dalvatec.ui.InfoBox;
import dalvatec.util.OperatingSystem;
import dalvatec.util.PgmFileFilter;
import dalvatec.util.Trace;

import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This class implements reading and writing data on the Garmin Edge GPS.
 */
public class GPSEdgeDevice {
	/**
	 * Version id for serialization
	 */
	private static final long serialVersionUID = -2610200812226064022L;

	/**
	 * Action passed into this module
	 */
	private String actionName;
	
	/**
	 * Names of folders on the Edge
	 */
	private static final String GarminName = "Garmin";
	private static final String EdgeRoutes = "GPX";
	private static final String EdgeCourses = "Courses";
	/**
	 * On an Edge800 this folder is used in place of EdgeCourses.
	 */
	private static final String EdgeCourses800 = "NewFiles";
	private static final String EdgeHistory = "History";
	private static final String EdgeHistory800 = "Activities";

	/**
	 * Linux standard mount point for Garmin device.
	 */
	private static final String LinuxMount = "/media/GARMIN";
	
	/**
	 * Mac standard mount point for Garmin device.
	 */
	private static final String MacMount = "/Volumes/GARMIN";
	/**
	 * Used only by the generic Unix scan, between the mount directory and the Garmin folder.
	 */
	private static final String MountName = "GARMIN";
	
	/**
	 * Track is the current dalvatec.gps.Track object
	 */
	private Track track;
	
	/**
	 * Name of the track passed into this routine
	 */
	private String trackName;

	/**
	 * Parent frame passed into this module
	 */
	private JFrame parent;
	
	/**
	 * Viewer object passed to this module.
	 */
	private GPSViewer viewer;
	
	private Localizer local;
	
	private Settings settings;
	
    /**
     * Flag indicates whether to optimize the components for touch operations
     */
    private boolean touchOptimized = false;
	
	/**
	 * Type of Garmin Edge. For 705 the default, 800 changes some filenames.
	 */
	private enum EdgeType {Edge705, Edge800};
	/**
	 * The type stays Edge705 until an Activities folder is found on the device.
	 */
	private EdgeType edgeType = EdgeType.Edge705; 


	/**
	 * Construct a new object of type GPSEdgeDevice. 
	 * @param argActionName		Import or Export GPS data
	 * @param argTrackName		Name of the current track if passed in
	 * @param argLocal			Localizer details
	 * @param argSettings		Configuration settings
	 * @param argTrack			Current track data
	 * @param argViewer			GPSViewer object
	 * @param argParent			Parent frame
	 * @param argTouchOptimized	Flag indicates whether to optimize the components for touch operations
	 */
	public GPSEdgeDevice(String argActionName, String argTrackName, Localizer argLocal, Settings argSettings, 
			Track argTrack, GPSViewer argViewer, JFrame argParent, boolean argTouchOptimized) {
		int traceId = Trace.entry(1, "GPSEdgeDevice.GPSEdgeDevice()", ""); 
		
		actionName = argActionName;
		trackName = argTrackName;
		track = argTrack;
		local = argLocal;
		parent = argParent;
		viewer = argViewer;
		settings = argSettings;
		touchOptimized = argTouchOptimized;
		
		// trackName might be null - if so then set it to "".
		if (trackName == null) trackName = "";
		
		Trace.exit(traceId);
	}
	
	/**
	 * Return list of filenames on GPS.
	 * @param suppressWarning	Do not show an error when no file could be read
	 * @return			List of filenames
	 */
	public Vector<String> getFilenames(boolean suppressWarning) {
		int traceId = Trace.entry(1, "GPSEdgeDevice.getFilenames()", ""); 
		Vector<String> result = new Vector<String>();
		
		Vector<String> patharray = getGarminDevice();
		if (patharray == null || patharray.size() == 0) {
			Trace.exit(traceId);
			return result;
		}
		
		boolean cantRead = false;
		for (int pathIndex = 0; pathIndex < patharray.size(); ++pathIndex) {
		
			String path = patharray.elementAt(pathIndex);
			File activities = new File(path
				+File.separator+EdgeHistory800);
			// edgeType is set again for each path, from whether that path has an Activities folder.
			edgeType = (activities.exists() && activities.canRead()) ? EdgeType.Edge800 : EdgeType.Edge705;
			// Every candidate path already ends in a separator, so plain concatenation gives, for
			// example, "/media/GARMIN/Garmin/" + "Activities".
			if (edgeType == EdgeType.Edge800) path += EdgeHistory800;
			else path += EdgeHistory;
			File myPath = new File(path);
			if (myPath.canRead()) {
				
				// The flag is reset for each readable path, so the warning below depends only on
				// the last candidate checked.
				cantRead = false;
				String extension = ".tcx";
				if (edgeType == EdgeType.Edge800) extension = ".fit";
				try {
					// If the folder cannot be listed, the exception handler below ends the scan
					// and returns only what was collected so far.
					File[] files = myPath.listFiles();
					for (int i = 0; i < files.length; ++i) {
						// The match is case-insensitive and may fall anywhere in the canonical
						// path, not only at the end.
						if (files[i].getCanonicalPath().toLowerCase().indexOf(extension) > 0) result.add(files[i].getCanonicalPath());
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Trace.exit(traceId);
					return result;
				}
			}
			else cantRead = true;
		}
		
		// An empty device list has already shown its own dialog in getGarminDevice, which returns
		// early above.
		if (cantRead && result.size() == 0 && !suppressWarning) {
		    	JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.errorCannotRead"), "Error", JOptionPane.ERROR_MESSAGE);
		}
		Trace.exit(traceId);
		return result;
	}

	/**
	 * Return a list of strings with the pathnames or drive locations where the Edge may be mounted.
	 * @return		List of strings with path name
	 */
	private Vector<String> getGarminDevice() {
		int traceId = Trace.entry(1, "GPSEdgeDevice.getGarminDevice()", ""); 
		
		Vector<String> pathnames = new Vector<String>();
		
		String path = settings.getGpspcdrive();
		Trace.out(1, traceId, "settings.gpspcdrive: " + path);
		
		if (path != null && path.trim().length() > 0) {
			// A drive setting such as "E:" becomes "E:\Garmin". One that already ends in / or \
			// gets no extra separator.
			if (path.charAt(path.length()-1) != '/' && path.charAt(path.length()-1) != '\\') {
				path += File.separator;	
			}	
			path += GarminName;
			Trace.out(1, traceId, "user define: " + path); 
		    File dirPath1 = new File(path + File.separator + EdgeHistory);
		    File dirPath2 = new File(path + File.separator + EdgeHistory800);
			if ((dirPath1.exists() && dirPath1.canRead()) || (dirPath2.exists() && dirPath2.canRead())) {
				pathnames.add(path+File.separator);
			}
		}
		
		if (OperatingSystem.isWindows()) {
			try {
				// Any exception ends the drive scan quietly and keeps the paths found so far.
				File[] drives = File.listRoots();
				for (int i = 0; i < drives.length; ++i) {
					path = drives[i].getCanonicalPath();
					// Windows canonical roots such as "D:\" already end in a backslash, giving
					// "D:\Garmin".
					if (path.charAt(path.length()-1) != '\\') path += File.separator;
					path += GarminName;
					Trace.out(1, traceId, "windows drive: " + path); 
				    File dirPath1 = new File(path + File.separator + EdgeHistory);
				    File dirPath2 = new File(path + File.separator + EdgeHistory800);
					if ((dirPath1.exists() && dirPath1.canRead()) || (dirPath2.exists() && dirPath2.canRead())) {
						if (pathnames.isEmpty() || !new File(pathnames.elementAt(0)).equals(new File(path)))
							pathnames.add(path+File.separator);
						// The first drive with a History or Activities folder wins, and any
						// remaining drives are not checked.
						break;
					}
				}
			} catch (Exception e) {
			}
		}
		
		else if (OperatingSystem.isLinux()) {
			
			// Check if it's at the standard linux mount point
			path = LinuxMount;
			path += File.separator;
			path += GarminName;
			Trace.out(1, traceId, "linux standard: " + path); 
		    File dirPath1 = new File(path + File.separator + EdgeHistory);
		    File dirPath2 = new File(path + File.separator + EdgeHistory800);
			if ((dirPath1.exists() && dirPath1.canRead()) || (dirPath2.exists() && dirPath2.canRead())) {
				pathnames.add(path+File.separator);
			}
		}
		
		else if (OperatingSystem.isMacOs()) {
			
			// Check if it's at the standard Mac mount point
			path = MacMount;
			path += File.separator;
			path += GarminName;
			Trace.out(1, traceId, "mac standard: " + path); 
		    File dirPath1 = new File(path + File.separator + EdgeHistory);
		    File dirPath2 = new File(path + File.separator + EdgeHistory800);
			if ((dirPath1.exists() && dirPath1.canRead()) || (dirPath2.exists() && dirPath2.canRead())) {
				pathnames.add(path+File.separator);
			}
		}
		else{
			
			// Search the directories below each file system root for a GARMIN mount
			try {
				File[] roots = File.listRoots();
				for(int i = 0; i < roots.length; ++i){
					
					String[] list = roots[i].list();
					for(int j = 0; j < list.length; ++j){
						
						// This relies on the root's string ending in a separator, for example "/"
						// + "mnt" gives "/mnt/GARMIN/Garmin".
						File rootPath = new File(roots[i] + list[j]);
						if(rootPath.isDirectory() && rootPath.canRead()){
							
							path	= roots[i] + list[j] + File.separator + MountName
									+ File.separator + GarminName;
							Trace.out(1, traceId, "unix from root: " + path); 
						    File dirPath1 = new File(path + File.separator + EdgeHistory);
						    File dirPath2 = new File(path + File.separator + EdgeHistory800);
							if ((dirPath1.exists() && dirPath1.canRead()) || (dirPath2.exists() && dirPath2.canRead())) {
								pathnames.add(path+File.separator);
								break;
							}
						}
					}
					// Only the first root that yields a device is used.
					if(pathnames.size() > 0) break;
				}
			} catch (Exception e) {
			}
		}
		
		// The error dialog is shown here, so callers can simply return on an empty list.
		if (pathnames.size() == 0) {
		    	JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.errorCannotRead"), "Error", JOptionPane.ERROR_MESSAGE);
		}
		Trace.exit(traceId);
		return pathnames;
	}
	
	/**
	 * Do the action requested on the GPS Edge. There may be an additional parameter indicating
	 * the filename. 
	 * @param argFilename	Filename passed into this module
	 */
	public void doAction(String argFilename) {
		int traceId = Trace.entry(1, "GPSEdgeDevice.doAction()", ""); 
		
		Vector<String> patharray = getGarminDevice();
		if (patharray == null || patharray.size() == 0) {
			Trace.exit(traceId);
			return;
		}
		
		// Select the appropriate path for the action
		String path = patharray.elementAt(0);
		// The user-configured drive is added before any detected mount. With two candidates, the
		// first is kept only if it has the folder this action needs.
		if (patharray.size() > 1) {
			if (actionName.equals("gps.exportGPS")) {
			    File dirPath1 = new File(path + File.separator + EdgeCourses);
			    File dirPath2 = new File(path + File.separator + EdgeCourses800);
				// The empty branch keeps the first path.
				if ((dirPath1.exists() && dirPath1.canRead()) || (dirPath2.exists() && dirPath2.canRead())) {
				}
				else path = patharray.elementAt(1);
			}	
			else if (actionName.equals("gps.exportGPS2") || actionName.equals("gps.exportGPSWp") || 
					actionName.equals("gps.importGPSWp")) {
			    File dirPath = new File(path + File.separator + EdgeRoutes);
				if (! dirPath.exists() || ! dirPath.canRead()) {
					path = patharray.elementAt(1);
				}
			}
		}
		File activities = new File(path
				+File.separator+EdgeHistory800);
		if (activities.exists() && activities.canRead()) edgeType = EdgeType.Edge800;		
		
		// The default is tcx for courses and Edge705 history. gpx is used for routes and
		// waypoints, and fit for Edge800 history.
		String extension = "tcx";
		String extensionDesc = local.getBundleStr("fileExt.crsDesc");
		if (actionName.equals("gps.exportGPS2") || actionName.equals("gps.exportGPSWp") || 
				actionName.equals("gps.importGPSWp")) {
			extension = "gpx";
			extensionDesc = local.getBundleStr("fileExt.gpxDesc");
		}
		
		BxpFileChooser chooser = new BxpFileChooser();
		if (actionName.equals("gps.exportGPS")) {
			if (edgeType == EdgeType.Edge800) {
				path += EdgeCourses800;
			}
			else {
				path += EdgeCourses;
			}
		}
		else if (actionName.equals("gps.exportGPS2") || actionName.equals("gps.exportGPSWp") || 
				actionName.equals("gps.importGPSWp")) path += EdgeRoutes;
		else {
			if (edgeType == EdgeType.Edge800) {
				path += EdgeHistory800;
				extension = "fit";
				extensionDesc = local.getBundleStr("fileExt.fitDesc");
			}
			else {
				path += EdgeHistory;
			}
		}
		PgmFileFilter filter = new PgmFileFilter();
		filter.addExtension(extension);
		filter.setDescription(extensionDesc);
		
		String clname;
		File myPath = new File(path);
		// This runs before both the import and export branches, so an unreadable folder never
		// opens a chooser.
		if (!myPath.canRead()) {
	    	JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.errorCannotRead"), "Error", JOptionPane.ERROR_MESSAGE);
	        Trace.exit(traceId);
	        return;
		}
		chooser.addChoosableFileFilter(filter);
		chooser.setCurrentDirectory(myPath);
		if (actionName.equals("gps.importGPS")) {
			if (chooser.showOpenDialog(parent, touchOptimized) == JFileChooser.APPROVE_OPTION) {
				clname = "";
				try {
					clname = chooser.getSelectedFile().getCanonicalPath();
					if (clname != null && clname.length() > 0) {
						viewer.readTrack(clname);
						InfoBox info = new InfoBox();
						info.setParent(parent);
						info.showInfoBox(local.getBundleStr("gps.infoimp"));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.readError")+": "+clname, "Error", JOptionPane.ERROR_MESSAGE);
					Trace.exit(traceId);
					return;
				}
			}
			Trace.exit(traceId);
			return;
		}
		else if (actionName.equals("gps.importGPSWp")) {
			if (chooser.showOpenDialog(parent, touchOptimized) == JFileChooser.APPROVE_OPTION) {
				clname = "";
				try {
					clname = chooser.getSelectedFile().getCanonicalPath();
					if (clname != null && clname.length() > 0) {
						viewer.readGPXWaypoints(clname);
				    	JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.infowpimp"), "Info", JOptionPane.INFORMATION_MESSAGE);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.readError")+": "+clname, "Error", JOptionPane.ERROR_MESSAGE);
					Trace.exit(traceId);
					return;
				}
			}
			Trace.exit(traceId);
			return;
		}
		
		// Write permission is only checked for exports, because both import actions have returned
		// by now.
		if (!myPath.canWrite()) {
	    	JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.noWritePermissions"), "Error", JOptionPane.ERROR_MESSAGE);
	        Trace.exit(traceId);
	        return;
		}
		
		if (chooser.showSaveDialog(parent, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			clname = "";
			try {
				clname = chooser.getSelectedFile().getCanonicalPath();
				if (clname.length() > 0) {
					String name = clname;
					// A name with no extension gets one, e.g. "ride" becomes "ride.tcx".
					// "ride.TCX" is kept as typed.
					if (name.toLowerCase().indexOf("."+extension) < 0) clname += "."+extension;
					File newFile = new File(clname);
					if (newFile.exists()) {
				    	int ret = JOptionPane.showConfirmDialog(parent, local.getBundleStr("noticeOverwrite")+clname, "Warning", 
				    			JOptionPane.YES_NO_OPTION);
				    	if (ret != JOptionPane.YES_OPTION) {
				    		Trace.exit(traceId);
				    		return;
				    	}
					}
					// Only exportGPS and exportGPS2 set params. Any other action passes null to
					// TrackWriter.write.
					String[] params = (String[])null;
					if (actionName.equals("gps.exportGPS")) {
						params = new String[1];
						params[0] = "crs";
					}
					else if (actionName.equals("gps.exportGPS2")) {
						params = new String[1];
						params[0] = "rte";
					}
					else if (actionName.equals("gps.exportGPSWp")) {
						// Waypoints are written by GPSUtils instead of TrackWriter, and no info
						// box is shown afterwards.
						GPSUtils.saveGPXWaypoints(GPSViewer.wptWindow, clname, track, local);
				        Trace.exit(traceId);
				        return;
					}
					TrackWriter.write(track, clname, params);
					InfoBox info = new InfoBox();
					info.setParent(parent);
					info.showInfoBox(local.getBundleStr("gps.infoexp"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.saveerror")+": "+clname, "Error", JOptionPane.ERROR_MESSAGE);
				Trace.exit(traceId);
				return;
			}
		}
		Trace.exit(traceId);
		return;
	}

}
