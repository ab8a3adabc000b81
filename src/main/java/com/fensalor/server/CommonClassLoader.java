/*
 * Collects every jar under the home directory's "common" subdirectory, found recursively, into a
 * class loader's search path; the launcher uses this loader as the parent of the server loader.
 */
package com.fensalor.server;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class CommonClassLoader extends LauncherClassLoader {
	private URL fensalorBase;

	public CommonClassLoader(String fensalorHome) throws IOException {
		this(fensalorHome, getSystemClassLoader());
	}

	public CommonClassLoader(String fensalorHome, ClassLoader parent)
			throws IOException {
		super(parent);

		this.fensalorBase = getFileURL(new File(fensalorHome));

		init();
	}

	private void init() throws IOException {
		File home = new File(this.fensalorBase.getFile());

		File commondir = new File(home, "common");
		if (commondir.isDirectory())
			addJars(commondir);
	}
}
