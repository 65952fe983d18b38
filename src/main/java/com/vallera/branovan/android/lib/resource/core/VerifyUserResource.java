package com.vallera.branovan.android.lib.resource.core;

public class VerifyUserResource {

	/**
	 * Known values for type. The setter and constructors still accept any string.
	 */
	public static final String SMS = "VERIFY_SMS";
	public static final String EMAIL = "VERIFY_EMAIL";
	public static final String CONFIRM = "CONFIRM";

	private String type;
	private String value;
    private String countryCode;

	public VerifyUserResource() {
	}

    /**
     * @return the countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

    /**
     * @param countryCode the countryCode to set
     */
    public void setCountryCode(String countryCode) {
        // Country codes are uppercased on every path in, and null stays null.
        this.countryCode = countryCode != null ? countryCode.toUpperCase() : null;
    }

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

    /**
     * This constructor leaves countryCode null.
     */
    public VerifyUserResource(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public VerifyUserResource(String type, String value, String countryCode) {

        this.type = type;
        this.value = value;
        this.countryCode = countryCode != null ? countryCode.toUpperCase() : null;
    }
}
