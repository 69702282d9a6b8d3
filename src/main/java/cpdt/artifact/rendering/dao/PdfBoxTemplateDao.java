package cpdt.artifact.rendering.dao;

/**
 * A DAO for accessing PDF templates.
 */
public interface PdfBoxTemplateDao {
    /**
     * Load a template.
     * 
     * @param source
     *            identifies the desired template.
     * @return the template byte buffer
     */
    public byte[] getTemplate(String source);
}
