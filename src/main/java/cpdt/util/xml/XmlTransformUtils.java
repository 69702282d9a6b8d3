package cpdt.util.xml;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Node;

public final class XmlTransformUtils {

    private XmlTransformUtils() {}

    /** A plain factory, with no secure-processing limits set. */
    public static TransformerFactory getTransformerFactoryUnsafe() {
        return TransformerFactory.newInstance();
    }

    /** Copies the source into the given node. */
    public static void sourceToDomNode(Source source, Node node) throws TransformerException {
        getTransformerFactoryUnsafe().newTransformer().transform(source, new DOMResult(node));
    }
}
