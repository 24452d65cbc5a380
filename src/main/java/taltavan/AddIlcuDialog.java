/*
 * Collects one iLCU record from six inputs. "Add" builds a record with getIlcu, passes it to the
 * listener and resets the inputs, so one dialog can enter several records. "OK" sets the accepted
 * flag and disposes the dialog; "Cancel" only disposes it. Callers show the dialog with exec and
 * then check accepted() before reading getIlcu(); disposing does not empty the inputs, so the last
 * entry can still be read.
 */
package taltavan;

import com.evoretail.util.datatypes.DataTypes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * Asks for one iLCU at a time: "Add" hands it to the listener and clears the inputs for the
 * next one, "OK" accepts the one shown and closes, "Cancel" closes.
 */
public class AddIlcuDialog extends JDialog {

    public interface AddIlcuListener {
        void addIlcuEvent(DataTypes.IlcuData ilcu);
    }

    JTextField _serial = new JTextField(15), _mac = new JTextField(15), _orientation = new JTextField(15), _type = new JTextField(15);
    /**
     * Plain JSpinners use a number model that holds Integer values starting at 0, which is why
     * getIlcu can cast their values to Integer.
     */
    JSpinner _lane = new JSpinner(), _facing = new JSpinner();
    /**
     * Only "OK" sets this flag; "Add" and "Cancel" leave it false.
     */
    boolean _accepted = false;

    public AddIlcuDialog(Frame parent, boolean modal, final AddIlcuListener listener) {
        super(parent, "Add iLCU", modal);
        // Zero rows means the grid grows as needed, and two columns pair each label with its
        // input.
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        String[] labels = {"Serial", "MAC", "Lane", "Orientation", "Type", "Facing"};
        // This array must follow the same order as labels, because the loop pairs them by index.
        java.awt.Component[] inputs = {_serial, _mac, _lane, _orientation, _type, _facing};
        for (int i = 0; i < labels.length; ++i) {
            form.add(new JLabel(labels[i] + ":"));
            form.add(inputs[i]);
        }
        JPanel buttons = new JPanel();
        // The listener runs before clear(), so it receives the values that were on screen.
        buttons.add(button("Add", e -> { listener.addIlcuEvent(getIlcu()); clear(); }));
        buttons.add(button("OK", e -> { _accepted = true; dispose(); }));
        buttons.add(button("Cancel", e -> dispose()));
        add(form, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private static JButton button(String text, ActionListener action) {
        JButton b = new JButton(text);
        b.addActionListener(action);
        return b;
    }

    private void clear() {
        for (JTextField f : new JTextField[] {_serial, _mac, _orientation, _type})
            f.setText("");
        // Integer zeros keep the spinner values as Integer for the casts in getIlcu.
        _lane.setValue(0);
        _facing.setValue(0);
    }

    public void exec() {
        // pack() sizes the dialog first so that it can be centred on its parent; for a modal
        // dialog, setVisible(true) blocks until a button disposes it.
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    public boolean accepted() {
        return _accepted;
    }

    public DataTypes.IlcuData getIlcu() {
        try { // a number still being typed when a button is clicked
            _lane.commitEdit();
            _facing.commitEdit();
        } catch (ParseException e) { // not a number: the spinner keeps its last value
        }
        DataTypes.IlcuData ilcu = new DataTypes.IlcuData();
        ilcu.serial_no = _serial.getText();
        ilcu.mac_addr = _mac.getText();
        ilcu.lane_no = (Integer) _lane.getValue();
        ilcu.orientation = _orientation.getText();
        ilcu.type = _type.getText();
        ilcu.facing_lane = (Integer) _facing.getValue();
        return ilcu;
    }
}
