/*
 * Renders ZPL label text from named templates and a map of values. createZPL loads a template
 * through the template finder once per name and caches it. getCompletedTemplate then strips
 * ListInfo and Condition lines, skipping the line after any Condition whose value is not "True",
 * and checks the first template line for a ListInfo header. Without that header the values fill
 * one page. With it, list rows keyed as name-column:index are wrapped or truncated by an estimated
 * text width, cut into pages, and each filled page is appended. processZPLPage replaces each [key]
 * placeholder, adds ^FH escaping and barcode parameters, and blanks any leftover bracketed text.
 */
package cpdt.artifact.rendering;

import cpdt.artifact.model.ArtifactId;
import cpdt.artifact.stylesheet.StylesheetException;
import cpdt.artifact.stylesheet.ZplTemplateFinder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;

/**
 * A renderer holds its template cache and escaper, and createZPL is its only public method.
 */
public class ZPLRenderer {
    /**
     * Template text cached by template name for the life of the renderer; entries are never
     * removed, so a changed template is only picked up by a new renderer.
     */
    private final Map<String,String> templates = new ConcurrentHashMap<>();
    private final ZplTemplateFinder templateFinder;
    /**
     * One escaper serves every placeholder substitution; processZPLPage queries isChanged and
     * getEscapeChar with no argument right after each escape call, reading them as describing that
     * last call.
     */
    private final ZPL2StringValueEscaper stringValueEscaper = new ZPL2StringValueEscaper();

    public ZPLRenderer(ZplTemplateFinder templateFinder) {
        this.templateFinder = templateFinder;
    }


    /**
     * The containsKey check and the put are separate steps, so two threads may both load the same
     * name; both store the same text and the last put wins. In non-list mode the caller's map goes
     * to processZPLPage, which removes each entry as it substitutes it, so that map comes back
     * empty; in list mode total-pages is added to it.
     */
    public String createZPL(Map<String, String> dynamicValues, String templateName) {
        String template = "";
        if (!templates.containsKey(templateName)) {
            ArtifactId id = new ArtifactId(templateName);
            Resource resource = templateFinder.getTemplate(id);
            try (InputStream is = resource.getInputStream()) {
                // IOUtils.toString(InputStream) decodes with the platform default charset.
                template = IOUtils.toString(is);
                templates.put(templateName, template);
            }catch(IllegalArgumentException e){
               throw new StylesheetException(e);
            }catch(Exception e){
             throw new StylesheetException(e);
            }
        } else {
            template = templates.get(templateName);
        }
        return getCompletedTemplate(template, dynamicValues);
    }

