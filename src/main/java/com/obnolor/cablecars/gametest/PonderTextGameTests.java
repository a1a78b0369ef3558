/*
 * Checks that the scene text held by PonderText agrees with the English and German lang files on
 * the classpath. Every key from PonderText.lang must be in en_us with the same string, and it must
 * also be in de_de. Every cablecars.ponder. key in either file must be used by some scene. All
 * disagreements are collected into one list, so a single run reports every one of them in one
 * semicolon-joined failure message.
 */
package com.obnolor.cablecars.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnolor.cablecars.ponder.PonderText;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cablecars")
@PrefixGameTestTemplate(false)
public class PonderTextGameTests {

    @GameTest(template = "empty_line")
    public static void ponderTextMatchesLang(GameTestHelper helper) {
        JsonObject en = lang("en_us");
        JsonObject de = lang("de_de");
        Map<String, String> text = PonderText.lang();
        List<String> problems = new ArrayList<>();

        text.forEach((key, english) -> {
            // Only en_us is compared string for string. For de_de the code checks only that the
            // key is present and never compares its value.
            if (!en.has(key)) problems.add(key + " missing from en_us");
            else if (!en.get(key).getAsString().equals(english))
                    problems.add(key + " differs: scene \"" + english + "\", en_us \""
                            + en.get(key).getAsString() + "\"");
            if (!de.has(key)) problems.add(key + " missing from de_de");
        });

        // This is the reverse check. A cablecars.ponder. key that exists in en_us or de_de but
        // that no scene supplies is reported too.
        Set<String> used = text.keySet();
        for (JsonObject file : List.of(en, de))
            for (String key : file.keySet())
                if (key.startsWith("cablecars.ponder.") && !used.contains(key))
                    problems.add(key + " in a lang file but in no scene");

        // assertTrue throws when any problem was recorded, so succeed is reached only when the
        // list is empty.
        helper.assertTrue(problems.isEmpty(),
                "Ponder text and lang files disagree: " + String.join("; ", problems));
        helper.succeed();
    }

    /**
     * The leading slash makes getResourceAsStream resolve the path from the classpath root. A
     * missing file or a failed read becomes an IllegalStateException, which fails the test instead
     * of yielding an empty object. The try-with-resources block closes the stream once parsing is
     * done.
     */
    private static JsonObject lang(String code) {
        String path = "/assets/cablecars/lang/" + code + ".json";
        try (InputStream in = PonderText.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException(path + " not on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + path, e);
        }
    }
}
