/*
 * Immutable set of sixteen flags for consumer profile fields. The class offers value equality and
 * hashing over all the flags, a readable toString, and a static copy helper that derives a new
 * filter from an existing one. Every field is final, so a "changed" filter is always a new object,
 * built either by the constructor or through copy$default.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

public final class ConsumerFilter {
    /**
     * Each flag is fixed at construction; equals, hashCode, toString and copy$default all use the
     * same field order.
     */
    public final boolean hasEmail;
    public final boolean hasDateOfBirth;
    public final boolean hasFirstName;
    public final boolean hasImage;
    public final boolean hasInviteId;
    public final boolean hasLastName;
    public final boolean hasMembershipNumber;
    public final boolean hasMonthYearOfBirth;
    public final boolean hasPassword;
    public final boolean hasPhoneNumber;
    public final boolean hasPostCode;
    public final boolean hasPrivacyPolicy;
    public final boolean hasPromotionCode;
    public final boolean hasSex;
    public final boolean hasTermsAndConditions;
    public final boolean hasUserName;

    /**
     * The arguments are positional and all boolean, so swapping two of them still compiles but
     * silently sets the wrong flags; keep the order aligned with the field list.
     */
    public ConsumerFilter(boolean hasEmail, boolean hasDateOfBirth, boolean hasFirstName, boolean hasImage, boolean hasInviteId, boolean hasLastName, boolean hasMembershipNumber, boolean hasMonthYearOfBirth, boolean hasPassword, boolean hasPhoneNumber, boolean hasPostCode, boolean hasPrivacyPolicy, boolean hasPromotionCode, boolean hasSex, boolean hasTermsAndConditions, boolean hasUserName) {
        this.hasEmail = hasEmail;
        this.hasDateOfBirth = hasDateOfBirth;
        this.hasFirstName = hasFirstName;
        this.hasImage = hasImage;
        this.hasInviteId = hasInviteId;
        this.hasLastName = hasLastName;
        this.hasMembershipNumber = hasMembershipNumber;
        this.hasMonthYearOfBirth = hasMonthYearOfBirth;
        this.hasPassword = hasPassword;
        this.hasPhoneNumber = hasPhoneNumber;
        this.hasPostCode = hasPostCode;
        this.hasPrivacyPolicy = hasPrivacyPolicy;
        this.hasPromotionCode = hasPromotionCode;
        this.hasSex = hasSex;
        this.hasTermsAndConditions = hasTermsAndConditions;
        this.hasUserName = hasUserName;
    }

    // Each set bit in mask keeps the corresponding value of the given filter instead of the argument.
    public static ConsumerFilter copy$default(ConsumerFilter consumerFilter, boolean hasEmail, boolean hasDateOfBirth, boolean hasFirstName, boolean hasImage, boolean hasInviteId, boolean hasLastName, boolean hasMembershipNumber, boolean hasMonthYearOfBirth, boolean hasPassword, boolean hasPhoneNumber, boolean hasPostCode, boolean hasPrivacyPolicy, boolean hasPromotionCode, boolean hasSex, boolean hasTermsAndConditions, boolean hasUserName, int mask) {
        // Bit n of mask, from 1 for hasEmail up to 32768 for hasUserName, selects the existing
        // value. For example, mask 33 (1 + 32) keeps hasEmail and hasLastName from consumerFilter
        // and takes the other fourteen flags from the arguments. Mask 0 uses every argument, mask
        // 65535 reproduces the given filter, and bits above 32768 have no effect.
        return new ConsumerFilter((mask & 1) != 0 ? consumerFilter.hasEmail : hasEmail, (mask & 2) != 0 ? consumerFilter.hasDateOfBirth : hasDateOfBirth, (mask & 4) != 0 ? consumerFilter.hasFirstName : hasFirstName, (mask & 8) != 0 ? consumerFilter.hasImage : hasImage, (mask & 16) != 0 ? consumerFilter.hasInviteId : hasInviteId, (mask & 32) != 0 ? consumerFilter.hasLastName : hasLastName, (mask & 64) != 0 ? consumerFilter.hasMembershipNumber : hasMembershipNumber, (mask & 128) != 0 ? consumerFilter.hasMonthYearOfBirth : hasMonthYearOfBirth, (mask & 256) != 0 ? consumerFilter.hasPassword : hasPassword, (mask & 512) != 0 ? consumerFilter.hasPhoneNumber : hasPhoneNumber, (mask & 1024) != 0 ? consumerFilter.hasPostCode : hasPostCode, (mask & 2048) != 0 ? consumerFilter.hasPrivacyPolicy : hasPrivacyPolicy, (mask & 4096) != 0 ? consumerFilter.hasPromotionCode : hasPromotionCode, (mask & 8192) != 0 ? consumerFilter.hasSex : hasSex, (mask & 16384) != 0 ? consumerFilter.hasTermsAndConditions : hasTermsAndConditions, (mask & 32768) != 0 ? consumerFilter.hasUserName : hasUserName);
    }

    public final int hashCode() {
        // The hash is a 31-based rolling hash over the flags in field order, using 1231 for true
        // and 1237 for false, the same values Boolean.hashCode uses. For example, hasEmail true
        // and hasDateOfBirth false give 1231 * 31 + 1237 = 39398 after two steps. The int
        // arithmetic overflows and wraps, which is harmless for hashing. Equal filters always hash
        // alike because equals compares exactly these sixteen flags.
        return ((((((((((((((((((((((((((((((this.hasEmail ? 1231 : 1237) * 31) + (this.hasDateOfBirth ? 1231 : 1237)) * 31) + (this.hasFirstName ? 1231 : 1237)) * 31) + (this.hasImage ? 1231 : 1237)) * 31) + (this.hasInviteId ? 1231 : 1237)) * 31) + (this.hasLastName ? 1231 : 1237)) * 31) + (this.hasMembershipNumber ? 1231 : 1237)) * 31) + (this.hasMonthYearOfBirth ? 1231 : 1237)) * 31) + (this.hasPassword ? 1231 : 1237)) * 31) + (this.hasPhoneNumber ? 1231 : 1237)) * 31) + (this.hasPostCode ? 1231 : 1237)) * 31) + (this.hasPrivacyPolicy ? 1231 : 1237)) * 31) + (this.hasPromotionCode ? 1231 : 1237)) * 31) + (this.hasSex ? 1231 : 1237)) * 31) + (this.hasTermsAndConditions ? 1231 : 1237)) * 31) + (this.hasUserName ? 1231 : 1237);
    }

    /**
     * Two filters are equal only when all sixteen flags match; the comparison stops at the first
     * mismatch.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A null argument fails the instanceof test, so equals(null) returns false.
        if (!(obj instanceof ConsumerFilter)) {
            return false;
        }
        ConsumerFilter consumerFilter = (ConsumerFilter) obj;
        if (this.hasEmail != consumerFilter.hasEmail) {
            return false;
        }
        if (this.hasDateOfBirth != consumerFilter.hasDateOfBirth) {
            return false;
        }
        if (this.hasFirstName != consumerFilter.hasFirstName) {
            return false;
        }
        if (this.hasImage != consumerFilter.hasImage) {
            return false;
        }
        if (this.hasInviteId != consumerFilter.hasInviteId) {
            return false;
        }
        if (this.hasLastName != consumerFilter.hasLastName) {
            return false;
        }
        if (this.hasMembershipNumber != consumerFilter.hasMembershipNumber) {
            return false;
        }
        if (this.hasMonthYearOfBirth != consumerFilter.hasMonthYearOfBirth) {
            return false;
        }
        if (this.hasPassword != consumerFilter.hasPassword) {
            return false;
        }
        if (this.hasPhoneNumber != consumerFilter.hasPhoneNumber) {
            return false;
        }
        if (this.hasPostCode != consumerFilter.hasPostCode) {
            return false;
        }
        if (this.hasPrivacyPolicy != consumerFilter.hasPrivacyPolicy) {
            return false;
        }
        if (this.hasPromotionCode != consumerFilter.hasPromotionCode) {
            return false;
        }
        if (this.hasSex != consumerFilter.hasSex) {
            return false;
        }
        if (this.hasTermsAndConditions != consumerFilter.hasTermsAndConditions) {
            return false;
        }
        return this.hasUserName == consumerFilter.hasUserName;
    }

    public final String toString() {
        // The result looks like "ConsumerFilter(hasEmail=true, hasDateOfBirth=false, ...)", with
        // every flag in field order.
        StringBuilder sb = new StringBuilder();
        sb.append("ConsumerFilter(hasEmail=");
        sb.append(this.hasEmail);
        sb.append(", hasDateOfBirth=");
        sb.append(this.hasDateOfBirth);
        sb.append(", hasFirstName=");
        sb.append(this.hasFirstName);
        sb.append(", hasImage=");
        sb.append(this.hasImage);
        sb.append(", hasInviteId=");
        sb.append(this.hasInviteId);
        sb.append(", hasLastName=");
        sb.append(this.hasLastName);
        sb.append(", hasMembershipNumber=");
        sb.append(this.hasMembershipNumber);
        sb.append(", hasMonthYearOfBirth=");
        sb.append(this.hasMonthYearOfBirth);
        sb.append(", hasPassword=");
        sb.append(this.hasPassword);
        sb.append(", hasPhoneNumber=");
        sb.append(this.hasPhoneNumber);
        sb.append(", hasPostCode=");
        sb.append(this.hasPostCode);
        sb.append(", hasPrivacyPolicy=");
        sb.append(this.hasPrivacyPolicy);
        sb.append(", hasPromotionCode=");
        sb.append(this.hasPromotionCode);
        sb.append(", hasSex=");
        sb.append(this.hasSex);
        sb.append(", hasTermsAndConditions=");
        sb.append(this.hasTermsAndConditions);
        sb.append(", hasUserName=");
        sb.append(this.hasUserName);
        sb.append(")");
        return sb.toString();
    }
}
