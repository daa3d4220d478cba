/*
 * Lets the user pick products from the catalogue for a contract. The product list is loaded once
 * into products, which the adapter shares. Each tap toggles the product in the adapter's
 * selection. The confirm button returns the selection to the caller and closes the screen.
 */
package com.elvania.crm.activity.contract;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.contract.ContractSelectProductAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.opportunity.OppoProduct;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.google.gson.reflect.TypeToken;
import com.isales.saas.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks products of the catalogue for a contract: a tap checks or unchecks one; the top bar's
 * confirm returns the checked ones as "products".
 */
public class ContractSelectProductActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    /**
     * Shared with the adapter. It is filled once, by the product-list request.
     */
    private final List<OppoProduct> products = new ArrayList<OppoProduct>();
    private ContractSelectProductAdapter adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.contract_select_product;
    }

    @Override
    protected void findView() {
        super.findView();
        getTopbarTitle().setText(R.string.contract_select_product);
        setTvLeft(R.string.back, 0);
        setTvRightNextText(R.string.confirm);
        adapter = new ContractSelectProductAdapter(this, products);
        ListView list = (ListView) findViewById(R.id.contract_select_product_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The request takes no parameters, so the whole catalogue is listed.
        HttpRequestProxy.getInstance().request(new TypeToken<Result<List<OppoProduct>>>() {
        }.getType(), R.string.action_product_list, null, new ToastRequestCallback<List<OppoProduct>>() {
            @Override
            public void success(List<OppoProduct> result) {
                products.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OppoProduct product = products.get(position);
        // This toggles the product in one step. If remove finds the product, it is unchecked. If
        // remove returns false, the product was not selected, so it is added. Whether it matches
        // depends on how OppoProduct defines equality.
        if (!adapter.getSelectItemValue().remove(product)) {
            adapter.getSelectItemValue().add(product);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // The selection is copied into an ArrayList so that it can be put in the result Intent as
        // a Serializable extra. If nothing is checked, an empty list is returned.
        setResult(RESULT_OK, new Intent().putExtra("products", new ArrayList<OppoProduct>(adapter.getSelectItemValue())));
        finish();
    }
}
