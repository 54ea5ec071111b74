/*
 * Tests the brand translation table. Each test feeds TranslationTable.INSTANCE a table built from
 * plain text, then checks lookups by R.string id. The table is a process-wide singleton, so each
 * test sets its own data first and does not depend on the others.
 */
package online.lanvavex.app;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import online.lanvavex.app.DataModels.TranslationTableJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The branding's translation table: parsing the backend's base64 text and looking strings up through it. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTableTest {

    /**
     * Base64-encodes the UTF-8 text with NO_WRAP, so no line breaks are added, and pairs it with a
     * hash, giving the table the shape it arrives in from the backend.
     */
    private static TranslationTableJson table(String hash, String text) {
        return new TranslationTableJson(hash, Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    @Test
    public void translatedStringsReplaceResourcesByTheirCommonCode() {
        // In the Java source, \\n, \\' and \\\" put a backslash-escaped newline, apostrophe and
        // quote into the table text; the assert on finish_rent shows the parser unescapes them
        // into the real characters.
        TranslationTable.INSTANCE.setData(table("h1",
                "carview.reservebuttontitle: 'Book now'\n"
                        + "car.window.finishrent: 'Finish?\\nIt\\'s \\\"final\\\"'\n"));

        // The hash passed in is kept as the table's current hash.
        assertEquals("h1", TranslationTable.INSTANCE.getTranslationTableHash());
        assertEquals("Book now", TranslationTable.INSTANCE.getString(R.string.reserveTitle));
        assertEquals("Finish?\nIt's \"final\"", TranslationTable.INSTANCE.getString(R.string.finish_rent));
        // A string with no entry in the table keeps the app's own text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ok), TranslationTable.INSTANCE.getString(R.string.ok));
    }

    @Test
    public void blankLinesBetweenEntriesAreSkipped() {
        // The empty line between the two entries must not end parsing, or the second entry would
        // be lost and finish_rent would keep the app's own text.
        TranslationTable.INSTANCE.setData(table("h3", "carview.reservebuttontitle: 'Reserve'\n\ncar.window.finishrent: 'Finish'"));
        assertEquals("Finish", TranslationTable.INSTANCE.getString(R.string.finish_rent));
    }

    @Test
    public void aTableWithoutHashLeavesTheCachedOneInPlace() {
        TranslationTable.INSTANCE.setData(table("h2", "carview.reservebuttontitle: 'Reserve'"));
        // An empty hash makes setData ignore this table, so "Ignored" is never used and the h2
        // table answers the lookup.
        TranslationTable.INSTANCE.setData(table("", "carview.reservebuttontitle: 'Ignored'"));
        assertEquals("Reserve", TranslationTable.INSTANCE.getString(R.string.reserveTitle));
    }
}
