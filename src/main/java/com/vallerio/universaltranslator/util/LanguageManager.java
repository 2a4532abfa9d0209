/*
 * Maps each supported translation Language to a flag drawable resource and derives display names,
 * a sorted list of offered languages, locale-based lookups and three-letter ISO 639-2 codes from
 * it. The static map is filled once when the class loads. It is the only source for both the flag
 * lookup and the available-language list, so a language left out of it gets no flag (-1) and is
 * not offered. Display names come from the enum constant name via Utils.toProperCase, and the list
 * is sorted by those names.
 */
package com.vallerio.universaltranslator.util;

import com.vallerio.universaltranslator.R;
import com.vallerio.universaltranslator.yandex.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LanguageManager {
	
	/**
	 * Keyed by enum constant, so each language appears at most once. Flag values need not be
	 * unique: both Chinese variants share one drawable.
	 */
	private static HashMap<Language, Integer> languageMap = new HashMap<Language, Integer>();
	
	static {
		
		languageMap.put(Language.ALBANIAN, R.drawable.albania);
		languageMap.put(Language.ARMENIAN, R.drawable.armenia);
		languageMap.put(Language.AZERBAIJANI, R.drawable.azerbaijan);
		languageMap.put(Language.BELARUSIAN, R.drawable.belarus);
		languageMap.put(Language.ARABIC, R.drawable.saudi_arabia);
		languageMap.put(Language.BULGARIAN, R.drawable.bulgaria);
		languageMap.put(Language.CROATIAN, R.drawable.croatia);
		languageMap.put(Language.CHINESE_TRADITIONAL, R.drawable.china);
		languageMap.put(Language.CZECH, R.drawable.czech_republic);
		languageMap.put(Language.DANISH, R.drawable.denmark);
		languageMap.put(Language.DUTCH, R.drawable.netherlands);
		languageMap.put(Language.ENGLISH, R.drawable.united_kingdom);
		languageMap.put(Language.ESTONIAN, R.drawable.estonia);
		languageMap.put(Language.FINNISH, R.drawable.finland);
		languageMap.put(Language.FRENCH, R.drawable.france);
		languageMap.put(Language.GEORGIAN, R.drawable.georgia);		
		languageMap.put(Language.GERMAN, R.drawable.germany);
		languageMap.put(Language.GREEK, R.drawable.greece);
		languageMap.put(Language.HEBREW, R.drawable.israel);
		languageMap.put(Language.HINDI, R.drawable.india);
		languageMap.put(Language.HUNGARIAN, R.drawable.hungary);
		languageMap.put(Language.INDONESIAN, R.drawable.indonesia);
		languageMap.put(Language.ITALIAN, R.drawable.italy);
		languageMap.put(Language.JAPANESE, R.drawable.japan);
		languageMap.put(Language.KOREAN, R.drawable.south_korea);
		languageMap.put(Language.LATVIAN, R.drawable.latvia);
		languageMap.put(Language.LITHUANIAN, R.drawable.lithuania);
		languageMap.put(Language.MACEDONIAN, R.drawable.macedonia);
		languageMap.put(Language.MALAY, R.drawable.malaysia);
		languageMap.put(Language.NORWEGIAN, R.drawable.norway);
		languageMap.put(Language.PERSIAN, R.drawable.iran);
		languageMap.put(Language.POLISH, R.drawable.poland);
		languageMap.put(Language.PORTUGUESE, R.drawable.portugal);
		languageMap.put(Language.ROMANIAN, R.drawable.romania);
		languageMap.put(Language.RUSSIAN, R.drawable.russia);
		languageMap.put(Language.SERBIAN, R.drawable.serbia);
		languageMap.put(Language.SLOVAK, R.drawable.slovakia);
		languageMap.put(Language.SLOVENIAN, R.drawable.slovenia);
		languageMap.put(Language.SPANISH, R.drawable.spain);
		languageMap.put(Language.SWEDISH, R.drawable.sweden);
		languageMap.put(Language.TURKISH, R.drawable.turkey);
		languageMap.put(Language.UKRAINIAN, R.drawable.ukraine);
		// Shares the china drawable with CHINESE_TRADITIONAL, so a flag alone cannot tell the two
		// apart.
		languageMap.put(Language.CHINESE_SIMPLIFIED, R.drawable.china);
	}
	
	
	/**
	 * Upper-cases the first character and lower-cases the rest, for example ENGLISH gives
	 * "English" and CHINESE_SIMPLIFIED gives "Chinese_simplified". The underscore is kept.
	 */
	public static String getLanguageString(Language language){	 
		return Utils.toProperCase(language.name());
	}
	
	public static int getLanguageDrawable(Language language){
		// Checked first because get returns null for an absent key, and unboxing that null into
		// the int return would throw a NullPointerException. -1 signals that no flag exists.
		if(languageMap.containsKey(language))
			return languageMap.get(language);
		else 
			return -1;
	}
	
	public static Language[] getAvaiableLanguages(){
		Set<Language> set = languageMap.keySet();
		// Copies the key set into a new list so that sorting does not touch the map itself.
		List<Language> list = new ArrayList<Language>(set);
		Collections.sort(list, new Comparator<Language>() {

			public int compare(Language lang1, Language lang2) {
				// Uses plain String.compareTo on the display names, for example "Albanian" sorts
				// before "Arabic" because 'l' precedes 'r'.
				return getLanguageString(lang1).compareTo(getLanguageString(lang2));
			}
		});
		
		// Sized exactly, so toArray fills this array in place rather than allocating another.
		Language[] languages = new Language[list.size()];
		list.toArray(languages);
		return languages;
	}
	
	public static Language getLanguage(Locale locale) {
		// Uses only the locale's language code, so country and variant are ignored and locales
		// that share a language code map to the same Language.
		return Language.fromString(locale.getLanguage());
	}
	
	public static Language getDefaultLanguage() {
		Language language = Language.fromString(Locale.getDefault().getLanguage());
		// Falls back to ENGLISH when the device's language code finds no Language, so callers
		// always get a non-null value.
		if(language == null) {
			language = Language.ENGLISH;
		}
		return language;
	}
	
	public static String getLanguageISO3Code(Language language) {
		// Relies on toString yielding a code that Locale accepts. getISO3Language throws
		// MissingResourceException when no three-letter code exists.
		Locale locale = new Locale(language.toString());
		return locale.getISO3Language();
	}
}
