package cpdt.artifact.model;

/**
 * Identifies an artifact template by its name.
 */
public class ArtifactId {
    private final String templateName;

    public ArtifactId(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateName() {
        return templateName;
    }
}
