/*
 * Robolectric tests of a contract's payment screens, run against the test server. A logged-in user
 * opens the contract home page and follows its payments link into BackSectionActivity, which lists
 * periods with their totals. Tapping a period opens EditPaymentsPeriodActivity, whose entries can
 * be edited or deleted and which starts the invoice and plan forms. The helpers build on each
 * other: period needs the screen that periods returns, and payment reads the server store that the
 * forms write to. Saved results are checked by reading the stored payment records as well as the
 * views.
 */
package com.elvania.crm.activity.contract;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.elvania.crm.AppTestSupport;

import static com.elvania.crm.ListRows.actions;
import static com.elvania.crm.ListRows.content;
import static com.elvania.crm.ListRows.related;
import static com.elvania.crm.ListRows.row;
import static com.elvania.crm.ListRows.text;
import static com.elvania.crm.ListRows.waitRows;
import com.google.gson.JsonObject;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Relies on the server field, startServer, mainPager, next and the wait helpers from
 * AppTestSupport. Each test calls startServer first, because the login and every list read from
 * that server.
 */
public class ContractPaymentsTest extends AppTestSupport {

    /** Logs in, then opens the contract's payments from the related info of its home page. */
    private BackSectionActivity periods(String account, String password) throws Exception {
        // The account logged in here decides what the later screens allow, as the privilege test
        // at the end shows by using a second account.
        mainPager(account, password);
        // The home page is opened for contract id 1, with its name passed as an extra, so the
        // server's sample contract is shown.
        Intent intent = new Intent().putExtra("custId", "1").putExtra("custName", "示例客户采购合同");
        ContractHomePageActivity home = Robolectric.buildActivity(ContractHomePageActivity.class, intent).setup().get();
        // The intent comes from related, given the home page and the payments label, so the
        // section screen is built from the same intent its link would send.
        final BackSectionActivity activity = Robolectric.buildActivity(BackSectionActivity.class, related(home, "回款"))
                .setup().get();
        // Callers index rows 0 and 1, so the helper returns only after two period rows have loaded
        // from the server.
        waitRows((ListView) activity.findViewById(R.id.contract_payments_list), 2);
        return activity;
    }

