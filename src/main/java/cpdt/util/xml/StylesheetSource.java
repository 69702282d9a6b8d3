package cpdt.util.xml;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;

/**
 * Gives compiled XSLT stylesheets by id.
 */
public interface StylesheetSource {

    Templates findTemplates(String stylesheetId);

    Transformer getTransformer(String stylesheetId);
}
