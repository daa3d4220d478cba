/*
 * Supplies the generic type Result<CallHistoryPage>, which a class literal cannot express.
 */
package com.elvania.crm.activity.call;

import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.call.CallHistoryPage;

class CallHistoryPageToken extends TypeToken<Result<CallHistoryPage>> {
}
