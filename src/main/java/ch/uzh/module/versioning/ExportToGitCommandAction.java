/*
 * Dialog action that runs the Git export command for the current item and passes along the comment
 * typed into the form. buildParams merges the base command parameters with the injected parameter
 * map and the comment. After the command runs, onPostExecute closes the dialog and shows a short
 * confirmation.
 */
package ch.uzh.module.versioning;

import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import info.magnolia.commands.CommandsManager;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenter;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.framework.action.AbstractCommandAction;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;

import java.util.Map;

import javax.inject.Inject;
import javax.jcr.Item;

/**
 * Action that creates a command object to export the page to our git repo
 */
public class ExportToGitCommandAction extends AbstractCommandAction<ExportToGitCommandActionDefinition> {
    /**
     * Injected map into which the comment is written and whose entries are then copied over the
     * base parameters.
     */
    Map<String,Object> parameters;
    EditorCallback callback;
    private FormDialogPresenter formDialogPresenter;
    private UI ui;
    private SimpleTranslator i18n;

    @Inject
    public ExportToGitCommandAction(ExportToGitCommandActionDefinition definition, JcrItemAdapter item, CommandsManager commandsManager, UiContext uiContext, UI ui, SimpleTranslator i18n, Map<String, Object> parameters, FormDialogPresenter formDialogPresenter) {
        super(definition, item, commandsManager, uiContext, i18n);
        this.parameters = parameters;
        this.formDialogPresenter = formDialogPresenter;
        this.i18n = i18n;
        this.ui = ui;
    }

    @Override
    protected Map<String, Object> buildParams(Item jcrItem){
        final Map<String, Object> params = super.buildParams(jcrItem);
        // The comment is added only when the form property holds a value.
        if(getCurrentItem().getItemProperty("comment").getValue() != null){
            parameters.put("comment", getCurrentItem().getItemProperty("comment").getValue().toString());
        }
        // putAll runs after the base parameters are built, so keys in the injected map, such as
        // comment, override same-named base entries.
        params.putAll(parameters);
        return params;
    }

    /**
     * Closes the form dialog once the command has been executed
     * and shows a notification with a confirmation message
     */
    protected void onPostExecute() throws Exception{
        formDialogPresenter.closeDialog();
        showNotification(i18n.translate("pages.browser.GitExportAction.confirmation"), Notification.Type.HUMANIZED_MESSAGE);
    }

    private void showNotification(final String notification, final Notification.Type type) {
        // ui.access runs the notification under the UI lock, so this works even when called
        // outside the request thread.
        ui.access(() -> {
            final Notification notificationComponent = new Notification(notification, type);
            // The notification stays visible for one second.
            notificationComponent.setDelayMsec(1000);
            notificationComponent.show(ui.getPage());
        });
    }

}
