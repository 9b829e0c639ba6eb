/*
 * Checks Logger's three outlets under Robolectric: console text is caught by pointing System.out
 * and System.err at one in-memory buffer around each test, logcat entries are read back from
 * ShadowLog by tag, and file output is read from external storage.
 */
package com.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
	/**
	 * The real streams are kept so restore can put them back; otherwise later tests would go on
	 * writing into this buffer.
	 */
	private final PrintStream stdout = System.out, stderr = System.err;
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();

	@Before
	public void capture() {
		System.setOut(new PrintStream(console, true));
		// Stack traces go to stderr, so sharing the stdout stream keeps them in call order after
		// the printed text.
		System.setErr(System.out);
	}

	@After
	public void restore() {
		System.setOut(stdout);
		System.setErr(stderr);
	}

	@Test
	public void printsToTheConsoleAndLogcatWhileDebugging() {
		Logger.systemLog("hello");
		Logger.logger("one");
		Logger.logger("Tag", "two");
		Logger.printStackTrace(new Exception("boom"));
		Logger.printStackTrace(new Error("bang"));

		assertTrue(console.toString().startsWith("Party App : hello\njava.lang.Exception: boom"));
		assertTrue(console.toString().contains("java.lang.Error: bang"));
		// The two logcat forms use different tags: "Party App : " with a trailing space for the
		// one-argument call, and "Party App: " followed by the given tag.
		assertEquals("one", ShadowLog.getLogsForTag("Party App : ").get(0).msg);
		assertEquals("two", ShadowLog.getLogsForTag("Party App: Tag").get(0).msg);
	}

	@Test
	public void longMessagesPrintIn4000CharacterPieces() {
		String a = "a".repeat(4000), b = "b".repeat(4000), c = "c".repeat(1000);
		Logger.fullsystemLog(a + b + c);
		// 9000 characters come out as pieces of 4000, 4000 and 1000, each on its own line.
		assertArrayEquals(new String[] { a, b, c }, console.toString().split("\n"));
	}

	@Test
	public void writetofileAppendsToTheYearsFile() throws Exception {
		Logger.writetofile("first");
		Logger.writetofile("second");
		File file = new File(Environment.getExternalStorageDirectory(),
				"Trailerpop_" + new SimpleDateFormat("yy").format(new Date()) + ".txt");
		// Each write prefixes its text with a newline, a carriage return and a space, and appends
		// to the file named with the two-digit year.
		assertEquals("\n\r first\n\r second", Files.readString(file.toPath()));
	}
}
