/*
 * Shows a tour in a tabbed panel: an altitude profile chart, statistic and analysis views
 * (AdditionalMode only), a map of the GPS track and a picture viewer. Every public entry point
 * first calls loadExtensions, which fills actualtour and actualtrack from files, deriving
 * whichever one is missing from the other. showTour copies them into maintour and maintrack and
 * builds the tabs, while addTour appends them to the existing main pair so that a later showTour()
 * displays the combined result. createPane clears all four fields after building. The static
 * paneIndex lets AdditionalMode restore the last selected tab, and in EditMode each closeable tab
 * turns off its setting and saves the settings.
 */
package dalvatec.core.ui;

import dalvatec.cdm.TourAnalysis;
import dalvatec.cdm.TourEvaluation;
import dalvatec.cdm.TourTPDataModel;
import dalvatec.filter.ImportTours;
import dalvatec.gps.Track;
import dalvatec.gps.TrackReader;
import dalvatec.gpsviewer.GPSUtils;
import dalvatec.gpsviewer.MapPanel;
import dalvatec.graphic.TourChart;
import dalvatec.pictureviewer.PictureData;
import dalvatec.pictureviewer.Viewer;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Marker;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;
import dalvatec.ui.UIUtils;
import dalvatec.util.EquipData;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class implements functions to show different chart views in tabs. 
 */
public class TourPreview extends JPanel {

	private static final long serialVersionUID = -3841821100146362853L;

	/**
	 * Tab titles are localized bundle strings and serve as keys: each show method removes the tab
	 * with its title before adding a new one, so rebuilding never duplicates a view.
	 */
	private JTabbedPane pane = new JTabbedPane();

	/**
	 * In EditMode the settings flags decide which views are loaded and shown, and profile, track
	 * and picture tabs get a close button. AdditionalMode adds the header row, statistic and
	 * analysis tabs, and restores the selected tab.
	 */
	public final static int EditMode=0;
	public final static int AdditionalMode=1;

	private Settings settings;
	private Localizer local;
	/**
	 * Reset at the start of createPane and set by any show method that adds a tab, so after a
	 * build it tells whether anything was shown.
	 */
	private boolean active;
	private int mode=0;

	/**
	 * Static, so it is shared by every instance. PaneAction updates it on each selection change,
	 * including changes fired while tabs are removed and added.
	 */
	protected static int paneIndex=0;
	private JPanel header = new JPanel();
	private JLabel tourname;
	private boolean touchOptimized=false;

	/**
	 * The main fields are what createPane displays; the actual fields hold only the pair most
	 * recently loaded by loadExtensions.
	 */
	Track maintrack=null;
	Track actualtrack=null;
	Tour  maintour=null;
	Tour  actualtour=null;



	/**
	 * Creates an instance of the Tour Preview.
	 * 
	 * @param settings the settings object.
	 * @param local the local handler.
	 * @param mode the mode (AdditionalMode or EditMode).
	 * @param touchOptimized 
	 */
	public TourPreview(Settings settings,Localizer local,int mode,boolean touchOptimized) {	
		this.settings=settings;
		this.local=local;
		this.mode=mode;
		this.touchOptimized=touchOptimized;
		pane.setFont(new Font(this.getFont().getFontName(),Font.BOLD, 12));
		pane.addChangeListener(new PaneAction());
		this.setLayout(new BorderLayout());		
		tourname=UIUtils.createLabel("",Color.black,Font.PLAIN,12);
		// The header with the preview label and tour name exists only in AdditionalMode; in
		// EditMode tourname is set but never added to the panel.
		if (mode==AdditionalMode) {
		  header.setLayout(new BoxLayout(header,BoxLayout.X_AXIS));
		  header.add(UIUtils.createLabel(" "+local.getBundleStr("table.preview")+" ",Color.black,Font.BOLD,12));
		  header.add(tourname);
		  add(header,BorderLayout.NORTH);
		}

		add(pane,BorderLayout.CENTER);	
	}

