/*
 * Looks up a stylesheet Source by id through the DAO and compiles it into Templates. Nothing is
 * kept between calls, so each findTemplates or getTransformer call fetches and compiles again.
 * Every failure, including a null compile result, surfaces as ArtifactRenderException.
 */
package cpdt.artifact.rendering;

import cpdt.artifact.rendering.dao.StylesheetDao;
import cpdt.util.xml.StylesheetSource;
import cpdt.util.xml.XmlTransformUtils;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;

/**
 * Compiles XSLT stylesheets loaded from the stylesheet DAO
 * 
 */
public class StylesheetCache implements StylesheetSource {
   private StylesheetDao stylesheetDao;

   public StylesheetCache(StylesheetDao stylesheetDao) {
      this.stylesheetDao = stylesheetDao;
   }

   @Override
   public Templates findTemplates(String stylesheetId) {
      Source templateSource = stylesheetDao.getTemplate(stylesheetId);

      try {
         Templates tmpls = XmlTransformUtils.getTransformerFactoryUnsafe()
               .newTemplates(templateSource);
         // The IllegalStateException thrown here is caught by the block below and wrapped like any
         // other failure.
         if (tmpls == null) {
            throw new IllegalStateException(
                  "Failed to compile the stylesheet - 1st try");
         }
         return tmpls;
      } catch (Exception e) {
         throw new ArtifactRenderException(e);
      }
   }

   @Override
   public Transformer getTransformer(String stylesheetId) {
      try {
         // Only newTransformer can reach this catch, because findTemplates already wraps its own
         // errors.
         return findTemplates(stylesheetId).newTransformer();
      } catch (TransformerConfigurationException e) {
         throw new ArtifactRenderException(e);
      }
   }

}
