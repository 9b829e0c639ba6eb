// Replacement for ffmpeg4android's CommandValidationException: thrown for a command that is not ffmpeg's.
package com.netcompss.ffmpeg4android;

public class CommandValidationException extends Exception {

	public CommandValidationException(String message) {
		super(message);
	}
}