	/**
	 * Add a tour to an existing tour.
	 * @param profilename
	 * @param gpsname
	 * @param textname
	 * @param name
	 * @param gridRows
	 */
	public void addTour(String profilename,String gpsname,String textname,String name,int gridRows) {
		// Only merges and shows nothing; the caller must call showTour() to display the merged
		// data, which also clears it.
		loadExtensions(profilename,gpsname);
		if (actualtrack!=null) {
			if (maintrack!=null) {
				// Track points are appended as they are, with no time or distance shift, unlike
				// the tour data below.
				for (int i=0; i<actualtrack.size();i++) {
					maintrack.addTrackPt(actualtrack.getTrackPt(i));
				}
			}
			else {
				maintrack=actualtrack;
			}
		}
		
		if (actualtour!=null) {
			if (maintour!=null) {
				TourTPDataModel tpdm=new TourTPDataModel(maintour,local.getBundleStr("tourDataSetTableHeader").split(";"));
				// Captured before anything is appended, so every appended marker and point is
				// shifted past the end of the main tour. Example: with a main tour of 10000 m and
				// 3600 s, a marker at 500 m and 120 s becomes 10500 m and 3720 s.
				int tourDistMeter=maintour.getDistMeter();
				int tourRecTimeInSec=maintour.getRecTimeInSec();
				// add the marker 
			    ArrayList<Marker> marker = actualtour.getMarker();
			    for (int i=0;i<marker.size();i++) {
			    	Marker newMark=marker.get(i);
			    	newMark.setDist(newMark.getDist()+tourDistMeter);
			    	newMark.setTime(newMark.getTime()+tourRecTimeInSec);
			    	newMark.setDate(maintour.getDateTimeSinceStart(maintour.getStartDateTimeInSec()+newMark.getTime()));
			    	maintour.setMarker(newMark);
			    }
				
				// Index 0 of the appended data set is skipped; the points are changed in place, so
				// actualtour's own records carry the shifted values afterwards.
				for (int i=1; i<actualtour.getDataSet().size();i++) {
					TrackPoint tp = actualtour.getDataSet().get(i);
					int tpNextTime;
					// The next point's time is shifted by the same offset; the last point uses its
					// own time plus one. Example: a last point at 200 s with a 3600 s offset gives
					// 3801.
					if (i<actualtour.getDataSet().size()-1) {
						tpNextTime = actualtour.getDataSet().get(i+1).getTime()+tourRecTimeInSec;
					}
					else {
						tpNextTime = actualtour.getDataSet().get(i).getTime()+1+tourRecTimeInSec;
					}
					
					tp.setTime(tp.getTime()+tourRecTimeInSec);
					tp.setDist(tp.getDist()+tourDistMeter);
					tpdm.addRowToTPDataModel(tp,tpNextTime);
					maintour.addAbsRecord(tp);
				}
			}
			else {
				maintour=actualtour;
			}
		}
	}
	
	/**
	 * Creates the pane with all available components. 
	 * 
	 * @param profilename
	 * @param gpsname
	 * @param textname
	 * @param name
	 * @param gridRows
	 */
	public void showTour(String profilename,String gpsname,String textname,String name,int gridRows) {
		loadExtensions(profilename,gpsname);
		// Replaces any merged state left by earlier addTour calls.
		maintrack=actualtrack;
		maintour=actualtour;
		createPane(name,textname,gridRows);		
	}

	/**
	 * Rebuilds from the main pair that addTour accumulated, with an empty name and no pictures.
	 */
	public void showTour() {
		createPane("","",0);
	}

	/**
	 * Loads the tour and the track.
     * @param profilename
     * @param gpsname
     */
    private void loadExtensions(String profilename, String gpsname) {
      actualtrack=null;
      actualtour = loadTour(profilename);
      // A separate track file is read when gpsname names a different file or no tour could be
      // loaded; otherwise the track is derived from the loaded tour. Example: gpsname null with a
      // loaded tour gives a track built from that tour.
      if ((gpsname!=null && !gpsname.equals(profilename)) || (actualtour==null)) {
      	actualtrack = loadTrack(gpsname);
      }
      else {
   	    if (actualtour!=null) {
		  actualtrack = createTrackFromTour(actualtour);
		}
      }
      // If only a track could be obtained, a tour is derived from it so that profile views still
      // have data.
      if (actualtour==null && actualtrack!=null) {
		actualtour = createTourFromTrack(actualtrack);
   	  }
    }

