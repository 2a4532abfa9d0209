/*
 * Inflates the about layout, fills its text view with the about string resource rendered from HTML
 * markup, and requests an ad for its AdView. newInstance records a section number in the
 * arguments, which nothing here reads back.
 */
package com.vallerio.universaltranslator.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.memetix.mst.language.Language;
import com.vallerio.universaltranslator.R;
import com.vallerio.universaltranslator.tts.TTSService;

/**
 * Shows the about content and an ad.
 */

public class AboutFragment extends Fragment {

	private final static String LOGTAG = "UT.OCRTranslationFragment";

	private Language userLanguage;

	private Language otherLanguage;

	private boolean isListening;

	private TTSService ttsService;

	/**
	 * Passing the section number through arguments keeps it when the framework re-creates the
	 * fragment.
	 */
	public static AboutFragment newInstance(int sectionNumber) {

		AboutFragment fragment = new AboutFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);

		return fragment;
	}

	private static final String ARG_SECTION_NUMBER = "section_number";

	public AboutFragment() {
		isListening = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container,
				false);
		initializeGUI(rootView);
		return rootView;
	}

	/**
	 * Html.fromHtml turns the string's markup into styled text; the AdView loads the ad in the
	 * background once the request is built.
	 */
	private void initializeGUI(View view) {

		TextView about = view.findViewById(R.id.about_content);
		about.setText(Html.fromHtml(getString(R.string.about_us_content)));
		
		//inizialize and show ad
		AdView mAdView = view.findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

}
