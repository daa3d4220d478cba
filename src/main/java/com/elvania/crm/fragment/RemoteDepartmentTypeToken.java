/*
 * Captures the generic type Result<List<Department>> so that Gson can parse the employees
 * response.
 */
package com.elvania.crm.fragment;

import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Result;

import java.util.List;

class RemoteDepartmentTypeToken extends
        TypeToken<Result<List<Department>>> {
}
