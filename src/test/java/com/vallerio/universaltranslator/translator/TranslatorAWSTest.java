/*
 * Tests TranslatorAWS against the local translate server. Each setUp makes sure the server is
 * running again, clears the Cache singleton and points the cache file into a temporary folder. The
 * TranslatorAWS singleton itself outlives the tests and is built with null credentials, so the SDK
 * uses its default settings.
 */
package com.vallerio.universaltranslator.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.vallerio.universaltranslator.Stubs;
import com.vallerio.universaltranslator.cache.Cache;
import com.vallerio.universaltranslator.yandex.Language;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import software.amazon.awssdk.services.translate.model.UnsupportedLanguagePairException;

public class TranslatorAWSTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Stubs.startTranslateServer();
        ReflectionHelpers.setStaticField(Cache.class, "instance", null);
        Cache.cacheFilePath = new File(folder.getRoot(), "cache.ser").getPath();
    }

    @Test
    public void translatesThroughTheServiceThenAnswersFromTheSavedCache() throws Exception {
        TranslatorAWS translator = TranslatorAWS.getInstance(null);
        assertEquals("Hola, cómo eres?", translator.translate("Hello, how are you?", Language.ENGLISH, Language.SPANISH));
        // Cache.load reads the file that translate saved, which shows that every service answer is
        // written out.
        assertEquals("Hola, cómo eres?", Cache.load().getTranslation("Hello, how are you?", "en", "es"));
        // Once the server is stopped, only the cache can answer the repeated sentence, which
        // differs in case. The next setUp starts the server again because it is no longer alive.
        Stubs.stopTranslateServer();
        assertEquals("Hola, cómo eres?", translator.translate("HELLO, how are you?", Language.ENGLISH, Language.SPANISH));
    }

    @Test
    public void unsupportedPairThrows() {
        // The server rejects English to Japanese, and the SDK's unchecked exception passes
        // straight through translate.
        assertThrows(UnsupportedLanguagePairException.class,
                () -> TranslatorAWS.getInstance(null).translate("Hello", Language.ENGLISH, Language.JAPANESE));
    }
}
