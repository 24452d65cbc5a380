/*
 * Lays out the main window as a grid of labelled text fields, one per LABELS entry, above a table
 * of iLCUs, and converts between these inputs and a ServiceReport. getReport reads the fields by
 * index into the report's parts. setReport clears the view, writes the values back in the same
 * index order and replays each iLCU through addIlcu. Only addIlcu and clear change the iLCU list
 * and the table, so the two stay row for row in step. The menus take their actions by name from
 * the application's action map.
 */
package taltavan;

import com.evoretail.util.datatypes.DataTypes;
import com.evoretail.util.datatypes.ServiceReport;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main window: the report form, the list of iLCUs and the menus bound to the application's
 * actions.
 */
public class TaltavanView extends FrameView {

    // In the order of the PDF: the customer, the address, the install properties, the server.
    static final String[] LABELS = {"Customer", "Division", "Store", "Address", "Phone", "City", "State", "Zip",
        "Installer", "Service", "Result", "iLCU Access", "Server Location", "Switch Location", "Comments", "Install Date",
        "Server Serial", "MAC 0", "MAC 1"};
    /**
     * Field i belongs to LABELS[i]; getReport and setReport both depend on this index order, so a
     * change to LABELS has to be made in both methods too.
     */
    JTextField[] _fields = new JTextField[LABELS.length];
    /**
     * The records themselves live here; the table model only shows their values.
     */
    Vector<DataTypes.IlcuData> _ilcus = new Vector<>();
    /**
     * The table starts with no rows, and its columns follow the order of the row array built in
     * addIlcu.
     */
    DefaultTableModel _table = new DefaultTableModel(new String[] {"Serial", "MAC", "Lane", "Orientation", "Type", "Facing"}, 0);

    public TaltavanView(SingleFrameApplication app) {
        super(app);
        // Four columns give two label/field pairs on each grid row.
        JPanel form = new JPanel(new GridLayout(0, 4, 4, 4));
        for (int i = 0; i < LABELS.length; ++i) {
            form.add(new JLabel(LABELS[i] + ":", JLabel.RIGHT));
            form.add(_fields[i] = new JTextField(20));
        }
        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.add(form, BorderLayout.NORTH);
        panel.add(new JScrollPane(new JTable(_table)), BorderLayout.CENTER);
        setComponent(panel);

        // Each name must match an action the application defines, because the menus look the
        // actions up by that string.
        ActionMap actions = app.getContext().getActionMap(app);
        JMenuBar bar = new JMenuBar();
        bar.add(menu("File", actions, "newReport", "openFile", "onSave", "onExportPDF"));
        bar.add(menu("Report", actions, "addIlcu"));
        setMenuBar(bar);
    }

    private static JMenu menu(String text, ActionMap actions, String... names) {
        JMenu menu = new JMenu(text);
        for (String name : names)
            menu.add(actions.get(name));
        return menu;
    }

    private String text(int i) {
        return _fields[i].getText();
    }

    /**
     * The indexes follow LABELS: for example, text(2) ("Store") becomes the address name and
     * text(8) ("Installer") becomes the reporter.
     */
    public ServiceReport getReport() {
        ServiceReport rpt = new ServiceReport();
        rpt.setCustomerName(text(0));
        rpt.setDivName(text(1));
        ServiceReport.Address a = rpt.address();
        a.name = text(2); a.addr1 = text(3); a.phone = text(4); a.city = text(5); a.state = text(6); a.zip = text(7);
        ServiceReport.InstallProps ip = rpt.installProperties();
        ip.reporter = text(8); ip.service = text(9); ip.result = text(10); ip.lcu_access = text(11);
        ip.server_loc = text(12); ip.switch_loc = text(13); ip.comment = text(14); ip.install_date = text(15);
        DataTypes.ServerData s = rpt.server();
        s.serial_no = text(16); s.mac_addr = text(17); s.mac_addr2 = text(18);
        rpt.ilcus().addAll(_ilcus);
        return rpt;
    }

    public void setReport(ServiceReport rpt) {
        ServiceReport.Address a = rpt.address();
        ServiceReport.InstallProps ip = rpt.installProperties();
        DataTypes.ServerData s = rpt.server();
        // There are 19 values, one per field, in LABELS order, so values[i] goes into _fields[i].
        String[] values = {rpt.getCustomerName(), rpt.getDivName(), a.name, a.addr1, a.phone, a.city, a.state, a.zip,
            ip.reporter, ip.service, ip.result, ip.lcu_access, ip.server_loc, ip.switch_loc, ip.comment, ip.install_date,
            s.serial_no, s.mac_addr, s.mac_addr2};
        // Clearing first makes the loaded iLCUs replace the current ones rather than being
        // appended to them.
        clear();
        for (int i = 0; i < values.length; ++i)
            _fields[i].setText(values[i]);
        for (Object ilcu : rpt.ilcus())
            addIlcu((DataTypes.IlcuData) ilcu);
    }

    public void addIlcu(DataTypes.IlcuData ilcu) {
        _ilcus.add(ilcu);
        _table.addRow(new Object[] {ilcu.serial_no, ilcu.mac_addr, ilcu.lane_no, ilcu.orientation, ilcu.type, ilcu.facing_lane});
    }

    /**
     * Any non-empty field counts, even one that holds only spaces; with every field empty, the
     * view has data only if at least one iLCU is listed.
     */
    public boolean hasData() {
        for (JTextField f : _fields)
            if (f.getText().length() > 0) return true;
        return !_ilcus.isEmpty();
    }

    public void clear() {
        for (JTextField f : _fields)
            f.setText("");
        _ilcus.clear();
        // Setting the row count to zero removes every table row, keeping the table in step with
        // the emptied list.
        _table.setRowCount(0);
    }
}
