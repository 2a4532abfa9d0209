/*
 * Sets up the app-wide helpers, including preferences, logging, the cache file and speech
 * recognition, and then shows the conversation fragment in the activity's content view. That
 * fragment is kept in a field so later steps can reach it. The language menu items open a picker
 * that stores the chosen code and passes the language to the fragment. The about item stacks a
 * second fragment over the conversation. onDestroy shuts down the speech service whenever the
 * fragment holds one.
 */
package com.vallerio.universaltranslator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.vallerio.universaltranslator.adapter.ArrayAdapterWithIcon;
import com.vallerio.universaltranslator.asr.SpeechService;
import com.vallerio.universaltranslator.cache.Cache;
import com.vallerio.universaltranslator.fragment.AboutFragment;
import com.vallerio.universaltranslator.fragment.MainFragment;
import com.vallerio.universaltranslator.tts.TTSService;
import com.vallerio.universaltranslator.util.LanguageManager;
import com.vallerio.universaltranslator.util.LogManager;
import com.vallerio.universaltranslator.util.PrefUtils;
import com.vallerio.universaltranslator.util.Utils;
import com.vallerio.universaltranslator.yandex.Language;

import java.io.File;

/**
 * Sets up the app's services and shows the conversation (section 1) or the about screen (section 2).
 */
public class MainActivity extends FragmentActivity {

	private static final String LOGTAG = "UT.MainActivity";

	private MainFragment mainFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static contexts go first, because PrefUtils keeps its preferences in a static field
		// that later calls such as PrefUtils.putString in the language picker read.
		Utils.setContext(this);
		PrefUtils.setContext(this);
		LogManager.getInstance().setPackageName(getPackageName());
		// Cache reads this static path when it loads and saves, so it has to be set before the
		// first translation reaches Cache.getInstance.
		Cache.cacheFilePath = new File(getFilesDir(), "cache.ser").getAbsolutePath();
		// init has to come before the SpeechService.getInstance call below.
		SpeechService.init(this);

		mainFragment = MainFragment.newInstance(1);
		mainFragment.setTtsService(new TTSService(this));
		try {
			mainFragment.setSpeechService(SpeechService.getInstance());
		} catch (RuntimeException e) {
			// Without a recognizer only typing works.
			Log.e(LOGTAG, "No speech recognition", e);
		}
		// There is no back stack entry here, so pressing Back on the conversation leaves the
		// activity.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mainFragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_user_language) {
			chooseLanguage(true);
		} else if (id == R.id.action_other_language) {
			chooseLanguage(false);
		} else if (id == R.id.action_about) {
			// addToBackStack lets Back pop the about screen and bring back the conversation
			// fragment.
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, AboutFragment.newInstance(2))
					.addToBackStack(null).commit();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void chooseLanguage(final boolean isUser) {
		// The dialog lists names in this array's order, so which in onClick indexes the same
		// array. Picking the third row, for example, selects languages[2].
		final Language[] languages = LanguageManager.getAvaiableLanguages();
		String[] names = new String[languages.length];
		Integer[] flags = new Integer[languages.length];
		for (int i = 0; i < languages.length; i++) {
			names[i] = LanguageManager.getLanguageString(languages[i]);
			flags[i] = LanguageManager.getLanguageDrawable(languages[i]);
		}
		new AlertDialog.Builder(this)
				.setTitle(isUser ? R.string.action_user_language : R.string.action_other_language)
				.setAdapter(new ArrayAdapterWithIcon(this, names, flags), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Language language = languages[which];
						// The stored value is the short code from Language.toString(), for example
						// "es" for SPANISH, which Language.fromString maps back.
						PrefUtils.putString(isUser ? "language.user" : "language.other", language.toString());
						if (isUser)
							mainFragment.setUserLanguage(language);
						else
							mainFragment.setOtherLanguage(language);
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// The speech service is null when SpeechService.getInstance threw in onCreate.
		if (mainFragment.getSpeechService() != null)
			mainFragment.getSpeechService().shutdown();
		super.onDestroy();
	}
}
