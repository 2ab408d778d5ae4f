/*
 * One category as mapped from JSON by field name; subCategories holds the same type, so categories
 * nest into a tree of any depth.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

public class NLSCategory implements Serializable {

    private String id;
    private String name;
    private List<NLSCategory> subCategories;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<NLSCategory> getSubCategories() {
        return subCategories;
    }
}
