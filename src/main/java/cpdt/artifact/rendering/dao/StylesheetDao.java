package cpdt.artifact.rendering.dao;

import javax.xml.transform.Source;

/**
 * DAO for loading XSLT stylesheets.
 */
public interface StylesheetDao {
    /**
     * Load a template.
     * 
     * @param source
     *            identifies the desired template.
     * @return the stylesheet.
     */
    public Source getTemplate(String source);
}
