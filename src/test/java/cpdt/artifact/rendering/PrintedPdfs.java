package cpdt.artifact.rendering;

import cpdt.artifact.print.PrintConfigLookup;
import cpdt.domain.print.DocumentType;
import cpdt.domain.print.PaperTypeId;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The PDFs that the print server (print-server.sh: CUPS with cups-pdf) writes for each job, and the
 * caller's print configuration in the tests.
 */
public class PrintedPdfs implements PrintConfigLookup {

    public static final String QUEUE = "cpdt-pdf";
    private static final File OUT = new File("/tmp/cpdt-printed");

    private final Set<String> before = new HashSet<>(list());
    private final Map<String, String> printers = new HashMap<>();
    private final Map<String, PaperTypeId> papers = new HashMap<>();

    /** Maps an artifact type to a printer and the paper that printer holds. */
    public PrintedPdfs map(String artifactType, String printer, PaperTypeId paper) {
        printers.put(artifactType, printer);
        papers.put(artifactType, paper);
        return this;
    }

    private static List<String> list() {
        String[] names = OUT.list();
        return names == null ? new ArrayList<String>() : Arrays.asList(names);
    }

    /**
     * Waits, at most a minute, for the count of new PDFs, then three seconds more, so that they are
     * whole and any job beyond the count shows too; gives them in job order.
     */
    public List<File> await(int count) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (fresh().size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        Thread.sleep(3000);
        return fresh();
    }

    private List<File> fresh() {
        List<File> fresh = new ArrayList<>();
        for (String name : list()) {
            if (!before.contains(name) && name.endsWith(".pdf")) {
                fresh.add(new File(OUT, name));
            }
        }
        // cups-pdf names each file after its job: ...-job_12.pdf
        fresh.sort(Comparator.comparing(
                (File file) -> Integer.valueOf(file.getName().replaceAll(".*job_(\\d+)\\.pdf", "$1"))));
        return fresh;
    }

    /** A printed PDF's text, without spaces, since the printed text comes back spaced out. */
    public static String text(File printed) throws Exception {
        return PdfText.of(printed).replace(" ", "").replace('\u2212', '-');
    }

    @Override
    public DocumentType getDocumentType(String artifactType) {
        return printers.containsKey(artifactType) ? new DocumentType(artifactType) : null;
    }

    @Override
    public String getPrinter(DocumentType documentType) {
        return printers.get(documentType.getName());
    }

    @Override
    public PaperTypeId getPaperType(DocumentType documentType) {
        return papers.get(documentType.getName());
    }
}
