package com.vallerio.universaltranslator.translator;

import com.vallerio.universaltranslator.cache.Cache;
import com.vallerio.universaltranslator.yandex.Language;

import java.io.IOException;

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.services.translate.TranslateClient;
import software.amazon.awssdk.services.translate.TranslateClientBuilder;
import software.amazon.awssdk.services.translate.model.TranslateTextRequest;

/**
 * Translates through Amazon Translate, answering from the Cache when it can. Region, keys and
 * endpoint come from the AWS SDK's own settings.
 */
public class TranslatorAWS {

	private static TranslatorAWS instance;

	private final TranslateClient client;

	private TranslatorAWS(AwsCredentialsProvider credentials) {
		TranslateClientBuilder builder = TranslateClient.builder();
		if (credentials != null)
			builder.credentialsProvider(credentials);
		client = builder.build();
	}

	/**
	 * @param credentials the credentials of the first call; null for the SDK's default ones
	 */
	public static synchronized TranslatorAWS getInstance(AwsCredentialsProvider credentials) {
		if (instance == null)
			instance = new TranslatorAWS(credentials);
		return instance;
	}

	public String translate(String text, Language from, Language to) throws IOException {
		Cache cache = Cache.getInstance();
		String translatedText = cache.getTranslation(text, from.toString(), to.toString());
		if (translatedText != null)
			return translatedText;
		translatedText = client.translateText(TranslateTextRequest.builder().text(text)
				.sourceLanguageCode(from.toString()).targetLanguageCode(to.toString()).build())
				.translatedText();
		cache.addTranslation(text, from.toString(), translatedText, to.toString());
		Cache.save(cache);
		return translatedText;
	}
}
