/*
 * Describes a consumer profile. A Builder gathers fields into one ConsumerResource, which build
 * returns typed as Consumer, and Consumer declares the getters for the same fields. The
 * no-argument constructor starts from an empty resource. The other constructor starts from a
 * resource made out of an existing consumer, so an existing profile can be the starting point for
 * edits. Every setter forwards one value and returns the builder for chaining.
 */
package com.vallera.branovan.android.sdk.model;

import android.graphics.Bitmap;

import com.vallera.branovan.android.lib.resource.core.ConsumerResource;

import java.util.Map;

public abstract class Consumer {
    public static class Builder {
        /**
         * Set once by a constructor. Every setter writes into it, and build returns this same
         * instance, so later setter calls still change a Consumer that was already built.
         */
        private ConsumerResource consumerResource;

        public Builder() {
            this.consumerResource = new ConsumerResource();
        }

        /**
         * ConsumerResource is a Consumer, so the resource itself is returned with no conversion.
         */
        public Consumer build() {
            return this.consumerResource;
        }

        public Builder setAttributes(Map<String, String> map) {
            this.consumerResource.setAttributes(map);
            return this;
        }

        public Builder setAzureJwt(String str) {
            this.consumerResource.setAzureJwt(str);
            return this;
        }

        public Builder setDob(String str) {
            this.consumerResource.setDob(str);
            return this;
        }

        public Builder setEmail(String str) {
            this.consumerResource.setEmail(str);
            return this;
        }

        /**
         * Flags take primitive booleans, so a caller can set them to true or false but never to
         * null.
         */
        public Builder setEmailVerified(boolean z) {
            this.consumerResource.setEmailVerified(z);
            return this;
        }

        public Builder setFirstName(String str) {
            this.consumerResource.setFirstName(str);
            return this;
        }

        /**
         * An image can be given both as a Bitmap and as a URL; the two are stored through separate
         * setters and getters.
         */
        public Builder setImage(Bitmap bitmap) {
            this.consumerResource.setImage(bitmap);
            return this;
        }

        public Builder setImageUrl(String str) {
            this.consumerResource.setImageUrl(str);
            return this;
        }

        public Builder setInviteId(String str) {
            this.consumerResource.setInviteId(str);
            return this;
        }

        public Builder setLastName(String str) {
            this.consumerResource.setLastName(str);
            return this;
        }

        public Builder setMonthYearOfBirth(String str) {
            this.consumerResource.setMonthYearOfBirth(str);
            return this;
        }

        public Builder setPassbookUrl(String str) {
            this.consumerResource.setPassbookUrl(str);
            return this;
        }

        public Builder setPassword(String str) {
            this.consumerResource.setPassword(str);
            return this;
        }

        public Builder setPhoneNumber(String str) {
            this.consumerResource.setPhoneNumber(str);
            return this;
        }

        public Builder setPostcode(String str) {
            this.consumerResource.setPostcode(str);
            return this;
        }

        public Builder setRateApp(boolean z) {
            this.consumerResource.setRateApp(z);
            return this;
        }

        /**
         * Sex is passed as a typed value rather than as free text.
         */
        public Builder setSex(Sex sex) {
            this.consumerResource.setSex(sex);
            return this;
        }

        public Builder setSmsVerified(boolean z) {
            this.consumerResource.setSmsVerified(z);
            return this;
        }

        public Builder setUserName(String str) {
            this.consumerResource.setUserName(str);
            return this;
        }

        /**
         * Starts from a ConsumerResource made from an existing consumer instead of an empty one,
         * so only the fields that change need setting before build.
         */
        public Builder(Consumer consumer) {
            this.consumerResource = new ConsumerResource(consumer);
        }
    }

    public abstract Map<String, String> getAttributes();

    public abstract String getAzureJwt();

    public abstract String getDob();

    public abstract String getEmail();

    public abstract boolean getEmailVerified();

    public abstract String getFirstName();

    public abstract Bitmap getImage();

    public abstract String getImageUrl();

    public abstract String getInviteId();

    public abstract String getLastName();

    public abstract String getMembershipNumber();

    public abstract String getMonthYearOfBirth();

    public abstract String getPassbookUrl();

    public abstract String getPassword();

    public abstract String getPhoneNumber();

    public abstract String getPostcode();

    public abstract boolean getRateApp();

    public abstract Sex getSex();

    public abstract boolean getSmsVerified();

    public abstract String getUserName();

    public abstract boolean hasContent();

    @Deprecated
    public abstract boolean hasSameContent(Consumer consumer, boolean z);

    /**
     * Takes the same consumer and flag as the overload above, plus a ConsumerAttributeComparator;
     * both overloads are marked deprecated.
     */
    @Deprecated
    public abstract boolean hasSameContent(Consumer consumer, boolean z, ConsumerAttributeComparator consumerAttributeComparator);
}
