package com.elvania.crm.data.constant;

/**
 * App-wide constants.
 */
public class Common {

    /** Name of the app's preference file. */
    public static String getAppName() {
        return "crm";
    }

    /**
     * Modules whose data may be viewed as another user. toString() gives the key prefix of the
     * "modelUser" preferences ("MAILId", "MAILName").
     */
    public enum ModuleName {
        MAIL, APPROVAL
    }

    /** What a notification tap asks MainPagerIndicatorActivity to show. */
    public enum NotifyType {
        task(1);

        private final int value;

        NotifyType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Path of the REST resources read by plain GET, relative to the base URL setting. */
    public static final String REST_URI = "mobile/rest";

    /** Modules a contact list serves; the value tells the list how to behave. */
    public enum Module {
        ADDRESSBOOK(1), CUSTOMER(2, "Customer"), CUSTOMER_HIGHSEA(3, "Customer_Highsea"), CONTACT(4, "Contact"),
        TRAIL(5, "Leads"), opportunity(6, "Opportunity"), CONTRACT(7, "Contract");

        private final int value;
        private String name;

        Module(int value) {
            this.value = value;
        }

        /** name: the module's name in the server's privileges and paths. */
        Module(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }
    }
}
