/*
 * Robolectric tests of the opportunity list and an opportunity's home page against the seeded test
 * server. They cover stage changes from a row (lost asks for a reason, won asks for a confirm),
 * editing, transfer and delete through the swipe actions, and the home page's product-line and
 * competitor sections. open() starts the server with the sample data and waits for the two rows,
 * so each test begins from the same list. Checks read both the row text and the stored records
 * through field().
 */
package com.elvania.crm.sales;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.activity.opportunity.OppoCreatActivity;
import com.elvania.crm.activity.opportunity.OppoHomePageActivity;
import com.elvania.crm.activity.opportunity.OppoListActivity;
import com.elvania.crm.activity.opportunity.OppoProductDetailActivity;
import com.elvania.crm.activity.opportunity.OppoSelectCompetitorActivity;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.isales.saas.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OppoListActivityTest extends SalesTestSupport {

    /**
     * Unlike the customer test's helper, this one takes the PullToRefreshListView's id, because
     * the list screen and the home page use different ids.
     */
    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /**
     * Reads a TextView from a row built fresh from the adapter, so no layout is needed.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private OppoListActivity open() throws Exception {
        startServer();
        OppoListActivity activity = openFromSales("admin", R.id.sales_oppo, OppoListActivity.class);
        waitRows(list(activity, R.id.oppo_list), 2);
        return activity;
    }

    @Test
    public void stageChangeLostWithReasonAndWon() throws Exception {
        ListView list = list(open(), R.id.oppo_list);
        // Amounts are grouped by thousands with commas; a zero amount shows as 0 with no decimals.
        assertEquals("销售金额：1,234,567.5元", text(list, 0, R.id.oppo_list_item_tv_sales_amount));
        assertEquals("销售金额：0元", text(list, 1, R.id.oppo_list_item_tv_sales_amount));
        TextView stage = (TextView) row(list, 0).findViewById(R.id.oppo_list_item_status_tv);
        stage.performClick();
        // nextDialog(null) accepts any showing dialog that is not a ProgressDialog; later calls
        // pass the previous dialog so that one is skipped.
        Dialog stages = nextDialog(null);
        pick(stages, 1);
        waitFor(() -> "需求确定".equals(stage.getText().toString()));
        // Stage entry 1 stores stageId 2, a JSON number, so it reads without quotes.
        assertEquals("2", field("oppos", "1", "stageId"));

        stage.performClick();
        Dialog lost = nextDialog(stages);
        // Stage entry 3 is lost: a reason pick list follows, and reason row 1 stores loseReason
        // 12.
        pick(lost, 3);
        Dialog reasons = nextDialog(lost);
        assertEquals("选了对手", rowText(reasons, 1));
        pick(reasons, 1);
        waitFor(() -> "输单".equals(stage.getText().toString()));
        assertEquals("12", field("oppos", "1", "loseReason"));

        stage.performClick();
        Dialog won = nextDialog(reasons);
        // Stage entry 2 asks for confirmation; only after it is accepted does stageId become 3.
        pick(won, 2);
        confirm(nextDialog(won));
        waitFor(() -> "3".equals(field("oppos", "1", "stageId")));
    }

    @Test
    public void editTransferAndDelete() throws Exception {
        OppoListActivity activity = open();
        ListView list = list(activity, R.id.oppo_list);
        tapAction(list, 0, R.id.action_0);
        Intent edit = started(activity, OppoCreatActivity.class);
        OppoCreatActivity form = Robolectric.buildActivity(OppoCreatActivity.class, edit).setup().get();
        // An empty name is refused with a toast before anything is saved.
        fill(form, "name", "");
        form.findViewById(R.id.tv_right_next).performClick();
        assertEquals("商机名称不能为空", toast());
        fill(form, "name", "示例客户二期");
        fill(form, "salesAmount", "2000");
        save(form, activity, edit);
        waitFor(() -> "示例客户二期".equals(text(list, 0, R.id.oppo_list_item_name_tv)));
        // The saved amount 2000 is shown grouped, as 2,000.
        assertEquals("销售金额：2,000元", text(list, 0, R.id.oppo_list_item_tv_sales_amount));
        tapAction(list, 0, R.id.action_1);
        pick(nextDialog(null), 1);
        waitFor(() -> "2".equals(field("oppos", "1", "ownerId")));
        // The transfer pick list is still the latest dialog. Capturing it lets nextDialog wait for
        // the delete confirm that row 1's action_2 opens.
        Dialog before = dialog();
        tapAction(list, 1, R.id.action_2);
        confirm(nextDialog(before));
        waitRows(list, 1);
        assertNull(server.getStore().find("oppos", "id", "2"));
    }

    /** Opens the row of the home page's related info that has the given name. */
    private static Intent related(OppoHomePageActivity home, String name) throws Exception {
        ListView rows = list(home, R.id.relatedinfo_list);
        // The adapter holds more than the header only once the sections have loaded, so the wait
        // asks for a count above one.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        // The scan starts after the headers and builds each row to read its label. A match is
        // clicked and the started RelatedInfoActivity intent is returned; no match fails the test.
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
            TextView label = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.relateditem_name);
            if (name.equals(label.getText().toString())) {
                rows.performItemClick(null, i, i);
                return started(home, RelatedInfoActivity.class);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void productLinesEditAndDeleteAndCompetitors() throws Exception {
        OppoListActivity activity = open();
        row(list(activity, R.id.oppo_list), 0).getChildAt(0).performClick();
        OppoHomePageActivity home = next(activity, OppoHomePageActivity.class);
        TextView state = (TextView) home.findViewById(R.id.home_state);
        waitFor(() -> "初步接洽".equals(state.getText().toString()));
        state.performClick();
        pick(nextDialog(null), 1);
        waitFor(() -> "需求确定".equals(state.getText().toString()));
        // A stage change on the home page sets RESULT_OK, and the renamed opportunity shows in
        // home_name once save() has returned the form's result.
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        ((ListView) home.findViewById(R.id.home_menu_top)).performItemClick(null, 0, 0);
        Intent rename = started(home, OppoCreatActivity.class);
        OppoCreatActivity form = Robolectric.buildActivity(OppoCreatActivity.class, rename).setup().get();
        fill(form, "name", "示例客户续约");
        save(form, home, rename);
        assertEquals("示例客户续约", ((TextView) home.findViewById(R.id.home_name)).getText().toString());

        RelatedInfoActivity products = Robolectric.buildActivity(RelatedInfoActivity.class, related(home, "产品")).setup().get();
        ListView lines = (ListView) products.findViewById(R.id.oppo_product_list);
        waitRows(lines, 2);
        assertEquals("单价：1,000.00元", text(lines, 1, R.id.product_price));
        assertEquals("数量：2.5年", text(lines, 1, R.id.product_count));
        assertEquals("小计：2,500元", text(lines, 1, R.id.product_total));
        TextView total = (TextView) products.findViewById(R.id.oppo_product_total);
        assertEquals("合计：2,550元", total.getText().toString());

        tapAction(lines, 0, R.id.action_0);
        Intent edit = started(products, OppoProductDetailActivity.class);
        OppoProductDetailActivity detail = Robolectric.buildActivity(OppoProductDetailActivity.class, edit).setup().get();
        EditText price = (EditText) detail.findViewById(R.id.oppo_product_detail_price);
        // A price of "abc" is refused with a toast; with 20 the detail page finishes and the
        // stored price reads "20.0".
        price.setText("abc");
        detail.findViewById(R.id.tv_right_next).performClick();
        waitToast("请输入正确的单价和数量");
        price.setText("20");
        detail.findViewById(R.id.tv_right_next).performClick();
        waitFor(detail::isFinishing);
        assertEquals("20.0", field("oppoProducts", "1", "price"));
        shadowOf(products).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> "合计：2,580元".equals(total.getText().toString()));

        Dialog before = dialog();
        tapAction(lines, 1, R.id.action_1);
        confirm(nextDialog(before));
        waitFor(() -> server.getStore().find("oppoProducts", "id", "2") == null);
        waitFor(() -> "合计：80元".equals(total.getText().toString()));
        assertEquals(1, lines.getAdapter().getCount());

        RelatedInfoActivity competitors = Robolectric.buildActivity(RelatedInfoActivity.class, related(home, "竞争对手")).setup().get();
        ListView rows = (ListView) competitors.findViewById(R.id.oppo_competitor_list);
        waitRows(rows, 1);
        competitors.findViewById(R.id.tv_right_next).performClick();
        Intent pickIntent = started(competitors, OppoSelectCompetitorActivity.class);
        OppoSelectCompetitorActivity picker = Robolectric.buildActivity(OppoSelectCompetitorActivity.class, pickIntent).setup().get();
        ListView all = (ListView) picker.findViewById(R.id.oppo_select_competitor_list);
        waitRows(all, 2);
        // Picker row 1 is chosen and its result intent delivered to the section, which adds
        // competitor 2 to give [1,2]; action_0 on row 0 then removes competitor 1.
        all.performItemClick(null, 1, 1);
        picker.findViewById(R.id.tv_right_next).performClick();
        shadowOf(competitors).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitRows(rows, 2);
        assertEquals("[1,2]", field("oppos", "1", "competitorIds"));
        tapAction(rows, 0, R.id.action_0);
        waitRows(rows, 1);
        assertEquals("[2]", field("oppos", "1", "competitorIds"));
    }
}
