/*
 * Tests LanguageManager's default language, its sorted list and the flag lookup. Some tests change
 * the JVM-wide default locale, so restoreLocale puts the device locale back after each test.
 */
package com.vallerio.universaltranslator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallerio.universaltranslator.yandex.Language;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class LanguageManagerTest {

    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void defaultLanguageFollowsTheDeviceOrFallsBackToEnglish() {
        Locale.setDefault(Locale.ITALY);
        assertEquals(Language.ITALIAN, LanguageManager.getDefaultLanguage());
        // A locale matching no Language falls back to English.
        Locale.setDefault(new Locale("xx"));
        assertEquals(Language.ENGLISH, LanguageManager.getDefaultLanguage());
    }

    @Test
    public void availableLanguagesAreAllSortedByName() {
        Language[] languages = LanguageManager.getAvaiableLanguages();
        assertEquals(Language.values().length, languages.length);
        // Requiring strictly increasing order also means no two languages share a display name.
        for (int i = 1; i < languages.length; i++)
            assertTrue(LanguageManager.getLanguageString(languages[i - 1])
                    .compareTo(LanguageManager.getLanguageString(languages[i])) < 0);
        assertEquals("Albanian", LanguageManager.getLanguageString(languages[0]));
    }

    @Test
    public void unknownLanguageHasNoFlag() {
        // fromString("xx") returns null, and getLanguageDrawable gives -1 for it.
        assertEquals(-1, LanguageManager.getLanguageDrawable(Language.fromString("xx")));
    }
}
