package cpdt.artifact.rendering;

import java.util.Set;

import javax.xml.transform.Source;

/**
 * Defines a common interface for rendering a set of artifacts in different ways such as
 * displaying them for preview, writing them to files, or printing them.
 *
 */
public interface ArtifactRenderer {

    /**
     * Render all artifacts.
     */
    void render(Source xmlArtifactSet);

    /**
     * Render or print artifacts which were extracted from the artifact set.
     */
    void render(Set<Artifact> artifactSet);

}
