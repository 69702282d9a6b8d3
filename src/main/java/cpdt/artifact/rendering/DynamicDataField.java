/*
 * Holds the placement and styling of one dynamic value on a page template: coordinates, font size
 * and name, style flags, an optional barcode type, literal text, an optional DynamicDraw, and copy
 * and page indicator strings. Values are set through the constructor and travel serialized inside
 * a DynamicDataSpec. Afterwards, setters can change only the y position, font name and gray flag.
 */
package cpdt.artifact.rendering;

import java.io.Serializable;

public class DynamicDataField implements Serializable
{
    /**
     * Stored DynamicDataSpec bytes are read back by Java deserialization, so changing fields or
     * this number decides whether those bytes still load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fields are package-private, so code in this package can read them without the getters.
     */
    float       xPos           = 0f;
    float       yPos           = 0f;
    float       fontSize       = 0f;
    String      dataName;
    String      barcodeType;
    boolean     vertical;
    boolean     bold;
    boolean     italic;
    boolean     white;
    boolean     tmFlag;
    boolean     isListItem;
    String      literal;
    /**
     * Stays null unless a DynamicDraw is passed to the constructor.
     */
    DynamicDraw condDraw       = null;
    float       margin         = 0f;
    boolean     centered;
    String      copyIndicators;
    String      pageIndicators;
    float       width          = 0f;
    String      fontName;
    boolean     gray;
    
    /**
     * Arguments are positional: the fourth is the data name and the fifth is the barcode type,
     * even though the assignments below set them in the opposite order. rMargin, copyLeft and
     * pageLeft fill margin, copyIndicators and pageIndicators.
     */
    DynamicDataField(float xcoord, float ycoord, float fSize, String dName, String bcType,
                     boolean vFlag, boolean b, boolean i, boolean w, boolean tFlag, boolean isList, String text, DynamicDraw cd,
                     float rMargin, boolean cen, String copyLeft, String pageLeft, float wid, String fName, boolean gr)
    {
        xPos = xcoord;
        yPos = ycoord;
        fontSize = fSize;
        barcodeType = bcType;
        dataName = dName;
        vertical = vFlag;
        bold = b;
        italic = i;
        white = w;
        tmFlag = tFlag;
        literal = text;
        condDraw = cd;
        isListItem = isList;
        margin = rMargin;
        centered = cen;
        copyIndicators = copyLeft;
        pageIndicators = pageLeft;
        width = wid;
        fontName = fName;
        gray = gr;
    }
    
    @Override
    public String toString() {
    	// Reports only position, font size, name and the vertical and bold flags.
    	return "x=" + xPos + " y=" + yPos + " font=" + fontSize + " name=" + dataName + " vert=" + vertical + " bold=" + bold;
    }
    
    public float getxPos()
    {
        return xPos;
    }
    
    /**
     * This is the only position setter, so vertical placement can shift after construction while x
     * stays fixed.
     */
    public void setyPos(float yPos)
    {
        this.yPos = yPos;
    }
    
    public float getyPos()
    {
        return yPos;
    }
    
    public float getFontSize()
    {
        return fontSize;
    }
    
    public String getDataName()
    {
        return dataName;
    }
    
    public String getBarcodeType()
    {
        return barcodeType;
    }
    
    public boolean isVertical()
    {
        return vertical;
    }
    
    public boolean isBold()
    {
        return bold;
    }
    
    public boolean isItalic()
    {
        return italic;
    }
    
    public boolean isWhite()
    {
        return white;
    }
    
    public boolean isTmFlag()
    {
        return tmFlag;
    }
    
    public String getLiteral()
    {
        return literal;
    }
    
    public DynamicDraw getCondDraw()
    {
        return condDraw;
    }
    
    public boolean isListItem()
    {
        return isListItem;
    }
    
    public float getMargin()
    {
        return margin;
    }
    
    public String getPageIndicators()
    {
        return pageIndicators;
    }
    
    public String getCopyIndicators()
    {
        return copyIndicators;
    }
    
    public float getWidth()
    {
        return width;
    }
    
    public String getFontName()
    {
        return fontName;
    }

    public void setFontName(String fontName)
    {
        this.fontName = fontName;
    }
    
    public boolean isGray()
    {
        return gray;
    }
    
    public void setGray(boolean g)
    {
        gray = g;
    }

	public boolean isCentered() {
		return centered;
	}
}
