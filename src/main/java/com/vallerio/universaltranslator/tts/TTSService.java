/*
 * Wraps one TextToSpeech engine. The engine is created in the constructor, and its init callback
 * only logs the status. Both public speak methods go through one private method that sets the
 * rate, 1.0 or 0.6, and then speaks with QUEUE_FLUSH, so a new sentence cuts off the one still
 * playing.
 */
package com.vallerio.universaltranslator.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * Speaks text through the platform TextToSpeech engine.
 */
public class TTSService {

	private static final String LOGTAG = "UT.TTSService";

	private static final float NORMAL_RATE = 1.0f;

	private static final float SLOWER_RATE = 0.6f;

	private final TextToSpeech textToSpeech;

	public TTSService(Context context) {
		textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				Log.d(LOGTAG, "onInit " + status);
			}
		});
	}

	/**
	 * @param locale a language code as Language.toString() gives it, such as "es" or "zh-TW"
	 */
	public boolean isLanguageAvailable(String locale) {
		// Any result from LANG_AVAILABLE upward counts as available. Negative results, meaning
		// missing data or an unsupported language, return false. "zh-TW" parses to language zh
		// with region TW.
		return textToSpeech.isLanguageAvailable(Locale.forLanguageTag(locale)) >= TextToSpeech.LANG_AVAILABLE;
	}

	public void setLocale(String locale) {
		textToSpeech.setLanguage(Locale.forLanguageTag(locale));
	}

	public void speak(String text) {
		speak(text, NORMAL_RATE);
	}

	public void speakSlower(String text) {
		speak(text, SLOWER_RATE);
	}

	/**
	 * synchronized keeps the setSpeechRate and speak pair from interleaving with another thread's
	 * call, which could make one sentence play at the other sentence's rate.
	 */
	private synchronized void speak(String text, float rate) {
		textToSpeech.setSpeechRate(rate);
		textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
	}
}
