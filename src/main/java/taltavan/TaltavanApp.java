/*
 * Runs a Swing desktop tool that edits a service report through a TaltavanView, saves it as XML
 * and then renders the same report as a PDF beside it. The last directory used is kept in
 * _last_dir, written to irt.cfg by writeConfig and read once at startup by readConfig. A
 * successful save or open sets _filename, which onExportPDF needs; while it is empty, export does
 * nothing. A successful write in onSave ends by calling onExportPDF, which builds the PDF from the
 * view's current report with the dCell, cCell and hCell helpers.
 */
package taltavan;

import com.evoretail.util.datatypes.DataTypes;
import com.evoretail.util.datatypes.ServiceReport;
import com.evoretail.util.gui.dialogs.BasicDialogs;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class TaltavanApp extends SingleFrameApplication {

    /**
     * "." means no directory has been chosen yet, and it makes onSave show its chooser. After a
     * choice it holds a prefix ending in the separator, which later code joins directly to a file
     * name.
     */
    String _last_dir = ".";
	/**
	 * Holds only the file name, without its directory, of the report last saved or opened.
	 */
	String _filename = "";
	TaltavanView _view;
    /**
     * At startup create and show the main frame of the application.
     */
    @Override protected void startup() {
    	_view = new TaltavanView(this);
        show(_view);
        getMainFrame().setTitle("Install Report Tool - 1.0.19");
        // Runs after the frame is shown; if irt.cfg is missing or unreadable, _last_dir stays ".".
        readConfig("irt.cfg");
        System.out.println(_last_dir);
    }

    /**
     * Leaves the specified window as it is; no resources are injected.
     */
    @Override protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of TaltavanApp
     */
    public static TaltavanApp getApplication() {
        return Application.getInstance(TaltavanApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(TaltavanApp.class, args);
    }

    @Action
    public void addIlcu() {
    	// ILCUs reach the view two ways: through this listener, and through getIlcu once the
    	// dialog is accepted. Both skip an entry whose MAC address is empty.
    	AddIlcuDialog dlg = new AddIlcuDialog( getMainFrame(),true,
    			new AddIlcuDialog.AddIlcuListener() {

					public void addIlcuEvent(DataTypes.IlcuData ilcu) {
						if(ilcu.mac_addr.length() > 0)
							_view.addIlcu(ilcu);
					}                                       
    			});

    	dlg.exec();
    	if(dlg.accepted()) {
    		DataTypes.IlcuData ilcu = dlg.getIlcu();
    		if(ilcu.mac_addr.length() == 0) return;
    		_view.addIlcu(ilcu);
    	}    	
    }
    /**
     * Calendar months start at zero, hence the +1, and nothing is zero-padded. Customer "Acme
     * Foods", division "East" and store "Main St" on day 5 of the third month give
     * "Acme_Foods-East-Main_St_<year>-3-5".
     */
    private String makeFileName(ServiceReport rpt) {
    	Calendar c = Calendar.getInstance();
    	String date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    	String fname = rpt.getCustomerName() + "-" + rpt.getDivName() + "-" + rpt.address().name + "_" + date;
    	return fname.replace(" ", "_");
    }
    @Action
    public void onSave() {
    	ServiceReport rpt = _view.getReport();
		// Only the customer name is checked here; the store name is checked next.
		if(rpt.getCustomerName() == null || rpt.getCustomerName().length() == 0) {
    		BasicDialogs.showError(getMainFrame(),"I need a Customer and Division/Store name before I can save.");
    		return;
    	}
		if(rpt.address().name == null || rpt.address().name.length() == 0) {
			BasicDialogs.showError(getMainFrame(),"I need a Store Name before I can save.");
			return;
		}

    	JFileChooser fc = new JFileChooser();
    	fc.setFileFilter( new FileNameExtensionFilter("Install Reports", "xml"));
    	String fname = makeFileName(rpt) + ".xml";
    	fc.setSelectedFile(new File(fname));
    	// Once a directory is known, from an earlier save, an open or irt.cfg, the suggested name
    	// from makeFileName is used in that directory with no dialog.
    	if(_last_dir.equals(".")) {
	    	if (fc.showSaveDialog(getMainFrame()) == JFileChooser.APPROVE_OPTION) {
	    		// The name the user picks replaces the suggestion, and only its directory is kept
	    		// in _last_dir.
	    		fname = fc.getSelectedFile().getName();
	    		String pth = fc.getSelectedFile().getPath();
	    		// Keeps everything up to and including the last separator, e.g. "/home/r/a.xml"
	    		// gives "/home/r/", so later code can append a file name directly. A path with
	    		// no separator gives an empty string.
	    		_last_dir = pth.substring(0, pth.lastIndexOf(File.separator)+1);
	    		writeConfig("irt.cfg");
	    	}
	    	else return;
    	}
		// _filename changes only after toFile reports success, so the PDF export below follows
		// only a successful write.
		if(!rpt.toFile(_last_dir + fname)) {
			BasicDialogs.showError(getMainFrame(),"Failed to save file");
			return;
		}
		_filename = fname;
		// Writes the PDF into the same directory, with ".xml" replaced by ".pdf".
		onExportPDF();
    }

    @Action
    public void newReport() {
    	// With an empty view, nothing is asked and nothing is cleared.
    	if(_view.hasData()) {
    		int answer = BasicDialogs.askQuestion(getMainFrame(), "It looks like you are currently editing a report.<br> Are you sure you want to create a new one?");
    		if(answer == JOptionPane.YES_OPTION)
    			_view.clear();
    	}
    }
    @Action
    public void openFile() {
    	JFileChooser fc = new JFileChooser();
    	fc.setFileFilter( new FileNameExtensionFilter("Install Reports", "xml"));
    	// Selecting a file under _last_dir makes the chooser start in that directory.
    	fc.setSelectedFile(new File(_last_dir + " "));
    	if(fc.showOpenDialog(_view.getComponent()) == JFileChooser.APPROVE_OPTION) {
    		File f = fc.getSelectedFile();
    		ServiceReport sr = new ServiceReport();
    		try {
    			// A false result or an exception from fromFile returns before _last_dir, irt.cfg
    			// or the view change, so a failed open leaves the current report in place.
    			if(!sr.fromFile(f)) {
    				BasicDialogs.showError(new JFrame(),"Failed to parse file.");
    				return;
    			}
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    			BasicDialogs.showError(new JFrame(),"An exception occurred when attempting to parse the file:<br>" + e.getMessage());
    			return;
    		}
    		String pth = f.getPath();
    		_last_dir = pth.substring(0, pth.lastIndexOf(File.separator)+1);
    		writeConfig("irt.cfg");
    		_view.setReport(sr);
    		// Lets a later export write the PDF beside the opened XML file.
    		_filename = f.getName();
    	}
    }
    /**
     * Stores _last_dir as the whole file content, with no newline, which matches readConfig
     * reading the raw characters back. A failure only shows a dialog.
     */
    public void writeConfig(String fname) {
    	try {
			FileWriter writer = new FileWriter(fname);
			writer.write(_last_dir);
			writer.close();
		} catch (IOException e) {
			BasicDialogs.showError(getMainFrame(), "Error writing config file: " + e.getMessage());
		}    	
    }
    /**
     * Does a single read of up to 1024 characters, so a longer stored path is cut. A missing file
     * raises an IOException that is ignored, leaving the default.
     */
    public void readConfig(String fname) {
    	try {
			FileReader reader = new FileReader( fname );
			char [] buf = new char[1024];
			int charsRead=reader.read(buf);
			// an empty config file keeps the current directory
			if(charsRead > 0)
				_last_dir =  String.copyValueOf(buf, 0, charsRead);
			reader.close();
		} catch (IOException e) {
		}
    }

    @Action
    public void onExportPDF() {
    	if(_filename.equals("")) return;
    	try {

			// Requires _filename to contain ".xml": "a.xml" becomes _last_dir + "a.pdf". Without
			// it, substring gets -1 and throws, which the catch below reports.
			String pdfName = _last_dir + _filename.substring(0, _filename.lastIndexOf(".xml")) + ".pdf";
			// Uses an A4 page with 50-point margins on each side.
			Document document = new Document(PageSize.A4, 50, 50, 50, 50);
			PdfWriter.getInstance(document, new FileOutputStream(pdfName));
			document.open();
			ServiceReport rpt = _view.getReport();
			ServiceReport.InstallProps ip = rpt.installProperties();

			document.add(new Paragraph("LaneHawk Service Report",FontFactory.getFont(FontFactory.HELVETICA, 18, Font.BOLD, Color.BLACK)));
			
			// Four columns hold label/value pairs: report and address fields on the left, install
			// properties on the right. The 16 pairs added below fill 8 rows.
			Table t = new Table(4,8);
			t.setPadding(2);
			t.setSpacing(0);
			t.setBorderWidth(0);
			t.addCell(dCell("Customer:"));
			t.addCell(cCell(rpt.getCustomerName()));
			t.addCell(dCell("Installer:"));
			t.addCell(cCell(ip.reporter));
			t.addCell(dCell("Division:"));
			t.addCell(cCell(rpt.getDivName()));
			t.addCell(dCell("Service:"));
			t.addCell(cCell(ip.service));
			t.addCell(dCell("Store:"));
			t.addCell(cCell(rpt.address().name));
			t.addCell(dCell("Result:"));
			t.addCell(cCell(ip.result));
			t.addCell(dCell("Address:"));
			t.addCell(cCell(rpt.address().addr1));
			t.addCell(dCell("iLCU Access:"));
			t.addCell(cCell(ip.lcu_access));
			t.addCell(dCell("Phone:"));
			t.addCell(cCell(rpt.address().phone));
			t.addCell(dCell("Server Location:"));
			t.addCell(cCell(ip.server_loc));
			t.addCell(dCell("City:"));
			t.addCell(cCell(rpt.address().city));
			t.addCell(dCell("Switch Location:"));
			t.addCell(cCell(ip.switch_loc));
			t.addCell(dCell("State:"));
			t.addCell(cCell(rpt.address().state));
			t.addCell(dCell("Comments:"));
			t.addCell(cCell(ip.comment));
			t.addCell(dCell("Zip:"));
			t.addCell(cCell(rpt.address().zip));
			t.addCell(dCell("Install Date:"));
			t.addCell(cCell(ip.install_date));

			document.add(t);
			
			// Adds a title spanning all three columns, one header row and one row for the single
			// server.
			t = new Table(3,2);
			t.setPadding(2);
			t.addCell(hCell("Server(s)",3));
			t.addCell(hCell("Serial"));
			t.addCell(hCell("MAC 0"));
			t.addCell(hCell("MAC 1"));
			t.addCell(cCell(rpt.server().serial_no));
			t.addCell(cCell(rpt.server().mac_addr));
			t.addCell(cCell(rpt.server().mac_addr2));
			document.add(t);
			// Adds a title across all six columns, then column headers, then one row per ILCU in
			// list order. Lane and facing numbers are turned into strings by concatenating them
			// with "".
			t = new Table(6,rpt.ilcus().size() + 1);
			t.setPadding(1);
			t.setSpacing(0);
			t.setBorderWidth(1);
			t.addCell(hCell("iLCUs",6));
			t.addCell(hCell("Serial"));
			t.addCell(hCell("MAC"));
			t.addCell(hCell("Lane"));
			t.addCell(hCell("Orientation"));
			t.addCell(hCell("Type"));
			t.addCell(hCell("Facing"));
			for(int i=0; i < rpt.ilcus().size(); ++i) {
				DataTypes.IlcuData ilcu = (DataTypes.IlcuData) rpt.ilcus().get(i);
				t.addCell(cCell(ilcu.serial_no));
				t.addCell(cCell(ilcu.mac_addr));
				t.addCell(cCell("" + ilcu.lane_no));
				t.addCell(cCell(ilcu.orientation));
				t.addCell(cCell(ilcu.type));
				t.addCell(cCell("" + ilcu.facing_lane));
			}
			document.add(t);
			document.close();
    	}
    	catch(Throwable e) {
    		e.printStackTrace();
    		BasicDialogs.showError(getMainFrame(),"Failed to export PDF:<br>" + e.getMessage());
    	}
    }
    /**
     * Builds bold 10-point labels aligned right. If building the cell throws, it prints the stack
     * trace and returns null.
     */
    private Cell dCell(String text) {
    	try {
    		Cell c =  new Cell(new Paragraph(text,FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, Color.BLACK)));
        	c.setHorizontalAlignment(Cell.ALIGN_RIGHT);
        	return c;

    	}
    	catch(Throwable e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    /**
     * Builds normal 8-point values centred in their cells. On failure it returns null, like dCell.
     */
    private Cell cCell(String text) {
    	try {
    		Cell c =  new Cell(new Paragraph(text,FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL, Color.BLACK)));
        	c.setHorizontalAlignment(Cell.ALIGN_CENTER);
        	return c;
    	}
    	catch(Throwable e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    /**
     * Builds bold 10-point centred cells marked as table headers. On failure it returns null.
     */
    private Cell hCell(String text) {
    	try {
    		Cell c =  new Cell( new Paragraph(text, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, Color.BLACK)));
        	c.setHeader(true);
        	c.setHorizontalAlignment(Cell.ALIGN_CENTER);
        	return c;
    	}
    	catch(Throwable e) {
    		e.printStackTrace();
    	}
    	return null; 
    }
    /**
     * The callers pass the table's full column count (3 and 6), so the title fills one whole row.
     */
    private Cell hCell(String text, int cspan) {
    	Cell c = hCell(text);
    	c.setColspan(cspan);
    	return c;
    }

}
