/*
 * Runs MainActivity under Robolectric from start to finish. setUp starts the local translate
 * server through Stubs and registers an activity for ACTION_RECOGNIZE_SPEECH, and only then builds
 * the activity, because onCreate sets up speech recognition. The helpers tap menus and microphones
 * and feed recognizer events through Robolectric shadows. They use Stubs.waitFor to run the main
 * looper while translation finishes off the main thread. Spoken text, speech rate and dialogs are
 * checked through the TextToSpeech and AlertDialog shadows. tearDown destroys the activity, which
 * runs onDestroy.
 */
package com.vallerio.universaltranslator;

import static com.vallerio.universaltranslator.Stubs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallerio.universaltranslator.fragment.MainFragment;
import com.vallerio.universaltranslator.util.LanguageManager;
import com.vallerio.universaltranslator.util.Utils;
import com.vallerio.universaltranslator.yandex.Language;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Stubs.startTranslateServer();
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.recognizer";
        recognizer.activityInfo.name = "Recognizer";
        // The package manager now reports an activity for the recognize-speech intent, and the
        // microphone tests rely on that when SpeechService is set up during onCreate.
        shadowOf(((Context) org.robolectric.RuntimeEnvironment.getApplication()).getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        start();
    }

    @After
    public void tearDown() {
        // Destroying the activity runs MainActivity.onDestroy and so shuts down the speech service
        // before the next test.
        controller.pause().stop().destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Building a second activity in the same application keeps its preferences, so tests use
     * restart to show that a setting was stored.
     */
    private void restart() {
        tearDown();
        start();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static int drawableOf(ImageView view) {
        // Flags are compared by the drawable resource they were created from, for example
        // R.drawable.italy.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private TextToSpeech tts() {
        // This is the engine of the most recently created TTSService, so after restart it refers
        // to the new activity's engine.
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    private List<String> spoken() {
        return shadowOf(tts()).getSpokenTextList();
    }

    private void chooseLanguage(int menuItem, Language language) {
        shadowOf(activity).clickMenuItem(menuItem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The row index comes from the same sorted list that MainActivity.chooseLanguage shows, so
        // indexOf picks the matching dialog row.
        shadowOf(dialog).clickOnItem(Arrays.asList(LanguageManager.getAvaiableLanguages()).indexOf(language));
    }

    /** Types a sentence, sends it from one side and returns its bubble once it is translated. */
    private LinearLayout send(boolean user, String text) throws Exception {
        LinearLayout bubbles = view(R.id.viewResult);
        // The new bubble is added at this index, so if two bubbles exist it is read from child 2.
        int count = bubbles.getChildCount();
        ((EditText) view(R.id.editTextQuery)).setText(text);
        view(user ? R.id.imageViewUserMicro : R.id.imageViewOtherMicro).performClick();
        // Both conditions are needed: the user microphone re-enables only when the work ends, and
        // the new bubble proves that it belongs to this sentence.
        waitFor(() -> view(R.id.imageViewUserMicro).isEnabled() && bubbles.getChildCount() > count);
        return (LinearLayout) bubbles.getChildAt(count);
    }

    private static String text(View bubble, int id) {
        return ((TextView) bubble.findViewById(id)).getText().toString();
    }

    private String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private SpeechRecognizer listen(int microphone) throws Exception {
        // The last intent is captured before the click, so the wait ends only when the tap has
        // actually started a new listening session.
        Intent before = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        view(microphone).performClick();
        waitFor(() -> shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != before);
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    @Test
    public void opensConversationWithFlagsMicrophonesTipAndBanner() {
        // With no stored choice both sides default to the English flag, and the help tip shows
        // while the middle microphone stays hidden.
        assertEquals(R.drawable.united_kingdom, drawableOf(view(R.id.imageViewUserFlag)));
        assertEquals(R.drawable.united_kingdom, drawableOf(view(R.id.imageViewOtherFlag)));
        assertEquals(R.drawable.mic, drawableOf(view(R.id.imageViewUserMicro)));
        assertEquals(R.drawable.mic, drawableOf(view(R.id.imageViewOtherMicro)));
        assertEquals(View.VISIBLE, view(R.id.helpView).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.middleMicroView).getVisibility());
        assertTrue(view(R.id.ad_view).isShown());
    }

    @Test
    public void dismissedTipStaysHiddenAfterRestart() {
        // Dismissing the tip has to be stored, because after restart the new activity still hides
        // it.
        view(R.id.cancelButton).performClick();
        assertEquals(View.INVISIBLE, view(R.id.helpView).getVisibility());
        restart();
        assertEquals(View.INVISIBLE, view(R.id.helpView).getVisibility());
    }

    @Test
    public void userSentenceIsTranslatedToOtherLanguageAndSpoken() throws Exception {
        // Marking Spanish as available lets the translation be spoken. Without it, the test below
        // gets the language_not_available dialog instead.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        chooseLanguage(R.id.action_other_language, Language.SPANISH);
        LinearLayout bubble = send(true, "Hello, how are you?");
        assertEquals("Hello, how are you?", text(bubble, R.id.textViewUserLanguage));
        assertEquals("Hola, cómo eres?", text(bubble, R.id.textViewOtherLanguage));
        // The progress bar is removed from the bubble once the translation arrives.
        assertNull(bubble.findViewById(R.id.progressBar));
        waitFor(() -> "Hola, cómo eres?".equals(shadowOf(tts()).getLastSpokenText()));
        // The engine was switched to the code of the language it speaks, here Spanish.
        assertEquals("es", shadowOf(tts()).getCurrentLanguage().getLanguage());
    }

    @Test
    public void otherSentenceIsTranslatedToUserLanguageAndSpoken() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        chooseLanguage(R.id.action_other_language, Language.SPANISH);
        LinearLayout bubble = send(false, "La casa es grande");
        assertEquals("La casa es grande", text(bubble, R.id.textViewOtherLanguage));
        assertEquals("The house is big", text(bubble, R.id.textViewUserLanguage));
        waitFor(() -> "The house is big".equals(shadowOf(tts()).getLastSpokenText()));
        assertEquals("en", shadowOf(tts()).getCurrentLanguage().getLanguage());
    }

    @Test
    public void translationWithoutVoiceShowsLanguageNotAvailable() throws Exception {
        chooseLanguage(R.id.action_other_language, Language.SPANISH);
        LinearLayout bubble = send(true, "Good morning");
        assertEquals("Buenos días", text(bubble, R.id.textViewOtherLanguage));
        // The translation still shows, but because no Spanish voice exists a dialog appears and
        // nothing is spoken.
        assertEquals(activity.getString(R.string.language_not_available), latestDialogMessage());
        assertTrue(spoken().isEmpty());
    }

    @Test
    public void failedTranslationShowsConnectionError() throws Exception {
        // English to English is a pair that the service does not translate.
        LinearLayout bubble = send(true, "Hello");
        // The typed text stays in the bubble even though the translation failed, and the other
        // microphone is enabled again.
        assertEquals("Hello", text(bubble, R.id.textViewUserLanguage));
        assertEquals("Internet Connection Error", latestDialogMessage());
        assertTrue(view(R.id.imageViewOtherMicro).isEnabled());
    }

    @Test
    public void tappedBubbleIsSpokenAgainSlower() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        chooseLanguage(R.id.action_other_language, Language.SPANISH);
        LinearLayout bubble = send(true, "I want a coffee");
        waitFor(() -> spoken().size() == 1);
        // The shadow stores the rate as a percentage: NORMAL_RATE 1.0 gives 100 here, and after
        // the tap SLOWER_RATE 0.6 gives 60.
        assertEquals(100, ((Bundle) ReflectionHelpers.getField(tts(), "mParams")).getInt("rate"));
        // Tapping a bubble speaks its translation a second time through speakSlower.
        bubble.performClick();
        waitFor(() -> spoken().size() == 2);
        assertEquals("Quiero un café", spoken().get(1));
        assertEquals(60, ((Bundle) ReflectionHelpers.getField(tts(), "mParams")).getInt("rate"));
    }

    @Test
    public void shareIconSendsTheTranslation() throws Exception {
        chooseLanguage(R.id.action_other_language, Language.SPANISH);
        LinearLayout bubble = send(true, "Where is the library?");
        bubble.findViewById(R.id.imageViewShare).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent carrying the translated text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Dónde es la biblioteca?", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chosenLanguagesChangeTheFlagsAndSurviveRestart() {
        // These picks are stored under language.user and language.other, and the flags after
        // restart are rebuilt from those stored codes.
        chooseLanguage(R.id.action_user_language, Language.ITALIAN);
        chooseLanguage(R.id.action_other_language, Language.JAPANESE);
        assertEquals(R.drawable.italy, drawableOf(view(R.id.imageViewUserFlag)));
        restart();
        assertEquals(R.drawable.italy, drawableOf(view(R.id.imageViewUserFlag)));
        assertEquals(R.drawable.japan, drawableOf(view(R.id.imageViewOtherFlag)));
    }

    @Test
    public void aboutShowsItsTextAndBackReturns() {
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // Fragment commits run asynchronously, so the looper is idled before the about view is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((TextView) view(R.id.about_content)).getText().toString().contains("two-way translator"));
        assertTrue(view(R.id.ad_view).isShown());
        // Back pops the about fragment's back stack entry, and the conversation's viewResult
        // exists again.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(view(R.id.viewResult));
    }

    @Test
    public void savesBytesUnderTheDataPath() throws Exception {
        // createDataPath has to run before saveToFile, and the file lands under the data path,
        // which ends in /Android/data/<package>/.
        Utils.createDataPath(activity);
        String path = Utils.saveToFile("data.bin", new byte[] {1, 2, 3});
        assertTrue(path.startsWith(Utils.getDataPath()));
        assertTrue(Utils.getDataPath().endsWith("/Android/data/" + activity.getPackageName() + "/"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void spokenSentenceIsTranslatedWhileThePinSweeps() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        chooseLanguage(R.id.action_other_language, Language.SPANISH);
        SpeechRecognizer recognizer = listen(R.id.imageViewOtherMicro);
        // The other-side microphone asks the recognizer for the other language's code, "es".
        assertEquals("es", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(View.VISIBLE, view(R.id.middleMicroView).getVisibility());
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        // The pin starts animating only when the recognizer reports that it is ready for speech.
        assertNotNull(view(R.id.pinView).getAnimation());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("Buenos días")));
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {0.9f});
        shadowOf(recognizer).triggerOnResults(results);
        // The Spanish sentence heard on the other side is translated into English and spoken, and
        // then the middle microphone hides again.
        waitFor(() -> "Good morning".equals(shadowOf(tts()).getLastSpokenText()));
        assertEquals(View.INVISIBLE, view(R.id.middleMicroView).getVisibility());
    }

    @Test
    public void emptyResultsCountAsNoMatchAndResultsWithoutScoresAreTranslated() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        SpeechRecognizer recognizer = listen(R.id.imageViewUserMicro);
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        // An empty result list is handled like a no-match. The apology is spoken, no bubble is
        // added, and the microphone comes back.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>());
        shadowOf(recognizer).triggerOnResults(results);
        waitFor(() -> !spoken().isEmpty() && view(R.id.imageViewUserMicro).isEnabled());
        assertEquals(List.of(activity.getString(R.string.speech_error_dont_understand)), spoken());
        recognizer = listen(R.id.imageViewUserMicro);
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        // The same bundle is reused without CONFIDENCE_SCORES, and the text still becomes the
        // first bubble.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("Good morning")));
        shadowOf(recognizer).triggerOnResults(results);
        LinearLayout bubbles = view(R.id.viewResult);
        waitFor(() -> bubbles.getChildCount() == 1 && view(R.id.imageViewUserMicro).isEnabled());
        assertEquals("Good morning", text(bubbles.getChildAt(0), R.id.textViewUserLanguage));
    }

    @Test
    public void recognizerErrorIsSpokenAndMicrophonesReturn() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        SpeechRecognizer recognizer = listen(R.id.imageViewUserMicro);
        // While one microphone listens, the other one is disabled.
        assertFalse(view(R.id.imageViewOtherMicro).isEnabled());
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        // A network error is spoken as the connection message, and then both microphones are
        // enabled again.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        waitFor(() -> !spoken().isEmpty());
        assertEquals(List.of(activity.getString(R.string.speech_error_connection_not_available)), spoken());
        assertTrue(view(R.id.imageViewUserMicro).isEnabled() && view(R.id.imageViewOtherMicro).isEnabled());
    }

    @Test
    public void recognizerDropsEarlyNoMatchAndReportsOnlyTheFirstError() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        SpeechRecognizer recognizer = listen(R.id.imageViewUserMicro);
        // The NO_MATCH that comes before onReadyForSpeech is dropped. After ready, only the first
        // error, NO_MATCH, is spoken and the later NETWORK error is ignored. The sleep and idle
        // give any late utterance time to appear before the single-item check.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        waitFor(() -> !spoken().isEmpty());
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(activity.getString(R.string.speech_error_dont_understand)), spoken());
    }

    @Test
    public void noMatchWithoutNetworkShowsConnectionMessageWhenNoVoice() {
        // With no active network and no voice added, a no-match ends in a dialog with the
        // connection message instead of speech.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The fragment is found by android.R.id.content, the container MainActivity puts it in.
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.processAsrError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.speech_error_connection_not_available), latestDialogMessage());
    }
}
