/*
 * Gives every panel shared access to the main window's menu bar and toolbar, the application
 * settings, the localizer and the shared tour data. It also launches the chart, GPS and tour-edit
 * windows. The static fields are shared by all panels. The touch-mode flag must be set before the
 * first panel is built, because the constructor reads it to raise the combo height and create the
 * on-screen-keyboard focus listener. createExtChooser fills a JFileChooser with extension filters
 * chosen by a numeric mode and preselects one from a suggested extension. The viewers are built on
 * SwingWorker background threads, so the show methods return at once.
 */
package dalvatec.core;

import dalvatec.cdm.CdmTourEdit;
import dalvatec.datamodel.TourLogsData;
import dalvatec.filter.ImportTours;
import dalvatec.gpsviewer.GPSViewer;
import dalvatec.graphic.ChartViewer;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.util.PgmFileFilter;
import dalvatec.util.Trace;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * Base panel with shared access to menubar, toolbar, settings and viewers.
 */

public class BxpPanel extends JPanel {

	/**
	 * Static fields are read from DalvaTec when the class loads, so its settings must exist
	 * before any panel class is first touched.
	 */
	private static final long serialVersionUID = -7658736391820504809L;

	/**
	 * Taken per instance from the singleton; the constructor reads its menu bar and toolbar, so
	 * both must exist before any panel is constructed.
	 */
	protected DalvaTec bXp = DalvaTec.getInstance(); 

	protected DynMenuBar menubar;

	protected DynToolBar toolbar;

	private String name;

	protected static Settings settings = DalvaTec.getSettings();
	/**
	 * Cached once at class load; getLocal below asks Settings again instead of returning this
	 * copy.
	 */
	protected static Localizer local = Settings.getLocal();
	/**
	 * One tour data object for all panels; it stays null until setTourdata is called.
	 */
	protected static TourLogsData tourdata;
	
	/**
	 * Read by each constructor and by the GPS viewer task, so changes only affect panels and
	 * viewers created afterwards.
	 */
	protected static boolean touchOptimized = false;
	/**
	 * 12 by default; the first panel built in touch mode raises it to 16, and nothing here lowers
	 * it again.
	 */
	protected static int ComboHeight = 12;
	/**
	 * Stays null until a panel is built with touch mode on; each such panel replaces it with a new
	 * listener.
	 */
	protected static FocusListener focusListener = null;

	public BxpPanel( String name ) {
		int traceEntry = Trace.entry(2, "BxpPanel()", name);
		this.name = name;
	
		menubar = bXp.getMenubar();
		toolbar = bXp.getToolbar();		
		
		if ( touchOptimized ) {
			ComboHeight = 16;
			focusListener = new FocusListener() {
				public void focusGained( FocusEvent e ) {
					keybordOn();
				}
				public void focusLost( FocusEvent e ) {
					keybordOff();
				}
			};
		}
		Trace.exit( traceEntry );
	}
	
	/**
	 * Runs an external script that switches the on-screen keyboard on. The flag is checked again
	 * because touch mode can be switched off after the listener was made. Any exception is
	 * swallowed, so a missing script leaves focus handling unaffected.
	 */
	private void keybordOn() {
		try {
	        if ( touchOptimized )
	        	Runtime.getRuntime().exec( "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on" );
		} 
		catch ( Exception e ) {} 		
	}

	/**
	 * Counterpart of keybordOn, run when a focused field loses focus.
	 */
	private void keybordOff() {
		try {
			if ( touchOptimized )
				Runtime.getRuntime().exec( "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off" );
		} 
		catch ( Exception e ) {} 		
	}

	/**
	 * Passes an empty extension, which preselects the ovl filter in modes 2, 4 and 5.
	 */
	public static void createExtChooser( JFileChooser fc, int suchmodus ) {
		createExtChooser( fc, suchmodus, new String());
	}

