/*
 * Tests the launcher's two class loaders and the launcher run as its own JVM, all inside a
 * temporary folder. The loader tests build files under home/ and domain/, then compare each
 * loader's URLs, cut down to paths relative to the folder root. The launch tests compile Main into
 * home/classes, run Launcher in a child JVM and compare the lines Main prints. Each launch call
 * stores the exit code in status, which the tests read afterwards.
 */
package com.fensalor.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Exit code of the last child JVM started by launch.
	 */
	private int status;

	/**
	 * The root is made canonical so the prefix that relative and launch cut off matches the paths
	 * the loaders build.
	 */
	private String path(String name) throws Exception {
		return new File(tmp.getRoot().getCanonicalFile(), name).getPath();
	}

	/**
	 * A name ending in "/" makes a folder, and any other name makes an empty file. For example,
	 * "home/lib/x.jar/" makes a folder named x.jar.
	 */
	private void make(String... names) throws Exception {
		for (String name : names) {
			File f = new File(path(name));
			f.getParentFile().mkdirs();
			if (name.endsWith("/"))
				f.mkdir();
			else
				f.createNewFile();
		}
	}

	private List<String> relative(URL[] urls) throws Exception {
		List<String> names = new ArrayList<String>();
		// Cuts the root and one separator, so "<root>/home/sp/s.jar" becomes "home/sp/s.jar".
		// Folder URLs keep their trailing slash.
		for (URL url : urls)
			names.add(url.getPath().substring(path("").length() + 1));
		return names;
	}

	@Test
	public void loadersReadTheirFoldersInOrder() throws Exception {
		make("home/common/c.jar", "home/sp/s.jar", "home/lib/l.jar",
				"home/lib/nested/n.jar", "home/lib/x.jar/", "home/lib/ext/e.jar",
				"domain/lib/d.jar");
		List<String> urls = relative(new ServerClassLoader(path("home"),
				path("domain")).getURLs());
		// lib/ is read with its subfolders, in the order its folder lists them
		Collections.sort(urls.subList(2, urls.size() - 1));
		// home/classes/ is expected although it was never made. The folder x.jar/ is listed along
		// with the real jars.
		assertEquals(Arrays.asList("home/classes/", "home/sp/s.jar",
				"home/lib/ext/e.jar", "home/lib/l.jar", "home/lib/nested/n.jar",
				"home/lib/x.jar/", "domain/lib/d.jar"), urls);
		assertEquals(Arrays.asList("home/common/c.jar"), relative(new CommonClassLoader(
				path("home")).getURLs()));
	}

	@Test
	public void missingFoldersAreSkipped() throws Exception {
		make("home/");
		assertEquals(Arrays.asList("home/classes/"), relative(new ServerClassLoader(
				path("home"), path("domain")).getURLs()));
		assertEquals(0, new CommonClassLoader(path("home")).getURLs().length);
	}

	private List<String> launch(String... args) throws Exception {
		make("home/classes/");
		// A result of 0 means the compile succeeded. The source path is resolved against the
		// working directory.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-d", path("home/classes"), "stubs/com/fensalor/server/Main.java"));
		// The child's class path holds only the location Launcher was loaded from, so Main can be
		// reached only through the launcher's loaders.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java",
				"-Dcom.fensalor.home=" + path("home"),
				"-Dcom.fensalor.domain.home=" + path("domain"), "-cp",
				new File(Launcher.class.getProtectionDomain().getCodeSource()
						.getLocation().toURI()).getPath(),
				"com.fensalor.server.Launcher"));
		cmd.addAll(Arrays.asList(args));
		// Stderr is inherited, and stdout is read to its end before waitFor, so the child never
		// blocks on a full pipe.
		Process p = new ProcessBuilder(cmd).redirectError(
				ProcessBuilder.Redirect.INHERIT).start();
		String out = new String(p.getInputStream().readAllBytes());
		status = p.waitFor();
		// Turns the "file:<root>/..." URLs printed by Main into paths relative to the root.
		return Arrays.asList(out.replace("file:" + path("") + "/", "").split("\n"));
	}

	@Test
	public void launcherStartsTheServerThroughItsLoaders() throws Exception {
		make("home/common/c.jar", "home/sp/s.jar", "home/lib/l.jar",
				"home/lib/ext/e.jar", "domain/lib/d.jar");
		List<String> out = launch("one", "-userclasspath/p:" + path("P"),
				"-userclasspath/a:" + path("A"), "two");
		assertEquals(0, status);
		// Entries 5 and 6 both come from lib/, and their order follows the folder listing.
		Collections.sort(out.subList(5, 7));
		// The /p list is placed before the server loader's own URLs and the /a list after them.
		// Both options are dropped from Main's arguments.
		assertEquals(Arrays.asList("args: [one, two]", "ServerClassLoader:", "\tP",
				"\thome/classes/", "\thome/sp/s.jar", "\thome/lib/ext/e.jar",
				"\thome/lib/l.jar", "\tdomain/lib/d.jar", "\tA", "CommonClassLoader:",
				"\thome/common/c.jar", "context: ServerClassLoader"), out);
	}

	@Test
	public void optionWithoutListPrintsUsage() throws Exception {
		assertTrue(launch("-userclasspath/p").get(0).startsWith(
				"Usage: java com.fensalor.server.Launcher"));
		// Without a path list, the launcher prints usage and exits with status 255.
		assertEquals(255, status);
	}
}
