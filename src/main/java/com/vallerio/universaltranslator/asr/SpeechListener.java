/*
 * Receives recognized text with confidence and error code, plus listening-start events.
 */
package com.vallerio.universaltranslator.asr;

public interface SpeechListener {
	public void notifySpeech(String speech,float confidence,int error);
	public void notifyStartListening();	
}
