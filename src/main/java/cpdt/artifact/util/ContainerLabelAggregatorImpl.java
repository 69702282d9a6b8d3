/*
 * Folds label sources, added one at a time, into two running aggregates: printable and remainder.
 * addSource splits each source into both parts and merges each part into its aggregate by
 * combining DOM trees; the getters return the current aggregate, or null. Printable parsing yields
 * null, so hasPrintable stays false, while every added source merges into the remainder.
 */
package cpdt.artifact.util;

import cpdt.artifact.rendering.ArtifactRenderException;
import cpdt.util.xml.XmlTransformUtils;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ContainerLabelAggregatorImpl implements ContainerLabelAggregator {

    private Source printable;
    private Source remainder;

    @Override
    public void addSource(Source source) {
        printable = aggregate(printable, parsePrintableSource(source));
        remainder = aggregate(remainder, parseRemainderSource(source));
    }

    // The added part's top-level nodes join those under the root of the parts added before.
    private static Source aggregate(Source aggregated, Source added) {
        // When either side is null the other is returned as the same reference, so the first
        // source added becomes the aggregate as-is.
        if (aggregated == null || added == null) {
            return aggregated == null ? added : aggregated;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.newDocument();
            Document addedDoc = builder.newDocument();
            XmlTransformUtils.sourceToDomNode(aggregated, doc);
            XmlTransformUtils.sourceToDomNode(added, addedDoc);
            // Only the added root's children are copied and its root element is dropped, e.g.
            // <a><x/></a> plus <b><y/></b> gives <a><x/><y/></a>.
            for (Node node = addedDoc.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
                // importNode with deep copy is needed because nodes owned by addedDoc cannot be
                // appended to another document directly.
                doc.getDocumentElement().appendChild(doc.importNode(node, true));
            }
            return new DOMSource(doc);
        } catch (ParserConfigurationException | TransformerException e) {
            throw new ArtifactRenderException(e);
        }
    }

    // The whole source is kept as the remainder.
    private static Source parseRemainderSource(Source source) {
        return source;
    }

    // No printable component is extracted.
    private static Source parsePrintableSource(Source source) {
        return null;
    }

    @Override
    public boolean hasPrintable() {
        return printable != null;
    }

    @Override
    public boolean hasRemainder() {
        return remainder != null;
    }

    @Override
    public Source getPrintable() {
        return printable;
    }

    @Override
    public Source getRemainder() {
        return remainder;
    }

}
