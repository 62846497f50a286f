import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents the collection of application settings such as size of the
 * main window, antialiasing, visibility of various elements, etc.
 */
public class Settings {

	/**
	 * All settings live as attributes of the single settings element, in memory only.
	 */
	private static Document doc;
	private static Element settings;

	/** Initializes the Settings system. */
	public static void init(String f) {
		setDefualtValues();
	} // end init()

	/**
	 * Sets all the settings to default values.
	 */
	private static void setDefualtValues() {
		// Rebuilds the document from scratch, replacing every previously set value.
		try {
			DocumentBuilderFactory oFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder oBuilder = oFactory.newDocumentBuilder();
			doc = oBuilder.newDocument();
			settings = doc.createElement("settings");

			// Attributes are set before the element is appended to the document; the element is
			// usable while unattached.
			setSetting("show_grid", "false");
			setSetting("grid_size_pixels", "30"); // in pixels: 30 pixels
			setSetting("show_pages", "true");
			setSetting("show_statusbar", "true");
			setSetting("antialias", "true");
			setSetting("open_dialog_dir", "");
			setSetting("saveas_dialog_dir", "");
			setSetting("export_dialog_dir", "");
			setSetting("language", "en");
			setSetting("print_orientation", "landscape");
			setSetting("print_margin_top_mm", "15");
			setSetting("print_margin_bottom_mm", "15");
			setSetting("print_margin_left_mm", "15");
			setSetting("print_margin_right_mm", "15");
			setSetting("window_maximized", "true");
			setSetting("window_width_pixels", "800");
			setSetting("window_height_pixels", "600");
			doc.appendChild(settings);
		} catch (Exception ex) {
		}
	} // end setDefualtValues()

	/**
	 * Sets the value of specified setting.
	 * 
	 * @param k
	 *            String of the key to set the value of.
	 * @param v
	 *            String containing the value of the key.
	 */
	public static void setSetting(String k, String v) {
		try {
			// Setting an existing key replaces its value; a DOMException is ignored and leaves the
			// old value in place.
			settings.setAttribute(k, v);
		} catch (DOMException ex) {
		}
	} // end setSetting()

	/**
	 * Gets the value of specified setting.
	 * 
	 * @param key
	 *            Key to retrieve.
	 */
	public static String getSetting(String key) {
		// Per DOM, an unknown key returns an empty string rather than null, so callers can call
		// equals on the result.
		return settings.getAttribute(key);
	} // end getSetting()

} // end class
