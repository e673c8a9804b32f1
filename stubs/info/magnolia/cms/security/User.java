package info.magnolia.cms.security;

import java.util.Map;

/**
 * Stand-in for Magnolia CMS, which no registry serves: a logged-in user with a name, a language and
 * properties such as "email".
 */
public class User {
    private final String name;
    private final String language;
    private final Map<String, String> properties;

    public User(String name, String language, Map<String, String> properties) {
        this.name = name;
        this.language = language;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getProperty(String propertyName) {
        return properties.get(propertyName);
    }
}
