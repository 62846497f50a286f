/*
 * Prints the active diagram on its own thread. It builds a Book holding one page for each
 * printable page of the diagram, shows the system print dialog, and prints only if the user
 * confirms. A failure while printing is reported in an error dialog centred on the main window.
 */
import java.awt.print.Book;
import java.awt.print.PrinterJob;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Separate thread that takes care of printing.
 */
public class PrintThread extends Thread {

	private ERMod ermod;

	public PrintThread(ERMod m) {
		ermod = m;
		// Starting the thread in the constructor means that creating a PrintThread begins printing
		// at once.
		start();
	} // end constructor

	public void run() {
		PrinterJob job = PrinterJob.getPrinterJob();
		Book book = new Book();
		Diagram diagram = ermod.getActiveDiagram();
		int pageNum = diagram.findNumPrintPages();
		for (int i = 0; i < pageNum; i++)
			book.append(diagram, diagram.getPageFormat());
		job.setPageable(book);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane dialog = new JOptionPane("Printing failed.",
						JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
				JDialog d = dialog.createDialog(ermod, "Error");
				d.setLocation(ermod.getX() + ermod.getWidth() / 2
						- d.getWidth() / 2, ermod.getY()
						+ ermod.getHeight() / 2 - d.getHeight() / 2);
				d.setModal(true);
				d.show();
			} // end catch
		} // end if
	} // end run()

} // end class
