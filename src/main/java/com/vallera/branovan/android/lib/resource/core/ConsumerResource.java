/*
 * Holds a consumer profile (names, contact details, birth data, image, free-form attributes,
 * linked account and device) as a JSON-mapped subclass of Consumer. The attribute map is copied by
 * the setter and the copy constructor, and again on every getAttributes call, so callers do not
 * share it with this object. hasContent tells whether any profile field holds data. hasSameContent
 * checks whether every value another Consumer supplies matches this one, comparing birth data by
 * date only and attribute values loosely. The copy constructor turns any Consumer into this form
 * and keeps account, device and userKey only when the source is already a ConsumerResource.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonIgnore;

import android.graphics.Bitmap;

import com.vallera.branovan.android.sdk.model.Consumer;
import com.vallera.branovan.android.sdk.model.ConsumerAttributeComparator;
import com.vallera.branovan.android.sdk.model.Sex;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implementation of the Consumer model
 *
 */
public class ConsumerResource extends Consumer {
    private String username;

    private String phoneNumber;

    private String lastName;

    private String firstName;

    private String email;

    private String password;

    private String postcode;

    private Sex sex;

    private String monthYearOfBirth;

    /**
     * Starts empty and is replaced as a whole by setAttributes or the copy constructor; after
     * setAttributes(null) it holds an immutable empty map.
     */
    private Map<String, String> attributes = new HashMap<>();

    private String dob;

    private String inviteId;

    private String userKey;

    private AccountResource account;

    private DeviceResource device;

    private String imageUrl;

    private Bitmap image;

    private String passbookUrl;

    private boolean emailVerified;

    private boolean smsVerified;

    private boolean rateApp;

    private String azureJwt;

    public ConsumerResource() {
        ;
    }

    public AccountResource getAccount() {
        return account;
    }

    @Override
    public Map<String, String> getAttributes() {
        // Returns a fresh copy on each call, so edits by the caller do not reach this consumer,
        // and each call pays for one copy.
        Map<String, String> ret = new HashMap<>();
        ret.putAll(this.attributes);
        return ret;
    }

    @Override
    public String getAzureJwt() {
        return azureJwt;
    }

    public DeviceResource getDevice() {
        return device;
    }

