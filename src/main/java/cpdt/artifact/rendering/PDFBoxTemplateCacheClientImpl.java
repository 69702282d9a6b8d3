/*
 * Builds a PDFBoxTemplate by fetching two byte arrays from the DAO, a serialized DynamicDataSpec
 * and the PDF itself, then deserializing the spec with Java serialization.
 */
package cpdt.artifact.rendering;

import cpdt.artifact.rendering.dao.PdfBoxTemplateDao;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class PDFBoxTemplateCacheClientImpl implements PDFBoxTemplateCache
{
    private final PdfBoxTemplateDao pdfBoxTemplateDao;
    
    public PDFBoxTemplateCacheClientImpl(PdfBoxTemplateDao pdfBoxTemplateDao)
    {
        this.pdfBoxTemplateDao = pdfBoxTemplateDao;
    }
    
    @Override
    public PDFBoxTemplate findTemplates(String templateName)
    {
		// the serialized DynamicDataSpec is stored under the template name with a "-SER" suffix
		String dynamicDataSpecName = templateName + "-SER";
    	byte[] dynamicDataSpecBytes = pdfBoxTemplateDao.getTemplate(dynamicDataSpecName);
		// Both reads happen before deserialization, so the PDF is fetched even if the spec later
		// fails to load.
		byte[] pdfBytes = pdfBoxTemplateDao.getTemplate(templateName);
		
		try(ByteArrayInputStream bis = new ByteArrayInputStream(dynamicDataSpecBytes);){
			try(ObjectInputStream objectinputstream = new ObjectInputStream(bis);){
				// Any failure while reading or casting, including stored bytes that no longer
				// match the DynamicDataSpec class, is rethrown as ArtifactRenderException.
				DynamicDataSpec ddSpec = (DynamicDataSpec)objectinputstream.readObject();
				return new PDFBoxTemplate(ddSpec, pdfBytes);
			}	
		} catch (Exception e) {
			throw new ArtifactRenderException(e);
		}
    }
}
