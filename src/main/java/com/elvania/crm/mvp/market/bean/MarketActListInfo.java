/*
 * Holds a page of records filled from the server reply: the current page, the total pages and the
 * records of that page. The same record type serves both marketing activities and an activity's
 * attendees, so each instance fills only the fields its list uses. checked is the one field the
 * client sets for itself, to mark rows picked in a list.
 */
package com.elvania.crm.mvp.market.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of marketing activities, or of one activity's attendees.
 */
public class MarketActListInfo {

    public static class DataBean {
        private int currentPage;
        private int totalPages;
        /**
         * The attendee screen copies this list as it is, so a reply must carry it.
         */
        private List<MarketActInfo> items;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public List<MarketActInfo> getItems() {
            return items;
        }

        /**
         * A marketing activity (name, owner, dates, stateCode) or an attendee of one (originName,
         * statusVal, payStandar, stateCode). deletePermissions lists what the user may not do to
         * the record.
         */
        public static class MarketActInfo implements Serializable {
            /**
             * Primitive, so a missing id reads as 0.
             */
            private long id;
            private String name;
            private String originName;
            /**
             * Matches one of the labels in MarketActStateEnum.
             */
            private String stateCode;
            private Long state;
            private boolean isSubmit;
            /**
             * A boxed Long, so it is null when the reply leaves out the owner; compare it with
             * equals, not ==.
             */
            private Long ownerId;
            private List<String> deletePermissions;
            private String createdDate;
            private String updatedDate;
            private String payStandar;
            private String statusVal;
            /**
             * Not sent by the server. The list screens set it when a row is ticked, and
             * MarketSignListPresenter.dealJumpAction sends the ids of the ticked rows.
             */
            private boolean checked;
            private boolean needApply;
            private String chargeMode;

            public long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getOriginName() {
                return originName;
            }

            public String getStateCode() {
                return stateCode;
            }

            public void setStateCode(String stateCode) {
                this.stateCode = stateCode;
            }

            public void setState(Long state) {
                this.state = state;
            }

            public boolean isSubmit() {
                return isSubmit;
            }

            public Long getOwnerId() {
                return ownerId;
            }

            public List<String> getDeletePermissions() {
                return deletePermissions;
            }

            public String getCreatedDate() {
                return createdDate;
            }

            public String getUpdatedDate() {
                return updatedDate;
            }

            public String getPayStandar() {
                return payStandar;
            }

            public String getStatusVal() {
                return statusVal;
            }

            /** Whether the activity's attendees pay: they are then signed up, paid and checked in. */
            public boolean isNeedApply() {
                return needApply;
            }

            public String getChargeMode() {
                return chargeMode;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }
    }
}
