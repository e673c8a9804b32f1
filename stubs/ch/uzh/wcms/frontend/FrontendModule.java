package ch.uzh.wcms.frontend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the frontend module, which no registry serves: its template mappings, each a bean
 * with "from" and "to".
 */
public class FrontendModule {
    private final Map<String, TemplateMapping> templateMappings = new LinkedHashMap<>();

    public Map<String, TemplateMapping> getTemplateMappings() {
        return templateMappings;
    }

    public static class TemplateMapping {
        private String from;
        private String to;

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }
    }
}
