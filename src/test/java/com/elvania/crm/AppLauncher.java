/*
 * Walks the app as a user would, from StartActivity through what's new, the pre-login page and the
 * login screen, printing the visible text of each screen on one line. After the login tap it
 * follows whatever activity each screen starts, building it from its intent, until a screen starts
 * none.
 */
package com.elvania.crm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.crm.activity.StartActivity;
import com.elvania.crm.activity.WhatsNewsActivity;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.activity.login.LoginActivity;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (README): the CRM server's replacement on the data file given by
 * -Dcrm.data, StartActivity under Robolectric, login with -Dcrm.account / -Dcrm.password, and
 * what each screen reached shows. Not a test: surefire runs it only when named with -Dtest.
 */
public class AppLauncher extends AppTestSupport {

    @Test
    public void run() throws Exception {
        // A missing data file makes readAllBytes throw, so the run ends before any screen is
        // built.
        startServer(new String(Files.readAllBytes(Paths.get(System.getProperty("crm.data",
                "stubs/crm-server/sample-data.json"))), StandardCharsets.UTF_8));
        System.out.println("CRM server replacement on " + server.getBaseUrl());
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        print(screen);
        screen = next(screen, WhatsNewsActivity.class);
        print(screen);
        screen.findViewById(R.id.btn_whats_news_done).performClick();
        screen = next(screen, PreLoginActivity.class);
        // Runs the main thread's queued work so the pre-login page is set up before it is printed
        // and its button tapped.
        ShadowLooper.idleMainLooper();
        print(screen);
        screen.findViewById(R.id.btn_pre_login_login).performClick();
        screen = next(screen, LoginActivity.class);
        ((EditText) screen.findViewById(R.id.et_login_account)).setText(System.getProperty("crm.account", "admin"));
        ((EditText) screen.findViewById(R.id.et_login_password)).setText(System.getProperty("crm.password", "admin123"));
        print(screen);
        screen.findViewById(R.id.btn_login).performClick();
        // Polls for up to 10 seconds, running the looper every 20 ms, since the login reply comes
        // from a worker thread; on timeout the loop just stops and the run goes on.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Prints the latest toast if any was shown, whether or not a screen followed the login.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Each started screen is built through next, which asserts its class, then given 500 ms
        // and a looper pass to load before it is printed; a screen that starts nothing ends the
        // run.
        while (shadowOf(screen).peekNextStartedActivity() != null) {
            String next = shadowOf(screen).peekNextStartedActivity().getComponent().getClassName();
            screen = next(screen, Class.forName(next).asSubclass(Activity.class));
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            print(screen);
        }
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
    }

    /**
     * Depth-first in layout order; a view that is not VISIBLE is skipped with all its children,
     * and empty texts are left out, so a visible label reading 登录 adds " [登录]".
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
