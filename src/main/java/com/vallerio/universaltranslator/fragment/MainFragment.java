/*
 * Runs a two-sided spoken translator: each of two microphone buttons stands for one speaker, and
 * each utterance becomes a bubble showing the source text and its translation, which is then
 * spoken aloud. A tap goes through onClick, which either starts recognition on the injected
 * SpeechService with this fragment as listener or, when text was typed, feeds that text straight
 * into notifySpeech with error code 0. notifySpeech moves onto the UI thread and sends errors to
 * processAsrError. Otherwise it builds a bubble, whose translation runs through Runner and is
 * posted back to the UI. The speaking side is carried between these steps as the tag of
 * editTextQuery. TTSService and SpeechService arrive through setters and must be set before
 * bubbles are built or tapped.
 */
package com.vallerio.universaltranslator.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vallerio.universaltranslator.R;
import com.vallerio.universaltranslator.asr.SpeechListener;
import com.vallerio.universaltranslator.asr.SpeechService;
import com.vallerio.universaltranslator.translator.TranslatorAWS;
import com.vallerio.universaltranslator.tts.TTSService;
import com.vallerio.universaltranslator.util.LanguageManager;
import com.vallerio.universaltranslator.util.PrefUtils;
import com.vallerio.universaltranslator.util.Runner;
import com.vallerio.universaltranslator.util.Utils;
import com.vallerio.universaltranslator.yandex.Language;

public class MainFragment extends Fragment implements View.OnClickListener, SpeechListener {