    /**
     * Creates the tabbed Pane.
     * 
     * @param name
     * @param textname
     * @param gridRows
     */
    private void createPane(String name,String textname,int gridRows) {
		active=false;
		// Saved before rebuilding, because removing and adding tabs fires PaneAction and
		// overwrites paneIndex.
		int saveIndex=paneIndex;

		// The order of these calls fixes the order of the tabs.
		showProfile(maintour);
		if (mode==AdditionalMode) {
			showStatistic(maintour);
			showAnalysis(maintour);
		}		
		showTrack(maintrack);
		showPictures(textname,gridRows);
		// Inactive means no view could be shown, so the name gets the localized no-profile suffix.
		if (isActive()) {
		  tourname.setText(name);
		}
		else {
		  tourname.setText(name+" ("+local.getBundleStr("table.noprofile")+")");	
		}
		// Restored only when the saved index is in range for the rebuilt pane.
		if (mode==AdditionalMode 
		    && pane.getComponentCount()>saveIndex
		    && saveIndex>=0) {

			pane.setSelectedIndex(saveIndex);			
		}
		this.setVisible(true);
		// Cleared so that the next addTour starts a new merge instead of appending to the tour
		// already shown.
		maintrack=null;
		maintour=null;
	    actualtrack=null;
		actualtour=null;
	}

    public void resetTour() {
       tourname.setText("");
       pane.removeAll();
	   maintrack=null;
	   maintour=null;
	   actualtrack=null;
	   actualtour=null;
	   active=false;
    }
    
    /**
     * Returns the first tab whose title equals name, or -1 if none matches.
     */
    private int getTabIndex(String name) {
	  for (int i=0; i<pane.getTabCount();i++) {
	    if (name.equals(pane.getTitleAt(i))) {
	    	return i;
	    }
	  }
	  return -1;
	}

    /**
     * Remove a tab
     */
    private void removeTab(String name) {
	  int index=getTabIndex(name);
	  if (index>=0) {
	    pane.removeTabAt(index);
	  }
	}

    /**
     * Show the tour profile.
     * 
     * @param tour
     */
    private void showProfile(Tour tour) {
	  // The old tab is removed before the null check, so a tour without data leaves no stale
	  // profile tab.
	  removeTab(local.getBundleStr("gps.profilLabel"));
	  if (tour==null) return;
	  if (mode==EditMode && !settings.showProfile()) return;
	  
	  JFrame frame = new JFrame();
	  frame.setName("ChartViewer");
	  try {
	    TourChart chart = new TourChart(tour,frame,true,settings.getHfMin(),settings.getHfMax());
	    if (mode==AdditionalMode && settings.isMarkerVisible()) {
	       chart.setDisplayMarks(settings.isMarkerVisible());		
	    }
	    pane.addTab(local.getBundleStr("gps.profilLabel"),null,chart);
	    if (mode==EditMode) {
		  int tabIndex=getTabIndex(local.getBundleStr("gps.profilLabel"));
	      if (tabIndex>=0) {
	        pane.setTabComponentAt(tabIndex,UIUtils.createPaneComponent(pane.getTitleAt(tabIndex),new PaneButtonAction(pane.getTitleAt(tabIndex),pane)));
	      }
	    }
	    // Reached only if nothing above threw; on an exception the stack trace is printed and
	    // active keeps its value.
	    active=true;
	  }
	  catch(Exception e) {
	    e.printStackTrace();
	  }		
	}
    
    /**
     * Show the tour statistic.
     * 
     * @param tour
     */
    private void showStatistic(Tour tour) {
    	  removeTab(local.getBundleStr("table.statisticLabel"));
    	  if (tour==null) return;

      	  try {
    	    TourEvaluation chart = new TourEvaluation(settings,local,tour);
    	    chart.update();
    	    pane.addTab(local.getBundleStr("table.statisticLabel"),null,chart);
    	    active=true;
      	  }
    	  catch(Exception e) {
    		e.printStackTrace();
    	  }
   	}
    