	/**
	 * Modes 1, 2, 4 and 5 offer import formats, and mode 3 offers text, HTML and XML. Any other
	 * mode only removes the accept-all filter and adds nothing. impext picks the preselected
	 * filter.
	 */
	public static void createExtChooser( JFileChooser fc, int suchmodus, String impext ) {
		System.out.println ( "ImpDir = " + settings.getImpDir() + " " + impext );
		// With accept-all removed, the user can only pick among the filters added below.
		fc.setAcceptAllFileFilterUsed( false );
		if ( suchmodus == 1 || suchmodus == 2
				|| suchmodus == 4 || suchmodus == 5 ) {
			PgmFileFilter fugafilter = new PgmFileFilter();
			fugafilter.addExtension( "txt" );
			fugafilter.setDescription( local.getBundleStr( "fileExt.fugawiDesc" ) );
			PgmFileFilter csvfilter = new PgmFileFilter();
			csvfilter.addExtension( "csv" );
			csvfilter.setDescription( local.getBundleStr( "fileExt.csvDesc" ) );
			PgmFileFilter cdmfilter = new PgmFileFilter();
			cdmfilter.addExtension( "cdm" );
			cdmfilter.setDescription( local.getBundleStr( "fileExt.cdmDesc" ) );
			PgmFileFilter ovlfilter = new PgmFileFilter();
			ovlfilter.addExtension( "ovl" );
			ovlfilter.setDescription( local.getBundleStr( "fileExt.ovlDesc" ) );
			PgmFileFilter kmlfilter = new PgmFileFilter();
			kmlfilter.addExtension( "kml" );
			kmlfilter.setDescription( local.getBundleStr( "fileExt.kmlDesc" ) );
			PgmFileFilter trkfilter = new PgmFileFilter();
			trkfilter.addExtension( "trk" );
			trkfilter.setDescription( local.getBundleStr( "fileExt.trkDesc" ) );
			PgmFileFilter pwxfilter = new PgmFileFilter();
			pwxfilter.addExtension( "pwx" );
			pwxfilter.setDescription( local.getBundleStr( "fileExt.pwxDesc" ) );
			PgmFileFilter fitfilter = new PgmFileFilter();
			fitfilter.addExtension( "fit" );
			fitfilter.setDescription( local.getBundleStr( "fileExt.fitDesc" ) );
			PgmFileFilter gpxfilter = new PgmFileFilter();
			gpxfilter.addExtension( "gpx" );
			gpxfilter.setDescription( local.getBundleStr( "fileExt.gpxDesc" ) );
			PgmFileFilter crsfilter = new PgmFileFilter();
			crsfilter.addExtension( "crs" );
			crsfilter.addExtension( "tcx" );
			crsfilter.setDescription( local.getBundleStr( "fileExt.crsDesc" ) );
			PgmFileFilter turfilter = new PgmFileFilter();
			turfilter.addExtension( "tur" );
			turfilter.setDescription( local.getBundleStr( "fileExt.turDesc" ) );			
			PgmFileFilter hrmfilter = new PgmFileFilter();
			hrmfilter.addExtension( "hrm" );
			hrmfilter.setDescription( local.getBundleStr( "fileExt.hrmDesc" ) );			
			PgmFileFilter crpfilter = new PgmFileFilter();
			crpfilter.addExtension( "crp" );
			crpfilter.setDescription( local.getBundleStr( "fileExt.crpDesc" ) );
			
			// Modes 1 and 5 first add hrm, crp and tur. Mode 1 then adds cdm and returns, so it
			// gets neither the general list nor a preselected filter.
			if ( suchmodus == 1 || suchmodus == 5 ) {
				fc.addChoosableFileFilter( hrmfilter );
				fc.addChoosableFileFilter( crpfilter );
				fc.addChoosableFileFilter( turfilter );
				if ( suchmodus == 1 ) {
					fc.addChoosableFileFilter( cdmfilter );
					return;
				}
			}
			// The general import list, reached by modes 2, 4 and 5.
			fc.addChoosableFileFilter( gpxfilter );
			fc.addChoosableFileFilter( ovlfilter );
			fc.addChoosableFileFilter( fugafilter );	
			fc.addChoosableFileFilter( crsfilter );
			fc.addChoosableFileFilter( fitfilter );
			fc.addChoosableFileFilter( kmlfilter );
			fc.addChoosableFileFilter( trkfilter );
			fc.addChoosableFileFilter( csvfilter );
			fc.addChoosableFileFilter( pwxfilter );
			fc.addChoosableFileFilter( cdmfilter );					
			
			// Built in every import mode but added only in mode 4.
			PgmFileFilter pdbfilter = new PgmFileFilter();
			pdbfilter.addExtension( "pdb" );
			pdbfilter.setDescription( local.getBundleStr( "fileExt.pdbDesc" ) );			
			// jetzt fuer Import bak und dat Format
			PgmFileFilter impdatfilter = new PgmFileFilter();
			impdatfilter.addExtension( "dat" );
			impdatfilter.setDescription( "Import Text" );
			PgmFileFilter impbakfilter = new PgmFileFilter();
			impbakfilter.addExtension( "bak" );
			impbakfilter.setDescription( "Import Backup" );
			// Mode 4 adds a second txt filter. An impext of "txt" still selects the first txt
			// filter, the one added above.
			if ( suchmodus == 4 ) {
				PgmFileFilter imptxtfilter = new PgmFileFilter();
				imptxtfilter.addExtension( "txt" );
				imptxtfilter.setDescription( "Import Text" );
				fc.addChoosableFileFilter( pdbfilter );
				fc.addChoosableFileFilter( imptxtfilter );
				fc.addChoosableFileFilter( impdatfilter );
				fc.addChoosableFileFilter( impbakfilter );
			}
			// Matching is case sensitive. Any other value, including "" or "GPX", falls through to
			// the ovl filter.
			if ( impext.equals( "txt" ))
				fc.setFileFilter( fugafilter );
			else if ( impext.equals( "gpx" ))
				fc.setFileFilter( gpxfilter );
			else if ( impext.equals( "kml" ))
				fc.setFileFilter( kmlfilter );
			else if ( impext.equals( "trk" ))
				fc.setFileFilter( trkfilter );
			else if ( impext.equals( "fit" ))
				fc.setFileFilter( fitfilter );			
			else if ( impext.equals( "csv" ))
				fc.setFileFilter( csvfilter );			
			else if ( impext.equals( "cdm" ))
				fc.setFileFilter( cdmfilter );			
			else if ( impext.equals( "crs" ) || impext.equals( "tcx" ))
				fc.setFileFilter( crsfilter );			
			else if ( impext.equals( "tur" ))
				fc.setFileFilter( turfilter );
			else if ( impext.equals( "hrm" ))
				fc.setFileFilter( hrmfilter );
			else if ( impext.equals( "crp" ))
				fc.setFileFilter( crpfilter );
			else if ( impext.equals( "pwx" ))
				fc.setFileFilter( pwxfilter );
			else
				fc.setFileFilter( ovlfilter );

			// These tests run after the chain above. For example, mode 4 with "DAT" first selects
			// ovl, then switches to the dat filter here. In modes 2 and 5, "pdb" stays on ovl.
			if ( suchmodus == 4 && ( impext.equals( "pdb" ) || impext.equals( "PDB" )))
				fc.setFileFilter( pdbfilter );						
			if ( suchmodus == 4 && ( impext.equals( "dat" ) || impext.equals( "DAT" ))) {
				fc.setFileFilter( impdatfilter );
			}
			if ( suchmodus == 4 && ( impext.equals( "bak" ) || impext.equals( "BAK" ))) {
				fc.setFileFilter( impbakfilter );
			}				
		}
		else if ( suchmodus == 3 ) {
			// The export mode sets no preferred filter, so the chooser keeps its own choice.
			PgmFileFilter txtfilter = new PgmFileFilter();
			txtfilter.addExtension( "txt" );
			txtfilter.setDescription( "Text" );
			PgmFileFilter htmlfilter = new PgmFileFilter();
			htmlfilter.addExtension( "htm" );
			htmlfilter.addExtension( "html" );
			htmlfilter.setDescription( local.getBundleStr( "fileExt.htmDesc" ) );
			PgmFileFilter xmlfilter = new PgmFileFilter();
			xmlfilter.addExtension( "xml" );
			xmlfilter.setDescription( local.getBundleStr( "fileExt.xmlDesc" ) );

			fc.addChoosableFileFilter( txtfilter );
			fc.addChoosableFileFilter( htmlfilter );
			fc.addChoosableFileFilter( xmlfilter );
		}
	}

