package unnamed;

import android.view.InputEvent;
import android.view.KeyEvent;

/**
 * Maps an input to the standalone screen's action: 1 finish, 2 open the settings, 4 consumed with
 * no action, 0 unhandled.
 */
public class InputActionMapper {

    public static int map(InputEvent event) {
        if (!(event instanceof KeyEvent)) {
            return 0;
        }
        switch (((KeyEvent) event).getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return 1;
            // The settings button is the screen's only control, so OK on a remote opens it too.
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return 2;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 4;
            default:
                return 0;
        }
    }
}
