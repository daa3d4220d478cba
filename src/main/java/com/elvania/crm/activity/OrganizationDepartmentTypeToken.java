/*
 * Gson TypeToken subclass that captures Result<List<Department>> so a department-list reply can be
 * parsed with its generic type; the callback field is only stored.
 */
package com.elvania.crm.activity;

import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Result;

import java.util.List;

class OrganizationDepartmentTypeToken extends TypeToken<Result<List<Department>>> {
    OrganizationDepartmentCallback callback;
    
    OrganizationDepartmentTypeToken(OrganizationDepartmentCallback callback) {
        this.callback = callback;
    }
}
