/*
 * Keeps translations in memory per language pair, queues each added one for syncing, and persists
 * the whole object with Java serialization. getInstance loads it from cacheFilePath or, when
 * loading fails for any reason, starts empty; addTranslation writes to both maps, getTranslation
 * reads the per-pair map, and save writes everything back. cacheFilePath must be set before the
 * first getInstance or save. Static fields, MAXAGE among them, are not part of the saved object.
 */
package com.vallerio.universaltranslator.cache;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 *         Translated items are stored in a map with this structure:
 *         [K: source language code + translated language Code, V: a map of
 *         <sourceText,TranslationItem>]. Added items are also put in the
 *         itemsToSyncMap. This structure is also cached in disk.
 * 
 */
public class Cache implements Serializable {

	private static final String LOGTAG = "UT.Cache";

	private static final long serialVersionUID = -6603510983316003000L;

	private static Cache instance;

	public static String cacheFilePath;

	private static String OBJECTCLASS = "TranslationItem";

	/**
	 * Sixty days in milliseconds: 60 × 24 × 60 × 60 × 1000 = 5,184,000,000, which needs the L
	 * suffix to stay out of int overflow.
	 */
	private static long MAXAGE = 60L * 24 * 60 * 60 * 1000;

	private HashMap<String, HashMap<String, TranslationItem>> translatedItemMap;

	private HashMap<String, TranslationItem> itemsToSyncMap;

	private Date lastSync;

	private boolean synchronyzing;

	public static Cache getInstance() {
		if (instance == null) {
			try {
				instance = load();
			} catch (Exception e) {
				e.printStackTrace();
				// if we do not find a cache file we create a cache file and we
				// create itemsMap and lastSync
				instance = new Cache();
				instance.translatedItemMap = new HashMap<>();
				instance.itemsToSyncMap = new HashMap<>();
				instance.lastSync = null;
			}
		}

		return instance;
	}

	/**
	 * 24L makes the product long; 30 days gives 2,592,000,000, beyond the int range. MAXAGE is
	 * static, so this changes it for every instance.
	 */
	public void setMaxAge(int days) {
		MAXAGE = days * 24L * 60 * 60 * 1000;
	}

	public synchronized void addTranslation(String text,
			String sourceLanguageCode, String translatedText,
			String translatedLanguageCode) {
		// Source text is lowercased on both add and lookup, so matching ignores case; text must
		// not be null.
		text = text.toLowerCase();

		TranslationItem translationItem = new TranslationItem();
		translationItem.sourceText = text;
		translationItem.translatedText = translatedText;
		translationItem.sourceLanguageCode = sourceLanguageCode;
		translationItem.translatedLanguageCode = translatedLanguageCode;
		translationItem.date = new Date();

		HashMap<String, TranslationItem> textMap;

		// Codes are joined without a separator, so en and it give the key enit.
		String key = sourceLanguageCode + translatedLanguageCode;
		if (translatedItemMap.containsKey(key)) {
			textMap = translatedItemMap.get(key);
		} else {
			textMap = new HashMap<>();
			translatedItemMap.put(key, textMap);
		}

		// Adding the same text again for a pair replaces the earlier item.
		textMap.put(text, translationItem);

		// The sync key joins pair and text with |, e.g. en|it|hello, so a re-added text replaces
		// its queued entry instead of adding another.
		key = translationItem.sourceLanguageCode + "|"
				+ translationItem.translatedLanguageCode + "|"
				+ translationItem.sourceText;
		itemsToSyncMap.put(key, translationItem);
	}
	
	public synchronized String getTranslation(String text,
			String sourceLanguageCode, String translatedLanguageCode) {
		text = text.toLowerCase();

		HashMap<String, TranslationItem> textMap;

		String key = sourceLanguageCode + translatedLanguageCode;
		if (translatedItemMap.containsKey(key)) {
			textMap = translatedItemMap.get(key);
		} else {
			return null;
		}

		if (textMap.containsKey(text)) {
			return textMap.get(text).translatedText;

		} else {
			return null;
		}
	}

	/**
	 * Throws if the file is missing or holds no readable Cache; getInstance turns any such failure
	 * into an empty cache.
	 */
	public static synchronized Cache load() throws StreamCorruptedException,
			IOException, ClassNotFoundException {
		FileInputStream fis = new FileInputStream(cacheFilePath);
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			Cache aux = (Cache) ois.readObject();
			ois.close();
			return aux;
		} finally {
			fis.close();
		}
	}

	/**
	 * Overwrites the file with the full object graph, so every stored item must be serializable
	 * for this to succeed.
	 */
	public static synchronized void save(final Cache cache) throws IOException {
		FileOutputStream fos = new FileOutputStream(cacheFilePath);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(cache);
			oos.close();
		} finally {
			fos.close();
		}
	}

}
