package siemens.DirXjdiscover.api.swing;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.stream.Stream;

import javax.swing.JComboBox;

import com.siemens.dirxcommon.logging.LogSupport;

import solutions.dirx.common.ui.loader.ResourceLoader;

/**
 * A combo box listing the family names of the fonts installed on this system and of the fonts
 * provided in the "resources/fonts" folders, in the order the graphics environment returns them.
 */
public class FontsComboBox extends JComboBox<String> {

    private static final LogSupport logger = LogSupport.forName(FontsComboBox.class);

    public FontsComboBox() {
        super(new FontsLoader().load());
    }

    private static class FontsLoader extends ResourceLoader {
        private static final Path FONTS_FOLDER = Path.of("fonts");

        public String[] load() {
            // The fonts of the resource folders are registered first, so their families are listed too.
            this.loadDirectory(getDefaultResourcesPath().resolve(FONTS_FOLDER));
            this.loadDirectory(getCustomResourcesPath().resolve(FONTS_FOLDER));
            return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        }

        private void loadDirectory(Path directory) {
            // A missing folder provides no fonts.
            if (!Files.isDirectory(directory)) {
                return;
            }
            try (Stream<Path> files = Files.walk(directory)) {
                files
                    .filter(Files::isRegularFile)
                    .forEach(this::loadFontFile);
            }
            catch (IOException e) {
                logger.log(Level.WARNING, e);
            }
        }

        private void loadFontFile(Path file) {
            try {
                GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(Font.createFont(Font.TRUETYPE_FONT, file.toFile()));
            }
            catch (FontFormatException | IOException e) {
                // A file that is no font is logged and skipped.
                logger.log(Level.WARNING, e);
            }
        }
    }
}
