/*
 * Holds a stylesheet Source together with a copy count and a paper size, both parsed from strings.
 */
package cpdt.artifact.rendering;

import cpdt.artifact.model.PaperSize;

import javax.xml.transform.Source;

class SourceCopies {
   private final Source source;
   private final int copies;
   private final PaperSize paper;

   /**
    * Non-numeric copies throw NumberFormatException, and a paper name that matches no PaperSize
    * constant after upper-casing throws IllegalArgumentException.
    */
   public SourceCopies(Source source, String copies, String paper) {
      this.source = source;
      this.copies = Integer.parseInt(copies);
      this.paper = PaperSize.valueOf(paper.toUpperCase());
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
}
