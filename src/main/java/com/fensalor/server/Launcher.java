/*
 * Starts the server through two nested loaders: a shared one for common jars and a child for
 * server, domain and user classpath entries. The home and domain paths come from system
 * properties. The classpath options are stripped from the arguments, and the remaining arguments
 * are passed to Main's main method, which is invoked by reflection through the child loader.
 */
package com.fensalor.server;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Launcher {
	private static String FENSALOR_HOME = System.getProperty("com.fensalor.home");

	private static String DOMAIN_HOME = System
			.getProperty("com.fensalor.domain.home");

	private static String[] serverArgs;

	public static void main(String[] args) throws Throwable {
		String[][] extCP = null;
		serverArgs = args;

		try {
			extCP = parseArgs(args);
		} catch (Exception e) {
			usage();
			System.exit(-1);
		}

		ClassLoader parent = new CommonClassLoader(FENSALOR_HOME);
		ClassLoader cl = new ServerClassLoader(FENSALOR_HOME, DOMAIN_HOME, extCP,
				parent);

		Thread.currentThread().setContextClassLoader(cl);

		Class<?> cls = cl.loadClass("com.fensalor.server.Main");
		Method main = cls.getMethod("main",
				new Class<?>[] { String[].class });
		main.invoke(null, new Object[] { serverArgs });
	}

	private static void usage() {
		System.out
				.println("Usage: java com.fensalor.server.Launcher "
						+ "-userclasspath/p:[classpath] -userclasspath/a:[classpath] ");
	}

	/**
	 * For "-userclasspath/p:a.jar:b.jar" on Unix, substring(3) drops "/p:" and the split gives
	 * {"a.jar", "b.jar"}; if the option is repeated, the later list replaces the earlier one.
	 */
	private static String[][] parseArgs(String[] args) {
		if (args.length == 0)
			return null;

		String[] prepend = null;
		String[] append = null;
		List<String> notParsed = new ArrayList<String>();
		for (String arg : args) {
			if (arg != null && arg.startsWith("-userclasspath")) {
				arg = arg.substring("-userclasspath".length());
				if (arg.startsWith("/p")) {
					prepend = arg.substring(3).split(File.pathSeparator);
				} else if (arg.startsWith("/a")) {
					append = arg.substring(3).split(File.pathSeparator);
				}
			} else {
				notParsed.add(arg);
			}
		}

		serverArgs = notParsed.toArray(new String[notParsed.size()]);

		return new String[][] { prepend, append };
	}
}
