/*
 * Contract for handing a speech recognition error code to a handler.
 */
package com.vallerio.universaltranslator.asr;

public interface SpeechErrorManager
{
	public void processAsrError(int error);	
}
