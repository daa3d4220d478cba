/*
 * Checks that app startup installs an AppCrashHandler as the default uncaught-exception handler,
 * and how its restart decision changes over five quick crashes.
 */
package com.elvania.crm.util;

import com.elvania.crm.AppTestSupport;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppCrashHandlerTest extends AppTestSupport {

    @Test
    public void installedAtStartAndStopsRestartingAtTheThirdQuickCrash() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof AppCrashHandler);
        // checkNeedRestart is private and takes no arguments, so it is reached by reflection. Each
        // invoke updates the installed handler's own crash record, and the returned Boolean prints
        // as true or false.
        Method checkNeedRestart = AppCrashHandler.class.getDeclaredMethod("checkNeedRestart");
        checkNeedRestart.setAccessible(true);
        StringBuilder decisions = new StringBuilder();
        for (int crash = 0; crash < 5; crash++) {
            decisions.append(checkNeedRestart.invoke(handler)).append(' ');
        }
        // The third crash within 15 s exits; the record then starts over.
        assertEquals("true true false true true ", decisions.toString());
    }
}
