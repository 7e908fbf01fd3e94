/*
 * JUnit tests for the quiz code. Name order runs the self-contained checks first: the countdown
 * arithmetic, triangle fill, slideshow loader, random range and answer recording. Then the step
 * tests drive a single headless MIDlet run, where each step starts from the screen and LifeQuiz
 * state the previous one left. The static display is fetched once at class start, and the step
 * tests call commandAction directly instead of pressing keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;

// The MIDlet runs once in MicroEmulator's headless mode; the step methods follow it in name order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifeQuizTest {
    private static Display display;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Starting the Application MIDlet sets LifeQuiz.application, which is then used to reach
        // its Display.
        Headless.main(new String[] { "--usesystemclassloader", "Application" });
        display = Display.getDisplay(LifeQuiz.application);
        waitFor(SlideshowScreen.class, 5000);
    }

    /**
     * Polls every 50 ms until a screen of the given type is current or the deadline passes, then
     * fails if none showed.
     */
    private static Displayable waitFor(Class type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!type.isInstance(display.getCurrent()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("no " + type.getName() + " showing", type.isInstance(display.getCurrent()));
        return display.getCurrent();
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so colors compare as plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    private static Image paint(SlideshowScreen screen) {
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(image.getGraphics());
        return image;
    }

    /**
     * Searches only the top-left width by height area for pure red.
     */
    private static boolean hasRed(Image image, int width, int height) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (pixel(image, x, y) == 0xFF0000) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void countdownBorrowsAcrossMinuteAndHour() {
        long now = System.currentTimeMillis();
        LifeQuiz.setHoursLeft(1);
        LifeQuiz.setMinutesLeft(0);
        LifeQuiz.setSecondsLeft(30);
        LifeQuiz.setLastTickMillis(now - 90000L);
        assertEquals("0 59 0", LifeQuiz.getTimeText(1) + " " + LifeQuiz.getTimeText(2) + " " + LifeQuiz.getTimeText(3));

        LifeQuiz.setHoursLeft(2);
        LifeQuiz.setMinutesLeft(0);
        LifeQuiz.setLastTickMillis(now - 3600000L);
        assertEquals("1 0 0", LifeQuiz.getTimeText(1) + " " + LifeQuiz.getTimeText(2) + " " + LifeQuiz.getTimeText(3));

        LifeQuiz.setSecondsLeft(10);
        LifeQuiz.setLastTickMillis(now - 3000L);
        assertEquals("1 0 7", LifeQuiz.getTimeText(1) + " " + LifeQuiz.getTimeText(2) + " " + LifeQuiz.getTimeText(3));
    }

    @Test
    public void fillTriangleFillsInsideOnly() {
        Image image = Image.createImage(40, 40);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0, 0, 0);
        LifeQuiz.fillTriangle(graphics, 20, 5, 35, 35, 5, 35);
        assertEquals(0x000000, pixel(image, 20, 25));
        assertEquals(0xFFFFFF, pixel(image, 6, 10));
        assertEquals(0xFFFFFF, pixel(image, 34, 10));
    }

    @Test
    public void loaderKeepsOrderEndsAndCaches() {
        // Expected top-left colors of the three slides, in list order.
        int[] fills = { 0xC82828, 0x28A028, 0x2850C8 };
        SlideshowLoader loader = new SlideshowLoader("/slides.txt", true);
        loader.loadNext();
        assertTrue(loader.nextLoaded);
        for (int i = 0; i < fills.length; i++) {
            assertTrue(loader.hasNext());
            loader.advance();
            assertFalse(loader.nextLoaded);
            assertEquals(fills[i], pixel(loader.getCurrentImage(), 0, 0));
        }
        assertFalse(loader.hasNext());
        loader.loadNext();
        assertTrue(loader.nextLoaded);
        Image last = loader.getCurrentImage();
        loader.release();

        // Both loaders advance three times to reach the last slide. The caching one must return
        // the very object decoded by the released loader, and the uncached one a new decode.
        SlideshowLoader cached = new SlideshowLoader("/slides.txt", true);
        SlideshowLoader uncached = new SlideshowLoader("/slides.txt", false);
        for (int i = 0; i < fills.length; i++) {
            cached.advance();
            uncached.advance();
        }
        assertSame(last, cached.getCurrentImage());
        assertNotSame(last, uncached.getCurrentImage());
    }

    @Test
    public void randomIntStaysInItsRange() {
        // Index value + 2 maps -2..2 onto 0..4; 500 draws must hit every value.
        boolean[] seen = new boolean[5];
        for (int i = 0; i < 500; i++) {
            int value = LifeQuiz.randomInt(-2, 2);
            assertTrue(value >= -2 && value <= 2);
            seen[value + 2] = true;
        }
        for (int i = 0; i < seen.length; i++) {
            assertTrue(seen[i]);
        }
    }

    @Test
    public void recordingReplaysTheFirstNumbers() {
        int[] first = new int[4];
        LifeQuiz.startRecording(first.length);
        for (int i = 0; i < first.length; i++) {
            first[i] = LifeQuiz.nextAnswer(0, 1000000);
        }
        LifeQuiz.startRecording(first.length);
        for (int i = 0; i < first.length; i++) {
            assertEquals(first[i], LifeQuiz.nextAnswer(0, 1000000));
        }
        LifeQuiz.stopRecording();
        assertNull(LifeQuiz.answers);
    }

    @Test
    public void step1DebugCodeShowsOnSlideshow() {
        SlideshowScreen screen = (SlideshowScreen) display.getCurrent();
        assertFalse(hasRed(paint(screen), 60, 30));
        screen.keyPressed('7');
        screen.keyPressed('9');
        screen.keyPressed('3');
        screen.keyPressed('1');
        assertTrue(hasRed(paint(screen), 60, 30));
        assertTrue(LifeQuiz.application.getDebugText().matches("\\d+/\\d+"));
    }

    @Test
    public void step2PauseAndStartShowTheSameSlide() throws Exception {
        SlideshowScreen screen = (SlideshowScreen) display.getCurrent();
        LifeQuiz.application.pauseApp();
        int slide = pixel(paint(screen), screen.getWidth() / 2, screen.getHeight() / 2);
        LifeQuiz.application.startApp();
        Thread.sleep(300);
        assertSame(screen, display.getCurrent());
        assertEquals(slide, pixel(paint(screen), screen.getWidth() / 2, screen.getHeight() / 2));
    }

    @Test
    public void step3StartReachesFirstPromptAfterSlides() throws Exception {
        TextBox prompt = (TextBox) waitFor(TextBox.class, 20000);
        assertEquals(LifeQuiz.birthDatePrompts[0][0], prompt.getTitle());
    }

    @Test
    public void step4BirthDatePromptsKeepInvalidEntries() throws Exception {
        // "" fails parsing, "13" is not a month and "0" is not a day; each of these must leave the
        // same TextBox current, while the others move on to the next prompt.
        String[] entries = { "", "1990", "13", "5", "0", "17" };
        boolean[] taken = { false, true, false, true, false, true };
        for (int i = 0; i < entries.length; i++) {
            TextBox prompt = (TextBox) display.getCurrent();
            prompt.setString(entries[i]);
            LifeQuiz.application.commandAction(null, prompt);
            Thread.sleep(100);
            assertEquals(entries[i], !taken[i], display.getCurrent() == prompt);
        }
        assertEquals(1990, LifeQuiz.getBirthYear());
        assertEquals(5, LifeQuiz.getBirthMonth());
        assertEquals(17, LifeQuiz.getBirthDay());
    }

    @Test
    public void step5AnswersSetAndAddToScore() throws Exception {
        // Female x85, then -15 +0 +10 -30 +0 +5 +10 +0 +0 +10 +10 +20
        int[] choices = { 1, 0, 3, 1, 4, 1, 4, 0, 3, 3, 0, 0, 0 };
        // A score of -1 beforehand shows that the first answer sets the score to 85 rather than
        // adding to it.
        LifeQuiz.setScore(-1);
        for (int i = 0; i < choices.length; i++) {
            List list = (List) waitFor(List.class, 1000);
            assertEquals(LifeQuiz.questionnaire[i][0], list.getTitle());
            list.setSelectedIndex(choices[i], true);
            LifeQuiz.application.commandAction(List.SELECT_COMMAND, list);
            Thread.sleep(100);
            if (i == 0) {
                assertEquals(85, LifeQuiz.getScore());
            }
        }
        // The twelve adjustments sum to +20, so 85 + 20 = 105. Choices 1 to 4 are the stored
        // height, weight, smoke and alcohol answers.
        assertEquals(105, LifeQuiz.getScore());
        assertEquals(0, LifeQuiz.getHeightChoice());
        assertEquals(3, LifeQuiz.getWeightChoice());
        assertEquals(1, LifeQuiz.getSmokeChoice());
        assertEquals(4, LifeQuiz.getAlcoholChoice());
    }

    @Test
    public void step6ResultCountsDownToTheEnd() throws Exception {
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(1990 + 105, Calendar.MAY, 17);
        // The wait must cover the three-second and the five-second alerts before the form becomes
        // current.
        Form result = (Form) waitFor(Form.class, 15000);
        assertEquals(LifeQuiz.endTitle, result.getTitle());
        long expected = (end.getTime().getTime() - System.currentTimeMillis()) / 1000L;
        long shown = secondsShown(result);
        assertTrue(expected + " vs " + shown, Math.abs(expected - shown) <= 2);
        Thread.sleep(2100);
        assertTrue(secondsShown(result) < shown);
    }

    /**
     * The prefix must be the first three words; hours, minutes and seconds are words 3, 5 and 7,
     * with unit words between them.
     */
    private static long secondsShown(Form result) {
        String[] words = ((StringItem) result.get(0)).getText().split(" ");
        assertEquals(LifeQuiz.timeLeftPrefix, words[0] + " " + words[1] + " " + words[2] + " ");
        return Long.parseLong(words[3]) * 3600L + Long.parseLong(words[5]) * 60L + Long.parseLong(words[7]);
    }
}
