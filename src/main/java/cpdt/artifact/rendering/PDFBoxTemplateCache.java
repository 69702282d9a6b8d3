/*
 * Looks up a template's PDF bytes and data spec by template name.
 */
package cpdt.artifact.rendering;

public interface PDFBoxTemplateCache
{
    PDFBoxTemplate findTemplates(String templateName);
}
