package dalvatec.core.ui;

import java.awt.Dimension;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

  /**
   * Help class to create a info km display.
   */
  public class KmComboBox extends JComboBox {
	/**
	 * The box holds fixed distance steps "0" to "250" as strings; the first item is selected
	 * initially.
	 */
	private static final long serialVersionUID = 1277442907685025322L;
	private Dimension dimension= new Dimension(80,20);
    /**
     * Constructor to init the object.
     */
    public KmComboBox() {
      super();
      init(null);
    }

    /**
     * Constructor to init the object.
     */
    public KmComboBox(AbstractAction action) {
      super();
	  init(action);
    }

    /**
     * Constructor to init the object.
     */
    public KmComboBox(AbstractAction action,Dimension dimension) {
      super();
      // Assigned before init so that init applies this size rather than the 80x20 default.
      this.dimension=dimension;
	  init(action);
    }

    /**
     * Init the component.
     */
    private void init(AbstractAction action) {
		addItem("0");  
		addItem("50");  
		addItem("100");  
		addItem("150");  
		addItem("200");  
		addItem("250");  
	    setSelectedIndex(0);
	    // Registered after the initial selection, so the action is not fired during construction.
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
		// Only stores the value; the preferred size set in init is not changed.
		this.dimension = dimension;
	}

}
