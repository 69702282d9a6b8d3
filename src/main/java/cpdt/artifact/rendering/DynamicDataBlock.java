/*
 * Serializable holder for one named block of dynamic fields, with its anchor and its copy and page
 * indicators. It also carries two layout values that are set after construction.
 */
package cpdt.artifact.rendering;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dynamic Data Block Bean
 */
public class DynamicDataBlock implements Serializable {
	
	private static final long serialVersionUID = 1L;	
	
	/**
	 * The fields are package-private, so code in this package can read or change them without the
	 * accessors.
	 */
	ArrayList<DynamicDataField> blockFields;
	String anchoredTo;
	String blockName;
	String copyIndicators;
	String pageIndicators;
	/**
	 * Both floats stay 0 until their setters are called.
	 */
	float blockPageCutoff;
	float minYStart;
	
	public DynamicDataBlock(String anchoredTo, String blockName, String copyIndicators, String pageIndicators) {
		this.blockName = blockName;
		this.anchoredTo = anchoredTo;
		this.copyIndicators = copyIndicators;
		this.pageIndicators = pageIndicators;
		this.blockFields = new ArrayList<DynamicDataField>();
	}
	
	public void addField(DynamicDataField dynamicDataField) {
		blockFields.add(dynamicDataField);
	}
	
	/**
	 * Returns the list the block holds, not a copy, so changes made through it show up in the
	 * block.
	 */
	public ArrayList<DynamicDataField> getFields() {
		return blockFields;
	}	

	public String getAnchoredTo() {
		return anchoredTo;
	}

	public String getBlockName() {
		return blockName;
	}

	public String getCopyIndicators() {
		return copyIndicators;
	}

	public String getPageIndicators() {
		return pageIndicators;
	}

	public float getBlockPageCutoff() {
		return blockPageCutoff;
	}

	public void setBlockPageCutoff(float blockPageCutoff) {
		this.blockPageCutoff = blockPageCutoff;
	}

	public float getMinYStart() {
		return minYStart;
	}

	public void setMinYStart(float minYStart) {
		this.minYStart = minYStart;
	}	
}
