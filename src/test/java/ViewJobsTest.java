/*
 * Exercises the editor's view and option features: zoom, resizing the sheet by its side bars,
 * paging for print, the Configure dialog, the status bar, and the help and about dialogs. Swing
 * state is changed inside edt and read through get or by reflective access to private fields.
 * Dialog answers are queued before the menu call that opens them. The print check paints each page
 * into an off-screen image and looks for ink, then compares that with where an entity lies at each
 * zoom.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/** Zoom, sheet size, printing, options, status bar, help and about. */
public class ViewJobsTest extends ErTestBase {

	private void zoomTo(String level) {
		// Selecting an item in the toolbar's zoom box sets the scale the way a user would.
		edt(() -> find(toolbar(), JComboBox.class).setSelectedItem(level));
	}

	@Test
	public void zoomButtonsAndBoxScaleTheSheetFrom20To300Percent() {
		// Each plus or minus step moves the scale by 10 percent: 1.0 goes to 1.1, then two minus
		// steps give 0.9.
		toolClick("pluss");
		assertEquals(1.1, diagram().getScale(), 1e-6);
		assertEquals("110 %", find(toolbar(), JComboBox.class).getSelectedItem());
		toolClick("minus");
		toolClick("minus");
		assertEquals(0.9, diagram().getScale(), 1e-6);
		zoomTo("300 %");
		assertEquals(3.0, diagram().getScale(), 1e-6);
		// At 300 % the 800-pixel sheet is 2400 wide, and plus is disabled at that top limit.
		assertEquals(2400, diagram().getPreferredSize().width);
		assertFalse(tool("pluss").isEnabled());
		zoomTo("20 %");
		assertEquals(0.2, diagram().getScale(), 1e-6);
		// At 20 % minus is off at the bottom limit, and placing an object and undoing it must not
		// turn it back on.
		assertFalse(tool("minus").isEnabled());
		place("circle", ErCircle.class, 30, 30);
		menu("Undo");
		assertFalse(tool("minus").isEnabled());
	}

	/** Presses a grey bar beside the sheet and clicks a button of the dialog it opens. */
	private void resize(String bar, String command) {
		edt(() -> {
			Component c = (Component) field(field(app, "desktop"), bar);
			// A left press at (2, 2) on the bar opens the resize dialog; the button is found by
			// its action command and clicked, then the dialog is hidden.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
			ResizeDialog r = app.getActiveDiagram().getResizeDialog();
			find(r, AbstractButton.class, b -> command.equals(b.getActionCommand())).doClick();
			app.getActiveDiagram().hideResizeDialog();
		});
	}

	@Test
	public void resizeBarsExpandShrinkAndCropTheSheet() {
		ErDiamond dm = place("diamond", ErDiamond.class, 320, 520);
		edt(() -> {
			dm.setName("owns");
			// A name and one attribute make the diamond paint below its own box, and the crop must
			// keep that part.
			dm.setAttributes(new RelationAttribute[] {new RelationAttribute("since", "Date")});
		});
		resize("bottomPanel", "EXPAND");
		// Expand and shrink each change the height by 20: 600 goes to 620 and back.
		assertEquals(620, diagram().getPreferredSize().height);
		resize("bottomPanel", "SHRINK");
		assertEquals(600, diagram().getPreferredSize().height);
		int x = dm.getX();
		resize("leftPanel", "EXPAND");
		assertEquals(820, diagram().getPreferredSize().width);
		// Expanding on the left widens the sheet to 820 and shifts objects right by the same 20.
		assertEquals(x + 20, dm.getX());

		resize("bottomPanel", "CROP");
		int height = diagram().getPreferredSize().height;
		// The diamond is 32 high; its one attribute line is painted 3 below it, down to its descent.
		assertTrue("crop cut the diamond at " + height, height >= dm.getY() + 32 + 3 + 5);
		// The crop must leave less than 30 below the diamond's 32-pixel box, and Undo restores the
		// height of 600.
		assertTrue(height < dm.getY() + 32 + 30);
		menu("Undo");
		assertEquals(600, diagram().getPreferredSize().height);
	}

