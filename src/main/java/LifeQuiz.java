/*
 * Holds the quiz's shared static state and helpers: prompt and question text, the entered birth
 * date, the chosen answers and running score, and a countdown in hours, minutes and seconds. The
 * countdown is seeded through its setters and setLastTickMillis, then advanced lazily whenever
 * getTimeText is asked for hours. A record-and-replay buffer lets nextAnswer draw random numbers
 * on a first pass and hand back the same sequence on later passes. A scanline routine fills
 * triangles on an MIDP Graphics by drawing one horizontal line per pixel row.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class LifeQuiz {

    public static Application application;
    public static Random random = new Random();
    /**
     * Each entry pairs a prompt with the label of its confirm button, in the order year, month,
     * day.
     */
    public static String[][] birthDatePrompts = { { "In which year were you born?", "Continue" }, { "In which month were you born?", "Continue" }, { "In which day were you born?", "Continue" } };
    /**
     * Element 0 of each row is the question and the rest are its options; every option is display
     * text, a '#', then a suffix such as "+10", "-5" or "x80" that is kept with the text.
     */
    public static String[][] questionnaire = { { "You are...", "Male#x80", "Female#x85", "Other#x40" }, { "How tall are you (in cm)?", "Less then 151#-15", "151 to 160#-5", "161 to 170#+0", "171 to 180#+0", "181 to 190#+0", "191 to 200#-5", "Taller than 200#-15" }, { "What is your weight (in kg)?", "Less then 51#-15", "51 to 60#-10", "61 to 70#-5", "71 to 80#+0", "81 to 90#-5", "91 to 100#-10", "More than 100#-15" }, { "Do you smoke?", "Yes#-10", "No#+10", "Sometimes#-5" }, { "How often do you drink alcohol?", "Never#+0", "Never again#-20", "Once a week#+0", "Three times a week#-5", "Whole week#-30" }, { "Red meat is on your plate...", "Every day#-5", "At least twice a week#+0", "Once a week#+0", "Never#-5", "I'm a vegetarian#-10" }, { "Do you like to do dangerous stuff...", "Danger is my middle name!#-20", "Sometimes#-10", "When I have to...#-5", "Rarely#+0", "I live in a bubble#+5" }, { "You are physically active...", "Every day#+10", "Sometimes#+5", "Now and then#+0", "Every day from tomorrow#-5" }, { "How much do you sleep each night?", "I don't#-30", "About 4 hours#-10", "Less than 7 hours#-5", "More than 7 hours#+0", "I sleep all day#-10" }, { "Do you practice safe sex?", "Sex is not safe#-5", "Sometimes safe#-10", "Sometimes sex#-5", "No sex is safe sex#+0" }, { "Do you own a pet?", "Yes#+10", "Sometimes#+5", "No#-10", "Only stuffed ones#+0" }, { "How happy you really are?", "Ultimately happy#+10", "Happy happy#+5", "Sometimes, maybe#+0", "Happiness is overrated#-10" }, { "Are you a believer?", "Yes#+20", "Maybe#+15", "No#-10", "I was#-5", "I will be#+5" } };
    public static String analyzingMessage = "Analyzing your answers";
    public static String finalMessage = "You have successfully answered to all questions. The result will appear in few moments. You are still alive but The End is coming...";
    public static String endTitle = "The End";
    public static String timeLeftPrefix = "You have only ";
    public static String hoursUnit = "hours";
    public static String minutesUnit = "minutes";
    public static String secondsUnit = "seconds!";
    public static String timeHint = "Use your time wisely!";
    /**
     * Null means no recording exists, so the next startRecording allocates a fresh buffer and
     * records instead of replaying.
     */
    public static int[] answers = null;
    public static int answerCount;
    /**
     * 1 while recording new random values, 2 while replaying stored ones; 0 until startRecording
     * is first called.
     */
    public static int answerMode;
    public static int answerIndex;

    private static int score;

    private static int birthYear;
    private static int birthMonth;
    private static int birthDay;
    private static int heightChoice;
    private static int weightChoice;
    private static int smokeChoice;
    private static int alcoholChoice;

    private static int hoursLeft;
    private static int minutesLeft;
    private static int secondsLeft;
    private static long lastTickMillis;

    /**
     * Only index 1 advances the countdown, so callers must ask for hours before minutes and
     * seconds in each refresh, or those two show stale values; any other index yields an empty
     * string.
     */
    public static String getTimeText(int unitIndex) {
        switch (unitIndex) {
        case 1:
            updateCountdown();
            return String.valueOf(hoursLeft);
        case 2:
            return String.valueOf(minutesLeft);
        case 3:
            return String.valueOf(secondsLeft);
        default:
            return "";
        }
    }

    /**
     * Subtracts whole elapsed seconds since lastTickMillis and borrows from minutes, then hours,
     * when a unit drops below zero; nothing changes until at least one full second has passed.
     */
    private static void updateCountdown() {
        long now = System.currentTimeMillis();
        long elapsedSeconds = (now - lastTickMillis) / 1000L;

        if (elapsedSeconds > 0L) {
            secondsLeft = (int) (secondsLeft - elapsedSeconds);

            if (secondsLeft < 0) {
                // ~s equals -s - 1, so this borrows just enough whole minutes: s = -5 gives 4 / 60
                // + 1 = 1 minute and seconds become 55, while s = -61 gives 60 / 60 + 1 = 2
                // minutes and seconds become 59.
                minutesLeft -= ~secondsLeft / 60 + 1;
                secondsLeft += (~secondsLeft / 60 + 1) * 60;

                if (minutesLeft < 0) {
                    hoursLeft -= ~minutesLeft / 60 + 1;
                    minutesLeft += (~minutesLeft / 60 + 1) * 60;
                }
            }

            // Resetting the reference time only after a whole second has passed keeps sub-second
            // gaps adding up across calls instead of being lost.
            lastTickMillis = System.currentTimeMillis();
        }
    }

    /**
     * Returns a value from min to max inclusive: for min 1 and max 6, nextInt() = -17 gives -17 %
     * 6 = -5, flipped to 5, plus 1 = 6. Requires max >= min, since a range of zero makes the
     * modulo throw ArithmeticException.
     */
    public static int randomInt(int min, int max) {
        int value = random.nextInt() % (max - min + 1);
        if (value < 0) {
            value *= -1;
        }
        return value + min;
    }

    /**
     * The first call records up to maxAnswers values; a later call made before stopRecording
     * switches to replay, and both modes restart reading from the beginning.
     */
    public static void startRecording(int maxAnswers) {
        if (answers == null) {
            answers = new int[maxAnswers];
            answerMode = 1;
            answerCount = 0;
        } else {
            answerMode = 2;
        }
        answerIndex = -1;
    }

    public static void stopRecording() {
        if (answers != null) {
            answers = null;
        }
    }

    /**
     * In record mode each call appends a fresh random value and returns it; in replay mode min and
     * max are ignored and the stored values come back in the same order. Calling more than
     * maxAnswers times after startRecording throws ArrayIndexOutOfBoundsException.
     */
    public static int nextAnswer(int min, int max) {
        if (answerMode == 1) {
            answers[answerCount] = randomInt(min, max);
            answerCount++;
        }
        answerIndex++;
        return answers[answerIndex];
    }

    private static void drawFilledTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        fillTriangleSpans(g, x1, y1, x2, y2, x3, y3);
    }

    /**
     * Sorts the vertices by y, then fills rows y1 to y3 - 1 with horizontal lines; the bottom row
     * y3 is never drawn, and a triangle with all three y equal draws nothing.
     */
    private static void fillTriangleSpans(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        int dx13;
        int dy13;
        int dx12;
        int dy12;

        // These three compare-and-swap steps are a bubble sort, leaving y1 <= y2 <= y3 with each x
        // kept beside its y.
        if (y1 > y2) {
            int tmp = x1;
            x1 = x2;
            x2 = tmp;
            tmp = y1;
            y1 = y2;
            y2 = tmp;
        }
        if (y2 > y3) {
            int tmp = x2;
            x2 = x3;
            x3 = tmp;
            tmp = y2;
            y2 = y3;
            y3 = tmp;
        }
        if (y1 > y2) {
            int tmp = x1;
            x1 = x2;
            x2 = tmp;
            tmp = y1;
            y1 = y2;
            y2 = tmp;
        }

        // A zero height would divide by zero in the span loops below, so the divisor is forced to
        // 1; the matching loop then runs zero times, so the substituted slope is never used.
        if ((y3 - y1) > 0) {
            dx13 = x3 - x1;
            dy13 = y3 - y1;
        } else {
            dx13 = 0;
            dy13 = 1;
        }
        if ((y2 - y1) > 0) {
            dx12 = x2 - x1;
            dy12 = y2 - y1;
        } else {
            dx12 = x2 - x1;
            dy12 = 1;
        }
        int dx23;
        int dy23;
        if ((y3 - y2) > 0) {
            dx23 = x3 - x2;
            dy23 = y3 - y2;
        } else {
            dx23 = 0;
            dy23 = 1;
        }

        int spanHeight1 = y2 - y1;
        int spanHeight2 = y3 - y2;

        // Both branches draw the same spans and differ only in which edge supplies the first
        // endpoint. Example (0,0), (10,10), (0,20): at row 5, edge 1-2 gives 0 + 10 * 5 / 10 = 5
        // and edge 1-3 gives 0, so a line from 0 to 5 is drawn.
        if (x1 >= x2) {
            for (int i = 0; i < spanHeight1; i++) {
                g.drawLine(x1 + dx12 * i / dy12, y1 + i, x1 + dx13 * i / dy13, y1 + i);
            }
            // The long edge 1-3 continues from row spanHeight1 onward, so its offset counts from
            // y1 rather than y2.
            for (int i = 0; i < spanHeight2; i++) {
                g.drawLine(x2 + dx23 * i / dy23, y2 + i, x1 + dx13 * (spanHeight1 + i) / dy13, y2 + i);
            }
        } else {
            for (int i = 0; i < spanHeight1; i++) {
                g.drawLine(x1 + dx13 * i / dy13, y1 + i, x1 + dx12 * i / dy12, y1 + i);
            }
            for (int i = 0; i < spanHeight2; i++) {
                g.drawLine(x1 + dx13 * (spanHeight1 + i) / dy13, y2 + i, x2 + dx23 * i / dy23, y2 + i);
            }
        }
    }

    public static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        drawFilledTriangle(g, x1, y1, x2, y2, x3, y3);
    }

    /**
     * Each setter returns the value it stored so it can be used inside an expression.
     */
    public static int setScore(int value) {
        score = value;
        return value;
    }

    public static int setBirthYear(int value) {
        birthYear = value;
        return value;
    }

    public static int setBirthMonth(int value) {
        birthMonth = value;
        return value;
    }

    public static int setBirthDay(int value) {
        birthDay = value;
        return value;
    }

    public static int getBirthYear() {
        return birthYear;
    }

    public static int setHeightChoice(int choice) {
        heightChoice = choice;
        return choice;
    }

    public static int getHeightChoice() {
        return heightChoice;
    }

    public static int getBirthMonth() {
        return birthMonth;
    }

    public static int setWeightChoice(int choice) {
        weightChoice = choice;
        return choice;
    }

    public static int getWeightChoice() {
        return weightChoice;
    }

    public static int getBirthDay() {
        return birthDay;
    }

    public static int setSmokeChoice(int choice) {
        smokeChoice = choice;
        return choice;
    }

    public static int setAlcoholChoice(int choice) {
        alcoholChoice = choice;
        return choice;
    }

    /**
     * Returns the score after the delta is added.
     */
    public static int addScore(int delta) {
        return score += delta;
    }

    public static int getAlcoholChoice() {
        return alcoholChoice;
    }

    public static int getScore() {
        return score;
    }

    public static int getSmokeChoice() {
        return smokeChoice;
    }

    public static int setHoursLeft(int value) {
        hoursLeft = value;
        return value;
    }

    public static int setMinutesLeft(int value) {
        minutesLeft = value;
        return value;
    }

    public static int setSecondsLeft(int value) {
        secondsLeft = value;
        return value;
    }

    /**
     * Sets the reference time that updateCountdown measures elapsed seconds from; seed it together
     * with the three countdown setters.
     */
    public static long setLastTickMillis(long value) {
        lastTickMillis = value;
        return value;
    }
}
