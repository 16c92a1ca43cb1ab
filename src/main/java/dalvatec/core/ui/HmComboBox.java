package dalvatec.core.ui;

import java.awt.Dimension;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

/**
 * Help class to create a combo box with height meter values.
 */
public class HmComboBox extends JComboBox {
	/**
	 * The box holds fixed height steps as strings from "0" to "5000", so listeners get a String
	 * and must parse it.
	 */
	private static final long serialVersionUID = 1277442907685025310L;
	private Dimension dimension = new Dimension(80,20);
  /**
   * Constructor to init the object.
   */
  public HmComboBox() {
	  super();
	  init(null);
  }

  /**
   * Constructor to init the object.
   */
  public HmComboBox(AbstractAction action) {
	  super();
	  init(action);
  }

  /**
   * Constructor to init the object.
   */
  public HmComboBox(AbstractAction action,Dimension dimension) {
	  super();
	  // Assigned before init so that init applies this size rather than the 80x20 default.
	  this.dimension = dimension;
	  init(action);
  }

  /**
   * Init the component.
   */
  private void init(AbstractAction action) {
	addItem("0");  
	addItem("500");  
	addItem("1000");  
	addItem("1500");  
	addItem("2000");  
	addItem("2500");  
	addItem("3000");  
	addItem("4000");  
	addItem("5000");
    setSelectedIndex(0);
    // Added after setSelectedIndex(0), so the initial selection fires no event to this listener.
    if (action != null)
      addActionListener(action);
    setPreferredSize(dimension);
  }

/**
 * @return the dimension
 */
public Dimension getDimension() {
	return dimension;
}

/**
 * @param dimension the dimension to set
 */
public void setDimension(Dimension dimension) {
	this.dimension = dimension;
	// Also reapplies the preferred size, so the change affects layout after construction.
	setPreferredSize(dimension);
}
}
