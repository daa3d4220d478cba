/*
 * Shows product lines and their summed value for either an opportunity or, when the module
 * argument names the contract module, a contract whose id arrives in the oppoId argument. findView
 * picks the mode once and builds only that mode's adapter, and loadData and its callback branch on
 * the same flag. In contract mode the full line list is sent to the save action after every add or
 * edit, and the saved reply is what gets shown. Outside contract mode an edit result only reloads
 * the lines from the server.
 */
package com.elvania.crm.fragment.opportunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.activity.contract.ContractSelectProductActivity;
import com.elvania.crm.adapter.contract.ContractProductInfoAdapter;
import com.elvania.crm.adapter.opportunity.OppoProductAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.contract.ContractProductInfo;
import com.elvania.crm.data.model.opportunity.OppoProduct;
import com.elvania.crm.data.model.opportunity.OppoProductInfo;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.retrofit.callback.ToastRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.google.gson.Gson;
import com.isales.saas.crm.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * An opportunity's product lines (arguments oppoId, unit, name) with their total; a line is edited
 * or deleted by its swipe actions.
 */
public class OppoProductFragment extends CommonFragment {

    /**
     * Holds the opportunity id, or in contract mode the contract id, which is then sent as
     * contractId.
     */
    private Long oppoId;
    /**
     * Price unit shown after the total and passed to both adapters.
     */
    private String unit;
    private ListView listView;
    private TextView totalView;
    private OppoProductAdapter adapter;
    private final List<OppoProduct> products = new ArrayList<OppoProduct>();
    /** In a contract (argument module CONTRACT) the lines are the contract's, saved as a whole. */
    private boolean contract;
    /**
     * Backing list of contractAdapter, used only in contract mode, just as products is used only
     * otherwise.
     */
    private final List<ContractProductInfo> contractProducts = new ArrayList<ContractProductInfo>();
    private ContractProductInfoAdapter contractAdapter;

    public static OppoProductFragment newInstance(Long oppoId, String unit, String name) {
        OppoProductFragment f = new OppoProductFragment();
        Bundle args = new Bundle();
        args.putLong("oppoId", oppoId);
        args.putString("unit", unit);
        args.putString("name", name);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_product_list;
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        oppoId = getArguments().getLong("oppoId");
        unit = getArguments().getString("unit");
        getTopbarTitle().setText(getArguments().getString("name"));
        listView = (ListView) contentView.findViewById(R.id.oppo_product_list);
        totalView = (TextView) contentView.findViewById(R.id.oppo_product_total);
        // Decided once per view: adapter stays null in contract mode and contractAdapter stays
        // null otherwise, so code for one mode must not touch the other mode's adapter.
        contract = Common.Module.CONTRACT.getName().equals(getArguments().getString("module"));
        if (contract) {
            setTvRightNextDraw(R.mipmap.common_add);
            contractAdapter = new ContractProductInfoAdapter(getActivity(), this, contractProducts, null, oppoId, unit);
            listView.setAdapter(contractAdapter);
            loadData();
            return;
        }
        adapter = new OppoProductAdapter(getActivity(), this, products, null, oppoId);
        adapter.setPriceUnit(unit);
        listView.setAdapter(adapter);
        loadData();
    }

    /** Loads the product lines anew. */
    public void loadData() {
        Map<String, String> params = new HashMap<String, String>();
        // The same id is sent under contractId or under oppoId, depending on the mode.
        params.put(contract ? "contractId" : "oppoId", String.valueOf(oppoId));
        HttpRequestProxy.getInstance().request(OppoProductInfo.class,
                contract ? R.string.action_contract_products : R.string.action_oppo_products, params,
                new ToastRequestCallback<OppoProductInfo>() {
                    @Override
                    public void success(OppoProductInfo info) {
                        if (contract) {
                            showContractData(info);
                            return;
                        }
                        products.clear();
                        // Opportunity replies are read through getProducts and contract replies
                        // through getProduct, which are two separate lists on OppoProductInfo.
                        products.addAll(info.getProducts());
                        adapter.notifyDataSetChanged();
                        dealOppoData(info);
                    }
                }, false);
    }

    /** Shows the lines' total. */
    public void dealOppoData(OppoProductInfo info) {
        double total = 0;
        for (OppoProduct product : info.getProducts()) {
            // Example: a line priced 100 with count 2 and one priced 50 with count 1 give a total
            // of 250, shown with the unit.
            total += product.getPrice() * product.getDoubleCount();
        }
        totalView.setText(getString(R.string.oppo_product_sum, OppoUtil.numberFormat(new BigDecimal(total), "###,##0.##"), unit));
    }

    /** Saves the contract's lines as they now stand, then shows them with their total. */
    public void dealContractData(OppoProductInfo info) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("contractId", String.valueOf(oppoId));
        // The whole list is sent rather than a single change, so the server's lines become exactly
        // this list.
        params.put("products", new Gson().toJson(info.getProduct()));
        HttpRequestProxy.getInstance().request(OppoProductInfo.class, R.string.action_contract_saveProducts, params,
                new ToastRequestCallback<OppoProductInfo>() {
                    @Override
                    public void success(OppoProductInfo saved) {
                        // The server's saved reply is shown, not the local list, so the lines and
                        // total reflect what was stored.
                        showContractData(saved);
                    }
                }, true);
    }

    private void showContractData(OppoProductInfo info) {
        contractProducts.clear();
        contractProducts.addAll(info.getProduct());
        contractAdapter.notifyDataSetChanged();
        double total = 0;
        for (ContractProductInfo product : contractProducts) {
            // The total is sale price times number for each line, summed over the shown lines.
            total += product.getSalePrice() * product.getNumber();
        }
        totalView.setText(getString(R.string.oppo_product_sum, OppoUtil.numberFormat(new BigDecimal(total), "###,##0.##"), unit));
    }

    /** Picks products to add to the contract. */
    @Override
    protected void onTvRightNextClick() {
        // Request code 9014 marks a product pick. Code 9013 is handled below as an edited line.
        startActivityForResult(new Intent(getActivity(), ContractSelectProductActivity.class), 9014);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9014 && resultCode == android.app.Activity.RESULT_OK) {
            // Copies the current lines and appends the picked ones, so the save sends the existing
            // lines plus the new ones.
            List<ContractProductInfo> lines = new ArrayList<ContractProductInfo>(contractProducts);
            for (OppoProduct product : (List<OppoProduct>) data.getSerializableExtra("products")) {
                // Each picked OppoProduct becomes a contract line through ContractProductInfo's
                // constructor.
                lines.add(new ContractProductInfo(product));
            }
            OppoProductInfo info = new OppoProductInfo();
            info.setProduct(lines);
            dealContractData(info);
        }
        // Outside contract mode a 9013 result only reloads the lines from the server.
        if (requestCode == 9013 && resultCode == android.app.Activity.RESULT_OK) {
            if (contract) {
                // the edited line takes its place, and the lines are saved as a whole
                contractProducts.set(data.getIntExtra("position", 0),
                        (ContractProductInfo) data.getSerializableExtra("contractProduct"));
                OppoProductInfo info = new OppoProductInfo();
                // A copy is sent so the save request holds its own list, separate from the
                // adapter's list, which showContractData clears and refills.
                info.setProduct(new ArrayList<ContractProductInfo>(contractProducts));
                dealContractData(info);
                return;
            }
            loadData();
        }
    }
}
