/*
 * Turns the untyped server Result into a list of departments for CheckboxActivity. Success fills
 * the picker. Either kind of failure only shows a toast and leaves the list as it was.
 */
package com.elvania.crm.activity;

import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.util.Utils;
import com.google.gson.Gson;
import com.isales.saas.crm.R;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Reads the organisation's departments out of the server's envelope for the department picker.
 */
class OrganizationDepartmentCallback implements SubRequestCallback<Result> {
    final CheckboxActivity activity;

    OrganizationDepartmentCallback(CheckboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Result result) {
        Gson gson = new Gson();
        // The Result is written back to JSON and parsed again with the typed token, so its data
        // comes out as a List of Department objects instead of untyped values.
        Result<List<Department>> departments = gson.fromJson(gson.toJson(result),
                new OrganizationDepartmentTypeToken(this).getType());
        activity.showDepartments(departments.getData());
    }

    @Override
    public void responseError(int resultCode, String errorMessage) {
        Utils.showToast(errorMessage);
    }

    @Override
    public void serverFailure(RetrofitError error) {
        Utils.showToast(R.string.network_disable);
    }
}