    /**
     * Show the tour analysis.
     * 
     * @param tour
     */
    private void showAnalysis(Tour tour) {
    	  removeTab(local.getBundleStr("table.analysisLabel"));
    	  if (tour==null) return;

      	  try {
    	    TourAnalysis chart = new TourAnalysis(settings,local,tour);
    	    chart.update();
    	    pane.addTab(local.getBundleStr("table.analysisLabel"),null,chart);
    	    active=true;
      	  }
    	  catch(Exception e) {
    		e.printStackTrace();
    	  }
   	}
    
    /**
     * Show the tour track.
     * 
     * @param track
     */
    private void showTrack(Track track) {
	  removeTab(local.getBundleStr("table.gps"));
      if (track==null) return;
      if (mode==EditMode && !settings.showTrack()) return;
	  
	  try {
	    MapPanel map;
	    if ((settings != null) && (settings.getTileProvider() != null)) {
	      map = new MapPanel(settings.getTileProvider(),false,settings.getGpsviewerHomeLat(),settings.getGpsviewerHomeLon());
	      map.setLineColor(settings.getGpsviewerLineColor());
	    }
	    else {
	      map = new MapPanel();	
	    }
  	    map.setShowTrackPoints(false);
  	    map.setOnlineTileProvider(settings.getGpsviewerTileProvider());
  	    map.setPhotosymbol(new ImageIcon(local.getImageURL("photo-small")));
  	    map.setFlagsymbol(new ImageIcon(local.getImageURL("flag-small")));
	    // The altitude threshold from the settings is passed to the map with the track.
	    map.showTrack(track,settings.getAltThreshold());
	    pane.addTab(local.getBundleStr("table.gps"),null,map);  	   
	    if (mode==EditMode) {
	      int tabIndex=getTabIndex(local.getBundleStr("table.gps"));
	      if (tabIndex>=0) {
	        pane.setTabComponentAt(tabIndex,UIUtils.createPaneComponent(pane.getTitleAt(tabIndex),new PaneButtonAction(pane.getTitleAt(tabIndex),pane)));
	      }
	    }
	    active=true;
	  }
	  catch(Exception e) {
		e.printStackTrace();  
	  }
	}
    
