package cpdt.artifact.stylesheet;

import cpdt.artifact.model.ArtifactId;

import org.springframework.core.io.Resource;

/**
 * Finds ZPL label templates. The caller hands the implementation in.
 */
public interface ZplTemplateFinder {

    /** Gets the ZPL template of the artifact. */
    Resource getTemplate(ArtifactId artifactId);
}
