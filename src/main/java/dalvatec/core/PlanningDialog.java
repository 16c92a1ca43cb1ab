package dalvatec.core;

import dalvatec.datamodel.Planning;
import dalvatec.datamodel.PlanningData;
import dalvatec.gpsviewer.GPSViewer;
import dalvatec.resource.Localizer;
import dalvatec.ui.BxpFileChooser;
import dalvatec.ui.InputField;
import dalvatec.ui.UIUtils;
import dalvatec.util.JDateChooser;
import dalvatec.util.Trace;
import dalvatec.util.Utils;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.time.Year;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Object of this class provide the dialogs for the planning data of a month.
 */

class PlanningDialog {
    InputField dayTF = new InputField();
    InputField monthTF = new InputField();
    InputField yearTF = new InputField();
    InputField commentTF;
    InputField nameTF;
    InputField trackTF;
    JList entries = null;
    final String initDate = "01.01.1900";
    //default date is actual date
    private static Calendar dialogDate = Calendar.getInstance();
    /**
     * These fields are static, so constructing another PlanningDialog replaces the localizer,
     * planning and parent for every existing instance, including their ButtonActions.
     */
    private static Localizer local;

    private static Planning planning = null;
    private static Component parent;
    private boolean touchOptimized = false;

    /**
     * Constructor of the object.
     *
     * @param argLocal the actual local information
     * @param argPlan the plannings of all severel months
     * @param pa the main program to use as parent for gui creation
     * @param touchOpt whether the dialogs are optimized for touch input
     */
    PlanningDialog(Localizer argLocal, Planning argPlan, Component pa, boolean touchOpt) {
        local = argLocal;
        planning = argPlan;
        parent = pa;
        touchOptimized = touchOpt;
        entries = new JList();
        updateListData(planning.entries);
        // Single selection means getSelectedIndex names at most one planning entry for edit, show
        // and delete.
        entries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * This is the instance actually called and providing a list view with the
     * data for the month. The planning is saved if the dialog is confirmed.
     * @return always <b>false</b>.
     */
    public boolean getUserInput() {
        Object[] message = new Object[2];
        JPanel panel1 = new JPanel();
        panel1.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("planningList")));
        panel1.setLayout(new GridLayout(1, 1));
        JScrollPane scrollpane = new JScrollPane(entries);
        panel1.add(scrollpane);
        JPanel panel2 = new JPanel();
        panel2.setBorder(new TitledBorder(new EtchedBorder()));
        panel2.setLayout(new GridLayout(1, 4));
        JButton newPla = new JButton(local.getBundleStr("planningNew"),
                new ImageIcon(local.getImageURL("new-file-small")));
        JButton delPla = new JButton(local.getBundleStr("planningDel"),
                new ImageIcon(local.getImageURL("delete-file-small")));
        JButton edtPla = new JButton(local.getBundleStr("planningEdt"),
                new ImageIcon(local.getImageURL("edit-file-small")));
        JButton shwPla = new JButton(local.getBundleStr("planningShw"),
                new ImageIcon(local.getImageURL("zoom-small")));
        // Action codes: 0 chooses a date, 1 creates, 2 edits, 3 deletes, 4 picks a track file and
        // 5 shows the track. Codes 1 and 2 reach editEntry with the same number, where 1 means a
        // new entry.
        newPla.addActionListener(new ButtonAction(1));
        edtPla.addActionListener(new ButtonAction(2));
        delPla.addActionListener(new ButtonAction(3));
        shwPla.addActionListener(new ButtonAction(5));
        panel2.add(newPla);
        panel2.add(edtPla);
        panel2.add(shwPla);
        panel2.add(delPla);
        message[0] = panel1;
        message[1] = panel2;
        int ret = JOptionPane.showConfirmDialog(null, message, local
                .getBundleStr("planningTitle"), JOptionPane.DEFAULT_OPTION);
        if (ret == JOptionPane.OK_OPTION) {
            try {
                // Adds, edits and deletes change planning.entries as soon as each sub-dialog is
                // confirmed. Only writing the planning out waits for OK here. Closing the window
                // leaves the edits in memory but unsaved.
                planning.savePlanning();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, local
                        .getBundleStr("planningError1"), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        return false;
    }

    /**
     * Show an error message dialog.
     */
    public void errorMessage() {
        JOptionPane.showMessageDialog(null, local
                .getBundleStr("planningError2"), "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Create a new date entry in the planning list. The entry is entered
     * into the list with the dialog.
     * @return the entry name.
     */
    public String newEntry() {
        // Code 1 opens the input dialog for a new entry on today's date.
        return editEntry(new PlanningData(), 1);
    }

    /**
     * Create a new date entry in the planning list. The parameter is used as
     * date value for the new date element.
     * @param date
     * @return the entry name.
     */
    public String newEntry(Calendar date) {
        PlanningData pladata = new PlanningData();
        // Calendar.MONTH is zero-based, so month index 2 is written as "3".
        String datestr = Utils.formatDate(String.valueOf(date.get(Calendar.DAY_OF_MONTH)) + "." +
                String.valueOf(date.get(Calendar.MONTH) + 1) + "." +
                String.valueOf(date.get(Calendar.YEAR)));
        pladata.setDate(datestr);
        entries.clearSelection();
        return editEntry(pladata, 2);
    }

    /*
     * Search for a planning element with a specific name and date and edit it.
     * @return the name of the edited entry or <b>null</b> if not found or not changed.
     */
    public String editEntry(String name, Calendar date) {
        for (int i = 0; i < planning.entries.size(); i++) {
            PlanningData entry = planning.entries.elementAt(i);
            Calendar d1 = Calendar.getInstance();
            d1.setFirstDayOfWeek(Calendar.MONDAY);
            // Calendar months are zero-based. Only day, month and year are compared, so the time
            // of day in either calendar does not matter.
            d1.set(entry.getYearInt(), entry.getMonthInt() - 1, entry.getDayInt());
            // compare the dates of the given (selected) date
            if (d1.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)
                    && d1.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                    && d1.get(Calendar.YEAR) == date.get(Calendar.YEAR)

                    // compare the names
                    && entry.getName().equals(name)) {
                // Selects the match so that the editEntry call below replaces this entry and not
                // whatever was selected before.
                entries.setSelectedIndex(i);
                return editEntry(entry, 2);
            }
        }
        return null;
    }

    /**
     * Provide the input dialog and check the syntax of all input fields.
     * @param changeData the actual entry to modify
     * @param no if the dialog should be used to create a new date
     * @return the entry name or <b>null</b> if cancelled or invalid.
     */
    public String editEntry(PlanningData changeData, int no) {
        Object[] message = new Object[1];
        JPanel valuepanel = new JPanel();
        valuepanel.setLayout(new GridLayout(4, 2));
        valuepanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("planningEntry")));
        // A new entry starts on today's date with empty text fields. Otherwise the fields are
        // filled from changeData.
        if (no == 1) {
            Calendar actDate = Calendar.getInstance();
            setDate(actDate);
        } else {
            setDate(changeData.getDate());
        }

        JPanel datePanel = new JPanel();
        datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
        // The date fields are shared instance fields. Adding them to this new panel moves them out
        // of any panel from an earlier call, because a Swing component has only one parent.
        datePanel.add(dayTF);
        datePanel.add(new JLabel("."));
        datePanel.add(monthTF);
        datePanel.add(new JLabel("."));
        datePanel.add(yearTF);
        dayTF.setEditable(false);
        monthTF.setEditable(false);
        yearTF.setEditable(false);
        JRadioButton calendarButton = Utils.createRadioButton(local.getImageString("calendar-small"),
                new ButtonAction(0));
        datePanel.add(calendarButton);

        valuepanel.add(new JLabel(local.getBundleStr("Date") + ":"));
        valuepanel.add(datePanel);
        valuepanel.add(new JLabel(local.getBundleStr("planningName") + ":"));
        nameTF = new InputField();
        valuepanel.add(nameTF);
        valuepanel.add(new JLabel(local.getBundleStr("planningComment") + ":"));
        commentTF = new InputField();
        valuepanel.add(commentTF);
        valuepanel.add(new JLabel(local.getBundleStr("planningTrack") + ":"));
        trackTF = new InputField(12);
        trackTF.setEditable(false);
        JPanel trackPanel = new JPanel();
        trackPanel.setLayout(new BoxLayout(trackPanel, BoxLayout.X_AXIS));
        trackPanel.add(trackTF);

        JRadioButton trackButton = Utils.createRadioButton(local.getImageString("open-file-small"),
                new ButtonAction(4));
        trackPanel.add(trackButton);

        valuepanel.add(trackPanel);

        // if not a new entry, fill in the field values of entry with given index
        if (no != 1) {
            commentTF.setText(changeData.getComment());
            trackTF.setText(changeData.getGpstrack());
            nameTF.setText(changeData.getName());
        }
        message[0] = valuepanel;
        String title;
        if (no == 1) {
            title = local.getBundleStr("planningInput");
        } else {
            title = local.getBundleStr("planningModify");
        }
        // get the user input with a dialog
        int ret = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION);
        if (ret == JOptionPane.OK_OPTION) {
            PlanningData plaData = new PlanningData();
            plaData.setDate(dayTF.getText() + "." + monthTF.getText() + "." + yearTF.getText());
            // After format, stored name, track and comment never contain ';'.
            plaData.setName(format(nameTF.getText()));
            plaData.setGpstrack(format(trackTF.getText()));
            plaData.setComment(format(commentTF.getText()));

            // check the syntax of the date value
            boolean isError = true;
            int mm = 1, dd = 0, yy = 0;
            // The date fields are read-only and only hold what setDate wrote, so they parse as
            // numbers. If any is empty, the defaults fail the check below.
            if (dayTF.getText().length() > 0 && monthTF.getText().length() > 0 && yearTF.getText().length() > 0) {
                mm = Integer.parseInt(monthTF.getText());
                dd = Integer.parseInt(dayTF.getText());
                yy = Integer.parseInt(yearTF.getText());
                // Accepts years 1970 to 2200 and day limits from a fixed table that gives February
                // 29 days in leap years and 28 otherwise. Otherwise the date is rejected with an
                // error and nothing changes.
                if (!(mm < 1 || mm > 12 || dd < 1 || yy < 1970 || yy > 2200) &&
                        !(mm == 1 && dd > 31 ||
                        mm == 2 && dd > (Year.isLeap(yy) ? 29 : 28) ||
                        mm == 3 && dd > 31 ||
                        mm == 4 && dd > 30 || mm == 5 && dd > 31 || mm == 6 && dd > 30 ||
                        mm == 7 && dd > 31 || mm == 8 && dd > 31 || mm == 9 && dd > 30 ||
                        mm == 10 && dd > 31 || mm == 11 && dd > 30 || mm == 12 && dd > 31)) {
                    plaData.setDate(plaData.formatDate(dayTF.getText() + "." +
                            monthTF.getText() + "." + yearTF.getText()));
                    isError = false;
                }
            }
            if (isError) {
                JOptionPane.showMessageDialog(null, local
                        .getBundleStr("tourDialog14"), "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }

            //get the selected entry vector index
            if (no != 1 && entries.getSelectedIndex() >= 0) {
                //remove the existing entry
                planning.entries.removeElementAt(entries.getSelectedIndex());
            }

            //insert the entry sorted by date
            Calendar d2 = Calendar.getInstance();
            // The edited entry is re-inserted before the first entry whose date is after its own,
            // so the vector stays in date order. For example, with entries on days 3, 5 and 9 of
            // one month, a new day-7 entry goes in at index 2. Calendar months are zero-based,
            // hence mm - 1.
            d2.setFirstDayOfWeek(Calendar.MONDAY);
            d2.set(yy, mm - 1, dd);
            PlanningData entry = new PlanningData();
            boolean inserted = false;
            for (int i = 0; i < planning.entries.size(); i++) {
                entry = planning.entries.elementAt(i);
                Calendar d1 = Calendar.getInstance();
                d1.setFirstDayOfWeek(Calendar.MONDAY);
                d1.set(entry.getYearInt(), entry.getMonthInt() - 1, entry.getDayInt());
                if (d1.after(d2)) {
                    planning.entries.insertElementAt(plaData, i);
                    inserted = true;
                    break;
                }
            }
            // the element is the last in the vector
            if (!inserted) planning.entries.addElement(plaData);
            updateListData(planning.entries);
            return plaData.getName();
        }
        return null;
    }

    /**
     * Shows the track of a single date entry.
     * @param data
     */
    private void showEntry(PlanningData data) {
        if (data.getGpstrack() == null || data.getGpstrack().length() == 0) {
            JOptionPane.showMessageDialog(parent, local
                    .getBundleStr("planningErrorNoTrack"), "Error", JOptionPane.ERROR_MESSAGE);
        } else {
            // Each call opens a separate viewer window for this entry's track.
            GPSViewer mainProg = new GPSViewer("GPSViewer", touchOptimized);
            mainProg.initTracks(data.getGpstrack(), null, null);
            mainProg.setVisible(true);
        }
    }

    /**
     * Supports the dialog events.
     */
    public class ButtonAction extends AbstractAction {
        private static final long serialVersionUID = -5848654569161085911L;
        private int no;

        ButtonAction(int argNo) {
            super("Button");
            no = argNo;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            PlanningData changeData = new PlanningData();

            switch (no) {
                case 0:
                    // choose the date
                    JDateChooser cc = new JDateChooser(dialogDate, local);
                    cc.setWindowTitle(local.getBundleStr("planningDate"));
                    JDateChooser.showDialog(cc);
                    setDate(cc.getSelection());
                    // Clearing the radio button makes it act as a push button that can be clicked
                    // again.
                    JRadioButton but = (JRadioButton) e.getSource();
                    if (but != null) but.setSelected(false);
                    return;

                case 1:
                    // create a new entry
                    break;

                case 2:
                    // change an existing tour entry
                    if (entries.getSelectedIndex() >= 0) {
                        changeData = planning.entries.elementAt(entries.getSelectedIndex());

                    } else {
                        errorMessage();
                        return;
                    }
                    break;

                case 3:
                    // remove the selected entry
                    if (entries.getSelectedIndex() >= 0) {
                        planning.entries.removeElementAt(entries.getSelectedIndex());
                        updateListData(planning.entries);
                        return;
                    } else {
                        errorMessage();
                        return;
                    }

                case 4:
                    //  select a planning track
                    BxpFileChooser chooser = new BxpFileChooser(planning.getPlanning());
                    BxpPanel.createExtChooser(chooser, 2);
                    final JRadioButton but2 = (JRadioButton) e.getSource();
                    if (but2 != null) but2.setSelected(false);
                    try {
                        if (chooser.showOpenDialog(parent, touchOptimized) == JFileChooser.APPROVE_OPTION) {
                            // getCanonicalPath may throw IOException. The error message then names
                            // the selected file.
                            String result = chooser.getSelectedFile().getCanonicalPath();
                            if (result != null && result.length() > 0) {
                                trackTF.setText(result);
                                trackTF.updateUI();
                            }
                        }
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(parent, local.getBundleStr("errorNotFound")
                                + chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                    return;

                case 5:
                    // show the selected entry
                    if (entries.getSelectedIndex() >= 0) {
                        changeData = planning.entries.elementAt(entries.getSelectedIndex());
                        showEntry(changeData);
                        return;
                    } else {
                        errorMessage();
                        return;
                    }

                default:
                    return;
            }
            editEntry(changeData, no);
        }
    }

    /**
     * Set the input fields for a specific date.
     * @param d the date to setup the fields.
     */
    public void setDate(Calendar d) {
        dayTF.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
        monthTF.setText(String.valueOf(d.get(Calendar.MONTH) + 1));
        yearTF.setText(String.valueOf(d.get(Calendar.YEAR)));
        // Kept as a copy, so later changes to the caller's calendar don't move the chooser's start
        // date.
        dialogDate = (Calendar) d.clone();
    }

    /**
     * Set the input fields for a specific date.
     * @param argTok the date to setup the fields.
     */
    public void setDate(String argTok) {
        // The text must be day.month.year with at least two dots. The first and last dot split it,
        // so "d.m.y" gives "d", "m" and "y". Without a dot, substring throws, and a non-numeric
        // part makes parseInt throw.
        int fp = argTok.indexOf(".");
        int lp = argTok.lastIndexOf(".");
        dayTF.setText(argTok.substring(0, fp));
        monthTF.setText(argTok.substring(fp + 1, lp));
        yearTF.setText(argTok.substring(lp + 1, argTok.length()));
        // Only the date fields are set, so dialogDate keeps the current time of day.
        dialogDate = Calendar.getInstance();
        dialogDate.set(Calendar.YEAR, Integer.parseInt(yearTF.getText()));
        dialogDate.set(Calendar.MONTH, Integer.parseInt(monthTF.getText()) - 1);
        dialogDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayTF.getText()));
    }

    /**
     * Replaces semicolons by commas, a missing text becomes empty.
     * @param text Name to format
     * @return Modified name.
     */
    private String format(String text) {
        // Null or empty text becomes "" so callers always store a non-null string.
        if (text == null || text.length() <= 0) text = ""; else {
            if (text.indexOf(";") >= 0) text = text.replace(';', ',');

        }
        return text;
    }


    /**
     * Update the content of the planning list view.
     * @param plaVec
     */
    private void updateListData(Vector<PlanningData> plaVec) {
        int traceEntry = Trace.entry(3, "PlanningDialog.updateListData()", "");
        Vector<String> tmp = new Vector<String>();
        Enumeration<PlanningData> e = plaVec.elements();
        while (e.hasMoreElements()) {
            PlanningData p = e.nextElement();
            // The list text is date, name, the comment in parentheses if present, then the track
            // file name. List index i always matches planning.entries index i.
            String elemStr = p.getDate() + " " + p.getName();
            if (p.getComment() != null && p.getComment().length() > 0) {
                elemStr += " (";
                elemStr += p.getComment();
                elemStr += ")";
            }
            if (p.getGpstrack() != null && p.getGpstrack().length() > 0) {
                elemStr += " ";
                // Only the file name after the last '/' or '\' is listed. For example,
                // "C:\tracks/a.gpx" shows as "a.gpx". A separator at index 0 is not treated as
                // one, so "/a.gpx" is shown whole.
                int pos1 = p.getGpstrack().lastIndexOf("/");
                int pos2 = p.getGpstrack().lastIndexOf("\\");
                if (pos1 > 0 && pos1 >= pos2) {
                    elemStr += p.getGpstrack().substring(pos1 + 1);
                } else if (pos2 > 0 && pos2 >= pos1) {
                    elemStr += p.getGpstrack().substring(pos2 + 1);
                } else {
                    elemStr += p.getGpstrack();
                }
            }
            Trace.out(3, traceEntry, elemStr);
            tmp.addElement(elemStr);
        }
        entries.setListData(tmp);
        entries.updateUI();
        Trace.exit(traceEntry);
    }

}