	/**
	 * Thin delegates to the DalvaTec singleton.
	 */
	public void changeViewByKey( String mode, String key, int dir ) {
		bXp.changeViewByKey( mode, key, dir );
	} 
	public void selectByKey( String mode, String key, int dir ) {
		bXp.selectByKey( mode, key, dir );
	}
	public void deselectAll() {
		bXp.deselectAll();
	}
	public void callTrainPlan( Calendar cal ) {
		bXp.callTrainPlan( cal );
	} 
	public void changeViewByDate( String mode, Calendar cal ) {
		bXp.changeViewByDate( mode, cal );
	} 
	
	public void saveMaintenance() {
		// Goes through a static field of DalvaTec rather than the instance held in bXp.
		DalvaTec.maintenance.saveMaintenance();
	}
	/*********************************************************************************************************
	 * Call method for CdmTourEdit. Create tour object from import file. Edit tour.
	 * @param filename ist nur Dateiname.
	 * @param local
	 * @return key der Tour, null bei Fehler
	 */
	public static String editProfile ( Component parent, String filename, Localizer local ) {
		// Imports the file into a Tour, opens the tour editor on it, and returns the tour's key.
		Tour tour;
		ImportTours tur = new ImportTours( settings);
		
		// This call sits outside the try, so an exception thrown while importing reaches the
		// caller instead of producing null.
		tour = tur.getTourFromImportFilter( null, filename );
		try {
			new CdmTourEdit( tour, parent );
		}
		catch ( Exception e ) {
			e.printStackTrace();
			System.err.println( "Exception in bXp Tour Edit: " + e );	
			return null;
		}
		return tour.getKey();
	}