    /**
     * Bundle key for the section number; the no-argument constructor stores 1 under it.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String LOGTAG = "UT.MainFragment";

    private LinearLayout mainView;
    private TTSService ttsService;
    private SpeechService speechService;
    private EditText editTextQuery;
    private ImageView imageViewUserMicrophone,imageViewOtherMicrophone;
    private ImageView imageViewUserFlag, imageViewOtherFlag;
    private Language userLanguage, otherLanguage;
    private View middleMicroView,pinView,helpView;
    private TranslateAnimation pinAnimation;

    /**
     * Sets section 1 so the fragment has arguments even when it is created without newInstance.
     */
    public MainFragment() {
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, 1);
        setArguments(args);
    }
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static MainFragment newInstance(int sectionNumber) {
        // The arguments set by the constructor are replaced here by a new bundle holding the
        // requested number.
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initializeGUI(view);
        return view;
    }

    /**
     * Binds views, wires listeners, loads both languages from preferences, builds the pin
     * animation and decides whether the tip is shown. The flag views must be bound before
     * setUserLanguage and setOtherLanguage are called, since both set their images.
     */
    private void initializeGUI(final View view){

        mainView=view.findViewById(R.id.viewResult);
        editTextQuery=view.findViewById(R.id.editTextQuery);
        imageViewUserMicrophone=view.findViewById(R.id.imageViewUserMicro);
        imageViewOtherMicrophone=view.findViewById(R.id.imageViewOtherMicro);
        imageViewUserFlag=view.findViewById(R.id.imageViewUserFlag);
        imageViewOtherFlag=view.findViewById(R.id.imageViewOtherFlag);
        middleMicroView=view.findViewById(R.id.middleMicroView);
        pinView=view.findViewById(R.id.pinView);
        helpView=view.findViewById(R.id.helpView);

        ImageButton cancelButton=view.findViewById(R.id.cancelButton);
        // Recording DISPLAY_TIP as true keeps the tip hidden on later creations, through the check
        // at the end of this method.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpView.setVisibility(View.INVISIBLE);
                PrefUtils.putBoolean("DISPLAY_TIP", true);
            }
        });

        // The listening indicator stays hidden until a voice session starts in onClick.
        middleMicroView.setVisibility(View.INVISIBLE);

        AdView mAdView = view.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        editTextQuery.addTextChangedListener(new TextWatcher() {
            // Makes the icon swap run once, when the field goes from empty to non-empty, rather
            // than on every keystroke.
            boolean changed=false;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(editTextQuery.getText().length()>0){
                    if(!changed){
                        // Clearing the background removes the pressed highlight left by a voice
                        // session.
                        imageViewUserMicrophone.setBackgroundResource(0);
                        imageViewUserMicrophone.setImageResource(R.drawable.ic_action_send_now);
                        imageViewOtherMicrophone.setBackgroundResource(0);
                        imageViewOtherMicrophone.setImageResource(R.drawable.ic_action_send_now_l);
                        changed=true;
                    }
                }else{
                    // Resetting the flag lets the next non-empty text swap the icons again; the
                    // empty field restores both microphone icons.
                    changed=false;
                    imageViewUserMicrophone.setImageResource(R.drawable.mic);
                    imageViewOtherMicrophone.setImageResource(R.drawable.mic);

                }
                // Typing while recognition is active stops the recognizer, so typed text takes
                // over from voice input.
                if(isListening){
                    if(speechService!=null)
                        speechService.stopListening();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imageViewUserMicrophone.setOnClickListener(this);
        imageViewOtherMicrophone.setOnClickListener(this);
        // Languages are stored as strings and parsed with Language.fromString; the user side
        // defaults to LanguageManager's default and the other side to English.
        String userLanguageString= PrefUtils.getString("language.user",LanguageManager.getDefaultLanguage().toString());
        String otherLanguageString=PrefUtils.getString("language.other", Language.ENGLISH.toString());
        setUserLanguage(Language.fromString(userLanguageString));
        setOtherLanguage(Language.fromString(otherLanguageString));

        // Slides the pin from 10% to 90% of the parent's width with no vertical movement, 800 ms
        // per pass, reversing forever until notifySpeech cancels it.
        pinAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.1f, Animation.RELATIVE_TO_PARENT, 0.9f,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        pinAnimation.setDuration(800);
        pinAnimation.setRepeatCount(Animation.INFINITE);
        pinAnimation.setRepeatMode(Animation.REVERSE);
        pinAnimation.setFillAfter(true);
        // The tip stays visible until it has been dismissed once with the cancel button.
        if(!PrefUtils.getBoolean("DISPLAY_TIP", false)){
            helpView.setVisibility(View.VISIBLE);
        }else{
            helpView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private boolean isListening=false;


    /**
     * Handles both microphone buttons: empty field means voice input, non-empty means send the
     * typed text.
     */
    @Override
    public void onClick(View v) {

        // Any view other than the user microphone is treated as the other speaker's button.
        final boolean isUser=v==imageViewUserMicrophone;

        // The side must be stored before recognition starts, because notifySpeech reads it back as
        // a boolean after the asynchronous result arrives.
        editTextQuery.setTag(isUser);

        final String recognizedText=editTextQuery.getText().toString().trim();
        // Voice path: highlight the pressed button, disable both so no second session can start,
        // show the indicator, then start listening after 5 ms in the speaker's own language.
        if(recognizedText.isEmpty()){
            if(isUser)
                imageViewUserMicrophone.setBackgroundResource(R.drawable.bkg_tab_over);
            else
                imageViewOtherMicrophone.setBackgroundResource(R.drawable.bkg_tab_over);
            imageViewUserMicrophone.setEnabled(false);
            imageViewOtherMicrophone.setEnabled(false);
            middleMicroView.setVisibility(View.VISIBLE);
            Runner.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (speechService != null) {
                        // Passing this as listener routes results and the start signal back to
                        // notifySpeech and notifyStartListening.
                        speechService.listen((isUser ? userLanguage : otherLanguage).toString(), SpeechService.TRESHOULD, MainFragment.this);
                    }
                }
            }, 5);
        }else{
            // Typed path: hide the keyboard, disable both buttons, clear the field, then handle
            // the text as if recognition had succeeded, with confidence 0 and error 0.
            Log.d(LOGTAG, "Recognized text "+recognizedText);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTextQuery.getWindowToken(), 0);
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            imageViewUserMicrophone.setEnabled(false);
            imageViewOtherMicrophone.setEnabled(false);
            // Clearing the field fires the text watcher with empty text, which brings back the
            // microphone icons.
            editTextQuery.setText("");
            Runner.runDelayed(new Runnable() {
                @Override
                public void run() {
                    notifySpeech(recognizedText, 0, 0);
                }
            }, 10);
        }
    }

    /**
     * Listener callback; the work is posted to the UI thread. A nonzero errorCode clears
     * highlights, re-enables the buttons and reports the error. Zero builds a bubble, and the
     * buttons stay disabled until translation completes.
     */
    @Override
    public void notifySpeech(final String text, float confidence, final int errorCode) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOGTAG, "notifySpeech thread " + text+" "+errorCode);
                pinAnimation.cancel();
                pinAnimation.reset();
                middleMicroView.setVisibility(View.INVISIBLE);
                if(errorCode!=0){
                    imageViewUserMicrophone.setBackgroundResource(0);
                    imageViewOtherMicrophone.setBackgroundResource(0);
                    imageViewUserMicrophone.setEnabled(true);
                    imageViewOtherMicrophone.setEnabled(true);
                    processAsrError(errorCode);
                }else{
                    // The unboxing cast requires onClick to have set the tag first; every path
                    // into this method passes through onClick.
                    notifySpeech(text, (boolean) editTextQuery.getTag());
                }
            }
        });
    }

    @Override
    public void notifyStartListening() {
        // Starts the pin sweep once the recognizer reports it is listening.
        pinView.startAnimation(pinAnimation);
    }

    /**
     * Builds one conversation bubble, appends it, attaches share and tap-to-replay handlers, and
     * starts the translation.
     */
    public void notifySpeech(final String recognizedText, final boolean isUser){
        imageViewUserMicrophone.setBackgroundResource(0);
        imageViewOtherMicrophone.setBackgroundResource(0);

        TextView textViewSpeech;
        final TextView textViewGoogleTranslate;
        LinearLayout linearLayoutAll;
        View viewSecond;
        ImageView userImageViewFlag,otherImageViewFlag;
        // The target is always the opposite side: a user utterance is translated into
        // otherLanguage, and the other speaker's into userLanguage.
        final Language language=isUser?otherLanguage:userLanguage;
        final ImageView imageViewShare;
        final ProgressBar progressBar;
        // The two layouts reuse the same ids with roles swapped. For the user,
        // textViewUserLanguage holds the source and textViewOtherLanguage the translation; for the
        // other speaker it is the reverse.
        if(isUser){
            linearLayoutAll=(LinearLayout)View.inflate(getActivity(), R.layout.user_text, null);
            textViewSpeech =linearLayoutAll.findViewById(R.id.textViewUserLanguage);
            textViewGoogleTranslate =linearLayoutAll.findViewById(R.id.textViewOtherLanguage);
            userImageViewFlag=linearLayoutAll.findViewById(R.id.imageViewUserFlag);
            otherImageViewFlag=linearLayoutAll.findViewById(R.id.imageViewOtherFlag);
            // If a flag lookup throws, the bubble is still shown, just without flags.
            try {
                userImageViewFlag.setImageResource(LanguageManager.getLanguageDrawable(userLanguage));
                otherImageViewFlag.setImageResource(LanguageManager.getLanguageDrawable(otherLanguage));
            }catch (Exception e){

            }
            viewSecond=linearLayoutAll.findViewById(R.id.viewOtherLanguage);
            imageViewShare=linearLayoutAll.findViewById(R.id.imageViewShare);
            progressBar=linearLayoutAll.findViewById(R.id.progressBar);


        }else{
            linearLayoutAll=(LinearLayout)View.inflate(getActivity(), R.layout.other_text, null);
            textViewSpeech =linearLayoutAll.findViewById(R.id.textViewOtherLanguage);
            textViewGoogleTranslate =linearLayoutAll.findViewById(R.id.textViewUserLanguage);
            otherImageViewFlag=linearLayoutAll.findViewById(R.id.imageViewOtherFlag);
            userImageViewFlag=linearLayoutAll.findViewById(R.id.imageViewUserFlag);
            try {
                otherImageViewFlag.setImageResource(LanguageManager.getLanguageDrawable(otherLanguage));
                userImageViewFlag.setImageResource(LanguageManager.getLanguageDrawable(userLanguage));
            }catch (Exception e){

            }
            viewSecond=linearLayoutAll.findViewById(R.id.viewUserLanguage);
            imageViewShare=linearLayoutAll.findViewById(R.id.imageViewShare);
            progressBar=linearLayoutAll.findViewById(R.id.progressBar);
        }

        textViewSpeech.setText(recognizedText);
        textViewGoogleTranslate.setText("");
        // The target locale is kept as the tag so the tap handler can replay in the right
        // language.
        textViewGoogleTranslate.setTag(language.toString());


        // Shares whatever the translation view holds at tap time as plain text; it is empty before
        // the translation arrives.
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewShare.setBackgroundResource(R.drawable.bkg_tab_over);
                String shareBody = textViewGoogleTranslate.getText().toString();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                getActivity().startActivity(Intent.createChooser(sharingIntent, null));
            }
        });


        // The translation section is detached while translating and appended back to the end of
        // its container when the result arrives. The container is also used to post results onto
        // the UI thread.
        final LinearLayout containerView=(LinearLayout)viewSecond.getParent();
        containerView.removeView(viewSecond);


        addView(linearLayoutAll);

        // Tapping the bubble replays the translation more slowly in the stored locale, or shows a
        // dialog if TTS lacks that locale.
        linearLayoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewGoogleTranslate.setBackgroundResource(R.drawable.bkg_tab_over);
                // The 10 ms delay lets the highlight appear before the availability check and
                // playback start.
                textViewGoogleTranslate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                final String locale = (String) textViewGoogleTranslate.getTag();
                Log.d(LOGTAG, "locale " + locale);
                if (!ttsService.isLanguageAvailable(locale)) {
                    textViewGoogleTranslate.setBackgroundResource(0);
                    Utils.showMessageDialog(getActivity(), getActivity().getString(R.string.language_not_available));
                } else {
                    ttsService.setLocale(locale);
                            Runner.run(new Runnable() {
                                @Override
                                public void run() {
                                    ttsService.speakSlower(textViewGoogleTranslate.getText().toString());
                                }
                            });
                    textViewGoogleTranslate.setBackgroundResource(0);
                }
                    }
                }, 10);
            }
        });


        // Translation runs through Runner, and every UI change afterwards is posted back through
        // containerView.
        Runner.run(new Runnable() {
            @Override
            public void run() {
                try{
                    TranslatorAWS translatorAWS=TranslatorAWS.getInstance(null);
                    // The source and target languages swap with the speaker; this matches the
                    // locale stored on the translation view.
                    final String translatedText = translatorAWS.translate(recognizedText, isUser? userLanguage: otherLanguage, isUser? otherLanguage: userLanguage);
                    containerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((LinearLayout)progressBar.getParent()).removeView(progressBar);
                            // On success: the progress bar is removed, the translation is shown
                            // and spoken if the locale is available, the section is re-attached
                            // and both buttons are enabled again.
                            viewSecond.setVisibility(View.VISIBLE);
                            textViewGoogleTranslate.setText(translatedText);
                            final String locale=(isUser?otherLanguage:userLanguage).toString();
                            if(ttsService.isLanguageAvailable(locale)){
                                ttsService.setLocale(locale);
                                // Playback is issued through Runner instead of directly inside the
                                // posted UI runnable.
                                Runner.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        ttsService.speak(translatedText);
                                    }
                                });
                            }else{
                                Utils.showMessageDialog(getActivity(), getActivity().getString(R.string.language_not_available));
                            }
                            containerView.addView(viewSecond);
                            imageViewUserMicrophone.setEnabled(true);
                            imageViewOtherMicrophone.setEnabled(true);
                        }
                    },20);

                }catch (Exception e){
                    e.printStackTrace();
                    containerView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((LinearLayout)progressBar.getParent()).removeView(progressBar);
                            Utils.showMessageDialog(getActivity(),"Internet Connection Error");
                            imageViewUserMicrophone.setEnabled(true);
                            imageViewOtherMicrophone.setEnabled(true);
                        }
                    });
                }
            }
        });

    }

    /**
     * Maps SpeechRecognizer error codes to a message. For example, ERROR_NO_MATCH with a network
     * measure below Utils.NETWORK_TRESHOULD gives the connection message, and at or above it gives
     * the "don't understand" message. ERROR_NETWORK and ERROR_NETWORK_TIMEOUT also give the
     * connection message. ERROR_SPEECH_TIMEOUT and every other code are only logged.
     */
    public void processAsrError(int error) {
        Log.d(LOGTAG, "processAsrError "+error);
        String errorMsg=null;
        if(error==SpeechRecognizer.ERROR_NO_MATCH){
            Log.e(LOGTAG,"Speech Error: ERROR_NO_MATCH");
            if(Utils.getNetworkMeasure()<Utils.NETWORK_TRESHOULD){
                errorMsg=getResources().getString(R.string.speech_error_connection_not_available);
            }else{
                errorMsg=getResources().getString(R.string.speech_error_dont_understand);
            }
        }else if(error==SpeechRecognizer.ERROR_NETWORK){
            errorMsg=getResources().getString(R.string.speech_error_connection_not_available);
        }else if(error==SpeechRecognizer.ERROR_NETWORK_TIMEOUT){
            errorMsg=getResources().getString(R.string.speech_error_connection_not_available);
        }else if(error==SpeechRecognizer.ERROR_SPEECH_TIMEOUT){
            Log.e(LOGTAG,"Speech Error: ERROR_SPEECH_TIMEOUT");
        }else{
            Log.e(LOGTAG,"Speech Error: ERROR: " +error);
        }

        if(errorMsg!=null){
            final String msg=errorMsg;
            // A message is spoken in the user's language when TTS supports it; otherwise it is
            // shown in a dialog.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String userLocale=userLanguage.toString();
                    if(ttsService.isLanguageAvailable(userLocale)){
                        ttsService.setLocale(userLocale);
                        Runner.run(new Runnable() {
                            @Override
                            public void run() {
                                ttsService.speak(msg);
                            }
                        });
                    }else{
                        Utils.showMessageDialog(getActivity(), msg);
                    }
                }
            });
        }
        // The recognizer is stopped for every error code, including those that produce no message.
        if(speechService!=null)
         speechService.stopListening();
    }

    /**
     * Appends a bubble to the result list and schedules a scroll to it.
     */
    public void addView(View view){
        mainView.addView(view);
        scrollBottom(view);
    }


    /**
     * Requires mainView's parent to be a ScrollView. The 300 ms delay gives the new child time to
     * be laid out, so the scroll reaches the real bottom before the view takes focus.
     */
    public void scrollBottom(final View view){
        final ScrollView scrollview = (ScrollView)mainView.getParent();
        scrollview.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                view.requestFocus();
            }
        },300);
    }

    public TTSService getTtsService() {
        return ttsService;
    }

    /**
     * Injected by the owner; speech playback in bubbles, replay and error messages all go through
     * this service.
     */
    public void setTtsService(TTSService ttsService) {
        this.ttsService = ttsService;
    }



    public SpeechService getSpeechService() {
        return speechService;
    }

    /**
     * Injected by the owner; listening starts only when this is non-null.
     */
    public void setSpeechService(SpeechService speechService) {
        this.speechService = speechService;
    }

    /**
     * Stores the language and updates the header flag only when LanguageManager returns something
     * other than -1; otherwise the previous image stays.
     */
    public void setUserLanguage(Language userLanguage) {
        this.userLanguage = userLanguage;
        int drawable = LanguageManager.getLanguageDrawable(userLanguage);
        if(drawable!=-1)
            imageViewUserFlag.setImageResource(drawable);
    }

    public void setOtherLanguage(Language otherLanguage) {
        // Same rule as setUserLanguage, applied to the other speaker's language and header flag.
        this.otherLanguage = otherLanguage;
        int drawable = LanguageManager.getLanguageDrawable(otherLanguage);
        if(drawable!=-1)
            imageViewOtherFlag.setImageResource(drawable);
    }
}
