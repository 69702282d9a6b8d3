/*
 * Collects list rendering settings: a wrap or truncate mode, wrapping and non-wrapping columns,
 * and per-list column totals. A list must be registered with addList before total columns can be
 * added to it.
 */
package cpdt.artifact.rendering;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicListInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    public static int WRAP_MODE = 1;
    public static int TRUNC_MODE = 0;

    /**
     * Starts in truncate mode until setListMode changes it.
     */
    private int listMode = TRUNC_MODE;
    private List<DynamicWrappingColumn> wrappingColumnNames = new ArrayList<DynamicWrappingColumn>();
    private List<String> nonWrappingColumnNames = new ArrayList<String>();

    //Map<listName, Map<listName-columnName, properties>>
    private Map<String,Map<String, DynamicListTotalProperties>> listColumnTotals = 
    	new HashMap<String,Map<String, DynamicListTotalProperties>>();

    public int getListMode() {
        return listMode;
    }

    public void setListMode(int m) {
        listMode = m;
    }

    public void addWrappingColumn(DynamicWrappingColumn wrapCol) {
        wrappingColumnNames.add(wrapCol);
    }

    public void addNonWrappingColumn(String columnName) {
    	nonWrappingColumnNames.add(columnName);
    }

    /**
     * Returns the live list, so changes made by the caller affect this object.
     */
    public List<DynamicWrappingColumn> getWrappingColumnNames() {
        return wrappingColumnNames;
    }

    public List<String> getNonWrappingColumnNames() {
    	return nonWrappingColumnNames;
    }

    public void addList(String listName) {
    	// Calling this again for a known list keeps its existing totals.
    	if (listColumnTotals.get(listName) == null)
    		listColumnTotals.put(listName, new HashMap<String, DynamicListTotalProperties>());
    }
    
    public void addTotalColumnToList(String listName, String columnName, DynamicListTotalProperties listProps) {
    	// Totals for an unregistered list are silently dropped. The inner key joins list and
    	// column with a hyphen, so list "items" and column "qty" give "items-qty".
    	if (listColumnTotals.get(listName) != null)
    		listColumnTotals.get(listName).put(listName + "-" + columnName, listProps);
    }

	public Map<String, Map<String, DynamicListTotalProperties>> getListColumnTotals() {
		return listColumnTotals;
	}

}
