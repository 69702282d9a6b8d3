/*
 * Checks how ArtifactUtil reads an artifact set. Artifacts come back sorted by ordinal then
 * stylesheet id. They can be filtered to one paper size. One artifact's data can be taken out as a
 * Source by stylesheet id. An unknown id or an unknown paper value raises
 * IllegalArgumentException.
 */
package cpdt.artifact.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cpdt.artifact.model.PaperSize;
import cpdt.example.Example;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class ArtifactUtilTest {

    /**
     * Reduces artifacts to their stylesheet ids, so a whole order compares as one string.
     */
    private static List<String> ids(Iterable<Artifact> artifacts) {
        List<String> ids = new ArrayList<>();
        for (Artifact artifact : artifacts) {
            ids.add(artifact.getStylesheetId());
        }
        return ids;
    }

    @Test
    public void sortsByOrdinalThenStylesheetId() {
        assertEquals("[SHP_LBL, SHP_BL_IC_PP, SHP_CI_PP]",
                ids(ArtifactUtil.extractArtifacts(Example.sampleArtifactSet())).toString());
    }

    @Test
    public void filtersByPaper() {
        // Filtering keeps the sorted order of the artifacts that remain.
        assertEquals("[SHP_BL_IC_PP, SHP_CI_PP]",
                ids(ArtifactUtil.extractArtifacts(Example.sampleArtifactSet(), PaperSize.PP)).toString());
        assertEquals("[SHP_LBL]",
                ids(ArtifactUtil.extractArtifacts(Example.sampleArtifactSet(), PaperSize.LABEL)).toString());
    }

    @Test
    public void extractsOneArtifactsData() throws Exception {
        Source data = ArtifactUtil.extractArtifact(Example.sampleArtifactSet(), "SHP_LBL");
        StringWriter xml = new StringWriter();
        // An identity transform serializes the extracted Source to text, so its XML can be
        // searched.
        TransformerFactory.newInstance().newTransformer().transform(data, new StreamResult(xml));
        assertTrue(xml.toString(), xml.toString().contains("<number>SHIP-2002</number>"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownStylesheetIdThrows() {
        ArtifactUtil.extractArtifact(Example.sampleArtifactSet(), "NO_SUCH");
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownPaperThrows() {
        // This is a minimal set with one spec whose paper, a4, matches no PaperSize constant.
        // Reading it must throw rather than skip the spec.
        String set = "<artifact-set><artifact-group><artifact-spec style='A' ordinal='1' copies='1' paper='a4'/>"
                + "<artifact-data/></artifact-group></artifact-set>";
        ArtifactUtil.extractArtifacts(new StreamSource(new StringReader(set)));
    }
}
