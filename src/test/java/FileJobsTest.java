/*
 * Drives the running editor through its File menu jobs using helpers from the test base, then
 * checks the diagram, the title bar and the files on disk. Each test queues its expected dialog
 * answers (option panes and file choosers) before the menu call that opens them, and checks each
 * answer after the call, so the queue follows the order in which the dialogs appear. Files go into
 * a temporary folder. The exit test installs a SecurityManager that records exit codes and throws,
 * so the test JVM keeps running.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

/** Start, new, save, open, close, export and exit. */
public class FileJobsTest extends ErTestBase {

	@Test
	public void startShowsTheDefaultDiagramWithMenusToolbarAndStatusbar() {
		// A fresh start holds an 800 by 600 diagram named Default with no file, which the title
		// shows as [untitled].
		Diagram d = diagram();
		assertEquals("Default", d.getName());
		assertEquals(800, d.getPreferredSize().width);
		assertEquals(600, d.getPreferredSize().height);
		assertTrue(title().endsWith(" - Default - [untitled]"));
		JMenuBar bar = app.getJMenuBar();
		assertEquals(5, bar.getMenuCount());
		assertEquals("File", bar.getMenu(0).getText());
		assertTrue(tool("entity").isEnabled());
		assertTrue(app.statusbar.isShowing());
	}

	/** Changes the diagram, then answers Yes to item's save question and cancels the chooser. */
	private void changeThenCancelTheSave(String item) {
		// Placing a circle marks the diagram modified, and that is what makes the following menu
		// item ask about saving.
		place("circle", ErCircle.class, 200, 200);
		Answer yes = pane("Warning", "The diagram is not saved!", "Yes");
		// A null file cancels the chooser, so after the Yes answer the item stops without saving.
		Answer cancel = chooser("Save As", null);
		menu(item);
		yes.check();
		cancel.check();
	}

	@Test
	public void newDiagramWarnsAboutEmptyAndWrongFieldsThenOpensTheSheet() {
		changeThenCancelTheSave("New...");
		// The cancelled save leaves the sheet and its circle in place, so the first New... did
		// nothing.
		assertEquals(1, objects(ErCircle.class).size());
		// On the second try the save question is answered No, which drops the circle and goes on
		// to the New Diagram dialog.
		Answer no = pane("Warning", "The diagram is not saved!", "No");
		// Each row holds a name, a width and part of the warning it must raise: a blank name, a
		// width below 300, and a width that is not a number.
		String[][] wrong = {{" ", "500", "You need to specify a name"}, {"Shop", "200", "between 300 and 20000"},
				{"Shop", "wide", "valid numbers"}};
		// The block handles the open dialog in several steps: it types each wrong entry and
		// answers its warning, then enters a valid one that closes the dialog.
		Answer a = answerSlowly("New Diagram", w -> {
			JTextField[] f = get(() -> new JTextField[] {(JTextField) field(w, "diagramNameText"),
					(JTextField) field(w, "diagramWidthText"), (JTextField) field(w, "diagramHeightText")});
			for (String[] input : wrong) {
				Answer warning = pane("Warning", input[2], "OK");
				// The height field keeps its default through the wrong rows, so only the name or
				// width causes each warning.
				edt(() -> { f[0].setText(input[0]); f[1].setText(input[1]); click(w, "Ok"); });
				warning.check();
			}
			edt(() -> { f[0].setText("Shop"); f[1].setText("1000"); f[2].setText("700"); click(w, "Ok"); });
		});
		menu("New...");
		no.check();
		a.check();
		Diagram d = diagram();
		assertEquals("Shop", d.getName());
		assertEquals(1000, d.getPreferredSize().width);
		assertEquals(700, d.getPreferredSize().height);
	}

