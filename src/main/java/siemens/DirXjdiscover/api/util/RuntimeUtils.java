/*
 * Launches external commands as child processes and relays their stdout and stderr to one writer
 * from a background thread. Every string overload tokenizes the command with parseArgv and ends in
 * execute. execute returns the started Process at once. Its pump thread keeps polling until the
 * process has exited and both streams are drained. editFile puts a file path into a command line
 * and can start a WatchDog thread that deletes the file once the process ends.
 */
package siemens.DirXjdiscover.api.util;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Vector;

public class RuntimeUtils {
	public static Process Execute(String cmdline) throws Exception{
		return Execute(cmdline, System.out);
	}
	public static Process Execute(String cmdline, String title) throws Exception{
		return Execute(cmdline, title, System.out);
	}
	public static Process Execute(String cmdline, PrintStream ps) throws Exception{
		return Execute(cmdline, cmdline, ps);
	}
	public static Process Execute(String cmdline, String title, PrintStream ps) throws Exception{
		final String[] cmdarray = parseArgv(cmdline);
		return Execute(cmdarray, ps);
	}
	public static Process Execute(final String[] cmdarray, PrintStream ps) throws Exception{
		PrintWriter out = null;
		if (ps != null) {
			out = new PrintWriter(ps);
		}
		// With a null environment and directory, the child inherits this process's environment and
		// working directory, and no completion callback is run.
		return execute(cmdarray, null, null, out, null);
	}
	public static Process execute(final String cmdarray[], String envp[], File dir, final PrintWriter out, final Runnable finished) throws IOException {
		final Runtime rt = Runtime.getRuntime();
		final Process p = rt.exec(cmdarray, envp, dir);
		Runnable runnable = new Runnable(){
			public void run(){
				BufferedReader br = null;
				BufferedReader bre = null;
				BufferedWriter bw = null;
				try {
					br = new BufferedReader(new InputStreamReader(p.getInputStream()));
					bre = new BufferedReader(new InputStreamReader(p.getErrorStream()));
					bw = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
					boolean subProcessIsRunning = true;
					char[] inputBuffer = new char[128];
					int inputLength;
					// Keeps looping while the process is alive or either stream still has buffered
					// data, so output written just before exit is still relayed.
					while (subProcessIsRunning || br.ready() || bre.ready()) {
						while (br.ready()) {  // stdout
							// Reads up to 128 chars per call, and ready() guards each read so the
							// loop never blocks on an idle stream; stdout and stderr share one
							// buffer and one writer.
							if ((inputLength = br.read(inputBuffer, 0, inputBuffer.length)) != -1) {
								if (out != null) {
									out.print(new String(inputBuffer, 0, inputLength));
								}
							}
						}
						while (bre.ready()) {  // stderr
							if ((inputLength = bre.read(inputBuffer, 0, inputBuffer.length)) != -1) {
								if (out != null) {
									out.print(new String(inputBuffer, 0, inputLength));
								}
							}
						}
						try {
							// exitValue throws IllegalThreadStateException while the process runs,
							// and the empty catch swallows it so polling goes on; it returns only
							// once the process has ended.
							p.exitValue();
							subProcessIsRunning = false;
						}catch (Exception ex) {
						}
						if (out != null) {
							out.flush();
						}
						// Pauses 50 ms between polling rounds.
						Thread.sleep(50);
					}
				} catch (Exception ex) {
					ErrorLogger.exception("execute", ex); //NOI18N
				} finally {
					try { // close streams
						if (br != null){br.close();};
						if (bre != null){bre.close();};
						if (bw != null){bw.close();};
					} catch (IOException ex) {
					}
					if (finished != null) { // run finished runnable in swing thread
						// The callback runs on the AWT event thread, after all three streams are
						// closed.
						EventQueue.invokeLater(finished);
					}
				}
			}
		};
		Thread th = new Thread(runnable);
		// Priority 3 is below Thread.NORM_PRIORITY (5).
		th.setPriority(3);
		th.start();
		return p;
	}

	/**
	 * Splits a command line on unquoted spaces or tabs. Double quotes group words and are dropped,
	 * while a quote preceded by a backslash is kept literally along with the backslash. For
	 * example, a "b c" d yields [a, b c, d]. After each split the rest is trimmed, so runs of
	 * spaces give no empty arguments, and a blank string yields an empty array.
	 */
	public static String[] parseArgv(String cmd) {
		Vector v = new Vector(8);
		cmd = cmd.replace('\t', ' ');
		boolean quote = false;
		char c;
		char lastChar = '\0';
		String arg = "";
		cmd = cmd.trim();
		for (int i=0; i<cmd.length(); i++) {
			c = cmd.charAt(i);
			if (c == ' ' && !quote) {
				v.addElement(arg);
				cmd = cmd.substring(i).trim();
				lastChar = '\0';
				arg = "";
				// Set to -1 so the loop increment restarts the scan at index 0 of the shortened
				// string.
				i = -1;
				continue;
			}
			if (c == '\"' && lastChar != '\\') {
				quote = !quote;
			} else {
				arg += c;
			}
			lastChar = c;
		}
		// cmd is now the trimmed remainder holding the last argument, so it is empty only for
		// blank input.
		if (cmd.length() > 0) {
			v.addElement(arg);
		}
		String[] argv = (String[])v.toArray(new String[v.size()]);
		return argv;
	}

	/**
	 * Just a simple execute function which launches a commandline
	 * editor in a child thread.
	 * The $file entry in a commandline is replaced by the filename.
	 *
	 * @param cmdline  the editor command line
	 * @param file  the file to be opened
     * @param deleteAfterClose whether to delete the file when the process ends.
	 * @return the process
	 * @exception Exception
	 */
	public static Process editFile(String cmdline, File file, boolean deleteAfterClose) throws Exception{
		// insert filename over $file
		String idToken = "$file";
		// Only the first $file is replaced: vi $file with file x.txt becomes vi followed by the
		// file's absolute path.
		int idx = cmdline.indexOf(idToken);
		if (idx >= 0) {
			cmdline = cmdline.substring(0,idx) + file.getAbsolutePath() +
					cmdline.substring(idx+idToken.length(),cmdline.length());
		}
		Process proc = Execute(cmdline);

		// if deleteAfterClose != false then add a thread which deletes the file after the process is
		// finished.

		if (deleteAfterClose) {
			// Deletion runs in its own thread so this method returns without waiting for the
			// editor to exit.
			WatchDog watchdog = new RuntimeUtils.WatchDog(proc, file);
			watchdog.start();
		}
		return proc;
	}

	/**
	 * Blocks until the process exits and then deletes the file; an interrupt or other exception
	 * ends the thread without deleting.
	 */
	private static class WatchDog extends Thread
	{

		private final Process m_process;
		private final File m_tmpFile;

		public WatchDog(Process proc, File tmpFile) {
			m_process =proc;
			m_tmpFile = tmpFile;
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() 
		{
			try 
			{
				m_process.waitFor();
				m_tmpFile.delete();
			}catch(Exception e) 
			{}
		}
	}
}
