package client.common.app.model;

/** One country of the phone-number spinner: ISO code, dialling code and name. */
public class CountryCode {
    public String isoCode, phoneCode, name;

    public CountryCode(String isoCode, String phoneCode, String name) {
        this.isoCode = isoCode;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public String getCode() {
        return isoCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }
}
