/*
 * Edits the price and count of one product line and saves them. findView fills the unit, price and
 * count fields from a contract line (extra contractProduct) or, when that extra is absent, from an
 * opportunity product (extra oppoProduct). The same choice then decides how the save works. A
 * contract line is updated locally and handed back to the caller with its position. An opportunity
 * product is sent to the server through HttpRequestProxy, and the screen closes only after a
 * successful reply. Both paths first require both fields to parse as numbers.
 */
package com.elvania.crm.activity.opportunity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractProductInfo;
import com.elvania.crm.data.model.opportunity.OppoProduct;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.isales.saas.crm.R;

import java.util.HashMap;
import java.util.Map;


/**
 * A product line of an opportunity (extras oppoProduct, isEdit, oppoId, position): its price and
 * count are edited and saved from the top bar.
 */
public class OppoProductDetailActivity extends CommonActivity {

    /**
     * The opportunity product shown here; it is read only when contractProduct is null.
     */
    private OppoProduct product;
    /** A contract's line (extra contractProduct), edited here and handed back with its position. */
    private ContractProductInfo contractProduct;
    private EditText priceView;
    private EditText countView;

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_product_detail;
    }

    @Override
    protected void findView() {
        super.findView();
        // Both extras are read, but contractProduct takes precedence, so a caller that sends both
        // gets the contract path.
        contractProduct = (ContractProductInfo) getIntent().getSerializableExtra("contractProduct");
        product = (OppoProduct) getIntent().getSerializableExtra("oppoProduct");
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.save);
        TextView unitView = (TextView) findViewById(R.id.oppo_product_detail_unit);
        priceView = (EditText) findViewById(R.id.oppo_product_detail_price);
        countView = (EditText) findViewById(R.id.oppo_product_detail_count);
        // Contract line: fill the fields from it and return early, so the opportunity product,
        // which may be absent, is never touched.
        if (contractProduct != null) {
            topbarTitle.setText(contractProduct.getProductName());
            unitView.setText(contractProduct.getUnit());
            priceView.setText(String.valueOf(contractProduct.getSalePrice()));
            countView.setText(String.valueOf(contractProduct.getNumber()));
            return;
        }
        // Reached only without a contractProduct extra, so oppoProduct must then be supplied, or
        // these calls throw NullPointerException.
        topbarTitle.setText(product.getName());
        unitView.setText(product.getUnit());
        priceView.setText(String.valueOf(product.getPrice()));
        countView.setText(product.getCount());
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        double price;
        double count;
        // Both fields must parse as doubles before anything is saved. An empty field or text such
        // as "1,5" throws, and only a toast is shown while the screen stays open.
        try {
            price = Double.parseDouble(priceView.getText().toString());
            count = Double.parseDouble(countView.getText().toString());
        } catch (NumberFormatException e) {
            Utils.showToast(R.string.contract_product_number_error);
            return;
        }
        // Contract path: no request is made. The edited line and the caller's position (0 if that
        // extra is missing) go back in the result.
        if (contractProduct != null) {
            contractProduct.setSalePrice(price);
            contractProduct.setNumber(count);
            setResult(RESULT_OK, new Intent().putExtra("contractProduct", contractProduct)
                    .putExtra("position", getIntent().getIntExtra("position", 0)));
            finish();
            return;
        }
        // Opportunity path: the server receives the field texts as typed, not the parsed doubles.
        // It also gets the opportunity id (0 if the extra is missing) and the product id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("oppoId", String.valueOf(getIntent().getLongExtra("oppoId", 0)));
        params.put("productId", String.valueOf(product.getId()));
        params.put("price", priceView.getText().toString());
        params.put("count", countView.getText().toString());
        HttpRequestProxy.getInstance().request(Result.class, R.string.action_product_update, params, new ToastRequestCallback<Object>() {
            @Override
            public void success(Object o) {
                // The result is set and the screen closed only on success, so after a failed
                // request the form stays open.
                setResult(RESULT_OK);
                finish();
            }
        }, true);
    }
}
