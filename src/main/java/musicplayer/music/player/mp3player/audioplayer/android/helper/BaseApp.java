/*
 * Base class that gives subclasses console output, error output, and a one-line bracketed
 * description of an exception.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

public class BaseApp {


    protected void printOut(String output) {
        System.out.println(output);
    }

    protected void printError(String output) {
        System.err.println(output);
    }

    /**
     * Example: a message "x" gives "[java.lang.IllegalStateException: x]"; a null message leaves
     * only the class name inside the brackets.
     */
    protected String formatExceptionMessage(Exception e) {
        String message = "[" + e.getClass().getName();
        if (e.getMessage() != null) {
            message = message + ": " + e.getMessage();
        }
        message += "]";
        return message;
    }


}