	@Test
	public void saveAsWritesAnErdFileThatOpenReadsBack() {
		ErEntity e = placeEntity(120, 100, "Customer", "id", "name");
		ErDiamond dm = place("diamond", ErDiamond.class, 320, 110);
		connect(110, 110, 315, 105);
		// The upper-case .ERD extension must still be accepted, since Open reads this file back
		// below.
		File f = new File(tmp.getRoot(), "Model.ERD");
		saveAs(f);
		assertTrue(f.exists());
		// The missing asterisk in the title shows the diagram is no longer modified.
		assertFalse(title().contains("*"));

		Answer a = chooser("Open", f);
		menu("Open...");
		a.check();
		assertEquals(f.getPath(), diagram().getFileName());
		ErEntity e2 = only(ErEntity.class);
		ErDiamond dm2 = only(ErDiamond.class);
		// Open builds new objects, so identity differs while names, attributes and positions
		// match.
		assertNotSame(e, e2);
		assertEquals("Customer", e2.getName());
		assertEquals("name", e2.getAttributes()[1].getName());
		assertEquals(2, e2.getAttributes().length);
		assertEquals(e.getPosition(), e2.getPosition());
		assertEquals(dm.getPosition(), dm2.getPosition());
		ErLine l = only(ErLine.class);
		// The line's two ends point at the newly loaded entity and diamond, so connections are
		// rewired to the loaded objects.
		assertSame(e2, l.getFirstConnection().getObject());
		assertSame(dm2, l.getSecondConnection().getObject());
	}

	@Test
	public void saveAsAsksBeforeOverwritingAndSaveRewritesTheFile() throws Exception {
		// newFile creates the file first, so Save As has to ask before replacing it.
		File f = tmp.newFile("shop.erd");
		placeEntity(120, 100, "Customer");
		Answer a = chooser("Save As", f);
		Answer overwrite = pane("Warning", "already exists", "Yes");
		menu("Save as...");
		a.check();
		overwrite.check();
		assertTrue(new String(Files.readAllBytes(f.toPath())).contains("Customer"));

		placeEntity(320, 100, "Order");
		assertTrue(title().contains("*"));
		// Save writes to the file chosen earlier and needs no chooser, since none is queued.
		menu("Save...");
		assertTrue(new String(Files.readAllBytes(f.toPath())).contains("Order"));
		assertFalse(title().contains("*"));
		// A later Save As switches the title to the new file name.
		saveAs(new File(tmp.getRoot(), "shop2.erd"));
		assertTrue(title().endsWith("[shop2.erd]"));
	}

	@Test
	public void cancellingTheSaveChooserKeepsTheDiagramModified() {
		placeEntity(120, 100, "Customer");
		Answer a = chooser("Save As", null);
		menu("Save...");
		a.check();
		assertTrue(diagram().isModified());
		// [untitled*] means there is still no file and the diagram is still modified.
		assertTrue(title().endsWith("[untitled*]"));
	}

	@Test
	public void openRefusesAWrongExtensionAndAMalformedFile() throws Exception {
		Diagram before = diagram();
		changeThenCancelTheSave("Open...");
		File txt = tmp.newFile("notes.txt");
		Answer a = chooser("Open", txt);
		Answer wrong = pane("Error", "wrong file extension", "Yes");
		// Each later Open... asks about the unsaved circle again and is answered No, so the open
		// goes ahead.
		Answer no = pane("Warning", "The diagram is not saved!", "No");
		menu("Open...");
		no.check();
		a.check();
		wrong.check();

		File bad = tmp.newFile("bad.erd");
		// The width is not a number, so the reader must reject the whole file.
		Files.write(bad.toPath(), "<diagram name=\"Bad\" width=\"wide\" height=\"600\"><entity id=\"1\"/></diagram>".getBytes());
		a = chooser("Open", bad);
		Answer unreadable = pane("Error", "Error reading diagram data from file.", "Yes");
		no = pane("Warning", "The diagram is not saved!", "No");
		menu("Open...");
		no.check();
		a.check();
		unreadable.check();
		// Neither failed open replaces the current diagram object.
		assertSame(before, diagram());
	}

	@Test
	public void openRepairsRepeatedIdsWithAWarning() throws Exception {
		placeEntity(120, 100, "Customer");
		place("diamond", ErDiamond.class, 320, 110);
		connect(110, 110, 316, 106);
		File f = new File(tmp.getRoot(), "old.erd");
		saveAs(f);
		String xml = new String(Files.readAllBytes(f.toPath()));
		assertTrue(xml.contains("id=\"1\""));
		// Every id="1" becomes id="0", so the file holds a repeated id that Open has to resolve.
		Files.write(f.toPath(), xml.replace("id=\"1\"", "id=\"0\"").getBytes());

		Answer a = chooser("Open", f);
		Answer warning = pane("Warning", "potential internal conflicts", "Yes");
		menu("Open...");
		a.check();
		warning.check();
		ErDiamond dm = only(ErDiamond.class);
		// After the warning the entity and the diamond carry different ids, and the line still
		// ends at the diamond.
		assertFalse(only(ErEntity.class).getID() == dm.getID());
		assertSame(dm, only(ErLine.class).getSecondConnection().getObject());
		// Dragging the diamond 50 pixels and undoing the move checks that the line still ends at
		// the restored diamond.
		drag(dm.getX() + 16, dm.getY() + 16, dm.getX() + 66, dm.getY() + 66);
		menu("Undo");
		assertSame(only(ErDiamond.class), only(ErLine.class).getSecondConnection().getObject());
	}

