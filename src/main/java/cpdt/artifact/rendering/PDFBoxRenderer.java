/*
 * Renders PDF documents from a cached template and a map of dynamic string values, and either
 * returns the document or sends it to a PrinterJob. Both public entry points use process, which
 * loads the template bytes, keeps an annotation-free copy of the first page as a pattern, and
 * appends fresh copies of it for each copy until injectDynamicData reports that no further page is
 * needed. The dynamicValues map is shared mutable state: process, applyWrapping and
 * injectDynamicData write into it keys such as newCopy, page-number, list start offsets, block
 * condition flags and rewrapped list rows. Total-page numbers are drawn in a second pass once all
 * pages exist, and barcode configurations are loaded lazily into instance fields and reused across
 * calls.
 */
package cpdt.artifact.rendering;

import cpdt.domain.BusinessException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;
import org.apache.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;
import org.krysalis.barcode4j.BarcodeException;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.BarcodeUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * A PDF renderer that renders a template and locates dynamic data using PDFBox.
 */
public class PDFBoxRenderer {
	
	private static final Logger logger = LoggerFactory.getLogger(PDFBoxRenderer.class);
	/**
	 * Each barcode configuration is null until the first field of its type is rendered, then built
	 * from an XML resource on the classpath and kept for the life of this renderer.
	 */
	private Configuration cfg1d = null; //Barcode 128
	private Configuration cfg1dimg = null; //Barcode 128 as image
	private Configuration cfgcodabarimg = null; //Barcode codabar
	private Configuration cfg2d = null; //Datamatrix
	
	/**
	 * Set to "true" by process at the start of every copy and removed at the end of every
	 * injectDynamicData call, so only the first page of a copy sees it and restarts its lists at
	 * index 0.
	 */
	private static final String NEW_COPY = "newCopy";
	/**
	 * Appended to a list id to form the key that holds the last list index drawn, so the next page
	 * of the same copy continues the list from there.
	 */
	private static final String LIST_START = "-listStart";

    //Divisor from the generated barcode image width to the drawn width
    private static final float BARCODE_WIDTH_FACTOR = 4.692454f;

    /**
     * Supplies, by template name, the template PDF bytes and the DynamicDataSpec that positions
     * the dynamic fields.
     */
    private final PDFBoxTemplateCache pdfBoxTemplateCache;
	
	/**
	 * The PDFBoxRenderer constructor.
	 * 
	 */

	public PDFBoxRenderer(PDFBoxTemplateCache pdfBoxTemplateCache) {
        this.pdfBoxTemplateCache = pdfBoxTemplateCache;
	}
	
	/**
	 * Creates and returns a single PDF from the dynamic content Map and template.
	 * 
	 * @param dynamicValues the dynamic content
	 * @param templateName the name of the template that the PDF should be rendered with
	 * 
	 * @return the rendered PDF document
	 * 
	 */
	public PDDocument createPdf(Map<String, String> dynamicValues, String templateName) {
		// Any failure, including a missing page or a template that cannot be parsed, is logged and
		// turned into a null return, so callers must check for null.
		try {
			PDDocument document = process(dynamicValues, templateName);
		    PDViewerPreferences preferences = new PDViewerPreferences(new COSDictionary());
		    // Print scaling None asks PDF viewers to print at actual size rather than shrink the
		    // page to fit.
		    preferences.setPrintScaling(PDViewerPreferences.PRINT_SCALING.None);
		    PDPage page = (PDPage)document.getDocumentCatalog().getAllPages().get(0);
		    // Only the first page is checked; a media box wider than 720 points (10 inches at 72
		    // points per inch) also asks the viewer to choose the paper tray by the PDF page size.
		    if (page.getMediaBox().getWidth() > 720) {
		    	COSDictionary dic = preferences.getDictionary();
		    	dic.setBoolean(COSName.getPDFName("PickTrayByPDFSize"), true);
		    }
		    document.getDocumentCatalog().setViewerPreferences(preferences);
		    return document;
         } catch (Exception e) {
			logger.error(e.getMessage(),e);
			return null;
		}
	}

