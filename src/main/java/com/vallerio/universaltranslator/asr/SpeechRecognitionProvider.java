/*
 * Contract to start recognition in a language with a threshold, and to stop it.
 */
package com.vallerio.universaltranslator.asr;

public interface SpeechRecognitionProvider {
	public static final int ERROR_STOP_BY_USER = -2;
	public static final float TRESHOULD = 0.2f;
	public void stopListening();
	public void listen(String language,float treshould,SpeechListener speechListener);
}
