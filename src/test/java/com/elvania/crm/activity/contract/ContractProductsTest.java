/*
 * Robolectric tests of a contract's product lines, the product picker and the renewal payment
 * screen. The products helper logs in, opens contract 1's home page and follows its product link
 * into RelatedInfoActivity. Screens that the list starts for a result are built by hand from the
 * recorded intent. Their result is then handed back with receiveResult, so the list reacts as it
 * would on return. The server's contractProducts table is read to confirm that edits, deletions
 * and additions reach the server. The renewal test builds its screen on its own and never starts
 * the server.
 */
package com.elvania.crm.activity.contract;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvania.crm.AppTestSupport;
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.activity.opportunity.OppoProductDetailActivity;
import com.elvania.crm.activity.pay.PaymentMode;
import com.elvania.crm.activity.tenant.RenewCallTimeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.elvania.crm.ListRows.actions;
import static com.elvania.crm.ListRows.related;
import static com.elvania.crm.ListRows.row;
import static com.elvania.crm.ListRows.text;
import static com.elvania.crm.ListRows.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ContractProductsTest extends AppTestSupport {

    /** The contract's product lines, opened from the related info of its home page. */
    private RelatedInfoActivity products(String account, String password) throws Exception {
        mainPager(account, password);
        Intent intent = new Intent().putExtra("custId", "1").putExtra("custName", "示例客户采购合同");
        ContractHomePageActivity home = Robolectric.buildActivity(ContractHomePageActivity.class, intent).setup().get();
        // The product screen is built from the intent that related gives for the home page's
        // product label. Two lines are awaited before any row is read.
        RelatedInfoActivity activity = Robolectric.buildActivity(RelatedInfoActivity.class, related(home, "产品")).setup().get();
        waitRows((ListView) activity.findViewById(R.id.oppo_product_list), 2);
        return activity;
    }

    /**
     * Returns the server's current product lines. The tests poll it with waitFor instead of
     * reading it once, since a save lands after the click returns.
     */
    private List<JsonObject> lines() {
        return server.getStore().table("contractProducts");
    }

    @Test
    public void linesEditAndDelete() throws Exception {
        startServer();
        RelatedInfoActivity activity = products("admin", "admin123");
        ListView list = (ListView) activity.findViewById(R.id.oppo_product_list);
        // The first line has a unit price of 1,200.50 and a count of 2. Its total is 1,200.50 × 2
        // = 2,401.00, shown as 2,401.
        View first = row(list, 0);
        assertEquals("服务器", text(first, R.id.product_name));
        assertEquals("1,200.50元", text(first, R.id.product_price));
        assertEquals("2台", text(first, R.id.product_count));
        assertEquals("2,401元", text(first, R.id.product_total));
        assertEquals("编辑 删除", actions(first));
        // edit: the count changes on the line screen, and the lines are saved as a whole
        first.findViewById(R.id.action_0).performClick();
        // Robolectric does not launch started activities, so the detail screen is built from the
        // intent the edit button recorded.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        OppoProductDetailActivity detail = Robolectric.buildActivity(OppoProductDetailActivity.class, request).setup().get();
        EditText count = (EditText) detail.findViewById(R.id.oppo_product_detail_count);
        // A count written as a character instead of digits is refused with a toast about price and
        // count.
        count.setText("三");
        detail.getTvRightNext().performClick();
        waitToast("请输入正确的单价和数量");
        count.setText("3");
        detail.getTvRightNext().performClick();
        // The detail's result code and intent are delivered to the list as if the user had
        // returned. The list then writes its lines back, with the first line's count now 3 and
        // still two lines in total.
        shadowOf(activity).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> lines().size() == 2 && lines().get(0).get("number").getAsDouble() == 3);
        // delete asks first, then the remaining line is saved
        row(list, 1).findViewById(R.id.action_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        waitFor(() -> lines().size() == 1);
        assertEquals("服务器", lines().get(0).get("productName").getAsString());
        waitRows(list, 1);
    }

    @Test
    public void pickProductsToAdd() throws Exception {
        startServer();
        RelatedInfoActivity activity = products("admin", "admin123");
        // tv_right_next on the product list starts the picker for a result.
        activity.findViewById(R.id.tv_right_next).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ContractSelectProductActivity pick = Robolectric.buildActivity(ContractSelectProductActivity.class, request).setup().get();
        ListView catalogue = (ListView) pick.findViewById(R.id.contract_select_product_list);
        waitRows(catalogue, 3);
        // Clicks item 2 once and item 0 twice, so item 0 is toggled back off and only item 2 stays
        // checked. That is why three rows result below: the two existing lines plus one pick.
        for (int position : new int[] {2, 0, 0}) {
            catalogue.performItemClick(row(catalogue, position), position, position);
        }
        ImageView check = (ImageView) row(catalogue, 2).findViewById(R.id.select_product_item_check);
        assertEquals(R.mipmap.checked, shadowOf(check.getDrawable()).getCreatedFromResId());
        pick.getTvRightNext().performClick();
        shadowOf(activity).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        waitRows((ListView) activity.findViewById(R.id.oppo_product_list), 3);
        // The picked product is stored after the existing lines, at index 2.
        assertEquals("交换机", lines().get(2).get("productName").getAsString());
    }

    @Test
    public void noProductPrivilegeRefusesEdit() throws Exception {
        JsonObject data = sampleData();
        // Replacing the second user's privileges with product query alone, before the server
        // starts, lets that account list lines but not edit or delete them.
        data.getAsJsonArray("users").get(1).getAsJsonObject().add("privileges", new JsonParser().parse("[\"Product.query\"]"));
        startServer(data.toString());
        RelatedInfoActivity activity = products("zhang", "zhang123");
        ListView list = (ListView) activity.findViewById(R.id.oppo_product_list);
        row(list, 0).findViewById(R.id.action_0).performClick();
        waitToast("没有编辑权限");
        row(list, 0).findViewById(R.id.action_1).performClick();
        waitToast("没有删除权限");
        // Both taps end in toasts, and the table still has its two lines.
        assertEquals(2, lines().size());
    }

    @Test
    public void renewalPaysNothing() throws Exception {
        // The renewal screen needs no server. The first payment mode starts out checked.
        RenewCallTimeActivity renew = Robolectric.buildActivity(RenewCallTimeActivity.class).setup().get();
        ListView modes = (ListView) renew.findViewById(R.id.renew_pay_modes);
        assertEquals(View.VISIBLE, row(modes, 0).findViewById(R.id.payment_check).getVisibility());
        modes.performItemClick(row(modes, 1), 1, 1);
        // Clicking mode 1 moves the check off mode 0.
        assertEquals(View.GONE, row(modes, 0).findViewById(R.id.payment_check).getVisibility());
        assertEquals("微信支付", ((PaymentMode) modes.getAdapter().getItem(1)).getModeName());
        renew.findViewById(R.id.renew_pay).performClick();
        // Paying shows the not-paid toast and leaves the screen open, so the renewal does not go
        // through here.
        waitToast("未完成支付，服务未开通");
        assertFalse(renew.isFinishing());
    }
}
