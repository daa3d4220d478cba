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
        MAIL, APPROVAL, WORK_REPORT, CUSTOMER;

        /** The module's name as the server knows it. */
        public String getValue() {
            return name();
        }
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
        ADDRESSBOOK(1), CUSTOMER(2), TRAIL(3), CUSTOMER_HIGHSEA(4), CONTACT(5), opportunity(6), CONTRACT(7), WORK_REPORT(8),
        CALENDAR(9);

        private final int value;

        Module(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The module's name as screens pass it on in a String extra. */
        public String getName() {
            return name();
        }
    }

    /** The kinds of a form field. */
    public enum CustomItemType {
        TEXT, NUMBER, DATE, COMBOBOX;

        public int getValue() {
            return ordinal();
        }
    }

    /** The kinds of business record, by the server's type number. */
    public enum ItemTypeEnum {
        Customer(1, "客户"), Contact(2, "联系人"), Contract(3, "合同"), Leads(4, "线索"), Opportunity(5, "机会");

        private final int value;
        private final String text;

        ItemTypeEnum(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }

    /** How far a picture is shrunk before upload: the factor by which its sides are divided. */
    public enum ImageCompressibility {
        ORIGINAL(1), NORMAL(2), HIGH(4);

        private final int sampleSize;

        ImageCompressibility(int sampleSize) {
            this.sampleSize = sampleSize;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }
}
