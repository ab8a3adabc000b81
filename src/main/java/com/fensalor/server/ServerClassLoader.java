/*
 * Builds the server loader's search path in a fixed order: user prepend entries, the home
 * "classes" directory, jars under the home "sp", "lib" and "lib/ext" directories, jars under the
 * domain "lib" directory, then user append entries. Earlier entries win for duplicate classes.
 * Because "lib" is scanned recursively, its "lib/ext" jars are already present when "lib/ext" is
 * scanned, so they keep their earlier place.
 */
package com.fensalor.server;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class ServerClassLoader extends LauncherClassLoader {
	private URL fensalorBase;

	private URL domainBase;

	private String[][] extCP;

	public ServerClassLoader(String fensalorHome, String domainHome)
			throws IOException {
		this(fensalorHome, domainHome, new String[0][0], getSystemClassLoader());
	}

	public ServerClassLoader(String fensalorHome, String domainHome,
			String[][] extCP, ClassLoader parent) throws IOException {
		super(parent);

		this.fensalorBase = getFileURL(new File(fensalorHome));
		this.domainBase = getFileURL(new File(domainHome));
		this.extCP = extCP;

		init();
	}

	private void init() throws IOException {
		// Index 0 holds the prepend list and index 1 the append list, and either may be null.
		if (extCP != null && extCP.length == 2) {
			String[] prepend = extCP[0];
			if (prepend != null) {
				for (String s : prepend) {
					File f = new File(s);
					if (f.exists() && f.isDirectory())
						f = new File(s.concat("/"));
					addURL(getFileURL(f));
				}
			}
		}

		// The home URL ends in "/" only when the home is an existing directory; otherwise
		// "classes/" replaces its last path segment.
		addURL(new URL(this.fensalorBase, "classes/"));

		File home = new File(this.fensalorBase.getFile());

		File spdir = new File(home, "sp");
		if (spdir.isDirectory())
			addJars(spdir);

		File libdir = new File(home, "lib");
		if (libdir.isDirectory())
			addJars(libdir);

		File libextdir = new File(home, "lib/ext");
		if (libextdir.isDirectory())
			addJars(libextdir);

		File domainhome = new File(this.domainBase.getFile());
		File domainlibdir = new File(domainhome, "lib");
		if (domainlibdir.isDirectory())
			addJars(domainlibdir);

		if (extCP != null && extCP.length == 2) {
			String[] append = extCP[1];
			if (append != null) {
				for (String s : append) {
					File f = new File(s);
					if (f.exists() && f.isDirectory())
						f = new File(s.concat("/"));
					addURL(getFileURL(f));
				}
			}
		}
	}
}
