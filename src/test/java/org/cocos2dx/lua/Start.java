/*
 * Runs AppActivity under Robolectric and lets stdin drive public static methods, as the game's Lua
 * scripts would. main runs the single JUnit test so that Robolectric's runner sets up the Android
 * environment. run() starts the activity, reflectively invokes one call per line, prints the
 * result or the failure, and idles the main looper after each line so that posted answers land
 * before the next call. At end of input the activity is torn down, and the exit code is 0 only if
 * the run succeeded.
 */
package org.cocos2dx.lua;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs AppActivity under Robolectric as Android would, then stands in for the game's Lua
 * scripts, reading one call a line from stdin: CLASS METHOD [ARG], e.g.
 * org.cocos2dx.lua.DeviceParam setNetworkCallback 7
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
        {
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception
    {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        System.out.println("AppActivity started");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; )
        {
            // A limit of 3 keeps spaces inside the argument, e.g. a JSON order; blank or one-word
            // lines are skipped.
            String[] call = line.trim().split(" ", 3);
            if (call.length < 2)
            {
                continue;
            }
            try
            {
                System.out.println(line + " -> " + call(Class.forName(call[0]), call[1], call.length > 2 ? call[2] : null));
            }
            catch (Exception e)
            {
                // invoke wraps the method's own exception, so it is unwrapped; lookup and argument
                // errors are printed as they are.
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println(line + " failed: " + cause);
            }
            // Runs what was posted: the SDK's answer, dialogs, the GL thread's events.
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
    }

    private static Object call(Class<?> target, String name, String arg) throws Exception
    {
        for (Method method : target.getMethods())
        {
            // The first public method with that name and arity 0 or 1 is taken, and it is invoked
            // with a null target, so only static methods succeed.
            if (method.getName().equals(name) && method.getParameterCount() == (arg == null ? 0 : 1))
            {
                if (arg == null)
                {
                    return method.invoke(null);
                }
                // An int parameter gets the argument parsed, e.g. "setNetworkCallback 7" passes 7;
                // a non-number throws and is printed by run. Any other parameter gets the raw
                // string.
                return method.invoke(null, method.getParameterTypes()[0] == int.class ? (Object) Integer.valueOf(arg) : arg);
            }
        }
        // Also thrown for a matching name whose parameter count differs from the argument count.
        throw new NoSuchMethodException(target.getName() + "." + name);
    }
}
