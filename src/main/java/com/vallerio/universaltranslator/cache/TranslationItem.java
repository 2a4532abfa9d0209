/*
 * Serializable record of one cached translation, its language codes and when it was added.
 */
package com.vallerio.universaltranslator.cache;

import java.io.Serializable;
import java.util.Date;

public class TranslationItem implements Serializable{
	
	private static final long serialVersionUID = 6890001622456255518L;
	
	public String sourceLanguageCode;
	public String sourceText;
	
	public String translatedLanguageCode;
	public String translatedText;
	
	public Date date;
}
