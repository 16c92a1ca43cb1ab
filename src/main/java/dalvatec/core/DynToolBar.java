/*
 * Builds a toolbar from a whitespace-separated token list in the resource bundle. Tokens become
 * spacers, three public combo boxes, a text label, next and prev buttons, or command buttons wired
 * to Actions from the supplied table. Command buttons are kept by key for lookup. Any button can
 * blink a warning icon on a timer through setAlarmOn and setAlarmOff, which find it by its
 * component name. An optional logo is painted at the right edge.
 */
package dalvatec.core;

import dalvatec.resource.Localizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.Timer;

/**
 * Creates a toolbar according to given resources.
 */
public class DynToolBar extends JToolBar {

	private static final long serialVersionUID = 1804010861820249752L;

	private static Localizer local;

    /**
     * Holds only the command buttons from the token list. Next, prev and the combos are reached
     * through their public fields instead.
     */
    private Hashtable<String, JButton> items;
   
    private Hashtable<Object, Action>  commands;
    
    private ImageIcon logo = null;
    
    /**
     * Blink period in milliseconds: the alarm icon is shown for one tick and hidden for the next.
     */
    private static final int TimerValue = 1000;
    
    private static final String imageSuffix = "Image";
    private static final String actionSuffix = "Action";
    private static final String tipSuffix = "Tooltip";
      
    public JComboBox toolbarCombo;
    public JComboBox toolbarCombo2;
    public JComboBox toolbarCombo3;
    public JLabel    toolbarText;
    public JButton   next;
    public JButton   prev;
    /**
     * Preferred combo height in pixels, raised from 20 to 24 in touch mode.
     */
    private int textH = 20;
    
    private ImageIcon alarmIcon;
    
    /**
     * Konstruktor
     * Creates a toolbar according to given resources.
     * @param local enthaelt Verweise auf Grafikdateien
     * @param name enthaelt alle Namen der Toolbar ToolButtons
     * @param actions 
     */
    public DynToolBar( Localizer local, String name, Hashtable<Object, Action> actions, boolean touchOptimized ) {
    	
    	if ( touchOptimized )
    		textH = 24;
     
    	this.local = local;
    	this.commands = actions;
    	this.toolbarText = new JLabel();
    	this.toolbarText.setForeground( Color.black );
    	this.toolbarCombo = new JComboBox<Object>();	
    	this.toolbarCombo2 = new JComboBox<Object>();	
    	this.toolbarCombo3 = new JComboBox<Object>(); 	
    	// Next and prev are built before the token loop and start disabled even when an Action
    	// exists. They appear only if the token list names them.
    	this.next = createToolbarButton( "next" );
    	this.prev = createToolbarButton( "prev" );
       	this.next.setEnabled( false );
    	this.prev.setEnabled( false );
    	this.items = new Hashtable<String, JButton>();
    	// Loaded once per toolbar and used by every ToolbarButton's painting through the outer
    	// instance.
    	this.alarmIcon = new ImageIcon( local.getImageURL( "warning-small" ));

        StringTokenizer tok = new StringTokenizer( local.getBundleStr( name ));
        
        while ( tok.hasMoreTokens() ) {
          String str = tok.nextToken();
          // A fixed 30-pixel gap, not a separator line.
          if ( str.equals( "-" )) 
          	add( Box.createHorizontalStrut( 30 ));
          else if ( str.equals( "(combo)" )) {
           add( toolbarCombo );
           toolbarCombo.setPreferredSize( new Dimension( 160, textH ));
           // Bold at size 14. combo2 and combo3 below take their font name from toolbarCombo, not
           // from themselves.
           toolbarCombo.setFont( new Font( toolbarCombo.getFont().getFontName(),Font.BOLD, 14 ));          
          }
          else if ( str.equals( "(combo2)" )) {
              add( toolbarCombo2 );
              toolbarCombo2.setPreferredSize( new Dimension( 120, textH ));
              toolbarCombo2.setFont( new Font( toolbarCombo.getFont().getFontName(),Font.BOLD, 14 )); 
          }   
          else if ( str.equals( "(combo3)" )) {
              add( toolbarCombo3 );
              toolbarCombo3.setPreferredSize( new Dimension( 180, textH ));
              toolbarCombo3.setFont( new Font( toolbarCombo.getFont().getFontName(),Font.BOLD, 14 )); 
          } 
          else if ( str.equals( "%text%" )) {
             // The label gets 5-pixel gaps on both sides and is set bold at size 24.
             add( Box.createHorizontalStrut(5) );
             add( toolbarText );
             toolbarText.setFont( new Font( toolbarText.getFont().getFontName(),Font.BOLD, 24 ));
             add( Box.createHorizontalStrut(5));
          }   
          else if ( str.equals( "next" ))
              add( next );
          else if ( str.equals( "prev" ))
              add( prev );             
          else {
          	JButton jbTmp = createToolbarButton( str );
          		add( jbTmp );
          	items.put( str, jbTmp );
          }
        }
        // Glue pushes the spare width to the right, where paintComponent draws the logo.
        add( Box.createHorizontalGlue() ); 
    } //ToolBar
    
