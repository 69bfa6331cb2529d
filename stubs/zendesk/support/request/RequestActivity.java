/*
 * Stand-in for the Zendesk Support SDK, a help-desk service that can not be had here: a plain
 * replacement with the members the app calls. It keeps what it is given and shows plain help and
 * request screens.
 */
package zendesk.support.request;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.commonui.UiConfig;
import zendesk.support.CustomField;

/** The stand-in "contact us" screen: it shows the request its configuration describes. */
public class RequestActivity extends Activity {

    public static final String EXTRA_CONFIG = "zendesk.request.config";

    public static Builder builder() {
        return new Builder();
    }

    public static class Config implements UiConfig {
        public String subject;
        public List<String> tags = new ArrayList<>();
        public long ticketFormId;
        public List<CustomField> customFields = new ArrayList<>();
    }

    public static class Builder {
        private final Config config = new Config();

        public Builder withRequestSubject(String subject) {
            config.subject = subject;
            return this;
        }

        public Builder withTags(String... tags) {
            config.tags = new ArrayList<>(Arrays.asList(tags));
            return this;
        }

        public Builder withTicketForm(long ticketFormId, List<CustomField> customFields) {
            config.ticketFormId = ticketFormId;
            config.customFields = new ArrayList<>(customFields);
            return this;
        }

        public UiConfig config() {
            return config;
        }
    }

    /**
     * This screen only lists the configuration, with no field to write in and no way to send,
     * whereas the Zendesk request screen lets the user write and submit a request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config config = (Config) getIntent().getSerializableExtra(EXTRA_CONFIG);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        addText(layout, "Contact us");
        if (config != null) {
            addText(layout, "Subject: " + config.subject);
            addText(layout, "Tags: " + String.join(", ", config.tags));
            addText(layout, "Form: " + config.ticketFormId);
            for (CustomField field : config.customFields)
                addText(layout, "Field " + field.id + ": " + field.value);
        }
        setContentView(layout);
    }

    static void addText(LinearLayout layout, String text) {
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        layout.addView(view);
    }
}