	/** Prints every page into an image and tells which pages got ink inside their printable area. */
	private boolean[] printedPages(Diagram d) {
		// The page count and page format come from the diagram; each page is painted onto a white
		// image of the page size in points.
		int n = d.findNumPrintPages();
		PageFormat pf = d.getPageFormat();
		boolean[] inked = new boolean[n];
		for (int i = 0; i < n; i++) {
			BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = page.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, page.getWidth(), page.getHeight());
			final int index = i;
			edt(() -> d.print(g, pf, index));
			// The scan stays one pixel inside each edge of the imageable area, so marks on the
			// border itself don't count.
			for (int x = (int) pf.getImageableX() + 1; x < pf.getImageableX() + pf.getImageableWidth() - 1; x++) {
				for (int y = (int) pf.getImageableY() + 1; y < pf.getImageableY() + pf.getImageableHeight() - 1; y++) {
					// & 0xff takes the blue byte, and anything below 128 counts as ink.
					if ((page.getRGB(x, y) & 0xff) < 128) inked[i] = true;
				}
			}
		}
		return inked;
	}

	@Test
	public void printCoversAllObjectsOnTheirPagesAtEveryZoom() {
		// A 6000 by 1200 sheet needs several pages across; the entity is placed at x 5520, near
		// the right edge.
		Answer a = answer("New Diagram", w -> {
			((JTextField) field(w, "diagramWidthText")).setText("6000");
			((JTextField) field(w, "diagramHeightText")).setText("1200");
			click(w, "Ok");
		});
		menu("New...");
		a.check();
		ErEntity e = placeEntity(5520, 100, "Far");
		for (String zoom : new String[] {"100 %", "50 %"}) {
			zoomTo(zoom);
			Diagram d = diagram();
			boolean[] inked = printedPages(d);
			int across = (int) field(d, "printPagesHorizontally");
			double pageWidth = Units.pointsToPixels(d.getPageFormat().getImageableWidth());
			// The entity's column is its scaled x divided by the page width converted to pixels.
			int column = (int) (e.getX() * d.getScale() / pageWidth);
			// At both zooms the entity must land in the last column of pages.
			assertEquals(zoom, across - 1, column);
			for (int i = 0; i < inked.length; i++) {
				// Page i is inked exactly when i equals that column, so every other page stays
				// blank.
				assertEquals(zoom + " page " + i, i == column, inked[i]);
			}
		}
	}

	@Test
	public void configureChecksMarginsAndAppliesTheOptions() {
		Answer a = answerSlowly("Configure", w -> {
			JTextField[] margins = get(() -> (JTextField[]) field(w, "printMargins"));
			// A left margin of 51 mm lies outside [5, 50] and must raise this warning; 20 is then
			// accepted.
			Answer warning = pane("Warning", "[5, 50]", "OK");
			edt(() -> { margins[0].setText("51"); click(w, "Ok"); });
			warning.check();
			edt(() -> {
				margins[0].setText("20");
				find(w, JComboBox.class).setSelectedItem("Portrait");
				find(w, JCheckBox.class, b -> b.getText().equals("Antialias")).doClick();
				find(w, JCheckBox.class, b -> b.getText().equals("Show Page Boundaries")).doClick();
				click(w, "Ok");
			});
		});
		menu("Configure");
		a.check();
		// The chosen options are stored as setting strings, and clicking each checkbox once leaves
		// both at false.
		assertEquals("20", Settings.getSetting("print_margin_left_mm"));
		assertEquals("portrait", Settings.getSetting("print_orientation"));
		assertEquals("false", Settings.getSetting("antialias"));
		assertEquals("false", Settings.getSetting("show_pages"));
		Diagram d = diagram();
		assertEquals(PageFormat.PORTRAIT, d.getPageFormat().getOrientation());
		// The left margin appears as the imageable x: 20 mm in points, within half a point.
		assertEquals(Units.mmToPoints(20), d.getPageFormat().getImageableX(), 0.5);
		assertEquals(sheets(d), sheetLabel().getText());
		Answer landscape = answer("Configure", w -> {
			find(w, JComboBox.class).setSelectedItem("Landscape");
			click(w, "Ok");
		});
		menu("Configure");
		landscape.check();
		assertEquals(PageFormat.LANDSCAPE, d.getPageFormat().getOrientation());
		// Switching to landscape keeps the 20 mm margin as the imageable x.
		assertEquals(Units.mmToPoints(20), d.getPageFormat().getImageableX(), 0.5);
	}

	private JLabel sheetLabel() {
		return (JLabel) field(app.statusbar, "numSheets");
	}

	private static String sheets(Diagram d) {
		// Builds the expected label text from the diagram's private page counts across and down.
		return "( " + field(d, "pagesHorizontally") + " x " + field(d, "pagesVertically") + " )";
	}

	@Test
	public void statusbarShowsHintsAndTheSheetCountAndCanBeHidden() {
		assertEquals(sheets(diagram()), sheetLabel().getText());
		// A height above 10 shows the bar is really laid out on screen, not just present.
		assertTrue(get(() -> sheetLabel().isShowing() && sheetLabel().getHeight() > 10));
		String at100 = sheetLabel().getText();
		zoomTo("300 %");
		assertEquals(sheets(diagram()), sheetLabel().getText());
		// The page count at 300 % differs from the count at 100 %.
		assertFalse(at100.equals(sheetLabel().getText()));
		toolClick("entity");
		assertEquals(" :: Place the new entity with a mouse-click", ((JLabel) field(app.statusbar, "myLabel")).getText());
		// The Statusbar item toggles visibility and saves the choice as a setting.
		menu("Statusbar");
		assertFalse(app.statusbar.isVisible());
		assertEquals("false", Settings.getSetting("show_statusbar"));
		menu("Statusbar");
		assertTrue(app.statusbar.isVisible());
	}

	@Test
	public void helpAndAboutOpenAndTheirLinksNeedWindows() {
		Answer notice = pane("Error", "This feature only works in Microsoft Windows.", "Yes");
		Answer help = answer("Help", w -> {
			// The link label is found by a name starting with http, and a double click on it must
			// raise the error pane.
			JLabel link = find(w, JLabel.class, l -> l.getName() != null && l.getName().startsWith("http"));
			link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		menu("Help");
		help.check();
		notice.check();
		// No Help window is left showing.
		assertNull(showing("Help"));

		Answer about = answer("About Visual ER", w -> click(w, "OK"));
		menu("About ER-mod");
		about.check();
	}
}