	public void showProfile(Component parent, String name, Localizer local) {
		// An empty comparison name makes the chart viewer show the single file.
		showProfile( parent, name, "", local );
	}
	/*********************************************************************************************************
	 * Chart Viewer starten 
	 * @param name
	 * @param name2 Vergleichsdatei, leer fuer keine
	 * @param local
	 */
	public void showProfile(Component parent, String name, String name2, Localizer local) {
		// The viewer is built on a background thread, so this returns before the window exists.
		ChartViewerThread worker = new ChartViewerThread( name, name2 );
		worker.execute();
	} //showProfile

	class ChartViewerThread extends SwingWorker {
		String filename;
		String cmpFileName = null;
		
		public ChartViewerThread( String name, String name2 ) {
	    	this.filename = name;
	    	this.cmpFileName = name2;
	    }
		
		protected Object doInBackground() {
		  	    	
			try {
				// A null or empty comparison name selects the one-file constructor; otherwise both
				// files go to the viewer.
				if ( cmpFileName != null && cmpFileName.length() != 0 )
					new ChartViewer( filename, cmpFileName, true );
				else
					new ChartViewer( filename, true );
			}
			catch ( Exception e ) {
				e.printStackTrace();
				System.err.println("Error: ChartViewer cancelled ... ");
			}
			// No result is produced and done is empty, so nothing runs back on the event thread
			// afterwards.
			return null;
		}
		
		protected void done() {
		}
	}
	/*********************************************************************************************************
	 * GPS Viewer starten
	 * Achtung: Behandlung bei touchoptimierung 
	 * @param name
	 * @param picName
	 * @param profileName
	 * @param local
	 */
	public void showGPSTracks( Component parent, String name, String picName, String profileName, Localizer local ) {
		// Same background pattern as showProfile; parent and local are not handed to the task.
		GPSViewerThread worker = new GPSViewerThread( name, picName, profileName );
		worker.execute();
	}
	public class GPSViewerThread extends SwingWorker {
		String name;
		String picName;
		String profileName;
		
		public GPSViewerThread( String name, String picName, String profileName ) {
	    	this.name = name;
	    	this.picName = picName;
	    	this.profileName = profileName;
	    }
		
		protected Object doInBackground() {
			try {
				// The touch flag is read when the task runs, not when showGPSTracks was called.
				GPSViewer mainProg = new GPSViewer ( "GPSViewer", touchOptimized );
				// A null or empty name opens the viewer without loading any tracks.
				if ( name != null && name.length() > 0 )
					mainProg.initTracks( name, picName, profileName );
				
				// Made visible only after the tracks are loaded.
				mainProg.setVisible( true );
			}
			catch ( Exception e ) {
				e.printStackTrace();
				System.err.println("Error: GPSViewer cancelled ... ");
			}
			return null;
		}
		
		protected void done() {
		}
	}
	
	protected void setMenuEnabled( String item, boolean b) {
		// item must be a key present in both the menu bar's and the toolbar's item tables. The
		// toolbar table holds only plain buttons, so next, prev and the combos cannot be used
		// here.
		menubar.getItemByName( item ).setEnabled( b );
		toolbar.getItemByName( item ).setEnabled( b );			
	}
	
	public static Settings getSettings() {
		return settings;
	}

	public static Localizer getLocal() {
		// Asks Settings each time, so it can differ from the static local cached at class load.
		return Settings.getLocal();
	}

	public static TourLogsData getTourdata() {
		return tourdata;
	}

	public static void setTourdata( TourLogsData tourdata ) {
		// Replaces the tour data seen by every panel.
		BxpPanel.tourdata = tourdata;
	}
	public static boolean isTouchOptimized() {
		return touchOptimized;
	}
	public static void setTouchOptimized( boolean touchOptimized ) {
		// Must run before the first panel is built to take effect in the constructor.
		BxpPanel.touchOptimized = touchOptimized;
	}
	
} //class BxpPanel
