/*
 * Immutable value holding a person's name, avatar URL and company name; the constructor sets all
 * three as given, with no checks, so any of them may be null.
 */
package com.dornemex.eas.eclite.model;

/**
 * A person as shown beside meeting attendees: name, avatar and company.
 */
public class PersonDetail {

    private final String name;
    private final String photoUrl;
    private final String companyName;

    public PersonDetail(String name, String photoUrl, String companyName) {
        this.name = name;
        this.photoUrl = photoUrl;
        this.companyName = companyName;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getCompanyName() {
        return companyName;
    }
}