    @Override
    public String getDob() {
        return dob;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public boolean getEmailVerified() {
        return emailVerified;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    @JsonIgnore public Bitmap getImage() {
        return image;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getInviteId() {
        return inviteId;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    @JsonIgnore public String getMembershipNumber() {
        // Reads the "membershipNo" attribute entry. The property is excluded from JSON, so the
        // number travels only inside attributes.
        String ret = null;
        if (attributes != null) {
            ret = attributes.get("membershipNo");
        }

        return ret;
    }

    @Override
    public String getMonthYearOfBirth() {
        return monthYearOfBirth;
    }

    @Override
    public String getPassbookUrl() {
        return passbookUrl;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String getPostcode() {
        return postcode;
    }

    @Override
    public boolean getRateApp() {
        return rateApp;
    }

    @Override
    public Sex getSex() {
        // Never returns null: an unset sex reads as Sex.UNKNOWN, which hasContent also treats as
        // no data.
        return (sex != null) ? sex : Sex.UNKNOWN;
    }

    @Override
    public boolean getSmsVerified() {
        return smsVerified;
    }

    public String getUserKey() {
        return userKey;
    }

    @Override
    @JsonProperty("username")
    public String getUserName() {
        return username;
    }

    @Override
    public boolean hasContent() {
        // Returns true at the first field holding a non-empty value. inviteId, userKey, account,
        // device, passbookUrl, azureJwt and the three boolean flags are not checked, so a consumer
        // with only those set counts as empty. Attribute entries count only if some value is
        // non-empty, so {"a": ""} alone gives false.
        if (username != null && username.length() != 0)
            return true;
        if (phoneNumber != null && phoneNumber.length() != 0)
            return true;
        if (lastName != null && lastName.length() != 0)
            return true;
        if (firstName != null && firstName.length() != 0)
            return true;
        if (email != null && email.length() != 0)
            return true;
        if (password != null && password.length() != 0)
            return true;
        if (postcode != null && postcode.length() != 0)
            return true;
        if (monthYearOfBirth != null && monthYearOfBirth.length() != 0)
            return true;
        if (imageUrl != null && imageUrl.length() != 0)
            return true;
        if (image != null)
            return true;
        if (dob != null && dob.length() != 0)
            return true;
        if (sex != null && sex != Sex.UNKNOWN)
            return true;
        if (!attributes.isEmpty()) {
            for (String value : attributes.values()) {
                if (value != null && value.length() != 0) {
                    return true;
                }
            }
        }

        // The model does not have any data
        return false;
    }

    @Override
    public boolean hasSameContent(Consumer testConsumer, boolean ignoreSex) {
        // Delegates with no attribute comparator, so every attribute goes through the built-in
        // loose comparison.
        return hasSameContent(testConsumer, ignoreSex, null);
    }

    public void setAccount(AccountResource account) {
        this.account = account;
    }

    public void setAttributes(Map<String, String> attributes) {
        // A null map becomes Collections.emptyMap(), which is immutable; any other map has its
        // entries copied so the caller's map stays separate.
        if (attributes != null) {
            Map<String, String> copy = new HashMap<>();
            copy.putAll(attributes);
            this.attributes = copy;
        }
        else {
            this.attributes = Collections.emptyMap();
        }
    }

    public void setAzureJwt(String azureJwt) {
        this.azureJwt = azureJwt;
    }

    public void setDevice(DeviceResource device) {
        this.device = device;
    }

    public void setDob(String val) {
        this.dob = val;
    }

    public void setEmail(String val) {
        this.email = val;
    }

    public void setEmailVerified(boolean val) {
        this.emailVerified = val;
    }

    public void setFirstName(String val) {
        this.firstName = val;
    }

    @JsonIgnore public void setImage(Bitmap val) {
        this.image = val;
    }

    public void setImageUrl(String val) {
        this.imageUrl = val;
    }

    public void setInviteId(String val) {
        this.inviteId = val;
    }

    public void setLastName(String val) {
        this.lastName = val;
    }

    public void setMonthYearOfBirth(String val) {
        this.monthYearOfBirth = val;
    }

    public void setPassbookUrl(String val) {
        this.passbookUrl = val;
    }

    public void setPassword(String val) {
        this.password = val;
    }

    public void setPhoneNumber(String val) {
        this.phoneNumber = val;
    }

    public void setPostcode(String val) {
        this.postcode = val;
    }

    public void setRateApp(boolean val) {
        this.rateApp = val;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public void setSmsVerified(boolean val) {
        this.smsVerified = val;
    }

    public void setUserKey(String val) {
        this.userKey = val;
    }

    public void setUserName(String val) {
        this.username = val;
    }

    @Override
    public boolean hasSameContent(Consumer testConsumer, boolean ignoreSex, ConsumerAttributeComparator comparator) {
        // The comparison is one-sided: each field the test consumer leaves null is skipped, so
        // only the values it supplies must match this consumer. The first mismatch in the else-if
        // chain decides the result. For example, a test consumer with only email set matches any
        // consumer with that email.
        boolean same = true; // assume the attributes are the same

        if (testConsumer == null) {
            // Fail fast on NULL
            return false;
        }

        if (testConsumer.getUserName() != null && !testConsumer.getUserName().equals(this.getUserName())) {
            same = false;
        } else if (testConsumer.getPhoneNumber() != null &&
                !testConsumer.getPhoneNumber().equals(this.getPhoneNumber())) {
            same = false;
        } else if (testConsumer.getLastName() != null &&
                !testConsumer.getLastName().equals(this.getLastName())) {
            same = false;
        } else if (testConsumer.getFirstName() != null &&
                !testConsumer.getFirstName().equals(this.getFirstName())) {
            same = false;
        } else if (testConsumer.getEmail() != null &&
                !testConsumer.getEmail().equals(this.getEmail())) {
            same = false;
        } else if (testConsumer.getPassword() != null &&
                !testConsumer.getPassword().equals(this.getPassword())) {
            same = false;
        } else if (testConsumer.getPostcode() != null &&
                !testConsumer.getPostcode().equals(this.getPostcode())) {
            same = false;
        } else if (!ignoreSex && !testConsumer.getSex().equals(this.getSex())) {
            same = false;
        } else if (testConsumer.getDob() != null &&
                !isDateStringTheSame(this.getDob(), testConsumer.getDob())) {
            same = false;
        } else if (testConsumer.getDob() == null && testConsumer.getMonthYearOfBirth() != null &&
                !isDateStringTheSame(this.getMonthYearOfBirth(), testConsumer.getMonthYearOfBirth())) {
            same = false;
        } else if (testConsumer.getImage() != null && !testConsumer.getImage().equals(this.getImage())) {
            same = false;
        } else {
            // Compare consumer attributes
            for (String key : testConsumer.getAttributes().keySet()) {
                String localVal = this.getAttributes().get(key);
                String testVal = testConsumer.getAttributes().get(key);

                // A comparator that accepts a key decides alone for that key, skipping the
                // built-in rules below.
                if (comparator != null && comparator.canCompare(key)) {
                    if (!comparator.isSame(key, localVal, testVal)) {
                        same = false;
                        break;
                    }
                } else {
                    // A non-empty test value counts as a change here only when the local map holds
                    // the key with a null value. A key missing from the local map is no mismatch,
                    // because a null localVal also passes the check below.
                    if (testVal != null && testVal.length() != 0 && localVal == null && this.getAttributes().containsKey(key)) {
                        // a value set where the local key holds null counts as changed
                        same = false;
                        break;
                    }

                    // "true"/"1" and "false"/"0"/"" are treated as equal values
                    if (testVal != null && !testVal.equals(localVal) && localVal != null
                            && !(((localVal.equals("true") || localVal.equals("1")) && (testVal.equals("1") || testVal.equals("true"))) ||
                            ((localVal.equals("false") || localVal.equals("0") || localVal.length() == 0) && (testVal.equals("0") || testVal.equals("false") || testVal.length() == 0)))) {
                        // Reached when both values are non-null and differ as text, and they are
                        // neither both truthy ("true"/"1") nor both falsy ("false"/"0"/empty). So
                        // local "1" with test "true" stays the same, local "" with test "false"
                        // stays the same, and local "yes" with test "no" lands here. Matching is
                        // case-sensitive, so "TRUE" and "true" differ.
                        same = false;
                        break;
                    }
                }
            }
        }

        return same;
    }

    public ConsumerResource(Consumer consumer) {
        // Throws NullPointerException for a null consumer, and also when its getAttributes returns
        // null; the attributes themselves are copied into a new map.
        this.username = consumer.getUserName();
        this.phoneNumber = consumer.getPhoneNumber();
        this.lastName = consumer.getLastName();
        this.firstName = consumer.getFirstName();
        this.email = consumer.getEmail();
        this.password = consumer.getPassword();
        this.postcode = consumer.getPostcode();
        this.sex = consumer.getSex();
        this.monthYearOfBirth = consumer.getMonthYearOfBirth();
        this.attributes = new HashMap<>();
        if (!consumer.getAttributes().isEmpty()) {
            this.attributes.putAll(consumer.getAttributes());
        }
        this.dob = consumer.getDob();
        // Account, device and userKey are read only from ConsumerResource, so they are copied when
        // the source is one and stay null otherwise.
        if (ConsumerResource.class.isInstance(consumer)) {
            ConsumerResource consumerResource = ConsumerResource.class.cast(consumer);
            this.account = consumerResource.getAccount();
            this.device = consumerResource.getDevice();
            this.userKey = consumerResource.getUserKey();
        }
        this.image = consumer.getImage();
        this.imageUrl = consumer.getImageUrl();
        this.inviteId = consumer.getInviteId();
        this.passbookUrl = consumer.getPassbookUrl();
        this.emailVerified = consumer.getEmailVerified();
        this.smsVerified = consumer.getSmsVerified();
        this.rateApp = consumer.getRateApp();
        this.azureJwt = consumer.getAzureJwt();
    }

    private boolean isDateStringTheSame(String d1, String d2) {
        // The pattern treats 'Z' as a literal, so both strings are parsed and reformatted in the
        // same default time zone and only the calendar day decides. For example,
        // "1990-05-04T01:00:00Z" and "1990-05-04T23:00:00Z" match. A null or unparsable string on
        // either side is caught and reported as different.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        try {
            Date date1 = formatter.parse(d1);
            Date date2 = formatter.parse(d2);
            formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String strDate1 = formatter.format(date1);
            String strDate2 = formatter.format(date2);
            return (strDate1 != null && strDate2 != null && strDate1.equals(strDate2));
        } catch (Exception ex) {
            return false;
        }
    }
}
