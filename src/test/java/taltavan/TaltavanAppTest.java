/*
 * Launches the real application once and then drives its actions on the Swing event thread. Before
 * each test the view is reset to a known report, and the folder is pointed at a fresh temporary
 * directory. Actions that open modal dialogs would block invokeAndWait, so answer() must be called
 * first. It schedules a timer that finds each newly shown dialog and runs the next scripted step
 * on it. reply and choose are such steps: reply records the message in said and picks a button,
 * and choose selects a file in a chooser. The tests then check the view, the saved files or the
 * recorded message.
 */
package taltavan;

import static org.junit.Assert.*;

import com.evoretail.util.datatypes.DataTypes;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.application.Application;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the real application; its modal dialogs are answered from here. */
public class TaltavanAppTest {

    static TaltavanApp app;
    static String said;
    /**
     * TemporaryFolder creates a new directory for each test, so saved() only sees files written by
     * the current test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass public static void launch() throws Exception {
        Application.launch(TaltavanApp.class, new String[0]);
        // The instance is read on the event thread, after the launch call, and kept for every
        // test.
        SwingUtilities.invokeAndWait(() -> app = TaltavanApp.getApplication());
    }

    @Before public void fill() throws Exception {
        onEdt(() -> {
            // Every test starts from the same report: three text fields filled and one iLCU whose
            // MAC is "aa:01".
            app._view.clear();
            app._view._fields[0].setText("ACME Co");
            app._view._fields[1].setText("North");
            app._view._fields[2].setText("Store 7");
            DataTypes.IlcuData ilcu = new DataTypes.IlcuData();
            ilcu.mac_addr = "aa:01";
            app._view.addIlcu(ilcu);
            // The trailing separator matches the folder form that the open test expects to find in
            // _last_dir.
            app._last_dir = tmp.getRoot() + File.separator;
            app._filename = "";
        });
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * The search is depth-first and returns the first component that matches the predicate, or
     * null.
     */
    static Component find(Container c, Predicate<Component> p) {
        for (Component k : c.getComponents()) {
            if (p.test(k)) return k;
            Component f = k instanceof Container ? find((Container) k, p) : null;
            if (f != null) return f;
        }
        return null;
    }

