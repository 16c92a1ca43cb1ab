/*
 * Swing panel listing pictures in a five-column table (index, date/time, latitude, longitude,
 * name), with a time-offset field and action buttons. The GPSViewer parent fills rows with addRow
 * and changes coordinates with updateRow, addressing rows by index. Show, delete and recalculate
 * call back into the parent with the selected row index, and deletion removes from parent and
 * model with the same index so both lists stay aligned. Buttons and popup items share NewAction,
 * whose number picks the operation. While drawing coordinate cells, RowRenderer checks each value,
 * reports invalid text and resets it to "0.0".
 */
package dalvatec.gpsviewer;

import dalvatec.picture.Picture;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.ui.InputField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/** Panel with a table of the pictures of the track.
 * 
 */
public class PictureTable extends JPanel
{
   private static final long serialVersionUID = 6911525187536798239L;
   JTable tableView;

   SpecialEditModel dataModel;

   JScrollPane scrollpane;

   JPanel controlPanel;

   JPanel buttonPanel;

   /**
    * Time difference text sent to the parent on recalculate and then replaced by the value the
    * parent returns.
    */
   InputField offset;

   /**
    * The first and last track point texts are shown under the offset field for comparison with the
    * picture times.
    */
   String firstTrackPt;

   String lastTrackPt;

   GPSViewer parent;

   /**
    * Static, so every PictureTable shares the Localizer set by the most recent constructor.
    */
   private static Localizer local;

   /**
    * The order fixes the column indices used by addRow, updateRow and the renderer, where 2 is
    * latitude and 3 is longitude.
    */
   final String[] names = new String[]
   { "#", "Date/Time", "Latitude", "Longitude", "Name" };

