/*
 * Parses an XML artifact set into DOM and pulls artifacts out of it. The set is made of
 * artifact-group elements, each holding artifact-data and one or more artifact-spec elements.
 * Every spec becomes an Artifact that shares its group's data, copied into its own document. Both
 * extract methods parse the whole input first, all parsing uses one static DocumentBuilderFactory,
 * and checked XML errors are wrapped in ArtifactRenderException.
 */
package cpdt.artifact.rendering;

import cpdt.artifact.model.PaperSize;
import cpdt.util.xml.XmlTransformUtils;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ArtifactUtil {
    
    private static final String ARTIFACT_GROUP = "artifact-group";
    private static final String ARTIFACT_SPEC = "artifact-spec";
    private static final String ARTIFACT_DATA = "artifact-data";
    private static final String STYLE = "style";
    private static final String COPIES = "copies";
    private static final String PAPER = "paper";
    private static final String ORDINAL = "ordinal";
    private static final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    
    private ArtifactUtil() {}
    
    public static Source extractArtifact(Source xmlArtifactSet, String stylesheetId) 
        throws ArtifactRenderException {
        Document doc = createArtifactSetDocument(xmlArtifactSet);
        NodeList groups = doc.getElementsByTagName(ARTIFACT_GROUP);
        for (int gi = 0; gi < groups.getLength(); gi++) {
            Element group = (Element) groups.item(gi);
            // getElementsByTagName matches descendants at any depth, not just direct children, and
            // returns them in document order.
            NodeList specs = group.getElementsByTagName(ARTIFACT_SPEC);
            for (int si = 0; si < specs.getLength(); si++) {
                Element spec = (Element) specs.item(si);
                String style = spec.getAttribute(STYLE);
                // The first spec whose style equals the id, in document order, wins.
                if (style.equals(stylesheetId)) {
                    // Only the first artifact-data in the group is used.
                    Element data = (Element) group.getElementsByTagName(ARTIFACT_DATA).item(0);
                    return createSourceForElement(data);
                }                
            }
        }
        // An id that matches no spec is reported as IllegalArgumentException, not
        // ArtifactRenderException.
        throw new IllegalArgumentException("No artifact found with id: " + stylesheetId);
    }

    public static SortedSet<Artifact> extractArtifacts(Source xmlArtifactSet) {
        // A null paper means no paper filter, so artifacts of every size are returned.
        return extractArtifacts(xmlArtifactSet, null); 
    }
    
    public static SortedSet<Artifact> extractArtifacts(Source xmlArtifactSet, PaperSize requestedPaper) {
        SortedSet<Artifact> result = new TreeSet<Artifact>();
        Document fullDoc = createArtifactSetDocument(xmlArtifactSet);
        NodeList groups = fullDoc.getElementsByTagName(ARTIFACT_GROUP);
         for (int gi = 0; gi < groups.getLength(); gi++) {
            Element group = (Element) groups.item(gi);
            Element data = (Element) group.getElementsByTagName(ARTIFACT_DATA).item(0);
            // The data Source is built once per group, and the same object is passed to every
            // Artifact from that group's specs.
            Source source = createSourceForElement(data);

            NodeList specs = group.getElementsByTagName(ARTIFACT_SPEC);
            for (int si = 0; si < specs.getLength(); si++) {
                Element spec = (Element) specs.item(si);
                String style = spec.getAttribute(STYLE);
                String copies = spec.getAttribute(COPIES);
                String paper = spec.getAttribute(PAPER);
                String ordinal = spec.getAttribute(ORDINAL);

                // Each spec's attributes are parsed by the Artifact constructor, so one bad
                // ordinal, copies or paper value aborts the whole extraction.
                Artifact artifact = new Artifact(style, ordinal, source, copies, paper);
                if(requestedPaper == null || requestedPaper.equals(artifact.getPaper())) {
                	// The TreeSet orders by ordinal, then style, and drops a spec whose ordinal
                	// and style equal an earlier one; specs with ordinals 2 and 1 come out as 1,
                	// then 2.
                	result.add(artifact);
                }
            }
        }
        
        return result;
    }
    
    private static Document createArtifactSetDocument(Source xmlArtifactSet) {
        Document doc = createDocument();
        try {
            XmlTransformUtils.sourceToDomNode(xmlArtifactSet, doc);
        } catch (TransformerException e) {
            throw new ArtifactRenderException(e);
        }
        return doc;
    }
    
    private static Source createSourceForElement(Element element) {
        Document doc = createDocument();
        // importNode makes a deep copy, so the returned Source holds only this element's subtree
        // and not the rest of the artifact set.
        doc.appendChild(doc.importNode(element, true));
        return new DOMSource(doc);
    }
    
    private static Document createDocument() {
        Document doc;
        try {
            doc = factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new ArtifactRenderException(e);
        }
        return doc;
    }
}
