package com.garlavo.common;

/**
 * Holds the one resolver that turns string references (such as "@nlkey/x") into text.
 */
public class StringResolverRegistry {

    private static final StringResolverRegistry INSTANCE = new StringResolverRegistry();

    private StringResolver resolver;

    public static StringResolverRegistry getInstance() {
        return INSTANCE;
    }

    public void setStringResolver(StringResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Without a resolver the text comes back unchanged.
     */
    public String resolve(String str) {
        StringResolver current = resolver;
        return current != null ? current.resolve(str) : str;
    }

    public interface StringResolver {
        String resolve(String str);
    }
}
