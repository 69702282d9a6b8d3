/*
 * Writes a PDF byte buffer to a file and makes sure an output folder exists.
 */
package cpdt.artifact.rendering;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IoHelper {
	
	private static final Logger logger = LoggerFactory.getLogger(IoHelper.class);


	public static void writeToFile(String dir, String basename, ByteArrayOutputStream baos) {
		// The ".pdf" suffix is added to basename, and an existing file of that name is
		// overwritten.
		File file = new File(dir, basename + ".pdf");
		logger.debug("** writeArtifactPdfToFile to: {}", file);
		// Closing the resources flushes the buffered bytes to disk; I/O failures become
		// ArtifactRenderException.
		try(FileOutputStream fos = new FileOutputStream(file); BufferedOutputStream out = new BufferedOutputStream(fos);) {			
			out.write(baos.toByteArray());
		} catch (IOException ioe) {
			throw new ArtifactRenderException(ioe);
		}
	}
	
	static void validateLocation(String fileLocation) {
        File folder = new File(fileLocation);

        // A path that exists as a file is rejected, a missing path is created with its parents,
        // and an existing folder is left as it is.
        if(folder.exists() && !folder.isDirectory()) {
            throw new IllegalStateException("File location exists but is not a directory");
        } else if (!folder.exists()) {
            folder.mkdirs();
        }
    }
}
