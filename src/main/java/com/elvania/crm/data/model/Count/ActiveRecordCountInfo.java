/*
 * Holds one list of ActiveRecordCount entries; the setter stores the caller's list reference and
 * the getter returns that same reference.
 */
package com.elvania.crm.data.model.Count;

import java.util.List;

/**
     * 累计有效活动对象的数量
     *
     */
    public class ActiveRecordCountInfo {
        private List<ActiveRecordCount> data;

        public List<ActiveRecordCount> getData() {
            return data;
        }

        public void setData(List<ActiveRecordCount> data) {
            this.data = data;
        }
}