    /**
     * Sends the rendered PDF to the specified printerJob.
     *
     * @param dynamicValues the dynamic content
     * @param templateName the name of the template to use for rendering
     * @param printerJob the PrinterJob to send the print job to
     */
    public void print(Map<String, String> dynamicValues, String templateName, PrinterJob printerJob) {
        // The document is closed in the finally block whether or not printing succeeds, and any
        // failure is rethrown as BusinessException "8511".
        PDDocument document = null;
        try {
            document = process(dynamicValues, templateName);
            PDPage page = (PDPage)document.getDocumentCatalog().getAllPages().get(0);
            PDRectangle rect = page.getMediaBox();
            PageFormat pf = printerJob.defaultPage();
            Paper paper = pf.getPaper();
            double pageWidth = rect.getWidth();
            double pageHeight = rect.getHeight();
            int orientation = PageFormat.PORTRAIT;
            // A landscape media box is swapped so the Paper is always portrait-shaped and the
            // orientation carries the rotation; for example 792 x 612 becomes paper 612 x 792 with
            // LANDSCAPE.
            if (pageWidth > pageHeight) {
                pageWidth = rect.getHeight();
                pageHeight = rect.getWidth();
                orientation = PageFormat.LANDSCAPE;
            }
            paper.setSize(pageWidth, pageHeight);
            // The imageable area covers the whole sheet, so the printed page has no added margins.
            paper.setImageableArea(0, 0, pageWidth, pageHeight);
            pf.setPaper(paper);
            pf.setOrientation(orientation);
            printerJob.defaultPage(pf);
            // Each rendered page is appended to the Book with the same PageFormat, so all pages
            // print at the first page's size.
            Book book = new Book();
            int pages = document.getNumberOfPages();
            for (int i = 0; i < pages; i++) {
                book.append(document.getPrintable(i), pf);
            }
            printerJob.setPageable(book);
            printerJob.print();
        } catch (Exception e) {
            throw new BusinessException("8511", e);
        } finally {
            IOUtils.closeQuietly(document);
        }
    }

	/**
	 * Builds the full document: optional list wrapping, copy count, then for each copy a run of
	 * pages filled by injectDynamicData, then total-page numbers on every page.
	 */
	private PDDocument process(Map<String, String> dynamicValues, String templateName) throws Exception {
		PDFBoxTemplate template = pdfBoxTemplateCache.findTemplates(templateName);		
		byte[] pdfTemplate = template.getTemplate();
		DynamicDataSpec spec = template.getDynamicDataSpec();

		// Wrapping must run before any page is drawn because it rewrites the list row keys and the
		// total-items count that list fields read.
		if(spec.getListInfo().getListMode() == DynamicListInfo.WRAP_MODE) {
			applyWrapping(spec, dynamicValues);
		}

        ByteArrayInputStream templateInput = new ByteArrayInputStream(pdfTemplate);
        PDDocument documentTemplate = PDDocument.load(templateInput);

		//Create a copy of the original page
		PDPage firstPage = (PDPage)documentTemplate.getDocumentCatalog().getAllPages().get(0);
		// The first page is copied without annotations and then removed, so every page in the
		// result is a fresh copy of this pattern.
		PDPage pageTemplate = copyPage(firstPage);
		
		//Remove the first page from the document
		documentTemplate.removePage(0);
		
		// copyArgs has the form "name:count,name:count"; the first entry whose name maps to "true"
		// in dynamicValues sets the count, for example "copyA:2,copyB:3" with only copyB true
		// gives 3 copies.
		int numCopies = spec.getNumCopies();
		String copyArgs = spec.getCopyArgs();
		if (copyArgs != null) {
			//There is a copyArgs item, parse it to figure out how many copies will be required
			for(String arg : copyArgs.split(",")) {
				String [] argDetails = arg.split(":");
				if("true".equals(dynamicValues.get(argDetails[0]))) {
					numCopies = Integer.parseInt(argDetails[1]);
					break;
				}
			}
		}
		
		//Assume there will be at least 1 copy
		if(numCopies == 0) {
			numCopies = 1;
		}

		int numPages = 1;
		List<PDPage> pages = new ArrayList<PDPage>();
		for (int copyNum = 0; copyNum < numCopies; copyNum++) {
			// Marks the first page of this copy so list fields start from the beginning of their
			// lists.
			dynamicValues.put(NEW_COPY, "true");
			int count = 0;
			boolean needsOtherPage = true;
			while(needsOtherPage) {   //Keep adding pages while the data needs another page
				PDPage newPage = copyPage(pageTemplate);
				documentTemplate.addPage(newPage);
				pages.add(newPage);
				// Page numbers are 1-based and restart with each copy.
				dynamicValues.put("page-number", String.valueOf(count + 1));
                // Opened in append mode with compression, so dynamic content is drawn over the
                // template's existing page content rather than replacing it.
                PDPageContentStream pageStream = new PDPageContentStream(documentTemplate,
                                                                         newPage,
                                                                         true,
                                                                         true);
	            // injectDynamicData closes the stream itself and returns true while list data or a
	            // moved block still needs another page.
	            needsOtherPage = injectDynamicData(spec, dynamicValues, pageStream, copyNum, count, documentTemplate);
				count++;
				// Caps each copy at 200 pages so the loop ends even if the data keeps requesting
				// pages.
				if (count == 200) { //safety !!
					break;
				}
			}
			// Overwritten on every copy, so the total printed on all pages is the page count of
			// the last copy.
			numPages = count;
		}
		// Drawn in a separate pass because the total is known only after every page has been
		// created.
		if (spec.getTotalPagesDataField() != null) {
			for (PDPage page : pages) {
                PDPageContentStream contentStream = new PDPageContentStream(documentTemplate,
                                                                            page,
                                                                            true,
                                                                            true);				
				DynamicDataField field = spec.getTotalPagesDataField();
				String insertData = Integer.toString(numPages);
				contentStream.beginText();
				PDType1Font font = PDType1Font.HELVETICA;
				PDType1Font fontBold = PDType1Font.HELVETICA_BOLD;
				PDType1Font currentFont = field.isBold() ? fontBold : font;
				float fontSize = field.getFontSize();
				contentStream.setNonStrokingColor(Color.BLACK);
				contentStream.setStrokingColor(Color.BLACK);
				contentStream.setFont(currentFont, fontSize);
				float xPos = field.getxPos();
                // A non-zero margin right-aligns the number at that x; for example "3" in
                // Helvetica is 556/1000 units wide, so at size 10 with margin 500 the text starts
                // at 494.44.
                if (field.getMargin() != 0.0f) {
                    xPos = field.getMargin() - ((currentFont.getStringWidth(insertData)/1000) * fontSize);
                }
				contentStream.moveTextPositionByAmount(xPos, field.getyPos());
				contentStream.drawString(insertData);
				contentStream.endText();
				contentStream.close();
			}
		}
		templateInput.close();
		return documentTemplate;
	}