    /**
     * Show the tour photos.
     * 
     * @param textname
     * @param gridRows
     */
    private void showPictures(String textname, int gridRows) {
	  removeTab(local.getBundleStr("gps.picturesLabel"));
      // Pictures need a non-empty text file name and the documentation setting turned on.
      if ((textname==null) || (textname.length()==0)) return;
      if (!settings.showDocu()) return;

	  String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(),textname);
      String name = Utils.extractLocalAddress(tmpname);
	  // Accepts any name containing .xml or .XML after the first character, not only at the end.
	  // Example: tour.xml has it at index 4 and qualifies.
	  if ((name.lastIndexOf(".xml") > 0) || (name.lastIndexOf(".XML") > 0)) {   
			PictureData pictureData=new PictureData();
			// The viewer grows by 20 pixels per grid row: 5 rows give 300 by 300.
			Viewer viewer=new Viewer(name,local,pictureData,200+(gridRows*20),200+(gridRows*20),touchOptimized);
	        pane.addTab(local.getBundleStr("gps.picturesLabel"),null,viewer);
		    if (mode==EditMode) {
			  int tabIndex=getTabIndex(local.getBundleStr("gps.picturesLabel"));
		      if (tabIndex>=0) {
		        pane.setTabComponentAt(tabIndex,UIUtils.createPaneComponent(pane.getTitleAt(tabIndex),new PaneButtonAction(pane.getTitleAt(tabIndex),pane)));
		      }
		    }
		    active=true;
	  }
    }
    
    /**
     * Loads a tour from file.
     * 
     * @param profilename
     * @return the loaded tour or null
     */
    private Tour loadTour(String profilename) {
      Tour tour=null;
      if ((profilename==null) || (profilename.length()==0)) return tour;
      // In EditMode a hidden profile means the tour file is not even read.
      if (mode==EditMode && !settings.showProfile()) return tour;
     
  	  String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(),profilename);
      String name = Utils.extractLocalAddress(tmpname);
  	  ImportTours tur = new ImportTours(80,184,new EquipData("RaceTop/Race"),settings);  	  
  	  try {
  	    // On failure the exception is printed and null is returned, which lets loadExtensions fall
  	    // back to the track.
  	    tour=tur.getTourFromImportFilter(null,name);
  	  }
  	  catch(Exception e) {
  		e.printStackTrace();
  	  }
  	  return tour;   	  
    }
    /**
     * Loads a track from file.
     * 
     * @param gpsname
     * @return the loaded track or null
     */
    private Track loadTrack(String gpsname) {
      Track track=null;
      if ((gpsname==null) || (gpsname.length()==0)) return track;
      if (mode==EditMode && !settings.showTrack()) return track;
      
      String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(),gpsname);
      String name = Utils.extractLocalAddress(tmpname);

      try {
    	// A name is treated as CDM only when .cdm or .CDM appears after index 0 and at or after
    	// the last dot. Example: a.cdm gives 1 and 1, so it is read as CDM; a.cdm.gpx gives 1 and
    	// 5, so it goes to TrackReader.
    	if (((name.lastIndexOf(".cdm") > 0) 
   		     && (name.lastIndexOf(".cdm") >= name.lastIndexOf("."))) || 
   		    ((name.lastIndexOf(".CDM") > 0) 
    			&& (name.lastIndexOf(".CDM") >= name.lastIndexOf(".")))) {
    	  
    		ImportTours imptur = new ImportTours(settings);
    		imptur.readCdm(name);
    	    Tour tur = imptur.getImportAsTour();	
    	    // The CDM file is imported as a tour and then converted, returning from inside the
    	    // try.
    	    return createTrackFromTour(tur);
    	}
    	else {
	  	  track = TrackReader.read(name);
    	}
      }
      catch(Exception e) {
  		e.printStackTrace();
      }      
      return track;
    }
    
    /**
     * Creates a track from a tour.
     * 
     * @param tour
     * @return the track or null
     */
    private Track createTrackFromTour(Tour tour) {
     if (tour==null) return null;
     // Returns null when EditMode hides the track, so no map tab is built.
     if ((mode==EditMode) && !settings.showTrack()) return null;
      
  	 return GPSUtils.createTrackFromTour(tour);
   }
    
    /**
     * Creates a tour from a track.
     * 
     * @param track
     * @return the tour or null
     */
    private Tour createTourFromTrack(Track track) {
     if (track==null) return null;
     // Returns null when EditMode hides the profile.
     if ((mode==EditMode) && !settings.showProfile()) return null;
      
  	 return GPSUtils.createTourFromTrack(track,local.getLoc(),settings);
   }
  
   /**
    * Remove the selected Tab.
    * 
    */
    class PaneButtonAction extends AbstractAction {
     /**
      * Backs a tab's close button: it turns off the matching setting, removes the tab and saves
      * the settings.
      */
     private static final long serialVersionUID = -3841834310146362853L;
     private String name;
     private JTabbedPane pane;
     
     PaneButtonAction(String argName,JTabbedPane argPane) {
       super("Button");
       name=argName;
       pane=argPane;
    }
    public void actionPerformed(ActionEvent e) {
      System.out.println("Event: "+name);
      // When only one tab is left, a blank placeholder tab is added first, so the pane is not left
      // empty.
      if (pane.getTabCount()==1) {
        pane.addTab(" ",null,new JPanel());  
      }
      // Any title other than profile or pictures switches off the track setting.
      if (name.equals(local.getBundleStr("gps.profilLabel"))) {
        settings.setProfile(false);
      }
      else if (name.equals(local.getBundleStr("gps.picturesLabel"))) {
	    settings.setDocu(false);      	  
      }
      else {
	    settings.setTrack(false);    	            	  
      }
      // Removes only the first tab whose title matches.
      for (int i=0; i<pane.getTabCount();i++) {
        if (pane.getTitleAt(i).equals(name)) {
          pane.remove(i);
          break;
        }
      }
      settings.saveSettings();
               
    }      
  }

    public boolean isActive() {
	  return active;
	}

   public void setActive(boolean active) {
	  this.active = active;
   }
    class PaneAction implements ChangeListener {
    	  public void stateChanged(ChangeEvent e) {
    		  // Records -1 when no tab is selected; createPane then skips restoring the selection
    		  // because of its saveIndex>=0 check.
    		  paneIndex=((JTabbedPane)e.getSource()).getSelectedIndex();
    	  }
    }
}
