// Replacement for ffmpeg4android's GeneralUtils: the command is already split into arguments, so it is
// passed on as it stands.
package com.netcompss.ffmpeg4android;

public class GeneralUtils {

	public static String[] utilConvertToComplex(String[] command) {
		return command.clone();
	}
}
