/*
 * Writes each artifact of a set to its own PDF file. The set is parsed into artifacts of every
 * paper size, each one is rendered by FOP into memory, and the result is saved under the
 * configured location with a name based on its stylesheet id.
 */
package cpdt.artifact.rendering;

import cpdt.util.xml.StylesheetSource;

import java.io.ByteArrayOutputStream;
import java.util.Set;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.apache.fop.apps.FOPException;

/**
 * Renders artifacts to files.
 *
 */
public class ArtifactFileWriter implements ArtifactRenderer {

    private final FopRenderer renderer;
    private final String fileLocation;

    /**
     * Constructs the object.
     * @param stylesheetSource provides the stylesheets
     * @param fileLocation the location to write the files to
     */
    public ArtifactFileWriter(StylesheetSource stylesheetSource, String fileLocation) {
        // The location is checked once here, so a bad location fails at construction instead of at
        // the first write.
        IoHelper.validateLocation(fileLocation);
        this.fileLocation = fileLocation;
        renderer = new FopRenderer(stylesheetSource);
    }

    @Override
    public void render(Source xmlArtifactSet) {
        render(ArtifactUtil.extractArtifacts(xmlArtifactSet));
    }

    @Override
    public void render(Set<Artifact> artifactSet) {
        for (Artifact artifact : artifactSet) {
            render(artifact.getSource(), artifact.getStylesheetId());
        }
    }

    /**
     * The stylesheet id arrives as artifactTypeName, and checked FOP and transformer errors become
     * the unchecked ArtifactRenderException. One failure ends the loop in render(Set), and files
     * written before it remain.
     */
    private void render(Source xmlSource, String artifactTypeName) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            renderer.createPdf(xmlSource, artifactTypeName, baos);
            IoHelper.writeToFile(fileLocation, artifactTypeName, baos);
        } catch (FOPException e) {
            throw new ArtifactRenderException(e);
        } catch (TransformerException e) {
            throw new ArtifactRenderException(e);
        }
    }
}
