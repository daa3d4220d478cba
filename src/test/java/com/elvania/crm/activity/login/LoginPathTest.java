/*
 * Robolectric tests of the paths from app start to the main pager: the what's-new screen and
 * pre-login pager, the promotion page, phone registration with a code read from an SMS broadcast,
 * trial sign-up with role choice, the saved-account list, and the service-expiry and pro-trial
 * dialogs. Each test starts the local test server, types into fields and clicks buttons, and
 * follows started activities through next. Server-side effects are checked through
 * server.getStore(). The dialogs returned by preCheck sit between login and the main pager: a test
 * opens the pager only by closing them, and the expiry cases check that it is never started.
 */
package com.elvania.crm.activity.login;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.StartActivity;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginPathTest extends AppTestSupport {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void whatsNewShowsOnceThenTheLoginPageAndThePromotion() throws Exception {
        // A first start opens the what's-new screen. Its done button stores the flag and the
        // version code that keep later starts away from it.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Activity whatsNews = next(start, com.elvania.crm.activity.WhatsNewsActivity.class);
        whatsNews.findViewById(R.id.btn_whats_news_done).performClick();
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        assertTrue(preferces.getBoolean("isWhatsNewsShown"));
        assertEquals("1", preferces.get("APP_VERSION_CODE"));

        PreLoginActivity preLogin = next(whatsNews, PreLoginActivity.class);
        ShadowLooper.idleMainLooper();
        // The pre-login pager starts on page 1, and that page index is also the top of its index
        // stack.
        assertEquals(1, ((ViewPager) preLogin.findViewById(R.id.vp_pre_login)).getCurrentItem());
        assertEquals(Integer.valueOf(1), preLogin.getPagerIndexStack().peek());
        assertEquals(View.VISIBLE, preLogin.findViewById(R.id.layout_pre_login_bottom).getVisibility());
        preLogin.findViewById(R.id.btn_pre_login_login).performClick();
        // The login button passes operation 1 to LoginActivity.
        assertEquals(1, next(preLogin, LoginActivity.class).getIntent().getIntExtra("operation", 0));

        // A second start goes to the promotion page, because the what's-new flag is now set.
        Activity promotion = next(Robolectric.buildActivity(StartActivity.class).setup().get(),
                com.elvania.crm.activity.MarketingPromotionActivity.class);
        promotion.findViewById(R.id.btn_promotion_login).performClick();
        next(promotion, LoginActivity.class);
        assertTrue(promotion.isFinishing());
    }

    /** The operator's SMS with the code, as the system broadcasts it. */
    private static void sms(String code) {
        StringBuilder digits = new StringBuilder();
        // Each character of the code is inserted into the hex string after "003". code must hold
        // only hex characters, or BigInteger throws NumberFormatException.
        for (char digit : code.toCharArray()) {
            digits.append("003").append(digit);
        }
        byte[] pdu = new BigInteger("0100040A8101960000000008622161800000232E30109500552E7BA15BB630119A8C8BC17801003A"
                + digits + "002053415206949F518567096548", 16).toByteArray();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The PDU put into the intent is the parsed bytes without the first one, wrapped as a
        // single element of the "pdus" array.
        sms.putExtra("pdus", new Object[] {java.util.Arrays.copyOfRange(pdu, 1, pdu.length)});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Idling the looper lets the app's SMS receiver run and fill in the code field before the
        // caller checks it.
        ShadowLooper.idleMainLooper();
    }

    /** Promotion → register, the phone typed and a code asked for; the code the server made. */
    private String registerCode(Activity register) throws Exception {
        type(register, R.id.et_register_phone, "13900000010");
        register.findViewById(R.id.btn_register_get_code).performClick();
        // Waits for the toast that confirms the code was sent before reading the code the server
        // stored for that phone.
        waitToast("验证码已发送");
        return server.getStore().find("smsCodes", "phone", "13900000010").get("code").getAsString();
    }

    @Test
    public void registerByPhoneThenLogIn() throws Exception {
        startServer();
        Activity promotion = promotion();
        promotion.findViewById(R.id.btn_promotion_register).performClick();
        final Activity register = next(promotion, RegisterPhoneActivity.class);
        String code = registerCode(register);
        sms(code);
        // The code field was filled from the SMS broadcast alone; the test never typed it.
        assertEquals(code, ((EditText) register.findViewById(R.id.et_register_code)).getText().toString());
        type(register, R.id.et_register_password, "pw123456");
        register.findViewById(R.id.btn_register_submit).performClick();
        waitFor(register::isFinishing);
        Activity login = next(register, LoginActivity.class);
        assertEquals("13900000010", ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
        type(login, R.id.et_login_password, "pw123456");
        login.findViewById(R.id.btn_login).performClick();
        // After a successful login, the pro dialog from preCheck must be closed before the main
        // pager opens.
        preCheck(login).getView().findViewById(R.id.go_pro_dialog_close).performClick();
        next(login, MainPagerIndicatorActivity.class);
        // A phone-registered account takes the phone number as its tenant's service name.
        assertEquals("13900000010", MainApplication.getInstance().getPreferces().getTenant().getServicesname());
    }

    @Test
    public void registrationRefusesAnEmptyPhoneAndAWrongCode() throws Exception {
        startServer();
        Activity promotion = promotion();
        promotion.findViewById(R.id.btn_promotion_register).performClick();
        Activity register = next(promotion, RegisterPhoneActivity.class);
        register.findViewById(R.id.btn_register_get_code).performClick();
        ShadowLooper.idleMainLooper();
        // Asking for a code with an empty phone field only shows a toast.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        String code = registerCode(register);
        // Changes the first digit so the code is always wrong: a leading 1 becomes 2 and any other
        // becomes 1. For example, "1234" gives "2234" and "5678" gives "1678".
        type(register, R.id.et_register_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        type(register, R.id.et_register_password, "pw123456");
        register.findViewById(R.id.btn_register_submit).performClick();
        waitToast("验证码错误");
        assertFalse(register.isFinishing());
        assertNull(server.getStore().find("users", "userName", "13900000010"));
    }

    /** Promotion → try it → experience login → the trial sign-up form. */
    private Activity signUpForm() throws Exception {
        // Replaces the empty initConfigInfo in the sample text with a hotline, so that fetching
        // the config on the try button can be seen in preferences. If the sample text lacked that
        // exact string, nothing would be replaced.
        startServer(sampleText()
                .replace("\"initConfigInfo\": {}", "\"initConfigInfo\": {\"hotline\":\"400-000-0000\"}"));
        final Activity promotion = promotion();
        promotion.findViewById(R.id.btn_promotion_try).performClick();
        waitFor(() -> MainApplication.getInstance().getPreferces().get("INIT_CONFIG_INFO") != null);
        assertEquals("{\"hotline\":\"400-000-0000\"}", MainApplication.getInstance().getPreferces().get("INIT_CONFIG_INFO"));
        Activity experience = next(promotion, ExperienceLoginActivity.class);
        type(experience, R.id.et_experience_account, "13900000009");
        experience.findViewById(R.id.btn_experience_login).performClick();
        Activity form = next(experience, ExperienceGetInfoActivity.class);
        type(form, R.id.et_get_info_company_name, "试用公司");
        type(form, R.id.et_get_info_name, "李四");
        type(form, R.id.et_get_info_post, "销售经理");
        return form;
    }

    @Test
    public void trialSignUpGoesOnToChooseARole() throws Exception {
        final Activity form = signUpForm();
        type(form, R.id.et_get_info_email, "lisi@example.com");
        form.findViewById(R.id.btn_get_info_submit).performClick();
        waitFor(form::isFinishing);
        // The server stores the sign-up under the contact's name, with the email that was typed.
        assertEquals("lisi@example.com", server.getStore().find("tryInfos", "name", "李四").get("email").getAsString());
        ChooseRoleActivity roles = next(form, ChooseRoleActivity.class);
        ListView list = (ListView) roles.findViewById(R.id.lv_choose_role);
        waitFor(() -> list.getAdapter() != null);
        // Role item 1 is the sales role, and the click passes position 1 as both position and id.
        assertEquals("销售", list.getAdapter().getItem(1).toString());
        list.performItemClick(null, 1, 1);
        // the trial's dialogs stay in force
        preCheck(roles).getView().findViewById(R.id.go_pro_dialog_close).performClick();
        next(roles, MainPagerIndicatorActivity.class);
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        assertEquals("13900000009", preferces.getLogin().getUserName());
        assertEquals("试用公司", preferces.getTenant().getServicesname());
        // The trial user is not a manager, and the tenant takes the company name from the form.
        assertFalse(preferces.getLogin().isManager());
        // the trial company's address book holds its user
        loadAddressBook();
        assertEquals("李四", EmployeeDaoImpl.getInstance().queryById(preferces.getLogin().getEmployeeId()).getDisplayName());
    }

    @Test
    public void trialSignUpRejectsABadEmail() throws Exception {
        Activity form = signUpForm();
        type(form, R.id.et_get_info_email, "lisi@");
        form.findViewById(R.id.btn_get_info_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        // An invalid email is cleared from the field, and nothing is sent to the server.
        assertEquals("", ((EditText) form.findViewById(R.id.et_get_info_email)).getText().toString());
        assertTrue(server.getStore().table("tryInfos").isEmpty());
    }

    @Test
    public void serviceEndingSoonIsToldThenTheMainPagerOpens() throws Exception {
        startServer(5, "standard");
        Activity login = login("admin", "admin123");
        DialogFragment dialog = preCheck(login);
        // With 5 days left on a standard edition, the expiry tip names those 5 days and still
        // offers a button to acknowledge and go on.
        assertTrue(((TextView) dialog.getView().findViewById(R.id.tv_buy_service_over_tip)).getText().toString().contains("仅剩5天"));
        dialog.getView().findViewById(R.id.btn_buy_service_over_know).performClick();
        next(login, MainPagerIndicatorActivity.class);
    }

    @Test
    public void expiredServiceLetsAManagerOnlyLogOut() throws Exception {
        startServer(0, "standard");
        Activity login = login("admin", "admin123");
        View dialog = preCheck(login).getView();
        // At 0 days the manager gets no acknowledge button. Logging out is the only way on, and it
        // clears the stored login.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_buy_service_over_know).getVisibility());
        dialog.findViewById(R.id.btn_buy_service_logout).performClick();
        next(login, LoginActivity.class);
        assertNull(MainApplication.getInstance().getPreferces().getLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
        // what's new stays shown
        next(Robolectric.buildActivity(StartActivity.class).setup().get(), com.elvania.crm.activity.MarketingPromotionActivity.class);
    }

    @Test
    public void expiredServiceKeepsAMemberOutEvenAfterARestart() throws Exception {
        startServer(0, "standard");
        DialogFragment dialog = preCheck(login("zhang", "zhang123"));
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.btn_buy_service_logout).getVisibility());
        // For a member the back key does not close the expiry dialog, and a fresh start shows it
        // again and starts nothing.
        dialog.getDialog().onBackPressed();
        assertTrue(dialog.getDialog().isShowing());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        preCheck(start);
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void endedProTrialNeverOpensTheMainPager() throws Exception {
        startServer(0, "pro_trial");
        Activity login = login("admin", "admin123");
        DialogFragment dialog = preCheck(login);
        dialog.getView().findViewById(R.id.time_over_pro_dialog_close).performClick();
        ShadowLooper.idleMainLooper();
        // Closing the ended pro-trial dialog removes it but opens no screen.
        assertFalse(dialog.isAdded());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void lastProTrialDayIsToldThenTheMainPagerOpens() throws Exception {
        startServer(1, "pro_trial");
        Activity login = login("zhang", "zhang123");
        View dialog = preCheck(login).getView();
        // On the last trial day a member is told to contact the system administrator, and may
        // still go on to the main pager.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_admin_tips_1)).getText().toString().contains("请联系系统管理员"));
        dialog.findViewById(R.id.time_pro_dialog_close).performClick();
        next(login, MainPagerIndicatorActivity.class);
    }

    @Test
    public void proTrialWelcomeThenTheMainPagerOpens() throws Exception {
        startServer(20, "pro_trial");
        Activity login = login("admin", "admin123");
        // With 20 trial days left, the welcome dialog is closed and the main pager opens.
        preCheck(login).getView().findViewById(R.id.go_pro_dialog_close).performClick();
        next(login, MainPagerIndicatorActivity.class);
    }

    @Test
    public void savedAccountIsListedAndCanBeDeleted() throws Exception {
        startServer();
        final Activity first = login("admin", "admin123");
        waitFor(first::isFinishing);
        Activity main = next(first, MainPagerIndicatorActivity.class);
        // Clearing the stored login and forwarding to LoginActivity leaves the account in the
        // login history list.
        MainApplication.getInstance().clearPrefercesAndforwardLogin(main);
        Activity login = next(main, LoginActivity.class);
        ListView list = (ListView) login.findViewById(R.id.lv_login_history);
        int count = list.getAdapter().getCount(), at = 0;
        // The search has no upper bound, so the admin account must be in the history list.
        while (!"admin".equals(((Login) list.getAdapter().getItem(at)).getUserName())) {
            at++;
        }
        View row = list.getAdapter().getView(at, null, list);
        assertEquals("admin", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
        list.performItemClick(row, at, at);
        assertEquals("admin", ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());

        row.findViewById(R.id.iv_clear).performClick();
        // Deleting a history entry asks for confirmation. Once confirmed, the entry is removed,
        // the account field is cleared if it held that account, and stored login id 1 is deleted.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        assertEquals(count - 1, list.getAdapter().getCount());
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
        assertNull(((com.elvania.crm.storage.dao.LoginDaoImpl) DBHelper.getInstance().getDao(Login.class)).queryForId(1L));
    }
}
