// Stand-in for the Fensalor server, which lives in a Fensalor installation and can't be had here.
// It is compiled into a home's classes/ and loaded by the Launcher's ServerClassLoader; it reports
// the arguments it was given and the class loaders it was loaded through.
package com.fensalor.server;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

public class Main {
	public static void main(String[] args) {
		System.out.println("args: " + Arrays.toString(args));
		for (ClassLoader cl = Main.class.getClassLoader(); cl instanceof URLClassLoader; cl = cl
				.getParent()) {
			System.out.println(cl.getClass().getSimpleName() + ":");
			for (URL url : ((URLClassLoader) cl).getURLs())
				System.out.println("\t" + url);
		}
		System.out.println("context: "
				+ Thread.currentThread().getContextClassLoader().getClass()
						.getSimpleName());
	}
}
