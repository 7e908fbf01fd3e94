/*
 * A MIDlet that first plays a slideshow and, once the slideshow reports it has closed, asks for a
 * birth date and then a series of multiple-choice questions built from the LifeQuiz tables. The
 * field step is the single cursor shared by showStep, which builds the screen for the current
 * step, and commandAction, which checks the entry, stores it in LifeQuiz and advances. After the
 * last question a background thread adds the score in years to the birth date and shows a
 * countdown to that day. The constructor publishes the instance as LifeQuiz.application for other
 * code to reach.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class Application extends MIDlet implements CommandListener, Runnable {
    private static final int SLIDE_INTERVAL = 3000;
    private static final String SLIDE_LIST = "/slides.txt";

    /**
     * startApp runs again after every pauseApp, so this flag makes sure the slideshow is created
     * only on the first call; later calls only resume it.
     */
    private boolean started;
    private SlideshowScreen slideshow;
    // 0 to 2: the birth-date prompts, then the questions
    private int step;

    public Application() {
        LifeQuiz.application = this;
    }

    protected void startApp() {
        if (!started) {
            started = true;
            slideshow = new SlideshowScreen(this, SLIDE_INTERVAL, SLIDE_LIST, false);
        }
        if (slideshow != null) {
            slideshow.resume();
        }
    }

    protected void pauseApp() {
        if (slideshow != null) {
            slideshow.pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Clearing the field stops later startApp and pauseApp calls from resuming or pausing a
     * finished slideshow; step is still 0 here, so the first birth-date prompt is shown.
     */
    public final void slideshowScreenClosed(SlideshowScreen screen) {
        slideshow = null;
        showStep();
    }

    /**
     * Formats free and total heap in bytes as "free/total", for example "524288/2097152".
     */
    public final String getDebugText() {
        Runtime runtime = Runtime.getRuntime();
        return String.valueOf(runtime.freeMemory()) + "/" + String.valueOf(runtime.totalMemory());
    }

    /**
     * Steps below the prompt count show a numeric TextBox, the next questionnaire-length steps
     * show one List each, and any later step starts the result thread instead of a screen.
     */
    private void showStep() {
        int prompts = LifeQuiz.birthDatePrompts.length;
        Displayable screen;

        if (step < prompts) {
            String[] prompt = LifeQuiz.birthDatePrompts[step];
            // Each prompt row holds the title at index 0 and the OK command label at index 1;
            // input is limited to four digits.
            screen = new TextBox(prompt[0], "", 4, TextField.NUMERIC);
            screen.addCommand(new Command(prompt[1], Command.OK, 1));
        } else if (step - prompts < LifeQuiz.questionnaire.length) {
            String[] row = LifeQuiz.questionnaire[step - prompts];
            List list = new List(row[0], List.IMPLICIT);
            for (int i = 1; i < row.length; i++) {
                list.append(row[i].substring(0, row[i].indexOf('#')), null);
            }
            screen = list;
        } else {
            // run sleeps and then loops forever, so it needs its own thread rather than the event
            // thread that called commandAction.
            new Thread(this).start();
            return;
        }
        screen.setCommandListener(this);
        Display.getDisplay(this).setCurrent(screen);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Rejected input returns without touching step, so the same screen stays up: a non-number
        // (including an empty box) fails parsing, and the month must be 1 to 12 and the day 1 to
        // 31. The day is not checked against the month, and the year takes any integer.
        if (step < LifeQuiz.birthDatePrompts.length) {
            int value;
            try {
                value = Integer.parseInt(((TextBox) displayable).getString());
            } catch (NumberFormatException e) {
                return;
            }
            if (step == 0) {
                LifeQuiz.setBirthYear(value);
            } else if (step == 1 && value >= 1 && value <= 12) {
                LifeQuiz.setBirthMonth(value);
            } else if (step == 2 && value >= 1 && value <= 31) {
                LifeQuiz.setBirthDay(value);
            } else {
                return;
            }
        } else {
            // With an IMPLICIT list the selection is the command, so the selected index is the
            // chosen answer; the question index is step minus the number of prompts.
            answer(step - LifeQuiz.birthDatePrompts.length, ((List) displayable).getSelectedIndex());
        }
        step++;
        showStep();
    }

    /**
     * choice + 1 skips the title in the row. For "...#x85" the character after '#' is 'x', so the
     * score is set to 85; for "...#-15" it is '-', so -15 is added. Any other character, such as
     * '+', adds the number as written.
     */
    private void answer(int question, int choice) {
        String answer = LifeQuiz.questionnaire[question][choice + 1];
        int tag = answer.indexOf('#') + 1;
        char operation = answer.charAt(tag);
        int value = Integer.parseInt(answer.substring(tag + 1));

        if (operation == 'x') {
            LifeQuiz.setScore(value);
        } else {
            LifeQuiz.addScore(operation == '-' ? -value : value);
        }

        // Questions 1 to 4 also store which answer was picked; the other questions only change the
        // score.
        switch (question) {
        case 1:
            LifeQuiz.setHeightChoice(choice);
            break;
        case 2:
            LifeQuiz.setWeightChoice(choice);
            break;
        case 3:
            LifeQuiz.setSmokeChoice(choice);
            break;
        case 4:
            LifeQuiz.setAlcoholChoice(choice);
            break;
        }
    }

    // After the last question: the messages, then the result counting down every second
    public final void run() {
        // The target is midnight on the birth day in the year birth year plus score; MONTH is
        // zero-based, hence the -1. Division truncates, so a past target gives negative parts.
        Calendar end = Calendar.getInstance();
        long now = end.getTime().getTime();
        end.set(Calendar.YEAR, LifeQuiz.getBirthYear() + LifeQuiz.getScore());
        end.set(Calendar.MONTH, LifeQuiz.getBirthMonth() - 1);
        end.set(Calendar.DAY_OF_MONTH, LifeQuiz.getBirthDay());
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        long secondsLeft = (end.getTime().getTime() - now) / 1000L;
        // For example, 100000 seconds split into 27 hours, 46 minutes (2800 / 60) and 40 seconds;
        // hours are not capped at 24.
        LifeQuiz.setHoursLeft((int) (secondsLeft / 3600L));
        LifeQuiz.setMinutesLeft((int) (secondsLeft % 3600L / 60L));
        LifeQuiz.setSecondsLeft((int) (secondsLeft % 60L));
        // Records the moment the three parts refer to, so the countdown can later subtract the
        // time elapsed since then.
        LifeQuiz.setLastTickMillis(now);

        Form result = new Form(LifeQuiz.endTitle);
        StringItem timeLeft = new StringItem(null, null);
        result.append(timeLeft);
        result.append(new StringItem(null, LifeQuiz.timeHint));

        Display display = Display.getDisplay(this);
        Alert analyzing = new Alert(null, LifeQuiz.analyzingMessage, null, null);
        analyzing.setTimeout(Alert.FOREVER);
        // Each Alert passes to the result form when it ends. The first has no timeout, so after
        // three seconds it is replaced by a second alert that lasts five seconds.
        display.setCurrent(analyzing, result);
        sleep(3000L);
        Alert last = new Alert(null, LifeQuiz.finalMessage, null, null);
        last.setTimeout(5000);
        display.setCurrent(last, result);

        // The loop has no exit; it rebuilds the text from LifeQuiz once a second for as long as
        // the MIDlet runs.
        while (true) {
            timeLeft.setText(LifeQuiz.timeLeftPrefix + LifeQuiz.getTimeText(1) + " " + LifeQuiz.hoursUnit + " "
                    + LifeQuiz.getTimeText(2) + " " + LifeQuiz.minutesUnit + " " + LifeQuiz.getTimeText(3) + " "
                    + LifeQuiz.secondsUnit);
            sleep(1000L);
        }
    }

    /**
     * An interrupt is swallowed, so it only cuts the wait short.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // ignore
        }
    }
}
