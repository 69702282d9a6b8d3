/*
 * Turns XML into a PDF, printed pages or a screen preview. It first runs the XML through an XSLT
 * stylesheet to get XSL-FO, then passes that to Apache FOP. Each operation picks a FOP output type
 * and gets a Transformer, either from the StylesheetSource by id or directly from an XSLT Source,
 * then hands both to fopTransform. The id-based methods need the StylesheetSource from the second
 * constructor.
 */
package cpdt.artifact.rendering;

import cpdt.util.xml.StylesheetSource;
import cpdt.util.xml.XmlTransformUtils;

import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.render.print.PrintRenderer;

public class FopRenderer
{
    /**
     * One factory serves the whole renderer, and every call builds a fresh Fop that is used once.
     */
    private final FopFactory fopFactory = FopFactory.newInstance();
    private final StylesheetSource stylesheetSource;
    
    public FopRenderer()
    {
        stylesheetSource = null;
    }
    
    public FopRenderer(StylesheetSource stylesheetSource)
    {
        this.stylesheetSource = stylesheetSource;
    }
    
    /**
     * Unlike the other public methods, this one lets FOP and transformer exceptions propagate
     * instead of wrapping them in ArtifactRenderException.
     */
    public void createPdf(Source xmlSource, String stylesheetId, OutputStream out) throws FOPException, TransformerException
    {
        // FOP writes the PDF into out while it consumes events; this method does not close out.
        Fop fop = fopFactory.newFop("application/pdf", out);
        Transformer xslTransformer = stylesheetSource.getTransformer(stylesheetId);

        fopTransform(fop, xmlSource, xslTransformer);
    }
    
    public void createPdf(Source xmlSource, Source xsltSource, OutputStream out) 
    {
        try
        {
            Fop fop = fopFactory.newFop("application/pdf", out);
            // A new factory is built on each call, so the stylesheet is parsed again every time.
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer(xsltSource);
            fopTransform(fop, xmlSource, transformer);
        }
        catch (FOPException e)
        {
            throw new ArtifactRenderException(e);
        }
        catch (TransformerException e)
        {
            throw new ArtifactRenderException(e);
        }
    }
    
    public void print(Source xmlSource, String stylesheetId, PrinterJob printerJob)
    {
        try
        {
            // Builds a Fop whose output goes to the printer job instead of a stream.
            Fop fop = createPrinterFop(printerJob);
            Transformer xslTransformer = stylesheetSource.getTransformer(stylesheetId);

            fopTransform(fop, xmlSource, xslTransformer);
        } catch (FOPException e)
        {
            throw new ArtifactRenderException(e);
        }
        catch (TransformerException e)
        {
            throw new ArtifactRenderException(e);
        }
    }
    
    public void print(Source xmlSource, Source xsltSource, PrinterJob printerJob) 
    {
        try
        {
            Fop fop = createPrinterFop(printerJob);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer(xsltSource);
            fopTransform(fop, xmlSource, transformer);
        }
        catch (FOPException e)
        {
            throw new ArtifactRenderException(e);
        }
        catch (TransformerException e)
        {
            throw new ArtifactRenderException(e);
        }
    }
    
    void preview(Source xmlSource, String stylesheetId) throws FOPException, TransformerException
    {
        // The AWT preview output type needs no output stream.
        Fop fop = fopFactory.newFop("application/X-fop-awt-preview");
        Transformer xslTransformer = stylesheetSource.getTransformer(stylesheetId);
        
        fopTransform(fop, xmlSource, xslTransformer);
    }

    private Fop createPrinterFop(PrinterJob printerJob) throws FOPException
    {
        // The renderer gets the agent for its settings, and the agent is told to use this renderer
        // instead of one chosen from the output type.
        FOUserAgent userAgent = fopFactory.newFOUserAgent();
        PrintRenderer renderer = new PrintRenderer(printerJob);
        renderer.setUserAgent(userAgent);
        userAgent.setRendererOverride(renderer);
        return fopFactory.newFop("application/X-fop-print", userAgent);
    }

    private void fopTransform(Fop fop, Source xmlSource, Transformer xslTransformer) throws TransformerException, FOPException
    {
        // The stylesheet output is held entirely in memory as XSL-FO bytes.
        ByteArrayOutputStream foStream = new ByteArrayOutputStream();
        Result result = new StreamResult(foStream);
        xslTransformer.transform(xmlSource, result);
        StreamSource foSource = new StreamSource(new ByteArrayInputStream(foStream.toByteArray()));

        // Feed the generated XSL-FO into FOP's handler
        Transformer foTransformer = XmlTransformUtils.getTransformerFactoryUnsafe().newTransformer();
        // An identity transform replays the buffered XSL-FO as SAX events into FOP's handler,
        // which lays out the pages and writes them to the Fop's output.
        foTransformer.transform(foSource, new SAXResult(fop.getDefaultHandler()));
    }
}
