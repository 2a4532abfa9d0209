package com.vallerio.universaltranslator.yandex;

/**
 * The languages of the translator, each with the code that the translation service takes.
 */
public enum Language {
	ALBANIAN("sq"), ARABIC("ar"), ARMENIAN("hy"), AZERBAIJANI("az"), BELARUSIAN("be"),
	BULGARIAN("bg"), CHINESE_SIMPLIFIED("zh"), CHINESE_TRADITIONAL("zh-TW"), CROATIAN("hr"),
	CZECH("cs"), DANISH("da"), DUTCH("nl"), ENGLISH("en"), ESTONIAN("et"), FINNISH("fi"),
	FRENCH("fr"), GEORGIAN("ka"), GERMAN("de"), GREEK("el"), HEBREW("he"), HINDI("hi"),
	HUNGARIAN("hu"), INDONESIAN("id"), ITALIAN("it"), JAPANESE("ja"), KOREAN("ko"),
	LATVIAN("lv"), LITHUANIAN("lt"), MACEDONIAN("mk"), MALAY("ms"), NORWEGIAN("no"),
	PERSIAN("fa"), POLISH("pl"), PORTUGUESE("pt"), ROMANIAN("ro"), RUSSIAN("ru"), SERBIAN("sr"),
	SLOVAK("sk"), SLOVENIAN("sl"), SPANISH("es"), SWEDISH("sv"), TURKISH("tr"), UKRAINIAN("uk");

	private final String code;

	Language(String code) {
		this.code = code;
	}

	/**
	 * Returns the language for a code, or null when no language has it.
	 */
	public static Language fromString(String code) {
		for (Language language : values()) {
			if (language.code.equals(code))
				return language;
		}
		return null;
	}

	@Override
	public String toString() {
		return code;
	}
}