    private String getCompletedTemplate(String template, Map<String, String> values) {
        String completedTemplate = "";

        // Process conditionals first; values are escaped only afterwards, per page
        String filteredTemplate = processConditionals(template, values);
        // The header is read from the unfiltered template, only its first line is checked, and
        // lines are split on CRLF only.
        String listInfo = getListSpecification(template);
        if (listInfo!=null) {
            // LIST MODE
            String[] listInfoValues = listInfo.split(",");
            int itemsPerPage = Integer.parseInt(listInfoValues[0]);
            int linesPerItem = Integer.parseInt(listInfoValues[1]);
            int fontWidth = Integer.parseInt(listInfoValues[2]);
            String listMode = listInfoValues[3];
            String listName = listInfoValues[4];
            ArrayList<String> listColumnNames = new ArrayList<>();
            String limitedLengthColumnName = null;
            int limitedLengthColumnWidth = 0;
            // If several columns carry a width, the last one sets the limited column and width;
            // every column still goes into listColumnNames in header order.
            for (int i = 5; i < listInfoValues.length; i++) {
                if (listInfoValues[i].contains(":")) {
                    limitedLengthColumnName = listInfoValues[i].split(":")[0];
                    limitedLengthColumnWidth = Integer.parseInt(listInfoValues[i].split(":")[1]);
                    listColumnNames.add(limitedLengthColumnName);
                } else {
                    listColumnNames.add(listInfoValues[i]);
                }
            }
            int numPages = 0;
            String totalItemsS = values.get("total-items");
            // Without total-items nothing is rendered in list mode and the result is an empty
            // string; zero items gives zero pages and also an empty string.
            if (totalItemsS!=null) {
                int totalItems = Integer.parseInt(values.get("total-items"));

                HashMap<String, String> listFieldValues = new HashMap<>();
                HashMap<String, String> fixedValues = new HashMap<>();
                Iterator<Map.Entry<String, String>> it = values.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pair = it.next();
                    String key = pair.getKey();
                    String value = pair.getValue();
                    // Keys with a colon are list cells such as items-qty:3; the rest, total-items
                    // included, are copied onto every page.
                    if (key.contains(":")) {
                        listFieldValues.put(key, value);
                    } else {
                        fixedValues.put(key, value);
                    }
                }

                ArrayList<String> wrappedLines = new ArrayList<>();
                HashMap<String, String> limitedLengthListFieldValues = new HashMap<>();
                // Rows count from 1. Without wrap mode there is one row per item and the list
                // cells are used unchanged.
                int newTotalLines = totalItems;
                if (listMode.equalsIgnoreCase("wrap")) {
                    newTotalLines = 0;
                    //Format list items into individual lines
                    for (int i = 1; i <= totalItems; i++) {
                        String line = listFieldValues.get(listName + "-" + limitedLengthColumnName + ":" + i);
                        // Splits the item's limited-column text into lines that each fit the
                        // column width; the list is reassigned for each item.
                        wrappedLines = getWrappedLines(line, fontWidth, limitedLengthColumnWidth);
                        // An empty value wraps to no line and keeps its one row here.
                        if (wrappedLines.size() <= 1) {
                            newTotalLines++;
                            for (int columnCounter = 0; columnCounter < listColumnNames.size(); columnCounter++) {
                                String value = listFieldValues.get(listName + "-" + listColumnNames.get(columnCounter) + ":" + i);
                                if (value != null) {
                                    limitedLengthListFieldValues.put(listName + "-" + listColumnNames.get(columnCounter) + ":" + newTotalLines, value);
                                }
                            }
                        } else {
                            // Handle case where the next wrapped line won't be printed on the same page as the previous line - fill up the current page with blank lines
                            int currentPageRow = newTotalLines % itemsPerPage;
                            // Example: with 10 rows per page, 8 rows used, and an item that wraps
                            // to 3 lines, 8+3 > 10. Rows 9 and 10 are filled blank, and the item
                            // takes rows 11 to 13 at the top of the next page.
                            if (currentPageRow + wrappedLines.size() > itemsPerPage) {
                                int rowsToFill = itemsPerPage - currentPageRow;
                                for (int j = 0; j < rowsToFill; j++) {
                                    newTotalLines++;
                                    for (int columnCounter = 0; columnCounter < listColumnNames.size(); columnCounter++) {
                                        limitedLengthListFieldValues.put(listName + "-" + listColumnNames.get(columnCounter) + ":" + newTotalLines, "");
                                    }
                                }
                            }
                            // Handle wrapped lines
                            for (int j = 0; j < wrappedLines.size(); j++) {
                                newTotalLines++;
                                for (int columnCounter = 0; columnCounter < listColumnNames.size(); columnCounter++) {
                                    String value = "";
                                    // The limited column gets one wrapped line per row, and other
                                    // columns show their value on the first row only and are blank
                                    // after it. A missing value stays null and is skipped when
                                    // pages are built.
                                    if (listColumnNames.get(columnCounter).equalsIgnoreCase(limitedLengthColumnName)) {
                                        value = wrappedLines.get(j);
                                    } else if (j == 0) {
                                        value = listFieldValues.get(listName + "-" + listColumnNames.get(columnCounter) + ":" + i);
                                    }
                                    limitedLengthListFieldValues.put(listName + "-" + listColumnNames.get(columnCounter) + ":" + newTotalLines, value);
                                }
                            }
                        }
                    }
                } else {
                    limitedLengthListFieldValues = new HashMap<>(listFieldValues);
                }
                // Pages come from the rows after wrapping: 23 rows at 10 per page gives 3 pages.
                // Every page's fixed values carry the count, and so does the caller's map.
                numPages = (int) Math.ceil((double) newTotalLines / (double) itemsPerPage);
                values.put("total-pages", String.valueOf(numPages));
                fixedValues.put("total-pages", String.valueOf(numPages));
                for (int count = 0; count < numPages; count++) {
                    HashMap<String, String> pageValues = new HashMap<>(fixedValues);
                    for (int i = 1; i <= itemsPerPage; i++) {
                        // offset is the row across all pages and i the row on this page. With 10
                        // per page, page 2 (count 1) row 3 reads row 13 and stores it as
                        // items-qty:3, so each page uses keys 1 to itemsPerPage.
                        int offset = (count) * itemsPerPage + i;
                        // The last page stops at the final row, and its unused placeholders are
                        // blanked later by processZPLPage.
                        if (offset > newTotalLines) {
                            break;
                        }
                        for (int columnCounter = 0; columnCounter < listColumnNames.size(); columnCounter++) {
                            String value = limitedLengthListFieldValues.get(listName + "-" + listColumnNames.get(columnCounter) + ":" + offset);
                            if (limitedLengthColumnName != null && value != null) {
                                // In truncate mode the limited column loses one trailing character
                                // at a time until its estimated width is no more than the column
                                // width, or it is empty.
                                if (listMode.equalsIgnoreCase("truncate")) {
                                    if (limitedLengthColumnName.equalsIgnoreCase(listColumnNames.get(columnCounter))) {
                                        float stringLength = getWidthOfTerm(value, fontWidth);
                                        while (stringLength > limitedLengthColumnWidth && value.length() != 0) {
                                            value = value.substring(0, value.length() - 1);
                                            stringLength = getWidthOfTerm(value, fontWidth);
                                        }
                                    }
                                }
                            }
                            if (value != null) {
                                pageValues.put(listName + "-" + listColumnNames.get(columnCounter) + ":" + i, value);
                            }
                        }
                    }
                    pageValues.put("page-number", String.valueOf(count + 1));
                    // Each page repeats the whole filtered template with its own values, and pages
                    // are concatenated in order.
                    completedTemplate = completedTemplate + processZPLPage(filteredTemplate, pageValues);
                }
            }
        } else {
            // NON-LIST MODE
            completedTemplate = processZPLPage(filteredTemplate,values);
        }
        return completedTemplate;
    }

    /**
     * Greedy word wrap on single spaces: a term starts a new line when the current line is not
     * empty and its width plus the term's reaches or passes maxLineWidth. A term wider than the
     * limit still goes whole on a line of its own. Spaces use the unscaled character width, while
     * terms use getWidthOfTerm. For example, 'aa bb cc', where 'aa bb' plus 'cc' reaches the
     * limit, gives [aa bb, cc]; an empty string gives no lines.
     */
    private ArrayList<String> getWrappedLines(String line, int fontWidth, int maxLineWidth) {
        ArrayList<String> lines = new ArrayList<>();
        String[] terms = line.split(" ");
        float lineWidth = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < terms.length; i++) {
            float currentTermWidth = getWidthOfTerm(terms[i], fontWidth);
            if (sb.length() != 0 && lineWidth + currentTermWidth >= maxLineWidth) {
                lines.add(sb.toString());
                lineWidth = 0;
                sb = new StringBuilder();
            }
            if (sb.length() != 0) {
                sb.append(" ");
                lineWidth = lineWidth + getWidthOfCharacter(" ", fontWidth);
            }
            sb.append(terms[i]);
            lineWidth = lineWidth + currentTermWidth;
        }
        if (sb.length() != 0) {
            lines.add(sb.toString());
        }
        return lines;
    }

    /**
     * Sums each character's width scaled by 1.15. For example, with fontWidth 20 a character
     * outside the table is 20 × 0.5 = 10, scaled to 11.5, so '##' measures 23.
     */
    private float getWidthOfTerm(String term, int fontWidth) {
        float termWidth = 0;
        for (int i = 0; i < term.length(); i++) {
            String currentCharacter = term.substring(i, i + 1);
            termWidth = termWidth + (float)(getWidthOfCharacter(currentCharacter, fontWidth) * 1.15);
        }
        return termWidth;
    }

    /**
     * characters and relativeWidthsString are paired by position: the nth colon-separated number
     * is the nth character's width as a fraction of fontWidth.
     */
    private final String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ abcdefghijklmnopqrstuvwxyz1234567890.!,\"";
    private final String relativeWidthsString = "0.549:0.549:0.595:0.595:0.549:0.501:0.621:0.595:0.23:0.408:0.549:0.461:0.68:0.595:0.635:0.549:0.635:0.595:0.549:0.501:0.595:0.549:0.772:0.549:0.549:0.51:0.238:0.461:0.461:0.414:0.461:0.461:0.23:0.461:0.461:0.186:0.186:0.414:0.186:0.68:0.461:0.461:0.461:0.461:0.275:0.414:0.23:0.461:0.42:0.595:0.42:0.42:0.414:0.461:0.461:0.461:0.461:0.461:0.461:0.461:0.461:0.461:0.461:0.227:0.227:0.227:0.292";
    /**
     * Built on first use; being volatile, a thread that sees it non-null also sees the filled map.
     */
    private volatile HashMap<String, Float> relativeWidths = null;
    private final float AVERAGE_WIDTH_PERCENTAGE = 0.5f; // For an unexpected character, use half the font width

    /**
     * Returns fontWidth times the character's table fraction, or half of fontWidth for a character
     * not listed. Threads that race on first use may each build the map; the contents are
     * identical, so whichever is kept gives the same widths.
     */
    private float getWidthOfCharacter(String character, int fontWidth) {
        float characterWidth;
        if (relativeWidths == null) {
            // Filled before it is published, so another thread never sees it part way.
            HashMap<String, Float> filledWidths = new HashMap<>();
            String[] widths = relativeWidthsString.split(":");
            for (int i = 0; i < characters.length(); i++) {
                String currentCharacter = characters.substring(i, i+1);
                filledWidths.put(currentCharacter, Float.parseFloat(widths[i]));
            }
            relativeWidths = filledWidths;
        }
        if (relativeWidths.containsKey(character)) {
            characterWidth = fontWidth * relativeWidths.get(character);
        } else {
            characterWidth = fontWidth * AVERAGE_WIDTH_PERCENTAGE;
        }
        return characterWidth;
    }

    /**
     * Replaces each [key] in the template with its value, matching the key text case-sensitively,
     * and removes each entry from values as it goes, so the map passed in is emptied. Map
     * iteration order is not fixed, so a value that itself contains bracketed text may be
     * substituted by a later key or cleared by the final sweep.
     */
    private String processZPLPage(String template, Map<String, String> values) {
        String completedTemplate = template;
        Iterator<Map.Entry<String, String>> it = values.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            String key = "[" + pair.getKey() + "]";
            String value = pair.getValue();
            String escapeString = "";
            String escapedText = stringValueEscaper.escape(value);
            // When escaping changed the text, a non-barcode value becomes ^FH plus the escape
            // character, then ^FD and the escaped text, so the placeholder receives the field data
            // command along with the data; unchanged values go in as given.
            if (stringValueEscaper.isChanged() && !key.equalsIgnoreCase("[barcode]")) {
                escapeString = "^FH"+stringValueEscaper.getEscapeChar();
                value = escapeString + "^FD" + escapedText;
            }
            if (key.equalsIgnoreCase("[barcode]")) {
                // Check format of the barcode, set the type accordingly.
                String barcodeWidth = "^BY3";
                String barcodeType;
                String barcodeValue;
                if (is292(value)) {
                    // This barcode needs extra parameters and subset switch codes inserted to be able to read it.
                    barcodeType = String.format(",N,N,N");
                    // Example: AB123456789CD becomes >:AB>512345678>69CD, with the 13 characters
                    // split at positions 2 and 10.
                    barcodeValue= ">:"+value.substring(0,2)+">5"+value.substring(2,10)+">6"+value.substring(10,13);
                } else {
                    // Other barcodes take the extra A parameter, followed by ^FH and the escape
                    // character when escaping changed the text.
                    barcodeType = String.format(",N,N,N,A");
                    barcodeValue= value;
                    if (stringValueEscaper.isChanged()) {
                        barcodeType = barcodeType + "^FH" + stringValueEscaper.getEscapeChar();
                        barcodeValue = escapedText;
                    }
                }
                value = barcodeType+"^FD"+barcodeValue;
                // [barcodewidth] is filled only when a barcode value is present; otherwise the
                // final sweep removes it.
                completedTemplate = completedTemplate.replaceAll(Pattern.quote("[barcodewidth]"), Matcher.quoteReplacement(barcodeWidth));
                // Pattern.quote and quoteReplacement make key and value literal, so brackets are
                // not read as a character class and a $ or backslash in a value is not a group
                // reference.
                completedTemplate = completedTemplate.replaceAll(Pattern.quote(key), Matcher.quoteReplacement(value));
                it.remove();
            } else {
                completedTemplate = completedTemplate.replaceAll(Pattern.quote(key), Matcher.quoteReplacement(value));
                it.remove();
            }
        }
        // Removes each bracketed span still left, from a '[' to the nearest following ']', which
        // covers placeholders with no value and any other square-bracketed text in the template.
        completedTemplate = completedTemplate.replaceAll("\\[(.*?)\\]", "");
        return completedTemplate;
    }

    /**
     * Returns the first line's text after its first ten characters, trimmed, when that line starts
     * with 'ListInfo:', or null otherwise; index 10 skips the nine-character prefix and one more
     * character, such as a space.
     */
    private String getListSpecification(String template) {
        String[] lines = template.split("\r\n");
        String listInfo=null;
        if (lines[0].startsWith("ListInfo:")) {
            listInfo = lines[0].substring(10).trim();
        }
        return listInfo;
    }
    /**
     * Rebuilds the template line by line with CRLF after each kept line, the last one included,
     * and drops ListInfo lines. A Condition line is dropped, and its key is read after the first
     * eleven characters. The line after it is kept only when the key's value equals True, ignoring
     * case; a missing key, a null or any other value skips it. Conditions are decided once from
     * the caller's values, before paging.
     */
    private String processConditionals(String template, Map<String, String> values) {
        String[] lines = template.split("\r\n");
        StringBuilder sb = new StringBuilder();
        for (int i=0; i< lines.length; i++) {
            if (lines[i].startsWith("ListInfo:")) {
                // Ignore
            } else if (lines[i].startsWith("Condition:")) {
                String valueKey = lines[i].substring(11).trim();
                if (!values.containsKey(valueKey) || values.get(valueKey)==null || !values.get(valueKey).equalsIgnoreCase("True")) {
                    i++; // Skip the next line
                }
            } else {
                sb.append(lines[i]+"\r\n");
            }
        }
        return sb.toString();
    }

    // Tests if the given value is a 292 barcode.
    private final String twoNineTwoPattern = "^[a-zA-Z]{2}[0-9]{9}[a-zA-Z]{2}$";
    /**
     * Matches two letters, nine digits and two letters, 13 characters in all, such as
     * AB123456789CD; the pattern is compiled again on every call.
     */
    private boolean is292(String data) {
        Pattern pattern = Pattern.compile(twoNineTwoPattern);
        Matcher matcher = pattern.matcher(data);
        return matcher.matches();
    }
}