	/**
	 * Splits each list item's wrapping columns into rows that fit the column width in Helvetica
	 * and renumbers all rows; non-wrapping columns go on the first row of their item, and
	 * total-items and customs-list-size become the new row count. Example: with two items where
	 * item 1 needs two rows and item 2 one row, the result has rows 1 to 3 and total-items 3.
	 */
	private void applyWrapping(DynamicDataSpec spec, Map<String, String> dynamicValues) throws IOException {
		List<DynamicWrappingColumn> wrapColumns = spec.getListInfo().getWrappingColumnNames();
		List<String> listColumnNames = spec.getListInfo().getNonWrappingColumnNames();
		
		Map<String,String> newListMap = new HashMap<String,String>();
		
		PDType1Font font = PDType1Font.HELVETICA;
		int rowNum = 1;
		// total-items must be present and numeric; items are read from keys of the form column:1
		// up to column:total-items.
		for(int itemNum = 1; itemNum < Integer.parseInt(dynamicValues.get("total-items"))+1;itemNum++) {
			// Remembered so the non-wrapping columns of this item can be placed on its first row.
			int firstRowForThisItem = rowNum;
			for(DynamicWrappingColumn wrapColumn : wrapColumns) { 
				String itemName = wrapColumn.getName()+":"+itemNum;
				
				// Columns with zero font size or width are not wrapped, so they get no entry in
				// the new map and their row keys are removed from dynamicValues below.
				if(wrapColumn.getFontSize() == 0 || wrapColumn.getWidth() == 0) {
					continue;
				}
				String fieldValue = dynamicValues.get(itemName);
				String[] words = fieldValue.split(" ");
				String currentRowValue = "";
				for(String word : words) {
					// Widths are in points: Helvetica glyph units divided by 1000 and multiplied
					// by the column font size; the current row already carries a trailing space
					// after each word.
					float currentLineWidth = (font.getStringWidth((currentRowValue+word))/1000)*wrapColumn.getFontSize();
					float wordWidth = (font.getStringWidth(word)/1000)*wrapColumn.getFontSize();
					// A single word wider than the column is never split; it stays whole on a row
					// of its own, after flushing any row in progress.
					if(wordWidth>wrapColumn.getWidth())
					{
						if("".equals(currentRowValue)) {
							currentRowValue = word;
						} else {
							String rowName = wrapColumn.getName()+":"+rowNum;
							newListMap.put(rowName, currentRowValue); 
							currentRowValue = word;
							rowNum++;
						}
						
					}
					else if(currentLineWidth < wrapColumn.getWidth()) {
						currentRowValue = currentRowValue + word + " ";
					} else {
						String rowName = wrapColumn.getName()+":"+rowNum;
						newListMap.put(rowName, currentRowValue); 
						currentRowValue = word + " ";
						rowNum++;
					}
					
				}
				// Stores the last partial row of this column.
				String rowName = wrapColumn.getName()+":"+rowNum;
				newListMap.put(rowName, currentRowValue); 
			}
			for(String columnName : listColumnNames) {
				String fieldName = columnName+":"+firstRowForThisItem;
				String itemName = columnName+":"+itemNum;
				newListMap.put(fieldName, dynamicValues.get(itemName));
			}
			// Moves past the item's last row so the next item always starts on a new row, which
			// also means there are never fewer rows than items.
			rowNum++;
		}
		
		// Copies the rewrapped rows back and removes any row key with no new value, so original
		// item values at reused indices do not remain.
		for(int i = 1;i<rowNum;i++) {
			for(DynamicWrappingColumn wrapColumn : wrapColumns) { 
				String fieldName = wrapColumn.getName()+":"+i;
				if(newListMap.keySet().contains(fieldName)) {
					dynamicValues.put(fieldName, newListMap.get(fieldName));
				} else {
					dynamicValues.remove(fieldName);
				}
			}
			for(String columnName : listColumnNames) {
				String fieldName = columnName+":"+i;
				if(newListMap.keySet().contains(fieldName)) {
					dynamicValues.put(fieldName, newListMap.get(fieldName));
				} else {
					dynamicValues.remove(fieldName);
				}
			}
		}
		dynamicValues.put("total-items", Integer.toString(rowNum - 1));
		dynamicValues.put("customs-list-size", Integer.toString(rowNum - 1));
	}
	
