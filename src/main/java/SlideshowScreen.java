/*
 * Shows a sequence of images full screen, one per interval, on a worker thread. The constructor
 * starts a worker that only creates the SlideshowLoader and loads the first image; resume then
 * waits for it and either shows the canvas and starts the slide loop or closes. pause stops and
 * joins the loop and marks the shown image for redrawing, so the next resume repaints it without
 * advancing. Digit keys feed a four-digit buffer, and two codes overlay debug or screen-size text
 * in red.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideshowScreen extends Canvas implements Runnable {
    private boolean imageDrawn;
    private boolean running;
    private boolean initializing;
    private int intervalMillis;
    private boolean cached;
    private Application application;
    private Image image;
    private boolean pendingRefresh;
    private Thread worker;
    /**
     * Holds the last four digits typed; matching a code keeps the overlay visible until another
     * digit is pressed.
     */
    private int inputBuffer = 0;

    private SlideshowLoader loader;
    private String sourcePath;

    private static final int DEBUG_TEXT_CODE = 7931;
    private static final int SCREEN_SIZE_CODE = 1397;

    public SlideshowScreen(Application app, int interval, String filename, boolean useCache) {
        application = app;
        intervalMillis = interval;
        sourcePath = filename;
        cached = useCache;
        image = null;
        pendingRefresh = false;
        initializing = true;

        running = true;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Must follow construction: the join waits for the loader set up by the first worker, which
     * loader.hasNext() needs.
     */
    public final void resume() {
        try {
            worker.join();
        } catch (InterruptedException e) {
            // ignore
        }
        // A paused slide still to redraw or more images to come restarts the loop; otherwise the
        // slideshow ends at once.
        if (pendingRefresh || loader.hasNext()) {
            Display.getDisplay(application).setCurrent(this);
            running = true;
            worker = new Thread(this);
            worker.start();
        } else {
            close();
        }
    }

    public final void pause() {
        if (running) {
            running = false;
            try {
                worker.join();
            } catch (InterruptedException e) {
                // ignore
            }
        }
        // Marks the current image so the next loop redraws it instead of advancing.
        if (image != null) {
            pendingRefresh = true;
        }
    }

    /**
     * The first run only sets up the loader and returns; later runs, started by resume, execute
     * the timed loop until running is cleared.
     */
    public final void run() {
        // Starting at zero makes the first check see a huge delta, so a slide is shown as soon as
        // the loop begins.
        long lastFrameTime = 0L;
        long sleepTime = 0L;

        // Initialize image loader first
        if (initializing) {
            loader = new SlideshowLoader(sourcePath, cached);
            loader.loadNext();
            initializing = false;
            return;
        }

        while (running) {

            // Check if it's time for next image
            long now = System.currentTimeMillis();
            long deltaTime = now - lastFrameTime;

            if (deltaTime > intervalMillis) {
                if (pendingRefresh || loader.hasNext()) {
                    if (pendingRefresh) {
                        pendingRefresh = false;
                    } else {
                        loader.advance();
                        image = loader.getCurrentImage();
                    }
                    imageDrawn = false;
                    repaint();
                    lastFrameTime = now;
                    sleepTime = 500L;
                } else {
                    running = false;
                    close();
                }
            } else if (loader.nextLoaded || !imageDrawn) {
                if (loader.nextLoaded) {
                    sleepTime = intervalMillis - deltaTime;
                } else {
                    sleepTime = 250L;
                }
            } else {
                // With the current image drawn and the next not yet loaded, the next is loaded now
                // with no sleep, so the interval check runs right after.
                loader.loadNext();
                sleepTime = 0L;
            }

            if (!running) {
                continue;
            }

            if (sleepTime <= 0L) {
                continue;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    /**
     * Releases the loader and images and tells the application, then drops every reference; it
     * runs on the worker thread from run or on the caller's thread from resume.
     */
    private void close() {
        worker = null;
        image = null;
        loader.release();
        loader = null;
        application.slideshowScreenClosed(this);
        application = null;
    }

    public final void paint(Graphics graphics) {
        int screenWidth = getWidth();
        int screenHeight = getHeight();

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        if (image != null) {
            // Centers the image; a picture larger than the screen gets negative offsets and is
            // cropped equally on both sides.
            int xOffset = (screenWidth - image.getWidth()) / 2;
            int yOffset = (screenHeight - image.getHeight()) / 2;
            graphics.drawImage(image, xOffset, yOffset, 0);
            // Tells the worker loop the current slide is visible, which lets it start loading the
            // next one.
            imageDrawn = true;
        }

        drawDebugInfo(graphics);
    }

    public final void keyPressed(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            if (handleDigitKey(keyCode)) {
                return;
            }
        } else {
            getGameAction(keyCode);
        }
    }

    private boolean handleDigitKey(int keyCode) {
        // Keeps a rolling four-digit window: 1234 followed by 5 gives 234 * 10 + 5 = 2345.
        inputBuffer = (inputBuffer % 1000) * 10 + (keyCode - '0');

        switch (inputBuffer) {
        case DEBUG_TEXT_CODE:
        case SCREEN_SIZE_CODE:
            repaint();
            return true;
        }
        return false;
    }

    private void drawDebugInfo(Graphics graphics) {
        String infoText = "";

        if (inputBuffer == DEBUG_TEXT_CODE || inputBuffer == SCREEN_SIZE_CODE) {
            switch (inputBuffer) {
            case SCREEN_SIZE_CODE:
                infoText = String.valueOf(getWidth()) + " x " + String.valueOf(getHeight());
                break;
            case DEBUG_TEXT_CODE:
                infoText = application.getDebugText();
                break;
            }

            graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
            graphics.setColor(255, 0, 0);
            graphics.drawString(infoText, 10, 10, Graphics.TOP | Graphics.LEFT);
        }
    }

}
