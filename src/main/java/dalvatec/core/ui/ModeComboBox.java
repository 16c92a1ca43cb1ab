package dalvatec.core.ui;

import java.awt.Dimension;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

  /**
   * Help class to create a mode selection (DST, HM, TM).
   */
  public class ModeComboBox extends JComboBox {
	/**
	 * Item order fixes the indexes: DST is 0, HM is 1, TM is 2. Index 0 is preselected.
	 */
	private static final long serialVersionUID = 1817442907685025322L;
	private Dimension dimension= new Dimension(40,20);
    /**
     * Constructor to init the object.
     */
    public ModeComboBox() {
      super();
      init(null);
    }

    /**
     * Constructor to init the object.
     */
    public ModeComboBox(AbstractAction action) {
      super();
	  init(action);
    }

    /**
     * Constructor to init the object.
     */
    public ModeComboBox(AbstractAction action,Dimension dimension) {
      super();
      this.dimension=dimension;
	  // Assigned before init so that init applies this size rather than the 40x20 default.
	  init(action);
    }

    /**
     * Init the component.
     */
    private void init(AbstractAction action) {
    	addItem("DST");  
    	addItem("HM");
    	addItem("TM");
	    setSelectedIndex(0);
	    // Registered after the initial selection, so construction fires no event to the action.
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
		// Only stores the value; the preferred size set in init stays unchanged.
		this.dimension = dimension;
	}
}
