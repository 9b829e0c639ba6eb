// Replacement for ffmpeg4android's LoadJNI: hands the command on to the ffmpeg program on the PATH
// (Debian's), in the work folder, and waits for it; a failure carries ffmpeg's output.
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;

import java.io.File;
import java.io.IOException;

public class LoadJNI {

	/**
	 * The library runs ffmpeg inside the app's process through native code; here it is a separate
	 * process with its own exit status.
	 */
	public void run(String[] command, String workFolder, Context context)
			throws CommandValidationException, IOException, InterruptedException {
		if (command.length == 0 || !"ffmpeg".equals(command[0])) {
			throw new CommandValidationException("not an ffmpeg command");
		}
		Process process = new ProcessBuilder(command).directory(new File(workFolder))
				.redirectInput(new File("/dev/null")).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		int exit = process.waitFor();
		if (exit != 0) {
			throw new IOException("ffmpeg exited with " + exit + ": " + output);
		}
	}
}