   public PictureTable(GPSViewer p, String firstWp, String lastWp)
   {
      local = Settings.getLocal();
      parent = p;
      firstTrackPt = firstWp;
      lastTrackPt = lastWp;

      this.setLayout(new BorderLayout());

      dataModel = new SpecialEditModel();

      for (int i = 0; i < names.length; i++)
      {
         dataModel.addColumn(names[i]);
      }

      tableView = new JTable(dataModel);
      
      // Fixed column order keeps view indices equal to model indices, which the renderer's checks
      // on columns 2 and 3 depend on.
      tableView.getTableHeader().setReorderingAllowed(false);
      int columnCount = tableView.getColumnCount();
      TableColumn column;

      for (int i = 0; i < columnCount; i++)
      {
         // Widths: index at most 30, date/time 120 to 140, coordinates at most 80, and the name
         // column takes the remaining space.
         column = tableView.getColumn(tableView.getColumnName(i));
         column.setCellRenderer(new RowRenderer());

         // set the column width
         switch (i)
         {
         case 0:
            column.setMaxWidth(30);
            break;
         case 1:
            column.setMinWidth(120);
            column.setMaxWidth(140);
            break;
         case 2:
         case 3:
            column.setMaxWidth(80);
            break;
         default:
            break;
         }
      }

      tableView.setColumnSelectionAllowed(false);
      tableView.setRowSelectionAllowed(true);

      tableView.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            // Comparing the modifiers for equality means a click with a modifier key held matches
            // neither branch. A left double-click opens the selected picture, and a right click
            // opens the popup at the pointer.
            if ((e.getModifiers() == InputEvent.BUTTON1_MASK)
                  && (e.getClickCount() > 1))
               showPicture();
            else if (e.getModifiers() == InputEvent.BUTTON3_MASK)
               submenu(e.getComponent(), e.getX(), e.getY());
         }
      });

      JButton but1 = new JButton(" " + local.getBundleStr("recalculate"),
            new ImageIcon(local.getImageURL("photo-small")));
      JButton but2 = new JButton(local.getBundleStr("wayPtDelete"), new ImageIcon(
            local.getImageURL("delete-file-small")));
      JButton but3 = new JButton(local.getBundleStr("showPix"), new ImageIcon(local
            .getImageURL("zoom-small")));
      // Action numbers: 4 recalculates, 1 deletes the selection, 5 shows the picture.
      but1.addActionListener(new NewAction(4));
      but2.addActionListener(new NewAction(1));
      but3.addActionListener(new NewAction(5));
      JPanel buttons = new JPanel();
      buttons.add(but3);
      buttons.add(but1);
      buttons.add(but2);

      JLabel head = new JLabel(local.getBundleStr("pictureTableName2"));
      head.setFont (new Font (head.getFont().getName(), Font.BOLD,14));
      
      scrollpane = new JScrollPane(tableView);

      JPanel offsetFieldPanel = new JPanel();
      offsetFieldPanel.setLayout(new BoxLayout(offsetFieldPanel, BoxLayout.X_AXIS));
      offsetFieldPanel.add(new JLabel(local.getBundleStr("gpsTimeDiff1")));
      offset = new InputField("0");
      offsetFieldPanel.add(offset);
      offsetFieldPanel.add(new JLabel(local.getBundleStr("gpsTimeDiff2")));

      TitledBorder border = new TitledBorder(new EtchedBorder(), "");
      border.setTitleColor(Color.black);
      JPanel offsetPanel = new JPanel();
      offsetPanel.setBorder(border);
      offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.Y_AXIS));
      offsetPanel.add(offsetFieldPanel);
      offsetPanel.add(new JLabel(""));
      offsetPanel.add(new JLabel(local.getBundleStr("gpsdatetime1") + firstWp));
      offsetPanel.add(new JLabel(local.getBundleStr("gpsdatetime2") + lastWp));
      offsetPanel.add(new JLabel(""));
      offsetPanel.add(buttons);

      add(head, BorderLayout.NORTH);
      add(scrollpane, BorderLayout.CENTER);
      add(offsetPanel, BorderLayout.SOUTH);
   }

   public int getRowSize()
   {
      return dataModel.getRowCount();
   }

   /**
    * A picture without a track point shows "0.0" for both coordinates, and idx appears as text in
    * the first column.
    */
   public void addRow(Picture pic, int idx)
   {
      Object[] data = new Object[names.length];

      data[0] = String.valueOf(idx);
      data[1] = pic.getExifData().getDateAndTime();
      if (pic.getTrackPt() != null)
      {
         data[2] = String.valueOf(pic.getTrackPt().getLat());
         data[3] = String.valueOf(pic.getTrackPt().getLon());
      }
      else
      {
         data[2] = "0.0";
         data[3] = "0.0";
      }
      data[4] = pic.getImageName();
      dataModel.addRow(data);
   }

   /**
    * Only the coordinate cells of model row idx change; a missing track point resets them to
    * "0.0".
    */
   public void updateRow(Picture pic, int idx)
   {
      if (pic.getTrackPt() != null)
      {
         dataModel.setValueAt(String.valueOf(pic.getTrackPt().getLat()), idx, 2);
         dataModel.setValueAt(String.valueOf(pic.getTrackPt().getLon()), idx, 3);
      }
      else
      {
         dataModel.setValueAt("0.0", idx, 2);
         dataModel.setValueAt("0.0", idx, 3);
      }
   }

   private void showPicture()
   {
      // With no row selected, an error dialog appears and the parent is not called.
      if (tableView.getSelectedRow() < 0)
      {
         JOptionPane.showMessageDialog(this, local.getBundleStr("errorPixNotSel"),
               "Error", JOptionPane.ERROR_MESSAGE);
         return;
      }
      parent.showPicture(tableView.getSelectedRow());
   }

   private void recalculate()
   {
      // Passes the raw offset text to the parent and shows the integer it returns in the field.
      int ret = parent.recalculate(this, offset.getText());
      offset.setText(String.valueOf(ret));
   }

   /**
    * A new popup is built on each right click, with the same actions as the buttons plus select
    * all (2) and deselect (3).
    */
   void submenu(Component comp, int x, int y)
   {
      JPopupMenu tablesub = new JPopupMenu();
      JMenuItem sub1 = new JMenuItem(local.getBundleStr("recalculate"), new ImageIcon(
            local.getImageURL("photo-small")));
      JMenuItem sub2 = new JMenuItem(local.getBundleStr("wayPtDelete"),
            new ImageIcon(local.getImageURL("delete-file-small")));
      JMenuItem sub5 = new JMenuItem(local.getBundleStr("showPix"), new ImageIcon(
            local.getImageURL("zoom-small")));
      JMenuItem sub3 = new JMenuItem(local.getBundleStr("wayPtSelectAll"));
      JMenuItem sub4 = new JMenuItem(local.getBundleStr("wayPtDeselect"));

      sub2.addActionListener(new NewAction(1));
      sub3.addActionListener(new NewAction(2));
      sub4.addActionListener(new NewAction(3));
      sub1.addActionListener(new NewAction(4));
      sub5.addActionListener(new NewAction(5));

      tablesub.add(sub5);
      tablesub.add(sub1);
      tablesub.add(sub2);
      tablesub.addSeparator();
      tablesub.add(sub3);
      tablesub.add(sub4);
      tablesub.show(comp, x, y);
   }

   class NewAction extends AbstractAction
   {
      private static final long serialVersionUID = 7475299865004782739L;
      private int no;

      NewAction(int no)
      {
         super("Button");
         this.no = no;
      }

      public void actionPerformed(ActionEvent e)
      {
         // A number outside 1 to 5 does nothing.
         switch (no)
         {
         case 1:
            if (tableView.getSelectedRow() >= 0)
            {
               // Each pass removes the lowest selected row from the parent and the model. JTable
               // shifts the remaining selection, so with rows 1 and 3 selected, row 1 goes first
               // and then the former row 3, now row 2.
               do
               {
                  parent.removePicture(tableView.getSelectedRow());
                  dataModel.removeRow(tableView.getSelectedRow());
               } while (tableView.getSelectedRow() >= 0);
               tableView.updateUI();
            }
            break;
         case 2:
            tableView.selectAll();
            break;
         case 3:
            tableView.clearSelection();
            break;
         case 4:
            recalculate();
            break;
         case 5:
            showPicture();
            break;
         }
      }
   }

   class SpecialEditModel extends DefaultTableModel
   {
      private static final long serialVersionUID = 6943166449828848642L;

      public SpecialEditModel()
      {
         super();
      }

      /**
       * No column here reaches index 8, so cells are not edited in place.
       */
      public boolean isCellEditable(int row, int col)
      {
         if (col >= 8)
            return true;
         else
            return false;
      }

      public Class<?> getColumnClass(int c)
      {
         // The column class is taken from the value in the first row.
         return getValueAt(0, c).getClass();
      }
   }

   class RowRenderer extends DefaultTableCellRenderer
   {
      private static final long serialVersionUID = -3321701831881959583L;

      public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
      {
         // Coordinate cells are checked each time they are drawn.
         if ((column == 2) || (column == 3))
         {
            String koord = (String) value;

            double dKoord = 0.0;
            boolean isError = false;

            // A value is invalid when it has no ".", fails to parse, or lies outside ±365. For
            // example, "48" fails for the missing dot and "400.0" for the range, while "48.13"
            // passes.
            if (koord.indexOf(".") < 0)
               isError = true;
            try
            {
               dKoord = Double.parseDouble(koord);
            }
            catch (Exception ex)
            {
               isError = true;
            }
            // Max. gradzahlen
            if ((dKoord > 365.0) || (dKoord < -365.0))
               isError = true;

            // The dialog shows the offending text, and the cell is set to "0.0" in the model and
            // drawn with that value.
            if (isError)
            {
               JOptionPane.showMessageDialog(parent, local.getBundleStr("illegalValue")
                     + (String) value, "Error", JOptionPane.ERROR_MESSAGE);
               value = "0.0";
               dataModel.setValueAt(value, row, column);
               tableView.updateUI();
            }
         }

         return super.getTableCellRendererComponent(table, value, isSelected,
               hasFocus, row, column);
      }
   }
}