	@Test
	public void closeAsksToSaveAModifiedDiagramAndKeepsItWhenTheSaveIsCancelled() {
		placeEntity(120, 100, "Customer");
		Answer a = pane("Warning", "The diagram is not saved!", "Yes");
		Answer cancel = chooser("Save As", null);
		// A cancelled save during Close keeps the diagram open.
		menu("Close");
		a.check();
		cancel.check();
		assertNotNull(diagram());
		a = pane("Warning", "The diagram is not saved!", "No");
		// Answering No closes without saving, which leaves no diagram and disables the save tool.
		menu("Close");
		a.check();
		assertNull(diagram());
		assertFalse(tool("save").isEnabled());
		assertTrue(title().endsWith("2004"));
	}

	@Test
	public void exportWritesPngAndJpegImagesOfTheDiagramSize() throws Exception {
		ErEntity e = placeEntity(120, 100, "Customer");
		String[][] kinds = {{"Image as PNG", "png"}, {"Image as JPG", "jpg"}};
		for (String[] kind : kinds) {
			// The chooser gets a name without an extension, and the read below expects the export
			// to add .png or .jpg.
			Answer a = chooser("Export as image", new File(tmp.getRoot(), "picture"));
			menu(kind[0]);
			a.check();
			BufferedImage image = ImageIO.read(new File(tmp.getRoot(), "picture." + kind[1]));
			assertEquals(800, image.getWidth());
			assertEquals(600, image.getHeight());
			// Counts pixels inside the entity's box whose red byte (bits 16 to 23 of the packed
			// ARGB value) is below 100; more of them than the entity's width shows more than a
			// single drawn line.
			int dark = 0;
			for (int x = e.getX(); x < e.getX() + e.getWidth(); x++) {
				for (int y = e.getY(); y < e.getY() + e.getHeight(); y++) {
					if ((image.getRGB(x, y) >> 16 & 0xff) < 100) dark++;
				}
			}
			assertTrue(dark > e.getWidth());
			// Point (300, 300) must come out light, so the background is not painted dark.
			assertTrue((image.getRGB(300, 300) >> 16 & 0xff) > 200);
		}
	}

	@Test
	public void exitStaysOnEscapeOrACancelledSaveAndAfterACopySavesAndExits() {
		ErEntity e = placeEntity(120, 100, "Customer");
		// Selecting and copying the entity means the exit paths run with a copy present.
		click(e.getX() + 10, e.getY() + 10);
		menu("Copy");
		File f = new File(tmp.getRoot(), "last.erd");
		Set<Integer> exits = new HashSet<Integer>();
		SecurityManager old = System.getSecurityManager();
		// The replacement manager allows every permission but turns each exit call into a recorded
		// status plus a SecurityException, so the app's exit does not end the test.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkPermission(Permission p, Object context) {
			}

			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit");
			}
		});
		try {
			// Escape on the warning pane dismisses it, and the app stays open.
			Answer escape = answer("Warning", w -> key(find(w, JOptionPane.class), KeyEvent.VK_ESCAPE));
			menu("Exit");
			escape.check();
			Answer ask = pane("Warning", "The diagram is not saved!", "Yes");
			Answer cancel = chooser("Save As", null);
			menu("Exit");
			ask.check();
			cancel.check();
			// Neither the Escape path nor the cancelled save tried to exit.
			assertTrue(exits.isEmpty());
			ask = pane("Warning", "The diagram is not saved!", "Yes");
			Answer save = chooser("Save As", f);
			menu("Exit");
			ask.check();
			save.check();
		} finally {
			// The old manager is restored even when an assert fails, so later tests run normally.
			System.setSecurityManager(old);
		}
		assertTrue(f.exists());
		// The set holds only status 0, recorded after the file was saved.
		assertArrayEquals(new Object[] {0}, exits.toArray());
	}
}
