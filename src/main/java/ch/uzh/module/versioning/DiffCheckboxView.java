/*
 * Checkbox in the page editor that turns a diff overlay on and off for a page previewed at another
 * version. It observes the selection in the value context and is shown only while PageHistory has
 * a current version for the selected page. Toggling it runs the client-side showDiff or hideDiff
 * from the bundled scripts, then re-sets the selection so other observers redraw.
 */
package ch.uzh.module.versioning;

import com.vaadin.annotations.InternalContainerAnnotationForJS;
import com.vaadin.annotations.JavaScript;
import com.vaadin.data.HasValue;
import com.vaadin.server.Page;
import com.vaadin.ui.CheckBox;

import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.ui.UIComponent;
import info.magnolia.ui.ValueContext;

import java.io.Serializable;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

@InternalContainerAnnotationForJS({
        @JavaScript("vaadin://js/uzh-module-versioning.js"),
        @JavaScript("vaadin://js/htmldiff.js")
})
public class DiffCheckboxView extends CheckBox implements UIComponent {
    ValueContext<Node> valueContext;

    @Inject
    public DiffCheckboxView(ValueContext<Node> valueContext, PageHistory pageHistory, SimpleTranslator i18n) {
        // Starts hidden and unchecked until a selection shows there is a version to compare
        // against.
        setVisible(false);
        setValue(false);
        setCaption(i18n.translate("uzh-module-versioning.diff.checkbox.label"));
        addStyleName("version-checkbox");
        valueContext.observe( (nodes) -> {
            final Node node = valueContext.getSingle().orElse(null);
            // An empty or multiple selection yields no single node and leaves visibility as it
            // was.
            if (node == null) return;
            try {
                final String uuid = node.getIdentifier();
                if (pageHistory.getCurrentVersion(uuid) != null) {
                    setVisible(true);
                }else{
                    setVisible(false);
                }
            } catch (RepositoryException e) {
                e.printStackTrace();
            }
        });

        addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            Boolean checked = (Boolean) event.getValue();
            // The event value is the new checked state; both branches re-set the same selection
            // after running their script.
            if (checked) {
                Page.getCurrent().getJavaScript().execute("versionPreview.showDiff();");
                // Re-set the current selection so that observers get notified
                valueContext.set(valueContext.get().collect(Collectors.toSet()));
            } else {
                Page.getCurrent().getJavaScript().execute("versionPreview.hideDiff();");
                // Re-set the current selection so that observers get notified
                valueContext.set(valueContext.get().collect(Collectors.toSet()));
            }
        });
    }

}
