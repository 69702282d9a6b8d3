package cpdt.artifact.model;

/**
 * The paper an artifact is rendered on, named by the artifact-spec's paper attribute.
 */
public enum PaperSize {
    /** Plain paper. */
    PP,
    /** Label stock. */
    LABEL
}
