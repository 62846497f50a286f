import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for the file choosers. It accepts folders and files that end in one of its
 * extensions, in any case.
 */
public class ErFileFilter extends FileFilter {
	private ArrayList extensions = new ArrayList();
	private String description;

	public ErFileFilter() {
	}

	/**
	 * Adds an extension without the dot, e.g. "erd".
	 */
	public void addExtension(String extension) {
		extensions.add("." + extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) return true;
		String name = f.getName().toLowerCase();
		for (int i=0; i < extensions.size(); i++) {
			if (name.endsWith((String)extensions.get(i))) return true;
		}
		return false;
	}
}
