/*
 * Base for the launcher's loaders: a URLClassLoader that starts empty and that subclasses fill
 * with jar and directory URLs, each added only once.
 */
package com.fensalor.server;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

public abstract class LauncherClassLoader extends URLClassLoader {
	public LauncherClassLoader() throws IOException {
		this(getSystemClassLoader());
	}

	public LauncherClassLoader(ClassLoader parent) throws IOException {
		super(new URL[0], parent);
	}

	public void addURL(URL url) {
		if (!Arrays.asList(getURLs()).contains(url))
			super.addURL(url);
	}

	protected void addJars(File dir) throws IOException {
		String[] fileNames = dir.list();
		if (fileNames != null) {
			for (String file : fileNames) {
				File f = new File(dir, file);
				// A directory whose name ends in ".jar" is added as one entry rather than scanned.
				if (f.isDirectory()) {
					if (file.endsWith(".jar"))
						addFile(f);
					else
						addJars(f);
				} else if (file.endsWith(".jar"))
					addFile(f);
			}
		}
	}

	protected void addFile(File f) {
		addURL(getFileURL(f));
	}

	/**
	 * For a directory C:\fs\lib on Windows the result is file:/C:/fs/lib/, and the trailing slash
	 * is what makes URLClassLoader read it as a class directory rather than a jar.
	 */
	protected URL getFileURL(File file) {
		try {
			file = file.getCanonicalFile();
		} catch (IOException e) {
		}

		String name = file.getAbsolutePath();
		if (File.separatorChar != '/')
			name = name.replace(File.separatorChar, '/');
		if (!name.startsWith("/"))
			name = "/" + name;

		if (!name.endsWith("/") && file.isDirectory())
			name = name + "/";

		try {
			return new URL("file", "", -1, name);
		} catch (MalformedURLException e) {
			throw new InternalError();
		}
	}
}