    /**
     * Accepts the most recent dialog by clicking its confirm button, so it must run right after
     * the tap that opened the dialog.
     */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm_ok).performClick();
    }

    /**
     * Finds a payment by id in the server store, which takes the id as a string. The delete test
     * expects null here once the record is gone.
     */
    private JsonObject payment(long id) {
        return server.getStore().find("payments", "id", String.valueOf(id));
    }

    /**
     * Opens the entry screen of the period at the given 0-based position and returns the activity
     * that the section screen started.
     */
    private EditPaymentsPeriodActivity period(BackSectionActivity periods, int position) throws Exception {
        ListView list = (ListView) periods.findViewById(R.id.contract_payments_list);
        // The click goes to the row's content rather than to an action button, so it opens the
        // period instead of acting on it.
        content(row(list, position)).performClick();
        EditPaymentsPeriodActivity period = next(periods, EditPaymentsPeriodActivity.class);
        return period;
    }

    @Test
    public void periodsShowTotalsAndEntries() throws Exception {
        startServer();
        BackSectionActivity periods = periods("admin", "admin123");
        // The first period shows its name, plan and invoiced totals grouped with commas, so 50000
        // appears as 50,000.
        View first = row((ListView) periods.findViewById(R.id.contract_payments_list), 0);
        assertEquals("第一期", text(first, R.id.tv_payments_period));
        assertEquals("计划 50,000", text(first, R.id.tv_payments_plan));
        assertEquals("开票 50,000", text(first, R.id.tv_payments_Invoicing));
        // An empty actions string means this period row carries no action buttons.
        assertEquals("", actions(first));
        EditPaymentsPeriodActivity period = period(periods, 0);
        ListView entries = (ListView) period.findViewById(R.id.edit_payments_period_list);
        // Period 0 has three entries. Row 1 is an invoiced payment that can still be edited and
        // deleted, while row 0 already has a received status.
        waitRows(entries, 3);
        View actual = row(entries, 1);
        assertEquals("回款", text(actual, R.id.tv_edit_payments_period_typeName));
        assertEquals("2026-11-28", text(actual, R.id.tv_edit_payments_period_time));
        assertEquals("已开票", text(actual, R.id.tv_edit_payments_period_status));
        assertEquals("50,000元", text(actual, R.id.tv_edit_payments_period_money));
        assertEquals("编辑 删除", actions(actual));
        assertEquals("已回款", text(row(entries, 0), R.id.tv_edit_payments_period_status));
    }

    @Test
    public void addInvoiceWithLoadedTypes() throws Exception {
        startServer();
        // Period 1 is opened, and it holds a single entry. Waiting for that row ensures the screen
        // has loaded before the add-invoice button is used.
        EditPaymentsPeriodActivity period = period(periods("admin", "admin123"), 1);
        ListView entries = (ListView) period.findViewById(R.id.edit_payments_period_list);
        waitRows(entries, 1);
        period.findViewById(R.id.payments_add_invoicing).performClick();
        final AddPaymentInvoicingActivity form = next(period, AddPaymentInvoicingActivity.class);
        assertEquals("新增开票", form.getTopbarTitle().getText().toString());
        // The type field appears only after the invoice types load, so the test waits for a view
        // tagged type before reading the fields.
        waitFor(() -> form.getWindow().getDecorView().findViewWithTag("type") != null);
        // the invoice types go in as the fourth field
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.payment_form_fields);
        assertTrue(fields.getChildAt(3).findViewWithTag("type") instanceof Spinner);
        Spinner type = (Spinner) fields.findViewWithTag("type");
        // Two invoice types are offered. Position 1 is picked here, and the saved record below
        // carries type 2.
        assertEquals(2, type.getCount());
        type.setSelection(1);
        ((EditText) fields.findViewWithTag("content")).setText("实施费");
        // With only the type and content filled, saving shows the empty-amount toast and keeps the
        // form open for the remaining fields.
        form.getTvRightNext().performClick();
        waitToast("金额不能为空");
        ((EditText) fields.findViewWithTag("amount")).setText("12000");
        ((EditText) fields.findViewWithTag("invoicedate")).setText("2027-01-05");
        ((EditText) fields.findViewWithTag("invoiceno")).setText("20001");
        form.getTvRightNext().performClick();
        // Saving a valid form finishes it, so waiting on isFinishing means the store can be read
        // afterwards.
        waitFor(form::isFinishing);
        // The new record gets id 5, after the four sample payments. It is stored with paymentType
        // 3, stages 2 for the period at position 1, the chosen type and status 0.
        JsonObject saved = payment(5);
        assertEquals(3, saved.get("paymentType").getAsInt());
        assertEquals(2, saved.get("stages").getAsInt());
        assertEquals(2, saved.get("type").getAsInt());
        assertEquals("实施费", saved.get("content").getAsString());
        assertEquals(0, saved.get("status").getAsInt());
    }

    @Test
    public void editAndDeleteAnEntry() throws Exception {
        startServer();
        EditPaymentsPeriodActivity period = period(periods("admin", "admin123"), 1);
        ListView entries = (ListView) period.findViewById(R.id.edit_payments_period_list);
        waitRows(entries, 1);
        // action_0 is an entry's edit button. It opens the plan form, prefilled from entry 4.
        row(entries, 0).findViewById(R.id.action_0).performClick();
        final AddPaymentPlanActivity form = next(period, AddPaymentPlanActivity.class);
        assertEquals("编辑回款计划", form.getTopbarTitle().getText().toString());
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.payment_form_fields);
        EditText amount = (EditText) fields.findViewWithTag("amount");
        // The stored amount comes back in double form as 30000.0, and the plan date is prefilled.
        assertEquals("30000.0", amount.getText().toString());
        assertEquals("2027-01-31", ((EditText) fields.findViewWithTag("plandate")).getText().toString());
        // An amount with a non-digit character is refused with a format toast, and nothing is
        // saved.
        amount.setText("3万");
        form.getTvRightNext().performClick();
        waitToast("金额格式不正确");
        amount.setText("35000");
        ((Spinner) fields.findViewWithTag("status")).setSelection(1);
        form.getTvRightNext().performClick();
        waitFor(form::isFinishing);
        assertEquals(35000, payment(4).get("amount").getAsInt());
        assertEquals(1, payment(4).get("status").getAsInt());
        // delete asks first, then the list reloads without the entry
        row(entries, 0).findViewById(R.id.action_1).performClick();
        confirm();
        // Zero rows together with a null record show that the delete reached both the list and the
        // server.
        waitRows(entries, 0);
        assertNull(payment(4));
    }

    @Test
    public void noPaymentPrivilegeRefusesEditAndAdd() throws Exception {
        startServer();
        // A second account opens period 0. The same three entries are listed, but this account
        // lacks the payment privilege.
        EditPaymentsPeriodActivity period = period(periods("zhang", "zhang123"), 0);
        ListView entries = (ListView) period.findViewById(R.id.edit_payments_period_list);
        waitRows(entries, 3);
        // Delete answers with the no-privilege toast instead of opening a dialog.
        row(entries, 0).findViewById(R.id.action_1).performClick();
        waitToast("您没有回款操作的权限");
        period.findViewById(R.id.payments_add_plan).performClick();
        // Idling the main looper lets any pending start run, so a null next activity means the
        // add-plan tap started nothing.
        ShadowLooper.idleMainLooper();
        assertNull(org.robolectric.Shadows.shadowOf(period).getNextStartedActivity());
        // The table still holds exactly the four sample payments, so neither tap changed the
        // server.
        assertEquals(4, server.getStore().table("payments").size());
    }
}
