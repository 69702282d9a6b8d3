/*
 * Describes the dynamic data a template needs: an ordered list of blocks of DynamicDataField
 * entries, plus a copy count and arguments, list settings and a separate total-pages field. Call
 * createBlock for an index before adding fields to it, because whichever method first reaches a
 * new index fixes that block's relative field, text and indicators. The whole object is
 * Java-serialized and read back by PDFBoxTemplateCacheClientImpl.
 */
package cpdt.artifact.rendering;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicDataSpec implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * A block's position in this list is the index used by the add and create methods.
     */
    ArrayList<DynamicDataBlock> blocks = new ArrayList<DynamicDataBlock>();
    
    /**
     * Defaults to one copy until setNumCopies is called.
     */
    int numCopies               = 1;
    String copyArgs = null;
    DynamicListInfo listInfo;
    DynamicDataField totalPagesDataField;

    /**
     * Adds a field to the block at the given index, creating a new block if there is none yet.
     *
     * @param cd dynamic draw
     * @param cenX centered to X
     */
    public void addDataFieldToBlock(int blockIndex, float xcoord, float ycoord, float fSize, String dName, String bcType, boolean vFlag, boolean b, 
                                    boolean i, boolean w, boolean tFlag, boolean isList, String text, DynamicDraw cd, 
                                    float rMargin, boolean cenX, String copyLeft, String pageLeft, float wid, String fName, boolean gr)
    {
        DynamicDataField aField = new DynamicDataField(xcoord, ycoord, fSize, dName, bcType, vFlag, b, i, w, tFlag, isList, text, cd, 
                                                       rMargin, cenX, copyLeft, pageLeft, wid, fName, gr);
        
        DynamicDataBlock block;
        try
        {
            // A missing index raises IndexOutOfBoundsException, which selects the append path
            // below.
            block = blocks.get(blockIndex);
        }
        catch (IndexOutOfBoundsException ioobe)
        {
            // The new block is appended at the end, not placed at blockIndex. With two blocks,
            // index 5 creates block 2, and another call with 5 appends yet another block. Its
            // attributes stay null, because createBlock for an existing index does nothing.
            block = new DynamicDataBlock(null, null, null, null);
            blocks.add(block);
        }
        
        block.addField(aField);
    }

    public void createBlock(int blockIndex, String relativeToField, String blkText, String copyIndicators, String pageIndicators)
    {
        try
        {
            // This only probes for a block; if one exists, the given attributes are discarded.
            blocks.get(blockIndex);
        }
        catch (IndexOutOfBoundsException ioobe)
        {
            DynamicDataBlock block = new DynamicDataBlock(relativeToField, blkText, copyIndicators, pageIndicators);
            blocks.add(block);
        }
    }
    
    public int getNumCopies()
    {
        return numCopies;
    }

    public void setNumCopies(int numCopies)
    {
        this.numCopies = numCopies;
    }

    public String getCopyArgs()
    {
        return copyArgs;
    }

    public void setCopyArgs(String copyArgs)
    {
        this.copyArgs = copyArgs;
    }

    public DynamicDataField getTotalPagesDataField() {
		return totalPagesDataField;
	}

	public void setTotalPagesDataField(float xcoord, float ycoord, float fSize, String dName, String bcType, boolean vFlag, boolean b, 
            						   boolean i, boolean w, boolean tFlag, boolean isList, String text, DynamicDraw cd, 
            						   float rMargin, boolean cenX, String copyLeft, String pageLeft, float wid, String fName, boolean gr)
    {
        // Built apart from the blocks, so this field does not appear in getBlocks.
        DynamicDataField totalPagesDataField = new DynamicDataField(xcoord, ycoord, fSize, dName, bcType, vFlag, b, i, w, tFlag, isList, text, 
        		cd, rMargin, cenX, copyLeft, pageLeft, wid, fName, gr);
		this.totalPagesDataField = totalPagesDataField;
	}

	public ArrayList<DynamicDataBlock> getBlocks()
    {
        return blocks;
    }

    public DynamicListInfo getListInfo() {
        // Created on first access, so callers never get null, even from a deserialized spec saved
        // without list info.
        if(listInfo == null) {
            listInfo = new DynamicListInfo();
        }
        return listInfo;
    }
	
}
