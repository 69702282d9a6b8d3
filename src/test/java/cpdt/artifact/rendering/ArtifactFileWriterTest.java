/*
 * Checks that ArtifactFileWriter renders an artifact set into one PDF per stylesheet id, named
 * after that id, and that it refuses a location that is an existing file. Each test works in a
 * fresh TemporaryFolder.
 */
package cpdt.artifact.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cpdt.example.Example;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArtifactFileWriterTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final StylesheetCache stylesheets = new StylesheetCache(Example.STYLESHEET_DAO);

    @Test
    public void writesOnePdfPerStylesheetId() throws Exception {
        // Nothing creates the out folder beforehand, so the writer must create it before writing.
        File folder = new File(temp.getRoot(), "out");
        new ArtifactFileWriter(stylesheets, folder.getPath()).render(Example.sampleArtifactSet());
        String[] names = folder.list();
        // File.list has no fixed order, so the names are sorted before comparing.
        Arrays.sort(names);
        assertEquals("[SHP_BL_IC_PP.pdf, SHP_CI_PP.pdf, SHP_LBL.pdf]", Arrays.toString(names));
        String text = PdfText.of(new File(folder, "SHP_LBL.pdf"));
        assertTrue(text, text.contains("Shipping Label") && text.contains("SHIP-2002"));
    }

    @Test(expected = IllegalStateException.class)
    public void refusesALocationThatIsAFile() throws Exception {
        // newFile creates an empty file, so the constructor is expected to throw before any render
        // happens.
        new ArtifactFileWriter(stylesheets, temp.newFile().getPath());
    }
}
