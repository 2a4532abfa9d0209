/*
 * Wraps the platform SpeechRecognizer as one shared recognizer that turns an utterance into text
 * for a SpeechListener. init stores the Activity, getInstance builds the instance on first use,
 * and listen, called off the main thread, posts the start of recognition to the UI thread. The
 * recognizer then calls the RecognitionListener methods, which pass the best hypothesis with its
 * score, or an error code, to the listener through Runner. stopByUser and isReadyForSpeech, reset
 * on each listen, decide which errors reach the listener.
 */
package com.vallerio.universaltranslator.asr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.vallerio.universaltranslator.util.Runner;

import java.util.ArrayList;
import java.util.List;

public class SpeechService implements RecognitionListener,
		SpeechRecognitionProvider {
	private static final String LOGTAG = "SpeechService";

	private static Activity activity;
	private static SpeechService instance;

	/**
	 * Throws when no activity on the device handles speech recognition, so getInstance fails
	 * rather than build an instance without a recognizer.
	 */
	private SpeechService() {		
		createRecognizer(activity);

        if (myASR == null)
        {
            throw new RuntimeException("Speech Recognition is not available");
        }
	}

	/**
	 * Takes effect only while no instance exists; once one is built, later calls are ignored until
	 * shutdown clears it.
	 */
	public synchronized static void init(Activity activity) {
		if (instance == null)
			SpeechService.activity = activity;
	}

	/**
	 * Builds lazily on the first call. init must come first, and both methods lock the class so
	 * only one instance is built.
	 */
	public synchronized static SpeechService getInstance() {
		if (instance == null) {
            if (activity == null)
            {
                throw new RuntimeException("Activity not set");
            }

            instance = new SpeechService();
        }

		return instance;
	}

	private static final String DEFAULT_LANG_MODEL = RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH;
	private static final int DEFAULT_MAX_RESULTS = 1;

	private boolean stopByUser = false;

	/**
	 * Score handed to the listener when no real score exists: in error callbacks and when the
	 * engine returns no confidence values.
	 */
	public float threshould;

	private SpeechRecognizer myASR;

    private boolean isReadyForSpeech = false;

	/**
	 * Creates the recognizer only if some activity resolves ACTION_RECOGNIZE_SPEECH; otherwise
	 * myASR stays null, which the constructor and listen both check.
	 */
	public void createRecognizer(Context mycontext) {
		Intent asrIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		List<ResolveInfo> list = mycontext.getPackageManager()
				.queryIntentActivities(asrIntent, 0);
		if (list.size() != 0) {
			myASR = SpeechRecognizer.createSpeechRecognizer(mycontext);
			myASR.setRecognitionListener(this);
		} else {
			// no speech recognition activity available
			myASR = null;
		}
	}

	/** ------------------------------ SpeechRecognitionProvider Implementation */
	//this method must not be called by the GUI thread
	@Override
	public void listen(String code,final float treshould,
			final SpeechListener speechList) {
		speechListener = speechList;
		this.stopByUser = false;
		this.threshould = treshould;

		// The guard runs after the fields are set, so a call rejected on the UI thread has already
		// replaced the listener and threshold.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException(
					"Syncrhronous Listen cannot be called from UI Thread");
		}

        // SpeechRecognizer must be driven from the main thread, so starting is posted there; any
        // exception becomes a notify with no text and error -1.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    listen(DEFAULT_LANG_MODEL, code,
                            DEFAULT_MAX_RESULTS);

                } catch (Exception e) {
                    Log.e(LOGTAG, "Exception", e);
                    threshould = 0;
                    notifySpeech(null, treshould, -1);
                }
            }

        });
	}

	private void listen(String lang, String language, int max) throws Exception {

		// Clearing both flags rearms processAsrError: one new error can be reported, and a
		// no-match is ignored until the engine signals it is ready.
		this.stopByUser = false;

		isReadyForSpeech = false;

		// Check if myASr is not null
		if (myASR == null) {
			// Without a recognizer the listener still gets a callback, with no text and error -55.
			Runner.run(new Runnable() {
				@Override
				public void run() {
					notifySpeech(null, threshould, -55);
				}
			});
		} else {

			Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, lang);
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);

			myASR.startListening(i);
		}
	}

	@Override
	public void stopListening() {
		// Does nothing when no recognizer was created.
		if (myASR != null)
			myASR.cancel();
	}

	/*------------------------------------ RecognitionListner Implementation */

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

    @Override
    public void onReadyForSpeech(Bundle params) {
        // From here on a no-match error is reported rather than dropped; speechListener must
        // already be set because it is used without a check.
        isReadyForSpeech = true;

        speechListener.notifyStartListening();
    }

	/** This callback is called when we have a result by the ASR Engine */
	@Override
	public void onResults(Bundle results) {
		if (results != null) {
			try {

				// confidence scores are only available since sdk version 14
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// The recognition list and the score array are parallel and best first;
					// processAsrResults reads index 0 of each.
					processAsrResults(results
							.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION),
							results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES));
				} else {
					processAsrResults(results
							.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION),null);
				}
			} catch (Exception e) {
				// Results that cannot be read, such as an empty list, count as no match.
				processAsrError(SpeechRecognizer.ERROR_NO_MATCH);
			}
		} else if (stopByUser) {
			processAsrError(0);
		} else {
			processAsrError(SpeechRecognizer.ERROR_NO_MATCH);
		}
	}

	@Override
	public void onError(int error) {
		processAsrError(error);
	}

	/**
	 * Takes the first Result returned by the ASR Engine and notifies it.
	 */
	public void processAsrResults(ArrayList<String> results, float[] confidences) {

        // Reports only the first hypothesis and its score, with error 0 meaning success. Without
        // scores the threshold stands in for the score.
        final String bestResult = results.get(0);
        final float bestConfidence = confidences != null && confidences.length > 0 ? confidences[0] : threshould;
		Runner.run(new Runnable() {
			@Override
			public void run() {
				notifySpeech(bestResult, bestConfidence, 0);
			}
		});

	}
	
	public void processAsrError(final int error) {

        // A no-match that arrives before onReadyForSpeech is dropped, so the listener hears
        // nothing for that attempt.
        if (error == SpeechRecognizer.ERROR_NO_MATCH && !isReadyForSpeech) return;

		// stopByUser acts as a once-only latch: the first error after listen is reported, and
		// later ones are swallowed until listen clears it.
		if (!stopByUser) {
			stopByUser = true;
			Runner.run(new Runnable() {
				@Override
				public void run() {
					notifySpeech(null, threshould, error);
				}
			});
		}
	}

	/**
	 * Clearing the singleton lets the next getInstance build a new recognizer from the Activity
	 * kept by init; a failing destroy is only printed.
	 */
	public void shutdown() {
		if (myASR != null)
			try {
				myASR.destroy();
			} catch (Exception e) {
                e.printStackTrace();
            }

        instance = null;
	}

	private SpeechListener speechListener;
	
	public SpeechListener getSpeechListener() {
		return speechListener;
	}
	
	public void setSpeechListener(SpeechListener speechListener) {
		this.speechListener = speechListener;
	}	
	
	/**
	 * Needs speechListener set by listen or setSpeechListener; with none, this throws
	 * NullPointerException.
	 */
	private void notifySpeech(String speech,float confidence,int error)
	{
		speechListener.notifySpeech(speech, confidence, error);
	}

}
