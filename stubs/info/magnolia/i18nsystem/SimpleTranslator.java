package info.magnolia.i18nsystem;

import info.magnolia.context.MgnlContext;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for Magnolia CMS, which no registry serves: a message bundle's text in the user's
 * language (else English), with arguments; an unknown key gives the key.
 */
public class SimpleTranslator {
    private final String bundle;

    public SimpleTranslator(String bundle) {
        this.bundle = bundle;
    }

    public String translate(String key, Object... args) {
        ResourceBundle messages;
        try {
            messages = ResourceBundle.getBundle(bundle, new Locale(MgnlContext.getUser().getLanguage()));
        } catch (MissingResourceException e) {
            messages = ResourceBundle.getBundle(bundle, Locale.ENGLISH);
        }
        return messages.containsKey(key) ? MessageFormat.format(messages.getString(key), args) : key;
    }
}
