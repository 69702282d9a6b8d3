/*
 * Stores the parameters of one drawing attached to a data field: an end point, line width, on and
 * off units, width and height, and flags for vee, rectangle and fill. Values are set once in the
 * constructor and only read afterwards.
 */
package cpdt.artifact.rendering;

import java.io.Serializable;

public class DynamicDraw implements Serializable
{
    private static final long serialVersionUID = 1L;

    float x2Pos    = 0f;
    float y2Pos    = 0f;
    float lineWidth    = 0f;
    float on    = 0f;
    float off    = 0f;
    float width    = 0f;
    float height    = 0f;
    boolean vee = false;
    boolean rect = false;
    boolean fill = false;

    /**
     * The third argument w is the line width, separate from width and height; the on and off units
     * come after the size.
     */
    public DynamicDraw(float x2coord, float y2coord, float w, float width, float height, float ronUnits, float roffUnits, boolean isVee, boolean isRect, boolean isFill)
    {
       x2Pos = x2coord;
       y2Pos = y2coord;
       lineWidth = w;
       this.width = width;
       this.height = height;
       on = ronUnits;
       off = roffUnits;
       vee = isVee;
       rect = isRect;
       fill = isFill;
    }
    
    public float getX2Pos()
    {
        return x2Pos;
    }
    
    public float getY2Pos()
    {
        return y2Pos;
    }
    
    public float getLineWidth()
    {
        return lineWidth;
    }
  
    public float getOn()
    {
        return on;
    }
    
    public float getOff()
    {
        return off;
    }
    
    public float getWidth()
    {
        return width;
    }
    
    public float getHeight()
    {
        return height;
    }
    
    public boolean isVee()
    {
        return vee;
    }

    public boolean isRect()
    {
        return rect;
    }
    
    public boolean isFill()
    {
        return fill;
    }

}
