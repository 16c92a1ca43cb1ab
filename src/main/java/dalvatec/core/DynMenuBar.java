/*
 * Builds a localized menu bar from whitespace-separated token lists in the resource bundle. Each
 * top-level token names a menu whose own bundle string lists its entries. An entry becomes a
 * separator, a nested menu or an item wired to an Action from the supplied table. Every created
 * item is recorded under its command key, so callers can later select, hide or enable it by name.
 */
package dalvatec.core;

import dalvatec.resource.Localizer;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

/**
 * The DynMenuBar class is in charge to build the program menubar
 * depending on the chosen language from the localized resource strings.
 *
 */
public class DynMenuBar extends JMenuBar {

	private static final long serialVersionUID = -8519547642253720800L;
	
	/**
	 * Maps each item's command key to its JMenuItem. Lookups in the methods below assume the name
	 * was created, because an unknown name returns null.
	 */
	private Hashtable items;
   
	/**
	 * Maps action command strings to the Action objects passed in by the caller.
	 */
	private Hashtable commands;

	private static Localizer local;
   
	private static final String imageSuffix = "Image";
	private static final String labelSuffix = "Label";
	private static final String actionSuffix = "Action";
	private static final String flagSuffix = "Flags";

	/**
	 * Creates a localized menubar according to given resources.
	 */
	public DynMenuBar( Localizer local, String name, Hashtable actions ) {

		this.local = local;
		this.commands = actions;
		this.items = new Hashtable();

		// The string under name is split on whitespace, and each token becomes one top-level menu.
		StringTokenizer tok = new StringTokenizer( local.getBundleStr( name ));
		while ( tok.hasMoreTokens() ) {
			JMenu menu = createMenu( tok.nextToken() );
			if ( menu != null )
				add ( menu );
		}
	}

	/**
	 * Creates a menuitem for the given command.
	 */
	private JMenuItem createMenuItem( String cmd ) {
		JMenuItem mi;
		String astr;
		// No flag gives a plain item, "RadioButtonOn" a selected radio item, "RadioButtonOff" an
		// unselected one, and "CheckBoxOff" an unchecked box. Any other flag value gives a checked
		// box.
		String flag = local.getDynMenuStr( cmd + flagSuffix );

		if ( flag == null )
			mi = new JMenuItem ( local.getDynMenuStr( cmd + labelSuffix ));
		else
			if ( flag.equals( "RadioButtonOn" ))
				mi = (JMenuItem) new JRadioButtonMenuItem ( local.getDynMenuStr( cmd + labelSuffix ), true );
			else
				if ( flag.equals( "RadioButtonOff" ))
					mi = (JMenuItem) new JRadioButtonMenuItem ( local.getDynMenuStr( cmd + labelSuffix ));
				else
					if ( flag.equals( "CheckBoxOff" ))
						mi = (JMenuItem) new JCheckBoxMenuItem ( local.getDynMenuStr( cmd + labelSuffix ), false );
					else			
						mi = (JMenuItem) new JCheckBoxMenuItem ( local.getDynMenuStr( cmd + labelSuffix ), true );
					

		ImageIcon ic = local.getDynToolImageIcon( cmd + imageSuffix );
		if ( ic != null ) {
			mi.setHorizontalTextPosition(SwingConstants.RIGHT);
			mi.setIcon(ic);
		}
      
		// The command comes from "<cmd>Action" if present, else from cmd itself; for example, an
		// item "open" with no "openAction" entry looks up the Action "open".
		astr = local.getDynMenuStr( cmd + actionSuffix );
		if ( astr == null )
			astr = cmd;
		mi.setActionCommand( astr );

		Action action= (Action) commands.get( astr );
		if ( action != null ) {
			mi.addActionListener( action );
			// The enabled state is copied once; adding the Action as a listener does not make the
			// item follow later enable changes.
			mi.setEnabled ( action.isEnabled() );
		} else {
			mi.setEnabled ( false );
		}
		// If the same cmd appears twice, the later item replaces the earlier one in the table.
		items.put( cmd, mi );
		return mi;
	}

	/**
	 * Creates a menu for the given key.
	 */
	private JMenu createMenu ( String key ) {
		StringTokenizer tok;
		String str;
		JMenu menu = new JMenu( local.getBundleStr( key + labelSuffix ) );

		tok= new StringTokenizer( local.getBundleStr( key ) );
		while ( tok.hasMoreTokens() ) {
			str = tok.nextToken();
			// "-" adds a separator. A token that has its own menu string is built as a nested menu
			// by recursion; any other token becomes an item.
			if ( str.equals( "-" ))
				menu.addSeparator();
			else
				if ( local.getDynMenuStr( str ) == null )
					menu.add( createMenuItem( str ));
				else
					menu.add( createMenu( str ));
		}
		return menu;
	}

	public void setItemSelected( String name, boolean value ) {
		((JMenuItem)items.get( name) ).setSelected( value );
	}

	public void setItemVisible( String name, boolean value ) {
		((JMenuItem)items.get( name) ).setVisible( value );
	}

	public JMenuItem getItemByName( String name ) {
		return (JMenuItem)items.get( name );
	}

}