	//Don't copy the annotations from the template
	private PDPage copyPage(PDPage page) {
		COSDictionary pageDict = page.getCOSDictionary();
		COSDictionary newPageDict = new COSDictionary(pageDict);
		newPageDict.removeItem(COSName.ANNOTS);
		return new PDPage(newPageDict);		
	}

    /**
     * Holds one trademark mark found in a text field: its start index in the text, the mark with
     * parentheses removed (so "(TM)" becomes "TM"), and the offset at which the superscript is
     * drawn.
     */
    class SuperscriptText {
        int index;
        String text;
        float prdNameWidth = 0;
        float prdNameHeight = 0;
        SuperscriptText(int index, String text) {
            this.index = index;
            this.text = text;
            this.text = this.text.replace("(", "");
            this.text = this.text.replace(")", "");            
        }
    }
	
	/**
	 * Draws one page: blocks are processed in spec order, each field's y is anchored to the page
	 * or to an earlier block, and list fields continue from the stored list start. anchorMap
	 * records each block's last y so later blocks anchored to it follow it down the page. Returns
	 * true when a list ran past its cutoff or a block did not fit; closes the content stream and
	 * clears the newCopy flag before returning.
	 */
	private boolean injectDynamicData(DynamicDataSpec spec, Map<String, String> dynamicData, PDPageContentStream contentStream, int copyNum, int pageNum, PDDocument document) throws IOException, ConfigurationException, BarcodeException, SAXException {

        PDType1Font font = PDType1Font.HELVETICA;
        PDType1Font fontBold = PDType1Font.HELVETICA_BOLD;
        PDType1Font fontOblique = PDType1Font.HELVETICA_OBLIQUE;
        PDType1Font fontBoldOblique = PDType1Font.HELVETICA_BOLD_OBLIQUE;
        // The OCR TrueType font is loaded from the classpath into the document on every call, that
        // is once per page.
        PDTrueTypeFont fontOCR = PDTrueTypeFont.loadTTF(document, getClass().getClassLoader().getResourceAsStream("cpdt/artifact/font/OCRAEXT.TTF"));

        PDFont currentFont = null;

		float yZero = 0;
		float lastY = 0;
		Map<String, Float> anchorMap = new HashMap<String, Float>();
		boolean needsOtherPage = false;
		boolean boldOverride = false;
		float lastListY = 0;
		boolean useListY = false;
		for(int i = 0 ; i < spec.getBlocks().size(); i++) {
			DynamicDataBlock block = spec.getBlocks().get(i);
			// Every block visited on this page gets its name plus "Cond" set to "true", before any
			// page filtering, so fields can test whether the block was reached.
			dynamicData.put(block.getBlockName()+"Cond", "true");
			
			boolean blockListMaxReached = false;
			int blockListMaxIndex = 0;
			String blockListId = null;
			
			//If the block has page indicators but there is no match to the current
			//page dont display this block and continue to the next block
			if(block.getPageIndicators() != null && block.getPageIndicators().contains("[LAST]")) {
				if (needsOtherPage) {
					continue;
				}
			} else {
				// Indicators are 1-based bracketed numbers such as "[1][3]"; a skipped block still
				// records an anchor so blocks anchored to it keep their positions.
				if((block.getPageIndicators() != null && !block.getPageIndicators().contains("["+(pageNum+1)+"]")) ||
				    (block.getCopyIndicators() != null && !block.getCopyIndicators().contains("["+(copyNum+1)+"]")) ){
					//Set the anchor point to be what it is if the block has not displayed for this
					//invocation
                    if (useListY) {
						anchorMap.put(block.getBlockName(), lastListY);
					} else {
						anchorMap.put(block.getBlockName(), lastY);
					}
					continue;
				}
			}
			
			//new page due to reaching y maxy for this block
			if (block.getMinYStart() != 0 &&
					block.getMinYStart() > (useListY ? lastListY : lastY)) {
				needsOtherPage = true;
			} else {
				for(DynamicDataField field : block.getFields()) {
					
					//This block is denoted by one field being blockNstart
					if(("block"+i+"start").equals(field.getDataName())) {
						yZero = field.getyPos();
						continue;
					}
					float y = field.getyPos();
					if(i == 0 || "page".equals(spec.getBlocks().get(i).getAnchoredTo())) {
						//Normal anchoring to the page
					} else {
						// Example: block start at y 700, field at 680, anchor block ending at 400
						// gives y = (680 - 700) + 400 = 380; the named anchor block must already
						// have recorded an entry in anchorMap during this call.
						y = (y-yZero) + anchorMap.get(spec.getBlocks().get(i).getAnchoredTo());
					}
					// Updated before the field's own page filter, so fields hidden on this page
					// still move the block's anchor.
					lastY = y;
					
					//This field can only be rendered on a certain page or pages.
					//If the indicator list does not contain the current page
					//Dont render and continue to the next 
                    if((field.getPageIndicators() != null && !field.getPageIndicators().contains("["+(pageNum+1)+"]")) ||
                        (field.getCopyIndicators() != null && !field.getCopyIndicators().contains("["+(copyNum+1)+"]"))) {
						continue;
					}
					
					// Shapes are drawn when their data name maps to "true", or unconditionally
					// when the field has copy indicators that passed the check above.
					if(field.getCondDraw() != null && ("true".equals(dynamicData.get(field.getDataName())) || field.getCopyIndicators() != null)) {
							
						//This is a field (line, box, arrow) that is conditionally drawn
						contentStream.setLineWidth(field.getCondDraw().getLineWidth());
						contentStream.setStrokingColor(field.isWhite() ? Color.WHITE : Color.BLACK);
						if(field.getCondDraw().getOn() != 0) {
							contentStream.setLineDashPattern(new float[]{field.getCondDraw().getOn(),
									                                     field.getCondDraw().getOff()}, 0);
						} else {
							contentStream.setLineDashPattern(new float[0],
							                                 0);
						}
						if(field.getCondDraw().isRect()) {
							if(field.getCondDraw().isFill()) {
								contentStream.fillRect(field.getxPos(),
										               y - field.getCondDraw().getHeight(),
										               field.getCondDraw().getWidth(),
										               field.getCondDraw().getHeight());
							} else {
								// The outline is drawn as four separate lines offset by the line
								// width, with butt caps and miter joins, rather than as one
								// stroked rectangle.
								contentStream.setLineCapStyle(0); //butt cap
								contentStream.setLineJoinStyle(0); //miter join
								float lineWidth = field.getCondDraw().getLineWidth();
								float x = field.getxPos();
								float width = field.getCondDraw().getWidth();
								float height = field.getCondDraw().getHeight();
								//The four sides are shifted by the line width
								contentStream.drawLine(x - lineWidth, //start x
										               y, //start y
										               x + width - 2 * lineWidth, //end x
										               y); //end y
								contentStream.drawLine(x - lineWidth, //start x
									                   y - height - lineWidth/2, //start y
									                   x + width - 2 * lineWidth, //end x
									                   y - height - lineWidth/2); //end y
								contentStream.drawLine(x - lineWidth, //start x
									                   y + lineWidth/2, //start y
									                   x - lineWidth, //end x
									                   y - height - lineWidth ); //end y
								contentStream.drawLine(x + width - 2* lineWidth, //start x
									                   y + lineWidth/2, //start y
									                   x + width - 2 * lineWidth, //end x
									                   y - height - lineWidth); //end y
							}								
						} else {

                            if(field.getCondDraw().isVee()) {
                                contentStream.setLineCapStyle(1); //round cap
                                contentStream.setLineJoinStyle(0); //miter join
                            }
                            // A non-zero X2Pos draws a line to an absolute end point; the end y is
                            // not anchored like the start y.
                            if(field.getCondDraw().getX2Pos() != 0) {
                                contentStream.drawLine(field.getxPos(), //Start x
                                                                 y, //Start y
                                                                 field.getCondDraw().getX2Pos(), //End x
                                                                 field.getCondDraw().getY2Pos()); //End y								
                            }
                            //Draw a 'Vee'  <
                            if(field.getCondDraw().isVee()) {
                                // The second arm of the vee mirrors the end point about y; for
                                // example y 500 and Y2Pos 510 give an end y of 490.
                                contentStream.drawLine(field.getxPos(), //Start x
                                                       y, //Start y
                                                       field.getCondDraw().getX2Pos(), //End x
                                                       y - (field.getCondDraw().getY2Pos() - y)); //End y      
                                contentStream.setLineCapStyle(0); //butt cap
                            } else {
								contentStream.drawLine(field.getxPos(), //Start x
														y, //Start y
								                        field.getxPos() + field.getCondDraw().getWidth(), //End x
								                        y + field.getCondDraw().getHeight()); //End y
							}
						}
						continue;						
					}
					float fontSize = field.getFontSize();
					
					String insertData = null;
					if(field.getLiteral() != null) {
						String trueFalse = "true";
						String dataName;
						if(field.getDataName() != null && field.getDataName().startsWith("not-")) {
							
							//If the data name starts with "not-" then the literal will be used if the dynamic name
							//does not equal true.
							
							//expected datanames are not-namedCondition
							//example not-copyAReq
							//This is to get around making a literal be inserted into the field if the value of the name is null
							//(the name is null by not appearing in the dynamicData)
							dataName = field.getDataName().substring(4);
							trueFalse="false";
							
						} else {
							dataName = field.getDataName() ;
						}						
						// The literal is used when the value under dataName equals trueFalse, or
						// when the field has copy indicators and no data name.
						if((trueFalse.equals(dynamicData.get(dataName)) && field.getCopyIndicators() != null) || // if (trueFalse && page)
						   (field.getCopyIndicators() != null && dataName == null) || // if true literal and page is indicated.
						   (trueFalse.equals(dynamicData.get(dataName)) && field.getCopyIndicators() == null))  {  // if true and not page
							insertData = field.getLiteral();
						}
					} else if (field.isListItem()) {
						//field.getDataName()"offers:1" or "offers:2" ...etc
						
						String isNewCopy = dynamicData.get(NEW_COPY);
						// List data names have the form "id-column:N", where id is the text before
						// the first hyphen and N is the field's 1-based row slot on the page.
						String [] fieldIdSplit = field.getDataName().split(":");
						//prod-part-number 
						String tempBlockListId = fieldIdSplit[0].split("-")[0];
						//1 or 2 ...etc
						int fieldIDnum = Integer.parseInt(fieldIdSplit[1]);
						String listSizeStr = dynamicData.get(tempBlockListId+ "-list-size");
					
						// A list with no id-list-size entry draws nothing for this field.
						if (listSizeStr == null) {
							continue;
						}
						int listSize = Integer.parseInt(listSizeStr);
						if(listSize != 0) {
							blockListId = tempBlockListId;
						}
						String listStartStr = dynamicData.get(tempBlockListId+LIST_START);
						int listStart = 0;
						// The first page of a copy starts at 0 and clears any stored start; later
						// pages continue from it, for example a stored start of 12 and slot 3 give
						// list index 15.
						if(isNewCopy != null) {
							listStart = 0;
							dynamicData.remove(tempBlockListId+LIST_START);
						} else if(listStartStr != null) {
							listStart = Integer.parseInt(listStartStr);
						}
						int currentListIndex = fieldIDnum+listStart;
						
						
						
						// When even slot 1 lies past the end of the list, this y becomes the
						// list's end position for the anchors of later blocks.
						if (fieldIDnum == 1 && currentListIndex > listSize) {
							useListY = true;
							lastListY = y;
						}
						
						
						if (currentListIndex > listSize+1) {
							continue;
						} else if(y < block.getBlockPageCutoff()) {
							//For each list we need to grab data to next start and wrap to 
							//another field if we get to the end of the space.  This indicator
							//is one or more entries are finished but others still remain.  There
							//needs to be enough room on the paged pages to finish assuming there
							//is 'spill'
							if(!blockListMaxReached) {
								blockListMaxIndex = currentListIndex-1;
								useListY = true;
								lastListY = y;
								needsOtherPage = true;
							}
							blockListMaxReached = true;
						} else if (currentListIndex == listSize){
							//Once the list is completely rendered do the totals - e.g. line above 
							//total and the literal 'Payment Total' 
							if (spec.getListInfo().getListColumnTotals().get(blockListId) != null &&
									dynamicData.get(fieldIdSplit[0]+":"+currentListIndex) != null) {
								DynamicListTotalProperties props =
										spec.getListInfo().getListColumnTotals().get(blockListId).get(fieldIdSplit[0]);
								if(props != null) {
									if(props.getLineLength() > 0) {
										float lineStart = 0;
										float lineLength = 0;
										// With a right margin the line runs leftwards from the
										// margin; otherwise it runs rightwards from the field's x,
										// at 0.7 of the font size above the baseline.
										if(field.getMargin() > 0) {
											lineStart = field.getMargin();
											lineLength = -props.getLineLength();
										} else {
											lineStart = field.getxPos();
											lineLength = props.getLineLength();
										}
										contentStream.setLineWidth(props.getLineWidth());
										contentStream.setStrokingColor(Color.BLACK);
										contentStream.drawLine(lineStart,
												               y + fontSize * .7f,
												               lineStart + lineLength,
												               y + fontSize * .7f);	
									}
									y = y - props.getyBump();
									if(props.getFontSize() > 0) {
										fontSize = props.getFontSize();
									}
									if(props.isBold()) {
										boldOverride = true;
									}
								}
							}
							//Also make sure that this is the end of the list for the page - otherwise 
							//bail after the next label is created
							if(!blockListMaxReached) {
								blockListMaxIndex = currentListIndex;
								useListY = true;
								lastListY = y;
								needsOtherPage = false;
							}
							blockListMaxReached = true;							
						}
						
						// Once the page's last index is fixed, other columns of the same block
						// draw only rows up to that index, so all columns stop on the same row.
						if(!blockListMaxReached) {
							insertData = dynamicData.get(fieldIdSplit[0]+":"+currentListIndex);
						} else if(currentListIndex > blockListMaxIndex) {
							continue;
						} else {
							insertData = dynamicData.get(fieldIdSplit[0]+":"+currentListIndex);
						}
						
					} else {
						insertData = dynamicData.get(field.getDataName());
					}					
					
					if(field.getBarcodeType() == null && insertData != null) {
						contentStream.beginText();

                        // boldOverride, set by a column total, makes the next text drawn bold and
                        // is cleared once used.
                        if(field.getFontName() != null && "OCR".equals(field.getFontName())) {
                            currentFont = fontOCR;
                        } else if(!field.isBold() && !boldOverride) {
							currentFont = field.isItalic() ? fontOblique : font;
						} else {
							currentFont = field.isItalic() ? fontBoldOblique : fontBold;
							boldOverride = false;
						}
											
						contentStream.setFont(currentFont, fontSize);

						List<SuperscriptText> markInd = null;
						// Looks for "(TM)", "(MC)" and "(TM/MC)" after position 0; the search
						// stops once two marks are found, or after the second mark when one has
						// been found.
						if (field.isTmFlag()) {
						    markInd = new ArrayList<SuperscriptText>();
						    String []marks = new String[] {"(TM)","(MC)","(TM/MC)"};
						    int index = 0;
						    int count = 0;
						    for (String mark : marks) {
						        count++;
						        index = insertData.indexOf(mark);
						        if (index > 0) {
	                                markInd.add(new SuperscriptText(index, mark));						            
						        }
						        if (markInd.size() == 2 || (markInd.size() == 1 && count == 2)) {
						            break;
						        }
						    }

						    for (SuperscriptText repl : markInd) {
						        String upToMark = insertData.substring(0, repl.index);
	                            if (insertData.length() != upToMark.length() + repl.text.length() + 2) {
	                                // Replacing the mark with the same number of spaces keeps the
	                                // found indices of later marks valid; a mark at the very end
	                                // is cut off instead.
	                                insertData = upToMark + "       ".substring(0, (repl.text.length() + 2)) + insertData.substring(repl.index + repl.text.length() + 2);
	                            } else {
	                                insertData = upToMark;
	                            }
	                            repl.prdNameWidth = ((currentFont.getStringWidth(upToMark)/1000) * fontSize);
	                            // The superscript is drawn at size 6, offset by the width of the
	                            // preceding text and raised by the font size minus 6, for example
	                            // 4 points at size 10.
	                            repl.prdNameHeight = (fontSize - 6f);						        
						    }
						}						
						
						// Characters are dropped from the end, one at a time, until the measured
						// width fits the field's width.
						if (field.getWidth() != 0) {
						    //field cannot be wider than its defined width if defined
						    int newSize =insertData.length();
						    float dataWidth = (currentFont.getStringWidth(insertData)/1000) * fontSize;
						    while(dataWidth > field.getWidth()) {
						        insertData = insertData.substring(0,newSize);
						        dataWidth = (currentFont.getStringWidth(insertData)/1000) * fontSize;
						        newSize--;
						    }
						}
						
						
						float xPos = field.getxPos();
						// A margin right-aligns the text ending at that x, and centered text is
						// centred on the field's x; margin takes precedence.
						if (field.getMargin() != 0f) {
							xPos = field.getMargin() - ((currentFont.getStringWidth(insertData)/1000) * fontSize);
						} else if (field.isCentered()) {
						    xPos = field.getxPos() - (((currentFont.getStringWidth(insertData)/1000) * fontSize) / 2);
						}

						contentStream.moveTextPositionByAmount(xPos, y);
						
						// Vertical text is rotated 90 degrees about its start point.
						if (field.isVertical()) {
							contentStream.setTextRotation(Math.PI/2, xPos, y);
						}
						if (field.isWhite()) {
							contentStream.setNonStrokingColor(Color.WHITE);
						}
						if (field.isGray()) {
							contentStream.setNonStrokingColor(Color.GRAY);
						}
						contentStream.drawString(insertData);
						if (field.isWhite() || field.isGray())
							//We've written the white/gray text. Re-set the color to black	
							contentStream.setNonStrokingColor(Color.BLACK);
						contentStream.endText();
						
						if (markInd != null) {
						    //Insert the superscripts
                            for (SuperscriptText repl : markInd) {
	                            contentStream.beginText();
	                            contentStream.setFont(currentFont, 6f);
	                            contentStream.moveTextPositionByAmount(xPos + repl.prdNameWidth, y + repl.prdNameHeight);
	                            contentStream.drawString(repl.text);
	                            contentStream.endText();						            
						    }
						}					
						
					} else if(field.getBarcodeType() != null && insertData != null){
						
						// "2D" draws a vector DataMatrix, the 128IMG types rasterize Code 128 and
						// scale the image, codabar draws a fixed-size image, and any other type
						// draws vector Code 128.
						if ("2D".equals(field.getBarcodeType())) { //DataMatrix
							
								if(cfg2d == null) {
									DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
									cfg2d = builder.build(getClass().getClassLoader().getResourceAsStream("cpdt/artifact/config/datamatrix.xml"));
								}										
							BarcodeGenerator gen = BarcodeUtil.getInstance().createBarcodeGenerator(cfg2d);
							PDF2DCanvasProvider pcan = new PDF2DCanvasProvider(contentStream, 
								                                             0, //Orientation
								                                             field.getxPos(), //x start
								                                             y); //y start
							gen.generateBarcode(pcan, insertData);
                        } else if ("128IMG".equals(field.getBarcodeType()) ||
                                    "128IMGNGBC".equals(field.getBarcodeType()) ||
                                    "128IMGMAN".equals(field.getBarcodeType())) {
                            if(cfg1dimg == null) {
                                DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
                                cfg1dimg = builder.build(getClass().getClassLoader().getResourceAsStream("cpdt/artifact/config/128IMG.xml"));
                            }
                            BarcodeGenerator gen = BarcodeUtil.getInstance().createBarcodeGenerator(cfg1dimg);
                            // The image is as many pixels wide as the generator's calculated width
                            // and as tall as the field's font size.
                            int imgWidth = (int)gen.calcDimensions(insertData).getWidth();
                            BufferedImage barcodeImage = new BufferedImage(imgWidth, (int)field.getFontSize(),
                                                                            BufferedImage.TYPE_BYTE_BINARY);
                            PDFImageCanvasProvider pcan = new PDFImageCanvasProvider(barcodeImage,0,field.getFontSize());
                            gen.generateBarcode(pcan, insertData);
                            PDPixelMap map = new PDPixelMap(document, barcodeImage);
                            // NGBC and MAN draw at fixed widths of 266.9386 and 148 points; plain
                            // 128IMG scales by BARCODE_WIDTH_FACTOR.
                            if ("128IMGNGBC".equals(field.getBarcodeType())) { //force a fixed width for the image
                                contentStream.drawXObject(map, field.getxPos(), y, 266.9386f, field.getFontSize());	
                            } else if ("128IMGMAN".equals(field.getBarcodeType())) {
                                contentStream.drawXObject(map, field.getxPos(), y, 148.0f, field.getFontSize());                                
                            } else {
                                contentStream.drawXObject(map, field.getxPos(), y, imgWidth / BARCODE_WIDTH_FACTOR, field.getFontSize());                                 
                            }
                        } else if ("codabar".equals(field.getBarcodeType())) { //codabar as image
	        					                            
	        				//load the configuration from the classpath
							if(cfgcodabarimg == null) {
								DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
								cfgcodabarimg = builder.build(getClass().getClassLoader().getResourceAsStream("cpdt/artifact/config/codabarIMG.xml"));
							}		
								        	    			                	    			                	     		
        	               	BarcodeGenerator gen = BarcodeUtil.getInstance().createBarcodeGenerator(cfgcodabarimg);				            
        				    // Codabar is always rasterized at 1110 x 50 pixels and drawn 200 x 50
        				    // points, whatever the data length.
        				    BufferedImage barcodeImage = new BufferedImage(1110, 50, BufferedImage.TYPE_BYTE_BINARY);
        				    PDFImageCanvasProvider pcan = new PDFImageCanvasProvider(barcodeImage,0, field.getFontSize()); 
        				    gen.generateBarcode(pcan, insertData);							    
        				    contentStream.drawXObject(new PDPixelMap(document, barcodeImage), field.getxPos(), y, 200f, 50);		        	    				           
						} else {
							if(cfg1d == null) {
								DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
								cfg1d = builder.build(getClass().getClassLoader().getResourceAsStream("cpdt/artifact/config/128.xml"));
							}										
							BarcodeGenerator gen = BarcodeUtil.getInstance().createBarcodeGenerator(cfg1d);
							PDFCanvasProvider pcan = new PDFCanvasProvider(contentStream, 
								                                       0, //Orientation
								                                       field.getxPos(), //x start
								                                       y, //y start
								                                       field.getFontSize()); //font size						
							gen.generateBarcode(pcan, insertData);
						}
					} 
				}
				// Once a list has set useListY it stays set for the rest of this page, so later
				// blocks anchor to the list's end rather than to their own last field.
				if(useListY) {
					anchorMap.put(block.getBlockName(), lastListY);
				} else {
					anchorMap.put(block.getBlockName(), lastY);
				}
				// blockListId is set only for a list with a non-zero size; the stored index is
				// where the next page resumes.
				if(blockListId != null) {
					//Set the maximum index that was used for this list.
					dynamicData.put(blockListId + LIST_START, Integer.toString(blockListMaxIndex));
				}
			}
		}

        // Each page gets its own stream from process, so it is closed here; removing newCopy lets
        // the next page of this copy continue its lists.
        contentStream.close();
        dynamicData.remove(NEW_COPY);
		return needsOtherPage;
	}

}
