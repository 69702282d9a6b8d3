/*
 * Pairs the raw bytes of a PDF template with the DynamicDataSpec that describes where dynamic
 * values go on it.
 */
package cpdt.artifact.rendering;

public class PDFBoxTemplate
{
    private final byte[] template;
    private final DynamicDataSpec dynamicDataSpec;
    
    public PDFBoxTemplate(DynamicDataSpec dynamicDataSpec, byte[] template)
    {
    	this.dynamicDataSpec = dynamicDataSpec;
        this.template = template;
    }
    
    
    public byte[] getTemplate() 
    {
		return template;
	}

	public DynamicDataSpec getDynamicDataSpec()
	{
		return dynamicDataSpec;
	}

}