    public void setLogo( ImageIcon logo ) {
    	this.logo = logo;
    }
    
    protected void paintComponent( Graphics g ) {
    	super.paintComponent( g );
    	
    	if ( logo != null )
    		g.drawImage( logo.getImage(), getWidth() - logo.getIconWidth(), 0, null );
	}
    
    public void setAlarmOn( String key ) {
    	setButtonAlarm( key, true );
    }
    public void setAlarmOff( String key ) {
    	setButtonAlarm( key, false );
    }

	/**
	 * Checks only the toolbar's direct children whose name equals key. Next and prev are
	 * ToolbarButtons too, so they can blink. An unknown key changes nothing.
	 */
	private void setButtonAlarm( String key, boolean value ) {
		Component[] components;
		
		components = getComponents();
		for ( Component component : components ) {
			if( component instanceof ToolbarButton && key.equals ( component.getName() ) ) {
				ToolbarButton button = (ToolbarButton)component;
				button.setAlarmOn( value );
			}
	    }
	}
    
    /** 
     * Creates the toolbarbutton with for the given command.
     * in ToolButtons
     * @param key enthaelt Name ueber Image und Action Methode zuordnen
     */
    
    private ToolbarButton createToolbarButton( String key ) {
      String astr;     
      
      // The icon is looked up under "<key>Image" and is used for every button state.
      ImageIcon ic = local.getDynToolImageIcon( key+imageSuffix );
      
      ToolbarButton button = new ToolbarButton( ic );
      
      button.setSelectedIcon( ic );
      button.setPressedIcon(  ic );
      button.setRolloverIcon( ic );    
      button.setRequestFocusEnabled( false );
      button.setMargin( new Insets( 0, 0, 0, 0 ));   
      // The name lets setButtonAlarm find this button among the toolbar's components.
      button.setName( key );
      
      astr = local.getDynMenuStr( key+actionSuffix );
      if ( astr == null )
        astr = key;
      
      // Without a matching Action, the button stays disabled and gets no action command.
      Action action = commands.get( astr );
			if ( action != null ) {
				button.setActionCommand( astr );
				button.addActionListener( action );
			}
			else {
				button.setEnabled ( false );
			}
			
      // The tooltip is optional and comes from "<key>Tooltip".
      astr = local.getDynMenuStr( key+tipSuffix );
      if ( astr != null )
        button.setToolTipText( astr );
      return button; 
    } 

  //-------------------------------------------------------- in ToolButtons ----------
    
    public class ToolbarButton extends JButton {    
       
		private static final long serialVersionUID = 182420069559638110L;

		/**
		 * Flipped by the timer, so it alternates while an alarm is active.
		 */
		private boolean alarmOn = false;
		private ActionListener alarmListener;
		private Timer alarmTimer;
		
		public ToolbarButton( ImageIcon icon ) {
      super( icon );
      
   
      // The border shows only while the mouse is over an enabled button.
      addMouseListener( new MouseAdapter() {
        public void mouseEntered( MouseEvent me ) {
          if ( isEnabled() )
            setBorderPainted( true );
        }

        public void mouseExited( MouseEvent me ) {
          setBorderPainted( false );
        }
      });
      setBorderPainted( false );
      
      // Each timer tick inverts alarmOn and repaints, which makes the icon blink.
      alarmListener = new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent ae ) {
				alarmOn=!alarmOn;
				repaint();				
			}}; 
      
    }; //ToolbarButton
    
    /**
     * Keeps buttons vertically centred in the toolbar's layout.
     */
    public float getAlignmentY() {
      return 0.5f;
    }
    
    /**
     * Switching on creates and starts one timer; repeated calls while it runs do not restart it.
     * Switching off stops and drops the timer and clears the flag, so the icon disappears.
     */
    public void setAlarmOn( boolean value ) {
    	alarmOn = value;
    	if ( value ) {
    		if ( alarmTimer == null ) {
    			alarmTimer = new Timer( TimerValue, alarmListener );
    			alarmTimer.start();
    		}
    	}
    	else {
    		if ( alarmTimer != null ) {
				alarmTimer.stop();
				alarmTimer = null;
			}
    	}
    }
    
		@Override
		protected void paintComponent( Graphics g ) {
			super.paintComponent( g );
	    	if ( alarmIcon != null && alarmOn ) {
	    		// Centres the icon; for example, a 32×32 button with a 16×16 icon draws it at (8,
	    		// 8).
	    		int w = ( getWidth() - alarmIcon.getIconWidth() ) / 2;
	    		int h = ( getHeight() - alarmIcon.getIconHeight() ) / 2;
	    		g.drawImage( alarmIcon.getImage(), w, h, null );
	    	}
		}
    
    }; //class public ToolButton
    
      
    public JButton getItemByName ( String name ) {
      // Returns null for next, prev, the combos and unknown names.
      return items.get( name );
    }
   

} //ToolBar
