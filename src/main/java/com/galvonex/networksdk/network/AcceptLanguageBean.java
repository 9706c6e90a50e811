/*
 * Mutable holder for the language value that each request reads when it is built.
 */
package com.galvonex.networksdk.network;

public class AcceptLanguageBean {

    private String acceptLanguage;

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }
}