    static void click(Container c, String text) {
        ((AbstractButton) find(c, k -> k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))).doClick();
    }

    /** Answers the next modal dialogs that show, one step each, in order. */
    @SafeVarargs static void answer(Consumer<JDialog>... steps) {
        // Steps are used in order, one per dialog.
        ArrayDeque<Consumer<JDialog>> left = new ArrayDeque<>(Arrays.asList(steps));
        // A dialog that has already been answered can still be showing on a later tick; the seen
        // set keeps it from taking another step.
        Set<Window> seen = new HashSet<>();
        // A Swing Timer fires on the event thread, and a modal dialog keeps dispatching events
        // while it is open, so the timer can act while the action that opened the dialog is still
        // blocked.
        Timer t = new Timer(100, null);
        t.addActionListener(e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
                    left.poll().accept((JDialog) w);
                    if (left.isEmpty()) t.stop();
                    // Only one dialog is answered per tick, so a dialog opened by this step is
                    // handled on a later tick.
                    return;
                }
        });
        t.start();
    }

    static Consumer<JDialog> reply(int value) {
        return d -> {
            JOptionPane pane = (JOptionPane) find(d, k -> k instanceof JOptionPane);
            said = "" + pane.getMessage();
            // Setting the pane's value closes its dialog and makes that value the caller's answer.
            pane.setValue(value);
        };
    }

    static Consumer<JDialog> choose(File f) {
        return d -> {
            JFileChooser fc = (JFileChooser) find(d, k -> k instanceof JFileChooser);
            fc.setSelectedFile(f);
            // Approving the chooser closes it, so the caller receives the file as the approved
            // selection.
            fc.approveSelection();
        };
    }

    File saved(String suffix) {
        File[] files = tmp.getRoot().listFiles((dir, name) -> name.endsWith(suffix));
        // This returns null unless exactly one file in the folder has the suffix.
        return files.length == 1 ? files[0] : null;
    }

    @Test public void startsIntoTheMainWindow() {
        assertEquals("Install Report Tool - 1.0.19", app.getMainFrame().getTitle());
        assertTrue(app._view.getComponent().isShowing());
    }

    /**
     * The first dialog hands on "aa:02" and then, after clear(), an entry with an empty MAC, and
     * OK accepts "aa:03". The second dialog is cancelled. Starting from "aa:01", the expected list
     * is aa:01, aa:02, aa:03, so only entries with a MAC are kept.
     */
    @Test public void addIlcuHandsOnEntriesWithAMac() throws Exception {
        answer(d -> {
            AddIlcuDialog dlg = (AddIlcuDialog) d;
            dlg._mac.setText("aa:02");
            click(dlg, "Add");
            click(dlg, "Add");
            dlg._mac.setText("aa:03");
            click(dlg, "OK");
        });
        onEdt(app::addIlcu);
        answer(d -> {
            ((AddIlcuDialog) d)._mac.setText("aa:04");
            click(d, "Cancel");
        });
        onEdt(app::addIlcu);
        assertEquals(3, app._view._ilcus.size());
        assertEquals("aa:03", app._view._ilcus.get(2).mac_addr);
    }

    @Test public void newReportEmptiesTheViewOnYes() throws Exception {
        answer(reply(JOptionPane.YES_OPTION));
        onEdt(app::newReport);
        assertFalse(app._view.hasData());
    }

    @Test public void saveWritesXmlAndPdfIntoTheLastFolder() throws Exception {
        onEdt(app::onSave);
        // The expected name is customer, division and store joined by hyphens, with spaces turned
        // into underscores, followed by three numeric groups.
        assertTrue(saved(".xml").getName().matches("ACME_Co-North-Store_7_\\d+-\\d+-\\d+\\.xml"));
        String pdf = new PdfTextExtractor(new PdfReader(saved(".pdf").getPath())).getTextFromPage(1);
        assertTrue(pdf, pdf.contains("ACME Co") && pdf.contains("aa:01"));
    }

    @Test public void openPutsTheSavedReportBackAndRemembersItsFolder() throws Exception {
        onEdt(app::onSave);
        // Setting the folder to "." first means the final assertion shows that _last_dir was taken
        // from the opened file's folder.
        app._last_dir = ".";
        onEdt(app._view::clear);
        answer(choose(saved(".xml")));
        onEdt(app::openFile);
        assertEquals("Store 7", app._view.getReport().address().name);
        assertEquals("aa:01", app._view._ilcus.get(0).mac_addr);
        assertEquals(tmp.getRoot() + File.separator, app._last_dir);
    }

    @Test public void configKeepsTheLastFolder() throws Exception {
        String cfg = tmp.newFile().getPath();
        app._last_dir = "/reports/";
        app.writeConfig(cfg);
        app._last_dir = ".";
        app.readConfig(cfg);
        assertEquals("/reports/", app._last_dir);
    }

    @Test public void errorsShowABoxAndChangeNothing() throws Exception {
        // An empty customer should make saving fail with a message that names the field and writes
        // no file.
        onEdt(() -> app._view._fields[0].setText(""));
        answer(reply(JOptionPane.OK_OPTION));
        onEdt(app::onSave);
        assertTrue(said.contains("Customer"));
        assertEquals(0, tmp.getRoot().list().length);

        onEdt(() -> app._view._fields[0].setText("ACME Co"));
        app._last_dir = ".";
        // With the folder set to ".", saving is expected to ask for a file; cancelling that
        // chooser must leave the file name empty.
        answer(d -> ((JFileChooser) find(d, k -> k instanceof JFileChooser)).cancelSelection());
        onEdt(app::onSave);
        assertEquals("", app._filename);
        File other = tmp.newFile("other.xml"), text = tmp.newFile("text.xml");
        Files.writeString(other.toPath(), "<project/>");
        Files.writeString(text.toPath(), "not xml");
        // Two steps follow: the chooser picks an XML file whose root is not a report, and then the
        // error box is dismissed.
        answer(choose(other), reply(JOptionPane.OK_OPTION));
        onEdt(app::openFile);
        // The error box prefixes its message with "<html>", which is removed before the message is
        // compared.
        assertEquals("Failed to parse file.", said.replace("<html>", ""));
        answer(choose(text), reply(JOptionPane.OK_OPTION));
        onEdt(app::openFile);
        assertTrue(said.contains("An exception occurred"));
        // After all three failures, the view must still hold the report set up by fill().
        assertEquals("ACME Co", app._view.getReport().getCustomerName());
        assertEquals(1, app._view._ilcus.size());
    }
}
