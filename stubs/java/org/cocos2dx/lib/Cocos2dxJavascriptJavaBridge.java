// Stand-in for the Cocos2d-x engine's JavaScript bridge: each evaluated text is handed to the script's side, a list here.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {

    /** What the script has been given to evaluate, in order; the start command prints it, tests read it. */
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static int evalString(String value) {
        evaluated.add(value);
        return 0;
    }
}
