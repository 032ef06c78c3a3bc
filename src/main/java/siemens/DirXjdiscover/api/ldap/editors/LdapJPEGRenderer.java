package siemens.DirXjdiscover.api.ldap.editors;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Table cell renderer for a JPEG photo. The image size is shown, e.g.
 * "JPEG image 120x160"; a value that can not be read is shown like a binary value.
 */
public class LdapJPEGRenderer extends LdapBinaryRenderer {

    private static final long serialVersionUID = -1250906374364016735L;

    @Override
    protected String value2text(Object value) {
        if (value instanceof byte[]) {
            // Only the header is read, the image is not decoded.
            try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream((byte[]) value))) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (in != null && readers.hasNext()) {
                    ImageReader reader = readers.next();
                    try {
                        reader.setInput(in);
                        return "JPEG image " + reader.getWidth(0) + "x" + reader.getHeight(0);
                    }
                    finally {
                        reader.dispose();
                    }
                }
            }
            catch (IOException | RuntimeException ex) {
                // fall back to the size
            }
        }
        return super.value2text(value);
    }
}
