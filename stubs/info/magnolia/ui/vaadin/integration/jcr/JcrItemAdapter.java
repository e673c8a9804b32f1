package info.magnolia.ui.vaadin.integration.jcr;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.Item;

import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Stand-in for Magnolia CMS, which no registry serves: a JCR item with the values of its dialog
 * fields, such as "comment".
 */
public class JcrItemAdapter {
    private final Item jcrItem;
    private final Map<String, MutableObject<Object>> fields = new HashMap<>();

    public JcrItemAdapter(Item jcrItem) {
        this.jcrItem = jcrItem;
    }

    public Item getJcrItem() {
        return jcrItem;
    }

    /** The field's value holder, empty until the dialog sets it. */
    public MutableObject<Object> getItemProperty(String field) {
        return fields.computeIfAbsent(field, name -> new MutableObject<>());
    }
}
