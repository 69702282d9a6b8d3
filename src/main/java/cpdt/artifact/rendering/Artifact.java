/*
 * Value object for one artifact-spec. It parses the spec's string attributes once and holds the
 * group's data Source. It orders artifacts by ordinal, then by stylesheet id, so sorted sets give
 * a stable print order.
 */
package cpdt.artifact.rendering;

import cpdt.artifact.model.PaperSize;
import cpdt.util.ComparisonUtil;

import javax.xml.transform.Source;

/**
 * An artifact consists of the artifact data (source) and information on how it should
 * be rendered (from the set of artifact-specs from the artifact file).
 *
 */
public class Artifact implements Comparable<Artifact> {
	private final String stylesheetId;
	private final String artifactTypeName;
	private final int ordinal;
	private final Source source;
	private final int copies;
	private final PaperSize paper;
	
	public Artifact (String stylesheetId, String ordinal, Source source, String copies, String paper) {
		this.stylesheetId = stylesheetId;
		// The type name is the stylesheet id up to the first "@": "ABC@2" gives "ABC", and an id
		// without "@" is used whole.
		this.artifactTypeName = stylesheetId.split("@")[0];
		// A non-numeric ordinal or copies value throws NumberFormatException. A paper name that
		// matches no PaperSize constant after upper-casing throws IllegalArgumentException.
		this.ordinal = Integer.parseInt(ordinal);
		this.source = source;
		this.copies = Integer.parseInt(copies);
		this.paper = PaperSize.valueOf(paper.toUpperCase());
	}
        
        /**
         * @return The name of the artifact type from the stylesheet id.
         */
        public String getTypeName() {
            return artifactTypeName;
        }

	public Source getSource() {
		return source;
	}

	public int getCopies() {
		return copies;
	}

	public PaperSize getPaper() {
		return paper;
	}
	
	public String getStylesheetId() {
		return stylesheetId;
	}

    @Override	
	public int compareTo(Artifact o) {
		if (this.ordinal < o.ordinal) {
			return -1;
		} else if (this.ordinal > o.ordinal) {
			return 1;
		}
		
		// Equal ordinals fall back to the id, so compareTo returns 0 exactly when equals is true,
		// and a TreeSet keeps only one of two specs with the same ordinal and id.
		return this.stylesheetId.compareTo(o.stylesheetId);		
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if ((o == null) || getClass() != o.getClass()) {
			return false;
        }

        Artifact other = (Artifact) o;
        return ordinal == other.ordinal && 
               ComparisonUtil.equal(stylesheetId, other.stylesheetId);
    }
    
    @Override
	public int hashCode() {
        return 31 * (stylesheetId != null ? stylesheetId.hashCode() : 0) + ordinal;
    }
    
    @Override
    public String toString() {
        return artifactTypeName;
    }
}
