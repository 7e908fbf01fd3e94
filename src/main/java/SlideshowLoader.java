/*
 * Turns a resource that lists image paths into a forward-only sequence of decoded slides. loadNext
 * can decode the next image ahead of time and sets nextLoaded; advance takes that image as the
 * current one, decoding it first if no prefetch happened, and resets the flag. Callers test
 * hasNext before advancing. With useCache, decoded images go into a static table shared by every
 * caching loader, so a second loader over the same paths gets the same Image objects.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SlideshowLoader {
    // Decoded images of all loaders that use the cache, keyed by path
    private static Hashtable cache = new Hashtable();

    public boolean nextLoaded;

    private Vector paths = new Vector();
    private boolean useCache;
    /**
     * Starts at -1 so the first advance makes index 0 current.
     */
    private int currentIndex = -1;
    private Image currentImage;
    private Image nextImage;

    // sourcePath names a resource that lists the slides' image resources, one a line
    public SlideshowLoader(String sourcePath, boolean useCache) {
        this.useCache = useCache;
        // Bytes are read one at a time and cast to char, so paths are taken as single-byte text;
        // trim drops a trailing '\r' and blank lines are skipped.
        InputStream in = getClass().getResourceAsStream(sourcePath);
        StringBuffer line = new StringBuffer();
        try {
            int c;
            do {
                c = in.read();
                if (c == '\n' || c == -1) {
                    String path = line.toString().trim();
                    if (path.length() > 0) {
                        paths.addElement(path);
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            } while (c != -1);
            in.close();
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Past the end nothing is loaded, but the flag is still set; nextImage stays null, so a
     * further advance makes the current image null.
     */
    public final void loadNext() {
        if (hasNext()) {
            nextImage = load((String) paths.elementAt(currentIndex + 1));
        }
        nextLoaded = true;
    }

    public final boolean hasNext() {
        return currentIndex + 1 < paths.size();
    }

    public final void advance() {
        if (!nextLoaded) {
            loadNext();
        }
        currentIndex++;
        currentImage = nextImage;
        nextImage = null;
        nextLoaded = false;
    }

    public final Image getCurrentImage() {
        return currentImage;
    }

    /**
     * Emptying the path list makes hasNext false from here on.
     */
    public final void release() {
        currentImage = null;
        nextImage = null;
        paths.removeAllElements();
    }

    /**
     * A failed decode returns null and is not cached, so the next request for that path tries
     * again.
     */
    private Image load(String path) {
        Image image = useCache ? (Image) cache.get(path) : null;
        if (image == null) {
            try {
                image = Image.createImage(path);
            } catch (IOException e) {
                return null;
            }
            if (useCache) {
                cache.put(path, image);
            }
        }
        return image;
    }
}
