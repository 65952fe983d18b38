/*
 * Holds two lookup tables that turn the ordinal of an issue-offer or issue-loyalty-scheme result
 * type into a fixed case number, so a switch can rely on that number instead of the enum's order.
 * Both tables are filled once in the static initializer. Each entry is set in its own guarded
 * block, and any type not listed keeps 0.
 */
package app.hero;

import com.vallera.branovan.android.sdk.message.IssueLoyaltySchemeMessage;
import com.vallera.branovan.android.sdk.message.IssueOfferMessage;

public abstract class IssueMessageSwitchMap {
    /**
     * Indexed by IssueOfferMessage.Type ordinal and sized to the enum when the class loads, so
     * every ordinal is in range. Example: SUCCESS reads 5 wherever it sits in the enum.
     */
    public static final int[] $SwitchMap$com$vallera$branovan$android$sdk$message$IssueOfferMessage$Type = new int[IssueOfferMessage.Type.values().length];
    public static final int[] $SwitchMap$com$vallera$branovan$android$sdk$message$IssueLoyaltySchemeMessage$Type;

    static {
        // NoSuchFieldError is caught per entry. If the enum at run time lacks a constant, only
        // that slot stays 0 and the rest still fill.
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$IssueOfferMessage$Type[IssueOfferMessage.Type.FAILED_ALREADY_ISSUED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$IssueOfferMessage$Type[IssueOfferMessage.Type.FAILED_NO_CONNECTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$IssueOfferMessage$Type[IssueOfferMessage.Type.FAILED_NOT_FOUND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$IssueOfferMessage$Type[IssueOfferMessage.Type.FAILED_UNAUTHORIZED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$IssueOfferMessage$Type[IssueOfferMessage.Type.SUCCESS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // The loyalty-scheme table is created only after the offer entries are set. It maps FAILED
        // to 1, FAILED_ALREADY_EXISTS to 2, FAILED_NO_CONNECTION to 3 and SUCCESS to 4.
        $SwitchMap$com$vallera$branovan$android$sdk$message$IssueLoyaltySchemeMessage$Type = new int[IssueLoyaltySchemeMessage.Type.values().length];
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$IssueLoyaltySchemeMessage$Type[IssueLoyaltySchemeMessage.Type.FAILED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$IssueLoyaltySchemeMessage$Type[IssueLoyaltySchemeMessage.Type.FAILED_ALREADY_EXISTS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$IssueLoyaltySchemeMessage$Type[IssueLoyaltySchemeMessage.Type.FAILED_NO_CONNECTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$IssueLoyaltySchemeMessage$Type[IssueLoyaltySchemeMessage.Type.SUCCESS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
