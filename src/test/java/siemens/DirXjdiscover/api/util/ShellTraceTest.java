/*
 * Tests Trace, whose keywords, listeners and enabled flag are static and shared. Each test undoes
 * its changes in a finally block, so later tests start clean. The first test sends LDAP traffic
 * through a TraceInFile listener and reads the numbered files it writes. The second records the
 * keywords that reach a plain listener.
 */
package siemens.DirXjdiscover.api.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.ldap.LdapConnection;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.core.TestProgram;

/** Trace keywords written to rotating trace files, with the LDAP trace keywords. */
class ShellTraceTest
{
	/** An LDAP connect and root DSE read traced under "ldap" fill numbered files of at most 1 KB each. */
	@Test
	void ldapTraceGoesToRotatingFiles() throws Exception
	{
		TestProgram.start();
		File dir = Files.createTempDirectory(TestProgram.WORK_DIR.toPath(), "trace").toFile();
		// The files are named from the base path "ldap" and numbered ldap.000.log, ldap.001.log
		// and so on.
		TraceInFile trace = new TraceInFile(new File(dir, "ldap").getPath(), 1, 0, false, true);
		Trace.addTraceListener(trace);
		Trace.addKeyWord("ldap");
		Trace.setEnabled(true);
		LdapConnection connection = new LdapConnection();
		try
		{
			connection.connect("127.0.0.1", TestProgram.server().getPort());
			assertNotNull(LdapUtil.readRootDSE(connection, new String[] { "*", "+" }));
		}
		finally
		{
			// Tracing is turned off and the listener closed before the files are read, so all
			// output is on disk.
			Trace.setEnabled(false);
			Trace.removeKeyWord("ldap");
			trace.close();
			connection.disconnect();
		}
		File first = new File(dir, "ldap.000.log");
		File second = new File(dir, "ldap.001.log");
		// A second file shows that the trace rotated once the first one was full.
		assertTrue(second.exists());
		List<String> lines = new ArrayList<>(Files.readAllLines(first.toPath()));
		lines.addAll(Files.readAllLines(second.toPath()));
		assertTrue(lines.get(0).startsWith("ldap.connect Connect: connection"));
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("ldap.rootDSE ")));
		assertTrue(lines.stream().allMatch(l -> l.startsWith("ldap.")));
		// Allows the first file up to 200 bytes beyond 1 KB.
		assertTrue(first.length() < 1024 + 200);
	}

	/** Keywords match by dotted prefix or "*", only while enabled and listened to; removing a keyword undoes a cached match. */
	@Test
	void keywordRules() throws Exception
	{
		List<String> seen = new ArrayList<>();
		TraceListener listener = ev -> seen.add(ev.getKeyWord());
		Trace.addKeyWord("ldap.schema");
		Trace.setEnabled(true);
		try
		{
			// The keyword is added and tracing is on, but with no listener isEnabled still returns
			// false.
			assertFalse(Trace.isEnabled("ldap.schema.syntaxes"), "no listener");
			Trace.addTraceListener(listener);
			Trace.println("ldap.schema.syntaxes", "one");
			// "ldap.schemax" is not recorded, because a prefix matches only at a dot boundary.
			Trace.println("ldap.schemax", "two");
			Trace.println(LdapConnection.TRACE_KEYWORD, "three");
			assertEquals(List.of("ldap.schema.syntaxes"), seen);
			Trace.removeKeyWord("ldap.schema");
			// Removing the keyword clears the match that "ldap.schema.syntaxes" had before.
			assertFalse(Trace.isEnabled("ldap.schema.syntaxes"));
			Trace.addKeyWord("*");
			assertTrue(Trace.isEnabled(LdapConnection.TRACE_KEYWORD));
			Trace.removeKeyWord("*");
			Trace.setEnabled(false);
			Trace.addKeyWord("ldap");
			// A keyword added while tracing is disabled still matches nothing.
			assertFalse(Trace.isEnabled("ldap.bind"), "disabled");
		}
		finally
		{
			// Removes every keyword this test may have added, in case an assertion failed part way
			// through.
			Trace.removeKeyWord("ldap.schema");
			Trace.removeKeyWord("ldap");
			Trace.removeKeyWord("*");
			Trace.setEnabled(false);
			Trace.removeTraceListener(listener);
		}
	}
}
